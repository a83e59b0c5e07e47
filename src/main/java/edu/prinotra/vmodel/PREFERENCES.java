/*
 * A PList of preference slots that XMLio reads and writes as one PREFERENCES element. Reading goes
 * through XMLioObjectInit, which takes the attributes as the slots and any nested elements as
 * children. Writing goes through xmlify or exportXML. Without children, xmlify returns toString;
 * with children it writes an open tag, each XMLable child, then a close tag.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of preferences as read from and written to an XML file:
 * <PREFERENCES KEY = "value" ... />. Nested elements, if any, are kept as children.
 */
public class PREFERENCES extends PList
   implements Cloneable, Serializable, VModelConstants, XMLio.XMLable
{
   /**
    * Filled in on first use by tag().
    */
   protected String tag = null;
   protected Vector children = null;

   public PREFERENCES()
   {super();}

   public PREFERENCES(String tagName)
   {this(); tag(tagName);}

   public PREFERENCES(Vector plistItems, Vector childItems)
   {this("PREFERENCES"); plist(plistItems); children(childItems);}

   /** the element name; the class name unless set */
   public String tag()
   {
      // Taken from the runtime class, so a subclass gets its own name, and then kept.
      if(tag == null)
      {tag = QRGutils.rawClassName(getClass().getName());}
      return tag;
   }

   public String tag(String tagName)
   {tag = tagName; return tag;}

   public Vector children()
   {
      // Created on first use so callers never get null; children(null) makes the next call start
      // an empty list.
      if(children == null)
      {children = new Vector();}
      return children;
   }

   public Vector children(Vector childItems)
   {children = childItems; return children;}

   public Object clone()
   {
      // The clone gets a copy of the tag and the key-value pairs only; it starts with no children.
      PREFERENCES theClone = new PREFERENCES(new String(tag()));
      theClone.copyKeyValuePairs(this);
      return theClone;
   }

   //----------<XMLio.XMLable>---------------------------------------------------
   public String xmlDef()
   {
      return "<!DOCTYPE PREFERENCES ["
         + "\r\n<!ELEMENT PREFERENCES ANY >"
         + "\r\n]>";
   }

   /** <PREFERENCES KEY = "v" ... /> or, with children, <PREFERENCES ...> children </PREFERENCES> */
   public String xmlify()
   {
      String str = toString();
      String name = QRGutils.rawClassName(getClass().getName());
      Object child = null;
      if(!children().isEmpty())
      {
         // The indent passed is the width of "<name ", so continued attributes line up after it.
         str = "<"+name+stringifyKeyValuePairs(name.length()+2)+" >"+QRGutils.eol();
         Enumeration e = children().elements();
         while(e.hasMoreElements())
         {
            child = e.nextElement();
            // Children that are not XMLable are skipped without output.
            if(child instanceof XMLio.XMLable)
            {str += ((XMLio.XMLable)child).xmlify();}
         }
         str += "</"+name+">"+QRGutils.eol();
      }
      return str;
   }

   public void XMLioObjectInit(Vector attributes, Vector elements)
   {
      plist(attributes);
      children(elements);
   }

   public void exportXML(String filename)
   {XMLio.save(QRGutils.QRGuserpath()+filename+"."+XML_SUFFIX, PREFERENCES_DOCTYPE, this);}
   //----------</XMLio.XMLable>--------------------------------------------------

}// class PREFERENCES
