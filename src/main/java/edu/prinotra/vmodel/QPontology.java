/*
 * Builds the qualitative-process ontology on top of a BaseOntology. The first instance fills
 * shared static fields with sub-ontologies and Definitions, each Definition holding one Instance
 * of itself. Any later instance only re-adds the four top-level sub-ontologies. The first build
 * ends with a sample fragment: a rate attached to the process definition through a has-attribute
 * link made by the VModel controller.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGutils;

import java.io.Serializable;

public class QPontology
	extends Ontology
	implements Cloneable, Serializable, VModelConstants,
	Ontology.OntInterface {

/**
 * The descriptive slots are set before makeInitialElements runs, so the help URL comes from the
 * same makeHelpURL used for every sub-ontology and Definition.
 */
public QPontology () {
	super() ;
	id("CORE-ONTOLOGY") ;
	name("Base Ontology") ;
	documentation("The QP Ontology is...") ;
	helpURL(makeHelpURL("QP-ONTOLOGY")) ;
	makeInitialElements() ;
}

/**
 * These statics stay null until the first instance builds them. After that, every instance shares
 * the same objects, so adding them to a second QPontology reuses them rather than creating copies.
 */
public static Ontology entities = null ;
public static Definition entity = null ;
public static Definition process = null ;
public static Definition processRate = null ;
public static Definition agent = null ;
public static Definition collection = null ;
public static Definition collectionAmount = null ;

public static Definition modelFragment = null ;
public static Model model = null ;

public static Ontology attributes = null ;
public static Definition attribute = null ;
public static Ontology quantities = null ;
public static Definition quantity = null ;
public static Definition rate = null ;
public static Definition amount = null ;
public static Definition level = null ;
public static Definition magnitude = null ;
public static Definition chance = null ;

public static Ontology relationships = null ;
public static Definition relationship = null ;
public static Ontology structuralrelationships = null ;
public static Definition structure = null ;
public static Definition hasAttribute = null ;
public static Definition hasParticipant = null ;
public static Definition participatesIn = null ;
public static Definition does = null ;
public static Definition boundTo = null ;
public static Ontology causalrelationships = null ;
public static Definition causes = null ;
public static Definition directInfluence = null ;
public static Definition iPlus = null ;
public static Definition iMinus = null ;
public static Definition indirectInfluence = null ;
public static Definition qpropPlus = null ;
public static Definition qpropMinus = null ;
public static Definition cPlus = null ;
public static Definition cMinus = null ;
public static Ontology constraintrelationships = null ;
public static Definition constrains = null ;
public static Definition isGreaterThan = null ;
public static Definition isLessThan = null ;
public static Definition isEqualTo = null ;
public static Definition isTheSameAs = null ;
public static Definition isDifferentFrom = null ;
public static Ontology spatialrelationships = null ;
public static Definition touches = null ;
public static Definition contains = null ;
public static Definition isPartOf = null ;
public static Definition requires = null ;

public static Ontology justification = null ;
public static Definition data = null ;
public static Definition hypothesis = null ;
public static Definition supports = null ;
public static Definition predicts = null ;

/**
 * Once this is true, later constructors take the reattach branch. self refers to the instance that
 * ran the full build.
 */
public static boolean initialized = false ;
public static QPontology self = null ;

/**
 * The name is passed to QRGutils.replaceExtension with "htm", and its result is returned
 * unchanged.
 */
public String makeHelpURL (String in) {
	return (QRGutils.replaceExtension(in, "htm")) ;
}

/**
 * id, name and type all receive the same string, and documentation gets a placeholder. For
 * example, "RATE" gives documentation "A RATE is...".
 */
public void fillSlots (Definition d, String name) {
	d.id(name) ;
	d.name(name) ;
	d.documentation("A " + name + " is...") ;
	d.helpURL(makeHelpURL(name)) ;
	d.type(name) ;
}

/**
 * This overload gives an Instance the same five slot values that the Definition overload gives a
 * Definition.
 */
public void fillSlots (Instance instance, String name) {
	instance.id(name) ;
	instance.name(name) ;
	instance.documentation("A " + name + " is...") ;
	instance.helpURL(makeHelpURL(name)) ;
	instance.type(name) ;
}

/**
 * Create a Definition with an instance.
 *
 * @param category which Ontology to add the new Definition to
 * @param name the name for the new Definition
 * @return the new Definition
 */
public Definition makeDefinition (Ontology category, String name) {
	// A null superclass makes the three-argument overload create a root Definition with no basis.
	Definition d = makeDefinition(category, null, name) ;
	return d ;
}

/**
 * Create a Definition with an instance.
 *
 * @param category which Ontology to add the new Definition to
 * @param superclass which Definition to use as basis for new Definition
 * @param name the name for the new Definition
 * @return the new Definition
 */
public Definition makeDefinition (Ontology category,
	Definition superclass, String name) {
	Definition d = null ;
	Instance instance = null ;
	// With a superclass, the new Definition is built from it, which is how the hierarchy below
	// forms. For example, RATE is built from QUANTITY-ATTRIBUTE, which is built from ATTRIBUTE.
	if (superclass == null) {
		d = new Definition() ;
	} else {
		d = new Definition(superclass) ;
	}
	fillSlots(d, name) ;
	// removeAll runs before the new Instance is added, so whatever it clears cannot include that
	// Instance.
	d.removeAll() ;
	// The Instance is made from the finished Definition and kept inside it. This is why
	// process.findInstance("PROCESS") further down can locate it by the same name.
	instance = new Instance(d) ;
	d.add(instance) ;
	category.add(d) ;
	return d ;
}

public void makeInitialElements () {
	// BaseOntology must be built first because the constraint and spatial Definitions use its
	// statics as superclasses. If one of them were still null, makeDefinition would take the null
	// branch and create a root Definition instead.
	if (!BaseOntology.initialized) {
		new BaseOntology() ;
	}
	if (initialized) {
		// reattach the shared sub-ontologies
		add(entities) ;
		add(attributes) ;
		add(relationships) ;
		add(justification) ;
	} else {
		// The flag is set before any building starts, so any QPontology constructed from here on
		// takes the reattach branch.
		self = this ;
		initialized = true ;
		// create subontologies and add
		entities
			= new Ontology("ENTITIES", "ENTITIES", "Entities are...",
			makeHelpURL("ENTITIES")) ;
		add(entities) ;
		attributes
			= new Ontology("ATTRIBUTES", "ATTRIBUTES", "Attributes are...",
			makeHelpURL("ATTRIBUTES")) ;
		add(attributes) ;
		quantities
			= new Ontology("QUANTITIES", "QUANTITIES",
			"Quantity Attributes are...", makeHelpURL("QUANTITIES")) ;
		// quantities is nested under attributes instead of being added to this ontology directly.
		attributes.add(quantities) ;
		relationships
			= new Ontology("RELATIONSHIPS", "RELATIONSHIPS",
			"Relationships are...", makeHelpURL("RELATIONSHIPS")) ;
		add(relationships) ;
		structuralrelationships
			= new Ontology("STRUCTURAL-RELATIONSHIPS",
			"STRUCTURAL-RELATIONSHIPS",
			"Structural Relationships are...",
			makeHelpURL("STRUCTURAL-RELATIONSHIPS")) ;
		relationships.add(structuralrelationships) ;
		causalrelationships
			= new Ontology("CAUSAL-RELATIONSHIPS",
			"CAUSAL-RELATIONSHIPS", "Causal Relationships are...",
			makeHelpURL("CAUSAL-RELATIONSHIPS")) ;
		relationships.add(causalrelationships) ;
		constraintrelationships
			= new Ontology("CONSTRAINT-RELATIONSHIPS",
			"CONSTRAINT-RELATIONSHIPS",
			"Constraint Relationships are...",
			makeHelpURL("CONSTRAINT-RELATIONSHIPS")) ;
		relationships.add(constraintrelationships) ;
		spatialrelationships
			= new Ontology("SPATIAL-RELATIONSHIPS",
			"SPATIAL-RELATIONSHIPS", "Spatial Relationships are...",
			makeHelpURL("SPATIAL-RELATIONSHIPS")) ;
		relationships.add(spatialrelationships) ;
		justification
			= new Ontology("JUSTIFICATION", "JUSTIFICATION",
			"Justification elements are...",
			makeHelpURL("JUSTIFICATION")) ;
		add(justification) ;
		// create the individual items
		Instance instance = null ;
		// The entity Definitions have no superclass here; collection and process are derived from
		// entity.
		entity = makeDefinition(entities, "ENTITY") ;
		entity.icon("IconEntity") ;
		collection = makeDefinition(entities, entity, "COLLECTION") ;
		process = makeDefinition(entities, entity, "PROCESS") ;
		process.icon("IconProcess") ;
		attribute = makeDefinition(attributes, "ATTRIBUTE") ;
		attribute.icon("IconAttribute") ;
		// The quantity Definitions go into attributes, not into the nested quantities ontology.
		// Each one below QUANTITY-ATTRIBUTE uses it as superclass.
		quantity = makeDefinition(attributes, attribute, "QUANTITY-ATTRIBUTE") ;
		quantity.icon("IconQuantity") ;
		rate = makeDefinition(attributes, quantity, "RATE") ;
		amount = makeDefinition(attributes, quantity, "AMOUNT") ;
		level = makeDefinition(attributes, quantity, "LEVEL") ;
		magnitude = makeDefinition(attributes, quantity, "MAGNITUDE") ;
		chance = makeDefinition(attributes, quantity, "CHANCE-OF-HAPPENING") ;
		relationship
			= makeDefinition(relationships, "RELATIONSHIP") ;
		relationship.icon("IconRelationship") ;
		structure
			= makeDefinition(structuralrelationships, relationship, "STRUCTURE") ;
		structure.icon("IconRelationshipStructural") ;
		hasAttribute
			= makeDefinition(structuralrelationships, structure,
			"HAS-ATTRIBUTE") ;
		hasParticipant
			= makeDefinition(structuralrelationships, structure,
			"HAS-PARTICIPANT") ;
		causes
			= makeDefinition(causalrelationships, relationship, "CAUSES") ;
		causes.icon("IconRelationshipCausal") ;
		// The causal chain is CAUSES, then DIRECTINFLUENCE or INDIRECTINFLUENCE, then the signed
		// I, C and QPROP Definitions.
		directInfluence
			= makeDefinition(causalrelationships, causes, "DIRECTINFLUENCE") ;
		iPlus
			= makeDefinition(causalrelationships, directInfluence, "I+") ;
		iMinus
			= makeDefinition(causalrelationships, directInfluence, "I-") ;
		cPlus
			= makeDefinition(causalrelationships, directInfluence, "C+") ;
		cMinus
			= makeDefinition(causalrelationships, directInfluence, "C-") ;
		indirectInfluence
			= makeDefinition(causalrelationships, causes, "INDIRECTINFLUENCE") ;
		qpropPlus
			= makeDefinition(causalrelationships, indirectInfluence, "QPROP+") ;
		qpropMinus
			= makeDefinition(causalrelationships, indirectInfluence, "QPROP-") ;
		constrains
			= makeDefinition(constraintrelationships, relationship, "CONSTRAINT") ;
		// These Definitions take their superclasses from BaseOntology's statics, which the check
		// at the top of this method guarantees have been set.
		isGreaterThan
			= makeDefinition(constraintrelationships, BaseOntology.isGreaterThan,
			"IS-GREATER-THAN") ;
		isLessThan
			= makeDefinition(constraintrelationships, BaseOntology.isLessThan,
			"IS-LESS-THAN") ;
		isEqualTo
			= makeDefinition(constraintrelationships, BaseOntology.isEqualTo,
			"IS-EQUAL-TO") ;
		isTheSameAs
			= makeDefinition(constraintrelationships, BaseOntology.isTheSameAs,
			"IS-THE-SAME-AS") ;
		isDifferentFrom
			= makeDefinition(constraintrelationships, BaseOntology.isDifferentFrom,
			"IS-DIFFERENT-FROM") ;
		touches
			= makeDefinition(spatialrelationships, BaseOntology.touches,
			"TOUCHES") ;
		contains
			= makeDefinition(spatialrelationships, BaseOntology.contains,
			"CONTAINS") ;
		isPartOf
			= makeDefinition(spatialrelationships, BaseOntology.isPartOf,
			"IS-PART-OF") ;
		requires
			= makeDefinition(constraintrelationships, BaseOntology.requires,
			"REQUIRES") ;
		// The justification Definitions reuse entity, quantity and relationship as superclasses.
		// supports and predicts share the same icon.
		data
			= makeDefinition(justification, entity, "DATA") ;
		data.icon("IconJustify") ;
		hypothesis
			= makeDefinition(justification, quantity, "HYPOTHESIS") ;
		hypothesis.icon("IconHypothesis") ;
		supports
			= makeDefinition(justification, relationship, "SUPPORTS") ;
		supports.icon("IconRelationshipSupports") ;
		predicts
			= makeDefinition(justification, relationship, "PREDICTS") ;
		predicts.icon("IconRelationshipSupports") ;
		// create sample fragment
		Instance p1 = process.findInstance("PROCESS") ;
		Instance i1 = new Instance(rate.findInstance("RATE")) ;
		i1.id("RATEOFPROCESS") ;
		i1.name("Rate") ;
		i1.set("X", 50) ;
		i1.set("Y", -100) ;
		process.add(i1) ;
		// i2 is a has-attribute link placed at X 20, Y -41 with ROTATION 1, and SELFCONNECT is set
		// to true.
		Instance i2 = new Instance(hasAttribute) ;
		i2.set("SELFCONNECT", true) ;
		i2.set("X", 20) ;
		i2.set("Y", -41) ;
		i2.set("ROTATION", 1) ;
		process.add(i2) ;
		// The controller receives the link i2 first, then p1 and i1. This needs
		// VModel.controller() to be available whenever the first QPontology is built.
		VModel.controller().connect(i2, p1, i1) ;
	}
} // end of makeInitialElements()

} // end of QPontology
