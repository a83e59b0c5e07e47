/*
 * Builds the fixed base ontology: four top-level sub-ontologies (entities, attributes,
 * relationships, justification), nested sub-ontologies below them, and Definitions linked parent
 * to child. Each of these is reachable through a public static field. The build runs only in the
 * first constructor call, which records that instance in self and sets initialized. Every later
 * BaseOntology only re-adds the four static top-level sub-ontologies, so all instances share the
 * same Definition objects. Every definition goes through makeDefinition: derive it from a parent,
 * fill its slots from one id string, give it one connector Instance and add it to a sub-ontology.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGutils;

import java.io.Serializable;

public class BaseOntology extends Ontology implements Cloneable,
        Serializable, VModelConstants, // implements useful constants
        Ontology.OntInterface {

    /**
     * Sets this ontology's own identity slots before makeInitialElements, so the top node is named
     * whether it builds the tree or reuses it.
     */
    public BaseOntology() {
        super();
        id("CORE-ONTOLOGY");
        name("Base Ontology");
        documentation("The QP Ontology is...");
        helpURL(makeHelpURL("CORE-ONTOLOGY"));
        makeInitialElements();

    } // constructor

    /**
     * Every help URL in this class goes through here, derived from the id by
     * QRGutils.replaceExtension with htm.
     */
    public String makeHelpURL(String s) {
        return QRGutils.replaceExtension(s, "htm");
    }

    /**
     * Derives every identifying slot from one string. For RATE, id, name, type and typeName all
     * become RATE, documentation becomes the placeholder "A RATE is...", and the help URL comes
     * from makeHelpURL("RATE").
     */
    public void fillSlots(Definition d, String s) {
        d.id(s);
        d.name(s);
        d.documentation("A " + s + " is...");
        d.helpURL(makeHelpURL(s));
        d.type(s);
        d.typeName(s);
    }

    public void fillSlots(Instance i, String s) {
        i.id(s);
        i.name(s);
        i.documentation("A " + s + " is...");
        i.helpURL(makeHelpURL(s));
        i.type(s);
        i.typeName(s);
    }

    /**
     * Builds a Definition from parent r through Definition(r), or a root Definition when r is
     * null, then overwrites its identifying slots from idStr. removeAll is called before the
     * connector Instance is added, and the icon code in makeInitialElements reads that connector
     * back as element 0. The sub-ontology o sets where the definition is listed, independently of
     * its parent r.
     */
    public Definition makeDefinition(Ontology o, Definition r, String idStr) {
        Definition d = null;
        Instance connectorInstance = null;
        if (r == null) {
            d = new Definition();
        } else {
            d = new Definition(r);
        }
        fillSlots(d, idStr);
        d.removeAll();
        // The connector is made after fillSlots, so it is built from the already named definition,
        // but before any icon is set.
        connectorInstance = new Instance(d);
        d.add(connectorInstance);
        o.add(d);
        return d;
    }

    public Definition makeDefinition(Ontology o, String idStr) {
        Definition d = makeDefinition(o, null, idStr);
        return d;
    }

    /**
     * Assigned on the first build and re-added by each later instance, like attributes,
     * relationships and justification.
     */
    public static Ontology entities = null;

    /**
     * On repeat calls, only the four top-level static sub-ontologies are added to this instance.
     * Their nested sub-ontologies and definitions come with them, because they were added to those
     * objects on the first call.
     */
    public void makeInitialElements() {
        if (initialized) {
            add(entities);
            add(attributes);
            add(relationships);
            add(justification);
        } else {
            // Both are set before the build, so the first constructed instance is the one kept in
            // self.
            self = this;
            initialized = true;
            // base types...
            entities = new Ontology("ENTITIES",
                    "ENTITIES",
                    "Entities are...",
                    makeHelpURL("ENTITIES"));

            add(entities);
            attributes = new Ontology("ATTRIBUTES",
                    "ATTRIBUTES",
                    "Attributes are...",
                    makeHelpURL("ATTRIBUTES"));

            add(attributes);
            quantities = new Ontology("QUANTITIES",
                    "QUANTITIES",
                    "Quantity Attributes are...",
                    makeHelpURL("QUANTITIES"));
            // QUANTITIES sits inside ATTRIBUTES and is not added to the top level; the four
            // relationship sub-ontologies likewise sit inside RELATIONSHIPS.
            attributes.add(quantities);
            relationships = new Ontology("RELATIONSHIPS",
                    "RELATIONSHIPS",
                    "Relationships are...",
                    makeHelpURL("RELATIONSHIPS"));
            add(relationships);

            structuralrelationships = new Ontology("STRUCTURAL-RELATIONSHIPS",
                    "STRUCTURAL-RELATIONSHIPS",
                    "Structural Relationships are...",
                    makeHelpURL("STRUCTURAL-RELATIONSHIPS"));

            relationships.add(structuralrelationships);
            causalrelationships = new Ontology("CAUSAL-RELATIONSHIPS",
                    "CAUSAL-RELATIONSHIPS",
                    "Causal Relationships are...",
                    makeHelpURL("CAUSAL-RELATIONSHIPS"));
            relationships.add(causalrelationships);
            constraintrelationships = new Ontology("CONSTRAINT-RELATIONSHIPS",
                    "CONSTRAINT-RELATIONSHIPS",
                    "Constraint Relationships are...",
                    makeHelpURL("CONSTRAINT-RELATIONSHIPS"));
            relationships.add(constraintrelationships);
            spatialrelationships = new Ontology("SPATIAL-RELATIONSHIPS",
                    "SPATIAL-RELATIONSHIPS",
                    "Spatial Relationships are...",
                    makeHelpURL("SPATIAL-RELATIONSHIPS"));
            relationships.add(spatialrelationships);

            justification = new Ontology("JUSTIFICATION",
                    "JUSTIFICATION",
                    "Justification elements are...",
                    makeHelpURL("JUSTIFICATION"));
            add(justification);
            Instance forInit = null;
            // ENTITY is a root definition with no parent; COLLECTION, COLLECTIONAMOUNT, AGENT and
            // PROCESS below derive from it.
            entity = makeDefinition(entities, "ENTITY");

            // The icon is set on the definition and again on its connector, because the connector
            // was created inside makeDefinition before the icon existed. The same pair of calls
            // recurs for each definition below that gets an icon.
            entity.icon("IconEntity");

            ((Instance) entity.connectors().elementAt(0)).icon("IconEntity");

            collection = makeDefinition(entities, entity, "COLLECTION");
            collectionAmount = makeDefinition(entities, entity, "COLLECTIONAMOUNT");
            agent = makeDefinition(entities, entity, "AGENT");

            process = makeDefinition(entities, entity, "PROCESS");

            process.icon("IconProcess");

            ((Instance) process.connectors().elementAt(0)).icon("IconProcess");

            // PROCESSRATE derives from PROCESS, then gets QUANTITY-ATTRIBUTE and RATE appended to
            // both its type chain and type name chain. It thus carries those type names while
            // listed among the entities.
            processRate = makeDefinition(entities, process, "PROCESSRATE");
            processRate.documentation("Therein squats the toad...");
            processRate.typeChain().addElement("QUANTITY-ATTRIBUTE");
            processRate.typeNameChain().addElement("QUANTITY-ATTRIBUTE");
            processRate.typeChain().addElement("RATE");
            processRate.typeNameChain().addElement("RATE");
            // Attribute definitions are added to ATTRIBUTES itself, not to QUANTITIES, including
            // those derived from QUANTITY-ATTRIBUTE.
            attribute = makeDefinition(attributes, "ATTRIBUTE");
            attribute.icon("IconAttribute");
            ((Instance) attribute.connectors().elementAt(0)).icon("IconAttribute");

            quantity = makeDefinition(attributes, attribute, "QUANTITY-ATTRIBUTE");
            quantity.icon("IconQuantity");
            ((Instance) quantity.connectors().elementAt(0)).icon("IconQuantity");
            rate = makeDefinition(attributes, quantity, "RATE");
            amount = makeDefinition(attributes, quantity, "AMOUNT");
            level = makeDefinition(attributes, quantity, "LEVEL");
            magnitude = makeDefinition(attributes, quantity, "MAGNITUDE");
            chance = makeDefinition(attributes, quantity, "CHANCE-OF-HAPPENING");

            // Relationship definitions reach their connector through connections() rather than
            // connectors(), unlike entity and attribute definitions.
            relationship = makeDefinition(relationships, "RELATIONSHIP");
            relationship.icon("IconRelationship");
            ((Instance) relationship.connections().elementAt(0)).icon("IconRelationship");

            structure = makeDefinition(structuralrelationships, relationship, "STRUCTURE");

            structure.icon("IconRelationshipStructural");
            ((Instance) structure.connections().elementAt(0)).icon("IconRelationshipStructural");

            hasAttribute = makeDefinition(structuralrelationships, structure, "HAS-ATTRIBUTE");
            hasParticipant = makeDefinition(structuralrelationships, structure, "HAS-PARTICIPANT");
            // PARTICIPATESIN derives from HAS-PARTICIPANT, one level deeper than the other
            // structural relationships, which derive from STRUCTURE.
            participatesIn = makeDefinition(structuralrelationships, hasParticipant, "PARTICIPATESIN");
            does = makeDefinition(structuralrelationships, structure, "DOES");
            requires = makeDefinition(structuralrelationships, structure, "REQUIRES");
            boundTo = makeDefinition(structuralrelationships, structure, "BOUNDTO");

            causes = makeDefinition(causalrelationships, relationship, "CAUSES");
            causes.icon("IconRelationshipCausal");
            ((Instance) causes.connections().elementAt(0)).icon("IconRelationshipCausal");

            directInfluence = makeDefinition(causalrelationships, causes, "DIRECTINFLUENCE");
            iPlus = makeDefinition(causalrelationships, directInfluence, "I+");
            iMinus = makeDefinition(causalrelationships, directInfluence, "I-");
            cPlus = makeDefinition(causalrelationships, directInfluence, "C+");
            cMinus = makeDefinition(causalrelationships, directInfluence, "C-");
            indirectInfluence = makeDefinition(causalrelationships, causes, "INDIRECTINFLUENCE");
            qpropPlus = makeDefinition(causalrelationships, indirectInfluence, "QPROP+");
            qpropMinus = makeDefinition(causalrelationships, indirectInfluence, "QPROP-");
            constrains = makeDefinition(constraintrelationships, relationship, "CONSTRAINT");
            isGreaterThan = makeDefinition(constraintrelationships, constrains, "IS-GREATER-THAN");
            isLessThan = makeDefinition(constraintrelationships, constrains, "IS-LESS-THAN");
            isEqualTo = makeDefinition(constraintrelationships, constrains, "IS-EQUAL-TO");
            isTheSameAs = makeDefinition(constraintrelationships, constrains, "IS-THE-SAME-AS");
            isDifferentFrom = makeDefinition(constraintrelationships, constrains, "IS-DIFFERENT-FROM");

            // Spatial definitions are listed in SPATIAL-RELATIONSHIPS but derive from CONSTRAINT,
            // so their parent chain runs through the constraint hierarchy.
            touches = makeDefinition(spatialrelationships, constrains, "TOUCHES");
            contains = makeDefinition(spatialrelationships, constrains, "CONTAINS");
            isPartOf = makeDefinition(spatialrelationships, constrains, "IS-PART-OF");

            // justification elements: data, hypotheses, and the relationships between them
            data = makeDefinition(justification, entity, "DATA");
            data.icon("IconJustify");
            ((Instance) data.connectors().elementAt(0)).icon("IconJustify");

            // HYPOTHESIS derives from QUANTITY-ATTRIBUTE and DATA from ENTITY, so both sit in
            // those hierarchies while listed under JUSTIFICATION.
            hypothesis = makeDefinition(justification, quantity, "HYPOTHESIS");
            hypothesis.icon("IconHypothesis");
            ((Instance) hypothesis.connectors().elementAt(0)).icon("IconHypothesis");
            supports = makeDefinition(justification, relationship, "SUPPORTS");
            supports.icon("IconRelationshipSupports");
            ((Instance) supports.connections().elementAt(0)).icon("IconRelationshipSupports");
            // PREDICTS reuses the icon name of SUPPORTS.
            predicts = makeDefinition(justification, relationship, "PREDICTS");
            predicts.icon("IconRelationshipSupports");
            ((Instance) predicts.connections().elementAt(0)).icon("IconRelationshipSupports");

        }
    }

    /**
     * Fields assigned in makeInitialElements stay null until the first BaseOntology is
     * constructed, and are then shared by every instance.
     */
    public static Ontology attributes = null;
    public static Ontology quantities = null;
    public static Definition relationship = null;
    public static Definition entity = null;
    public static Definition process = null;
    public static Definition processRate = null;
    public static Definition agent = null;
    public static Definition collection = null;
    public static Definition collectionAmount = null;
    public static Definition modelFragment = null;
    public static Model model = null;
    public static Definition attribute = null;
    public static Definition quantity = null;
    public static Definition rate = null;
    public static Definition amount = null;
    public static Definition level = null;
    public static Definition magnitude = null;
    public static Definition chance = null;
    public static Ontology relationships = null;
    public static Ontology structuralrelationships = null;
    public static Definition structure = null;
    public static Definition hasAttribute = null;
    public static Definition hasParticipant = null;
    public static Definition participatesIn = null;
    public static Definition does = null;
    public static Definition boundTo = null;
    public static Ontology causalrelationships = null;
    public static Definition causes = null;
    public static Definition directInfluence = null;
    public static Definition iPlus = null;
    public static Definition iMinus = null;
    public static Definition indirectInfluence = null;
    public static Definition qpropPlus = null;
    public static Definition qpropMinus = null;
    public static Definition cPlus = null;
    public static Definition cMinus = null;
    public static Ontology constraintrelationships = null;
    public static Definition constrains = null;
    public static Definition isGreaterThan = null;
    public static Definition isLessThan = null;
    public static Definition isEqualTo = null;
    public static Definition isTheSameAs = null;
    public static Definition isDifferentFrom = null;
    public static Ontology spatialrelationships = null;

    public static Definition touches = null;
    public static Definition contains = null;
    public static Definition isPartOf = null;
    public static Definition requires = null;
    public static Ontology justification = null;
    public static Definition data = null;
    public static Definition hypothesis = null;
    public static Definition supports = null;
    public static Definition predicts = null;
    /**
     * Guards the one-time build; it is never reset in this class, so the tree is built once per
     * loaded class.
     */
    public static boolean initialized = false;

    /**
     * The first BaseOntology constructed; later instances do not replace it.
     */
    public static BaseOntology self = null;

} // class
