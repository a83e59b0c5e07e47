package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGutils;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The program's base: the shared preferences and the running controller. Each controller extends
 * VModel and overrides the model-editing calls it shows on screen.
 * (First form, enough for the data layer; the start-up and the rest of the model-editing calls
 * come with the full VModel.)
 */
public class VModel extends JPanel
  implements VModelConstants, VModelTypes, VModelTypes.VMController
{
  protected static VModelPreferences preferences = null;
  protected static VMController controller = null;

  public static VModelPreferences preferences() {
    if (preferences == null) preferences = new VModelPreferences(controller());
    return preferences;
  }

  public static VModelPreferences preferences(VModelPreferences prefs) {
    preferences = prefs;
    return preferences;
  }

  public static VMController controller() { return controller; }

  public static VMController controller(VMController c) {
    controller = c;
    return controller;
  }

  //  ---------------------------------------------------------------------------
  // VMController
  //  ---------------------------------------------------------------------------

  public void go() {}

  public void updatePreferences() {}

  public boolean quit() { return true; }

  public Model makeModel(boolean b) { return new Model(); }

  /** copies of the definition's instances, put into the model; element 0 is the main one */
  public Vector addDefinition(Model model, Definition definition) {
    Vector result = new Vector();
    Definition copy = new Definition(definition);
    Instance instance = null;
    for (Enumeration e = QRGutils.mergeVector(copy.connectors(), copy.connections()).elements(); e.hasMoreElements(); ) {
      instance = (Instance)e.nextElement();
      instance.model(model);
      model.add(instance);
      result.addElement(instance);
    }
    return result;
  }

  public Definition addToLibrary(Model model, Instance instance) {
    Definition definition = new Definition();
    definition.name(instance.name());
    definition.add(new Instance(instance));
    return definition;
  }

  public Instance connect(Instance relationship, Instance source, Instance target) {
    if (source != null) {
      relationship.input(source.id());
      source.connections().removeElement(relationship.id());
      source.connections().addElement(relationship.id());
    }
    if (target != null) {
      relationship.output(target.id());
      target.connections().removeElement(relationship.id());
      target.connections().addElement(relationship.id());
    }
    if (source != null && target != null && relationship.typep(HASATTRIBUTE)) source.addChild(target);
    return relationship;
  }

  public Instance connect(Model model, Instance relationship, Instance source, Instance target) {
    return connect(relationship, source, target);
  }

  public boolean checkModel(Model model, long checks) { return checkModel(model, checks, true); }

  public boolean checkModel(Model model, long checks, boolean reset) {
    boolean result = model.checkModel(checks, reset);
    updatePeers(model);
    return result;
  }

  public boolean simulate(Model model) { return false; }

  public void updatePeers(Model model) { model.updatePeers(); }

} // VModel
