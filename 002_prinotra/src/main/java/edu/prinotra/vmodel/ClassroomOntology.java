/*
 * Builds the classroom-level set of modelling definitions on top of BaseOntology's definitions and
 * publishes them through static fields. The constructor sets this ontology's own identity and then
 * calls makeInitialElements. That method ensures a BaseOntology exists and, on the first
 * construction only, creates each definition through makeDefinition from a BaseOntology definition
 * given as base. It then adjusts names, icons and help pages and groups the definitions into
 * sub-ontologies. makeDefinition relies on fillSlots to derive id, name, documentation, help URL
 * and type from one name, and gives each definition a default Instance that later code reads back
 * at index 0. The static fields and the initialized flag are shared by every instance, so later
 * constructions reuse the first one's objects instead of building new ones.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;

import java.io.Serializable;

/**
 * <p>The elements of the <i>Building Blocks</i> domain...</p>
 * <p>This <i>Ontology</i> is built &quot;on top of&quot; the
 * definitions in <i>BaseOntology</i>.</p>
 * <p><b>makeDefinition</b> creates a new <i>Definition</i> whose id is the
 * concatenation of "<b>CLASSROOM-</b>" and the <b>name</b> parameter, gives
 * it a single default <i>Instance</i>, and adds it to the given category
 * <i>Ontology</i>, or to <i>this</i> <i>ClassroomOntology</i> when no
 * category is given.</p>
 */
public class ClassroomOntology extends Ontology implements Cloneable,
        Serializable, VModelConstants, Ontology.OntInterface{

//  *** CLASS VARIABLES ******************************************************

    public static String CLASSROOM = "CLASSROOM";

    /**
     * Static and shared by every ClassroomOntology; the fields assigned in makeInitialElements are
     * set only during the first construction, and later instances add these same objects to
     * themselves rather than new ones.
     */
    public static Ontology entities = null;
    public static Definition entity = null;
    public static Definition process= null;
    public static Definition processRate = null;
    public static Definition agent = null;
    public static Definition collection = null;
    public static Definition collectionAmount = null;
    public static Definition modelFragment = null;

    public static Model model = null;

    public static Ontology attributes = null;
    public static Definition attribute = null;

    public static Ontology quantities = null;
    public static Definition quantity = null;
    public static Definition rate = null;
    public static Definition amount = null;
    public static Definition level = null;
    public static Definition magnitude = null;
    public static Definition chance = null;

    public static Ontology relationships = null;
    public static Definition relationship = null;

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

    public static Ontology justification = null;
    public static Definition data = null;
    public static Definition hypothesis = null;
    public static Definition supports = null;
    public static Definition predicts = null;

    /**
     * Set to true at the start of the first makeInitialElements run and never reset in this class,
     * so it sends every later instance down the reuse branch.
     */
    public static boolean initialized = false;
    /**
     * Points at the instance whose construction built the shared elements.
     */
    public static ClassroomOntology self = null;

    //  *** CONSTRUCTORS *********************************************************

    public ClassroomOntology() {

        super();

        id( CLASSROOM );
        name( "Building Blocks" );
        documentation( "Building Blocks are..." );
        // The help URL is derived from the CLASSROOM id through makeHelpURL, the same helper
        // fillSlots uses for each definition's default help page.
        helpURL( makeHelpURL( CLASSROOM ) );

        // Runs last, after the identity slots are set; it fills this instance with either newly
        // built or already shared elements, depending on the static initialized flag.
        makeInitialElements();

    }

    //  *** DOMAIN DEFINITION ****************************************************

    public String makeHelpURL( String base ) {

        // Returns whatever QRGutils.replaceExtension gives for the base with the extension htm;
        // this is only a default, and most definitions built below overwrite it with an explicit
        // help-building-blocks path.
        return QRGutils.replaceExtension( base, "htm" );

    }

    /**
     * Derives every descriptive slot from the one name: for Thing the id becomes CLASSROOM-Thing,
     * the documentation A Thing is..., and type and typeName both Thing. Callers that want a
     * display label with spaces, such as Multiple Thing, overwrite typeName afterwards, so id and
     * type keep the unspaced form.
     */
    public void fillSlots( Definition definition,
                           String name
                           ) {

        definition.id( new StringBuffer( "CLASSROOM-" ).
                                            append( name ).
                                            toString() );
        definition.name( name );
        definition.documentation( new StringBuffer( "A " ).
                                            append( name ).
                                            append( " is..." ).
                                            toString() );
        definition.helpURL( makeHelpURL( name ) );
        definition.type( name );
        definition.typeName( name );

    }

    /**
     * Same derivation as the Definition overload, applied to an Instance, so an Instance named
     * Level would get id CLASSROOM-Level, documentation A Level is... and type Level.
     */
    public void fillSlots( Instance instance,
                           String name
                           ) {

        instance.id( new StringBuffer( "CLASSROOM-" ).
                                            append( name ).
                                            toString() );
        instance.name( name );
        instance.documentation( new StringBuffer( "A " ).
                                            append( name ).
                                            append( " is..." ).
                                            toString() );
        instance.helpURL( makeHelpURL( name ) );
        instance.type( name );
        instance.typeName( name );

    }

    /**
     * Shortcut for a definition with no base; passing null as base makes the result start from a
     * plain new Definition().
     */
    public Definition makeDefinition( Ontology category,
                                      String name
                                      ) {

        Definition result = makeDefinition( category, null, name );
        return( result );

    }

    /**
     * Starts from new Definition(base) when a base is given, else from new Definition(), then
     * overwrites the slots through fillSlots, so the name decides id and labels even when a base
     * is supplied.
     */
    public Definition makeDefinition( Ontology category,
                                      Definition base,
                                      String name
                                      ) {

        Definition result = null;
        Instance instance = null;

        if( base == null ) {

            result = new Definition();

        } else {

            result = new Definition( base );

        }
        this.fillSlots( result, name );
        // Clearing comes before the add so that, as the class description states, the definition
        // ends with a single default instance; makeInitialElements later casts element 0 of
        // connectors() or connections() to Instance and depends on that.
        result.removeAll();

        instance = new Instance( result );
        result.add( instance );

        // A null category attaches the definition directly to this ontology; processRate is the
        // only definition created that way below.
        if( category != null ) {

            category.add( result );

        } else {

            this.add( result );

        }

        return( result );

    }

    /**
     * The first call builds every shared definition and sub-ontology. Later calls only add the
     * shared Process definition and sub-ontologies to the new instance.
     */
    public void makeInitialElements() {

        // Creates a BaseOntology when its initialized flag equals nil (false), because every
        // makeDefinition call below passes a BaseOntology static definition, such as
        // BaseOntology.entity, as its base.
        if( BaseOntology.initialized == QRGconstants.nil ) {

            new BaseOntology();

        }

        // Reuse branch: adds the same six top-level elements the first run attached to itself, in
        // the same order, so each instance shows the same groups while no new definitions are
        // made.
        if( initialized == QRGconstants.t ) {

            add( processRate );
            add( entities );
            add( attributes );
            add( structuralrelationships );
            add( causalrelationships );
            add( constraintrelationships );


        } else {

            // The flag and self are set before any element is built, so any ClassroomOntology
            // constructed from here on takes the reuse branch.
            self = this;
            initialized = QRGconstants.t;

// *** ENTITIES *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***

            processRate = makeDefinition( null,
                                          BaseOntology.processRate,
                                          "Process" );
            // processRate was created with a null category, so makeDefinition added it straight to
            // this ontology; its id stays CLASSROOM-Process while the documentation and help page
            // from fillSlots are replaced.
            processRate.documentation( "Therein squats the toad..." );
            // The help page is set on the definition and, on the next statement, separately on its
            // default instance, so both report the same page.
            processRate.helpURL( "help-building-blocks/process.htm" );
            ((Instance)processRate.connectors().elementAt( 0 )).helpURL(
                    "help-building-blocks/process.htm");

            // Sub-ontology grouping the entity definitions; it is added to this ontology right
            // away, and later instances reach its contents, including the local Substance
            // definition, only through it.
            entities = new Ontology( "CLASSROOM-ENTITIES",
                                     "Basic Stuff",
                                     "Entities are...",
                                     makeHelpURL( "ENTITIES" ) );
            entities.icon( "iconModel" );
            entities.helpURL( "help-building-blocks/basic-objs.htm" );
            add( entities );

            Instance instance = null;

            entity = makeDefinition( entities,
                                     BaseOntology.entity,
                                     "Thing" );
            entity.helpURL( "help-building-blocks/thing.htm" );
            ((Instance)entity.connectors().elementAt( 0 )).helpURL(
                    "help-building-blocks/thing.htm");

            collection = makeDefinition( entities,
                                         BaseOntology.collection,
                                         "MultipleThing" );
            // Only the display typeName gains a space, on the definition and its instance; the id
            // stays CLASSROOM-MultipleThing and the type stays MultipleThing as fillSlots set
            // them.
            collection.typeName( "Multiple Thing" );
            ((Instance)collection.connectors().elementAt( 0 )).typeName(
                    "Multiple Thing");
            collection.helpURL( "help-building-blocks/multiple-thing.htm" );

            // Substance is held only in a local variable, not a static field, and uses the same
            // base, BaseOntology.entity, as Thing.
            Definition substance = makeDefinition( entities,
                                                   BaseOntology.entity,
                                                   "Substance" );
            substance.helpURL( "help-building-blocks/substance.htm" );
            ((Instance)substance.connectors().elementAt( 0 )).helpURL(
                    "help-building-blocks/substance.htm");

// *** ATTRIBUTES *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***

            attributes = new Ontology( "CLASSROOM-PARAMETERS",
                                       "Parameters",
                                       "Parameters are...",
                                       makeHelpURL( "parameters" ) );
            attributes.icon( "iconAttribute" );
            attributes.helpURL( "help-building-blocks/parameters.htm" );
            add( attributes );

            // The general Parameter definition; Amount, Level and Rate below are tied to it by
            // having the name Parameter appended to their type chains.
            quantity = makeDefinition( attributes,
                                       BaseOntology.quantity,
                                       "Parameter" );

            amount = makeDefinition( attributes,
                                     BaseOntology.amount,
                                     "Amount" );
            // Appends Parameter to the type chain and type-name chain of the definition and, on
            // the next statements, of its default instance, so both carry Parameter after the
            // entries they already hold.
            amount.typeChain().addElement( "Parameter" );
            amount.typeNameChain().addElement( "Parameter" );
            ((Instance)amount.connectors().elementAt( 0 )).typeChain().
                    addElement( "Parameter" );
            ((Instance)amount.connectors().elementAt( 0 )).typeNameChain().
                    addElement( "Parameter" );

            // Same Parameter chain extension as Amount, on the definition and its instance.
            level = makeDefinition( attributes,
                                    BaseOntology.level,
                                    "Level" );
            level.typeChain().addElement( "Parameter" );
            level.typeNameChain().addElement( "Parameter" );
            ((Instance)level.connectors().elementAt( 0 )).typeChain().
                    addElement( "Parameter" );
            ((Instance)level.connectors().elementAt( 0 )).typeNameChain().
                    addElement( "Parameter" );

            // Same Parameter chain extension as Amount and Level.
            rate = makeDefinition( attributes,
                                   BaseOntology.rate,
                                   "Rate" );
            rate.typeChain().addElement( "Parameter" );
            rate.typeNameChain().addElement( "Parameter" );
            ((Instance)rate.connectors().elementAt( 0 )).typeChain().
                    addElement( "Parameter" );
            ((Instance)rate.connectors().elementAt( 0 )).typeNameChain().
                    addElement( "Parameter" );

// *** STRUCTURAL-RELATIONSHIPS *** *** *** *** *** *** *** *** *** *** *** ***

            structuralrelationships = new Ontology( "CLASSROOM-STRUCTURAL-RELATIONSHIPS",
                                                "Connectors",
                                                "Connectors are...",
                                                makeHelpURL( "STRUCTURAL-RELATIONSHIPS") );
            structuralrelationships.icon( "black-arrows.jpg" );
            structuralrelationships.helpURL( "help-building-blocks/hook-ups.htm" );
            add( structuralrelationships );

            // Relationship definitions read their default instance through connections(), whereas
            // the entity definitions above used connectors().
            does = makeDefinition( structuralrelationships,
                                    BaseOntology.does,
                                    "Does" );
            does.helpURL( "help-building-blocks/does.htm" );
            ((Instance)does.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/does.htm");

            touches = makeDefinition( structuralrelationships,
                                    BaseOntology.touches,
                                    "Touches" );
            touches.helpURL( "help-building-blocks/touches.htm" );
            ((Instance)touches.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/touches.htm");

            contains = makeDefinition( structuralrelationships,
                                    BaseOntology.contains,
                                    "Contains" );
            contains.helpURL( "help-building-blocks/contains.htm" );
            ((Instance)contains.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/contains.htm");

            // The name isPartOf gives the id CLASSROOM-isPartOf and type isPartOf; only typeName
            // and help page are replaced, on both the definition and its instance.
            isPartOf = makeDefinition( structuralrelationships,
                                    BaseOntology.isPartOf,
                                    "isPartOf" );
            isPartOf.typeName( "Part Of" );
            ((Instance)isPartOf.connections().elementAt( 0 )).typeName(
                    "Part Of" );
            isPartOf.helpURL( "help-building-blocks/part-of.htm" );
            ((Instance)isPartOf.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/part-of.htm" );


// *** CAUSATION *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***

            causalrelationships = new Ontology( "CLASSROOM-CAUSAL-RELATIONSHIPS",
                                                "Causes",
                                                "Causes are...",
                                                makeHelpURL( "CAUSAL-RELATIONSHIPS") );
            causalrelationships.icon( "IconCausal" );
            causalrelationships.helpURL( "help-building-blocks/causes.htm" );
            add( causalrelationships );

            // Each causal definition gets the group's icon IconCausal and its own help page, set
            // on the definition and again on its default instance.
            iPlus = makeDefinition( causalrelationships,
                                    BaseOntology.iPlus,
                                    "Increases" );
            iPlus.icon( "IconCausal" );
            ((Instance)iPlus.connections().elementAt( 0 )).icon( "IconCausal" );
            iPlus.helpURL(
                    "help-building-blocks/increases.htm" );
            ((Instance)iPlus.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/increases.htm");

            iMinus = makeDefinition( causalrelationships,
                                     BaseOntology.iMinus,
                                     "Decreases" );
            iMinus.icon( "IconCausal" );
            ((Instance)iMinus.connections().elementAt( 0 )).icon(
                    "IconCausal" );
            iMinus.helpURL(
                    "help-building-blocks/decreases.htm" );
            ((Instance)iMinus.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/decreases.htm");

            qpropPlus = makeDefinition( causalrelationships,
                                        BaseOntology.qpropPlus,
                                        "Influences" );
            qpropPlus.icon( "IconCausal" );
            ((Instance)qpropPlus.connections().elementAt( 0 )).icon(
                    "IconCausal" );
            qpropPlus.helpURL(
                    "help-building-blocks/influences.htm" );
            ((Instance)qpropPlus.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/influences.htm");

            // InfluencesOpposite keeps that unspaced form in id and type, while Influences
            // Opposite becomes the display typeName.
            qpropMinus = makeDefinition( causalrelationships,
                                         BaseOntology.qpropMinus,
                                         "InfluencesOpposite" );
            qpropMinus.typeName( "Influences Opposite" );
            ((Instance)qpropMinus.connections().elementAt( 0 )).typeName(
                    "Influences Opposite" );
            qpropMinus.icon( "IconCausal" );
            ((Instance)qpropMinus.connections().elementAt( 0 )).icon(
                    "IconCausal" );
            qpropMinus.helpURL(
                    "help-building-blocks/opposite-influences.htm" );
            ((Instance)qpropMinus.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/opposite-influences.htm");

// *** CONSTRAINTS *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***

            constraintrelationships = new Ontology( "CLASSROOM-CONSTRAINT-RELATIONSHIPS",
                                                "Comparisons",
                                                "Comparison Relationships are...",
                                                makeHelpURL( "CONSTRAINT-RELATIONSHIPS") );
            constraintrelationships.icon( "black-arrows.jpg" );
            constraintrelationships.helpURL( "help-building-blocks/number-comparers.htm" );
            add( constraintrelationships );

            // Here name is overwritten as well as typeName: the id stays CLASSROOM-IS-GREATER-THAN
            // and type IS-GREATER-THAN, while name and typeName read Greater Than, and the
            // documentation A IS-GREATER-THAN is... from fillSlots is kept.
            isGreaterThan = makeDefinition( constraintrelationships,
                                        BaseOntology.isGreaterThan,
                                        "IS-GREATER-THAN" );
            isGreaterThan.name( "Greater Than" );
            ((Instance)isGreaterThan.connections().elementAt( 0 )).name(
                    "Greater Than" );
            isGreaterThan.typeName( "Greater Than" );
            ((Instance)isGreaterThan.connections().elementAt( 0 )).typeName(
                    "Greater Than" );
            isGreaterThan.helpURL( "help-building-blocks/greater-than.htm" );
            ((Instance)isGreaterThan.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/greater-than.htm");

            // Same renaming as Greater Than: id CLASSROOM-IS-LESS-THAN and type IS-LESS-THAN stay,
            // while name and typeName become Less Than.
            isLessThan = makeDefinition( constraintrelationships,
                                         BaseOntology.isLessThan,
                                         "IS-LESS-THAN" );
            isLessThan.name( "Less Than" );
            ((Instance)isLessThan.connections().elementAt( 0 )).name(
                    "Less Than" );
            isLessThan.typeName( "Less Than" );
            ((Instance)isLessThan.connections().elementAt( 0 )).typeName(
                    "Less Than" );
            isLessThan.helpURL( "help-building-blocks/less-than.htm" );
            ((Instance)isLessThan.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/less-than.htm");

            // Equals keeps the name, type and typeName set by fillSlots; only its help page is
            // replaced.
            isEqualTo = makeDefinition( constraintrelationships,
                                        BaseOntology.isEqualTo,
                                        "Equals" );
            isEqualTo.helpURL( "help-building-blocks/equals.htm" );
            ((Instance)isEqualTo.connections().elementAt( 0 )).helpURL(
                    "help-building-blocks/equals.htm");

        }

    }

}
