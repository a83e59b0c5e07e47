/*
 * Gathers the package's shared constants: project name and version, names of model-editing
 * operations, file names, suffixes and paths, mode and GUI state codes, colors, XML header strings
 * and scroll steps. Classes get them by implementing the interface, which also brings in
 * everything from QRGconstants.
 */
package edu.prinotra.vmodel.controllers.classic;

public interface VModelConstants extends QRGconstants {

	//	Strings, symbolic constants, and system parameters
	//

	//	Project name and version
	//
	public static final String PROJECT = "VModel";
	public static final double VERSION = 0.54;
	public static final boolean ENFORCE_MODELING_GRAMMAR = false;

	//	Methods
	//
	public static final String ADD_OBJECT = "addObject";
	public static final String ADD_GROUP = "addGroup";
	public static final String ADD_ATTRIBUTE = "addAttribute";
	public static final String ADD_RELATIONSHIP = "addRelationship";
	public static final String ADD_MODEL = "addModel";
	public static final String REMOVE_OBJECT = "removeObject";
	public static final String REMOVE_GROUP = "removeGroup";
	public static final String REMOVE_ATTRIBUTE = "removeAttribute";
	public static final String REMOVE_RELATIONSHIP = "removeRelationship";
	public static final String REMOVE_MODEL = "removeModel";
	public static final String NEW_MODEL = "newModel";
	public static final String SAVE_MODEL = "saveModel";
	public static final String OPEN_MODEL = "openModel";
	public static final String MAKE_GROUP = "makeGroup";
	public static final String ADD_TO_GROUP = "addToGroup";
	public static final String AUTO_ADD_TO_GROUP = "autoAddToGroup";
	public static final String AUTOGROUP = "autoGroup";
	public static final String REMOVE_FROM_GROUP = "removeFromGroup";
	public static final String VARIABLIZE = "variablize";
	public static final String BIND = "bind";
	public static final String UNBIND = "unbind";
	public static final String CONNECT = "connect";	//	2-way relationship
	public static final String CONNECT_INPUT = "connectInput";	//	1-way relationship
	public static final String CONNECT_OUTPUT = "connectOutput";	//	1-way relationship
	public static final String DISCONNECT = "disconnect";
	public static final String DISCONNECT_INPUT = "disconnectInput";
	public static final String DISCONNECT_OUTPUT = "disconnectOutput";
	public static final String ADD_TO_LIBRARY = "addToLibrary";
	public static final String UPDATE_PROBLEM_STATEMENT = "updateProblemStatement";
	public static final String UPDATE_DESCRIPTION = "updateDescription";
	public static final String UPDATE_NOTES = "updateNotes";
	public static final String UPDATE_LABEL = "updateLabel";
	public static final String ADD_TO_ONTOLOGY = "addToOntology";
	public static final String REMOVE_FROM_ONTOLOGY = "removeFromOntology";

	//	File system
	//
	//	File names
	public final static String SEPARATOR = System.getProperty("file.separator");
	public final static String VMODELROOT = "./";
	public final static String VMODEL_SUFFIX = "vmf";
	public final static String ONT_SUFFIX = "ont";
	public final static String INI_SUFFIX = "ini";
	public final static String JPEG_SUFFIX = "jpg";
	public final static String TIFF_SUFFIX = "tif";
	public final static String GIF_SUFFIX = "gif";
	public final static String HTML_SUFFIX = "html";
	public final static String CML_SUFFIX = "cml";
	public final static String IMAGE_JPEG = "JPEG";
	public final static String IMAGE_TIFF = "TIFF";
	public final static String DATFILE = "vmodel.dat";
	/**
	 * The same file name that VModel.vmodelInit looks for when it searches for the root directory.
	 */
	public final static String INIFILE = "vmodel.ini";
	public final static String ONTFILE = "vmodel.ont";
	public final static String CLASSFILE = "vmodel.class";
	public final static String JARFILE = "vmodel.jar";
	public final static String BATFILE = "vmodel.bat";
	/**
	 * Path constants end in a slash so a file name can be appended directly; MODELDIR is
	 * MODELSPATH without it.
	 */
	public final static String USERPATH = "users/";
	public final static String MODELDIR = "models";
	public final static String MODELSPATH = "models/";
	public final static String IMAGEPATH = "resources2/icons/";
	public final static String ONTOLOGYPATH = "resources2/ontology/";
	public final static String HELPPATH = "resources2/help/";
	/**
	 * Fields of an interface are implicitly final, so these three cannot be reassigned even
	 * without the final keyword.
	 */
	public static String userdir = "users";
	public static String vmodelpath = MODELSPATH;
	public static String modelpath = MODELSPATH;

	//	Modes
	//
	//	Mode states
	//
	public final static int NULL_MODE = 0;
	/**
	 * The four mode codes run 100 to 103 in the same order as MODES, so a code minus PROBLEM_MODE
	 * gives the index of its name, e.g. ANALYZE_MODE 102 gives 2, which is ANALYZE.
	 */
	public final static int PROBLEM_MODE = 100, BUILD_MODE = 101, 
		ANALYZE_MODE = 102, JUSTIFY_MODE = 103;
	public final static String [] MODES = {"PROBLEM", "BUILD", "ANALYZE", "JUSTIFY"};
	/**
	 * Each pair shares one value, so DESCRIBE and SITUATION, for example, are both 0 and cannot be
	 * told apart by value.
	 */
	public final static int DESCRIBE = 0, SITUATION = 0;
	public final static int EXPLAIN = 1, CAUSAL = 1;
	public final static int JUSTIFY = 2, EVIDENCE = 2;

	//	Colors
	//
	public final static java.awt.Color SPLASH = new java.awt.Color(174,191,199);
	/**
	 * The single-int Color constructor uses only the low 24 bits, so the leading ff byte has no
	 * effect and the color is opaque.
	 */
	public final static java.awt.Color BACKGROUND_COLOR = new
		java.awt.Color(0xff84a4c9); 

	//	GUI states
	//
	public final static int UNKNOWN_MODE = -1;
	/**
	 * With UNKNOWN_MODE at -1, these codes run from 0 to 6 and overlap NULL_MODE and the DESCRIBE
	 * group, so they only have meaning when compared with each other.
	 */
	public final static int RELATIONSHIP_MODE = 0;
	public static final int OBJECT_MODE = 1;
	public static final int BOX_MODE = 2;
	public static final int IMAGE_MODE = 3;
	public final static int GROUP_MODE = 4;
	public final static int MODEL_MODE = 5;
	public static final int ATTRIBUTE_MODE = 6;

	//	Miscellaneous
	//
	//	String constants for URI's, etc.
	//
	public static final String URI_PREFIX = "file://";
	/**
	 * Each header line ends in a lone carriage return rather than a line feed.
	 */
	public static final String XML_HEADING = "<?xml version = \"1.0\" encoding =\"UTF-8\" standalone = \"no\"?>\r";
	/**
	 * All three doctypes name the same vmodel.dtd and differ only in their root element.
	 */
	public static final String MODEL_DOCTYPE = "<!DOCTYPE Model SYSTEM \"vmodel.dtd\">\r";
	public static final String PREFERENCES_DOCTYPE = "<!DOCTYPE Preferences SYSTEM \"vmodel.dtd\">\r";
	public static final String ONTOLOGY_DOCTYPE = "<!DOCTYPE Ontology SYSTEM \"vmodel.dtd\">\r";
	//
	//	Scroll bar constants
	//
	public static final int VIEWALL = -1;
	/**
	 * VIEWALL and BACKWARD are both -1, and BLOCKINCREMENT and FORWARD are both 1, so these values
	 * alone do not tell the constants apart.
	 */
	public static final int BLOCKINCREMENT = 1;
	public static final int BACKWARD = -1;
	public static final int FORWARD = 1;

}
