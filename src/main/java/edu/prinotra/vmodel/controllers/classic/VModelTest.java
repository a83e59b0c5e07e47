/*
 * Drives a VModel system through debug scenarios: it prints preference tables and ontology
 * lookups, loads a model file, and builds, stores, reopens and extends a small example model of an
 * elephant that eats and a man who sings. One static VModel reference is kept, set by the
 * constructor or the setter, but most methods take the system as a parameter instead. Each static
 * VModelOntology or VModelPreferences read comes after a call to system.ontology() or
 * system.preferences(). The builders feed each other: makeTrixie copies the "elephant" object that
 * makeElephant stores, makeTrixieModel copies the "Trixie" group that makeTrixie stores, and
 * openTrixieModel and useTrixieModel look up "Trixie-Model" in the models library.
 */
package edu.prinotra.vmodel.controllers.classic;

/**
 * The class <code>VModelTest</code> implements tests of the <code>VModel</code> 
 * system.
 * 
 */


public class VModelTest implements VModelConstants 
	{
	
	/**
	 * Shared by every instance and static method; it stays null until the constructor or
	 * system(VModel) sets it, and each new instance overwrites it.
	 */
	protected static VModel system = null;


	/**
	* Answer the <code>VModel</code> system.
	**/
	
	public static VModel system() { return system; }
	/**
	 * Returns its argument so the assignment can be used inline.
	 */
	public static VModel system( VModel s ) { system = s; return s; }
	
	
	/**
	* Print the local preferences to the debug output.
	**/
	
	
	public static void printLocalPreferences( VModel system )
		{
		// The heading and the static preference table are joined into one debug message under the
		// "VModelTest" tag.
		StringBuffer buf = new StringBuffer( "Local Preferences:\n" );
		system.preferences();
		QRGutils.debug( "VModelTest", buf.append( VModelPreferences.localPreferences() ).toString() );
		}
		
	/**
	 * Same pattern as the local printout, reading the global table.
	 */
	public static void printGlobalPreferences( VModel system )
		{
		StringBuffer buf = new StringBuffer( "Global Preferences:\n" );
		system.preferences();
		QRGutils.debug( "VModelTest", buf.append( VModelPreferences.globalPreferences() ).toString() );
		}
		
		
	/**
	 * Same pattern again, reading the data table.
	 */
	public static void printDataPreferences( VModel system )
		{
		StringBuffer buf = new StringBuffer( "Data Preferences:\n" );
		system.preferences();
		QRGutils.debug( "VModelTest", buf.append( VModelPreferences.dataPreferences() ).toString() );
		}
		
		
	/**
	 * Emits three separate debug messages, in the order local, global, data.
	 */
	public static void printPreferences( VModel system )
		{
		printLocalPreferences( system );
		printGlobalPreferences( system );
		printDataPreferences( system );
		}
		
		
		
	/**
	 * Emits six debug messages: the full ontology listing, then five find() lookups using the
	 * three-, two- and one-argument forms.
	 */
	public static void printOntologies( VModel system )
		{
		StringBuffer buf;
		
		// A fresh buffer per message keeps each heading from piling onto the previous output.
		buf = new StringBuffer( "ontologies:\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.ontologies() ).toString() );
		
		buf = new StringBuffer( "find(\"Library\", \"OBJECT\", \"Thing\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.find( "Library", "OBJECT", "Thing" ) ).toString() );



		buf = new StringBuffer( "find(\"BASIC ENTITIES\", \"OBJECT\", \"SUBSTANCE\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.find( "BASIC ENTITIES", "OBJECT", "SUBSTANCE" ) ).toString() );
		buf = new StringBuffer( "find(\"OBJECT\", \"PRINCIPLE\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.find( "OBJECT", "PRINCIPLE" ) ).toString() );
		buf = new StringBuffer( "find(\"GROUPS-ONTOLOGY-LIBRARY\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.find( "GROUPS-ONTOLOGY-LIBRARY" ) ).toString() );
		buf = new StringBuffer( "find(\"OBJECTS-ONTOLOGY-LIBRARY\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf.append( VModelOntology.find( "OBJECTS-ONTOLOGY-LIBRARY" ) ).toString() );
		}
		
		
	/**
	 * Calls allVModelElements() on every pass, so the bound is reread each time; the tag carries
	 * the index, e.g. "VModelTest AllElements(0)", and the element itself is the message.
	 */
	public static void printAllVModelElements()
		{
		for( int i = 0; i < VModelElement.allVModelElements().size(); i++ )
			QRGutils.debug(
				new StringBuffer( "VModelTest AllElements(" ).append( i ).append( ")" ).toString(),
				VModelElement.allVModelElements().elementAt( i ) );
		}
		
		
	public static void loadModel( VModel system )
		{
		VModelModel model;

		// The file name is joined to the folder path that makeQRGpath returns, with no separator
		// added here.
		model = VModelModel.load( QRGutils.makeQRGpath( "resources2/models" ) + "test1.vmf" );
		model.log( true );
		QRGutils.debug( "VModelTest", "MODEL " + model.modelElement() );
		QRGutils.debug( "VModelTest", "MODEL " + model.modelHistory );
		system.ontology();
		// Creates an entity in the loaded model from the "Thing" object found in the "Library"
		// ontology.
		model.makeEntity( VModelOntology.find( "Library", "OBJECT", "Thing" ) );
		}


	/**
	 * Builds an object of type THING labelled "elephant", an AMOUNT attribute labelled "Weight"
	 * and a HAS-DESCRIBER relationship joining them, then stores only the object in the ontology.
	 */
	public static void makeElephant( VModel system )
		{
		VModelModel model = new VModelModel( system );
		VModelElement elephant = null;
		VModelElement weight = null;
		VModelElement elephantHasWeight = null;
		
		model.log( true );

		//create model terms:
		elephant = model.addObject( "THING" );
		model.label( elephant, "elephant" );

		weight = model.addAttribute( "AMOUNT" );
		model.label( weight, "Weight" );

		elephantHasWeight = model.addRelationship( "HAS-DESCRIBER" );
		// The argument order is relationship, then source, then target: elephant describes-by
		// weight.
		model.connect( elephantHasWeight, elephant, weight );


		// Only the elephant object is passed here, not the attribute or the relationship.
		model.addToOntology( elephant );
		
		QRGutils.debug( "VModelTest", "makeElephant elephant=\n" + elephant );
		}


	/**
	 * Copies the "elephant" object from the objects library, gives it eating behaviour and groups
	 * it as "Trixie", which is stored in the ontology.
	 */
	public static void makeTrixie( VModel system )
		{
		VModelModel model = new VModelModel( system );
		VModelElement trixie = null;
		VModelElement food = null;
		VModelElement fruit = null;
		VModelElement eats = null;
		VModelElement weight = null;
		VModelElement eatingIncreasesWeight = null;
		VModelElement eatingDecreasesFood = null;
		VModelElement trixieDoesEat = null;
		VModelElement trixieHasWeight = null;
		VModelElement trixieGroup = null;

		model.log( true );

		//create model terms:
		system.ontology();
		trixie = model.addObject( VModelOntology.find( "OBJECTS-ONTOLOGY-LIBRARY" ), "elephant" );
		model.label( trixie, "Trixie the Elephant" );

		food = model.addObject( "THING" );
		model.label( food, "Food" );
		// Food is made a variable so it can later be bound to a concrete object; the binding
		// follows below.
		model.variablize( food );

		eats = model.addObject( "PROCESS" );
		model.label( eats, "Eats" );

		
		// The match uses the "Weight" label that makeElephant gives the attribute, so the copied
		// object must carry that labelled attribute.
		weight = ( trixie.findElement( new VModelAttribute( "LABEL", "Weight" ) ) );
		eatingIncreasesWeight = model.addRelationship( "INCREASES" );
		model.connect( eatingIncreasesWeight, eats, weight );

		eatingDecreasesFood = model.addRelationship( "DECREASES" );
		model.connect( eatingDecreasesFood, eats, food );

		trixieDoesEat = model.addRelationship( "DOES" );
		model.connect( trixieDoesEat, trixie, eats );

		//group Trixie:
		trixieGroup = model.makeGroup();
		model.label( trixieGroup, "Trixie" );
		model.addGroup( trixieGroup );
		model.addToGroup( trixieGroup, trixie );
		model.addToGroup( trixieGroup, food );
		model.addToGroup( trixieGroup, eats );
		model.addToGroup( trixieGroup, eatingIncreasesWeight );
		model.addToGroup( trixieGroup, eatingDecreasesFood );
		model.addToGroup( trixieGroup, trixieDoesEat );

		//bind some objects to Trixie:
		fruit = model.addObject( "THING" );
		model.label( fruit, "Fruits, Nuts, and Berries" );
		// Binds the variable food to the concrete fruit object; fruit is created after grouping
		// and is not a group member.
		model.bind( food, fruit );
		
		// The group, not its individual members, is stored in the ontology.
		model.addToOntology( trixieGroup );
		
		QRGutils.debug( "VModelTest", "makeTrixie trixie=\n" + trixieGroup );
		}
		

	/**
	 * Copies the "Trixie" group from the groups library, recovers its parts by label or type, then
	 * adds Jim and singing, labels the model and saves it.
	 */
	public static void makeTrixieModel( VModel system )
		{
		VModelModel model = new VModelModel( system ); 
		VModelElement trixie = null;
		VModelElement jim = null;
		VModelElement food = null;
		VModelElement fruit = null;
		VModelElement sings = null;
		VModelElement eats = null;
		VModelElement weight = null;
		VModelElement eatingIncreasesWeight = null;
		VModelElement eatingDecreasesFood = null;
		VModelElement jimDoesSing = null;
		VModelElement trixieDoesEat = null;
		VModelElement eatingRequiresSinging = null;
		VModelElement trixieHasWeight = null;
		VModelElement trixieGroup = null;
		VModelElement jimGroup = null;

		model.log( true );

		//copy Trixie from ontology:
		system.ontology();
		trixieGroup = model.addGroup(
			VModelOntology.find( "GROUPS-ONTOLOGY-LIBRARY" ), "Trixie" );
		trixie = trixieGroup.findElement( new VModelAttribute( "LABEL", "Trixie the Elephant" ) );
		weight = trixieGroup.findElement( new VModelAttribute( "LABEL", "Weight" ) );
		food = trixieGroup.findElement( new VModelAttribute( "LABEL", "Food" ) );
		eats = trixieGroup.findElement( new VModelAttribute( "LABEL", "Eats" ) );
		// Type lookups stand in for labels on relationships; makeTrixie puts exactly one
		// INCREASES, one DECREASES and one DOES relationship in the group, so each type picks one
		// element.
		eatingIncreasesWeight = trixieGroup.findElement( new VModelAttribute( "TYPE", "INCREASES" ) );
		eatingDecreasesFood = trixieGroup.findElement( new VModelAttribute( "TYPE", "DECREASES" ) );
		trixieDoesEat = trixieGroup.findElement( new VModelAttribute( "TYPE", "DOES" ) );
		
		//bind some objects to Trixie:

		fruit = model.addObject( "THING" );
		model.label( fruit, "Fruits, Nuts, and Berries" );
		model.bind( food, fruit );
		// The group is stored in the ontology again, now after the fruit binding.
		model.addToOntology( trixieGroup );
		
		jim = model.addObject( "THING" );
		model.label( jim, "Jim" );

		sings = model.addObject( "PROCESS" );
		model.label( sings, "Sings" );

		jimDoesSing = model.addRelationship( "DOES" );
		model.connect( jimDoesSing, jim, sings );

		eatingRequiresSinging = model.addRelationship( "REQUIRES" );
		model.connect( eatingRequiresSinging, eats, sings );

		// The one-argument label() names the model itself, before save().
		model.label( "Trixie Model" );
		model.save();


		QRGutils.debug( "VModelTest", "makeTrixieModel MODEL " + model.modelElement() );

		StringBuffer buf1 = new StringBuffer( "makeTrixieModel find(\"MODELS-ONTOLOGY-LIBRARY\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf1.append( VModelOntology.find( "MODELS-ONTOLOGY-LIBRARY" ) ).toString() );
		}
		
		
	/**
	 * Finds "Trixie-Model" in the models library, clones it and wraps the clone in a new model
	 * that is printed.
	 */
	public static void openTrixieModel( VModel system )
		{
		VModelElement ontology = null;
		VModelElement element = null;
		VModelModel model = null;
		VModelElement trixie = null;
		VModelElement jim = null;
		VModelElement food = null;
		VModelElement fruit = null;
		VModelElement sings = null;
		VModelElement eats = null;
		VModelElement weight = null;
		VModelElement eatingIncreasesWeight = null;
		VModelElement eatingDecreasesFood = null;
		VModelElement jimDoesSing = null;
		VModelElement trixieDoesEat = null;
		VModelElement eatingRequiresSinging = null;
		VModelElement trixieHasWeight = null;
		VModelElement trixieGroup = null;
		VModelElement jimGroup = null;

		//copy the Trixie model from the ontology:
		system.ontology();
		ontology = VModelOntology.find( "MODELS-ONTOLOGY-LIBRARY" );
		if( ontology != null )
			{
			// This goes through the static system() accessor rather than the parameter, so the
			// static field must already be set.
			system().ontology();
			element = VModelOntology.find( ontology, "MODEL", "Trixie-Model" );
			}
		// If the models library is not found, element is still null here and clone() throws a
		// NullPointerException; otherwise the model is built on a clone rather than on the library
		// entry itself.
		element = ( VModelElement ) element.clone();
		model = new VModelModel( system, element);
		model.log( true );
		QRGutils.debug( "VModelTest", "openTrixieModel MODEL " + model.modelElement() );

		StringBuffer buf1 = new StringBuffer( "openTrixieModel find(\"MODELS-ONTOLOGY-LIBRARY\"):\n" );
		system.ontology();
		QRGutils.debug(
			"VModelTest",
			buf1.append( VModelOntology.find( "MODELS-ONTOLOGY-LIBRARY" ) ).toString() );
		}


	/**
	 * Pulls "Trixie-Model" into a new model, finds Trixie, her group and the weight, and adds an
	 * exercise process that lowers the weight; nothing is saved.
	 */
	public static void useTrixieModel( VModel system )
		{
		VModelModel model = new VModelModel( system );
		VModelElement trixieModel = null;
		VModelElement trixie = null;
		VModelElement jim = null;
		VModelElement food = null;
		VModelElement fruit = null;
		VModelElement exercises = null;
		VModelElement sings = null;
		VModelElement eats = null;
		VModelElement weight = null;
		VModelElement eatingIncreasesWeight = null;
		VModelElement exerciseDecreasesWeight = null;
		VModelElement eatingDecreasesFood = null;
		VModelElement jimDoesSing = null;
		VModelElement trixieDoesEat = null;
		VModelElement trixieDoesExercise = null;
		VModelElement eatingRequiresSinging = null;
		VModelElement trixieHasWeight = null;
		VModelElement trixieGroup = null;
		VModelElement jimGroup = null;

		model.log( true );

		//initialize something that already has been made:
		system.ontology();
		trixieModel = model.addModel(
			VModelOntology.find( "MODELS-ONTOLOGY-LIBRARY" ), "Trixie-Model" );
		trixie = trixieModel.findElement( new VModelAttribute( "LABEL", "Trixie the Elephant" ) );
		trixieGroup = trixieModel.findElement( new VModelAttribute( "LABEL", "Trixie" ) );
		// Weight is looked up inside the group found one step earlier, not across the whole model.
		weight = trixieGroup.findElement( new VModelAttribute( "LABEL", "Weight" ) );

		exercises = model.addObject( "PROCESS" );
		model.label( exercises, "Exercises" );

		trixieDoesExercise = model.addRelationship( "DOES" );
		model.connect( trixieDoesExercise, trixie, exercises );

		exerciseDecreasesWeight = model.addRelationship( "DECREASES" );
		model.connect( exerciseDecreasesWeight, exercises, weight );



		QRGutils.debug( "VModelTest", "useTrixieModel MODEL " + model.modelElement() );
		}


	/**
	 * Builds the full Trixie model in one model from scratch, with no ontology lookups, including
	 * the exercise additions made in useTrixieModel; nothing is stored or saved.
	 */
	public static void buildTrixieModel( VModel system )
		{
		VModelModel model = new VModelModel( system ); 
		VModelElement trixieModel = null;
		VModelElement elephant = null;
		VModelElement trixie = null;
		VModelElement jim = null;
		VModelElement food = null;
		VModelElement fruit = null;
		VModelElement exercises = null;
		VModelElement sings = null;
		VModelElement eats = null;
		VModelElement weight = null;
		VModelElement eatingIncreasesWeight = null;
		VModelElement exerciseDecreasesWeight = null;
		VModelElement eatingDecreasesFood = null;
		VModelElement jimDoesSing = null;
		VModelElement trixieDoesEat = null;
		VModelElement trixieDoesExercise = null;
		VModelElement eatingRequiresSinging = null;
		VModelElement trixieHasWeight = null;
		VModelElement trixieGroup = null;
		VModelElement jimGroup = null;

		model.log( true );

		trixie = model.addObject( "THING" );
		model.label( trixie, "elephant" );
		weight = model.addAttribute( "AMOUNT" );
		trixieHasWeight = model.addRelationship( "HAS-DESCRIBER" );
		model.connect( trixieHasWeight, trixie, weight );

		// The object labelled "elephant" above is labelled a second time here; the weight
		// attribute is never labelled in this method.
		model.label( trixie, "Trixie the Elephant" );

		food = model.addObject( "THING" );
		model.label( food, "Food" );
		model.variablize( food );

		eats = model.addObject( "PROCESS" );
		model.label( eats, "Eats" );

		eatingIncreasesWeight = model.addRelationship( "INCREASES" );
		model.connect( eatingIncreasesWeight, eats, weight );
		

		eatingDecreasesFood = model.addRelationship( "DECREASES" );
		model.connect( eatingDecreasesFood, eats, food );

		trixieDoesEat = model.addRelationship( "DOES" );
		model.connect( trixieDoesEat, trixie, eats );

		//group Trixie:
		trixieGroup = model.makeGroup( );
		model.label( trixieGroup, "Trixie" );
		model.addGroup( trixieGroup );
		model.addToGroup( trixieGroup, trixie );
		model.addToGroup( trixieGroup, food );
		model.addToGroup( trixieGroup, eats );
		model.addToGroup( trixieGroup, eatingIncreasesWeight );
		model.addToGroup( trixieGroup, eatingDecreasesFood );
		model.addToGroup( trixieGroup, trixieDoesEat );

		//bind some objects to Trixie:
		fruit = model.addObject( "THING" );
		model.label( fruit, "Fruits, Nuts, and Berries" );
		model.bind( food, fruit );
	
		jim = model.addObject( "THING" );
		model.label( jim, "Jim" );

		sings = model.addObject( "PROCESS" );
		model.label( sings, "Sings" );

		jimDoesSing = model.addRelationship( "DOES" );
		model.connect( jimDoesSing, jim, sings );

		eatingRequiresSinging = model.addRelationship( "REQUIRES" );
		model.connect( eatingRequiresSinging, eats, sings );

		// Names the model; unlike makeTrixieModel there is no save() afterwards.
		model.label( "Trixie Model" );

		exercises = model.addObject( "PROCESS" );
		model.label( exercises, "Exercises" );
		trixieDoesExercise = model.addRelationship( "DOES" );
		model.connect( trixieDoesExercise, trixie, exercises );
		exerciseDecreasesWeight = model.addRelationship( "DECREASES" );
		model.connect( exerciseDecreasesWeight, exercises, weight );

		QRGutils.debug( "VModelTest", "buildTrixieModel MODEL " + model.modelElement() );
		}


	/**
	 * Stores the given system in the static field, so it applies to all instances and replaces any
	 * system set earlier.
	 */
	public VModelTest( VModel system )
		{
		system( system );
		}
		

	}
