/*
 * Holds a tag and value pair in which tags are stored in upper case. Each new instance takes the
 * next id from a class-wide counter.
 */
package edu.prinotra.vmodel.controllers.classic;

/** An anonymous tag and value pair providing a fragment of an object's 
 * information
 */
public class VModelAttribute implements VModelConstants, Cloneable {

	//	Attribute identification
	//
	protected static int count = 0;
	public static int count() { return count; }
	public static int count(int newCount) { return count = newCount; }
	protected int id = -1;
	public int id() { return id; }
	public int id(int newId) { return id = newId; }
	protected String tag = "";
	public String tag() { return tag; }
	/**
	 * Upper-cases the tag, so a null tag throws NullPointerException.
	 */
	public String tag(String newTag) { return tag = newTag.toUpperCase(); }
	protected Object value = null;
	public Object value() { return value; }
	public Object value(Object newValue) { return value = newValue; }

	public String toString() {
		return "" + tag() + " = \"" + value() + "\"";
	}

	//	Cloneing
	//
	public Object clone() {
		// The copy comes from the no-argument constructor, so it gets a fresh id instead of this
		// one's.
		VModelAttribute result = new VModelAttribute();
		result.tag(new String(tag()));
		// String values are copied; any other value object is shared with the original.
		if (value instanceof String) result.value(new String((String) value())); else
			result.value(value());
		return result;
	}

	//	Constructors
	//
	public VModelAttribute() {
		//	Attributes have unique integer id's
		id(count++);
	}
	public VModelAttribute(String tag, Object value) {
		this();
		tag(tag);
		value(value);
	}
	public VModelAttribute(Object value) {
		// The tag becomes the upper-cased class name, e.g. a String value gives JAVA.LANG.STRING;
		// a null value throws NullPointerException.
		this(value.getClass().getName(), value);
	}
}
