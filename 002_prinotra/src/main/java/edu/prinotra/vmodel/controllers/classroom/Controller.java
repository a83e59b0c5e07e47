/*
 * Declares what a classroom controller offers: access to the parent VModel, the HTML browser and
 * the preferences dialog, management of model frames and open windows, tracking of the selected
 * ontology, model and definition, and building models by adding definitions and connecting
 * instances.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public interface Controller
extends VModelConstants, VModel.VMController
{

VModel vmodel();
/**
 * Paired accessors follow one pattern: the no-argument form reads a value, and the one-argument
 * form takes a new one and returns that same type.
 */
VModel vmodel(VModel v);
HTMLbrowser browser();
VModelPreferencesDialog	preferencesDialog();

void saveImage(String fileName);

// selected Ontology
// may be differet from selected Model's ontology
Ontology selectedOntology();
Ontology selectedOntology(Ontology ontology);

JFrame frame();
int closeAllModels();
int closeModel();
/**
 * The closeModel overloads take the frame to close and, in one form, whether it must be saved;
 * each returns an int.
 */
int closeModel(ModelFrame mf, boolean needToSave);
int closeModel(ModelFrame mf);
void tileModelFrames();
void cascadeModelFrames();
ModelFrame selectedWindow();
ModelFrame selectedWindow(ModelFrame modelframe);
JComboBox openWindows();

// current and selected Model - usually the same
Model currentModel();
Model currentModel(Model m);
Model selectedModel();
Model selectedModel(Model m);

// selected Predicate - used to add Predicates to a Relationship
Definition selectedDefinition();
Definition selectedDefinition(Definition p);

Vector addDefinition(Model model,
                     Definition definition,
                     int x, int y,
                     boolean showInstance, boolean askNewName);
Instance connect(Model model,
                 Definition relationship,
                 Instance independent,
                 Instance dependent,
                 int orientation, int x, int y,
                 boolean askNewName);
void updateWidgets();
HTMLpanel coachAskPanel();
ModelOverviewDialog modelOverview();
void saveHTML();
String updateContextHelp();

Model makeModel();
}
