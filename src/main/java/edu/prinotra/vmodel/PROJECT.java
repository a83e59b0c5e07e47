/*
 * A project's settings, stored as key/value pairs under the tag "PROJECT". The getters turn a
 * missing value into an empty string.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Vector;

public class PROJECT 
	extends PREFERENCES
	implements Cloneable, VModelConstants, Serializable, XMLio.XMLable {

public PROJECT () {
	super() ;
}

public PROJECT (String tagName) {
	this() ;
	this.tag(tagName) ;
}

/**
 * The object is tagged "PROJECT" first, then the plist items and child items are loaded in that
 * order.
 */
public PROJECT (Vector plistItems, Vector childItems) {
	this("PROJECT") ;
	this.plist(plistItems) ;
	this.children(childItems) ;
}

/**
 * Reading has a side effect: a value without a trailing slash gets one, and the result is stored
 * back. For example, null becomes "/" and "data" becomes "data/".
 */
public String getFolder () {
	String folder = getString("FOLDER") ;
	if (folder == null) folder = "" ;
	if (!folder.endsWith("/")) {
		folder += "/" ;
		set("FOLDER", folder) ;
	}
	return folder ;
}

public String getBackground () {
	String result = getString("BACKGROUND") ;
	if (result == null) result = "" ;
	return result ;
}

public Object clone () {
	// The tag string is copied into the clone, and then the key/value pairs are copied across.
	PROJECT theClone = new PROJECT(new String(tag())) ;
	theClone.copyKeyValuePairs(this) ;
	return(theClone) ;
}

public String xmlDef () {
	return 
		  "<!DOCTYPE PROJECT ["
		+ "\r\n<!ELEMENT PROJECT EMPTY >"
		+ "\r\n<!ATTLIST PROJECT CONTROLLER CDATA #REQUIRED >"
		+ "\r\n]>" ;
}

public String xmlify () {
	return this.toString() ;
}

}
