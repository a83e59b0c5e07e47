package edu.prinotra.utils;

import java.io.Serializable;

/**
 * Keys are always held upper-cased; key(null) throws NullPointerException.
 */
public class KeyValuePair implements KVPinterface
{

   protected String key = "";
   protected Object value = null;

	public KeyValuePair()
   {super();}

	public KeyValuePair(final String key, final Object value)
   {this(); key(key); value(value);}

   public String key()
   {return key;}

   /**
    * Upper-cases with the default locale before storing, and returns the stored form.
    */
   public String key(final String key)
   {this.key = key.toUpperCase(); return this.key;}

   public Object value()
   {return value;}

   public Object value(final Object value)
   {this.value = value; return this.value;}

   /**
    * The form of an XML attribute; a quote in the value is written as &quot;, which getString
    * reads back as a quote.
    */
   public String toString()
   {return key()+" = \""+String.valueOf(value()).replace("\"", "&quot;")+"\"";}

}// class KeyValuePair
