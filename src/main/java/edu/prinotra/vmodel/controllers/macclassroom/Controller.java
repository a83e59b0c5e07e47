/*
 * Interface that a classroom controller implements on top of VModel.VMController. It exposes the
 * application frame, browser and dialogs, the selected ontology, model, definition and model
 * window, and operations to close, arrange, save and simulate models. Getters come paired with
 * same-named one-argument methods for the selected or current item. Code in this package reaches
 * it by casting VModel.controller(), as the preferences dialog does.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public interface Controller extends VModelConstants, VModel.VMController {

  VModel vmodel();

  VModel vmodel(VModel vModel);

  HTMLbrowser browser();

  VModelPreferencesDialog preferencesDialog();

  void saveImage(String path);

  Ontology selectedOntology();

  Ontology selectedOntology(Ontology ontology);

  JFrame frame();

  int closeAllModels();

  int closeModel();

  int closeModel(ModelFrame modelFrame, boolean force);

  int closeModel(ModelFrame modelFrame);

  void tileModelFrames();

  void cascadeModelFrames();

  ModelFrame selectedWindow();

  ModelFrame selectedWindow(ModelFrame window);

  JComboBox openWindows();

  Model currentModel();

  Model currentModel(Model model);

  Model selectedModel();

  Model selectedModel(Model model);

  Definition selectedDefinition();

  Definition selectedDefinition(Definition definition);

  /**
   * Element menu actions take element 0 of the returned Vector as the new Instance.
   */
  Vector addDefinition(
      Model model,
      Definition definition,
      int x,
      int y,
      boolean selectNew,
      boolean rebuild);

  Instance connect(
      Model model,
      Definition definition,
      Instance inst1,
      Instance inst2,
      int x,
      int y,
      int orientation,
      boolean undoable);

  void updateWidgets();

  HTMLpanel coachAskPanel();

  ModelOverviewDialog modelOverview();

  void saveHTML();

  String updateContextHelp();

  Model makeModel();

  void runSimulation(Model model);
}
