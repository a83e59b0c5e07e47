/*
 * Holds one editable model as a tree of VModelElement nodes under a root MODEL element, and keeps
 * flat lookup lists (objects, attributes, relationships, groups, variables, allElements) in step
 * with that tree. The make methods clone ontology entries, sift and groupInit register them, and
 * the add methods attach them to the root. The remove methods first detach links and bindings and
 * remove contained children, then unregister the element. Relationships link their ends through
 * input/output references plus INPUT/OUTPUT id attributes, and variables link through bindings
 * plus a BINDING id; reconnect and rebind resolve these ids again after a load. Most edits signal
 * a VModelEvent, and the model listens to its own events and, while logging is on, appends ACTION
 * entries to the current SESSION under HISTORY.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class VModelModel implements VModelConstants,
		VModelEvent.VModelEventListener {
	/**
	 * Static list shared by all instances; both constructors append the new VModelModel to it as
	 * their last step. The getter creates it empty on first read.
	 */
	protected static Vector models = null;

	public static Vector models() {
		if (models == null)
			models(new Vector());
		return models;
	}

	public static Vector models(Vector model) {
		models = model;
		return model;
	}

	/**
	 * Static, so every model sees the VModel passed to the most recent constructor. modelHistory
	 * and makeHistory read the USERID preference from it, so it must be set before they run; both
	 * constructors set it first.
	 */
	protected static VModel system = null;

	public static VModel system() {
		return system;
	}

	public static VModel system(VModel model) {
		system = model;
		return model;
	}

	/**
	 * Flat lookup lists kept beside the element tree: sift appends to them by tag and the remove
	 * methods take entries out. Each getter creates an empty Vector when the field is null, so the
	 * getters never return null.
	 */
	protected Vector objects = null;

	public Vector objects() {
		if (objects == null)
			objects(new Vector());
		return objects;
	}

	public Vector objects(Vector o) {
		objects = o;
		return objects;
	}

	protected Vector attributes = null;

	public Vector attributes() {
		if (attributes == null)
			attributes(new Vector());
		return attributes;
	}

	public Vector attributes(Vector o) {
		attributes = o;
		return attributes;
	}

	protected Vector relationships = null;

	public Vector relationships() {
		if (relationships == null)
			relationships(new Vector());
		return relationships;
	}

	public Vector relationships(Vector o) {
		relationships = o;
		return relationships;
	}

	protected Vector groups = null;

	public Vector groups() {
		if (groups == null)
			groups(new Vector());
		return groups;
	}

	public Vector groups(Vector o) {
		groups = o;
		return groups;
	}

	protected Vector variables = null;

	public Vector variables() {
		if (variables == null)
			variables(new Vector());
		return variables;
	}

	public Vector variables(Vector m) {
		variables = m;
		return variables;
	}

	/**
	 * Every registered element, whatever its kind. sift uses membership here to avoid registering
	 * an element twice, and find, reconnect and rebind scan it, so an element absent from it
	 * cannot be found by id or relinked.
	 */
	protected Vector allElements = null;

	public Vector allElements() {
		if (allElements == null)
			allElements(new Vector());
		return allElements;
	}

	public Vector allElements(Vector m) {
		allElements = m;
		return allElements;
	}

	protected VModelElement modelElement = null;

	public VModelElement modelElement() {
		// Created lazily as a MODEL element with TYPE MODEL, so this getter never returns null and
		// the get/set delegates below always reach a root element.
		if (modelElement == null) {
			modelElement(new VModelElement("MODEL"));
			modelElement.set("TYPE", "MODEL");
		}
		return modelElement;
	}

	public VModelElement modelElement(VModelElement m) {
		modelElement = m;
		return modelElement;
	}

	protected VModelElement modelHistory = null;

	public VModelElement modelHistory() {
		// An existing HISTORY child of the root is looked up first, so a loaded model keeps its
		// history; a fresh HISTORY is created only when none exists, stamped with USERID and
		// attached to the root.
		if (modelHistory == null && modelElement() != null)
			modelHistory(modelElement().findElement("HISTORY"));
		if (modelHistory == null) {
			modelHistory(new VModelElement("HISTORY"));
			modelHistory.set("USERID", system().preferences().getString("USERID"));
			modelElement().add(modelHistory());
		}
		return modelHistory;
	}

	public VModelElement modelHistory(VModelElement m) {
		modelHistory = m;
		return modelHistory;
	}

	protected VModelElement historySession = null;
	public VModelElement historySession() {
		// Created and attached under HISTORY on first use; makeHistory replaces this field with a
		// new session each time logging starts.
		if (historySession == null) {
			historySession(new VModelElement("SESSION"));
			modelHistory().add(historySession);
			}
		return historySession;
	}

	public VModelElement historySession(VModelElement s) {
		historySession = s;
		return historySession;
	}

	/**
	 * Setting this through logflag(boolean) only flips the flag; log(boolean) is the call that
	 * also opens a SESSION and writes the StartLog and StopLog entries.
	 */
	protected boolean logflag = false;

	public boolean logflag() {
		return logflag;
	}

	public boolean logflag(boolean f) {
		logflag = f;
		return logflag;
	}

	protected SimpleDateFormat sessionDateFormat = null;

	public SimpleDateFormat sessionDateFormat() {
		// The pattern yyyyMMddHHmmss yields a 14-digit stamp, so stamps made with it sort as
		// strings in time order. This one stamps SESSION elements.
		if (sessionDateFormat == null)
			sessionDateFormat(new SimpleDateFormat("yyyyMMddHHmmss"));
		return sessionDateFormat;
	}

	public SimpleDateFormat sessionDateFormat(SimpleDateFormat s) {
		sessionDateFormat = s;
		return sessionDateFormat;
	}

	/**
	 * Stamps CREATED, UPDATED and log lines. log(String, Object) reads this field directly rather
	 * than through the getter, so it relies on a constructor having called dateFormat() first.
	 */
	protected SimpleDateFormat dateFormat = null;

	public SimpleDateFormat dateFormat() {
		if (dateFormat == null)
			dateFormat(new SimpleDateFormat("yyyyMMddHHmmss"));
		return dateFormat;
	}

	public SimpleDateFormat dateFormat(SimpleDateFormat d) {
		dateFormat = d;
		return dateFormat;
	}

	/**
	 * Static counter for untitled names. The first constructor reads it and then increments it, so
	 * with the start value of 1 the first new model is untitled-01.vmf and the next
	 * untitled-02.vmf.
	 */
	protected static int labelCount = 1;

	public static int labelCount() {
		return labelCount;
	}

	public static int labelCount(int l) {
		labelCount = l;
		return labelCount;
	}

	/**
	 * Set true by editing methods after a change; saveModel sets it false once it adds a new
	 * library entry.
	 */
	protected boolean dirty = false;

	public boolean dirty() {
		return dirty;
	}

	public boolean dirty(boolean d) {
		dirty = d;
		return dirty;
	}

	protected Object peer = null;

	public Object peer() {
		return peer;
	}

	public Object peer(Object p) {
		peer = p;
		return peer;
	}

	//////////////////////////////////////////////
	// CREATING EL's ...
	//////////////////////////////////////////////
	/**
	 * makeEntity(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This is
	 *          used to copy objects, attributes, and relationships from an
	 *          Ontology into a Model.
	 */
	public VModelElement makeEntity(VModelElement element) {
		// When the copy has children, groupInit registers its whole subtree in this model's lists
		// and relinks the copied relationships and variables by ID, searching only the copied
		// elements, so links inside the copy point at other copies. A copy with no children is
		// returned unregistered.
		VModelElement result = null;

		if (element != null) {
			result = (VModelElement) element.clone();
			if (result != null) {
				if (!result.elements().isEmpty())
					groupInit(result);
			}
		}
		return result;
	}

	public VModelElement makeEntity(String tag, String type) {
		VModelElement result = null;

		// The value returned by system().ontology() is not used; the entry comes from the static
		// VModelOntology.find by tag and type, and a null result passes through makeEntity as
		// null.
		system().ontology();
		VModelElement element = VModelOntology.find(tag, type);
		result = makeEntity(element);
		return result;
	}

	public VModelElement makeEntity(VModelElement ontology, String tag,
			String type) {
		VModelElement result = null;
		VModelElement element = null;

		// With a null ontology no lookup is made and the result is null.
		if (ontology != null) {
			system().ontology();
			element = VModelOntology.find(ontology, tag, type);
		}

		result = makeEntity(element);
		return result;
	}

	public VModelElement makeEntity(String ontology, String tag, String type) {
		VModelElement result = null;

		system().ontology();
		VModelElement element = VModelOntology.find(ontology, tag, type);
		result = makeEntity(element);
		return result;
	}

	/**
	 * makeObject(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This is
	 *          used to copy objects, attributes, and relationships from an
	 *          Ontology into a Model.
	 */
	public VModelElement makeObject(VModelElement element) {
		VModelElement result = null;

		// Only elements passing typep("OBJECT") are cloned; null or any other element gives null.
		if (element != null&&element.typep("OBJECT")) {
				result = makeEntity(element);
		}
		return result;
	}

	/**
	 * Passes OBJECT as the tag, so the ontology entry is looked up by tag OBJECT and the given
	 * type; the other make methods follow the same pattern with their own tag.
	 */
	public VModelElement makeObject(String type) {
		VModelElement result = null;

		result = makeEntity("OBJECT", type);
		return result;
	}

	public VModelElement makeObject(VModelElement ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "OBJECT", type);
		return result;
	}

	public VModelElement makeObject(String ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "OBJECT", type);
		return result;
	}

	public VModelElement addObject(VModelElement object) {
		VModelElement result = null;

		if (object != null) {
			// The event goes out before the object is registered, so listeners see it still
			// unattached. sift then files it and all descendants in the lookup lists, and
			// groupInit relinks nested relationships and variables. dirty is set only when the
			// root's add returns non-null.
			VModelEvent.signal(new VModelEvent("addObject", this,
					"Add object to model.", object));
			sift(object);
			if (object.elements().size() > 0)
				groupInit(object);
			result = modelElement().add(object);
			if (result != null) {
				dirty(true);
			}
		}
		return result;
	}

	public VModelElement addObject(String type) {
		// makeObject returns null when the ontology has no match; addObject then returns null and
		// nothing changes.
		VModelElement object = makeObject(type);
		return addObject(object);
	}

	public VModelElement addObject(VModelElement ontology, String type) {
		VModelElement result = null;
		VModelElement object = makeObject(ontology, type);
		result = addObject(object);
		return result;
	}

	public VModelElement addObject(String ontology, String type) {
		VModelElement object = makeObject(ontology, type);
		return addObject(object);
	}

	/**
	 * Recursive: connected objects are removed too, and relationships are only detached from this
	 * object. The loops run from the end, so entries removed on the way do not cause others to be
	 * skipped.
	 */
	public boolean removeObject(VModelElement object) {
		boolean result = false;
		VModelElement linked = null;

		if (object != null) {
			for (int i = object.connections().size() - 1; i >= 0; i--) {
				// A recursive removeObject can take more than one entry out of this list, so the
				// index may now lie past the end; such indexes are skipped rather than read.
				if (i >= object.connections().size())
					continue;
				linked = (VModelElement) object.connections().elementAt(i);
				if (linked != null)
					if (linked.typep("OBJECT")) {
						QRGutils.debug("VModelModel", "removeObject linked="
								+ linked);
						removeObject(linked);
						} else if (linked.typep("RELATIONSHIP"))
							disconnect(linked, object);
			}
			// This loop treats the object as a bound target: each entry is a variable bound to it.
			// When the object is itself a variable, its entries are bound objects, and
			// unbind(linked, object) does nothing unless that entry is also a variable;
			// unvariablize below clears those bindings instead.
			for (int i = object.bindings().size() - 1; i >= 0; i--) {
				linked = (VModelElement) object.bindings().elementAt(i);
				if (linked != null)
					unbind(linked, object);
			}
			// Order matters: bindings and variable status are cleared first, contained children
			// are removed recursively next, and only then is the object itself dropped from the
			// lists and its parent.
			unvariablize(object);
			removeContained(object);
			VModelEvent.signal(new VModelEvent("removeObject", this,
					"Remove object from model.", object));
			objects().removeElement(object);
			allElements().removeElement(object);
			// The result reflects only the parent's removal, so an object with no parent still
			// leaves the lists but returns false and does not mark the model dirty.
			if (object.parent() != null)
				result = object.parent().remove(object);
			if (result)
				dirty(true);
		}
		return result;
	}
	public void removeContained(VModelElement element) {
		VModelElement child = null;
		// Each child is dispatched by tag to the matching remove method, which recurses into its
		// own children; children with other tags are left in place. The count-down loop with its
		// size guard copes with a removal that takes several children at once.
		for (int i = element.elements().size() - 1; i >= 0; i--) {
			if (i >= element.elements().size())
				continue;
			child = (VModelElement) element.elements().elementAt(i);
			if (child.tag().equalsIgnoreCase("OBJECT"))
				removeObject(child);
			else
				if (child.tag().equalsIgnoreCase("ATTRIBUTE"))
					removeAttribute(child);
				else
					if (child.tag().equalsIgnoreCase("RELATIONSHIP"))
						removeRelationship(child);
					else
						if (child.tag().equalsIgnoreCase("GROUP"))
							removeGroup(child);
						else
							if (child.tag().equalsIgnoreCase("MODEL"))
								removeModel(child);
		}
	}
	//////
	// ATTRIBUTES
	/////

	/**
	 * makeAttribute(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This is
	 *          used to copy objects, attributes, and relationships from an
	 *          Ontology into a Model.
	 */
	public VModelElement makeAttribute(VModelElement element) {
		VModelElement result = null;

		// Attributes are recognised by tag, ignoring case, whereas objects, groups, relationships
		// and models are recognised by typep.
		if (element != null)
			if (element.tag().equalsIgnoreCase("ATTRIBUTE"))
				result = makeEntity(element);
		return result;
	}

	public VModelElement makeAttribute(String type) {
		VModelElement result = null;

		result = makeEntity("ATTRIBUTE", type);
		return result;
	}

	public VModelElement makeAttribute(VModelElement ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "ATTRIBUTE", type);
		return result;
	}

	public VModelElement makeAttribute(String ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "ATTRIBUTE", type);
		return result;
	}

	public VModelElement addAttribute(VModelElement attribute) {
		VModelElement result = null;

		if (attribute != null) {
			// Same order as addObject, but without groupInit or setting dirty; the caller gets the
			// root's add result.
			VModelEvent.signal(new VModelEvent("addAttribute", this,
					"Add attribute to model.", attribute));
			sift(attribute);
			result = modelElement().add(attribute);
		}
		return result;
	}

	public VModelElement addAttribute(String type) {
		VModelElement attribute = makeAttribute(type);
		return addAttribute(attribute);
	}

	public VModelElement addAttribute(VModelElement ontology, String type) {
		VModelElement attribute = makeAttribute(ontology, type);
		return addAttribute(attribute);
	}

	public VModelElement addAttribute(String ontology, String type) {
		VModelElement attribute = makeAttribute(ontology, type);
		return addAttribute(attribute);
	}

	public boolean removeAttribute(VModelElement attribute) {
		boolean result = false;
		VModelElement linked = null;

		if (attribute != null) {
			// Attributes connected to this one are removed recursively; a relationship attached
			// here is only cut at this attribute's end and stays in the model with its other end.
			for (int i = attribute.connections().size() - 1; i >= 0; i--) {
				if (i >= attribute.connections().size())
					continue;
				linked = (VModelElement) attribute.connections().elementAt(i);
				if (linked != null)
					if (linked != null && linked.tag().equalsIgnoreCase("ATTRIBUTE"))
						removeAttribute(linked);
					else
						if (linked.typep("RELATIONSHIP"))
							disconnect(linked, attribute);
			}
			// Releases each variable bound to this attribute, counting down so removals inside
			// unbind do not shift unvisited entries.
			for (int i = attribute.bindings().size() - 1; i >= 0; i--) {
				linked = (VModelElement) attribute.bindings().elementAt(i);
				if (linked != null)
					unbind(linked, attribute);
			}
			// Unlike removeObject, contained children are not walked through removeContained here.
			unvariablize(attribute);
			VModelEvent.signal(new VModelEvent("removeAttribute", this,
					"Remove attribute from model.", attribute));
			attributes().removeElement(attribute);
			allElements().removeElement(attribute);
			if (attribute.parent() != null)
				result = attribute.parent().remove(attribute);
			if (result)
				dirty(true);
		}
		return result;
	}

	//////
	// VARIABLIZING.
	/////
	public VModelElement variablize(VModelElement object) {
		VModelElement result = null;

		// Objects, groups and models qualify by typep, attributes by tag. Each successful call
		// appends to variables() without checking for an existing entry and sets VARIABLE=TRUE,
		// which bind and unbind require.
		if (object != null)
			if (object.typep("OBJECT") || object.tag().equalsIgnoreCase("ATTRIBUTE") || object.typep("GROUP") || object.typep("MODEL")) {
				object.set("VARIABLE", "TRUE");
				VModelEvent.signal(new VModelEvent("variablize", this,
						"Variablize an object.", object));
				variables().addElement(object);
				result = object;
			}
		if (result != null)
			dirty(true);
		return result;
	}

	public void unvariablize(VModelElement variable) {
		if (variable != null) {
			// Bindings are cleared while VARIABLE is still TRUE, because unbind ignores
			// non-variables. Each unbind(variable) pass removes the first bound object from the
			// list, so the loop ends when it is empty; only then is the flag cleared and the entry
			// dropped.
			if (variable.getBoolean("VARIABLE")) {
				while (variable.bindings().size() > 0)
					unbind(variable);
				variable.set("VARIABLE", "FALSE");
				variables().removeElement(variable);
				dirty(true);
			}
		}
	}

	//////
	// BINDING.
	/////
	public VModelElement bind(VModelElement variable, VModelElement object) {
		VModelElement result = null;

		// Links both ways: each side lists the other in bindings() and gets BOUND=TRUE. BINDING
		// holds the object's runtime id, which savePrepAux copies into the ID attribute of
		// objects, attributes, groups and relationships for rebind to match after a load. A second
		// bind appends another object, and BINDING then names the newest.
		if (variable != null && variable.getBoolean("VARIABLE"))
			if (object != null) {
				object.bindings().addElement(variable);
				object.set("BOUND", "TRUE");
				variable.bindings().addElement(object);
				variable.set("BOUND", "TRUE");
				variable.set("BINDING", object.id());
				VModelEvent.signal(new VModelEvent("bind", this,
						"Bind object to a variable.", variable, object));
				result = object;
			}
		if (result != null)
			dirty(true);
		return result;
	}

	public VModelElement unbind(VModelElement variable, VModelElement object) {
		VModelElement result = null;

		if (variable != null && variable.getBoolean("VARIABLE"))
			if (object != null) {
				object.bindings().removeElement(variable);
				object.set("BOUND", "FALSE");
				variable.bindings().removeElement(object);
				// BINDING falls back to the first remaining bound object, or "0" when none remain.
				// With bindings [A id 5, B id 9], unbinding A sets BINDING to 9 and BOUND stays
				// true; unbinding B next gives "0" and BOUND false.
				if (variable.bindings().size() > 0)
					variable.set("BINDING", ((VModelElement) variable.bindings().elementAt(0)).id());
				else
					variable.set("BINDING", "0");
				variable.set("BOUND", variable.bindings().size() > 0);
				VModelEvent.signal(new VModelEvent("unbind", this,
						"UnBind object from a variable.", variable, object));
				result = object;
			}
		if (result != null)
			dirty(true);
		return result;
	}

	public VModelElement unbind(VModelElement element) {
		VModelElement result = null;

		if (element != null)
			if (element.bindings().size() > 0) {
				if (element.getBoolean("VARIABLE"))
					result = unbind(element, (VModelElement) element.bindings().elementAt(0));
				else
					result = unbind((VModelElement) element.bindings().elementAt(0), element);
			}
		return result;
	}

	public VModelElement value(VModelElement variable) {
		VModelElement result = null;

		// Gives the first entry of bindings, or null unless the element is both a variable and
		// marked BOUND.
		if (variable != null && variable.getBoolean("VARIABLE") && variable.getBoolean("BOUND"))
			result = (VModelElement) variable.bindings().elementAt(0);

		return result;
	}
	
	public VModelElement makeGroup() {
		// Builds an unregistered GROUP with default settings; pass it to addGroup to place it in
		// the model. Its ALLOWED-INPUTS and ALLOWED-OUTPUTS are what checkConnectableInput and
		// checkConnectableOutput test a relationship's CATEGORY against.
		VModelElement result = new VModelElement("GROUP");

		result.set("LABEL", "???");
		result.set("ALIAS", "Group");
		result.set("TYPE", "GROUP");
		result.set("DESCRIPTION", "A group is a collection of entities and relationships.");
		result.set("GRAPHIC", "group.jpg");
		result.set("HELP", "A group is a collection of entities and relationships.");
		result.set("HELP-LINK", "group.htm");
		result.set("CATEGORY", "BASIC-OBJECT");
		result.set("SUPERTYPE", "GROUP");
		result.set("TYPECHAIN", "GROUP");
		result.set("COLOR", "BLACK");
		result.set("MODE", "BUILD ANALYZE JUSTIFY");
		result.set("VIEW", "DESCRIBE");
		result.set("ALLOW-CONNECTIONS", "TRUE");
		result.set("ALLOWED-INPUTS", "RELATOR CONTROLLER");
		result.set("ALLOWED-OUTPUTS", "DESCRIBER RELATOR CONTROLLER");
		return result;
	}
	//////
	// GROUPS.
	/////

	/**
	 * makeGroup(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This
	 *          is used to copy groups, objects, attributes, and relationships
	 *          from an Ontology into a Model.
	 */
	public VModelElement makeGroup(VModelElement element) {
		VModelElement result = null;

		if (element != null)
			if (element.typep("GROUP"))
				result = makeEntity(element);
		return result;
	}

	public VModelElement makeGroup(String type) {
		VModelElement result = null;

		result = makeEntity("GROUP", type);
		return result;
	}

	public VModelElement makeGroup(VModelElement ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "GROUP", type);
		return result;
	}

	public VModelElement makeGroup(String ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "GROUP", type);
		return result;
	}

	public VModelElement addGroup(VModelElement group) {
		VModelElement result = null;

		if (group != null) {
			// Unlike addObject, groupInit runs even for a group without children, where it only
			// registers the group itself and relinks nothing.
			VModelEvent.signal(new VModelEvent("addGroup", this,
					"Add a group to model.", group));
			sift(group);
			groupInit(group);
			result = modelElement().add(group);
			if (result != null)
				dirty(true);
		}
		return result;
	}

	public VModelElement addGroup(String type) {
		VModelElement group = makeGroup(type);
		return addGroup(group);
	}

	public VModelElement addGroup(VModelElement ontology, String type) {
		VModelElement result = null;
		VModelElement group = makeGroup(ontology, type);
		result = addGroup(group);
		return result;
	}

	public VModelElement addGroup(String ontology, String type) {
		VModelElement object = makeGroup(ontology, type);
		return addGroup(object);
	}

	public boolean removeGroup(VModelElement group) {
		boolean result = false;
		VModelElement linked = null;

		if (group != null) {
			// Only connections typed GROUP are followed and removed. The rest follows
			// removeObject: release bindings, clear variable status, remove children, then
			// unregister and detach.
			for (int i = 0; i < group.connections().size(); i++) {
				linked = (VModelElement) group.connections().elementAt(i);
				if (linked != null)
					if (linked.typep("GROUP")) {
						removeGroup(linked);
				}
			}
			for (int i = group.bindings().size() - 1; i >= 0; i--) {
				linked = (VModelElement) group.bindings().elementAt(i);
				if (linked != null)
					unbind(linked, group);
			}
			unvariablize(group);
			removeContained(group);
			VModelEvent.signal(new  VModelEvent("removeGroup", this,"Remove a group and all its elements from model.", group));
			groups().removeElement(group);
			allElements().removeElement(group);
			if (group.parent() != null)
				result = group.parent().remove(group);
			if (result)
				dirty(true);
		}
		return result;
	}

	/**
	 * Process groups
	 */
	public void autoObjectGroup(VModelElement r, VModelElement s, VModelElement d) {
		VModelElement object = null;
		VModelElement attribute = null;

		// When r is a DESCRIBER touching an object, the other end and r are taken from their
		// parents and placed inside that object; if both ends are objects, the source is the
		// holder and the destination moves into it. Otherwise, when both ends share a parent and r
		// sits elsewhere, r moves into that parent: r at the root linking two members of group G
		// ends up inside G.
		if (r != null&&s != null&&d != null)
			if (r.typep("DESCRIBER")&&(s.typep("OBJECT")||d.typep("OBJECT"))) {
				if (s.typep("OBJECT")) {
					object = s;
					attribute = d;
					}
				else {
					object = d;
					attribute = s;
					}
				if (r.parent() != null)
					r.parent().remove(r);
				if (attribute.parent() != null)
					attribute.parent().remove(attribute);
				object.add(attribute);
				object.add(r);
				VModelEvent.signal(new VModelEvent("autoAddToGroup", this,"VModel Automatically added an entity to a group.", object,attribute));
				VModelEvent.signal(new VModelEvent("autoAddToGroup", this,"VModel Automatically added an entity to a group.", object,r));
				}
			else
				if (s.parent() == d.parent()) {
					if (r.parent() != d.parent()) {
						if (r.parent() != null)
							r.parent().remove(r);
						s.parent().add(r);
						VModelEvent.signal(new VModelEvent("autoAddToGroup",this,"VModel Automatically added an entity to a group.", s.parent(),r));
						}
					}
	}

	/**
	 * Uses the relationship's own ends, so nothing happens until both input and output are set.
	 */
	public void autoObjectGroup(VModelElement r) {
		if (r != null)
			autoObjectGroup(r, r.input(), r.output());
	}

	public void autoObjectUnGroup(VModelElement r, VModelElement s, VModelElement d) {
		VModelElement object = null;
		VModelElement attribute = null;

		// Undoes the describer nesting: the ATTRIBUTE end is taken out of the object and added to
		// the object's parent, while r stays where it is. Nothing moves when the object has no
		// parent.
		if (r != null&&s != null&&d != null)
			if (r.typep("DESCRIBER")&&(s.typep("OBJECT")||d.typep("OBJECT"))&&(s.tag().equalsIgnoreCase("ATTRIBUTE")||d.tag().equalsIgnoreCase("ATTRIBUTE"))) {
				if (s.typep("OBJECT")) {
					object = s;
					attribute = d;
					}
				else {
					object = d;
					attribute = s;
					}
				if (object.parent() != null) {
					object.remove(attribute);
					object.parent().add(attribute);
					}
				}
	}

	public void autoObjectUnGroup(VModelElement r) {
		if (r != null)
			autoObjectUnGroup(r, r.input(), r.output());
	}

	public VModelElement addToGroup(VModelElement g, VModelElement e) {
		VModelElement result = null;

		// Objects and models as well as groups can hold elements. The element is detached from its
		// old parent first so it lives in one place, and is added to allElements if absent, but
		// not to the per-kind lists.
		if (g != null && e != null)
			if (g.typep("GROUP")||g.typep("MODEL")||g.typep("OBJECT")) {
				if (e.parent() != null)
					e.parent().remove(e);
				if (!allElements().contains(e))
					allElements().addElement(e);
				result = g.add(e);
				VModelEvent.signal(new VModelEvent("addToGroup", this,
						"Add an entity to a group.", g, e));
				}
		return result;
	}

	public boolean removeFromGroup(VModelElement g, VModelElement e) {
		boolean result = false;

		// Moves the element up one level into the group's parent rather than out of the model; if
		// the group has no parent the element is only detached. The event is signalled whatever
		// the removal returned.
		if (g != null && e != null && g.typep("GROUP")) {
			result = g.remove(e);
			if (g.parent() != null)
				g.parent().add(e);
			VModelEvent.signal(new VModelEvent("removeFromGroup", this,
					"Remove an entity from a group.", g, e));
			}
		return result;
	}

	//////
	// RELATIONSHIPS.
	/////

	/**
	 * makeRelationship(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This
	 *          is used to copy objects, attributes, and relationships from an
	 *          Ontology into a Model.
	 */
	public VModelElement makeRelationship(VModelElement element) {
		VModelElement result = null;

		if (element != null)
			if (element.typep("RELATIONSHIP")) {
				result = makeEntity(element);
			}
		return result;
	}

	public VModelElement makeRelationship(String type) {
		VModelElement result = null;

		result = makeEntity("RELATIONSHIP", type);

		return result;
	}

	public VModelElement makeRelationship(VModelElement ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "RELATIONSHIP", type);
		return result;
	}

	public VModelElement makeRelationship(String ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "RELATIONSHIP", type);
		return result;
	}

	public VModelElement addRelationship(VModelElement relationship) {
		VModelElement result = null;

		if (relationship != null) {
			// Appends straight to relationships() and allElements() instead of calling sift, so no
			// membership check is made and children of the relationship are not registered. The
			// ends are not connected here; connect does that.
			VModelEvent.signal(new VModelEvent("addRelationship", this,
					"Add a relationship to model.", relationship));
			relationships().addElement(relationship);
			allElements().addElement(relationship);
			result = modelElement().add(relationship);
			if (result != null)
				dirty(true);
		}
		return result;
	}

	public VModelElement addRelationship(String type) {
		VModelElement relationship = makeRelationship(type);
		return addRelationship(relationship);
	}

	public VModelElement addRelationship(VModelElement ontology, String type) {
		VModelElement relationship = makeRelationship(ontology, type);
		return addRelationship(relationship);
	}

	public VModelElement addRelationship(String ontology, String type) {
		VModelElement relationship = makeRelationship(ontology, type);
		return addRelationship(relationship);
	}

	public boolean removeRelationship(VModelElement relationship) {
		boolean result = false;
		VModelElement linked = null;

		if (relationship != null) {
			// For a describer with both ends set, the attribute is moved back out of the object
			// while both ends are still known, since autoObjectUnGroup needs both; only then is
			// the output end cut.
			if (relationship.typep("DESCRIBER"))
				if (relationship.input() != null && relationship.output() != null) {
					VModelElement outputElement = relationship.output();
					autoObjectUnGroup(relationship);
					disconnect(relationship, outputElement);
					}
			autoObjectUnGroup(relationship);
			// Relationships attached to this relationship are removed with it, counting down with
			// the same size guard as removeObject. disconnectAux then clears whichever ends
			// remain, without an event of its own.
			for (int i = relationship.connections().size() - 1; i >= 0; i--) {
				if (i >= relationship.connections().size())
					continue;
				linked = (VModelElement) relationship.connections().elementAt(i);
				if (linked != null)
					if (linked.tag().equalsIgnoreCase("RELATIONSHIP"))
						removeRelationship(linked);
			}
			disconnectAux(relationship);
			VModelEvent.signal(new VModelEvent("removeRelationship", this,"Remove a relationship from model.", relationship));
			relationships().removeElement(relationship);
			allElements().removeElement(relationship);
			if (relationship.parent() != null)
				result = relationship.parent().remove(relationship);
			if (result)
				dirty(true);
		}
		return result;
	}

	public boolean checkConnectable(VModelElement r) {
		// Only the ends that are set are checked; with neither end set the result is true.
		boolean result = true;
		VModelElement s = (VModelElement) r.input();
		VModelElement d = (VModelElement) r.output();

		if (s != null && d != null)
			result = checkConnectableInput(r, s) && checkConnectableOutput(r, d);
		else
			if (s != null)
				result = checkConnectableInput(r, s);
			else
				if (d != null)
					result = checkConnectableOutput(r, d);

		return result;
	}

	public boolean checkConnectable(VModelElement r, VModelElement s,
			VModelElement d) {
		boolean result = false;

		result = checkConnectableInput(r, s) && checkConnectableOutput(r, d);
		return result;
	}

	public boolean checkConnectableInput(VModelElement r, VModelElement source) {
		boolean result = false;
		VModelElement s = source;
		// The source must list r's CATEGORY in ALLOWED-OUTPUTS, and for a non-directional
		// relationship also in ALLOWED-INPUTS. With makeGroup's defaults and category DESCRIBER, a
		// group passes the first test (DESCRIBER RELATOR CONTROLLER) but fails the second (RELATOR
		// CONTROLLER) when DIRECTIONAL is false.
		String category = r.getString("CATEGORY");

		result = s.containsString("ALLOWED-OUTPUTS", category);
		if (r.getBoolean("DIRECTIONAL") == false)
			result = result && s.containsString("ALLOWED-INPUTS", category);

		return result;
	}

	public boolean checkConnectableOutput(VModelElement r, VModelElement destination) {
		boolean result = false;
		VModelElement d = destination;
		// Mirror of the input check: the destination must list the category in ALLOWED-INPUTS, and
		// also in ALLOWED-OUTPUTS when not directional, so a default group cannot be the
		// destination of a DESCRIBER.
		String category = r.getString("CATEGORY");

		result = d.containsString("ALLOWED-INPUTS", category);
		if (r.getBoolean("DIRECTIONAL") == false)
			result = result && d.containsString("ALLOWED-OUTPUTS", category);
		return result;
	}

	public VModelElement connectInput(VModelElement connection, VModelElement source) {
		VModelElement result = null;
		VModelElement s = source;
		VModelElement r = connection;

		// The source gets r in its connections, and r stores both the reference and the source's
		// id in INPUT, which reconnect matches against the ID attribute after a load.
		// autoObjectGroup acts only once the output is also set. Only connect, not this method,
		// marks the model dirty.
		checkConnectableInput(r, s);
		if (r != null) {
			if (r.input() != null)
				;
			if (s != null) {
				s.connections().addElement(r);
				r.input(s);
				r.set("INPUT", s.id());
				}
			autoObjectGroup(r);
			VModelEvent.signal(new VModelEvent("connect", this,
					"Connect source entity with a relationship.", r, s));
			result = r;
			}
		return result;
	}

	public VModelElement connectOutput(VModelElement connection, VModelElement destination) {
		VModelElement result = null;
		VModelElement d = destination;
		VModelElement r = connection;

		checkConnectableOutput(r, d);
		if (r != null) {
			if (r.output() != null)
				;
			if (d != null) {
				d.connections().addElement(r);
				r.output(d);
				r.set("OUTPUT", d.id());
				}
			autoObjectGroup(r);
			VModelEvent.signal(new VModelEvent("connect", this,"Connect destination entity with a relationship.", r, d));
			result = r;
		}
		return result;
	}

	public VModelElement connect(VModelElement connection, VModelElement source,
			VModelElement destination) {
		VModelElement result = null;
		VModelElement s = source;
		VModelElement d = destination;
		VModelElement r = connection;
		String inputId = null;
		String outputId = null;

		// Sets both ends in one step, then nests via autoObjectGroup, signals one connect event
		// carrying r and both ends, and marks dirty. A null source or destination leaves that end
		// as it was.
		checkConnectable(r, s, d);
		if (r != null) {
			if (r.input() != null)
				;
			if (s != null) {
				s.connections().addElement(r);
				r.input(s);
				r.set("INPUT", s.id());
				inputId = String.valueOf(s.id());
				}

			if (r.output() != null)
				;
			if (d != null) {
				d.connections().addElement(r);
				r.output(d);
				r.set("OUTPUT", d.id());
				outputId = String.valueOf(d.id());
				}
			autoObjectGroup(r);
			VModelEvent.signal(new VModelEvent("connect", this,"Connect two entities with a relationship.", r, s,d));
			result = r;
			if (result != null)
				dirty(true);
		}
		return result;
	}

	public VModelElement disconnectAux(VModelElement connection) {
		VModelElement result = null;
		VModelElement r = connection;

		// Clears both ends: removes r from each end's connections, writes -1 into INPUT and
		// OUTPUT, which reconnect treats as no link, and nulls the references. Signals nothing;
		// disconnect(connection) adds the event.
		if (r != null) {
			if (r.input() != null) {
				r.input().connections().removeElement(r);
				r.set("INPUT", -1);
				r.input(null);
				}
			if (r.output() != null) {
				r.output().connections().removeElement(r);
				r.set("OUTPUT", -1);
				r.output(null);
				}
			result = r;
			if (result != null)
				dirty(true);
			}
		return result;
	}

	public VModelElement disconnect(VModelElement connection) {
		VModelElement result = null;
		if (connection != null) {
			result = disconnectAux(connection);
			if (result != null)
				VModelEvent.signal(new VModelEvent("disconnect", this,
						"DisConnect a relationship.", connection));
		}
		return result;
	}

	public VModelElement disconnect(VModelElement connection, VModelElement e) {
		VModelElement result = null;
		VModelElement r = connection;

		if (r != null) {
			// Only the end that is e is cut. The input is tested first, so a relationship whose
			// two ends are both e loses only its input per call. If e is neither end, nothing is
			// detached, yet r is returned and dirty is set.
			if (r.input() == e) {
				e.connections().removeElement(r);
				r.set("INPUT", -1);
				r.input(null);
				VModelEvent.signal(new VModelEvent("disconnectInput", this,"DisConnect a relationship from its input.", r, e));
				}
			else
				if (r.output() == e) {
					e.connections().removeElement(r);
					r.set("OUTPUT", -1);
					r.output(null);
					VModelEvent.signal(new VModelEvent("disconnectInput", this,"DisConnect a relationship from its input.", r, e));
					}

			result = r;
			if (result != null)
				dirty(true);
		}
		return result;
	}

	/**
	 * Swaps the input and output references. An id is rewritten where the new end is non-null,
	 * and a null end gets -1, which reconnect treats as no link.
	 */
	public VModelElement reverse(VModelElement r) {
		VModelElement result = null;
		VModelElement oldInput = null;

		if (r != null) {
			// The ends' connections lists stay as they are, since each end already lists r; only
			// r's references and ids change. With input A of id 3 and no output, the result has no
			// input (INPUT -1) and output A (OUTPUT 3).
			oldInput = (VModelElement) r.input();
			r.input((VModelElement) r.output());
			if (r.input() != null)
				r.set("INPUT", r.input().id());
			else
				r.set("INPUT", -1);
			r.output((VModelElement) oldInput);
			if (r.output() != null)
				r.set("OUTPUT", r.output().id());
			else
				r.set("OUTPUT", -1);
			result = r;
			if (result != null)
				dirty(true);
		}
		return result;
	}

	//////
	// MODELS.
	/////

	/**
	 * makeModel(element)
	 * 
	 * @returns a deep-copy VModelElement from an existing VModelElement. This is
	 *          used to copy an entire model from an Ontology into a Model.
	 */
	public VModelElement makeModel(VModelElement element) {
		VModelElement result = null;

		if (element != null)
			if (element.typep("MODEL"))
				result = makeEntity(element);
		return result;
	}

	public VModelElement makeModel(String type) {
		VModelElement result = null;

		result = makeEntity("MODEL", type);
		return result;
	}

	public VModelElement makeModel(VModelElement ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "MODEL", type);
		return result;
	}

	public VModelElement makeModel(String ontology, String type) {
		VModelElement result = null;

		result = makeEntity(ontology, "MODEL", type);
		return result;
	}

	public VModelElement addModel(VModelElement model) {
		VModelElement result = null;
		VModelElement history = null;

		if (model != null) {
			// A HISTORY child of the incoming model is dropped before sift, so its history is
			// neither registered nor kept in this model's tree; the rest is filed and relinked
			// like a group.
			VModelEvent.signal(new VModelEvent("addModel", this,
					"Add a model to model.", model));
			history = model.findElement("HISTORY");
			if (history != null)
				model.remove(history);
			sift(model);
			groupInit(model);
			result = modelElement().add(model);
			if (result != null)
				dirty(true);
		}
		return result;
	}

	public VModelElement addModel(String type) {
		VModelElement model = makeModel(type);
		return addModel(model);
	}

	public VModelElement addModel(VModelElement ontology, String type) {
		VModelElement result = null;
		VModelElement model = makeModel(ontology, type);
		result = addModel(model);
		return result;
	}

	public VModelElement addModel(String ontology, String type) {
		VModelElement object = makeModel(ontology, type);
		return addModel(object);
	}

	public boolean removeModel(VModelElement model) {
		boolean result = false;
		VModelElement linked = null;

		if (model != null) {
			// Follows removeGroup step by step: connected models are removed, bindings released,
			// variable status cleared and children removed before the model itself is unregistered
			// and detached from its parent.
			for (int i = 0; i < model.connections().size(); i++) {
				linked = (VModelElement) model.connections().elementAt(i);
				if (linked != null)
					if (linked.typep("MODEL")) {
						removeModel(linked);
				}
			}
			for (int i = model.bindings().size() - 1; i >= 0; i--) {
				linked = (VModelElement) model.bindings().elementAt(i);
				if (linked != null)
					unbind(linked, model);
			}
			unvariablize(model);
			removeContained(model);
			VModelEvent.signal(new VModelEvent("removeModel", this, "Remove a model and all its elements from model.", model));
			models().removeElement(model);
			allElements().removeElement(model);
			if (model.parent() != null)
				result = model.parent().remove(model);
			if (result == true)
				dirty(true);
		}
		return result;
	}

	public String problemStatement() {
		return getString("PROBLEM_STATEMENT");
	}

	public String problemStatement(String s) {
		// The comparison ignores case, so changing only letter case, as from "Pumps" to "pumps",
		// signals no event and stores nothing; the caller still gets s back. notes and label
		// follow the same rule.
		if (!s.equalsIgnoreCase(problemStatement())) {
			VModelEvent.signal(new VModelEvent("updateProblemStatement", this,
					"Update model problem statement. before: ("
							+ problemStatement() + ") after: (" + s + ")",
					modelElement()));
			set("PROBLEM_STATEMENT", s);
			dirty(true);
		}
		return s;
	}

	public String notes() {
		return getString("NOTES");
	}

	public String notes(String s) {
		if (!s.equalsIgnoreCase(notes())) {
			VModelEvent.signal(new VModelEvent("updateNotes", this,
					"Update model notes. (" + s + ")", modelElement()));
			set("NOTES", s);
			dirty(true);
		}
		return s;
	}

	public String label() {
		return getString("LABEL");
	}

	public String label(String s) {
		if (!s.equalsIgnoreCase(label())) {
			VModelEvent.signal(new VModelEvent("updateLabel", this,
					"Update model label. before: (" + label() + ") after: (" + s
							+ ")", modelElement()));
			set("LABEL", s);
			dirty(true);
		}
		return s;
	}

	public String label(VModelElement element) {
		return element.getString("LABEL");
	}

	public String label(VModelElement element, String s) {
		if (element != null)
			if (!s.equalsIgnoreCase(label(element))) {
				VModelEvent.signal(new VModelEvent("updateLabel", this,
						"Update model label. before: ("
								+ element.get("LABEL") + ") after: (" + s
								+ ")", element));
				element.set("LABEL", s);
				dirty(true);
			}
		return s;
	}

	public static VModelModel loadModel(String filename) {
		VModelModel result = load(filename);
		return result;
	}

	public VModelElement saveModel(VModelModel model, String filename) {
		VModelElement result = null;

		// save relabels the model with the file name first, so the LABEL compared here comes from
		// it. An existing library entry with the same LABEL, ignoring case, ends the call with
		// null and leaves dirty as it was; with no library, nothing is added and null is returned.
		model.save(filename);
		system().ontology();
		VModelElement library = VModelOntology.find("MODEL-ONTOLOGY-LIBRARY");
		VModelElement newEntry = null;
		VModelElement entry = null;
		if (library != null) {
			for (int i = 0; i < library.elements.size(); i++) {
				entry = (VModelElement) library.elements.elementAt(i);
				if (entry.getString("LABEL").equalsIgnoreCase(
						model.getString("LABEL")))
					return null;
			}
			// A new entry carries only TYPE, LABEL and CREATED; adding it clears dirty.
			newEntry = new VModelElement("MODEL");
			newEntry.set("TYPE", "MODEL");
			newEntry.set("LABEL", model.getString("LABEL"));
			newEntry.set("CREATED", model.getString("CREATED"));
			library.add(newEntry);
			result = newEntry;
			VModelEvent.signal(new VModelEvent("updateLabel", this,
					"Added model to model library.", modelElement()));
			if (result != null)
				dirty(false);
			}
		return result;
	}

	public VModelElement addToOntology(VModelElement element) {
		VModelElement result = null;

		// Delegates unchanged to addToLibrary.
		result = addToLibrary(element);

		return result;
	}

	public VModelElement addToLibrary(VModelElement element) {
		VModelElement result = null;

		// Only objects, groups and models qualify; anything else returns null without an event.
		if (element != null)
			if (element.typep("OBJECT") || element.typep("GROUP") || element.typep("MODEL")) {
				VModelEvent.signal(new VModelEvent("addToLibrary", this,
						"Added entity to model library.", element));
				result = VModelOntology.addToLibrary(element);
				}

		return result;
	}

	public void add(VModelElement element) {
		// Dispatches on tag, ignoring case; elements with other tags are ignored. The object,
		// group and model paths may run groupInit, while attributes and relationships are only
		// registered.
		if (element.tag().equalsIgnoreCase("OBJECT"))
			addObject(element);
		else
			if (element.tag().equalsIgnoreCase("ATTRIBUTE"))
				addAttribute(element);
			else
				if (element.tag().equalsIgnoreCase("RELATIONSHIP"))
					addRelationship(element);
				else
					if (element.tag().equalsIgnoreCase("GROUP"))
						addGroup(element);
					else
						if (element.tag().equalsIgnoreCase("MODEL"))
							addModel(element);
	}

	public void remove(VModelElement element) {
		if (element.tag().equalsIgnoreCase("OBJECT"))
			removeObject(element);
		else
			if (element.tag().equalsIgnoreCase("ATTRIBUTE"))
				removeAttribute(element);
			else
				if (element.tag().equalsIgnoreCase("RELATIONSHIP"))
					removeRelationship(element);
				else
					if (element.tag().equalsIgnoreCase("GROUP"))
						removeGroup(element);
					else
						if (element.tag().equalsIgnoreCase("MODEL"))
							removeModel(element);
	}

	public void remove(String tag, String type) {
		// Looks the element up under the root by tag and type; if none is found nothing happens.
		VModelElement element = modelElement().findElement(tag, type);
		if (element != null)
			remove(element);
	}

	/////////////////////////////////////
	// GENERAL FINDERS.
	/////////////////////////////////////
	public VModelElement find(int key) {
		VModelElement result = null;
		VModelElement candidate = null;

		// Linear scan of allElements comparing the runtime id(), not the stored ID attribute;
		// returns the first match or null.
		for (int i = 0; i < allElements().size(); i++) {
			candidate = (VModelElement) allElements().elementAt(i);
			if (candidate != null) {
				if (candidate.id() == key) {
					result = candidate;
					break;
				}
			}
		}
		return result;
	}

	public void savePrep() {
		set("PROGRAM-NAME", "VModel");
		set("PROGRAM-VERSION", 0.54);
		savePrepAux(modelElement());
		modelElement().savePrep();
		savePrepAux2(modelHistory());
	}

	public void savePrepAux(VModelElement e) {
		VModelElement target = null;
		// Children are handled before their parent and HISTORY subtrees are skipped; only groups,
		// objects, attributes and relationships get ID set, so other elements keep whatever ID
		// they had.
		for (int i = 0; i < e.elements().size(); i++) {
			target = (VModelElement) e.elements().elementAt(i);
			if (!target.tag().equalsIgnoreCase("HISTORY"))
				savePrepAux(target);
		}
		if (e.typep("GROUP") || e.typep("OBJECT") || e.tag().equalsIgnoreCase("ATTRIBUTE") || e.typep("RELATIONSHIP"))
			e.set("ID", e.id());
	}

	public void savePrepAux2(VModelElement e) {
		VModelElement target = null;
		
		// Every history node loses TYPECHAIN; ACTION nodes also lose KEY and ID and their children
		// are not visited, so the walk descends through the HISTORY and SESSION levels to the
		// actions.
		e.removeAttribute("TYPECHAIN");
		if (e.tag().equalsIgnoreCase("ACTION")){
			e.removeAttribute("KEY");
			e.removeAttribute("ID");
		return;
		}

		for (int i = 0; i < e.elements().size(); i++) {
			target = (VModelElement) e.elements().elementAt(i);
			savePrepAux2(target);
		}
	}

	/**
	 * Registers the element and all of its descendants in the model's lookup lists. ENTITY tags
	 * are renamed to OBJECT first. MODEL elements are filed under groups. An element already in
	 * allElements is not registered again, though its children are still visited.
	 */
	public void sift(VModelElement element) {
		if (element != null) {
			if (element.tag().equalsIgnoreCase("ENTITY"))
				element.tag("OBJECT");
			// Rewrites any letter case of the attribute tag to upper-case ATTRIBUTE.
			if (element.tag().equalsIgnoreCase("ATTRIBUTE"))
				element.tag("ATTRIBUTE");
			if (!allElements().contains(element)) {
			if (element.tag().equalsIgnoreCase("OBJECT"))
				objects().addElement(element);
			else
				if (element.tag().equalsIgnoreCase("ATTRIBUTE"))
					attributes().addElement(element);
				else
					if (element.tag().equalsIgnoreCase("RELATIONSHIP"))
						relationships().addElement(element);
					else
						if (element.tag().equalsIgnoreCase("GROUP"))
							groups().addElement(element);
						else
							if (element.tag().equalsIgnoreCase("MODEL"))
								groups().addElement(element);
			// Variables are listed only on first registration, so sifting a subtree again does not
			// duplicate them here.
			if (element.getBoolean("VARIABLE"))
				variables().addElement(element);
			allElements().addElement(element);
			}
			for (int i = 0; i < element.elements().size(); i++) {
				sift((VModelElement) element.elements().elementAt(i));
			}
		}
	}

	/**
	 * Relinks every relationship in relationships() by matching stored INPUT and OUTPUT against
	 * each element's ID attribute in allElements; a stored 0 counts as -1, no link. With INPUT 12
	 * and OUTPUT 0, only ID 12 is sought, the output flag never sets, the scan runs to the end,
	 * and INPUT is rewritten to the match's runtime id.
	 */
	public void reconnect() {
		int input = -1;
		int output = -1;
		boolean inputFlag = false;
		boolean outputFlag = false;
		VModelElement relationship = null;
		VModelElement candidate = null;
		VModelElement newInput = null;
		VModelElement newOutput = null;

		for (int i = 0; i < relationships().size(); i++) {
			relationship = (VModelElement) relationships().elementAt(i);
			if (relationship != null) {
				newInput = null;
				newOutput = null;
				input = relationship.getInt("INPUT");
				output = relationship.getInt("OUTPUT");
				if (input == 0)
					input = -1;
				if (output == 0)
					output = -1;
				// The scan stops early once both ends are found. newInput and newOutput are
				// reset for each relationship, so when a match is missing, that end stays
				// unlinked.
				for (int j = 0; j < allElements().size(); j++) {
					candidate = (VModelElement) allElements().elementAt(j);
					if (candidate != null) {
						if (candidate.getInt("ID") == input) {
							newInput = candidate;
							inputFlag = true;
						}
						if (candidate.getInt("ID") == output) {
							newOutput = candidate;
							outputFlag = true;
						}
					}
					if (inputFlag && outputFlag)
						break;
				}
				outputFlag = false;
				inputFlag = false;
				if (newInput != null) {
					relationship.set("INPUT", newInput.id());
					relationship.input(newInput);
					newInput.connections().addElement(relationship);
				}
				if (newOutput != null) {
					relationship.set("OUTPUT", newOutput.id());
					relationship.output(newOutput);
					newOutput.connections().addElement(relationship);
				}
			}
		}
	}

	/**
	 * Resolves each variable's stored BINDING against ID attributes in allElements, restoring the
	 * two-way bindings lists and BOUND flags. BINDINGS is dropped from the variable first, and
	 * only the one element BINDING names is restored; when nothing matches, BINDING is removed and
	 * BOUND set false.
	 */
	public void rebind() {
		int binding = -1;
		boolean bindingFlag = false;
		VModelElement variable = null;
		VModelElement candidate = null;
		VModelElement inBound = null;

		for (int i = 0; i < variables().size(); i++) {
			variable = (VModelElement) variables().elementAt(i);
			if (variable != null) {
				inBound = null;
				binding = variable.getInt("BINDING");
				variable.removeAttribute("BINDINGS");
				for (int j = 0; j < allElements().size(); j++) {
					candidate = (VModelElement) allElements().elementAt(j);
					if (candidate != null) {
						if (candidate.getInt("ID") == binding) {
							// inBound is reset for each variable, so a variable whose BINDING
							// matches nothing is left unbound.
							inBound = candidate;
							bindingFlag = true;
						}
					}
					if (bindingFlag)
						break;
				}
				bindingFlag = false;
				if (inBound == null) {
					variable.removeAttribute("BINDING");
					variable.set("BOUND", "FALSE");
				} else {
					variable.set("BINDING", inBound.id());
					variable.set("BOUND", "TRUE");
					variable.bindings().addElement(inBound);
					inBound.set("BOUND", "TRUE");
					inBound.bindings().addElement(variable);
				}
				// BOUND is recomputed from the list size, so it agrees with bindings() whichever
				// branch ran.
				variable.set("BOUND", variable.bindings().size() > 0);
			}
		}
	}

	public void groupInit(VModelElement group) {
		// Registers the subtree with sift, then collects from it alone the relationships (r),
		// variables (v) and all elements (a), and relinks ends and bindings by searching only a.
		// Ids that refer to elements outside the subtree are not resolved here.
		Vector r = new Vector();
		Vector v = new Vector();
		Vector a = new Vector();
		sift(group);
		sift(group, r, v, a);
		reconnect(group, r, v, a);
		rebind(group, r, v, a);
	}
	
	/**
	 * Collects in pre-order without filtering or touching the model's lists: relationships by tag
	 * into r, variables into v, and every visited element into a.
	 */
	public void sift(VModelElement element, Vector r, Vector v, Vector a) {
		if (element != null) {
			if (element.tag().equalsIgnoreCase("RELATIONSHIP"))
				r.addElement(element);
			if (element.getBoolean("VARIABLE"))
				v.addElement(element);
			a.addElement(element);
			for (int i = 0; i < element.elements().size(); i++)
				sift((VModelElement) element.elements().elementAt(i), r, v, a);
		}
	}

	public void reconnect(VModelElement element, Vector r, Vector v, Vector a) {
		int input = -1;
		int output = -1;
		boolean inputFlag = false;
		boolean outputFlag = false;
		VModelElement relationship = null;
		VModelElement candidate = null;
		VModelElement newInput = null;
		VModelElement newOutput = null;

		for (int i = 0; i < r.size(); i++) {
			relationship = (VModelElement) r.elementAt(i);
			if (relationship != null) {
				newInput = null;
				newOutput = null;
				input = relationship.getInt("INPUT");
				output = relationship.getInt("OUTPUT");
				if (input == 0)
					input = -1;
				if (output == 0)
					output = -1;
				// Same matching as reconnect(), limited to a. The contains checks keep a
				// relationship from being listed twice on an end when groupInit runs again on an
				// already linked subtree, as addObject does after makeEntity.
				for (int j = 0; j < a.size(); j++) {
					candidate = (VModelElement) a.elementAt(j);
					if (candidate != null) {
						if (candidate.getInt("ID") == input) {
							newInput = candidate;
							inputFlag = true;
						}
						if (candidate.getInt("ID") == output) {
							newOutput = candidate;
							outputFlag = true;
						}
					}
					if (inputFlag && outputFlag)
						break;
				}
				outputFlag = false;
				inputFlag = false;
				if (newInput != null) {
					relationship.set("INPUT", newInput.id());
					relationship.input(newInput);
					if (!newInput.connections().contains(relationship))
						newInput.connections().addElement(relationship);
				}
				if (newOutput != null) {
					relationship.set("OUTPUT", newOutput.id());
					relationship.output(newOutput);
					if (!newOutput.connections().contains(relationship))
						newOutput.connections().addElement(relationship);
				}
			}
		}
	}

	/**
	 * Same rule as rebind(), limited to the variables and elements collected from the subtree.
	 */
	public void rebind(VModelElement element, Vector r, Vector v, Vector a) {
		int binding = -1;
		boolean bindingFlag = false;
		VModelElement variable = null;
		VModelElement candidate = null;
		VModelElement inBound = null;

		for (int i = 0; i < v.size(); i++) {
			variable = (VModelElement) v.elementAt(i);
			if (variable != null) {
				inBound = null;
				binding = variable.getInt("BINDING");
				variable.removeAttribute("BINDINGS");
				for (int j = 0; j < a.size(); j++) {
					candidate = (VModelElement) a.elementAt(j);
					if (candidate != null) {
						if (candidate.getInt("ID") == binding) {
							inBound = candidate;
							bindingFlag = true;
						}
					}
					if (bindingFlag)
						break;
				}
				bindingFlag = false;
				if (inBound == null) {
					variable.removeAttribute("BINDING");
					variable.set("BOUND", "FALSE");
				} else {
					variable.set("BINDING", inBound.id());
					variable.set("BOUND", "TRUE");
					variable.bindings().addElement(inBound);
					inBound.set("BOUND", "TRUE");
					inBound.bindings().addElement(variable);
				}
				variable.set("BOUND", variable.bindings().size() > 0);
			}
		}
	}

	public static VModelModel load(String filename) {
		VModelModel result = null;
		VModelElement model = null;
		VModelElement history = null;
		FileInputStream inp = null;
		// Returns null when the file cannot be opened or no element can be read; errors only go to
		// QRGutils.debug. The constructor relinks the tree. When the root's VERSION passes the
		// check, a second element is read from the same stream as the history. The stream is
		// closed either way.
		try {
			inp = new FileInputStream(filename);
		} catch (Exception e) {
			QRGutils.debug("VModelModel", "VModelElement load Error: \n" + e);
		}
		if (inp != null) {
			model = VModelElement.load(inp);
			if (model != null) {
				result = new VModelModel(system(), model);
				if (result.getInt("VERSION") <= 0.40) {
					history = VModelElement.load(inp);
					if (history != null)
						result.modelHistory(history);
				}
			}
			try {
				inp.close();
			} catch (Exception e) {
				QRGutils.debug("VModelModel",
						"VModelElement load Error while closing: \n" + e);
			}
		}
		return result;
	}

	public void save() {
		// Uses the current LABEL as the file name.
		save(getString("LABEL"));
	}

	public void save(String filename) {
		// savePrep runs before the relabel; LABEL then becomes QRGutils.stripExtension(filename),
		// the saveModel event carries the file name, and the root is offered to the library.
		savePrep();
		label(QRGutils.stripExtension(filename));
		VModelEvent.signal(new VModelEvent("saveModel", this,
				"save model. filename= " + filename, modelElement()));
		addToLibrary(modelElement());
	}

	public boolean log() {
		return logflag;
	}

	public boolean log(boolean f) {
		return log(f, null);
	}

	public boolean log(boolean f, String label) {
		// Acts only on a change of state. Starting sets the flag before makeHistory and StartLog,
		// because log(VModelElement) stores nothing while the flag is off; stopping writes StopLog
		// before clearing it for the same reason. Each start opens a new SESSION.
		if (f != logflag) {
			if (f) {
				logflag = true;
				makeHistory(label);
				log("StartLog");
				}
			else {
				log("StopLog");
				logflag = false;
			}
		}
		return logflag;
	}

	public boolean log(VModelElement action) {
		// Uses the historySession field directly, so it relies on makeHistory having run, which
		// starting the log through log(true) ensures.
		if (logflag==true)
			historySession.add(action);
		return logflag;
	}

	public boolean log(String op, Object info) {
		// Builds one ACTION whose LOG is a single line such as TIMESTAMP=<14 digits> USERID=<id>
		// OPERATION=addObject DATA=<info>, with DATA omitted when info is null. KEY and TYPECHAIN
		// are removed from it, as savePrepAux2 does for ACTION nodes. It is stored only while
		// logging is on.
		VModelElement action = new VModelElement("ACTION");
		String logInfo = "";
		action.removeAttribute("KEY");
		action.removeAttribute("TYPECHAIN");
		Date currentTime = new Date();
		String datetime = dateFormat.format(currentTime);
		logInfo += "TIMESTAMP=" + datetime + " ";
		logInfo += "USERID=" + system().preferences().getString("USERID") + " ";
		logInfo += "OPERATION=" + op + " ";
		if (info != null)
			logInfo += "DATA=" + info;
		action.set("LOG", logInfo);
		return log(action);
	}

	public boolean log(String op) {
		return log(op, null);

	}

	public void makeHistory(String label) {
		// Replaces historySession with a new SESSION stamped with time, USERID and optional label,
		// and appends it to HISTORY, which modelHistory() finds or creates; earlier sessions stay
		// in HISTORY.
		Date currentTime = new Date();
		String datetime = sessionDateFormat().format(currentTime);
		historySession = new VModelElement("SESSION");
		historySession.set("TIMESTAMP", datetime);
		QRGutils.debug("VModelModel","makeHistory system="+system());
		historySession.set("USERID",
				system().preferences().getString("USERID"));
		if (label != null)
			historySession.set("LABEL", label);
		modelHistory().add(historySession);		
	}

	public Object get(String tag) {
		Object result = null;

		// Model-level properties such as LABEL, NOTES and PROBLEM_STATEMENT are attributes of the
		// root element; these getters and the setters below forward to it.
		if (modelElement() != null)
			result = modelElement().get(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Color getColor(String tag) {
		Color result = Color.black;

		if (modelElement() != null)
			result = modelElement().getColor(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public int getRGBColor(String tag) {
		// getRGB packs alpha and RGB into one int, so black gives -16777216; 0 is returned when
		// the colour is null.
		int result = 0;
		Color color = getColor(tag);

		if (color != null)
			result = color.getRGB();
		else
			QRGutils.debug("model", "getColor returned null.");
		return result;
	}

	public int getInt(String tag) {
		int result = 0;

		if (modelElement() != null)
			result = modelElement().getInt(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public double getDouble(String tag) {
		double result = 0;

		if (modelElement() != null)
			result = modelElement().getDouble(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public String getString(String tag) {
		String result = "";

		if (modelElement() != null)
			result = modelElement().getString(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public boolean getBoolean(String tag) {
		boolean result = false;

		if (modelElement() != null)
			result = modelElement().getBoolean(tag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Object get(String etag, String atag) {
		Object result = null;

		if (modelElement() != null)
			result = modelElement().get(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Color getColor(String etag, String atag) {
		Color result = null;

		if (modelElement() != null)
			result = modelElement().getColor(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public int getRGBColor(String etag, String atag) {
		int result = 0;
		Color color = getColor(etag, atag);

		if (color != null)
			result = color.getRGB();
		else
			QRGutils.debug("model", "getColor returned null.");
		return result;
	}

	public int getInt(String etag, String atag) {
		int result = 0;

		if (modelElement() != null)
			result = modelElement().getInt(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public double getDouble(String etag, String atag) {
		double result = 0;

		if (modelElement() != null)
			result = modelElement().getDouble(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public String getString(String etag, String atag) {
		String result = "";

		if (modelElement() != null)
			result = modelElement().getString(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public boolean getBoolean(String etag, String atag) {
		boolean result = false;

		if (modelElement() != null)
			result = modelElement().getBoolean(etag, atag);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Object set(String tag, Object value) {
		Object result = null;

		if (modelElement() != null)
			result = modelElement().set(tag, value);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Object set(String tag, int value) {
		// Numbers and booleans are stored as strings via String.valueOf, so 0.54 becomes "0.54"
		// and true becomes "true".
		return set(tag, String.valueOf(value));
	}

	public Object set(String tag, boolean value) {
		return set(tag, String.valueOf(value));
	}

	public Object set(String tag, double value) {
		return set(tag, String.valueOf(value));
	}

	public Object set(String tag, Color value) {
		// Colours are stored as the decimal getRGB value; Color.black becomes "-16777216" because
		// its alpha byte is set.
		return set(tag, String.valueOf(value.getRGB()));
	}

	public Object set(String etag, String atag, Object value) {
		Object result = null;

		if (modelElement() != null)
			result = modelElement().set(etag, atag, value);
		else
			QRGutils.debug("model", "Variable model = null.");
		return result;
	}

	public Object set(String etag, String atag, int value) {
		return set(etag, atag, String.valueOf(value));
	}

	public Object set(String etag, String atag, double value) {
		return set(etag, atag, String.valueOf(value));
	}

	public Object set(String etag, String atag, boolean value) {
		return set(etag, atag, String.valueOf(value));
	}

	public Object set(String etag, String atag, Color value) {
		return set(etag, atag, String.valueOf(value.getRGB()));
	}

	public boolean event(VModelEvent event) {
		boolean result = true;
		String msg = "";
		VModelElement argument = null;

		// Only events whose origin is this model are logged. The message is the description
		// followed by KEY, TYPE and LABEL of each non-null argument, which must be VModelElement
		// instances. Always returns true.
		if (event.origin() == (Object) this) {
			msg += event.description();
			if (event.argument1() != null) {
				argument = (VModelElement) event.argument1();
				msg += " KEY=" + argument.get("KEY");
				msg += " TYPE=" + argument.get("TYPE");
				msg += " LABEL=" + argument.get("LABEL");
				}
			if (event.argument2() != null) {
				argument = (VModelElement) event.argument2();
				msg += " KEY=" + argument.get("KEY");
				msg += " TYPE=" + argument.get("TYPE");
				msg += " LABEL=" + argument.get("LABEL");
				}
			if (event.argument3() != null) {
				argument = (VModelElement) event.argument3();
				msg += " KEY=" + argument.get("KEY");
				msg += " TYPE=" + argument.get("TYPE");
				msg += " LABEL=" + argument.get("LABEL");
				}
			log(event.eventID(), msg);
			}
		return result;
	}

	/////////////////////////////
	// CONSTRUCTORS. Create one
	// model from scratch ...
	/////////////////////////////
	public VModelModel(VModel system) {
		// Fresh model: named from the shared counter, root filled with defaults, CREATED and
		// UPDATED stamped in root and history. system is set first because modelHistory() reads
		// USERID from it. The listener is added and logging started before the newModel event, so
		// that event can be recorded in the new session.
		Date currentTime = new Date();
		String datetime = dateFormat().format(currentTime);
		String labelCountString = String.valueOf(labelCount++);
		String label = "";

		system(system);

		// Single-digit counts are padded: count 7 gives untitled-07.vmf, 12 gives untitled-12.vmf
		// and 100 gives untitled-100.vmf.
		if (labelCountString.length() == 1)
			labelCountString = "0" + labelCountString;
		label = "untitled-"+ labelCountString + "." + "vmf";

		modelElement().set("TYPE", "MODEL");
		modelElement().set("LABEL", label);
		modelElement().set("PROBLEM_STATEMENT", "???");
		modelElement().set("FILENAME", label);
		modelElement().set("PATH", "MODELS/");
		modelElement().set("GRAPHIC", "vmodel.gif");
		modelElement().set("DISPLAY", "TRUE");
		modelElement().set("MODE", "PROBLEM BUILD ANALYZE JUSTIFY ALL");
		modelElement().set("DESCRIPTION","A model contains a description of the things in a system and the relationships among them.");
		modelElement().set("HELP","A model is a special kind of description of how something happens in the world.");
		modelElement().set("HELP-LINK", "model.html");
		modelElement().set("CREATED", datetime);
		modelElement().set("UPDATED", datetime);
		modelElement().set("ORIGINAL-PROGRAM-NAME", "VModel");
		modelElement().set("ORIGINAL-PROGRAM-VERSION", 0.54);
		modelElement().set("PROGRAM-NAME", "VModel");
		modelElement().set("PROGRAM-VERSION", 0.54);
		modelHistory().set("CREATED", datetime);
		modelHistory().set("UPDATED", datetime);
		VModelEvent.addListener(this);
		log(true);
		VModelEvent.signal(new VModelEvent("newModel", this, "VModel v0.54", modelElement()));
		models().addElement(this);
	}

	public VModelModel(VModel system, VModelElement model) {
		// Wraps a loaded root: records the previous PROGRAM-NAME and PROGRAM-VERSION as LAST-
		// values before overwriting them, keeps an existing history CREATED, and refreshes
		// UPDATED.
		Date currentTime = new Date();
		String datetime = dateFormat().format(currentTime);

		system(system);

		modelElement(model);
		modelElement().set("UPDATED", datetime);
		modelElement().set("LAST-PROGRAM-NAME", modelElement().getString("PROGRAM-NAME"));
		modelElement().set("LAST-PROGRAM-VERSION", modelElement().getString("PROGRAM-VERSION"));
		modelElement().set("PROGRAM-NAME", "VModel");
		modelElement().set("PROGRAM-VERSION", 0.54);
		if (modelHistory().get("CREATED") == null)
			modelHistory().set("CREATED", datetime);
		modelHistory().set("UPDATED", datetime);
		// sift must run first so relationships(), variables() and allElements() hold the loaded
		// elements that reconnect and rebind then scan to match stored ids against ID attributes.
		sift(modelElement());
		reconnect();
		rebind();
		VModelEvent.addListener(this);
		log(true);
		VModelEvent.signal(new VModelEvent("openModel", this,"VModel v0.54 " + modelElement().getString("PROGRAM-NAME") + modelElement().getString("PROGRAM-VERSION"), modelElement()));
		models().addElement(this);
	}
}
