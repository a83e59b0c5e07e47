/*
 * Runs a scripted session. After a pause, it builds a heat-transfer model from BaseOntology
 * definitions, stores parts of it in the library and simulates it. It then logs the model and the
 * library as CML, saves preferences and the personal libraries, and quits. The parent constructor
 * must run first, because it stores self and the parent VModel before init. The no-argument
 * constructor only logs a debug message and leaves both null. selectedModel and currentModel share
 * one field.
 */
package edu.prinotra.vmodel.controllers;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;

import java.util.Enumeration;

public class TestController
	extends VModel
	implements VModel.VMController
	{

	public TestController(){
		QRGutils.debug("TestController", "Wrong Constructor Called!!!!!!!!!");
	}

	public TestController(VModel parent){
		self(this);
		vmodel(parent);
		init();
	}
	
	public void go(){
		// Waits about five seconds before building; any exception, interruption included, is
		// swallowed.
		try{Thread.sleep(5234);}catch(Exception e){}

		QRGutils.debug("TestController.go","Controller started.");
		Model model;
		// ontology() is called only for its effect, and its result is discarded.
		ontology();

		// make up an example relationship
		model = makeModel(true);
		Instance instance = null;
		Definition definition = null;

		// make a Thermal Object
		Instance thermalObject = (Instance)addDefinition(model, BaseOntology.entity).elementAt(0);
		// addDefinition returns a Vector, and its first element is cast to the new Instance; heat
		// and temperature both come from the amount definition.
		Instance thermalHeat = (Instance)addDefinition(model, BaseOntology.amount).elementAt(0);
		Instance thermalTemperature = (Instance)addDefinition(model, BaseOntology.amount).elementAt(0);

		rename(model, thermalObject, "Thermal Object", true);
		rename(model, thermalHeat, "Heat", true);
		rename(model, thermalTemperature, "Temperature", true);

		connect(model, BaseOntology.hasAttribute, thermalObject, thermalHeat);
		connect(model, BaseOntology.hasAttribute, thermalObject, thermalTemperature);
		// The qpropPlus link instance is kept so the next line can make it the dependent of a
		// requires link on the object.
		instance = connect(model, BaseOntology.qpropPlus, thermalHeat, thermalTemperature);
		connect(model, BaseOntology.requires, thermalObject, instance);

		// add to library
		Definition libraryThermalObject = addToLibrary(model, thermalObject);

		// make a thermal Source
		Instance thermalSource = thermalObject;
		// The source reuses the object's own instances rather than new ones, so renaming it on the
		// next line renames the object itself.
		Instance thermalSourceHeat = thermalHeat;
		Instance thermalSourceTemperature = thermalTemperature;

		rename(model, thermalSource, "Thermal Source", true);

		// make a thermal Sink
		Instance thermalSink = (Instance)addDefinition(model, libraryThermalObject).elementAt(0);

		// The sink is built from the library definition, so its Heat and Temperature parts are
		// found below by name among its children.
		rename(model, thermalSink, "Thermal Sink", true);

		Instance thermalSinkHeat = null;
		Instance thermalSinkTemperature = null;
		Enumeration enumeration = thermalSink.children();
		// Children with neither name are skipped; if two children share a name, the later one
		// wins.
		while(enumeration.hasMoreElements()){
			instance = (Instance)enumeration.nextElement();
			if(instance.name().equals("Heat")){
				thermalSinkHeat = instance;
			}
			if(instance.name().equals("Temperature")){
				thermalSinkTemperature = instance;
			}
		}

		Instance heatXchange = (Instance)addDefinition(model, BaseOntology.process).elementAt(0);
		rename(model, heatXchange, "Heat Transfer", true);

		Instance rateOfHeatXchange = (Instance)addDefinition(model, BaseOntology.rate).elementAt(0);
		rename(model, rateOfHeatXchange, "Rate of Heat Exchange", true);

////// Build the Heat Xchange Process
		connect(model, BaseOntology.hasParticipant, heatXchange, thermalSource);
		connect(model, BaseOntology.hasParticipant, heatXchange, thermalSink);

		// Each condition or causal link below is made a requirement of the Heat Transfer process.
		instance = connect(model, BaseOntology.touches, thermalSource,  thermalSink);
		connect(model, BaseOntology.requires, heatXchange, instance);

		instance = connect(model, BaseOntology.isGreaterThan, thermalSourceTemperature, thermalSinkTemperature);
		connect(model, BaseOntology.requires, heatXchange, instance);

		// The source temperature raises the rate, the sink temperature lowers it, and the rate
		// then drains source heat and feeds sink heat.
		instance = connect(model, BaseOntology.qpropPlus, thermalSourceTemperature, rateOfHeatXchange);
		connect(model, BaseOntology.requires, heatXchange, instance);

		instance = connect(model, BaseOntology.qpropMinus, thermalSinkTemperature, rateOfHeatXchange);
		connect(model, BaseOntology.requires, heatXchange, instance);

		instance = connect(model, BaseOntology.iMinus, rateOfHeatXchange, thermalSourceHeat);
		connect(model, BaseOntology.requires, heatXchange, instance);

		instance = connect(model, BaseOntology.iPlus, rateOfHeatXchange, thermalSinkHeat);
		connect(model, BaseOntology.requires, heatXchange, instance);

		// tidy up the names
		rename(model, thermalSource, "Source", true);
		// Short names are set only after every link is built and before the process goes to the
		// library.
		rename(model, thermalSink, "Sink", true);

		// add to library
		addToLibrary(model, heatXchange);

		// simulate
		simulate(model);

QRGutils.debug ("TestController.go", "CML model=" + model.toCML());
QRGutils.debug ("TestController.go", "myLibrary=" + myLibrary().toCML());

		// Ends the run by saving the libraries and preferences through quit.
		quit();
	
	}

	/**
	 * Saves local preferences and the six personal libraries under fixed names before the
	 * superclass quit, and always returns true.
	 */
	public boolean quit(){

		preferences();
		VModelPreferences.saveLocalPrefs();
		myProcesses().save("myProcesses");
		myEntities().save("myEntities");
		myThings().save("myThings");
		myMultipleThings().save("myMultipleThings");
		mySubstances().save("mySubstances");
		myAttributes().save("myAttributes");
		
		super.quit();
		return true;

	}

	protected TestController	self = null;
	public TestController	self(){
		return self;
	}
	public TestController	 self(TestController controller){
		self = controller;
		return controller;
	}

	protected VModel	vmodel = null;
	public VModel	vmodel(){
		return vmodel;
	}
	public VModel	vmodel(VModel parent){
		vmodel = parent;
		return parent;
	}

	protected Model currentModel = null;
	public Model	currentModel(){
		return currentModel;
	}

	public Model	currentModel(Model m){
		currentModel = m;
		return m;
	}

	/**
	 * Alias of currentModel, so selecting a model also makes it current.
	 */
	public Model	selectedModel(){
		return currentModel();
	}
	
	public Model	selectedModel(Model m){
		return currentModel(m);
	}

//methods to overide
	public int closeAllModels(){ return 0;}
	/**
	 * These stubs do nothing: closeModel returns 0 and addConnect returns null.
	 */
	public int closeModel(){ return 0;}
	public Instance addConnect(Model model, Definition relationship, Instance independent, Instance dependent, int x, int y, int orientation){ return null; }


//methods to ignore
	public void init(){}
	

}
