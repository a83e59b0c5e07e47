package edu.prinotra.vmodel.controllers.macclassroom;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.Peer;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.SoundCache;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class MacClassroom extends VModel implements Controller {

    protected HTMLbrowser browser = null;

    protected static ModelFrame selectedWindow = null;

    protected static Model currentModel = null;

    public Model makeModel() {
        Model result = super.makeModel(true);
        add(result);
        updateWidgets();
        result.set("USERID", VModel.preferences().getString("USERID"));
        result.set("USERNAME", VModel.preferences().getString("USERNAME"));
        result.set("USERMAIL", VModel.preferences().getString("userEmail"));
        if (result != null) {
            result.log("makeModel", "Model Created");
        }
        return result;
    }

    /**
     * Before the definition is built, each child's X and Y are rewritten as offsets from the
     * source peer. This lets addDefinition rebuild the layout at any click point. For example, a
     * parent at (100, 50) with a child at (130, 80) stores X=30, Y=30.
     */
    public Definition makeDefinition(Model model, Instance source) {
        Definition result = null;
        PeerElement peer = (PeerElement) source.peer();
        java.util.Enumeration enumeration = source.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            Instance child = (Instance) enumeration.nextElement();
            PeerElement childPeer = (PeerElement) child.peer();
            // Children without a peer keep whatever X and Y they already had.
            if (childPeer != null) {
                child.set("X", childPeer.getX() - peer.getX());
                child.set("Y", childPeer.getY() - peer.getY());
            }
        }
        result = super.makeDefinition(model, source);
        return result;
    }


    /**
     * Adds the definition at the click point and returns the vector from the two-argument
     * addDefinition; element 0 is the top-level instance.
     */
    public Vector addDefinition(Model model, Definition definition, int clickX, int clickY, boolean clearSelectedElement, boolean undop) {
        Vector result = addDefinition(model, definition);
        Instance instance = (Instance) result.elementAt(0);
        PeerElement peer = (PeerElement) instance.peer();
        String grrr = "";
        Instance childpeer = null;
        JComponent component = peer;
        // The peer stays hidden while it is scaled, added to the pane and positioned, and is shown
        // only once it is in place.
        component.setVisible(false);
        peer.scale(this.selectedWindow().modelPane().scale());
        this.selectedWindow().modelPane().componentpane().add(component);
        peer.setPosition(clickX, clickY);
        component.setVisible(true);
        // Children are placed at the click point plus the X and Y offsets that makeDefinition
        // stored relative to the parent peer.
        java.util.Enumeration enumeration = peer.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            childpeer = (Instance) enumeration.nextElement();
            grrr = childpeer.id();
            if (childpeer != null) {
                this.selectedWindow().modelPane().componentpane().add((Component) childpeer.peer());
                ((Component) childpeer.peer()).setVisible(true);
                ((PeerElement) childpeer.peer()).setPosition(clickX + childpeer.getInt("X"), clickY + childpeer.getInt("Y"));
            }
        }
        if (clearSelectedElement) {
            Librarian.selectedTree().clearSelection();
            Librarian.selectedDefinition(null);
        }
        instance.clearProblems();
        instance.checkInstance();
        // The undo arguments go in a fixed order: definition, instance, x, y, peer, then the full
        // result vector. The "addElement" action reads them by position.
        if (undop) {
            Vector undoArgs = new Vector();
            undoArgs.addElement(definition);
            undoArgs.addElement(instance);
            undoArgs.addElement(new Integer(clickX));
            undoArgs.addElement(new Integer(clickY));
            undoArgs.addElement(peer);
            undoArgs.addElement(result);
            selectedWindow().modelPane().doAction("addElement", undoArgs);
        }
        return result;
    }


    public Instance makeInstance(Instance prototype) {
        Instance result = super.makeInstance(prototype);
        return result;
    }

    /**
     * The protocol for creating a new instance for a specified
     * definition.
     */
    public Instance makeInstance(Model model, Instance prototype) {
        Instance result = super.makeInstance(model, prototype);
        if (result.typep("ENTITY")) {
            if (result.findKey("SKINNED") == null) {
                result.set("SKINNED", true);
            }
        }
        result.peer(makePeer(model, result));
        return result;
    }

    public Peer makePeer(Model model, Instance instance) {
        PeerElement result = new PeerElement(model, instance);
        // A model without a SCALE value reads as 0.0; that is treated as 1.0 so the peer is not
        // drawn at zero size.
        double s = model.getDouble("SCALE");
        if (s == 0.0) {
            s = 1.0;
        }
        result.scale(s);
        result.setLocation(instance.getInt("X-OFFSET"), instance.getInt("Y-OFFSET"));
        result.setVisible(!instance.getBoolean("HIDDEN"));
        // For relationships, ORIENTATION wins when it is present; otherwise ROTATION is used.
        if (result.typep("RELATIONSHIP")) {
            if (result.get("ORIENTATION") != null) {
                result.orientation(result.getInt("ORIENTATION"));
            } else {
                result.orientation(result.getInt("ROTATION"));
            }
        }
        this.selectedWindow().modelPane().componentpane().add(result);
        return result;
    }

    public void addInstance(Model model, Instance instance) {
        super.addInstance(model, instance);
        // The peer is added to the pane only when a window is selected and the instance already
        // has a peer.
        if ((this.selectedWindow() != null) && (instance.peer() != null)) {
            this.selectedWindow().modelPane().componentpane().add((PeerElement) instance.peer());
            this.selectedWindow.modelPane().repaint();
            instance.updatePeer();
        }
    }

    public void addInstance(Model model, Vector instanceVector) {
        super.addInstance(model, instanceVector);
    }

    public void removeInstance(Model model, Instance instance) {
        // The peer is deselected and removed from the pane before the model drops the instance.
        this.selectedWindow().modelPane().select((PeerElement) instance.peer(), false);
        this.selectedWindow().modelPane().componentpane().remove((PeerElement) instance.peer());
        this.selectedWindow().modelPane().repaint();
        super.removeInstance(model, instance);
    }

    public void removeInstance(Model model, Vector instanceVector) {
        super.removeInstance(model, instanceVector);
    }

    /**
     * Deletes every selected component and records enough to undo it: the instances, plus the id,
     * input and output of every relationship that touched them.
     */
    public void delete(boolean undop) {
        Vector instances = new Vector();
        Vector connects = new Vector();
        Vector relationships = new Vector();
        Vector mumble = null;
        Vector grumble = null;
        Instance bumble = null;
        PeerElement peer = null;
        Instance instance = null;
        Model model = null;
        java.util.Enumeration enumeration = this.selectedWindow().modelPane().selectedComponents().elements();
        while (enumeration.hasMoreElements()) {
            peer = (PeerElement) enumeration.nextElement();
            instances.addElement(peer.instance());
        }
        // While this loop runs, the HAS-ATTRIBUTE relationships leaving each selected entity are
        // appended to the same vector. A Vector enumeration also reaches elements added during
        // iteration, so those relationships get removed as well.
        java.util.Enumeration childEnum = instances.elements();
        while (childEnum.hasMoreElements()) {
            instance = (Instance) childEnum.nextElement();
            if (instance.typep("ENTITY")) {
                java.util.Enumeration stuff = instance.outputs().elements();
                while (stuff.hasMoreElements()) {
                    bumble = currentModel().findInstance((String) stuff.nextElement());
                    if (bumble.typep("HAS-ATTRIBUTE")) {
                        instances.addElement(bumble);
                    }
                }
            }
        }
        java.util.Enumeration instanceEnum = instances.elements();
        while (instanceEnum.hasMoreElements()) {
            instance = (Instance) instanceEnum.nextElement();
            model = instance.model();
            peer = (PeerElement) instance.peer();
            if (instance.typep("RELATIONSHIP")) {
                if (!relationships.contains(instance)) {
                    relationships.addElement(instance);
                }
            }
            /* Collect the connected relationships so their connections can be restored on undo. */
            java.util.Enumeration inps = instance.inputs().elements();
            while (inps.hasMoreElements()) {
                bumble = model.findInstance((String) inps.nextElement());
                if ((bumble != null) && !relationships.contains(bumble)) {
                    relationships.addElement(bumble);
                }
            }
            // Outputs are followed only for non-relationships. A relationship's own output is a
            // target element, not a connected relationship.
            if (!instance.typep("RELATIONSHIP")) {
                java.util.Enumeration outps = instance.outputs().elements();
                while (outps.hasMoreElements()) {
                    bumble = model.findInstance((String) outps.nextElement());
                    if ((bumble != null) && !relationships.contains(bumble)) {
                        relationships.addElement(bumble);
                    }
                }
            }
            /* De-select and remove the component from the component pane. */
            this.selectedWindow().modelPane().select(peer, false);
            peer.setVisible(false);
            this.selectedWindow().modelPane().componentpane().remove(peer);
        }
        // Each connection is captured as [id, input, output] before removeInstance runs, while the
        // ends are still set.
        java.util.Enumeration rels = relationships.elements();
        while (rels.hasMoreElements()) {
            bumble = (Instance) rels.nextElement();
            mumble = new Vector();
            mumble.addElement(bumble.id());
            mumble.addElement(bumble.input());
            mumble.addElement(bumble.output());
            connects.addElement(mumble);
        }
        /* Remove the selected instances from the current model. */
        removeInstance(currentModel(), instances);
        /* add this operation to the undo stack */
        if (undop) {
            Vector undoArgs = new Vector();
            undoArgs.addElement(instances);
            undoArgs.addElement(connects);
            selectedWindow().modelPane().doAction("removeElement", undoArgs);
        }
        updateWidgets();
    }

    public void rename(Model model, Instance instance, String name, boolean logp) {
        super.rename(model, instance, name, logp);
        instance.updatePeer();
    }

    public void resetState(Model model) {
        super.resetState(model);
    }

    public void updatePeers(Model model) {
        super.updatePeers(model);
    }

    /**
     * Adds the direct influences reached through the process's rates, and the
     * entities owning their target quantities, as children of the process.
     */
    public void rechildProcess(Model model, Instance process) {
        java.util.Enumeration enumeration = process.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            Instance r = (Instance) enumeration.nextElement();
            if (r.typep("DIRECTINFLUENCE")) {
                Instance out = model.findInstance(r.output());
                if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                    Instance entity = (Instance) out.parentInstances().elementAt(0);
                    process.addChild(entity);
                }
            } else if (r.typep("RATE")) {
                java.util.Enumeration enum2 = r.causalOutputs().elements();
                while (enum2.hasMoreElements()) {
                    Instance r2 = (Instance) enum2.nextElement();
                    if (r2.typep("DIRECTINFLUENCE")) {
                        process.addChild(r2);
                        Instance out = model.findInstance(r2.output());
                        if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                            Instance entity = (Instance) out.parentInstances().elementAt(0);
                            process.addChild(entity);
                        }
                    }
                }
            }
        }
    }

    /**
     * The protocol for connecting a relationship from a source to a target,
     * regrouping the children of the processes and entities involved.
     */
    public Instance connect(Model model, Instance relationship, Instance source, Instance target) {
        Instance result = null;
        Instance mumble = null;
        // If the relationship is already attached, the old ends are undone first. A direct
        // influence leaving a process takes itself, its output and the output's owning entity out
        // of that process, and then the process children are rebuilt from what remains.
        if ((relationship.input() != null) && (!relationship.input().equalsIgnoreCase(""))) {
            mumble = model.findInstance(relationship.input());
            if (mumble != null) {
                if (relationship.typep("DIRECTINFLUENCE") && (mumble.typep("PROCESS"))) {
                    mumble.removeChild(relationship);
                    mumble.removeChild(model.findInstance(relationship.output()));
                    Instance out = model.findInstance(relationship.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        mumble.removeChild(entity);
                    }
                    rechildProcess(model, mumble);
                }
            } 
            else {
                QRGutils.debug("MacClassroom.connect", "Could not find input during disconnect. " + "input=" + relationship.input());
            }
        }
        if ((relationship.output() != null) && (!relationship.output().equalsIgnoreCase(""))) {
            mumble = model.findInstance(relationship.output());
            if (mumble == null) {
                QRGutils.debug("MacClassroom.connect", "Could not find output during disconnect. " + "output=" + relationship.output());
            }
        }
        // An indirect influence is always taken out of its current first parent, then regrouped
        // below.
        if (relationship.typep("INDIRECTINFLUENCE") && (!relationship.parentInstances().isEmpty())) {
            Instance e1 = (Instance) relationship.parentInstances().elementAt(0);
            e1.removeChild(relationship);
        }
        // A process gaining a rate adopts every direct influence the rate drives, plus the
        // entities owning the influenced quantities.
        if (relationship.typep("HAS-ATTRIBUTE") && (source != null) && source.typep("PROCESS") && ((target != null) && target.typep("RATE"))) {
            java.util.Enumeration enumeration = target.causalOutputs().elements();
            while (enumeration.hasMoreElements()) {
                Instance r = (Instance) enumeration.nextElement();
                if (r.typep("DIRECTINFLUENCE")) {
                    source.addChild(r);
                    Instance out = model.findInstance(r.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        source.addChild(entity);
                    }
                }
            }
        }
        // An entity gaining a quantity attribute adopts the direct influences feeding that
        // quantity, plus their target entities. Names that do not resolve to an instance are
        // skipped.
        if (relationship.typep("HAS-ATTRIBUTE") && (source != null) && source.typep("ENTITY") && ((target != null) && target.typep("QUANTITY-ATTRIBUTE"))) {
            java.util.Enumeration enumeration = target.causalInputs().elements();
            while (enumeration.hasMoreElements()) {
                Instance r = model.findInstance((String) enumeration.nextElement());
                if ((r != null) && r.typep("DIRECTINFLUENCE")) {
                    source.addChild(r);
                    Instance out = model.findInstance(r.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        source.addChild(entity);
                    }
                }
            }
        }
        // An indirect influence between two quantities is grouped under the entity that encloses
        // both. That is the shared owner if both have the same one, else whichever owner is the
        // other's first parent, else a common grandparent. If none of these holds, it stays
        // ungrouped.
        if (relationship.typep("INDIRECTINFLUENCE") && (source != null) && source.typep("QUANTITY-ATTRIBUTE") && (!source.parentInstances().isEmpty()) && ((target != null) && target.typep("QUANTITY-ATTRIBUTE")) && (!target.parentInstances().isEmpty())) {
            Instance e1 = (Instance) source.parentInstances().elementAt(0);
            Instance e2 = (Instance) target.parentInstances().elementAt(0);
            if (e1 == e2) {
                e1.addChild(relationship);
            } 
            else {
                Instance e3 = null;
                if (!e1.parentInstances().isEmpty()) {
                    e3 = (Instance) e1.parentInstances().elementAt(0);
                }
                Instance e4 = null;
                if (!e2.parentInstances().isEmpty()) {
                    e4 = (Instance) e2.parentInstances().elementAt(0);
                }
                if (e1 == e4) {
                    e1.addChild(relationship);
                } 
                else if (e2 == e3) {
                    e2.addChild(relationship);
                } 
                else if ((e4 != null) && (e4 == e3)) {
                    e4.addChild(relationship);
                }
            }
        }
        // Grouping happens before the base connect. Problems for the relationship and both ends
        // are then re-checked and their peers redrawn.
        result = super.connect(model, relationship, source, target);
        relationship.clearProblems();
        relationship.checkInstance();
        relationship.updatePeer();
        if (source != null) {
            source.clearProblems();
            source.checkInstance();
            source.updatePeer();
        }
        if (target != null) {
            target.clearProblems();
            target.checkInstance();
            target.updatePeer();
        }
        return result;
    }

    /**
     * The protocol for creating a relationship from a definition and connecting
     * it, swapping its ends when they were given in the wrong order.
     */
    public Instance connect(Model model, Definition relationship, Instance independent, Instance dependent, int x, int y, int orientation, boolean undop) {
        // The relationship is added without clearing the library selection's undo entry. This
        // whole connect is recorded as one "addConnect" action below.
        Vector result = addDefinition(model, relationship, x, y, true, false);
        Instance instance = (Instance) result.elementAt(0);
        PeerElement peerElement = (PeerElement) instance.peer();
        boolean flip_p = false;
        // Stores the orientation the peer actually took, so undo restores that value rather than
        // the one requested.
        orientation = peerElement.orientation(orientation);
        // Ends given in the wrong order are swapped. HAS-ATTRIBUTE wants the entity first,
        // HAS-PARTICIPANT wants the process first, and PARTICIPATESIN wants the process second. A
        // swap beeps and flips the drawn peer.
        if (relationship.typep("HAS-ATTRIBUTE")) {
            if (!independent.typep("ENTITY") && dependent.typep("ENTITY")) {
                Instance foo = independent;
                independent = dependent;
                dependent = foo;
                flip_p = true;
            }
        } 
        else if (relationship.typep("HAS-PARTICIPANT")) {
            if (!independent.typep("PROCESS") && dependent.typep("PROCESS")) {
                Instance foo = independent;
                independent = dependent;
                dependent = foo;
                flip_p = true;
            }
        } 
        else if (relationship.typep("PARTICIPATESIN") && independent.typep("PROCESS") && !dependent.typep("PROCESS")) {
            Instance foo = independent;
            independent = dependent;
            dependent = foo;
            flip_p = true;
        }
        connect(model, instance, independent, dependent);
        if (flip_p) {
            QRGutils.beep();
            ((PeerElement) instance.peer()).flip();
        }
        /* add this operation to the undo stack */
        if (undop) {
            Vector undoArgs = new Vector();
            undoArgs.addElement(relationship);
            undoArgs.addElement(instance);
            undoArgs.addElement(peerElement);
            undoArgs.addElement(independent);
            undoArgs.addElement(dependent);
            undoArgs.addElement(new Integer(x));
            undoArgs.addElement(new Integer(y));
            undoArgs.addElement(new Integer(orientation));
            selectedWindow().modelPane().doAction("addConnect", undoArgs);
        }
        return instance;
    }

    public void about() {
        browser().setTitle("About " + QRGutils.projectName() + " v" + QRGutils.projectVersion());
        browser().setSize(340, 400);
        browser().setLocation(QRGutils.center(browser().getSize()));
        browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "about.html");
    }

    public void help() {
        browser().setTitle("VModel Help");
        browser().setSize(800, 600);
        browser().setLocation(QRGutils.center(browser().getSize()));
        browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "index.htm");
    }

    public void shortcutHelp() {
        browser().setTitle("VModel Help");
        browser().setSize(800, 600);
        browser().setLocation(QRGutils.center(browser().getSize()));
        browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "keys.htm");
    }

    /**
     * The repaint is queued on the Swing event thread, so callers on other threads can use this.
     */
    public void refresh() {
        Runnable doStuff = new Runnable() {
            public void run() {
                if (selectedWindow() != null) {
                    selectedWindow().modelPane().drawpane().repaint();
                }
            }
        };
        SwingUtilities.invokeLater(doStuff);
    }


    public boolean simulate(Model model) {
        boolean result = false;
        // The simulation runs only when the grammar check passes. Highlights from an earlier run
        // are cleared first.
        if (checkModel(model, Model.CHECKGRAMMAR, true)) {
            java.util.Enumeration instances = model.instances().elements();
            while (instances.hasMoreElements()) {
                ((Instance) instances.nextElement()).set("HIGHLIGHTED", false);
            }
            refresh();
            result = super.simulate(model);
            refresh();
        }
        // The two-second pause runs whether or not the simulation ran.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            QRGutils.debug("MacClassroom.getEffect", "not sleeping");
            QRGutils.debugStackTrace(e);
        }
        // With sound on: a clap means success with no bugs, a second sound means success with
        // bugs, and "Aww" means the grammar check or the simulation failed.
        if (result && VModel.preferences().getBoolean("SOUND") && model.bugs().isEmpty()) {
            edu.prinotra.vmodel.controllers.common.SoundCache.playSound("CLAP.au");
        }
        else if (result && VModel.preferences().getBoolean("SOUND") && !model.bugs().isEmpty()) {
            edu.prinotra.vmodel.controllers.common.SoundCache.playSound("sci_fi_gun.au");
        }
        else {
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Aww.au");
            }
        }
        updateWidgets();
        return result;
    }


    public void finalizeState(edu.prinotra.vmodel.Instance attribute, String state) {
        String prediction = attribute.predictedState();
        // An empty or UNKNOWN prediction gets the neutral sound. A prediction matching the state,
        // compared case-insensitively, gets a cheer. Any other prediction gets a buzzer.
        if (prediction.equals("") || (prediction.equalsIgnoreCase("UNKNOWN"))) {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("mumble.au");
            }
        } else if (prediction.equalsIgnoreCase(state)) {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("CHEER.au");
            }
        } else {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Buzzer.au");
            }
        }
        // The half-second pause lets the sound and the state change be seen one step at a time.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            QRGutils.debug("MacClassroom.getEffect", "not sleeping");
            QRGutils.debugStackTrace(e);
        }
        refresh();
    }

    /**
     * Animates one influence after computing it: the input is lit, then the relationship, then the
     * output, with half a second between steps. Nothing is animated when the output cannot be
     * found.
     */
    public String getEffect(Model model, Instance instance) {
        String result = super.getEffect(model, instance);
        Instance relationship = instance;
        Instance inputInstance = model.findInstance(instance.input());
        Instance outputInstance = model.findInstance(instance.output());
        if (outputInstance == null) {
            /* do nothing */
        } else {
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("mumble.au");
            }
            if (inputInstance != null) {
              inputInstance.set("HIGHLIGHTED", true);
            }
            /* Light up the influencing element */
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
            /* Assert the influence on the affected element */
            relationship.set("HIGHLIGHTED", true);
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
            /* Light up the affected element */
            outputInstance.predictedState();
            outputInstance.set("HIGHLIGHTED", true);
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
        }
        return result;
    }

    public Definition addToLibrary(Model model, Instance instance) {
        Definition result = super.addToLibrary(model, instance);
        if (result != null) {
            result.set("ONTDELETABLE", true);
            result.set("NOONTHELP", true);
            Ontology ontology = null;
            // The first matching type wins. MULTIPLETHING is tested before THING, and THING before
            // ENTITY, so an instance matching several goes to the earlier shelf. Unmatched types
            // fall back to the whole library.
            if (instance.typep("PROCESS")) {
                ontology = myProcesses();
            } 
            else if (instance.typep("SUBSTANCE")) {
                ontology = mySubstances();
            } 
            else if (instance.typep("MULTIPLETHING")) {
                ontology = myMultipleThings();
            } 
            else if (instance.typep("THING")) {
                ontology = myThings();
            } 
            else if (instance.typep("ENTITY")) {
                ontology = myEntities();
            } 
            else if (instance.typep("MODEL")) {
                ontology = myModels();
            } 
            else if (instance.typep("ATTRIBUTE")) {
                ontology = myAttributes();
            } 
            else {
                ontology = myLibrary();
            }
            // The library reloads from the chosen shelf, and both trees are re-expanded so the new
            // entry is visible.
            if (ontology != null) {
                myLibrary().reload(ontology);
                edu.prinotra.vmodel.controllers.macclassroom.Librarian.expandTree(Librarian.selectedTree());
                edu.prinotra.vmodel.controllers.macclassroom.Librarian.expandTree(Librarian.libraryJTree());
            }
        }
        return result;
    }

    public Definition addToLibrary(Model model, Vector stuff) {
        Definition result = null;
     	String name = JOptionPane.showInputDialog("What should I call this stuff in the Library?");   
        // A cancelled name dialog returns null; nothing is added and the user hears a beep.
        if (name != null) {
          result = super.addToLibrary(model, stuff);
          result.name(name);
          if (result != null) {
              result.set("ONTDELETABLE", true);
              result.set("NOONTHELP", true);
              // Grouped stuff always goes on the entities shelf.
              Ontology ontology = myEntities();
              if (ontology != null) {
                  myLibrary().reload(ontology);
                  Librarian.expandTree(Librarian.selectedTree());
                  Librarian.expandTree(Librarian.libraryJTree());
              }
          }
        }
        else {
          QRGutils.beep();
        }
        return result;
    }

	
 	public static boolean simRunning = false;


    /**
     * Runs the simulation on a separate thread; mouse clicks on the diagram
     * only beep while it runs.
     */
    public synchronized void runSimulation(final Model model) {
        if (simRunning) {
			return;
        }
        else {
          simRunning = true;
        }
        // While the simulation runs, this listener on the drawing pane answers presses, releases
        // and clicks with a beep.
        final MouseInputAdapter listen = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                QRGutils.beep();
            }

            public void mouseReleased(MouseEvent e) {
                QRGutils.beep();
            }

            public void mouseClicked(MouseEvent e) {
                QRGutils.beep();
            }
        };
        final Model m = model;
        try {
            // The worker thread queues the listener setup and repaint. It then waits on the event
            // thread for the simulation, and after that for the result display. Each step finishes
            // before the next one starts.
            Thread t = new Thread() {
                public void run() {
                    Runnable doStuff = new Runnable() {
                        public void run() {
                            if (m != null) {
                                selectedWindow().modelPane().drawpane().addMouseListener(listen);
                            }
                            if (selectedWindow() != null) {
                                selectedWindow().modelPane().drawpane().repaint();
                            }
                            
                        }
                    };
                    SwingUtilities.invokeLater(doStuff);
                    Runnable doSimulation = new Runnable() {
                        public void run() {
                            if (simulate(m)) {
                                    m.log("runSimulation", "Simulation Completed");
                            }
                            // Bug prediction runs whether or not the simulation succeeded;
                            // simRunning is cleared afterwards.
                            m.predictBugs();
                            simRunning = false;
                        }
                    };
                    try {
                        SwingUtilities.invokeAndWait(doSimulation);
                    } catch (Exception e) {}
                    Runnable doStuff2 = new Runnable() {
                        public void run() {
                            if (selectedWindow() != null) {
                                selectedWindow().modelPane().drawpane().repaint();
                            }
                            // With no bugs, any open bug window is closed. With bugs, the BUGS
                            // preference decides. BUGSHIDE shows nothing. BUGSREPEAT leaves the
                            // bug display open. Any other value gets the display and closes it
                            // straight away.
                            if (m.bugs().isEmpty()) {
                                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("alm_gospel_clap_0_47.au");
                                    edu.prinotra.vmodel.components.DiagramBugs displayBugs = m.displayBugs();
                                    if (displayBugs != null) {
                                        displayBugs.dispose();
                                    }
                            } else {
                                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Aww.au");
                                if (VModel.preferences().getInt("BUGS") != Model.BUGSHIDE) {
                                    if (m != null) {
                                        if (VModel.preferences().getInt("BUGS") == Model.BUGSREPEAT) {
                                            m.displayBugs();
                                        } 
                                        else {
                                            edu.prinotra.vmodel.components.DiagramBugs displayBugs = m.displayBugs();
                                            if (displayBugs != null) {
                                                displayBugs.dispose();
                                            }
                                        }
                                    }
                                }
                            }
                            updateWidgets();
                        }
                    };
                    try {
                        SwingUtilities.invokeAndWait(doStuff2);
                    } 
                    catch (Exception e) {}
                }
            };
            t.start();
        } 
        catch (Exception e) {}
        simRunning = false;
    }

}
