package edu.prinotra.vmodel;

import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
	<p>
	A generic XML encodable object element.
	It has a generic xml template.
	XML schema are represented by the Strings resulting from their Java ".class" names.
	</p>
	@see edu.prinotra.vmodel.VModelConstants
	@see edu.prinotra.utils.PList
	@see edu.prinotra.utils.XMLio
**/
public class ObjectElement extends PList
	implements Cloneable, Serializable, PList.PLinterface, VModelConstants, XMLio.XMLable {

    protected transient Vector xmlElmnts=null;

    /**
       <P>Default constructor.</P>
    **/
    public ObjectElement () { }
    public ObjectElement (String tag, Object value) { this(); set("TAG",tag); set("VALUE",value); }
	    
    public String xmlDef () {
	String
	    def = "",
	    nm = getClass().getName();
	def += "<!DOCTYPE "+nm+" [\r\n";
	def += "<!ELEMENT "+nm+" EMPTY >\r\n";
	def += "<!ATTLIST "+nm+" TAG CDATA #REQUIRED >\r\n";
	def += "<!ATTLIST "+nm+" VALUE CDATA #REQUIRED >\r\n";
	def += "]>";
	return def;
    }

    //implementation of XMLable interface
    public String xmlify () {
	String
	    out = "";
	Object obj = null;
	int indx = 0, axx = 0;
	out = "<ObjectElement";
	// The margin is one past the opening tag, so continuation lines of attributes line up under
	// the first one.
	out += stringifyNonXmlValues(out.length()+1);
	// With no nested values the element self-closes; otherwise each child is written in key-value
	// order before the closing tag.
	if (xmlElmnts.isEmpty()) {
	    out += " />"+QRGutils.eol();
	    return out;
	} else {
	    out += " >"+QRGutils.eol();
	    for (Enumeration enm = xmlElmnts.elements();
		 enm.hasMoreElements(); ) {
		KeyValuePair kvp = (KeyValuePair)(enm.nextElement());
		out += ((XMLio.XMLable)(kvp.value())).xmlify();
	    }
	    out += "</ObjectElement>"+QRGutils.eol();
	    return out;
	}
    }
    public void XMLioObjectInit (Vector KeyValPairs, Vector Values) { //initializes this element from parsed XML pairs and values
	keyValuePairs(KeyValPairs);
	// Only the first parsed value is kept as VALUE; null or empty leaves VALUE as set by the
	// pairs.
	if (Values != null && !Values.isEmpty())
	    set("VALUE",Values.elementAt(0));
    }
    public void exportXML (String filename) {
	XMLio.save(QRGutils.QRGuserpath()+filename+"."+"xml",this);
    }
    //stringify the pairs given a left margin. accumulates XMLable's
    protected String stringifyNonXmlValues (int margin) {
	String
	    str = "";
	// Rebuilt on every call, so xmlify must run this before reading xmlElmnts; until then the
	// field is null, and as a transient field it is null again after deserialization.
	xmlElmnts = new Vector();
	Object obj = null;
	KeyValuePair kvp = null;
	int axx = 0;
	// With no pairs the result is empty and xmlElmnts stays an empty vector.
	if (keyValuePairs()==null) return str;
	for (int ix=0; ix<keyValuePairs().size(); ix++) {
	    if (ix>0) str += QRGutils.eol()+QRGutils.space(margin);
	    else str += " ";
	    kvp = (KeyValuePair)(keyValuePairs().elementAt(ix));
	    // Pairs whose value is XMLable are held back to become nested child elements rather than
	    // attributes.
	    if (kvp.value() instanceof XMLio.XMLable)
		xmlElmnts.addElement(kvp);
	    else str += kvp;
	}
	return str;
    }

}
