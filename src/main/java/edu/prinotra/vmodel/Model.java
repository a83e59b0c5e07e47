package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** A Model object contains all the information associated with a model, including all its 
 *  components, etc. This object provides the ability to easily load and store the model. 
 * Models are developed by the user in the graphic editor, and can be saved & retrieved using files. 
 */
public class Model extends Definition
  implements Cloneable,Serializable,VModelConstants,Ontology.Category
{
  // ---------------------------------------------------------------------------
  // Instance Variables
  // ---------------------------------------------------------------------------

  
  /** the local ontology of this model */
  protected Ontology localOntology = null;
  
  /** all actual instances in this model */
  protected Vector instances = null;
  
  /** a log of action done to this model */
  protected Vector log = null;

  /** An listener who is concerned with changes in the tree model */
  protected transient Vector treeModelListeners = null;
  
  /** additional elements */
  protected Vector elements = null;

  /** a list of places where bugs are */
  protected transient Hashtable bugs=null;

  /** the window listing the bugs of this model, made by displayBugs() */
  protected transient edu.prinotra.vmodel.components.DiagramBugs bugsWindow=null;

  /** value of the preference BUGS: the bugs of a simulation are not shown */
  public static final int BUGSHIDE = 1;

  /** value of the preference BUGS: the bugs are shown after every simulation and their window stays open */
  public static final int BUGSREPEAT = 0;

  /** counter used to assign the bit of each check */
  public static long checkPower=0;

  /** Indicates no checks to perform */
  public static final long CHECKNONE = 0; 

  /** Indicates that the goal is correct */
  public static final long CHECKTARGET = (long)Math.floor(Math.pow(2,checkPower++));//2^0 00000000000000000000000000000001

  /** Indicates that the code is correct */
  public static final long CHECKSYNTAX = (long)Math.floor(Math.pow(2,checkPower++)); //2^1 00000000000000000000000000000010

  /** Indicates that the model contains a process */
  public static final long CHECKPROCESS = (long)Math.floor(Math.pow(2,checkPower++)); //2^2 00000000000000000000000000000100

  /** Indicates that the model contains some influence */
  public static final long CHECKINFLUENCE = (long)Math.floor(Math.pow(2,checkPower++)); //2^3 00000000000000000000000000001000

  /** Indicates that at least one prediction is made */
  public static final long CHECKPREDICTIONEXISTS = (long)Math.floor(Math.pow(2,checkPower++));//2^4 00000000000000000000000000010000 

  /** Indicates that there are no q_props loops */
  public static final long CHECKQLOOP = (long)Math.floor(Math.pow(2,checkPower++));//2^5 00000000000000000000000000100000

  /** Indicates that no parameters are ambiguous */
  public static final long CHECKABIGUITY = (long)Math.floor(Math.pow(2,checkPower++));//2^6

  public static final long CHECKPREDICTIONSVALID = (long)Math.floor(Math.pow(2,checkPower++));

  public static final long CHECKSTATE = (long)Math.floor(Math.pow(2,checkPower++));

  
  /** Indicates the model is ready to execute */
  public static final long CHECKDESIGN = CHECKSYNTAX | CHECKQLOOP;

  /** Indicates the model is well formed */
  public static final long CHECKGRAMMAR = CHECKPROCESS | CHECKINFLUENCE | CHECKPREDICTIONEXISTS | CHECKQLOOP | CHECKABIGUITY;

  /** Check all conditions */
  public static final long CHECKALL = CHECKTARGET | CHECKSYNTAX | CHECKPROCESS | CHECKINFLUENCE | CHECKPREDICTIONEXISTS | CHECKQLOOP | CHECKABIGUITY | CHECKPREDICTIONSVALID | CHECKGRAMMAR | CHECKPREDICTIONSVALID | CHECKSTATE;

  /** the current mark used while searching for loops */
  public int mark = 0;

  /** the mark at the start of a new bug search */
  private int startmark = 0;

  //  ---------------------------------------------------------------------------

  public String icon(boolean opened) {
    String iconPattern = icon();
    if (opened) iconPattern += "Open";
    else iconPattern += "Closed";
    return iconPattern;
  }

  /** initialization */
  public Ontology localOntology() {
    if (localOntology == null) {
      localOntology = new Ontology();
      localOntology.name(name());
    }
    return localOntology;
  }

  /** initialization */
  public Vector instances() {
    if (instances == null) {
      instances = new Vector();
    }
    return instances;
  }

  /** initialization */
  public Vector log() {
    if (log == null) {
      log = new Vector();
    }
    return log;
  }

  /** find a definition in the local ontology */
  public Definition findLocal(String term) {
    return (Definition)localOntology().findElement(term);
  }

  /** find the instance with this id, or null */
  public Instance findInstance(String target) {
    Instance term = null;
    Instance instance=null;
    if ((target==null)||(target.equalsIgnoreCase(""))) return(instance);
    Enumeration term1 = instances().elements();
    while (term1.hasMoreElements()) {
      instance = (Instance)term1.nextElement();
      if (target.equalsIgnoreCase(instance.id())) {
        term = instance;
        break;
      }
    }
    return term;
  }

  /**  add a new entry to the log.*/
  public Vector log(String theEntry) {
    Date today = new Date();
    String formatted = QRGutils.dateformat().format(today)+
      " "+VModelPreferences.self().getString("USERID")+
      " "+theEntry;
    log().addElement(formatted);
    return log;
  }

  /** add a new entry to the log.*/
  public Vector log(String category,String notes) {
    Date today = new Date();
    String formatted = QRGutils.dateformat().format(today)+
      " "+VModelPreferences.self().getString("USERID")+
      " "+category+" : "+notes;
    log().addElement(formatted);
    return log;
  }

  /** It saves the model object in a file in binary format; false when it can't be written. */
  public boolean save(String filename) {
    try {
      FileOutputStream fo=new FileOutputStream(filename);
      ObjectOutputStream so=new ObjectOutputStream(fo);
      log("save","filepath= "+filename);
      so.writeObject(this);
      so.flush();
      fo.close();
      XMLio.save(QRGutils.replaceExtension(filename,"xml"),this);
      CMLio.save(QRGutils.replaceExtension(filename,"cml"),this);
      return true;
    } catch (FileNotFoundException s) {
      QRGutils.debug ("Model.save"," filename=" + filename+" Error: \n"+ s );
      QRGutils.debugStackTrace(s);
    } catch (IOException i) {
      QRGutils.debug ("Model.save"," filename=" + filename+" Error: \n"+ i );
      QRGutils.debugStackTrace(i);
    }
    return false;
  }

  /** It reads an model object from a file and returns it as the result.
   * @result Definition the new model loaded
   */
  public static Definition load(String filename) {
    Model theModel = null;
    try {
      FileInputStream fi=new FileInputStream(filename);
      ObjectInputStream si=new ObjectInputStream(fi) {
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isModelClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "class not allowed in a model file");
          }
          return super.resolveClass(desc);
        }
      };
      theModel = (Model)si.readObject();
      if (theModel!=null) theModel.log("load","filepath= "+filename);
      fi.close();
    } catch (FileNotFoundException s) {
      QRGutils.debug ("Model.load"," Error: \n"+ s );
      QRGutils.debug ("Model.load"," Error filepath=" + filename);
    } catch (IOException i) {
      QRGutils.debug ("Model.load"," Error: \n"+ i );
      QRGutils.debug ("Model.load"," Error filepath=" + filename);
    } catch (ClassNotFoundException c) {
      QRGutils.debug ("Model.load"," Error: \n"+ c );
      QRGutils.debug ("Model.load"," Error filepath=" + filename);
    }
    return theModel;
  }

  /** tells whether a class may appear in a stored model: the program's own
   * classes, the platform's classes, and arrays of these or of primitives */
  private static boolean isModelClass(String name) {
    String base = name;
    if (base.startsWith("[")) {
      while (base.startsWith("[")) base = base.substring(1);
      if (base.length() == 1) return true;
      if (base.startsWith("L") && base.endsWith(";")) base = base.substring(1, base.length() - 1);
    }
    return base.startsWith("edu.prinotra.") || base.startsWith("java.") || base.startsWith("javax.");
  }

  //  ---------------------------------------------------------------------------
  // CMLio.CMLioableInterface
  //  ---------------------------------------------------------------------------
  /** Returns the generic name of the function that will be generated for the CML file.
   * Each subclass that is CMLioableInterface implements this func.
   * @result the generic name of this function
   */
  public String CMLcommand() {
    return("defmodel");
  }

  /** returns a CML description of this object.
   *  Each subclass that is CMLioableInterface implements this func.
   * @return a CML description of this
   */
  public String toCML() {
    String result = "";
    String log = null;
    result += super.toCML()+QRGutils.eol()+QRGutils.eol();
    result += ";; Event Log"+QRGutils.eol();
    result += ";; ---------------------------------------------------------------------------"+QRGutils.eol();
    Enumeration theLog = log().elements();
    while (theLog.hasMoreElements()) {
      log = (String) theLog.nextElement();
      result += ";; "+log+QRGutils.eol();
    }
    return(result);
  }

  //  ---------------------------------------------------------------------------
  // XMLio.XMLioableInterface
  //  ---------------------------------------------------------------------------
  /** returns an XML description of this object, followed by the event log as comments.
   * @return an XML description of this
   */
  public String xmlify() {
    String result = "";
    String log = null;
    result += super.xmlify()+QRGutils.eol()+QRGutils.eol();
    result += XMLio.commentate("Event Log")+QRGutils.eol();
    result += XMLio.commentate("---------------------------------------------------------------------------")+QRGutils.eol();
    Enumeration theLog = log().elements();
    while (theLog.hasMoreElements()) {
      log = (String)theLog.nextElement();
      result += XMLio.commentate(log)+QRGutils.eol();
    }
    return(result);
  }

  /** resets the generic stuff .
   * @param definitions a vector of all Definitions loaded in this object so far
   * @param all a vector of all objects loaded in this object so far
   */
  public void XMLioObjectInit(Vector definitions,Vector all) {
    super.XMLioObjectInit(definitions,all);
    Object feature = null;
    Instance instance = null;
    // hack to reset the model on instances
    Enumeration objects = connectors().elements();
    while (objects.hasMoreElements()) {
      feature = objects.nextElement();
      if (feature  instanceof Instance) {
        instance =  (Instance) feature;
        instance.model(this);
        instances().addElement(instance);
      }
    }
    objects = connections().elements();
    while (objects.hasMoreElements()) {
      feature = objects.nextElement();
      if (feature  instanceof Instance) {
        instance =  (Instance) feature;
        instance.model(this);
        instances().addElement(instance);
      }
    }
  }

  //  ---------------------------------------------------------------------------
  // javax.swing.TreeModel / JTree object
  //  ---------------------------------------------------------------------------

  /** Obtain the model's vector of listeners. It also instantiates the vector
   *  from the treeModelListeners vector, if there is none yet
   *  @return the vector of listeners for this model
   */
  public Vector treeModelListeners() {
    if (treeModelListeners == null) {
      treeModelListeners = new Vector();
    }
    return (treeModelListeners);
  }

  /** Adds a listener for the TreeModelEvent posted after the tree changes.
   *  @param l a new listener
   */
  public void addTreeModelListener(TreeModelListener l) {
    treeModelListeners().addElement(l);
  }

  /** Returns the child of parent at index index in the parent's 
   *  child array.
   * @param parent a node in the tree, obtained from this data source
   * @param index an int specifying a index in the parents argument
   * @return the child of parent at index
   */
  public Object getChild(Object parent, int index) {
    return((TreeNode)parent).getChildAt(index);
  }

  /** Returns the number of children of parent
   * @param parent a node in the tree, obtained from this data source
   * @return int     the number of children of the node parent
   */
  public int getChildCount(Object parent) {
    return((TreeNode)parent).getChildCount();
  }

  /** Searches for the specified object in the parent's child, starting with
   * element 0, and returns the index of the first matching object.
   * @param parent a node in the tree, obtained from this data source
   * @param child The node we are interested in
   * @return the index of the node in the parent, or -1 if the parent
   * does not contain the child node
   */
  public int getIndexOfChild(Object parent, Object child) {
    return(((TreeNode)parent).getIndex((TreeNode)child));
  }

  /** Returns the root of the tree.
   *  @return the root of the tree
   */
  public Object getRoot() {
    return(this);
  }

  /** Returns true if the node is a leaf.  */
  public boolean isLeaf(Object node) {
    return(((TreeNode)node).isLeaf());
  }

  /** Remove a listener from the vector.
   *  @param l the listener to remove
   */
  public void removeTreeModelListener(TreeModelListener l) {
    treeModelListeners().removeElement(l);
  }

  /** Messaged when the user has altered the value for the item identified
   * by path to newValue.
   *  @param path a given path to an item
   *  @param newValue the new value for the item
   */
  public void valueForPathChanged(TreePath path,Object newValue) {
    System.out.println("Ontology.valueForPathChanged path="+path+" newValue="+newValue);
  }

  /** Sends an event to all listeners that the Elements at path have changed.
   *  @param sourceModel the source of the event
   *  @param path nodes
   *  @param childIndices indices
   *  @param children nodes
   */
  protected void fireTreeNodesChanged(Object sourceModel, Object [] path,
                                      int [] childIndices, Object [] children) {
    TreeModelEvent mEvent = null;
    Object listener = null;
    for (Enumeration e = treeModelListeners().elements(); e.hasMoreElements();) {
      listener = e.nextElement();
      if (mEvent == null)
        mEvent = new TreeModelEvent(sourceModel, path, childIndices, children);
      ((TreeModelListener) listener).treeNodesChanged(mEvent);
    }
  }

  /** Sends an event to all listener that a new Element in the
   * tree has been inserted.
   *  @param sourceModel the source of the event
   *  @param path nodes
   *  @param childIndices indices
   *  @param children nodes
   */
  protected void fireTreeNodesInserted(Object sourceModel, Object [] path,
                                       int [] childIndices, Object [] children) {
    TreeModelEvent mEvent = null;
    Object listener = null;
    for (Enumeration e = treeModelListeners().elements(); e.hasMoreElements();) {
      listener = e.nextElement();
      if (mEvent == null)
        mEvent = new TreeModelEvent(sourceModel, path, childIndices, children);
      ((TreeModelListener) listener).treeNodesInserted(mEvent);
    }
  }

  /** Sends an event to all listeners that a new Element in the
   * tree has been removed
   *  @param sourceModel the source of the event
   *  @param path nodes
   *  @param childIndices indices
   *  @param children nodes
   */
  protected void fireTreeNodesRemoved(Object sourceModel, Object [] path,
                                      int [] childIndices, Object [] children) {
    TreeModelEvent mEvent = null;
    Object listener = null;
    for (Enumeration e = treeModelListeners().elements(); e.hasMoreElements();) {
      listener = e.nextElement();
      if (mEvent == null)
        mEvent = new TreeModelEvent(sourceModel, path, childIndices, children);
      ((TreeModelListener) listener).treeNodesRemoved(mEvent);
    }
  }

  /** Sends an event to all listeners that a new Element in the
   * tree has been structurally changed in some way
   *  @param sourceModel the source of the event
   *  @param path nodes
   *  @param childIndices indices
   *  @param children nodes
   */
  protected void fireTreeStructureChanged(Object sourceModel, Object [] path,
                                          int [] childIndices, Object [] children) {
    TreeModelEvent mEvent = null;
    Object listener = null;
    for (Enumeration e = treeModelListeners().elements(); e.hasMoreElements();) {
      listener = e.nextElement();
      if (mEvent == null)
        mEvent = new TreeModelEvent(sourceModel, path, childIndices, children);
      ((TreeModelListener) listener).treeStructureChanged(mEvent);
    }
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

  /** Invoke this after nodes have been removed.
   *  @param node the node
   *  @param childIndices the indices of the removed elements
   *  @param removedChildren the removed children
   */
  public void nodesWereRemoved(TreeNode node, int[] childIndices,
                               Object[] removedChildren) {
    if(node != null && childIndices != null) {
      fireTreeNodesRemoved(this, getPathToRoot(node), childIndices, removedChildren);
    }
  }

  /** Invoke this method after you've changed how node is to be
   * represented in the tree.
   *  @param node the node
   *  @param childIndices the indices of the changed elements
   */
  public void nodesChanged(TreeNode node, int[] childIndices) {
    if(node != null) {
      if (childIndices != null) {
        int              cCount = childIndices.length;

        if(cCount > 0) {
          Object[]        cChildren = new Object[cCount];

          for(int counter = 0; counter < cCount; counter++) {
            cChildren[counter] = node.getChildAt(childIndices[counter]);
          }
          fireTreeNodesChanged(this, getPathToRoot(node), childIndices,
                               cChildren);
        }
      } else if(node == getRoot())
        fireTreeNodesChanged(this, getPathToRoot(node), null, null);
    }
  }

  /** Invoke this method if you've modified the Elements from node down.
   *  @param node the node
   */
  public void nodeStructureChanged(TreeNode node) {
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
      if (depth == 0)
        return null;
      else
        retNodes = new TreeNode[depth];
    } else {
      depth++;
      if (aNode == getRoot()) { // edu.prinotra.vmodel.Model.getRoot() is this
        retNodes = new TreeNode[depth];
      } else {
        retNodes = getPathToRoot(aNode.getParent(), depth);
      }
      retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }

  // ---------------------------------------------------------------------------
  // Defaults for Ontology
  // ---------------------------------------------------------------------------

  /** find the element in this ontology with this name
   * @param id the name of the element to find
   * @result the element with this name, or null if not found
   */
  public Ontology.Element findElement(String id) {
    Ontology.Element gotit = null;
    Ontology.Element key=null;
    for (Enumeration e = children (); e.hasMoreElements(); ) {
      key = (Ontology.Element)e.nextElement();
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

  /** looks up the ontology handler with this name
   * @param id the name of the element to find
   * @result the ontology, or null
   */
  public static Ontology.OntInterface find(String id) {
    Ontology.OntInterface gotit = null;
    gotit = Ontology.find(id);
    return(gotit);
  }

  /** checks whether an element with this name can be found
   * @param id the name of the element to find
   * @result true if the element is found
   */
  public boolean contains(String id) {
    return findElement(id)!=null;
  }

  /**
   * in ontologies, use the same mechanism as a category uses to register elements in the superiror ontology
   * @param aChild the child to remove
   */
  public void remove(Ontology.Element aChild) {
    elements().removeElement(aChild);
    aChild.category(null);
  }
  
  /**
   * add an element to this ontology
   * @param aDefinition the Definition to add
   */
  public void add(Instance aDefinition) {
    super.add(aDefinition);
    instances().removeElement(aDefinition);
    instances().addElement(aDefinition);
  }
  
  /**
   * in ontologies, use the same mechanism as a category uses to register elements in the superiror ontology
   * @param aChild the child to add
   */
  public void add(Ontology.Element aChild) {
    if (aChild.category()!=null) {
      Ontology.OntInterface theCategory = find(aChild.category());
      if (theCategory!=null && theCategory instanceof Ontology) {
        ((Ontology)theCategory).remove(aChild);
      }
    }
    elements().addElement(aChild);
    aChild.category(id());
  }

  /**
   * the additional elements of this object
   * @result the vector of elements
   */
  public Vector elements() {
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

  /** return just the leves as a vector
   * @result the leaves of this model
   */
  public Vector flatten() {
    Object theElement = null;
    Vector result = new Vector();
    Vector incoming = null;
    for (Enumeration e = children (); e.hasMoreElements(); ) {
      theElement = e.nextElement();
      if (theElement instanceof Ontology) {
        incoming =  ((Ontology) theElement).flatten();
        result = QRGutils.mergeVector(result,incoming);
      } else result.addElement(theElement);
    }
    return(result);
  }

  public void remove(Instance anInstance) {
    super.remove(anInstance);
    instances.removeElement(anInstance);
  }

public void clearProblems2() {set("PROBLEMS",new Vector());}

/** Stores a problem in the table of problems2. It does not process redundancies.
 *
 * @param the name of the problem's source
 * @param error the problem
 * @return Vector of problems of the source
 */

public Vector problems2(String source,String error) {
  Vector sourceProblems = problems2();
  if (sourceProblems.contains(source)) {
  ; // source errors already recorded
  } else {
    sourceProblems.addElement(source);
    sourceProblems.addElement(error);
  }
  return(sourceProblems);
}

/** Returns a list of problems stored for this element.
 *
 * @result the list of problems
 */

public Vector problems2() {return getVector("PROBLEMS");}

/** A Table of all bugs in this model
 */
public Hashtable bugs() {
  if (bugs==null) bugs = new Hashtable();
  return bugs;
}

/** Makes the bugs of this model the predictions that its states (set by the last simulation)
 *  contradict: each quantity whose prediction is wrong gets the problem "Error #21" and is kept in bugs().
 */
public void predictBugs() {
  clearbugs();
  checkPredictions();
}

/** Shows the bugs of this model in their window, which is made on first use. With no bugs
 *  nothing is shown.
 * @return the bug window, or null if none was ever made
 */
public edu.prinotra.vmodel.components.DiagramBugs displayBugs() {
  if (!bugs().isEmpty()) {
    if (bugsWindow==null) bugsWindow = new edu.prinotra.vmodel.components.DiagramBugs(this);
    bugsWindow.showBugs();
  }
  return bugsWindow;
}

/**
 Clear all bugs from the table
 */
public void clearbugs() {bugs=null;}

/** Clears the table of errors for a given object
 *
 * @param anInstance the element whose errors should be cleared
 */
public void clearbugs(Instance anInstance) {bugs().remove(anInstance.id());}

/** Clears the table of errors for a given object
 *
 * @param anElement the element whose errors should be cleared
 */
public void clearbugs(Model anElement) {bugs().remove(anElement.id());}

/** Stores a problem for this element. It does not process redundancies.
 *
 * @param anInstance the eleent with the problem
 */
public void setbugs(Instance anInstance) {
  Vector sourceProblems = new Vector();
  sourceProblems.addElement(anInstance);
  sourceProblems.addElement(anInstance.problems());
  bugs().put(anInstance.id(),sourceProblems); }

/** Stores a problem for this element. It does not process redundancies.
 *
 * @param anElement the eleent with the problem
 */
public void setbugs(Model anElement) {
  Vector sourceProblems = new Vector();
  sourceProblems.addElement(anElement);
  sourceProblems.addElement(anElement.problems2());
  bugs().put(anElement.id(),sourceProblems); }

/** get problems for this element
 *
 * @param id the key of the elemnt in bugs
 */
public Vector getbugs(String id) {
  Vector sourceProblems = (Vector)bugs().get(id);
  Vector theProblems = null;
  if (sourceProblems!=null) theProblems= (Vector)sourceProblems.elementAt(1);
  if (theProblems==null) theProblems = new Vector();
  return theProblems; }

/** get problems for this element
 *
 * @param anInstance the eleent with the problem
 */
public Vector getbugs(Instance anInstance) {
  Vector sourceProblems = (Vector)bugs().get(anInstance.id());
  Vector theProblems = null;
  if (sourceProblems!=null) theProblems= (Vector)sourceProblems.elementAt(1);
  if (theProblems==null) theProblems = new Vector();
  return theProblems; }

/** get problems for this element
 *
 * @param anElement the eleent with the problem
 */
public Vector getbugs(Model anElement) {
  Vector sourceProblems = (Vector)bugs().get(anElement.id());
  Vector theProblems = null;
  if (sourceProblems!=null) theProblems= (Vector)sourceProblems.elementAt(1);
  if (theProblems==null) theProblems = new Vector();
  return theProblems; }

/** checks an model for syntax and other problems
 * @param theChecks the checks to be performed
 * @param reset if true, reset any errors & messages
 * @return true if all test pass.
 */
public boolean checkModel(long theChecks,boolean reset) {
  boolean result = true;
  if (reset) clearProblems();
  if (result&&((theChecks&CHECKTARGET)!=0)) result = targetCheck();
  if (result&&((theChecks&CHECKSYNTAX)!=0)) result = syntaxCheck();
  if (result&&((theChecks&CHECKPROCESS)!=0)) result = processCheck();
  if (result&&((theChecks&CHECKINFLUENCE)!=0)) result = influenceCheck();
  if (result&&((theChecks&CHECKPREDICTIONEXISTS)!=0)) result = predictionExists();
  if (result&&((theChecks&CHECKQLOOP)!=0)) result = !hasQpropLoop();
  if (result&&((theChecks&CHECKABIGUITY)!=0)) result = ambiguityCheck();
  if (result&&((theChecks&CHECKSTATE)!=0)) result = checkState();
  if (result&&((theChecks&CHECKPREDICTIONSVALID)!=0)) result = checkPredictions();
  return result;
}

/** Gets the model's problem statement
 */
public String target() {return getString("PROBLEM_STATEMENT");}

/** Sets the model's problem statement
 */
public String target(String ps) {return (String)set("PROBLEM_STATEMENT",ps);}

/** checks for at least one target for the model
 *
 * @return true if all test pass.
 */
public boolean targetCheck() {
  boolean result = (!target().equals(""));
  if (!result) {
    problems2("Error #14","You must specify a problem statement in your model target.");
    setbugs(this);
  }
  return result;
}
    
/** checks an model for syntax and other design errors, not
 * @return true if an instance layer can run
 */
public boolean syntaxCheck() {
  boolean result = true;
  Instance anInstance=null;
  for (Enumeration elements = instances().elements (); elements.hasMoreElements();) {
    anInstance = (Instance)elements.nextElement();
    result = (anInstance.checkInstance()&&result);
  }
  return (result);
}

  /** checks model for to ensure that
   *    at least one process is present
   * @return true if at least one process is present
   */
public boolean processCheck() {
  boolean result = false;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    result = result || anInstance.typep("PROCESS");
    if (result) break;
  }
  if (!result) {
    problems2("Error #15","You must have a Process in your model.");
    setbugs(this);
  }
  return (result);
}

  /** checks model for to ensure that
   *    at least one direct influence is present
   * @return true if at least one I+ or I- is present
   */
public boolean influenceCheck() {
  boolean result = false;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    result = result || anInstance.typep("DIRECTINFLUENCE");
    if (result) break;
  }
  if (!result) {
    problems2("Error #16","You must have an Increases or Decreases in your model.");
    setbugs(this);
  }
  return (result);
}

  /** checks model for to ensure that
   *    at least one prediction wants to be simulated
   * @return true if at least one prediction is present
   */
public boolean predictionExists() {
  boolean result = false;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    result = anInstance.typep("QUANTITY-ATTRIBUTE")&&!anInstance.predictedState().equalsIgnoreCase("UNKNOWN");
    if (result) break;
  }
  if (!result) {
    problems2("Error #17","You must make predictions about the behavior of your model.");
    setbugs(this);
  }
  return (result);
}

  /** checks the predictions of all quantity attributes
   * @return true if all predictions are valid
   */
public boolean checkPredictions() {
  boolean result = true;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    if (anInstance.typep("QUANTITY-ATTRIBUTE")) result = anInstance.checkPrediction()&&result;
  }
  return result;
}

  /** checks that no quantity attribute is in an ambiguous state
   * @return true if no quantity attribute is ambiguous
   */
public boolean checkState() {
  boolean result = true;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    if (anInstance.typep("QUANTITY-ATTRIBUTE")&&anInstance.state().equalsIgnoreCase("AMBIGUOUS")) {
      result = false;
      anInstance.problems("Error #20","This "+anInstance.name()+" as ambiguous inputs. Please assume a value or weight the input relationships. (Right-click.)");
    }
  }
  return result;
}

  /** marks parameters that have both increasing and decreasing inputs
   *    at the same time
   * @return always true
   */
public boolean ambiguityCheck() {
  boolean result = true;
  Vector increasers;
  Vector decreasers;
  Vector theInputs;
  Vector newInputs;
  Vector dominants;
  Vector negligables;
  Instance anInput;
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    if (anInstance.typep("QUANTITY-ATTRIBUTE")||anInstance.typep("PROCESSRATE")) {
      increasers = new Vector();
      decreasers =  new Vector();
      theInputs =  new Vector();
      dominants =  new Vector();
      newInputs =  new Vector();
      negligables = new Vector();
      for (Enumeration causes = anInstance.causalInputs().elements ();causes.hasMoreElements() ;) {
        String causalLabel = (String)causes.nextElement();
        if (causalLabel!=null) {
          anInput = findInstance(causalLabel);
          if (anInput!=null) {
            if (anInput.state().equalsIgnoreCase("DOMINANT")) dominants.addElement(anInput);
            else {
              if (anInput.state().equalsIgnoreCase("NEGLIGABLE")) negligables.addElement(anInput);
              else theInputs.addElement(anInput);
            }
          }
        }
      }
      // dominant inputs override all others
      if (dominants.isEmpty()) newInputs = theInputs;
      else newInputs = dominants;
      for (Enumeration causes = newInputs.elements ();causes.hasMoreElements() ;) {
        anInput = (Instance)causes.nextElement();
        if (anInput!=null) {
          if (anInput.typep("I+")) {
            increasers.addElement(anInput);
          }
          if (anInput.typep("I-")) {
            decreasers.addElement(anInput);
          }
        }
      }
      result = ((increasers.size()>0)&&(decreasers.size()>0));
      if (result) {
        anInstance.problems("Error #13.5",anInstance.name()+" is ambiguous.  It has both an increases and decreases as input at the same time. To fix, you can change the strength of the relationships or make an assumption about the parameter. (via Right-Click)");
      }
    }
  }
  return true;
}

public void updatePeers() {
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    anInstance.updatePeer();
  }
}

  /** clears the model and all its instances of errors
   */
void clearProblems() {
  clearbugs();
  clearProblems2();
  Instance anInstance=null;
  for (Enumeration instances = instances().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    anInstance.clearProblems();
  }
}

  /** checks the model for a loop of indirect influences and marks it
   * @return true if a loop is found
   */
boolean hasQpropLoop() {
  boolean result = false;
  Instance anInstance=null;
  mark++;
  startmark=mark;
  for (Enumeration instances = connections().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    if (anInstance.typep("INDIRECTINFLUENCE")) {
      if (inQpropLoop(anInstance)) {
        if (anInstance.mark==mark+1) mark++;
        markErrors();
        result = true;
        break;
      } else mark++;
    }
  }
  return result;
}

  /** figures out if any of the elements are in the qprop loop
   * @param anInstance the Instance to check against
   */
boolean inQpropLoop(Instance anInstance) {
  if (anInstance.mark>=startmark) return false;
  anInstance.mark=mark;
  if ((anInstance.input()==null)||(anInstance.input().equals(""))) return false;
  Instance anInput=null;
  for (Enumeration instances = connections().elements (); instances.hasMoreElements();) {
    anInput = (Instance)instances.nextElement();
    if (anInstance.input().equals(anInput.output())) {
      if (anInput.typep("INDIRECTINFLUENCE")) {
        if (anInput.mark==mark) {
          anInput.mark=mark+1;
          anInstance.mark=mark+1;
          return true;
        } else {
          if (inQpropLoop(anInput)) {
            if (anInstance.mark==mark+1) {
              mark++;
            } else  {
              if (anInstance.mark==mark) anInstance.mark=mark+1;
            }
            return true;
          }
        }
      }
    }
  }
  return false;
}

  /** creates a description of a relationship
   * @param anInstance the Instance to check against
   */
String describeRel(Instance anInstance) {
  Instance input = findInstance(anInstance.input());
  Instance output = findInstance(anInstance.output());
  return (anInstance.name()+" from "+input.name()+" to "+output.name());
}

  /** marks the qprops of the found loop and their outputs as errors
   */
void markErrors() {
  Instance anInstance=null;
  for (Enumeration instances = connections().elements (); instances.hasMoreElements();) {
    anInstance = (Instance)instances.nextElement();
    if ((anInstance.typep("QPROP+")||anInstance.typep("QPROP-"))&&(anInstance.mark==mark)) {
      anInstance.problems("Error #??","This is part of a loop of influences");
      setbugs(anInstance);
      Instance anInput = findInstance(anInstance.output());
      if (anInput!=null) {
        anInput.problems("Error #???","This is part of a loop of influences");
        setbugs(anInput);
      }
    }
  }
}

}
