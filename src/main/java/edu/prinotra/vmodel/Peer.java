/*
 * Interface for model elements that can be written as CML, XML or a plist. Most accessors come in
 * pairs: a no-argument form that returns a value, and a one-argument form that takes a value of
 * the same type. Selection, activity, mode, view, image, type names, problems, connections and
 * descriptive text slots such as id, name, documentation, help URL, icon, category and type are
 * all reached through these pairs.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

public interface Peer
	extends Cloneable,Serializable,VModelConstants,CMLio.CMLable,XMLio.XMLable,PList.PLinterface {

// data field accessors

Instance instance () ;
Instance instance (Instance instance) ;

boolean selected () ;
boolean selected (boolean value) ;

boolean active () ;
boolean active (boolean value) ;

ImageIcon image () ;
int mode () ;
int mode (int value) ;
int view () ;
int view (int value) ;

// -------------------------------------------------------
// methods

void updatePeer () ;

Vector problems () ;
Vector problems (String category, String message) ;

Vector connections () ;
Vector connectors () ;
String Otype () ;
String Otype (String value) ;
String Jtype () ;
/**
 * Each of these three predicates takes a type name as a string; Otypep and Jtypep sit beside the
 * Otype and Jtype accessors.
 */
boolean typep (String value) ;
boolean Otypep (String value) ;
boolean Jtypep (String value) ;
String typeName () ;

Enumeration children () ;
String icon (boolean explode) ;
Vector typeChain () ;

String id () ;
String id (String tbd) ;
String name () ;
String name (String tbd) ;
String documentation () ;
String documentation (String tbd) ;
String helpURL () ;
String helpURL (String tbd) ;
String icon () ;
String icon (String tbd) ;
String category () ;
String category (String tbd) ;
String type () ;
String type (String tbd) ;

/**
 * Both overloads return a string; the second takes an int named indent.
 */
String stringify () ;
String stringify (int indent) ;

} // end of interface Peer
