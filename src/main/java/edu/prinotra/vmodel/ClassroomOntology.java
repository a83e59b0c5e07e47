/*
 * Builds the classroom palette of modelling building blocks: a top-level Process definition plus
 * four category ontologies (Basic Stuff, Parameters, Connectors, Causes and Comparisons) filled
 * with definitions derived from BaseOntology's definitions. Every definition and category is kept
 * in a static field, so the first ClassroomOntology constructed builds them and each later
 * instance only re-adds the same shared objects. BaseOntology is set up before any building,
 * because its static definitions serve as the bases. makeDefinition creates each definition with
 * one Instance, and the build code then sets each display slot twice: once on the definition and
 * once on that instance.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGutils;

import java.io.Serializable;

/**
 * Palette ontology whose contents live in static fields shared by all instances; see
 * makeInitialElements for the build-once, reuse-afterwards rule.
 */
public class ClassroomOntology extends Ontology
implements Cloneable,Serializable,VModelConstants, Ontology.OntInterface
{	
	/**
	 * Sets this ontology's own slots first, then fills it with elements; the help URL is derived
	 * from the CLASSROOM id string.
	 */
	public  ClassroomOntology()
	{
		super();
		this.id(CLASSROOM);
		this.name("Building Blocks");
		this.documentation("Use these to make the model.");
		this.helpURL(makeHelpURL(CLASSROOM));
		// Runs last, so the ontology's own identity is already set before any categories or
		// definitions are added to it.
		this.makeInitialElements();
			
	} // end of constructor
	
	/**
	 * Static but not final, so it is set when the class loads and is available inside the
	 * constructor.
	 */
	public static  String CLASSROOM = "CLASSROOM";
	/**
	 * These static handles are assigned only by the first build in makeInitialElements and are
	 * shared by every instance afterwards; any field not assigned there stays null.
	 */
	public static  Ontology entities = null;
	public static  Definition entity = null;
	public static  Definition process = null;
	public static  Definition processRate = null;
	public static  Definition agent = null;
	public static  Definition collection = null;
	public static  Definition collectionAmount = null;
	public static  Definition modelFragment = null;
	public static  Model model = null;
	public static  Ontology attributes = null;
	public static  Definition attribute = null;
	public static  Ontology quantities = null;
	public static  Definition quantity = null;
	public static  Definition rate = null;
	public static  Definition amount = null;
	public static  Definition level = null;
	public static  Definition magnitude = null;
	public static  Definition chance = null;
	public static  Ontology relationships = null;
	public static  Definition relationship = null;
	public static  Ontology structuralrelationships = null;
	public static  Definition structure = null;
	public static  Definition hasAttribute = null;
	public static  Definition hasParticipant = null;
	public static  Definition participatesIn = null;
	public static  Definition does = null;
	public static  Definition boundTo = null;
	public static  Ontology causalrelationships = null;
	public static  Definition causes = null;
	public static  Definition directInfluence = null;
	public static  Definition iPlus = null;
	public static  Definition iMinus = null;
	public static  Definition indirectInfluence = null;
	public static  Definition qpropPlus = null;
	public static  Definition qpropMinus = null;
	public static  Definition cPlus = null;
	public static  Definition cMinus = null;
	public static  Ontology constraintrelationships = null;
	public static  Definition constrains = null;
	public static  Definition isGreaterThan = null;
	public static  Definition isLessThan = null;
	public static  Definition isEqualTo = null;
	public static  Definition isTheSameAs = null;
	public static  Definition isDifferentFrom = null;
	public static  Ontology spatialrelationships = null;
	public static  Definition touches = null;
	public static  Definition contains = null;
	public static  Definition isPartOf = null;
	public static  Ontology justification = null;
	public static  Definition data = null;
	public static  Definition hypothesis = null;
	public static  Definition supports = null;
	public static  Definition predicts = null;
	
	/**
	 * Set to true at the start of the first build, so every later constructor takes the reuse path
	 * instead of rebuilding.
	 */
	public static  boolean initialized = false;
	
	
	/**
	 * Refers to the instance that ran the first build; later instances do not change it.
	 */
	public static  ClassroomOntology self = null;
	
	
	
	
	/**
	 * Delegates to QRGutils.replaceExtension with the extension "htm"; many definitions below
	 * overwrite this default with an explicit help-building-blocks path.
	 */
	public  String makeHelpURL(String base)
	{
		return QRGutils.replaceExtension(base,"htm");
	}
	/**
	 * Gives a definition its default slots from one name; for example, name "Thing" yields id
	 * "CLASSROOM-Thing", documentation "A Thing is...", and type and typeName both "Thing".
	 */
	public  void fillSlots(Definition definition, String name) 
	{
		// The "CLASSROOM-" prefix keeps these ids apart from those of other ontologies; later
		// changes to name or typeName leave the id as built here.
		definition.id(new StringBuffer("CLASSROOM-").append(name).toString());
		definition.name(name);
		definition.documentation((new StringBuffer("A ")).append(name).append(" is...").toString());
		definition.helpURL(makeHelpURL(name));
		definition.type(name);
		definition.typeName(name);
		return;
	}
	
	/**
	 * Same defaults as the Definition overload, applied to an Instance; makeDefinition itself does
	 * not call it.
	 */
	public  void fillSlots(Instance instance, String name) 
	{
		instance.id(new StringBuffer("CLASSROOM-").append(name).toString());
		instance.name(name);
		instance.documentation((new StringBuffer("A ")).append(name).append(" is...").toString());
		instance.helpURL(makeHelpURL(name));
		instance.type(name);
		instance.typeName(name);
		return;
	}
	
	/**
	 * Shorthand for a definition that has no base definition.
	 */
	public  Definition makeDefinition(Ontology category, String name)
	{
		Definition result = makeDefinition(category, null, name);
		return result;
	}
	
	/**
	 * Builds a definition, optionally from a base, gives it default slots, and puts a single fresh
	 * Instance inside it. Callers rely on that instance being element 0 of connectors() or
	 * connections() when they copy slot values onto it.
	 */
	public  Definition makeDefinition(Ontology category, Definition base, String name)
	{
		Definition result = null;
		Instance instance = null;
		if(base == null) { result = new Definition(); }
		else { result = new Definition(base); }
		// Default slots come from the name here, before the instance is created, so the instance
		// is built from an already named definition.
		this.fillSlots(result, name);
		// Empties the definition before its own instance is added, so the added instance becomes
		// element 0, which the build code casts and reads back.
		result.removeAll();
		instance = new Instance(result);
		result.add(instance);
		// With no category the definition goes straight into this ontology; that is how Process
		// ends up at the top level, beside the categories.
		if( category != null) { category.add(result); }
		else { add(result); }
		return result;
	}
	
	
/**
 * Builds the palette once per program run, or on later calls re-adds the shared pieces. Any
 * exception is only reported, so the constructor still finishes normally.
 */
public void makeInitialElements() 
{
	try
   {
		// The BaseOntology object itself is not kept; the constructor is called so that
		// BaseOntology's static definitions used as bases below are set up.
		if(!BaseOntology.initialized)
		{
			new BaseOntology();
		}
		// Reuse path: the objects built by the first instance are static, so this instance shares
		// them rather than holding copies.
		if(initialized)
		{
			// On this path the top-level process definition and the same categories built below
			// are added, in the same order as on the first build.
			this.add(processRate);
			this.add(entities);
			this.add(attributes);
			this.add(structuralrelationships);
			this.add(causalrelationships);
			this.add(constraintrelationships);
		}
		else
		{
			// Both flags are set before building starts, so a nested or later constructor never
			// re-enters the build.
			self = this;
			initialized = true;
			
			///////////////////////////////////////////////////////////////
			// PROCESS
			///////////////////////////////////////////////////////////////
			processRate = makeDefinition(null, BaseOntology.processRate,"Process");
			processRate.documentation("Processes cause changes by increasing or decreasing parameters.");
			((Instance)processRate.connectors().elementAt(0)).documentation("Processes cause changes by increasing or decreasing parameters.");
			processRate.helpURL("help-building-blocks/process.htm");
			((Instance)processRate.connectors().elementAt(0)).helpURL("help-building-blocks/process.htm");
			processRate.icon("processbox.gif");
			((Instance)processRate.connectors().elementAt(0)).icon("processbox.gif");
			///////////////////////////////////////////////////////////////
			// BASIC OBJECTS
			///////////////////////////////////////////////////////////////
			Instance instance = null;
			// The help URL passed in here is a default that the explicit path set two lines later
			// replaces.
			entities = new Ontology("CLASSROOM-ENTITIES","Basic Stuff", "These are the model building blocks.",makeHelpURL("ENTITIES"));
			entities.icon("iconModel");
			entities.helpURL("help-building-blocks/basic-objs.htm");
			// The category is added to this ontology before it is filled, the same order used on
			// the reuse path.
			this.add(entities);
			entity = makeDefinition(entities, BaseOntology.entity,"Thing");
			entity.documentation("A thing is something you can touch or think about.");
			((Instance)entity.connectors().elementAt(0)).documentation("A thing is something you can touch or think about.");
			entity.helpURL("help-building-blocks/thing.htm");
			((Instance)entity.connectors().elementAt(0)).helpURL("help-building-blocks/thing.htm");
			
			// typeName gets a spaced label, since fillSlots had set it to the unspaced name
			// "MultipleThing".
			collection = makeDefinition(entities, BaseOntology.collection,"MultipleThing");
			collection.typeName("Multiple Thing");
			((Instance)collection.connectors().elementAt(0)).typeName("Multiple Thing");
			collection.helpURL("help-building-blocks/multiple-thing.htm");
			((Instance)collection.connectors().elementAt(0)).helpURL("help-building-blocks/multiple-thing.htm");
			collection.documentation("A MultipleThing is a group of things that act the same way.");
			((Instance)collection.connectors().elementAt(0)).documentation("A MultipleThing is a group of things that act the same way.");
			// Substance is derived from the same base as Thing but is held only in a local
			// variable, so on later instances it is reachable only through the entities category.
			Definition substance = makeDefinition(entities, BaseOntology.entity,"Substance");
			substance.documentation("A Substance is something that doesn't have a definite shape.");
			((Instance)substance.connectors().elementAt(0)).documentation("A Substance is something that doesn't have a definite shape.");
			substance.helpURL("help-building-blocks/substance.htm");
			((Instance)substance.connectors().elementAt(0)).helpURL("help-building-blocks/substance.htm");
			///////////////////////////////////////////////////////////////
			// PARAMETERS
			///////////////////////////////////////////////////////////////
			attributes = new Ontology("CLASSROOM-PARAMETERS", "Parameters", "Parameters describe basic objects.  " +
					"They can be increased or decreased by processes. ",makeHelpURL("parameters"));
			attributes.icon("iconAttribute");
			attributes.helpURL("help-building-blocks/parameters.htm");
			this.add(attributes);
			// Parameter is the general kind; Amount, Level and Rate below add "Parameter" to their
			// type chains.
			quantity = makeDefinition(attributes, BaseOntology.quantity,"Parameter");
			quantity.documentation("A parameter can describe basic objects.  " +
					"It can be increased or decreased by processes.");
			((Instance)quantity.connectors().elementAt(0)).documentation("A parameter can describe basic objects.  " +
					"It can be increased or decreased by processes.");
			quantity.helpURL("help-building-blocks/parameter.htm");
			((Instance)quantity.connectors().elementAt(0)).helpURL("help-building-blocks/parameter.htm");
			amount = makeDefinition(attributes, BaseOntology.amount,"Amount");
			// Appends "Parameter" to the type and type-name chains of both the definition and its
			// instance, so both list Parameter after whatever the chains already held.
			amount.typeChain().addElement("Parameter");
			amount.typeNameChain().addElement("Parameter");			
			((Instance)amount.connectors().elementAt(0)).typeChain().addElement("Parameter");	
			((Instance)amount.connectors().elementAt(0)).typeNameChain().addElement("Parameter");	
			amount.documentation("A Amount is how much or how many of something there is.");
			((Instance)amount.connectors().elementAt(0)).documentation("A Amount is how much or how many of something there is.");
			amount.helpURL("help-building-blocks/amount.htm");
			((Instance)amount.connectors().elementAt(0)).helpURL("help-building-blocks/amount.htm");
			// Level follows the same pattern as Amount: base from BaseOntology.level, "Parameter"
			// appended to both chains on definition and instance.
			level = makeDefinition(attributes, BaseOntology.level,"Level");
			level.typeChain().addElement("Parameter");
			level.typeNameChain().addElement("Parameter");			
			((Instance)level.connectors().elementAt(0)).typeChain().addElement("Parameter");	
			((Instance)level.connectors().elementAt(0)).typeNameChain().addElement("Parameter");	
			level.documentation("A Level is something that can go up or down.");
			((Instance)level.connectors().elementAt(0)).documentation("A Level is something that can go up or down.");
			level.helpURL("help-building-blocks/level.htm");
			((Instance)level.connectors().elementAt(0)).helpURL("help-building-blocks/level.htm");
			// Rate repeats the Amount pattern with BaseOntology.rate as its base.
			rate = makeDefinition(attributes, BaseOntology.rate,"Rate");
			rate.typeChain().addElement("Parameter");
			rate.typeNameChain().addElement("Parameter");			
			((Instance)rate.connectors().elementAt(0)).typeChain().addElement("Parameter");	
			((Instance)rate.connectors().elementAt(0)).typeNameChain().addElement("Parameter");	
			rate.documentation("A Rate is how fast or slow something happens.");
			((Instance)rate.connectors().elementAt(0)).documentation("A Rate is how fast or slow something happens.");
			rate.helpURL("help-building-blocks/rate.htm");
			((Instance)rate.connectors().elementAt(0)).helpURL("help-building-blocks/rate.htm");
			
			///////////////////////////////////////////////////////////////
			// CONNECTORS
			///////////////////////////////////////////////////////////////
			structuralrelationships = new Ontology("CLASSROOM-STRUCTURAL-RELATIONSHIPS","Connectors","These connect basic objects to each other.",makeHelpURL("STRUCTURAL-RELATIONSHIPS"));
			structuralrelationships.icon("black-arrows.jpg");
			structuralrelationships.helpURL("help-building-blocks/connectors.htm");
			this.add(structuralrelationships);
			// Does, like each connector below, gets help URL, documentation and icon set on both
			// definition and instance; all four connectors share the black-arrow icon.
			does = makeDefinition(structuralrelationships, BaseOntology.does,"Does");
			does.helpURL("help-building-blocks/does.htm");
			((Instance)does.connections().elementAt(0)).helpURL("help-building-blocks/does.htm");
			does.documentation("Use does to connect a process with a basic object.");
			((Instance)does.connections().elementAt(0)).documentation("Use does to connect a process with a basic object.");
			does.icon("black-arrow.gif");
			((Instance)does.connections().elementAt(0)).icon("black-arrow.gif");
			touches = makeDefinition(structuralrelationships, BaseOntology.touches,"Touches");
			touches.helpURL("help-building-blocks/touches.htm");
			((Instance)touches.connections().elementAt(0)).helpURL("help-building-blocks/touches.htm");
			touches.documentation("Use touches when entities are in contact with each other.");
			((Instance)touches.connections().elementAt(0)).documentation("Use touches when entities are in contact with each other.");
			touches.icon("black-arrow.gif");
			((Instance)touches.connections().elementAt(0)).icon("black-arrow.gif");
			contains = makeDefinition(structuralrelationships, BaseOntology.contains,"Contains");
			contains.helpURL("help-building-blocks/contains.htm");
			((Instance)contains.connections().elementAt(0)).helpURL("help-building-blocks/contains.htm");
			contains.documentation("Use contains when one basic object is inside the other.");
			((Instance)contains.connections().elementAt(0)).documentation("Use contains when one basic object is inside the other.");
			contains.icon("black-arrow.gif");
			((Instance)contains.connections().elementAt(0)).icon("black-arrow.gif");
			// The name stays "isPartOf", so the id is "CLASSROOM-isPartOf", while typeName becomes
			// the readable "Part Of".
			isPartOf = makeDefinition(structuralrelationships, BaseOntology.isPartOf,"isPartOf");
			isPartOf.typeName("Part Of");
			((Instance)isPartOf.connections().elementAt(0)).typeName("Part Of");
			isPartOf.helpURL("help-building-blocks/part-of.htm");
			((Instance)isPartOf.connections().elementAt(0)).helpURL("help-building-blocks/part-of.htm");
			isPartOf.documentation("One basic object can be a part of another.  Example, the engine is part of the car.");
			((Instance)isPartOf.connections().elementAt(0)).documentation("One basic object can be a part of another.  Example, the engine is part of the car.");
			isPartOf.icon("black-arrow.gif");
			((Instance)isPartOf.connections().elementAt(0)).icon("black-arrow.gif");
			// Causes category: Increases, Decreases, Influences and Influences Opposite, each with
			// its own arrow icon.
			causalrelationships = new Ontology("CLASSROOM-CAUSAL-RELATIONSHIPS","Causes","These show how changes happen.",makeHelpURL("CAUSAL-RELATIONSHIPS"));
			causalrelationships.icon("blue-arrows.gif");
			causalrelationships.helpURL("help-building-blocks/causes.htm");
			this.add(causalrelationships);
			// Increases and Decreases share the same documentation text and differ in icon, help
			// page and base definition.
			iPlus = makeDefinition(causalrelationships, BaseOntology.iPlus,"Increases");
			iPlus.icon("inc-arrow.gif");
			((Instance)iPlus.connections().elementAt(0)).icon("inc-arrow.gif");
			iPlus.helpURL("help-building-blocks/increases.htm");
			((Instance)iPlus.connections().elementAt(0)).helpURL("help-building-blocks/increases.htm");
			iPlus.documentation("This goes from a process to a parameter.");
			((Instance)iPlus.connections().elementAt(0)).documentation("This goes from a process to a parameter.");

			iMinus = makeDefinition(causalrelationships, BaseOntology.iMinus,"Decreases");
			iMinus.icon("dec-arrow.gif");
			((Instance)iMinus.connections().elementAt(0)).icon("dec-arrow.gif");
			iMinus.helpURL("help-building-blocks/decreases.htm");
			((Instance)iMinus.connections().elementAt(0)).helpURL("help-building-blocks/decreases.htm");
			iMinus.documentation("This goes from a process to a parameter.");
			((Instance)iMinus.connections().elementAt(0)).documentation("This goes from a process to a parameter.");
			qpropPlus = makeDefinition(causalrelationships, BaseOntology.qpropPlus,"Influences");
			qpropPlus.icon("inf-arrow.gif");
			((Instance)qpropPlus.connections().elementAt(0)).icon("inf-arrow.gif");
			qpropPlus.helpURL("help-building-blocks/influences.htm");
			((Instance)qpropPlus.connections().elementAt(0)).helpURL("help-building-blocks/influences.htm");
			qpropPlus.documentation("When one parameter changes, it can influence another.  That means that when it goes up, the other one does too.");
			((Instance)qpropPlus.connections().elementAt(0)).documentation("When one parameter changes, it can influence another.  That means that when it goes up, the other one does too.");
			// As with MultipleThing, the unspaced name feeds the id
			// ("CLASSROOM-InfluencesOpposite") and typeName is replaced by a spaced label.
			qpropMinus = makeDefinition(causalrelationships, BaseOntology.qpropMinus,"InfluencesOpposite");
			qpropMinus.typeName("Influences Opposite");
			((Instance)qpropMinus.connections().elementAt(0)).typeName("Influences Opposite");
			qpropMinus.icon("in-opp-arrow.gif");
			((Instance)qpropMinus.connections().elementAt(0)).icon("in-opp-arrow.gif");
			qpropMinus.helpURL("help-building-blocks/opposite-influences.htm");
			((Instance)qpropMinus.connections().elementAt(0)).helpURL("help-building-blocks/opposite-influences.htm");
			qpropMinus.documentation("When one parameter changes, it can influence another in an opposite direction.  That means that when it goes up, the other one goes down.");
			((Instance)qpropMinus.connections().elementAt(0)).documentation("When one parameter changes, it can influence another in an opposite direction.  That means that when it goes up, the other one goes down.");
			// Comparisons category, held in the constraintrelationships field, with Greater Than,
			// Less Than and Equals.
			constraintrelationships = new Ontology("CLASSROOM-CONSTRAINT-RELATIONSHIPS","Comparisons","These compare the size of parameters.",makeHelpURL("CONSTRAINT-RELATIONSHIPS"));
			constraintrelationships.icon("blue-arrows.jpg");
			constraintrelationships.helpURL("help-building-blocks/number-comparers.htm");
			this.add(constraintrelationships);

			// Built with the name "IS-GREATER-THAN", giving id "CLASSROOM-IS-GREATER-THAN"; name
			// and typeName are then both replaced by "Greater Than" on definition and instance,
			// while the id keeps the original form.
			isGreaterThan = makeDefinition(constraintrelationships, BaseOntology.isGreaterThan,"IS-GREATER-THAN");
			isGreaterThan.name("Greater Than");
			((Instance)isGreaterThan.connections().elementAt(0)).name("Greater Than");
			isGreaterThan.typeName("Greater Than");
			((Instance)isGreaterThan.connections().elementAt(0)).typeName("Greater Than");
			isGreaterThan.helpURL("help-building-blocks/greater-than.htm");
			((Instance)isGreaterThan.connections().elementAt(0)).helpURL("help-building-blocks/greater-than.htm");
			isGreaterThan.documentation("Use this to compare parameters.");
			((Instance)isGreaterThan.connections().elementAt(0)).documentation("Use this to compare parameters.");
			isGreaterThan.icon("blue-arrow.gif");
			((Instance)isGreaterThan.connections().elementAt(0)).icon("blue-arrow.gif");
			// Same renaming as Greater Than: id "CLASSROOM-IS-LESS-THAN", shown name and typeName
			// "Less Than".
			isLessThan = makeDefinition(constraintrelationships, BaseOntology.isLessThan,"IS-LESS-THAN");
			isLessThan.name("Less Than");
			((Instance)isLessThan.connections().elementAt(0)).name("Less Than");
			isLessThan.typeName("Less Than");
			((Instance)isLessThan.connections().elementAt(0)).typeName("Less Than");
			isLessThan.helpURL("help-building-blocks/less-than.htm");
			((Instance)isLessThan.connections().elementAt(0)).helpURL("help-building-blocks/less-than.htm");
			isLessThan.documentation("Use this to compare parameters.");
			((Instance)isLessThan.connections().elementAt(0)).documentation("Use this to compare parameters.");
			isLessThan.icon("blue-arrow.gif");
			((Instance)isLessThan.connections().elementAt(0)).icon("blue-arrow.gif");
			// Built directly with a readable name, so no rename is needed; id becomes
			// "CLASSROOM-Equals".
			isEqualTo = makeDefinition(constraintrelationships, BaseOntology.isEqualTo,"Equals");
			isEqualTo.helpURL("help-building-blocks/equals.htm");
			((Instance)isEqualTo.connections().elementAt(0)).helpURL("help-building-blocks/equals.htm");
			isEqualTo.documentation("Use this to compare parameters.");
			((Instance)isEqualTo.connections().elementAt(0)).documentation("Use this to compare parameters.");
			isEqualTo.icon("blue-arrow.gif");
			((Instance)isEqualTo.connections().elementAt(0)).icon("blue-arrow.gif");
			} // end of else initialized
	   } // end of try
		   catch(Exception e) 
		   {
		   	  // The exception is only passed to QRGutils.debugStackTrace and not rethrown;
		   	  // initialized is already true by then, so no later instance repeats the build.
		   	  QRGutils.debugStackTrace(e); 
		   }
	} // end of makeInitialElements
} // end of class
