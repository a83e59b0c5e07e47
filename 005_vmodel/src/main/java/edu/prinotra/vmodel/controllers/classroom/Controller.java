/*
 * Declares what a classroom controller offers on top of VModel.VMController and the shared
 * VModelConstants: access to the VModel, HTML browser, preferences dialog and main frame. It also
 * covers selection state for ontology, model window, model and definition, closing and arranging
 * model frames, adding definitions and connecting instances, and saving, exporting or simulating
 * models. Most state is exposed as overload pairs: a no-argument accessor and a one-argument form
 * that takes the new value and returns the same type.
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
import edu.prinotra.vmodel.controllers.common.VModelPreferencesDialog;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

/*
Interface: Controller
A Controller (MVC pattern) controls the interface between
the user and the VModel.  A Controller is also a
VMController according to the VModel specification, and
is therefore responsible for controller actions initialized
by the VModel.
@see VModel
@see VModel.VMController
*/

public interface Controller
extends VModelConstants,
        VModel.VMController {

    public VModel vmodel();

    /**
     * The one-argument form of vmodel(); its return has the same type as the accessor's.
     */
    public VModel vmodel(VModel vmodel);

    public HTMLbrowser browser();

    public VModelPreferencesDialog preferencesDialog();

    public void saveImage(final String directory);

    public Ontology selectedOntology();

    public Ontology selectedOntology(Ontology ontology);

    public JFrame frame();

    /**
     * The close methods report their outcome as an int rather than a boolean.
     */
    public int closeAllModels();

    public int closeModel();

    /**
     * The isForcedClose flag separates a forced close from an ordinary one; the one-argument
     * overload takes only the window.
     */
    public int closeModel(final ModelFrame window, boolean isForcedClose);

    public int closeModel(final ModelFrame window);

    public void tileModelFrames();

    public void cascadeModelFrames();

    public ModelFrame selectedWindow();

    public ModelFrame selectedWindow(ModelFrame new_window);

    /**
     * Open windows are exposed as a Swing combo box, not as a collection.
     */
    public JComboBox openWindows();

    public Model currentModel();

    public Model currentModel(Model new_model);

    public Model selectedModel();

    public Model selectedModel(Model new_model);

    public Definition selectedDefinition();

    public Definition selectedDefinition(Definition new_definition);

    /**
     * The two boolean flags choose whether the label and the value are edited, and the result is
     * an untyped Vector.
     */
    public Vector addDefinition(Model model,
				Definition definition,
				int context_index,
				int probe,
				boolean edit_label,
				boolean edit_value);

    /**
     * Links a source and a target instance under a definition with a qualitative and a
     * quantitative value; update_model chooses whether the model is updated as part of the call.
     */
    public Instance connect(Model model,
                            Definition definition,
                            Instance source_instance,
                            Instance target_instance,
                            int qualitative_value,
                            int quantitative_value,
                            int context_index,
                            boolean update_model);

    public void updateWidgets();

    public HTMLpanel coachAskPanel();
    
    public ModelOverviewDialog modelOverview();

    public void saveHTML();

    public String updateContextHelp();

    public Model makeModel();

    public void runSimulation(Model model);

}
