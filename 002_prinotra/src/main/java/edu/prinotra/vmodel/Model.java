/*
 * Holds a model's instances, event log and local ontology, and stores them with Java serialization
 * plus XML and CML copies written through XMLio and CMLio. The model also serves as a Swing tree
 * model rooted at itself; child queries go to the nodes' own TreeNode methods and change notices
 * go to the registered listeners. Checks are chosen by bit flags and run by checkModel, which
 * first clears all earlier results and then records failures in the "PROBLEMS" vector, in each
 * instance's problems, and in the bugs table keyed by id. The loop check shares the mark and
 * startmark counters with each Instance's mark field.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
A Model is a <i>Definition</i> that holds the <i>Instances</i> used in it,
a local <i>Ontology</i> and an event log.
<p>
It saves itself as a serialized object and also writes .xml and .cml
copies next to it; it loads from the serialized form.
<p>
It also serves as a tree model over its children and runs the model
checks (target, syntax, process, influence, loop and ambiguity).
 */
public class Model extends Definition implements Cloneable,Serializable,
        VModelConstants,Ontology.Category
{
    // PROPERTIES
    //    ==========
    // LocalOntology is the Ontology that belongs to the model.
    // Log is the event log as a Vector of Strings with date, user id and remarks.

    protected Ontology localOntology=null;
    /**
     * Instances that belong to this model; add(Instance) and remove(Instance) keep it in step with
     * the inherited add and remove, and XMLioObjectInit refills it after XML loading.
     */
    protected Vector instances=null;
    /**
     * Not transient, so the event log is serialized with the model and survives save and load.
     */
    protected Vector log=null;

    /**
     * Transient, so it is null after load; treeModelListeners() recreates it empty on first use.
     */
    protected transient Vector treeModelListeners=null;
    /**
     * Elements placed in this model through add(Ontology.Element), as opposed to its tree
     * children.
     */
    protected Vector elements=null;
    /**
     * Transient like the listeners, so a loaded model starts with no bug table until bugs()
     * creates one.
     */
    protected transient Hashtable bugs = null;

    public static final long CHECKNONE=0;
    /**
     * Each flag initializer below increments this counter in textual order, so the flags get
     * 2^0..2^5, that is 1, 2, 4, 8, 16 and 32, and the counter ends at 6; reordering the lines
     * changes the bit values.
     */
    public static long checkPower=0;
    public static final long CHECKTARGET=(long)Math.floor(Math.pow(2.0,checkPower++));
    public static final long CHECKSYNTAX=(long)Math.floor(Math.pow(2.0,checkPower++));
    public static final long CHECKPROCESS=(long)Math.floor(Math.pow(2.0,checkPower++));
    public static final long CHECKINFLUENCE=(long)Math.floor(Math.pow(2.0,checkPower++));
    public static final long CHECKQLOOP=(long)Math.floor(Math.pow(2.0,checkPower++));
    public static final long CHECKABIGUITY=(long)Math.floor(Math.pow(2.0,checkPower++));
    /**
     * With the values above this is 4|8|16|32 = 60.
     */
    public static final long CHECKGRAMMAR =CHECKPROCESS| CHECKINFLUENCE| CHECKQLOOP| CHECKABIGUITY;
    /**
     * Equals 63; OR-ing in CHECKGRAMMAR adds no bits because its flags are already listed.
     */
    public static final long CHECKALL=CHECKTARGET |CHECKSYNTAX |CHECKPROCESS |CHECKINFLUENCE |CHECKQLOOP |CHECKABIGUITY |CHECKGRAMMAR;

    // METHODS
    //    =======

    public String icon(boolean open){
        // The open or closed state picks the suffix, so a base icon name "Q" gives "QOpen" or
        // "QClosed".
        String basis=icon();
        if (open) return basis+"Open";
        return basis+"Closed";}

    public Ontology localOntology(){
        // Created on first access and named after the model, so later calls return the same
        // ontology.
        if (localOntology == null){
            localOntology = new Ontology();
            localOntology.name(name());}
        return localOntology;}
    public Vector instances(){
        if (instances == null){
            instances = new Vector();}
        return instances;}
    public Vector log(){
        if (log == null){
            log = new Vector();}
        return log;}

    /**
     * Looks only in the local ontology, not in this model's children; a null result passes through
     * the cast unchanged.
     */
    public Definition findLocal(String id){
        return (Definition)localOntology().findElement(id);}
    public Instance findInstance(String id){
        Instance item=null;
        Instance i=null;
        // Null or empty ids skip the search; otherwise the first instance whose id matches
        // ignoring case wins, and a miss (including null or empty) is written to the debug output
        // and returns null.
        if ((id != null) && !(id.equalsIgnoreCase("")))
        for (Enumeration instanceEnum = instances().elements(); instanceEnum.hasMoreElements();){
            i = (Instance)instanceEnum.nextElement();
            if (id.equalsIgnoreCase(i.id())){
                item = i; break;}}
        if (item == null){
            QRGutils.debug("Model.findInstance","ID not found. id="+id+" instances="+instances());}
        return item;}
    public Vector log(String comment){
        Date now = new Date();
        String date = QRGutils.dateformat().format(now);
        // Entries look like "<date> <USERID> <comment>"; the returned vector is the log itself,
        // not a copy.
        log().addElement(date+" "+VModelPreferences.self().getString("USERID")+" "+comment);
        return log;}
    public Vector log(String method,String comment){
        Date now = new Date();
        String date = QRGutils.dateformat().format(now);
        // Same as the one-argument form but with "<method> : " before the comment.
        log().addElement(date+" "+VModelPreferences.self().getString("USERID")+" "+method+" : "+comment);
        return log;}

    public boolean save(String filepath){
        try{
            FileOutputStream f = new FileOutputStream(filepath);
            ObjectOutputStream s = new ObjectOutputStream(f);
            // The entry is logged before writeObject so the saved file contains its own save
            // record.
            log("save","filepath= "+filepath);
            // Serializes the whole object graph; the transient listeners and bug table are left
            // out.
            s.writeObject(this);
            s.flush();
            f.close();
            //also dump this model as XML and CML next to the file.
            XMLio.save(QRGutils.replaceExtension(filepath,"xml"),this);
            CMLio.save(QRGutils.replaceExtension(filepath,"cml"),this);
            return true;
        }catch(FileNotFoundException fnf){
            QRGutils.debug("Model.save"," filename="+filepath+
                " Error: \n"+fnf);
            QRGutils.debugStackTrace(fnf);}
        catch(IOException e){
            QRGutils.debug("Model.save"," filename="+filepath+
                " Error: \n"+e);
            QRGutils.debugStackTrace(e);}
        return false;}
    public static Definition load(String filepath){
        Model m=null;
        try{
            FileInputStream f = new FileInputStream(filepath);
            ObjectInputStream s = new ObjectInputStream(f);
            // Returns null on any caught failure; the "load" entry is added only in memory and
            // becomes part of the file at the next save.
            m=(Model)s.readObject();
            if (m != null) m.log("load","filepath= "+filepath);
            f.close();
        }catch(FileNotFoundException fnf){
            QRGutils.debug("Model.load"," Error: \n"+fnf);
            QRGutils.debug("Model.load"," Error filepath="+filepath);
        }catch(IOException e){
            QRGutils.debug("Model.load"," Error: \n"+e);
            QRGutils.debug("Model.load"," Error filepath="+filepath);
        }catch(ClassNotFoundException cnf){
            QRGutils.debug("Model.load"," Error: \n"+cnf);
            QRGutils.debug("Model.load"," Error filepath="+filepath);}
        return m;}
    public String CMLcommand(){ return "defmodel";}
    public String toCML(){
        String outstring="";
        String tab=null;
        // The CML form is the inherited definition, a blank line, then each log entry as a ";; "
        // comment line in log order.
        outstring += super.toCML()+QRGutils.eol()+QRGutils.eol();
        //log comments
        outstring += ";; Event Log"+QRGutils.eol();
        outstring += ";; ---------------------------------------------------------------------------"+QRGutils.eol();
        for (Enumeration evtEnum = log().elements(); evtEnum.hasMoreElements();) {
            outstring += ";; "+(String)evtEnum.nextElement()+QRGutils.eol();}
        return outstring;}
    public String xmlify(){
        String outstring="";
        // Mirrors toCML: inherited XML, a blank line, then each log entry wrapped by
        // XMLio.commentate.
        outstring += super.xmlify()+QRGutils.eol()+QRGutils.eol();
        //log comments
        outstring += XMLio.commentate("Event Log")+QRGutils.eol();
        outstring += XMLio.commentate("---------------------------------------------------------------------------")+QRGutils.eol();
        for (Enumeration evtEnum = log().elements(); evtEnum.hasMoreElements();) {
            outstring += XMLio.commentate((String)evtEnum.nextElement())+QRGutils.eol();}
        return outstring;}
    public void XMLioObjectInit(Vector establishs,Vector discovers){
        super.XMLioObjectInit(establishs,discovers);
        //register every Instance among connectors and connections with this model.
        for (Enumeration e = connectors().elements(); e.hasMoreElements();){
            Object o=e.nextElement();
            if (o instanceof Instance){
                Instance i=(Instance)o;
                i.model(this);
                instances().add(i);}}
        for (Enumeration e = connections().elements(); e.hasMoreElements();){
            Object o=e.nextElement();
            if (o instanceof Instance){
                Instance i=(Instance)o;
                i.model(this);
                instances().add(i);}}}

//TreeModel methods
//    ================================

    public Vector treeModelListeners(){
        if (treeModelListeners == null){
            treeModelListeners = new Vector();}
        return treeModelListeners;}

    public void addTreeModelListener(TreeModelListener newone){
        // Duplicates are allowed, and removeElement drops only the first matching registration.
        treeModelListeners().addElement(newone);}
    public void removeTreeModelListener(TreeModelListener oldone){
        treeModelListeners().removeElement(oldone);}

    /**
     * The tree methods cast their arguments to TreeNode, so every node shown in a tree must
     * implement it.
     */
    public Object getChild(Object parent, int index){
        return ((TreeNode)parent).getChildAt(index);}
    public int getChildCount(Object parent){
        return ((TreeNode)parent).getChildCount();}
    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNode)parent).getIndex((TreeNode)child);}
    public Object getRoot(){
        // The model itself is the root, which getPathToRoot relies on to stop its walk.
        return this;}
    public boolean isLeaf(Object node){
        return ((TreeNode)node).isLeaf();}
    public void valueForPathChanged(TreePath path,Object newValue){
        // Only prints the change; the node is not updated.
        System.out.println("Ontology.valueForPathChanged"+
            " path="+path+" newValue="+newValue);}

    //the event is created lazily, only when there is a listener.
    protected void fireTreeNodesChanged(Object source,Object[] path,
                     int[] indexes,Object[] children) {
        // A single event object is built once and handed to every listener in registration order.
        TreeModelEvent e = null;
        Object[] listeners = null;
        Enumeration listenerEnum = treeModelListeners().elements();
        while (listenerEnum.hasMoreElements()){
            TreeModelListener l = (TreeModelListener)listenerEnum.nextElement();
            if (e == null) {
                e = new TreeModelEvent(source,path,indexes,children);}
            l.treeNodesChanged(e);}
        }
    protected void fireTreeNodesInserted(Object source, Object[] path,
                     int[] indexes, Object[] children){
        // Follows the same pattern as fireTreeNodesChanged, calling treeNodesInserted.
        TreeModelEvent e = null;
        Object[] listeners = null;
        Enumeration listenerEnum = treeModelListeners().elements();
        while (listenerEnum.hasMoreElements()){
            TreeModelListener l = (TreeModelListener)listenerEnum.nextElement();
            if (e == null) {
                e = new TreeModelEvent(source,path,indexes,children);}
            l.treeNodesInserted(e);}
        }
    protected void fireTreeNodesRemoved(Object source, Object[] path,
                     int[] indexes, Object[] children){
        // Follows the same pattern, calling treeNodesRemoved.
        TreeModelEvent e = null;
        Object[] listeners = null;
        Enumeration listenerEnum = treeModelListeners().elements();
        while (listenerEnum.hasMoreElements()){
            TreeModelListener l = (TreeModelListener)listenerEnum.nextElement();
            if (e == null) {
                e = new TreeModelEvent(source,path,indexes,children);}
            l.treeNodesRemoved(e);}
        }
    protected void fireTreeStructureChanged(Object source, Object[] path,
                     int[] indexes,Object[] children){
        // Follows the same pattern, calling treeStructureChanged; callers here pass null indexes
        // and children.
        TreeModelEvent e = null;
        Object[] listeners = null;
        Enumeration listenerEnum = treeModelListeners().elements();
        while (listenerEnum.hasMoreElements()){
            TreeModelListener l = (TreeModelListener)listenerEnum.nextElement();
            if (e == null) {
                e = new TreeModelEvent(source,path,indexes,children);}
            l.treeStructureChanged(e);}
        }
//Listener Stuff
//-------------------------------------------------------

    public void reload(TreeNode node){
        // A null node is ignored; otherwise listeners are told that the subtree under the
        // root-to-node path changed.
        if (node != null){
            fireTreeStructureChanged(this,getPathToRoot(node),null,null);}}
        
    public void nodesWereRemoved(TreeNode node,int[] childIndices,
                                 Object[] removedChildren) {
        // Nothing is sent unless both the node and the index array are given; removedChildren is
        // passed on as received.
        if(node != null && childIndices != null) {
            fireTreeNodesRemoved(this, getPathToRoot(node),childIndices,
                                 removedChildren);}
    }
    public void nodesChanged(TreeNode node,int[] childIndices){
        if(node != null) {
            if (childIndices != null) {
                // Listed indices are resolved to their current children, so indices {0,2} give
                // [child 0, child 2]; an empty array sends nothing.
                int cCount = childIndices.length;
                if(cCount > 0) {
                    Object[] cChildren = new Object[cCount];
                for(int counter = 0; counter < cCount; counter++) {
                    cChildren[counter] = node.getChildAt(childIndices[counter]);}
                    fireTreeNodesChanged(this, getPathToRoot(node),
                                         childIndices, cChildren);}}
            else if (node == getRoot()) {
                fireTreeNodesChanged(this, getPathToRoot(node), null, null);}}}
    public void nodeStructureChanged(TreeNode node) {
        if (node != null) {
            fireTreeStructureChanged(this, getPathToRoot(node), null, null);}}

    public TreeNode[] getPathToRoot(TreeNode aNode) { 
        // Returns the nodes from the top ancestor down to aNode, or null for a null node.
        return getPathToRoot(aNode, 0);}
    //helper for the routine above
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        TreeNode[] retNodes;
        if(aNode == null) {
            if(depth == 0) return null;
            else retNodes = new TreeNode[depth];}
	else {
            depth++;
            if(aNode == getRoot())
                retNodes = new TreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;}
        return retNodes;}

//methods from OntInterface for VModels


    public Ontology.Element findElement(String id){
        // First searches direct children by id ignoring case, then recurses into children that are
        // OntInterfaces and returns the first hit; id must not be null, and every child must be an
        // Ontology.Element.
        Ontology.Element item=null;
        Ontology.Element e=null;
        for(Enumeration i=children();i.hasMoreElements();){
            e=(Ontology.Element)i.nextElement();
            if(id.equalsIgnoreCase(e.id())){item=e; break;}}
        if(item==null){
            for(Enumeration i=children();i.hasMoreElements();){
                e=(Ontology.Element)i.nextElement();
                if(e instanceof Ontology.OntInterface){
                    item=((Ontology.OntInterface)e).findElement(id);
                    if(item!=null){break;}}
            }}
        return item;}
    public static Ontology.OntInterface find(String name){
        Ontology.OntInterface oi=null;
        // Looks the name up in Ontology's registry; the cast requires whatever is found to be an
        // OntInterface.
        oi=(Ontology.OntInterface)Ontology.find(name);
        return oi;}

    public boolean contains(String name){return (findElement(name)!=null);}
    public void remove(Ontology.Element e){
        // Also clears the element's category, so it no longer names this model.
        elements().removeElement(e);
        e.category(null);}
    public void add(Instance i){
        // Removing before adding keeps a single copy and moves it to the end, so [a,b] plus a
        // gives [b,a].
        super.add(i);
        instances().removeElement(i);
        instances().addElement(i);}
    public void add(Ontology.Element e){
        // An element already filed under an Ontology is first taken out of it, then appended here
        // and given this model's id as its category.
        if(e.category()!=null){
            Ontology.OntInterface oi=find(e.category());
            if((oi!=null)&&(oi instanceof Ontology)){
                ((Ontology)oi).remove(e);}}
        elements().addElement(e);
        e.category(id());}
    public Vector elements(){
        if(elements==null){
            elements=new Vector();}
        return elements;}
    protected Vector elements(Vector v){
        // Replaces the element vector outright and returns the same vector.
        elements=v;
        return v;}

    public Vector flatten(){
        // Children that are Ontologies are replaced by their own flattened contents through
        // mergeVector; other children are appended in order.
        Vector v=new Vector();
        for(Enumeration i=children();i.hasMoreElements();){
            Object item=i.nextElement();
            if(item instanceof Ontology){
                v=QRGutils.mergeVector(v,((Ontology)item).flatten());}
            else{v.addElement(item);}}
        return v;}

    public void remove(Instance i){
        super.remove(i);
        // Keeps instances in step with the inherited removal.
        instances().removeElement(i);
        }

//model problems are kept under "PROBLEMS" as alternating cause/remark pairs
    public void clearProblems2(){set("PROBLEMS",new Vector());}
    public Vector problems2(){
        Vector v=(Vector)getVector("PROBLEMS");
        return v;}
    public Vector problems2(String cause,String remark){
        // A cause already present anywhere in the vector blocks the new pair, so two failures
        // sharing a cause keep only the first remark.
        Vector problems=problems2();
        if(!problems.contains(cause)){
            problems.addElement(cause);
            problems.addElement(remark);}
        return problems;}

    //bugs maps an id to ([Model or Instance],[Vector of problems])

    public Hashtable bugs(){
        // Created on first use, and again after clearbugs sets it to null.
        if (bugs == null){bugs = new Hashtable();}
        return bugs;}
    //clear all.
    public void clearbugs(){bugs=null;}
    /**
     * Removes only the entry for that id.
     */
    public void clearbugs(Instance i){bugs().remove(i.id());}
    public void clearbugs(Model m){bugs().remove(m.id());}

    public void setbugs(Instance i){
        // Each entry is a two-element vector [source, problems]; put replaces any earlier entry
        // for the same id.
        Vector lib=new Vector();
        lib.addElement(i);
        lib.addElement(i.problems());
        bugs().put(i.id(),lib);}
    public void setbugs(Model m){
        Vector lib=new Vector();
        lib.addElement(m);
        lib.addElement(m.problems2());
        bugs().put(m.id(),lib);}

    public Vector getbugs(String id){
        // Returns element 1 of the entry, or a new empty vector when there is no entry or no
        // problems; that empty vector is not stored.
        Vector lib= (Vector)bugs().get(id);
        Vector problems=null;
        if (lib != null){
            problems=(Vector)lib.elementAt(1);}
        if(problems==null){problems=new Vector();}
        return problems;}
    public Vector getbugs(Instance i){
        Vector lib= (Vector)bugs().get(i.id());
        Vector problems=null;
        if (lib != null){
            problems=(Vector)lib.elementAt(1);}
        if(problems==null){problems=new Vector();}
        return problems;}
    public Vector getbugs(Model m){
        Vector lib= (Vector)bugs().get(m.id());
        Vector problems=null;
        if (lib != null){
            problems=(Vector)lib.elementAt(1);}
        if(problems==null){problems=new Vector();}
        return problems;}

    //runs the selected checks in order and stops at the first one that fails.
    public boolean checkModel(long theseTests){
        // Starts true, so CHECKNONE runs nothing and returns true after clearing.
        boolean sanitary=true;
        // Clearing first makes the recorded problems reflect only this run; with flags 5
        // (TARGET|PROCESS) the target check runs, then the process check only if the target check
        // passed.
        clearProblems();
        if(sanitary && ((theseTests&CHECKTARGET)!=0)){
            sanitary=targetCheck();}
        if(sanitary && ((theseTests&CHECKSYNTAX)!=0)){
            sanitary=syntaxCheck();}
        if(sanitary && ((theseTests&CHECKPROCESS)!=0)){
            sanitary=processCheck();}
        if(sanitary && ((theseTests&CHECKINFLUENCE)!=0)){
            sanitary=influenceCheck();}
        if(sanitary && ((theseTests&CHECKQLOOP)!=0)){
            // The loop test reports true when a loop exists, so its result is inverted.
            sanitary=!hasQpropLoop();}
        if(sanitary && ((theseTests&CHECKABIGUITY)!=0)){
            sanitary=ambiguityCheck();}
        return sanitary;}

    public String target(){return getString("PROBLEM_STATEMENT");}
    /**
     * The target lives in the property "PROBLEM_STATEMENT"; set's result is cast to String.
     */
    public String target(String value){return (String)set("PROBLEM_STATEMENT",value);}

    //return false if there is no model problem statement
    public boolean targetCheck(){
        // An empty statement fails, adds Error #14 to the model's problems and files the model in
        // bugs.
        boolean sanitary=!target().equals("");
        if (!sanitary){
            problems2("Error #14","You must specify a problem statement in your model target.");
            setbugs(this);}
        return sanitary;}
    //return false if any of the instances do not satisfy the specification
    public boolean syntaxCheck(){
        boolean sanitary=true;
        for (Enumeration e = instances().elements();
            e.hasMoreElements();) {
            // checkInstance() is evaluated before the &&, so every instance is checked and
            // collects its problems even after one fails; swapping the operands would skip the
            // rest.
            sanitary=((Instance)e.nextElement()).checkInstance()&&sanitary;}
        return sanitary;}
    //check for processes
    public boolean processCheck(){
        boolean sanitary=false;
        Instance i=null;
        for (Enumeration e = instances().elements();
            e.hasMoreElements();){
            i=(Instance)e.nextElement();
            // Stops at the first PROCESS instance; a model with no instances fails.
            sanitary = sanitary||i.typep("PROCESS");
            if(sanitary){break;}}
        if(!sanitary){
            problems2("Error #15","You must have a Process in your model.");
            setbugs(this);}
        return sanitary;}
    //check for existence of direct influences
    public boolean influenceCheck(){
        boolean sanitary=false;
        Instance i=null;
        for (Enumeration e = instances().elements();
            e.hasMoreElements();){
            i=(Instance)e.nextElement();
            // Same search as processCheck, for a DIRECTINFLUENCE instance.
            sanitary = sanitary||i.typep("DIRECTINFLUENCE");
            if(sanitary){break;}}
        if(!sanitary){
            problems2("Error #15","You must have an Increases or Decreases in your model.");
            setbugs(this);}
        return sanitary;}

    //a quantity or process rate with both I+ and I- causal inputs is ambiguous
public boolean ambiguityCheck()
    {
        boolean good=true;
        Instance instance=null, inputinstance=null;

        // Each quantity attribute or process rate has its causal input ids resolved; ids that find
        // no instance are skipped, and an input counts as I+, I- or both.
        for(Enumeration inum=instances().elements();inum.hasMoreElements();){
            instance=(Instance)inum.nextElement();
            if(instance.typep("QUANTITY-ATTRIBUTE")
               || instance.typep("PROCESSRATE")){

                Vector vecPlus=new Vector();
                Vector vecNeg=new Vector();

                for(Enumeration i=instance.causalInputs().elements();i.hasMoreElements();){
                    String is=(String)i.nextElement();
                    if(is!=null){
                        inputinstance=findInstance(is);
                        if(inputinstance != null){
                            if(inputinstance.typep("I+")){
                                vecPlus.addElement(inputinstance);}
                            if(inputinstance.typep("I-")){
                                vecNeg.addElement(inputinstance);}}}}

                // if all inputs are of one type skip it!
                if(!(vecPlus.size()>0 && vecNeg.size()>0)){}
                else {
                    // Only the instance's problems are set here; no bugs entry is made, and the
                    // scan goes on through all instances.
                    instance.problems("Error #13.5",instance.name()+" is ambiguous.  It has both an increases and decreases as input at the same time. To fix, you can change the strength of the relationships or make an assumption about the parameter. (via Right-Click)");
                    good=false;}}}
        return good;}

    public void updatePeers(){
        Instance item=null;
        for (Enumeration e = instances().elements();
            e.hasMoreElements();) {
            // Each instance refreshes its peer in list order.
            item = (Instance)e.nextElement();
            item.updatePeer();}}

    //clears the problems of the model and of every instance.
    void clearProblems(){
        // Resets the bug table, the model's problem list and then each instance's problems.
        clearbugs();
        clearProblems2();
        for (Enumeration e = instances().elements(); e.hasMoreElements();) {
            ((Instance)e.nextElement()).clearProblems();}}

    boolean hasQpropLoop(){
        Instance item=null;
        boolean hasLoop=false;
        // Instances whose mark is below startmark count as unvisited, so old marks never need
        // resetting between checks.
        mark++;
        startmark=mark;
        for (Enumeration e=connections().elements();e.hasMoreElements();){
            // Every connection is cast to Instance; each INDIRECTINFLUENCE starts a search, and a
            // failed search bumps mark so the next search has its own value.
            item = (Instance)e.nextElement();
            if (item.typep("INDIRECTINFLUENCE")) {
                if (inQpropLoop(item)){
                    // mark still holds the failing search's value here, which markErrors uses to
                    // find the loop members.
                    markErrors();
                    hasLoop=true;
                    break;}
                else {mark++;}}}
        return hasLoop;}
    boolean inQpropLoop(Instance item){
        //already visited during this check.
        if (item.mark >= startmark) {
            return false;}
        (item).mark = mark;
        // Without an input the item cannot be fed by another influence.
        if ((item.input() == null) || item.input().equals("")) {
            return false;}
        Instance myInput=null;
        Instance myOutput=null;
        for (Enumeration e = connections().elements();
            e.hasMoreElements();) {
            // The walk goes backwards: a connection whose output equals this item's input feeds
            // it. For A (input y, output x) and B (input x, output y), starting at A reaches B and
            // then finds A already carrying the current mark, which reports a loop.
            myInput = (Instance)e.nextElement();
            if (item.input().equals(myInput.output()) &&
                myInput.typep("INDIRECTINFLUENCE")) {
                if (myInput.mark == mark) {
                    myOutput = findInstance(myInput.output());
                    return true;}
                else {
                    if (inQpropLoop(myInput)) {
                        return true;}}
            }}
        return false;}

    void markErrors(){
        // QPROP+ and QPROP- connections carrying the failing search's mark get a loop problem, as
        // does the instance named by their output when it is found; both are filed in bugs.
        for (Enumeration e = connections().elements();
            e.hasMoreElements();) {
            Instance item = (Instance)e.nextElement();
            if ((item.typep("QPROP+") ||
                 item.typep("QPROP-")) &&
                (item.mark == mark)) {
                item.problems("Error #??","This is part of a loop of influences");
                setbugs(item);
                Instance output = findInstance(item.output());
                if (output != null) {
                    output.problems("Error #???","This is part of a loop of influences");
                    setbugs(output);}}}}
}
