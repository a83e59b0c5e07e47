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

	/**
	 * The classroom controller contract. Besides model access it gives the dialogs, browser, frame
	 * and window handling that classroom parts call.
	 */
	public interface Controller extends VModelConstants, VModel.VMController {


	/**
	<!-- VMODEL(AND OTHER) ELEMENTS OF VMODEL -->

	The private vmodel reference of this VMModelController.
	*/
	public VModel vmodel();

	/**
	Set the private vmodel reference of this VMModelController.
	@param aParent the parent VModel for this VMModelController.
	@return the vmodel VModel object.
	*/
	public VModel vmodel(VModel aParent);
	
	public HTMLbrowser browser();
		
	/**
	The preferences dialog for this VMController.

	*/
	public VModelPreferencesDialog preferencesDialog();

	public void saveImage(String fileName);

	/**
	The selected ontology.
	@return the selected ontology.
	*/
	public Ontology selectedOntology();

	/**
	A setter for the selected ontology.
	@param anOntology the selected ontology to set on VMController.
	@return the selected ontology.
	*/
	public Ontology selectedOntology(Ontology anOntology);

	/**
	The application's frame.
	@return the VModel's JFrame.
	*/
	public JFrame frame();

	/**
	Close down all the open models.
	@return a status code.
	*/
	public int closeAllModels();

	/**
	Close down the selectedModel.
	@return a status code.
	*/
	public int closeModel();

	/**
	 * Close the given model window.
	 * @return a status code.
	 */
	public int closeModel(ModelFrame modelFrame, boolean allowCancel);
		/**
	 * Close the given model window.
	 * @return a status code.
	 */
	public int closeModel(ModelFrame modelFrame);

	/**
	 * Arrange all the model windows in a tile pattern.
	 */
	public void tileModelFrames();

	/**
	 * Arrange all the model windows in a cascade.
	 */
	public void cascadeModelFrames();

	/**
	 * The currently selected window.
	 * @return the selected window.
	 */
	public ModelFrame selectedWindow();

	/**
	 * Set the currently selected window.
	 * @param newlySelectedWindow the currently selected window.
	 * @return newlySelectedWindow.
	 */
	public ModelFrame selectedWindow(ModelFrame newlySelectedWindow);

	public JComboBox openWindows();

	// Model Access Methods

	/**
	The currently in focus model.
	@return the currentModel.
	*/
	public Model currentModel();

	/**
	A setter for the currently in focus model.
	@param newCurrentModel a model to be set up as the currentModel.
	*/
	public Model currentModel(Model newCurrentModel);

	/**
	The currently in focus model.
	@return the selectedModel.
	*/
	public Model selectedModel();

	/**
	The currently in focus model.
	@param aModel a model to be set as the selectedModel.
	@return aModel, the model just set as the selectedModel.
	*/
	public Model selectedModel(Model aModel);
	
	public Definition selectedDefinition();

	public Definition selectedDefinition(Definition aDefinition);
	
	/**
	 * Returns a vector; in TestController's use the first element is the newly added instance.
	 */
	public Vector addDefinition(Model currentModel,
    																		Definition newDefinition,
																				int initialX,
																				int initialY,
																				boolean showDefinition,
																				boolean followRequires);
	
	/**
	 * Returns the instance that stands for the new relation, so it can in turn be the dependent of
	 * a later connect, as TestController does with requires.
	 */
	public Instance connect(Model currentModel,
																		 Definition aDefinition,
																		 Instance independent,
																		 Instance dependent,
																		 int initialX,
																		 int initialY,
																		 int newOrientation,
																		 boolean myComponent);
	
	/**
	Update the appearance of the main application window to reflect the current state of the model.
	*/
	public void updateWidgets();

	/**
	The coach's ask panel.
	@return an HTML panel.
	*/
	public HTMLpanel coachAskPanel();
	
	public ModelOverviewDialog modelOverview();
	
	public void saveHTML();

	public String updateContextHelp();
	
}
