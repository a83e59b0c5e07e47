/*
 * A serializable, cloneable pair of a String key and an Object value.
 */
package edu.prinotra.utils;

import java.io.Serializable;

public interface KVPinterface extends Cloneable, Serializable
{
   public String key();
   public String key(final String key);
   public Object value();
   public Object value(final Object value);
}
