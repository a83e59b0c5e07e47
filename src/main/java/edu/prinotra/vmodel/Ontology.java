package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A library folder: a named node holding Definitions, Models and other Ontologies. Each Ontology
 * is also the TreeModel of the library tree it is the root of. Elements are filed by id: an
 * element's category is the id of the ontology that holds it.
 */
public class Ontology extends PList
  implements Cloneable, Serializable, VModelConstants,
             OntologyTypes, OntologyTypes.OntInterface, OntologyTypes.Category,
             TreeModel, XMLio.XMLable, CMLio.CMLable
{
  /** the elements of this ontology, in order */
  protected Vector elements = null;

  /** the listeners of the trees that show this ontology */
  protected transient Vector treeModelListeners = null;

  /** every ontology made in this session, newest last, for find */
  protected static Vector ontologies = new Vector();

  public Ontology() {
    super();
    register(this);
  }

  public Ontology(String id, String name, String documentation, String helpURL) {
    this();
    id(id);
    name(name);
    documentation(documentation);
    helpURL(helpURL);
  }

  /** ontologies read back from a serialized Model are registered too */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Registering after defaultReadObject means find can reach ontologies read back from a stream.
    // treeModelListeners is transient, so it comes back null and treeModelListeners() recreates
    // it.
    in.defaultReadObject();
    register(this);
  }

  protected static synchronized void register(Ontology ontology) {
    // A WeakReference lets an ontology that nothing else holds be collected; find then prunes its
    // entry.
    ontologies.addElement(new WeakReference(ontology));
  }

  /** looks up the ontology with this id; the newest one wins when several share the id
   * @param id the id of the ontology
   * @result the ontology, or null
   */
  public static synchronized Ontology.OntInterface find(String id) {
    Ontology gotit = null;
    Ontology ontology = null;
    if (id == null) return(null);
    // Scan from the newest entry back, so the newest ontology with a matching id wins. Cleared
    // references are dropped along the way; counting down keeps the remaining indices valid after
    // removeElementAt.
    for (int i = ontologies.size()-1; i >= 0 && gotit == null; i--) {
      ontology = (Ontology)((WeakReference)ontologies.elementAt(i)).get();
      if (ontology == null) ontologies.removeElementAt(i);
      else if (id.equalsIgnoreCase(ontology.id())) gotit = ontology;
    }
    return(gotit);
  }

  //  ---------------------------------------------------------------------------
  // slots
  //  ---------------------------------------------------------------------------

  public String id() { return(getString("ID")); }
  public String id(String id) { return((String)set("ID", id)); }

  public String name() { return(getString("NAME")); }
  public String name(String name) { return((String)set("NAME", name)); }

  public String documentation() { return(getString("DOCUMENTATION")); }
  public String documentation(String doc) { return((String)set("DOCUMENTATION", doc)); }

  public String helpURL() { return(getString("HELPURL")); }
  public String helpURL(String url) { return((String)set("HELPURL", url)); }

  public String icon() { return(getString("ICON")); }
  public String icon(String icon) { return((String)set("ICON", icon)); }

  /** the icon name for an opened or closed folder: icon()+"Open" or icon()+"Closed" */
  public String icon(boolean opened) {
    String iconPattern = icon();
    if (opened) iconPattern += "Open";
    else iconPattern += "Closed";
    return iconPattern;
  }

  public String category() { return(getString("CATEGORY")); }
  public String category(String category) { return((String)set("CATEGORY", category)); }

  /** the name shown in the library trees */
  public String toString() { return(name()); }

  //  ---------------------------------------------------------------------------
  // content
  //  ---------------------------------------------------------------------------

  /**
   * the elements of this ontology
   * @result the vector of elements
   */
  public Vector elements() {
    // Created on first use, so callers always get a non-null vector.
    if (elements == null) {
      elements = new Vector();
    }
    return elements;
  }

  /** reset the elements stored in this object
   *  @param theElements the new set of elements
   */
  protected Vector elements(Vector theElements) {
    elements = theElements;
    return elements;
  }

  /**
   * in ontologies, use the same mechanism as a category uses to register elements in the superiror ontology
   * @param aChild the child to add
   */
  public void add(Ontology.Element aChild) {
    // The element is first taken out of the ontology its category names, so it is listed in one
    // ontology at a time. If that is this ontology, it is removed and then appended again at the
    // end.
    if (aChild.category()!=null) {
      Ontology.OntInterface theCategory = find(aChild.category());
      if (theCategory!=null && theCategory instanceof Ontology) {
        ((Ontology)theCategory).remove(aChild);
      }
    }
    // Set the category after adding; remove() above clears it to null.
    elements().addElement(aChild);
    aChild.category(id());
  }

  /**
   * in ontologies, use the same mechanism as a category uses to register elements in the superiror ontology
   * @param aChild the child to remove
   */
  public void remove(Ontology.Element aChild) {
    elements().removeElement(aChild);
    aChild.category(null);
  }

  /** empties this ontology */
  public void removeAll() {
    // Only the vector is replaced; the removed elements keep the category they had.
    elements(new Vector());
  }

  /** find the element in this ontology, or in the ontologies below it, with this id
   * @param id the id of the element to find
   * @result the element with this id, or null if not found
   */
  public Ontology.Element findElement(String id) {
    Ontology.Element gotit = null;
    Ontology.Element key=null;
    for (Enumeration e = children (); e.hasMoreElements(); ) {
      key = (Ontology.Element)e.nextElement();
      // Direct children are checked first, then sub-ontologies depth-first, so a nearer match wins
      // over a deeper one. id must not be null once there are children.
      if (id.equalsIgnoreCase(key.id())) {
        gotit = key;
        break;
      }
    }
    if (gotit==null) {
      for (Enumeration e = children (); e.hasMoreElements(); ) {
        key = (Ontology.Element)e.nextElement();
        if (key instanceof Ontology.OntInterface) {
          gotit = ((Ontology.OntInterface)key).findElement(id);
          if (gotit!=null) return(gotit);
        }
      }
    }
    return(gotit);
  }

  /** return just the leaves as a vector
   * @result the leaves of this ontology
   */
  public Vector flatten() {
    Object theElement = null;
    Vector result = new Vector();
    Vector incoming = null;
    for (Enumeration e = children (); e.hasMoreElements(); ) {
      theElement = e.nextElement();
      // Sub-ontologies are replaced by their own leaves and never appear in the result themselves.
      if (theElement instanceof Ontology) {
        incoming =  ((Ontology) theElement).flatten();
        result = QRGutils.mergeVector(result,incoming);
      } else result.addElement(theElement);
    }
    return(result);
  }

  //  ---------------------------------------------------------------------------
  // persistence: the user's libraries, by name, in the user's folder
  //  ---------------------------------------------------------------------------

  protected static String path(String name) {
    // Gives the user folder, then the name, a dot and the ontology suffix.
    return(QRGutils.QRGuserpath() + name + "." + VMODEL_ONTOLOGY_SUFFIX);
  }

  /** writes this ontology as XML to the user's folder under this name */
  public void save(String name) {
    XMLio.save(path(name), ONTOLOGY_DOCTYPE, this);
  }

  /** reads the ontology saved under this name from the user's folder
   * @result the Ontology, or null if there is none
   */
  public static Object load(String name) {
    Object result = null;
    // A missing file gives null, and so does a file that loads as something other than an
    // Ontology.
    if (new File(path(name)).exists()) {
      result = XMLio.load(path(name));
      if (!(result instanceof Ontology)) result = null;
    }
    return(result);
  }

  //  ---------------------------------------------------------------------------
  // javax.swing.tree.TreeNode
  //  ---------------------------------------------------------------------------

  public Enumeration children() { return(elements().elements()); }

  public boolean getAllowsChildren() { return(true); }

  public TreeNode getChildAt(int childIndex) { return((TreeNode)elements().elementAt(childIndex)); }

  public int getChildCount() { return(elements().size()); }

  public int getIndex(TreeNode node) { return(elements().indexOf(node)); }

  /** the ontology this one is filed under, or null */
  public TreeNode getParent() {
    // A null category gives null from find, which makes this ontology a root. An ontology whose
    // category is its own id is also a root, which stops getPathToRoot from looping on itself.
    Ontology.OntInterface oi = find(category());
    if (oi == this || !(oi instanceof TreeNode)) oi = null;
    return((TreeNode)oi);
  }

  /** an empty ontology is a leaf */
  public boolean isLeaf() { return(elements().isEmpty()); }

  //  ---------------------------------------------------------------------------
  // javax.swing.TreeModel / JTree object
  //  ---------------------------------------------------------------------------

  /** Obtain the listeners of this tree model. */
  public Vector treeModelListeners() {
    if (treeModelListeners == null) {
      treeModelListeners = new Vector();
    }
    return (treeModelListeners);
  }

  public void addTreeModelListener(TreeModelListener l) {
    treeModelListeners().addElement(l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    treeModelListeners().removeElement(l);
  }

  public Object getChild(Object parent, int index) {
    // The TreeModel methods cast their node arguments to TreeNode, so every node in the tree must
    // be a TreeNode.
    return((TreeNode)parent).getChildAt(index);
  }

  public int getChildCount(Object parent) {
    return((TreeNode)parent).getChildCount();
  }

  public int getIndexOfChild(Object parent, Object child) {
    return(((TreeNode)parent).getIndex((TreeNode)child));
  }

  public Object getRoot() {
    return(this);
  }

  public boolean isLeaf(Object node) {
    return(((TreeNode)node).isLeaf());
  }

  /** the library trees are not edited in place */
  public void valueForPathChanged(TreePath path,Object newValue) {
    // The change is only logged; the tree model keeps no edited value.
    QRGutils.debug("Ontology.valueForPathChanged", "path="+path+" newValue="+newValue);
  }

  protected void fireTreeStructureChanged(Object sourceModel, Object [] path,
                                          int [] childIndices, Object [] children) {
    TreeModelEvent mEvent = new TreeModelEvent(sourceModel, path, childIndices, children);
    // Listeners are copied first so that one can remove itself while being notified.
    Object [] listeners = treeModelListeners().toArray();
    for (int i = 0; i < listeners.length; i++)
      ((TreeModelListener) listeners[i]).treeStructureChanged(mEvent);
  }

  /** Invoke this method if you've totaly changed the children of node
   * and its childrens children.
   *  @param node the node
   */
  public void reload(TreeNode node) {
    if(node != null) {
      fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }
  }

  /**
   * Builds the parents of nodes up to and including the root node,
   * where the original node is the last element in the returned array.
   * The length of the returned array gives the node's depth in the
   * tree.
   *
   * @param aNode the TreeNode to get the path for
   * @return an list of TreeNodes giving the path, where the original node
   * is the last element in the array, or null if <code>aNode</code> is <code>null</code>
   */
  public TreeNode[] getPathToRoot(TreeNode aNode) {
    return(getPathToRoot(aNode, 0));
  }

  /** Builds the parents of a node up to and including the root
   * node, <b>getPathToRoot</b> also can be invoked to return the depth of a
   * particular Element.
   *
   * @param aNode the node to get the path for
   * @param depth the number of steps already taken towards the root
   */
  protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
    TreeNode[] retNodes;
    if (aNode == null) {
      // The parent chain ended without meeting this root. The array still holds the nodes that
      // were walked, starting with the topmost.
      if (depth == 0)
        return null;
      else
        retNodes = new TreeNode[depth];
    } else {
      // depth counts the nodes seen so far, and the array is sized once the root is reached. For
      // root R, child A and grandchild B, the calls give depths 1, 2 and 3, so the array has
      // length 3: R goes at 3-3=0, A at 3-2=1 and B at 3-1=2.
      depth++;
      if (aNode == getRoot()) {
        retNodes = new TreeNode[depth];
      } else {
        retNodes = getPathToRoot(aNode.getParent(), depth);
      }
      retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }

  //  ---------------------------------------------------------------------------
  // XMLio.XMLable
  //  ---------------------------------------------------------------------------

  public String xmlDef() {
    return("<!DOCTYPE Ontology ["
      + "\r\n<!ELEMENT Ontology ANY >"
      + "\r\n<!ATTLIST Ontology ID CDATA #REQUIRED >"
      + "\r\n]>");
  }

  /**
   * <Ontology KEY = "v" ...> elements </Ontology>, under the tag Ontology for every subclass, so
   * reading it back does not run a subclass constructor that builds its elements again.
   */
  public String xmlify(int margin) {
    // Key-value pairs are indented 10 past the tag and child elements 3 past it. An empty ontology
    // is written as a self-closing tag.
    String result = QRGutils.space(margin) + "<Ontology" + stringifyKeyValuePairs(margin + 10);
    Object element = null;
    if (elements().isEmpty()) {
      result += " />" + QRGutils.eol();
    } else {
      result += " >" + QRGutils.eol();
      for (Enumeration e = children(); e.hasMoreElements(); ) {
        element = e.nextElement();
        if (element instanceof Ontology) result += ((Ontology)element).xmlify(margin + 3);
        else if (element instanceof Definition) result += ((Definition)element).stringify(margin + 3);
        else if (element instanceof XMLio.XMLable) result += ((XMLio.XMLable)element).xmlify();
      }
      result += QRGutils.space(margin) + "</Ontology>" + QRGutils.eol();
    }
    return(result);
  }

  public String xmlify() { return(xmlify(0)); }

  public void XMLioObjectInit(Vector kvpairs, Vector children) {
    Object element = null;
    // The pairs are set before the children are added, so id() is already known and each child
    // gets this ontology's id as its category. Children that are not Elements are dropped.
    keyValuePairs(kvpairs);
    for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
      element = e.nextElement();
      if (element instanceof Ontology.Element) add((Ontology.Element)element);
    }
  }

  public void exportXML(String filename) {
    XMLio.save(QRGutils.QRGuserpath() + filename + "." + XML_SUFFIX, this);
  }

  //  ---------------------------------------------------------------------------
  // CMLio.CMLable
  //  ---------------------------------------------------------------------------

  public String CMLcommand() { return("defOntology"); }

  /** the CML of every element, then (defOntology id :KEY "v" ... :ELEMENTS (ids)) */
  public String toCML() {
    String result = "";
    String ids = "";
    Object element = null;
    // Each element's CML comes before the defOntology form, so every id listed in :ELEMENTS is
    // defined earlier in the output.
    for (Enumeration e = children(); e.hasMoreElements(); ) {
      element = e.nextElement();
      if (element instanceof CMLio.CMLable) result += ((CMLio.CMLable)element).toCML() + QRGutils.eol();
      if (element instanceof Ontology.Element) ids += (ids.equals("") ? "" : " ") + ((Ontology.Element)element).id();
    }
    result += "(" + CMLcommand() + " " + id();
    for (Enumeration e = keyValuePairs().elements(); e.hasMoreElements(); ) {
      edu.prinotra.utils.KVPinterface kvpair = (edu.prinotra.utils.KVPinterface)e.nextElement();
      // ID is skipped because it is already written right after the command.
      if (!kvpair.key().equalsIgnoreCase("ID"))
        result += QRGutils.eol() + "   :" + kvpair.key() + " \"" + String.valueOf(kvpair.value()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    result += QRGutils.eol() + "   :ELEMENTS (" + ids + "))" + QRGutils.eol();
    return(result);
  }

  public void exportCML(String filename) {
    CMLio.save(QRGutils.QRGuserpath() + filename + "." + CML_SUFFIX, this);
  }

} // Ontology
