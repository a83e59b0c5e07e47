/*
 * Builds and queries a tree of tagged nodes, each holding a list of tag/value attributes and a
 * list of child nodes, and reads and writes that tree in an XML-like text form. Every constructed
 * node takes the next number from a static counter as its id and is appended to a static registry,
 * which find(int) searches. Typed getters parse stored values, mostly strings, and typed setters
 * store their argument as a string, so values round-trip through text. Reading goes through load,
 * which calls the recursive readElement and then takes the finished top node from the static
 * lastElementRead slot. Writing goes through toString(), which first runs savePrep over the
 * subtree to turn connections and bindings into id-list attributes, then renders each node with
 * indentation.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

/**
 * Each instance is one node: attributes hold its data as tag/value pairs and elements holds its
 * children, while connections and bindings link to other nodes and are written out only as id
 * lists.
 */
public class VModelElement
   implements Cloneable, VModelConstants
{

   //------------------------------ Static Fields -------------------------

   protected static Vector allVModelElements = null; // registry of VModelElements
    
   //------------------------------ Static Field Methods ------------------

   public static Vector allVModelElements (){
      // Created on first use so the registration at the end of the no-argument constructor never
      // sees null; going through the setter means a registry swapped in later with
      // allVModelElements(Vector) is the one that new elements join and find(int) searches.
      if ( allVModelElements == null){
         allVModelElements( new Vector() );
      }
      return allVModelElements;
   }

   public static Vector allVModelElements ( Vector v ){
      allVModelElements = v;
      return v;
   }

   /**
    * Next id to hand out; the constructor takes count++, so ids start at 0 and rise by one per
    * construction. Resetting it with count(int) lets later elements repeat ids, and find(int) then
    * returns the earliest registered match.
    */
   protected static int count = 0; 

   public static int count (){
      return count;
   }

   public static int count ( int c ){
      count = c;
      return c;
   }


   //------------------------------ Utility Fields ------------------------
   
   protected int     id     = -1;               // id--home for methods that access ID
   public    int     id     ()                  { return id;         }
   public    int     id     ( int i )           { id = i; return id; }

   protected String  tag    = "" ;              // tag--home for methods that access TAG
   public    String  tag    ()                  { return tag;          }
   /**
    * Tags are stored upper-cased, so "node" and "NODE" give the same tag, matching the
    * case-insensitive comparisons in the finders.
    */
   public    String  tag    ( String t )        { return tag = t.toUpperCase(); }

   protected Vector    attributes  = null;  // holds VModelAttributes
   /**
    * The list getters create an empty Vector on demand, so attributes(), elements(), connections()
    * and bindings() never return null and callers can loop over them directly.
    */
   public    Vector    attributes  ()             { if ( attributes == null ) { attributes = new Vector(); }
                            return attributes; }
   public    Vector    attributes  ( Vector a )   { return attributes = a; }

   protected Vector    elements  = null;
   public    Vector    elements  ()               { if ( elements == null ) { elements = new Vector(); }
                            return elements; }
   public    Vector    elements  ( Vector e )     { return elements = e; }

   protected Vector    connections = null;  // rewritten as ids on write. Must be another VModelElement ( or null )
   public    Vector    connections ()               { if ( connections == null ) { connections = new Vector(); }
                                      return connections; }
   public    Vector    connections ( Vector c )   { return connections = c; }

   protected Vector    bindings = null;  // rewritten as ids on write. Must be another VModelElement ( or null )
   public    Vector    bindings ()               { if ( bindings == null ) { bindings = new Vector(); }
                                      return bindings; }
   public    Vector    bindings ( Vector b )   { return bindings = b; }

   protected VModelElement input = null;  // Must be another VModelElement ( or null )
   public    VModelElement input () { return input; }
   public    VModelElement input ( VModelElement i ) { return input = i; }

   protected VModelElement output = null;  // Must be another VModelElement ( or null )
   public    VModelElement output () { return output; }
   public    VModelElement output ( VModelElement o ) { return output = o; }


   /**
    * Kept in step by addElement, which sets it, and remove, which clears it; descendsFrom and
    * hasDescendent(VModelElement) walk these links rather than the child lists.
    */
   protected VModelElement parent = null;  // handled internally. Must be another VModelElement ( or null )
   public    VModelElement parent () { return parent; }
   public    VModelElement parent ( VModelElement p ) { return parent = p; }

   /**
    * Output slot of readElement: every call clears it at the start, and any call that builds an
    * element stores that element at the end. That includes the recursive calls for children, so it
    * holds the top element only once the outermost call has returned.
    */
   protected static VModelElement lastElementRead = null;
   public static VModelElement lastElementRead () { return lastElementRead; }
   public static VModelElement lastElementRead ( VModelElement l ) { return lastElementRead = l; }


   protected  Object peer      = null;  // applet can store whatever it wants in here.
   public     Object peer      ()                { return peer;           }
   public     Object peer      ( Object p )      { return peer = p;       }


   //------------------------------ Finder Methods ------------------------

   public VModelAttribute findAttribute ( String attribute ){
      // Linear scan comparing tags case-insensitively; returns the first matching attribute, or
      // null when none matches.
      VModelAttribute result = null;
      VModelAttribute candidate = null;
      int i;
      if ( attributes() != null ){
         for ( i=0; i<attributes().size(); i++ ){
            candidate = (VModelAttribute)attributes().elementAt( i );
            if ( attribute.equalsIgnoreCase( candidate.tag() ) ){
               result = candidate;
               // Jumping the index to the end stops the loop at the first match, so an earlier
               // attribute with the same tag wins over a later one.
               i = attributes().size();
            }
         }
         return result;
      }
      return result;
   }

    /**
     * The element is looked up among descendants only, not this element itself; a missing element
     * or attribute gives null.
     */
    public VModelAttribute findAttribute ( String etag, String atag ){
      VModelAttribute result = null;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.findAttribute( atag ); }
      return result;
   }


   /**
    * Scans the whole registry in insertion order and returns the first element with this id, or
    * null.
    */
   public static VModelElement find ( int id ){
      VModelElement result = null;
      VModelElement candidate = null;
      int i;
      for ( i=0; i<allVModelElements().size(); i++ ){
         candidate = (VModelElement)allVModelElements().elementAt( i );
         if ( candidate.id() == id ){
            result = candidate;
            i = allVModelElements().size();
         }
      }
      return result;
   }

   public VModelElement findElement (
      String tag
   ){
      // Depth-first: each child's tag is compared, and a child that does not match is searched
      // fully before its later siblings. For children [A containing B, B], findElement("B")
      // returns the B inside A. This element itself is never compared, and a matching child's own
      // subtree is not searched.
      VModelElement result = null;
      VModelElement candidate = null;
      int i;
      if ( elements() != null ){
         for ( i=0; i<elements().size(); i++ ){
            candidate = (VModelElement)elements().elementAt( i );
            if ( tag.equalsIgnoreCase( candidate.tag() ) ){
               result = candidate;
               i = elements().size();
            }else {
               // A failed recursive search sets result back to null, so the loop goes on with the
               // next sibling.
               result = candidate.findElement( tag );
               if ( result != null ) { return result; }
            }
         }
         return result;
      } return result;
   }

   /**
    * Same depth-first order as findElement(String), but matching by object identity instead of by
    * tag.
    */
   public VModelElement findElement ( VModelElement element ){
      VModelElement result = null;
      VModelElement candidate = null;
      int i;
      for ( i=0; i<elements().size(); i++ ){
         candidate = (VModelElement)elements().elementAt( i );
         if ( candidate == element ) { 
            result = candidate;
            i = elements().size();
         }else {
            if ( candidate.elements() != null ) {
               candidate = candidate.findElement( element );
               if ( candidate != null ) {
                  result = candidate;
                  return result;
               }
            }
         }
      }
      return result;
   }

    /**
     * Matches an element whose attribute with the same tag has the same value, ignoring case. The
     * stored side goes through getString, so it is trimmed; the searched value is cast to String.
     */
    public VModelElement findElement ( VModelAttribute attribute   // attribute must have a value;
    ){
      VModelElement result = null;
      VModelElement candidate = null;
      int i;
      for ( i=0; i<elements().size(); i++ ){
         candidate = (VModelElement)elements().elementAt( i );
         // get is checked first because getString returns "" for a missing attribute, which would
         // otherwise match an empty searched value.
         if ( candidate.get( attribute.tag() ) != null && candidate.getString( attribute.tag() ).equalsIgnoreCase( (String)attribute.value() ) ) { 
            result = candidate;
            i = elements().size();
         }else {
            if ( candidate.elements() != null ) {
               candidate = candidate.findElement( attribute );
               if ( candidate != null ) {
                  result = candidate;
                  return result;
               }
            }
         }
      }
      return result;
   }

   /**
    * Matches on tag plus TYPE, or on tag plus a TYPE of "FILE" whose LABEL equals the type. A
    * child whose tag matches but whose type does not is still searched, like any other child.
    * getString returns "" for missing attributes, so these comparisons never see null.
    */
   public VModelElement findElement (
      String tag,
      String type
   ){
      VModelElement result = null;
      VModelElement candidate = null;
      int i;
      String candidateType = "";
      for ( i=0; i<elements().size(); i++ ){
         candidate = (VModelElement)elements().elementAt( i );
         if ( candidate.tag().equalsIgnoreCase( tag ) ){
            candidateType = candidate.getString( "TYPE" );
            if ( candidateType.equalsIgnoreCase( type ) 
                 || ( candidateType.equalsIgnoreCase( "FILE" ) 
                      &&
                      candidate.getString( "LABEL" ).equalsIgnoreCase( type ) 
                    )
               ) { 
               result = candidate;
               return result;
            }else {
               if ( candidate.elements() != null ) {
                  candidate = candidate.findElement( tag, type );
                  if ( candidate != null ) {
                     result = candidate;
                     return result;
                  }
               }
            }
         }else {
            if ( candidate.elements() != null ) {
               candidate = candidate.findElement( tag, type );
               if ( candidate != null ) {
                  result = candidate;
                  return result;
               }
            }
         }
      }
      return result;
   }


   //------------------------------- Getter Methods -------------------------------
   //--------- attribute must not contain leading space characters

   public Object get (
      String tag
   ){
      // Returns the stored object as is, or null when no attribute has this tag.
      Object result = null;
      VModelAttribute attribute = null;
      attribute = findAttribute( tag );
      if ( attribute != null ) { result = attribute.value(); }
      return result;
   }

   /**
    * A Color value is returned directly. A string is trimmed and parsed as a decimal integer for
    * new Color(int), which ignores the top eight bits. For example, set(tag, Color.red) stores
    * "-65536" (0xFFFF0000), which parses back to red. Text that is not a number goes to
    * QRGutils.matchColor. A missing or blank value gives black.
    */
   public Color getColor (
      String tag
   ){
      Color result = Color.black;
      Object rawValue = get( tag );
      // Any stored value other than a Color is cast to String here.
      String value = ( rawValue instanceof Color ) ? null : (String)rawValue;
      int rgb;
      if ( rawValue instanceof Color ) {
         result = (Color)rawValue;
      }
      else {
         if ( value != null ) {
            value = value.trim();
            if ( value != null && ! value.equals( "" ) ) {
               try {
                  rgb = Integer.parseInt( value );
                  result = new Color( rgb );
               }catch ( NumberFormatException e ) {
                  result = QRGutils.matchColor( value );
               }
            }
            else { result = Color.black; }
         }
      }
      return result;
   }

   public int getRGBColor (
      String tag
   ){
      // 0 is only the fallback when getColor yields null.
      int result = 0;
      Color color = getColor( tag );
      if ( color != null ) { result = color.getRGB(); }
      return result;
   }

   /**
    * Parses the trimmed value as a decimal int. A missing, blank or unparseable value gives 0 with
    * no error, so " 42 " gives 42 and "4.2" gives 0.
    */
   public int getInt (
      String tag
   ){
      int result = 0;
      String value = (String)get( tag );
      if ( value != null ) {
         value = value.trim();
         if ( value != null && ! value.equals( "" ) ) {
            try {
               result = Integer.parseInt( value );
            }catch ( NumberFormatException e ) { }
         }
         else { result = 0; }
      }
      return result;
   }


   /**
    * Uses Double.valueOf on the trimmed text; a missing value, or text that does not parse
    * (including an empty string), leaves 0.
    */
   public double getDouble (
      String tag
   ){
      double result = 0;
      String value = (String)get( tag );
      if ( value != null ) {
         value = value.trim();
         try {
            result = ( Double.valueOf( value ) ).doubleValue();
         }catch ( NumberFormatException e ) { }
      }
      return result;
   }

   /**
    * Never null for a missing attribute: it gives "". Present values are trimmed and then passed
    * through QRGutils.replaceEscapeChars.
    */
   public String getString (
      String tag
   ){
      String result = "";
      String value = (String)get( tag );
      if ( value != null ) {
         value = value.trim();
         result = QRGutils.replaceEscapeChars( value );
      }
      return result;
   }

    /**
     * Case-sensitive substring test, unlike the case-insensitive tag lookups; a missing attribute
     * reads as "", so only an empty target matches it.
     */
    public boolean containsString ( String tag, String target ){
      boolean result = false;
      String value = getString( tag );
      result = value.indexOf( target ) >= 0;
      return result;
   }


   /**
    * Only the word "true", in any case and with surrounding blanks, counts as true; "yes", "1" and
    * missing values are false.
    */
   public boolean getBoolean (
      String tag
   ){
      boolean result = false;
      String value = getString( tag );
      if ( value != null ) {
         value = value.trim();
         result = value.equalsIgnoreCase( "TRUE" ) ;
      }
      return result;
   }

   //--------------------------- Same as get methods, but on the nested element with tag etag

   public Object get (
      String etag,
      String atag
   ){
      // The nested variants search descendants with findElement(String) and apply the one-argument
      // getter to the first match.
      Object result = null;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.get( atag ); }
      return result;
   }

   public Color getColor (
      String etag,
      String atag
   ){
      // Unlike getColor(String), which falls back to black, this returns null when no nested
      // element has the tag.
      Color result = null;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getColor( atag ); }
      return result;
   }

   public int getRGBColor (
      String etag,
      String atag
   ){
      int result = 0;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getRGBColor( atag ); }
      return result;
   }

   public int getInt (
      String etag,
      String atag
   ){
      int result = 0;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getInt( atag ); }
      return result;
   }

   public double getDouble (
      String etag,
      String atag
   ){
      double result = 0;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getDouble( atag ); }
      return result;
   }

   public String getString (
      String etag,
      String atag
   ){
      String result = "";
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getString( atag ); }
      return result;
   }

    /**
     * getString(etag, atag) returns "" when the element or attribute is missing, so indexOf never
     * sees null.
     */
    public boolean containsString ( String etag, String atag, String target ){
      boolean result = false;
      String value = getString( etag, atag  );
      result = value.indexOf( target ) >= 0;
      return result;
   }

   public boolean getBoolean (
      String etag,
      String atag
   ){
      boolean result = false;
      VModelElement element = null;
      element = findElement( etag );
      if ( element != null ) { result = element.getBoolean( atag ); }
      return result;
   }

   //------------------------------ Attribute & Element add/remove ---------------------
   //------------------ attribute must not contain leading space characters

   public boolean removeAttribute (
      String tag
   ){
      // Removes only the first attribute whose tag matches, ignoring case; returns false when
      // there is none.
      boolean result = false;
      VModelAttribute attribute = null;
      attribute = findAttribute( tag );
      if ( attribute != null ) { result = attributes().removeElement( attribute ); }
      return result;
   }

   /**
    * Updates the first attribute with this tag, ignoring case, in place, or appends a new one, so
    * attribute order follows first insertion. The return value is whatever the attribute's value
    * getter or setter returns.
    */
   public Object set (
      String tag,
      Object value
   ){
      Object result = null;
      VModelAttribute attribute = null;
      attribute = findAttribute( tag );
      if ( attribute != null ) {
         result = attribute.value( value );
      }
      else {
         if ( attributes == null ){ attributes = new Vector(); }
         attribute = new VModelAttribute( tag, value );
         attributes().addElement( attribute );
         result = attribute.value();
      }
      return result;
   }

    /**
     * Primitives are stored as their String form, so set("W", 3.5) stores "3.5" and getDouble("W")
     * parses it back.
     */
    public Object set ( String tag, int value ){
      return set( tag, String.valueOf(value) );
   }

    public Object set ( String tag, boolean value ){
      return set( tag, String.valueOf(value) );
   }

    public Object set ( String tag, double value ){
      return set( tag, String.valueOf(value) );
   }
    public Object set ( String tag, Color value ){
      // Stores getRGB() in decimal, alpha bits included, so opaque colors are stored as negative
      // numbers; getColor parses them back.
      return set( tag, String.valueOf( value.getRGB() ) );
   }

    /**
     * Sets the attribute on the first descendant with tag etag, creating one when none exists. The
     * new child is appended to this element's list directly rather than through addElement, so its
     * parent() is left unset; like every new element, it is registered with a fresh id.
     */
    public Object set (
      String etag,
      String atag,
      Object value
   ){
      Object result = null;
      VModelElement element = null;
      element = findElement( etag );
      if ( element == null ) {
         element = new VModelElement( etag );
         elements().addElement( element );
      }
      result = element.set( atag, value );
      return result;
   }


    public Object set ( String etag, String atag, int value ){
      return set( etag, atag, String.valueOf(value) );
   }

    public Object set ( String etag, String atag, double value ){
      return set( etag, atag, String.valueOf(value) );
   }

    public Object set ( String etag, String atag, boolean value ){
      return set( etag, atag, String.valueOf(value) );
   }

    public Object set ( String etag, String atag, Color value ){
      return set( etag, atag, String.valueOf( value.getRGB() ) );
   }

   //--------------------------- More intelligent utilities -------------------------------------

   public boolean descendsFrom ( VModelElement element ){
      // Walks up the parent chain. A root's parent is null, so descendsFrom(null) is true for
      // every element.
      boolean result = parent() == element;
      if ( ! result && parent() != null ){ result = parent().descendsFrom( element ); }
      return result;
   }

    /**
     * Compares the tags of ancestors only, ignoring case; the element's own tag is not checked.
     */
    public boolean descendsFrom ( String tag ){
      boolean result = false;
      if ( parent() != null ){ result = parent().tag().equalsIgnoreCase( tag ); }
      if ( ! result && parent() != null ){ result = parent().descendsFrom( tag ); }
      return result;
   }

   /**
    * Relies on the other element's parent links, so a child whose parent was never set is not
    * found here even when it sits in the child lists.
    */
   public boolean hasDescendent ( VModelElement element ){
      return element.descendsFrom( this );
   }

    /**
     * Checks all direct children's tags first, then searches each child's subtree in order, so a
     * matching child is found before a deeper one.
     */
    public boolean hasDescendent ( String tag ){
      boolean result = false;
      VModelElement child = null;
      int i=0;
      while ( i<elements().size() ){
         child = (VModelElement)elements().elementAt( i );
         result = child.tag().equalsIgnoreCase( tag );
         // Moving i to the size, then the i++, ends the first loop; result stays true, which also
         // skips the second loop.
         if ( result ) { i = elements().size(); }
         i++;
      }
      i=0;
      while ( ! result && i<elements().size() ){
         child = (VModelElement)elements().elementAt( i );
         result = child.hasDescendent( tag );
         if ( result ) { return result; }
         i++;
      }
      return result;
   }

   
   /**
    * True if the tag or TYPE equals t, ignoring case, or if the upper-cased t occurs anywhere in
    * TYPECHAIN or INHERITANCECHAIN. That is a plain substring test, so for a chain containing
    * "ENTITY", typep("ENT") is also true.
    */
   public boolean typep ( String t ){
      boolean result = false;
      result = tag().equalsIgnoreCase( t );
      if ( ! result ) { result = getString( "TYPE" ).equalsIgnoreCase( t ); }
      if ( ! result ) { result = getString( "TYPECHAIN" ).indexOf( t.toUpperCase() ) >= 0; }
      if ( ! result ) { result = getString( "INHERITANCECHAIN" ).indexOf( t.toUpperCase() ) >= 0; }
      return result;
   }


   //------------------------- toStrings, add, remove, clone, readAttribute, readElement, load, save ---------

   public String stringifyAttributes (
      int    indent
   ){
   // The first attribute follows the tag after one space, and each later one starts on a new line
   // padded to the indent so they line up. toString passes the column just after "<TAG ", so with
   // indent 3 and tag NODE, "   <NODE" is 8 characters and the indent is 9.
   String result = "";
   int i = indent;
   int j = 0;
   if ( attributes() != null ){
      for ( j=0; j<attributes().size(); j++ ){
         if ( j>0 ) {
            result = result + "\r\n" + QRGutils.space( i );
         }else {
            result = result + " ";
         }
         result = result + (VModelAttribute)attributes().elementAt( j );
      }
      return result;
   }
   return result;
}

   public String stringifyElements (
      int    indent
   ){
   // Renders children one after another at the given indent; entries that are not elements are
   // written with their own toString plus CRLF, and null entries are skipped with a debug message.
   String result = "";
   int i = indent;
   int j = 0;
   Object child = null;
   if ( elements() != null ){
      for ( j=0; j<elements().size(); j++ ){
         child = elements().elementAt( j );
         if ( child != null ){
            if ( child instanceof VModelElement ) {
               result = result + ( (VModelElement)child ).toString( i );
            }else {
               result = result + child + "\r\n";
            }
         }else {
            QRGutils.debug( "VModelElement", "stringifyElements child=null" );
         }
      }
      return result;
   }else {
      elements( new Vector() );
   }
   return result;
}


   /**
    * An element with children gets an open tag, its children indented three more spaces, and a
    * matching closing tag. A childless element is written self-closing as "/>". This does not run
    * savePrep.
    */
   public String toString (
      int    indent
   ){
   String result = "";  int i = indent; int j=0;
   result = QRGutils.space(i) + "<" + tag.toUpperCase();
   result = result + stringifyAttributes( result.length()+1 );
   if ( elements != null && elements.size()>0 ){
      result = result + ">\r\n";
      result = result + stringifyElements( i+3 );
      result = result + QRGutils.space( i ) + "</" + tag + ">\r\n";
   }else {
      result = result + " />\r\n";
   }
   return result;
}

    /**
     * Has a side effect: savePrep writes BINDINGS and CONNECTIONS attributes into this element and
     * all its descendants before rendering, so printing an element changes its attributes.
     */
    public String toString (){
      savePrep();
      return toString( 0 );
   }

   /**
    * Sets the parent link so descendsFrom and remove work; the element is not removed from any
    * earlier parent's list. A null element is ignored.
    */
   public VModelElement addElement ( VModelElement element ){
      if ( element != null ) {
         elements().addElement( element );
         element.parent( this );
      }
      return element;
   }

   public VModelElement add ( VModelElement element ){
      return addElement( element );
   }

   public boolean remove ( VModelElement element ){
      boolean result = false;
      if ( element != null ) {
         result = elements().removeElement( element );
         // The parent link is cleared only if it still points here, so an element that has
         // meanwhile been added to another parent keeps that link.
         if ( result && element.parent() == this ) { element.parent( null ); }
      }
      return result;
   }


   /**
    * Makes a new registered element with a fresh id and deep copies of the children. Copying
    * overwrites the clone's KEY and TYPECHAIN with the source's, so KEY is then reset to the
    * clone's own id and ID records the source's id. The clone shares the source's parent link but
    * is not added to that parent's list, and its connections and bindings lists start empty.
    */
   public Object clone (){
      Object result = new VModelElement( tag() );
      // Running savePrep first turns this element's connections and bindings into BINDINGS and
      // CONNECTIONS attributes, so they reach the clone as id lists.
      savePrep();
      ( (VModelElement)result ).copyAttributes( this );
      ( (VModelElement)result ).copyElements( this );
      ( (VModelElement)result ).set( "KEY", ( (VModelElement)result ).id() );
      ( (VModelElement)result ).set( "ID", id() );
      ( (VModelElement)result ).parent( parent() );
      return result;
   }

    /**
     * Copies through set, so tags already present are overwritten in place and others are
     * appended. String values are duplicated as new String objects; other values are shared by
     * reference.
     */
    public void copyAttributes ( VModelElement e ){
      int j = 0;
      VModelAttribute attribute = null;
      for ( j=0; j<e.attributes().size(); j++ ){
         attribute = (VModelAttribute)e.attributes().elementAt( j );
         if ( attribute.value() instanceof String ) {
            set( new String( attribute.tag() ), new String( (String)attribute.value() ) ); 
         }else {
            set( new String( attribute.tag() ), attribute.value() ); 
         }
      }
   }

    /**
     * Each child is cloned recursively and added through add, so every copy gets this element as
     * parent and a fresh registered id.
     */
    public void copyElements ( VModelElement e ){
      int i = 0;
      VModelElement child = null;
      VModelElement copy = null;
      for ( i=0; i<e.elements().size(); i++ ){
         child = (VModelElement)e.elements().elementAt( i );
         copy = (VModelElement)child.clone();
         add( copy );
      }
   }
   

   /**
    * Parses name="value" pairs until '/', '>' or the end of the stream, then returns the character
    * it stopped on, which tells readElement whether the tag was self-closing. For ` W="3"
    * H="4"/>`, it sets W and H and returns '/'. Values are taken raw up to the next double quote.
    */
   public static int readAttributes (
       InputStream  inp,
       VModelElement  element
    ){
      int c=0;
      String attributeTag = "";
      String attributeValue = "";
      while ( c != -1 && c != '/'  ){
         attributeTag = ""; 
         attributeValue = ""; 
         c = QRGutils.gobbleWhiteSpace( inp );
         attributeTag = "";
         // Attribute names may contain letters, '_' and '-', unlike element tags, which do not
         // take '-'.
         while ( ( c>='A'&&c<='Z' || c>='a'&&c<='z' || c=='_' || c=='-') ){
           attributeTag = attributeTag + (char)c;
            try { c = inp.read(); }
            catch( Exception e ){ c = -1; }
         }
         // Stopping here means a name with no '=' after it is dropped; the returned character ends
         // the attribute list.
         if ( c=='>' || c==-1 || c=='/' ){ return c; }
         if ( c != -1 && c != '=' ){ c = QRGutils.gobbleWhiteSpace( inp ); }
         if ( c != '=' ){ return c; }
         c = QRGutils.gobbleWhiteSpace( inp );
         if ( c != '\"' ){ return c; }
         // Reads past the opening quote; the closing quote is consumed by the value loop, and the
         // next pass starts after it.
         try { c = inp.read(); }
         catch( Exception e ){ c = -1; }
         while ( c != -1 && c != '\"'){
            attributeValue = attributeValue + (char)c;
            try { c = inp.read(); }
            catch( Exception e ){ c = -1; }
         }
         // Attributes named MOD-ELEMENT are stored under ALLOW-CONNECTIONS instead.
         if ( attributeTag.equalsIgnoreCase( "MOD-ELEMENT" ) ){ attributeTag = "ALLOW-CONNECTIONS"; }
         element.set( attributeTag, attributeValue );
      }
      return c;
   }

    /**
     * Reads and discards characters up to and including the next '<'; returns '<', or -1 at end of
     * stream or on any read error.
     */
    public static int gobbleUntilTag (
       InputStream  inp
    ){
      int c = 0;
      try {
         while ( c != -1 && c != '<' ){ 
            c = inp.read();
         }
      }
      catch( Exception e ){ c = -1; }
      return c;
   }

    /**
     * A tag name may start with a letter, an underscore or the value 2.
     */
    public static boolean legalFirstChar ( int c ){
      return ( c>='A'&&c<='Z' || c>='a'&&c<='z' || c=='_' || c==2 );
   }

    /**
     * Skips each tag whose first character after '<' is not a legal name start, so "<?xml ...?>"
     * and "<!DOCTYPE ...>" are passed over. Returns the first character of the next real tag, the
     * '/' of a closing tag, or -1.
     */
    public static int gobbleUntilLegalFirstChar (
       InputStream  inp
    ){
      int c = 0;
      boolean flag = true;
      try { 
         while ( c!=-1 && flag && c!=(char)2 ){ 
            c=gobbleUntilTag( inp );
            if ( c != -1 ){
               try { c=inp.read(); }
               catch( Exception e ){ c = -1; }
               flag = ! legalFirstChar( c );
               if ( c == '/' ){ flag = false; }
            }
         }
      }
      catch( Exception e ){ c = -1; }
      return c;
   }
              

   /**
    * Recursive reader: builds one element, reads its attributes, then calls itself for each child
    * until it meets a '/', either from a self-closing tag or from the start of a closing tag. For
    * "<A><B/></A>", the call for B returns ' ', and the next call meets the '/' of "</A>" and
    * returns it, ending A's loop. Closing tag names are not checked.
    */
   public static int readElement (
       InputStream  inp,
       VModelElement
            parent
   ) throws Exception
   {
      int c = 0;
      String elementTag = "";
      VModelElement element = null;
      boolean flag = true;
      lastElementRead = null;
      if ( inp != null ){
         c = gobbleUntilLegalFirstChar( inp );
         // A '/' here is the start of the enclosing element's closing tag, so no element is built
         // and lastElementRead stays null.
         if ( c != '/' ) {
            if ( c != '/' && c!=-1 ){
               elementTag = "";
               while ( ( c>='A'&&c<='Z' || c>='a'&&c<='z' || c=='_' ) ){
                  elementTag = elementTag + (char)c;
                  try { c=inp.read(); }
                  catch( Exception e ){ c = -1; }
               }
               // Built with addFlag true, so the element is added to the parent's child list and
               // linked back to it, and is registered with a fresh id.
               element = new VModelElement( elementTag, parent, true );
               if ( c != '>' && c != '/' ){ c = readAttributes( inp, element ); }
               while ( c != -1 && c != '/' ){
                  c = readElement( inp, element );
               }
            }
            // Turning '/' into ' ' keeps the caller's loop reading siblings; otherwise the end of
            // this child would also end its parent.
            if ( c == '/' ) { c=' '; }
            // Any KEY read from the stream is overwritten with the element's new id.
            if ( element != null ) { element.set( "KEY", element.id() ); }
            lastElementRead = element;
         }
      }else {
         QRGutils.debug( "VModelElement", " readElement inp=null" );
      }
      return c;
   }

   /**
    * Returns the top element read from the stream, or null if reading throws; the stream is left
    * open.
    */
   public static VModelElement load (
       InputStream  inp
   )
   {
      VModelElement result = null;
      try {
         readElement( inp, null );
         result = lastElementRead;
      }catch( Exception e ) {
         QRGutils.debug( "VModelElement", "VModelElement load Error: \n" + e );
         e.printStackTrace();
      }
      return result;
   }

   public static VModelElement load ( String filename ){
      VModelElement result = null;
      InputStream inp = null;
      URL url = null;
      try {
         // Under QRGutils.isApplet() the name is opened as a URL; otherwise it is opened as a
         // local file path.
         if ( QRGutils.isApplet() ) {
            url = new URL( filename );
            if ( url != null ) { 
               inp = url.openStream(); 
            }
            if ( inp != null ){
               inp = new DataInputStream( inp );
            }
         }else {
            inp = new FileInputStream( filename );
         }
         if ( inp != null ) {
            readElement( inp, null );
            result = lastElementRead;
            inp.close();
         }
      }catch( Exception e ) {
         QRGutils.debug( "VModelElement", "VModelElement load ( String filename ) Error: \n" + e );
         e.printStackTrace();
      }
      return result;
   }


    /**
     * Writes each bound or connected element's id into BINDINGS and CONNECTIONS as a
     * space-separated list with a leading space; bindings to ids 4 and 7 give " 4 7". An empty
     * list leaves any earlier attribute as it was. The same is then done for every descendant.
     */
    public void savePrep (  ){
      String ids = "";
      Object entry = null;
      int i,j,k;
      //----------------store binding ids in the attribute named "BINDINGS"
      ids ="";
      for ( i=0; i<bindings().size(); i++ ){
         entry = bindings().elementAt( i );
         ids = ids + " " + ( (VModelElement)entry ).id();
      }
      if ( ! ids.equals( "" ) ) { set( "BINDINGS", ids ); }
      //----------------store connection ids in the attribute named "CONNECTIONS"
      ids ="";
      for ( j=0; j<connections().size(); j++ ){
         entry = connections().elementAt( j );
         ids = ids + " " + ( (VModelElement)entry ).id();
      }
      if ( ! ids.equals( "" ) ) { set( "CONNECTIONS", ids ); }
      
      for ( k=0; k<elements().size(); k++ ){
         entry = elements().elementAt( k );
         if ( entry instanceof VModelElement ){
            ( (VModelElement)entry ).savePrep();
         }
      }
   }


    /**
     * Uses a DOCTYPE header naming vmodel.dtd.
     */
    public void save ( String filename ){
      String header = "<!DOCTYPE VMODEL SYSTEM \"vmodel.dtd\">\r\n";
      save( filename, header );
   }

    /**
     * Writes the XML declaration and header, then the element through toString(), which runs
     * savePrep first.
     */
    public void save ( String filename, String header ){
      FileWriter fw = null;
      PrintWriter pw = null;
      VModelElement result = null;
      try {
         fw = new FileWriter( filename );
         pw = new PrintWriter( fw );
         pw.println( 
            "<?xml version = \"1.0\" encoding =\"UTF-8\" standalone = \"no\"?>\r\n"
            +
            header
         );
         pw.print( this );
         pw.close();
         fw.close();
         result = this;

       }catch( Exception e ) {
         QRGutils.debug( "Save Element", " Error: \n" + e );
         e.printStackTrace();
      }

   }


    /**
     * Writes through the stream's file descriptor.
     */
    public void save ( FileOutputStream fout ){
      try {
         save( fout.getFD() );
      }catch( Exception e ) {
         QRGutils.debug( "Save Element", " Error: \n" + e );
         e.printStackTrace();
      }
   }

    /**
     * Writes only the element text, with no XML declaration or header, unlike save(String).
     */
    public void save ( FileDescriptor fout ){
      FileWriter fw = null;
      PrintWriter pw = null;

      try {
         fw = new FileWriter( fout );
         pw = new PrintWriter( fw );
         pw.print( this );
         pw.close();
         fw.close();

       }catch( Exception e ) {
         QRGutils.debug( "Save Element", " Error: \n" + e );
         e.printStackTrace();
      }

   }

   //------------------------------------- Constructors -------------------------
   public VModelElement ()
   {
      // Every constructor goes through this one: it takes the next id, records it as KEY, seeds
      // TYPECHAIN with " ENTITY * " and registers the element globally.
      super();
      id( count++ );
      set( "KEY", id() );
      set( "TYPECHAIN", " ENTITY * " );
      allVModelElements().addElement( this );
   }

   public VModelElement (
      String tag 
   ){
      // The tagged form puts the tag argument, as given and not upper-cased, in front of the
      // trimmed default chain.
      this();
      tag( tag );
      set( "TYPECHAIN", " " + tag + " " + getString( "TYPECHAIN" ) );
   }


   /**
    * Sets the parent link; with addFlag true and a non-null parent, it also appends this element
    * to the parent's child list through add.
    */
   public VModelElement (
      String tag, 
      VModelElement parent,
      boolean addFlag
   ){
      this( tag );
      parent( parent );
      if ( addFlag && parent() != null ){ parent().add( this ); }
   }

    /**
     * Adds to the parent by default, as readElement does.
     */
    public VModelElement (
       String tag, 
       VModelElement parent
    ){
       this( tag, parent, true );
    }

}
