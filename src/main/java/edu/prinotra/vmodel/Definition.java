package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class Definition
  extends PList
  implements Cloneable,
             Serializable,
             VModelConstants,
             Ontology.Element,
             CMLio.CMLable,
             XMLio.XMLable {
  
  public Definition() {
    super();
    id(composeUniqueIdentifier());
  }

  /**
   * Copy constructor: copies the key value pairs and instances of the given definition,
   * but keeps a fresh id.
   */
  public Definition(Definition defn) {
    this();
    // this() has already assigned a fresh id. Copying the plist would overwrite it with the source
    // id, so the fresh id is saved first and restored after.
    String saveID = id(); // don't copy id
    plist(copyKeyValuePairs(defn).plist());
    id(saveID);
    // Adds the source's type and type name to this copy's chains, so typep() on the copy still
    // matches the source's type and type name.
    typeChain().addElement(new String(defn.type()));
    typeNameChain().addElement(new String(defn.typeName()));
    // Instances are copied after the plist, so the copied CONNECTIONS and CONNECTORS vectors must
    // already exist before add() appends the new instances.
    copyInstances(defn);
  }
  
  public Vector connections() { return((Vector)getVector("CONNECTIONS")); }
  public Vector connections(Vector connections) {
    return (Vector)set("CONNECTIONS", connections);
  }

  public Vector connectors() { return((Vector)getVector("CONNECTORS")); }
  public Vector connectors(Vector connectors) {
    return (Vector)set("CONNECTORS", connectors);
  }

  public String Jtype() { return(getClass().getName()); }

  public Vector typeChain() { return((Vector)getVector("TYPECHAIN")); }
  public Vector typeChain(Vector chain) { return (Vector)set("TYPECHAIN", chain); }

  public Vector typeNameChain() { return((Vector)getVector("SUBCLASSOF")); }
  public Vector typeNameChain(Vector names) { return (Vector)set("SUBCLASSOF", names); }

  protected static long sessionCount = 0;

  public String composeUniqueIdentifier(){
    // create unique identifier to minimize the chance of a name conflict
    String properties = "VMODEL";
    // The counter is static and unsynchronized, so ids stay distinct within one run only while
    // construction is single-threaded. The time, hash and letter parts reduce clashes across runs.
    String sessionIndicator = new StringBuffer(properties).append("-").append(sessionCount++).toString();
    String timeIndicator = new StringBuffer(sessionIndicator).append("-").append(new Date().getTime()).toString();
    String memoryIndicator = new StringBuffer(timeIndicator).append("-").append(this.hashCode()).toString();
    // Math.random() * 25 truncates to 0..24, so the suffix is one of 'A' (65) through 'Y' (89);
    // 'Z' never appears.
    int randomValue = (int)(Math.random() * 25) + 65;
    String randomIndicator = new StringBuffer(memoryIndicator).append("-").append((char)randomValue).toString();

    return randomIndicator;
  }

  /**
   * Return true if the Java class name matches the given type or this object is an instance of it.
   */
  public boolean Jtypep(String type) {
    // Falls back to Class.forName only when the simple name comparison fails. An unknown class
    // name yields false rather than an exception.
    boolean result = this.Jtype().equalsIgnoreCase(type);

    if(!result) {
      try {
        result = Class.forName(type).isInstance(this);
      } catch(ClassNotFoundException e) {}
    }

    return(result);
  }

  /**
   *
   */
  public void add(Instance instance) {
    // don't keep track of instances, let them keep track of parents
    instance.model();

    Instance parent = null;
    // Duplicates are skipped, so adding the same instance twice leaves one entry. RELATIONSHIP
    // instances go to connections and everything else goes to connectors.
    if(!connections().contains(instance) && !connectors().contains(instance)) {
      if(instance.typep("RELATIONSHIP")) {
        connections().addElement(instance);
      } else {
        connectors().addElement(instance);
      } // if
    } // if
  } // Definition.add()

  /**
   *
   */
  public void remove(Instance instance) {
    // don't track instances, let them keep track of parents
    if(instance.typep("RELATIONSHIP")) {
      connections().removeElement(instance);
    } else {
      connectors().removeElement(instance);
    } // if
  } // Definition.remove()

  /**
   *
   */
  public void removeAll() {
    connectors(new Vector());
    connections(new Vector());
  } // Definition.removeAll()

  /**
   *
   */
  public void copyInstances(Definition defn) {
    Instance oldinst = null;
    Instance newinst = null;
    // Each entry of path is a two-element Vector of [old instance, its copy]. reconnect() depends
    // on this order.
    Vector path = new Vector();
    Vector xref = null;
    Enumeration e = defn.connectors().elements();

    // copy all instances (synchronize with reconnect)
    while(e.hasMoreElements()) {
      oldinst = (Instance)e.nextElement();
      newinst = new Instance(oldinst);
      add(newinst);
      xref = new Vector();
      xref.addElement(oldinst);
      xref.addElement(newinst);
      path.addElement(xref);
    } // while

    // copy all connections (synchronize with reconnect)
    e = defn.connections().elements();
    while(e.hasMoreElements()) {
      oldinst = (Instance)e.nextElement();
      newinst = new Instance(oldinst);
      add(newinst);
      xref = new Vector();
      xref.addElement(oldinst);
      xref.addElement(newinst);
      path.addElement(xref);
    } // while

    // reconnect instances and connections
    reconnect(path);
  } // Definition.copyInstances()

  /**
  * Given a Vector of cross-references, reconnect all copied relationships.
  */
  public void reconnect(Vector path) {
    Vector xref = null;
    Instance oldinst = null;
    Instance newinst = null;
    Instance oldfrominst = null;
    Instance newfrominst = null;
    Instance oldtoinst = null;
    Instance newtoinst = null;
    String fromid = null;
    String toid = null;

    // reconnect instances and connections
    Enumeration e = path.elements();
    while(e.hasMoreElements()) {
      xref = (Vector)e.nextElement();
      oldinst = (Instance)xref.elementAt(0);
      newinst = (Instance)xref.elementAt(1);

      // need to connect it if it's a connection,
      // oldinst and newinst already in xref
      if(oldinst.typep("RELATIONSHIP")) {

        // locate from and to references
        fromid = oldinst.input();
        toid = oldinst.output();
        oldfrominst = null;
        newfrominst = null;
        oldtoinst = null;
        newtoinst = null;
        // Searches the whole path for the copies of the old input and output ids. If an endpoint
        // was not copied, its variable stays null and that side keeps the old id.
        Enumeration g = path.elements();
        while(g.hasMoreElements()) {
          Vector gxref = (Vector)g.nextElement();
          Instance gold = (Instance)gxref.elementAt(0);
          Instance gnew = (Instance)gxref.elementAt(1);
          // Ids are compared case-insensitively. When several copied entries share an id, the last
          // match wins.
          if(gold.id().equalsIgnoreCase(fromid)) newfrominst = gnew;
          if(gold.id().equalsIgnoreCase(toid)) newtoinst = gnew;
        }

        // connect new references appropriately
        if(newfrominst!=null) {
          newinst.input(newfrominst.id());
          // The new endpoint was copied from the old one, so it still lists the old relationship
          // id. That id is swapped for the new relationship's id.
          newfrominst.connections().removeElement(oldinst.id());
          newfrominst.connections().addElement(newinst.id());
        } // if
        if(newtoinst!=null) {
          newinst.output(newtoinst.id());
          newtoinst.connections().removeElement(oldinst.id());
          newtoinst.connections().addElement(newinst.id());
        } // if
      } // if
    } // while
  } // Definition.reconnect()

  /**
   * Return Instance for the given ID.
   */
  public Instance findInstance(String id) {
    Instance result = null;
    Instance instance = null;

    // A null or empty id skips the search and returns null, which is then logged.
    if(id!=null && !id.equalsIgnoreCase("")) {
      Enumeration e = children();
      // Children are searched connections first, then connectors. The first case-insensitive id
      // match is returned.
      while(e.hasMoreElements() && result==null) {
        instance = (Instance)e.nextElement();
        if(id.equalsIgnoreCase(instance.id())) result = instance;
      } // while
    } // if

    if(result == null) QRGutils.debug("Model.findInstance", "ID not found. id="+id+" result="+result);
    return(result);
  } // Definition.findInstance()

  /**
   * Standard accessor.
   */
  public String id() { return(getString("ID")); }

  /**
   * Standard accessor.
   */
  public String id(String id) { return((String)set("ID", id)); }

  /**
   * Standard accessor.
   */
  public String name() { return(getString("NAME")); }

  /**
   * Standard accessor.
   */
  public String name(String name) { return((String)set("NAME", name)); }

  /**
   * Standard accessor.
   */
  public String documentation() { return(getString("DOCUMENTATION")); }

  /**
   * Standard accessor.
   */
  public String documentation(String doc) { return((String)set("DOCUMENTATION", doc));  }

  /**
   * Standard accessor.
   */
  public String helpURL() { return(getString("HELPURL")); }

  /**
   * Standard accessor.
   */
  public String helpURL(String url) { return((String)set("HELPURL", url)); }

  /**
   * Standard accessor.
   */
  public String icon() { return(getString("ICON")); }

  /**
   * Standard accessor.
   */
  public String icon(String icon) { return((String)set("ICON", icon)); }

  /**
   * Standard accessor.
   */
  public String category() { return(getString("CATEGORY")); }

  /**
   * Standard accessor.
   */
  public String category(String category) { return((String)set("CATEGORY", category)); }

  /**
   * Standard accessor.
   */
  public String type() { return(getString("TYPE")); }

  /**
   * Standard accessor.
   */
  public String type(String type) { return((String)set("TYPE", type)); }

  /**
   * Standard accessor.
   */
  public String typeName() { return(getString("TYPENAME")); }

  /**
   * Standard accessor.
   */
  public String typeName(String name) { return((String)set("TYPENAME", name));  }

  /**
   * Return true if this name, typename or its category is a subclass of the
   * given 'type'.  The chain of types defined by this object is searched.
   */
  public boolean typep(String type) {
    int pos = 0;
    Ontology.OntInterface ontologyElement = null;

    // make sure id, name, category, or type match the requested type
    boolean result = (id().equalsIgnoreCase(type) ||
                      name().equalsIgnoreCase(type) ||
                      category().equalsIgnoreCase(type) ||
                      type().equalsIgnoreCase(type) ||
                      typeChain().contains(type) ||
                      typeNameChain().contains(type) ||
                      Jtypep(type));

    return(result);
  } // Definition.typep()

//=========================================================================
// Interface TreeNode  METHODS
//=========================================================================

  /**
   *
   */
  public Enumeration children() {
    // Merges into a new Vector, so callers enumerate a snapshot with connections before
    // connectors.
    return(QRGutils.mergeVector(QRGutils.mergeVector(new Vector(), this.connections()), this.connectors()).elements());
  }

  /**
   *
   */
  public boolean getAllowsChildren() { return(false); }

  /**
   *
   */
  public TreeNode getChildAt(int childIndex) { return(null); }

  /**
   *
   */
  public int getChildCount() { return(0); }

  /**
   *
   */
  public int getIndex(TreeNode node) { return(-1); }

  /**
   *
   */
  public TreeNode getParent() {
    Ontology.OntInterface oi = null;
    QRGutils.debug("Definition", "getParent");

    if(category() != null) {
      oi = Ontology.find(category());
    } // if

    // An ontology entry that is not a TreeNode is treated as having no parent.
    if(!(oi instanceof TreeNode)) oi = null;

    QRGutils.debug("Definition", "getParent", "result="+oi);
    return((TreeNode) oi);
  } // Definition.getParent()

  /**
   *
   */
  public boolean isLeaf() { return(true); }

//=========================================================================
//  PUBLIC METHODS
//=========================================================================

  /**
   *
   */
  public String stringifyKeyValuePairs(int margin) {
    String result = "";

    int i = 0;
    KeyValuePair kvpair = null;

    if(keyValuePairs() != null) {
      for(i=0; i<keyValuePairs().size(); i++) {
        kvpair = (KeyValuePair) keyValuePairs().elementAt(i);

        // don't stringify values that are vectors
        if(!(kvpair.value() instanceof Vector)) {
          // The first pair follows the tag on the same line. Later pairs start on new lines,
          // indented to align past "<tag ".
          if(i>0) {
            result = result + QRGutils.eol() + QRGutils.space(margin);
          } else {
            result = result + " ";
          } // if

          result = result + kvpair;
        } // if
      } // for
    } // if

    return(result);
  } // Definition.stringifyKeyValuePairs()

  /**
   * Returns an XML-like representation of the this object and all of its children.
   * Can't use KeyVlauePair.stringifyKeyValuePairs() for subclasses of subclasses.
   */
  public String stringify(int margin) {
    String result = "";
    String subelements = "";
    String tagName = "";
    KeyValuePair kvpair = null;
    boolean useShortForm = true;
    VectorElement vectorElement = new VectorElement();
    /*
    for example, stringify into:
    <Definition xxxKVP...>
      <Instance KVP...>
      <Relationship KVP...>
      </Relationship>
    </Definition>
    */

    // compose (open) tag with key value pairs (first line)
    tagName = rawClassName(getClass().getName());
    // The extra 2 in the margin accounts for the "<" and the space that follows the tag.
    result = QRGutils.space(margin) + "<" + tagName + stringifyKeyValuePairs(margin + tagName.length() + 2);
    // change ">" to "/>" if there are no children

    // check for child elements
    Enumeration e = keyValuePairs().elements();
    // The long form is needed only when some Vector value is non-empty. Empty vectors still give a
    // self-closing tag.
    while(e.hasMoreElements() && useShortForm) {
      kvpair = (KeyValuePair)e.nextElement();

      if(kvpair.value() instanceof Vector) {
        if(!((Vector)kvpair.value()).isEmpty()) useShortForm = false;
      } // if
    } // for

    if(useShortForm) {
      // short form <tag KVP... /> does not have children
      result = result + " />" + QRGutils.eol();
    } else {
      // otherwise long form <tag KVP ...>children</tag> with children!
      // (no need to stringify myself since I'll be close to where I started)
      result = result + " >" + QRGutils.eol();

      // compose and append all elements
      e = keyValuePairs().elements();
      while(e.hasMoreElements()) {
        kvpair = (KeyValuePair)e.nextElement();

        if(kvpair.value() instanceof Vector) {
          Enumeration f = ((Vector)kvpair.value()).elements();
          while(f.hasMoreElements()) {
            // One VectorElement is reused for every item. Each item is xmlified immediately,
            // before the next set overwrites it.
            vectorElement.set("TAG", kvpair.key());
            vectorElement.set("VALUE", f.nextElement());
            result = result + QRGutils.space(margin+3) + vectorElement.xmlify();
          } // while
        } // if
      } // while

      // close tag
      result = result + QRGutils.eol();
      result = result + QRGutils.space(margin) + "</" + tagName + ">" + QRGutils.eol();
    } // if
    return(result);
  } // Definition.stringify()

  /**
   * 
   */
  public String stringify() { return(stringify(0)); }

  /**
   *
   */
  public String toString() {
    return(name());
  } // Definition.toString()

  /**
   * Trim off package path from the class (leaving only the base class name).
   */
  private String rawClassName(String className) {
    int pos = className.lastIndexOf(".");
    String result = className;

    if(pos > -1) {
      result = className.substring(pos+1);
    } // if

    return(result);
  } // Definition.rawClassName()

//=========================================================================
//  CMLio.CMLable INTERFACE METHODS
//=========================================================================

  /**
   *
   */
  public String CMLcommand() { return("DEFINITION"); }

  /**
   *
   */
  public String toCML() {
    String result = "";
    Object instance = null;

    Enumeration e;

    // all connectors first
    e = connectors().elements();
    while(e.hasMoreElements()) {
      instance = e.nextElement();
      result = result + ((Instance)instance).toCML() + QRGutils.eol();
    } // while

    // all relationships next
    e = connections().elements();
    while(e.hasMoreElements()) {
      instance = e.nextElement();
      result = result + ((Instance)instance).toCML() + QRGutils.eol();
    } // while

    // then definition itself
    result = result + QRGutils.eol() + "(" + CMLcommand() + " " + id();

    e = keyValuePairs().elements();
    while(e.hasMoreElements()) {
      KeyValuePair kvpair = (KeyValuePair)e.nextElement();

      // skip ID, it should already be written
      if(!kvpair.key().equalsIgnoreCase("ID")) {
        if(kvpair.value() instanceof Vector) {
          // list values
          if(((Vector)kvpair.value()).size() > 0) {
            result = result + QRGutils.eol() + "   :"+kvpair.key()+" (";
            Enumeration f = ((Vector)kvpair.value()).elements();
            while(f.hasMoreElements()) {
              result = result + f.nextElement();
              if(f.hasMoreElements()) result = result + " ";
            } // while
            result = result + ")";
          } // if
        } else {
          // single-valued values
          result = result + QRGutils.eol() + "   :"+kvpair.key()+" \""+String.valueOf(kvpair.value()).replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
        } // if
      } // if
    } // while

    result = result + ")" + QRGutils.eol();

    return(result);
  } // toCML


//=========================================================================
//  FUNCTIONS
//=========================================================================

  /**
   *
   */
  public void exportCML(String filename) {
    CMLio.save(QRGutils.QRGuserpath() + filename + "." + "cml", this);
  }


//=========================================================================
//  XMLio.XMLable INTERFACE METHODS
//=========================================================================

  /**
   *
   */
  public String xmlDef() {
    String result = "";

    KeyValuePair kvpair = null;
    String className = this.getClass().getName();

    result = result + "<!DOCTYPE " + className + " [\r\n";
    result = result + "<!ELEMENT " + className + " EMPTY >\r\n";

    Enumeration e = keyValuePairs().elements();
    while(e.hasMoreElements()) {
      kvpair = (KeyValuePair)e.nextElement();
      // Every pair is declared #REQUIRED with an upper-cased key, including Vector-valued keys
      // that stringify emits as child elements.
      result = result + "<!ATTLIST " + className + " " + kvpair.key().toUpperCase() + " CDATA #REQUIRED >\r\n";
    } // while

    result = result + "]>";

    return(result);
  } // Definition.xmlDef()

  /**
   * Returns an XML-like representation of the this object and all of its children.
   * Can't use KeyVlauePair.stringifyKeyValuePairs() for subclasses of subclasses.
   */
  public String xmlify() {
    return(stringify());
  } // Definition.xmlify()

  /**
   * 
   */
  public void XMLioObjectInit(Vector kvpairs, Vector elements) {
    Object element = null;
    VectorElement vectorElement = null;

    // init kvpairs and elements
    this.keyValuePairs(kvpairs);

    Enumeration e = elements.elements();
    while(e.hasMoreElements()) {
      element = e.nextElement();
      if(element instanceof VectorElement) {
        vectorElement = (VectorElement)element;
        // Each VectorElement is appended to the Vector stored under its TAG key. Elements of any
        // other type are ignored.
        getVector(vectorElement.getString("TAG")).addElement(vectorElement.get("VALUE"));
      } // if
    } // while
  } // Definition.XMLioObjectInit()

  /**
   *
   */
  public void exportXML(String filename) {
    XMLio.save(QRGutils.QRGuserpath() + filename + "." + "xml", this);
  }

} // Definition
