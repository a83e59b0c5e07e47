/*
 * Keeps an ordered property list of key/value entries in a Vector that is created on first use.
 * findKey matches keys ignoring case and returns the first hit. get, set and remove all go through
 * it, so when add has made duplicate keys, only the first entry is visible. Typed setters store
 * values as strings, and typed getters parse them back with defaults. toString renders the list as
 * an XML-like empty element whose attributes come from each KeyValuePair's toString.
 */
package edu.prinotra.utils;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class PList implements Cloneable, Serializable, QRGconstants
{
   //----------<PLinterface interface>-------------------------------------------
   public interface PLinterface extends Cloneable, Serializable, QRGconstants
   {

      public Vector keyValuePairs();
      public Vector keyValuePairs(final Vector keyValuePairs);
      public void add(final String key, final Object value);
      public boolean remove(final String key);
      public Vector keys();
      public Vector values();
      public Object get(final String key);
      public Color getColor(final String key);
      public int getRGBColor(final String key);
      public int getInt(final String key);
      public double getDouble(final String key);
      public boolean getBoolean(final String key);
      public String getString(final String key);
      public boolean containsString(final String key, final String contains);
      public Vector getVector(final String key);
      public Object set(final String key, final Object value);
      public Object set(final String key, final int value);
      public Object set(final String key, final boolean value);
      public Object set(final String key, final double value);
      public Object set(final String key, final Color value);
      public String stringifyKeyValuePairs(final int indent);
      public String toString(final int indent);
   }
   //----------</PLinterface interface>------------------------------------------

	protected Vector keyValuePairs = null;

	public PList()
   {super();}

	/**
	 * The given Vector is adopted, not copied, so later changes to it show up in this list;
	 * passing null leaves the list to be recreated empty on first use.
	 */
	public PList(final Vector plist)
   {this(); keyValuePairs(plist);}

   /**
    * Every accessor goes through here, so the field is never read while null.
    */
   public Vector keyValuePairs()
   {
      if(keyValuePairs == null)
      {keyValuePairs = new Vector();}
   	return keyValuePairs;
   }// keyValuePairs()

   public Vector keyValuePairs(final Vector keyValuePairs)
   {this.keyValuePairs = keyValuePairs; return keyValuePairs;}

   public Vector plist()
   {return keyValuePairs();}

   public Vector plist(final Vector plist)
   {return keyValuePairs(plist);}

   /**
    * A new Vector is built on each call, in insertion order, with any duplicate keys included;
    * values() works the same way.
    */
   public Vector keys()
   {
   	Vector keys = new Vector();
   	KVPinterface keyValuePair = null;
   	Enumeration e = keyValuePairs().elements();
      while(e.hasMoreElements())
      {
         keyValuePair = (KVPinterface)e.nextElement();
         keys.addElement(keyValuePair.key());
      }// while
   	return keys;
   }//keys()

   public Vector values()
   {
   	Vector values = new Vector();
   	KVPinterface keyValuePair = null;
   	Enumeration e = keyValuePairs().elements();
      while(e.hasMoreElements())
      {
         keyValuePair = (KVPinterface)e.nextElement();
         values.addElement(keyValuePair.value());
      }// while
   	return values;
   }// values()


   /**
    * key must not be null, since equalsIgnoreCase is called on it.
    */
   public KVPinterface findKey(final String key)
   {
      KVPinterface keyValuePair = null;
   	KVPinterface obj = null;
   	Enumeration e = keyValuePairs().elements();
      while(e.hasMoreElements())
      {
         obj = (KVPinterface)e.nextElement();
         if(key.equalsIgnoreCase(obj.key()))
         {
            keyValuePair = obj;
            break;
         }// if
      }// while
   	return keyValuePair;
   }// findKey(final String key)

   /**
    * Merges the other list's entries through set: keys that already exist, ignoring case, are
    * overwritten and new ones are appended. Strings and Vectors are copied one level deep (a new
    * Vector of new Strings), while other values are shared. Returns this so calls can be chained.
    */
   public PList copyKeyValuePairs(final PList plist)
   {
   	KVPinterface keyValuePair = null;
      String str = null;
      Vector vec = null;
      Enumeration e = plist.keyValuePairs().elements();

      vec = null;
      Enumeration ve;
      Object obj = null;
      while(e.hasMoreElements())
      {
         keyValuePair = (KVPinterface)e.nextElement();
         if(keyValuePair.value() instanceof String)
         {
            str = (String)keyValuePair.value();
            set(new String(keyValuePair.key()), new String(str));
         }// if String
         else if(keyValuePair.value() instanceof Vector)
         {
            vec = new Vector();
            ve = ((Vector)keyValuePair.value()).elements();
            while(ve.hasMoreElements())
            {
               obj = ve.nextElement();
               if(obj instanceof String)
               {vec.addElement(new String((String)obj));}
               else
               {vec.addElement(obj);}
            }
            set(new String(keyValuePair.key()), vec);
         }
         else
         {
            set(new String(keyValuePair.key()), keyValuePair.value());
         }
      }// while
      return this;
   }// copyKeyValuePairs(final PList plist)


   /**
    * Appends without checking for the key, so duplicates are possible; get and set then see only
    * the first of them.
    */
   public void add(final KVPinterface keyValuePair)
   {keyValuePairs().addElement(keyValuePair);}

   public void add(final String key, final Object value)
   {keyValuePairs().addElement(new KeyValuePair(key, value));}


   public boolean remove(final KVPinterface keyValuePair)
   {return keyValuePairs().removeElement(keyValuePair);}// remove(final KVPinterface keyValuePair

   /**
    * Removes only the first entry whose key matches, and returns false when there is none.
    */
   public boolean remove(final String key)
   {
   	boolean success = false;
   	KVPinterface row = null;
   	row = findKey(key);
   	if(row != null)
   	{success = keyValuePairs().removeElement(row);}
   	return success;
   }//remove(final String key)

   public boolean removeKey(final String key)
   {
   	return remove(key);
   }// removeKey(final String key)

   public Object get(final String key)
   {
      Object value = null;
      KVPinterface keyValuePair = null;
   	keyValuePair = findKey(key);
      if(keyValuePair != null)
      {value = keyValuePair.value();}
   	return value;
   }// get(final String key)


   /**
    * A missing key gives BLACK, and a stored Color is returned as it is. A blank string gives
    * black, an integer string becomes new Color(rgb), and any other text goes to
    * QRGutils.matchColor. Example: set("fill", Color.red) stores "-65536", which is parsed back to
    * 0xFFFF0000 and so to red. A value of any other type raises ClassCastException.
    */
   public Color getColor(final String key)
   {
   	Color color = BLACK;
      Object obj = null;
      String name = null;
      obj = get(key);
      if(obj!= null)
      {
         if(obj instanceof Color)
         {color = (Color)obj;}
         else
         {
            name = (String)obj;
            name = name.trim();
            if(name == null || name.equals(""))
            {color =  Color.black;}
            else
            {
               try
               {
                  int rgb = Integer.parseInt(name);
                  color =  new Color(rgb);
               }// try
               catch(NumberFormatException ne)
               {color = QRGutils.matchColor(name);}// catch
            }// else
         }// else
      }// if
   	return color;
   }// getColor(final String key)


   /**
    * Returns 0 when getColor yields null.
    */
   public int getRGBColor(final String key)
   {
   	int rgb = 0;
   	Color color = getColor(key);
   	if(color != null)
   	{
   	   rgb = color.getRGB();
   	}// if
   return rgb;
   }// getRGBColor(final String key)


   /**
    * A missing, blank or unparsable value gives 0: " 42 " becomes 42 after the trim, but "12.5"
    * becomes 0. The value must be a String or null.
    */
   public int getInt(final String key)
   {
   	int i = 0;
   	String str_val = (String)get(key);
   	if(str_val != null)
   	{
   	   str_val = str_val.trim();
   	   if(str_val == null || str_val.equals(""))
   	   {
         i = 0;
   	   }
   	   else
   	   {
   	      try
            {i = Integer.parseInt(str_val);}
   	      catch(NumberFormatException ne)
            {}
   	   }// else
   	}// if
   	return i;
   }// getInt(final String key)


   /**
    * Parses like getInt but with Double.valueOf, so "1e3" gives 1000.0 and a blank string gives
    * 0.0.
    */
   public double getDouble(final String key)
   {
   	double d = 0.0;
   	String str_val = (String)get(key);

   	if(str_val != null)
   	{str_val = str_val.trim();
   	   try
   	   {d = Double.valueOf(str_val).doubleValue();}
   	   catch(NumberFormatException ne)
   	   {}
   	}// if
   	return d;
   }// getDouble(String key)


   /**
    * Only "true", in any case and after trimming, gives true; "yes" or "1" give false.
    */
   public boolean getBoolean(final String key)
   {
   	boolean b = false;
   	String s = getString(key);
   	if(s!= null)
   	{b = (s.trim()).equalsIgnoreCase("TRUE");}
   	return b;
   }// getBoolean(final String key)


   /**
    * A missing key gives "" rather than null, so callers can chain string calls on the result.
    */
   public String getString(final String key)
   {
   	String value = "";
   	String str = (String)get(key);
   	if(str != null)
   	{value = QRGutils.replaceEscapeChars(str.trim());}
   	return value;
   }// getString(final String key)

   /**
    * A missing key reads as "", so an empty contains still returns true because indexOf("") is 0.
    */
   public boolean containsString(final String key, final String contains)
   {
   	int index = 0;
      boolean contained = false;
      index = getString(key).indexOf(contains);
      if(index >= 0)
      {
         contained = true;
      }// if
   	return contained;
   }// containsString(final String key, final String contains)


   /**
    * A missing key gets a new empty Vector, which is stored before it is returned, so the caller's
    * changes to it persist in the list.
    */
   public Vector getVector(final String key)
   {
      Vector val = null;
      val = (Vector)get(key);
      if(val != null)
      {}
      else
      {
         val = new Vector();
         set(key, val);
      }
   	return val;
   }// getVector(final String key)


   /**
    * Updating keeps the matched entry's original key spelling, while a new key goes through add
    * and is stored upper-cased by KeyValuePair.
    */
   public Object set(final String key, final Object value)
   {
   	Object val = null;
   	KVPinterface keyValuePair = null;
   	keyValuePair = findKey(key);
   	if(keyValuePair != null)
   	{val = keyValuePair.value(value);}
   	else
   	{
         add(key, value);
         val = value;
   	}// else
   	return val;
   }// set(final String key, final Object value)

   /**
    * Stores the decimal text, so 7 becomes "7" and getInt reads it back.
    */
   public Object set(final String key, final int value)
	{return set(key, String.valueOf(value));}

   public Object set(final String key, final boolean value)
	{return set(key, String.valueOf(value));}

   public Object set(final String key, final double value)
	{return set(key, String.valueOf(value));}

   /**
    * Stores getRGB as signed decimal text, including the alpha byte, which getColor can parse
    * back.
    */
   public Object set(final String key, final Color value)
	{return set(key, String.valueOf(value.getRGB()));}


   /**
    * The first attribute is preceded by one space and each later one by a line ending plus indent
    * spaces, so all of them start in the same column. Entries are cast to KeyValuePair.
    */
   public String stringifyKeyValuePairs(final int indent)
   {
   	String str = "";
   	final int INDENT = indent;
   	int length = 0;
    if(keyValuePairs() != null)
    {
   	   for(int i = 0; i < keyValuePairs().size(); i++)
   	   {
            if(i > 0)
            {str += QRGutils.eol()+QRGutils.space(INDENT);}
            else
            {str += " ";}
            str += (KeyValuePair)keyValuePairs().elementAt(i);
   	   }// for
   	}// if
      return str;
   }// stringifyKeyValuePairs(final int indent)


   /**
    * Continuation lines are indented one column past the "<Name" prefix: an 8-character prefix
    * gives 9 spaces, where the first attribute starts after its leading space.
    */
   public String toString(final int indent)
   {
   	String str = "";
      final int INDENT = indent;
      int length = 0;
      str = QRGutils.rawClassName(getClass().getName());
      str = QRGutils.space(INDENT)+"<"+str;
      str += stringifyKeyValuePairs(str.length()+1);
      str += " />"+QRGutils.eol();
   	return str;
   }// toString(final int indent)


   public String toString()
	{return toString(0);}

}// class PList
