package edu.prinotra.vmodel;

import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
A key:value property list.
VectorElement is used to encapsulate non-XML elements in a {@link XMLio#save} save.
*/
public class VectorElement 
		extends PList 
		implements Cloneable, Serializable, PList.PLinterface, 
								VModelConstants, XMLio.XMLable
{
	
	/**
	Creates an empty instance of VectorElement.
	*/
	public VectorElement() 
	{
		super();
	}
	
	/**
	<!-- ================================ VECTOR ELEMENT ====================================== -->

	Creates an instance of VectorElement and binds the paramaters to TAG and VALUE so it will
	be encoded correctly by {@link #xmlify}.
	*/
	public VectorElement(String aTag, Object aValue) 
	{
		// Runs the empty constructor first so the property list exists before TAG and VALUE are
		// set.
		this();
		set("TAG", aTag);
		set("VALUE", aValue);
	}
	
	/**
	<!-- ============================ VECTOR ELEMENT (XML METHODS) ============================= -->

	Returns the VectorElement DTD.
	@return the VectorElement DTD.
	*/
	public String xmlDef() {
		String xmlString = "";
		
		String className = this.getClass().getName();
		
		xmlString += "<!DOCTYPE " + className + " [" + "\r\n";
		xmlString += "<!ELEMENT " + className + " EMPTY " + ">" + "\r\n";
		xmlString += "<!ATTLIST " + className + " TAG CDATA #REQUIRED " + ">" + "\r\n";
		xmlString += "<!ATTLIST " + className + " VALUE CDATA #REQUIRED " + ">" + "\r\n";
		xmlString += "]>";
				
		return xmlString;
	}
	
	/**
	 * Transient, so it is not serialized; it holds only the nested elements gathered during the
	 * last xmlify.
	 */
	protected transient Vector xmlElmnts = null;
	
	/**
	Generate the XML encoded representation of the VectorElement object.
	@return the XML encoded representation of the VectorElement object.
	*/
	public String xmlify() {
		
		String xmlString = "";

		Object xmlValue = null;
		
		int xmlLoopCounter = 0;
	
		xmlString += "<VectorElement";
		// The indent is the length of "<VectorElement" plus one, so wrapped attributes line up
		// just after the tag name.
		xmlString += this.stringifyNonXmlValues(xmlString.length() + 1);
		// xmlElmnts is filled only by stringifyNonXmlValues on the line above, so this order must
		// stay; calling xmlify alone would find the field null.
		if (!xmlElmnts.isEmpty()) {
			xmlString += " >" + QRGutils.eol();
			Enumeration newElmnts = xmlElmnts.elements();
			while (newElmnts.hasMoreElements()) {
				KeyValuePair nextKVP = (KeyValuePair)newElmnts.nextElement();
				xmlValue = nextKVP.value();
				// Every entry here was added only because its value is XMLable, so this cast
				// cannot fail for entries logged by stringifyNonXmlValues.
				xmlString += ((XMLio.XMLable)xmlValue).xmlify();
			}
			xmlString += "</VectorElement>" + QRGutils.eol();
		} else {
			xmlString += " />" + QRGutils.eol();
		}
				
		return xmlString;
	}	
	
	/**
	Initialize the VectorElement.
	@param aVector a vector of key/value pairs.
	@param rValues a vector whose first element, if any, becomes the VALUE.
	*/
	public void XMLioObjectInit(Vector aVector, Vector rValues) {
		
		keyValuePairs(aVector);
		// Only the first element of rValues is used; a null or empty vector leaves any VALUE from
		// aVector as it is.
		if (rValues != null && !rValues.isEmpty()) {
			set("VALUE", rValues.elementAt(0));
		}
	
	}	
	
	/**
	Export this VectorElement as an XML file in the user's folder.
	@param fileName the name of the XML file to export.
	*/
	public void exportXML(String fileName) {
		
		// The name gets ".xml" added and is placed under the user path, so callers pass the bare
		// name.
		XMLio.save(QRGutils.QRGuserpath() + fileName + "." + "xml", this);
		
	}	
	
	/**
	Returns a XML encoded representation of the VectorElement instance.
	This represents the non-XML encodable VectorElement properties in the style of a DTD attribute list.
	Objects which have complex representations are logged into xmlElmnts so they can be properly kept
	hierarchical structure.
	@param indent an int indicating how far to indent multi-line output.
	@return a String with the XML encoded representation of the non-XML values.
	*/
	protected String stringifyNonXmlValues(int indent) {
		
		String xmlString = "";
		
		// A fresh vector on each call keeps nested elements from a previous xmlify from being
		// written twice.
		xmlElmnts = new Vector();
		Object xmlValue = null;
		
		int xmlLoopCounter = 0;
		
		if (keyValuePairs() != null)
		{
			for (xmlLoopCounter = 0; xmlLoopCounter < keyValuePairs().size(); xmlLoopCounter++)
			{	
				// The first attribute follows the tag on the same line after one space; later ones
				// start a new line indented to line up under it.
				if (xmlLoopCounter > 0) 
				{
					xmlString += QRGutils.eol() + QRGutils.space(indent);
				} else {
					xmlString += " ";
				}
				KeyValuePair nextKVP = (KeyValuePair)keyValuePairs().elementAt(xmlLoopCounter);
				xmlValue = nextKVP.value();
				// XMLable values become child elements rather than attributes; everything else is
				// written inline through the pair's own string form.
				if (xmlValue instanceof XMLio.XMLable) {
					xmlElmnts.addElement(nextKVP);
				} else {
					xmlString += nextKVP;
				}
			} 
		}
		
		return xmlString;
		
	}	
	
}
