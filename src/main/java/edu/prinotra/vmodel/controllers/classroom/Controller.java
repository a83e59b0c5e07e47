/*
 * Declares the operations the classroom user interface offers to its panels and dialogs: the
 * model, ontology, definition and window selections, closing and arranging model windows, adding
 * definitions, connecting instances, simulation and help. Classes in this package reach it by
 * casting VModel.controller() to this type, as VModelPreferencesDialog.gui() and
 * VModelSidePanel.controller() do.
 */
package edu.prinotra.vmodel.controllers.classroom;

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
    /**
     * Most properties come as a pair of overloads: the no-argument form reads the value, and the
     * one-argument form takes a new value of the same type and returns a value of that type.
     */
    VModel vmodel();

    VModel vmodel(VModel vModel);

    HTMLbrowser browser();

    VModelPreferencesDialog preferencesDialog();

    void saveImage(String fileName);

    Ontology selectedOntology();

    Ontology selectedOntology(Ontology ont);

    JFrame frame();

    int closeAllModels();

    int closeModel();

    int closeModel(ModelFrame mf, boolean checkSave);

    int closeModel(ModelFrame mf);

    void tileModelFrames();

    void cascadeModelFrames();

    /**
     * The side panel's toggle listeners call this read form and ignore its result.
     */
    ModelFrame selectedWindow();

    ModelFrame selectedWindow(ModelFrame cw);

    JComboBox openWindows();

    Model currentModel();

    Model currentModel(Model model);

    Model selectedModel();

    Model selectedModel(Model model);

    Definition selectedDefinition();

    Definition selectedDefinition(Definition def);

    Vector addDefinition(
            Model model, Definition definition, int jInstantiableKind, int jDefinition, boolean recursively, boolean suggest);

    Instance connect(
            Model model, Definition relation, Instance relationInstance, Instance category, int jInstantiableKind, int jDefinition, int kind, boolean suggest);

    void updateWidgets();

    HTMLpanel coachAskPanel();

    ModelOverviewDialog modelOverview();

    void saveHTML();

    String updateContextHelp();

    Model makeModel();

    void runSimulation(Model simulation);

    /**
     * Shows help on a library entry: the definition's own page, else the page named after the
     * topic.
     */
    void doHelpDialog(String kind, String topic, Definition definition, String file, String title);
}
