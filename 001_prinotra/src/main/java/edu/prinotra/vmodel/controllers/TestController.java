package edu.prinotra.vmodel.controllers;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;

import java.util.Enumeration;

/**
 * A controller that builds a fixed thermal model, simulates it, logs the CML and quits, without
 * any windows.
 */
public class TestController
		extends VModel
		implements VModel.VMController
{
	
	/**
	 * This constructor sets neither self nor vmodel; only the VModel constructor leaves the
	 * controller usable.
	 */
	public TestController()
	{
		QRGutils.debug("TestController",
										"Wrong Constructor Called!!!!!!!!!");
	}

	/**
	@param aParent a VModel object which is the parent VModel.
	*/
	public TestController(VModel aParent)
	{
		// self, then vmodel, then init: init runs last so it can rely on both references being
		// set.
		self(this);
		vmodel(aParent);
		init();
	}

	public void go()
	{
		try {
			// wait needs this object's monitor, which go does not hold here, so the call throws
			// and the empty catch swallows it; no delay happens.
			this.wait(10234);
		} catch (Exception e) {
		}
		QRGutils.debug("TestController.go",
										"Controller started.");

		// Make a couple of model elements to display right off the bat.
		Model newModel = null;

		Instance newAgent = null;
		Definition newProcess = null;

		// Ontology

		ontology();
		Definition libraryObject = null;
		Instance thermalObject = null;
		Instance thermalHeat = null;
		Instance thermalTemperature = null;

		newModel = makeModel(true);
		// Each addDefinition returns a vector whose first element is the new instance.
		thermalObject = (Instance)addDefinition(newModel, BaseOntology.entity).elementAt(0);
		thermalHeat = (Instance)addDefinition(newModel, BaseOntology.amount).elementAt(0);
		thermalTemperature = (Instance)addDefinition(newModel, BaseOntology.amount).elementAt(0);
		rename(newModel, thermalObject, "Thermal Object", true);
		rename(newModel, thermalHeat, "Heat", true);
		rename(newModel, thermalTemperature, "Temperature", true);
		connect(newModel, BaseOntology.hasAttribute, thermalObject, thermalHeat);
		connect(newModel, BaseOntology.hasAttribute, thermalObject, thermalTemperature);
		newAgent = connect(newModel, BaseOntology.qpropPlus, thermalHeat, thermalTemperature);
		connect(newModel, BaseOntology.requires, thermalObject, newAgent);
		libraryObject = addToLibrary(newModel, thermalObject);
		// These are aliases, not copies: renaming thermalSource also renames thermalObject.
		Instance thermalSource = thermalObject;
		Instance thermalSourceHeat = thermalHeat;
		Instance thermalSourceTemperature = thermalTemperature;
		rename(newModel, thermalSource, "Thermal Source", true);
		// Built from the library copy of the thermal object, so the sink gets its own Heat and
		// Temperature children, found by name below.
		Instance thermalSink = (Instance)addDefinition(newModel,
										libraryObject).elementAt(0);
		rename(newModel, thermalSink, "Thermal Sink", true);
		Instance thermalSinkHeat = null;
		Instance thermalSinkTemperature = null;
		Instance objectChild = null;
		String objectName = null;
		for (Enumeration children = thermalSink.children();
						children.hasMoreElements();) {
			objectChild = (Instance)children.nextElement();
			objectName = objectChild.name();
			// If a child is not named exactly "Heat" or "Temperature", the matching variable stays
			// null and the later connect calls receive null.
			if (objectName.equals("Heat"))
				thermalSinkHeat = objectChild;
			if (objectName.equals("Temperature"))
				thermalSinkTemperature = objectChild;
		}

		Instance heatXchange = (Instance)addDefinition(newModel,
										BaseOntology.process).elementAt(0);
		rename(newModel, heatXchange, "Heat Transfer", true);
		Instance rateOfHeatXchange = (Instance)addDefinition(newModel,
										BaseOntology.rate).elementAt(0);
		rename(newModel, rateOfHeatXchange, "Rate of Heat Exchange", true);
		newAgent = connect(newModel, BaseOntology.hasParticipant, heatXchange, thermalSource);
		newAgent = connect(newModel, BaseOntology.hasParticipant, heatXchange, thermalSink);
		newAgent = connect(newModel, BaseOntology.touches, thermalSource, thermalSink);
		// Each relation is attached to the heat transfer process as a requirement, so newAgent
		// must come from the connect call right before it.
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		newAgent = connect(newModel, BaseOntology.isGreaterThan, thermalSourceTemperature,
										thermalSinkTemperature);
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		newAgent = connect(newModel, BaseOntology.qpropPlus, thermalSourceTemperature,
										rateOfHeatXchange);
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		newAgent = connect(newModel, BaseOntology.qpropMinus, thermalSinkTemperature,
										rateOfHeatXchange);
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		newAgent = connect(newModel, BaseOntology.iMinus, rateOfHeatXchange,
										thermalSourceHeat);
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		newAgent = connect(newModel, BaseOntology.iPlus, rateOfHeatXchange, thermalSinkHeat);
		newAgent = connect(newModel, BaseOntology.requires, heatXchange, newAgent);
		// The short names are set only after the library copy of the thermal object was made, so
		// that copy keeps its earlier name.
		rename(newModel, thermalSource, "Source", true);
		rename(newModel, thermalSink, "Sink", true);
		addToLibrary(newModel, heatXchange);

		// Run a simulation
		simulate(newModel);

		// Log the CML
		QRGutils.debug("TestController.go",
										"CML model=" + newModel.toCML());
		QRGutils.debug("TestController.go",
										"myLibrary=" + myLibrary().toCML());
		quit();
	}

	/**
	Quit the VModel application.
	*/
	public boolean quit()
	{
		// Preferences are fetched before the local prefs are saved.
		VModel.preferences();
		VModelPreferences.saveLocalPrefs();
		// DEBUG
		myProcesses().save("myProcesses");
		myEntities().save("myEntities");
		myAttributes().save("myAttributes");
		// END DEBUG
		super.quit();
		return true;
	}

	/**
	<!-- VMODEL(AND OTHER) ELEMENTS OF VMODEL -->

	The private self reference of this controller.
	*/
	protected TestController self = null;

	/**
	Return the private self reference of this controller.
	@return the TestController object.
	*/
	public TestController self()
	{
		return this.self;
	}

	/**
	Set the private self reference of this VModelController.
	@param aController to be set to this controller's self.
	@return this controller object.
	*/
	public TestController self(TestController aController)
	{
		this.self = aController;
		return aController;
	}

	/**
	The private vmodel reference of this VMModelController.
	*/
	protected VModel vmodel = null;

	/**
	Return the private vmodel reference of this VMModelController.
	@return the vmodel VModel object.
	*/
	public VModel vmodel()
	{
		return this.vmodel;
	}

	/**
	Set the private vmodel reference of this VMModelController.
	@param aParent the parent VModel for this VMModelController.
	@return the vmodel VModel object.
	*/
	public VModel vmodel(VModel aParent)
	{
		this.vmodel = aParent;
		return aParent;
	}

	protected Model currentModel = null;

	public Model currentModel()
	{
		return currentModel;
	}

	public Model currentModel(Model aModel)
	{
		currentModel = aModel;
		return aModel;
	}

	public Model selectedModel()
	{
		return currentModel();
	}

	public Model selectedModel(Model aModel)
	{
		return currentModel(aModel);
	}

	public int closeAllModels()
	{
		// Does nothing and always returns 0; this controller has no open model windows to close.
		return 0;
	}

	public int closeModel()
	{
		return 0;
	}

	public Instance addConnect(Model currentModel,
									Definition aDefinition,
									Instance independent,
									Instance dependent,
									int initialX,
									int initialY,
									int newOrientation)
	{
		// Always returns null; the test run connects through connect, not this method.
		return null;
	}

	/**
	Initialize a controller with data from the model.
	*/
	public void init()
	{
		return;
	}

}
