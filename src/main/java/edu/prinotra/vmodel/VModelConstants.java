package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGconstants;

import java.awt.Color;

/*
 * VModelConstants
 *
 * This interface resolves all of the mappings between VModel-specific entities
 * and names, and specifies constants and flags used internally to VModel.
 */
public interface VModelConstants extends Cloneable, QRGconstants {

    /**
     * These project constants are compile-time constants, so classes that use them take a copy at
     * compile time and must be rebuilt if they change.
     */
    public final static String VMODEL_PROJECT_NAME = "VModel";
    public final static double VMODEL_PROJECT_VERSION = 0.6;
    public final static String[] VMODEL_PROJECT_AUTHORS = {
            "Alex Example", "Blair Sample", "Casey Placeholder",
            "Drew Demo", "Emery Test", "Finley Mock",
            "Gray Dummy", "Harper Stand", "Indigo Filler" };

    /**
     * Being a constant false, any branch guarded by this flag is left out when the code is built.
     */
    public final static boolean ENFORCE_MODELING_GRAMMAR = false;

    /* used to define event handlers. */
    public final static String ADD_OBJECT = "addObject";
    public final static String ADD_GROUP = "addGroup";
    public final static String ADD_ATTRIBUTE = "addAttribute";
    public final static String ADD_RELATIONSHIP = "addRelationship";
    public final static String ADD_MODEL = "addModel";
    public final static String REMOVE_OBJECT = "removeObject";
    public final static String REMOVE_GROUP = "removeGroup";
    public final static String REMOVE_ATTRIBUTE = "removeAttribute";
    public final static String REMOVE_RELATIONSHIP = "removeRelationship";
    public final static String REMOVE_MODEL = "removeModel";
    public final static String NEW_MODEL = "newModel";
    public final static String SAVE_MODEL = "saveModel";
    public final static String OPEN_MODEL = "openModel";
    public final static String MAKE_GROUP = "makeGroup";
    public final static String ADD_TO_GROUP = "addToGroup";
    public final static String AUTO_ADD_TO_GROUP = "autoAddToGroup";
    public final static String AUTOGROUP = "autoGroup";
    public final static String REMOVE_FROM_GROUP = "removeFromGroup";
    public final static String VARIABLIZE = "variablize";
    public final static String BIND = "bind";
    public final static String UNBIND = "unbind";
    public final static String CONNECT = "connect";
    public final static String CONNECT_INPUT = "connectInput";
    public final static String CONNECT_OUTPUT = "connectOutput";
    public final static String DISCONNECT = "disconnect";
    public final static String DISCONNECT_INPUT = "disconnectInput";
    public final static String DISCONNECT_OUTPUT = "disconnectOutput";
    public final static String ADD_TO_LIBRARY = "addToLibrary";
    public final static String UPDATE_PROBLEM_STATEMENT = "updateProblemStatement";
    public final static String UPDATE_DESCRIPTION = "updateDescription";
    public final static String UPDATE_NOTES = "updateNotes";
    public final static String UPDATE_LABEL = "updateLabel";
    /**
     * ADD_TO_ONTOLOGY holds the same string as ADD_TO_LIBRARY, so a handler keyed on the string
     * cannot tell the two events apart.
     */
    public final static String ADD_TO_ONTOLOGY = "addToLibrary";
    public final static String REMOVE_FROM_ONTOLOGY = "removeFromLibrary";

    /* Contants that represent different suffixes. */
    /** the character that separates sections of a path. */
    public final static String SEPARATOR = System
            .getProperty("file.separator");
    /** the location of VModel. */
    public final static String VMODELROOT = "./";
    /**
     * VMODEL_SUFFIX and VMODEL_MODEL_SUFFIX are both "vmf", and ONT_SUFFIX equals
     * VMODEL_ONTOLOGY_SUFFIX; any of these names gives the same file type.
     */
    public final static String VMODEL_SUFFIX = "vmf";
    public final static String VMODEL_MODEL_SUFFIX = "vmf";
    public final static String VMODEL_ONTOLOGY_SUFFIX = "ont";
    public final static String VMODEL_PROJECT_SUFFIX = "vmp";
    public final static String VMODEL_LIBRARY_SUFFIX = "vlb";
    public final static String VMODEL_DEBUG_SUFFIX = "dbg";

    public final static String ONT_SUFFIX = "ont";
    /** the suffix that is attached to all ini files. */
    public final static String INI_SUFFIX = "ini";
    /** the suffix that is attached to all jpg images. */
    public final static String JPEG_SUFFIX = "jpg";
    /** the suffix that is attached to all tiff images. */
    public final static String TIFF_SUFFIX = "tif";
    /** the suffix that is attached to all bmp images. */
    public final static String BMP_SUFFIX = "bmp";
    /** the suffix that is attached to all pnm images. */
    public final static String PNM_SUFFIX = "ppm";
    /** the suffix that is attached to all gif images. */
    public final static String GIF_SUFFIX = "gif";
    /** the suffix that is attached to all html files. */
    public final static String HTML_SUFFIX = "htm";
    /** the suffix that is specific to chemical files. */
    public final static String CML_SUFFIX = "cml";
    /** the suffix that is specific to xml files. */
    public final static String XML_SUFFIX = "xml";

    /** the name that the JPEG format is refered to as. */
    public final static String IMAGE_JPEG = "JPEG";
    /** the name that the TIFF format is refered to as. */
    public final static String IMAGE_TIFF = "TIFF";
    /** the name that the BMP format is refered to as. */
    public final static String IMAGE_BMP = "BMP";
    /** the name that the PNM format is refered to as. */
    public final static String IMAGE_PNM = "PNM";

    /** the name of the file that contains data for VModel. */
    public final static String DATFILE = "vmodel.dat";
    /** the name of the file that contains the initialization data for VModel. */
    public final static String INIFILE = "vmodel.ini";
    /** the name of the factory default project. */
    public final static String DEFAULTPROJECT = "default.vmp";
    /**
     * the name of the file that contains the current version of the VPE
     * ontology.
     */
    public final static String ONTFILE = "vmodel.ont";
    /** the name of the file that contains the java class for vmodel. */
    public final static String CLASSFILE = "vmodel.class";
    /** the name of the files that contains all of the class files for vmodel. */
    public final static String JARFILE = "vmodel.jar";
    /** the name of the vmodel batch file. */
    public final static String BATFILE = "vmodel.bat";
    /** the path that refers to the vmodel user preferences directory. */
    public final static String USERPATH = "users/";

    /** the name of the directory that is used to store all the models. */
    public final static String MODELDIR = "models";

    /** the path that refers to the htmlpathdependent files. */
    public final static String WEBSPATH = "webpages/";
    /** the path that refers to the modelpathdependent files. */
    public final static String MODELSPATH = "models/";
    /** the path that refers to the imagepathdependent files. */
    public final static String IMAGEPATH = "resources/icons/";
    /** the path that refers to the sound files. */
    public final static String SOUNDPATH = "resources/sounds/";
    /** the path that points to the ontology. */
    public final static String ONTOLOGYPATH = "resources/ontology/";
    /** the path to the help files. */
    public final static String HELPPATH = "resources/help/";
    /** the path to the projects directory. */
    public final static String PROJECTPATH = "resources/projects/";

    /**
     * the default directory to look for user specific information and
     * customizations.
     */
    public static String userdir = "users";
    /** the default directory that the models are located in. */
    public static String vmodelpath = "models/";
    /** the default directory for the specific models. */
    public static String modelpath = "models/";

    /**
     * These strings are the qualitative values a quantity can take and are stored as given, so
     * changing one breaks models saved with the old text.
     */
    public final static String INCREASING = "INCREASING";
    public final static String DECREASING = "DECREASING";
    public final static String CONSTANT = "CONSTANT";
    public final static String UNKNOWN = "UNKNOWN";
    public final static String UNCONNECTED = "UNCONNECTED";
    /**
     * DEFAULT is stored as "UNCHANGED", so the string read back from a model differs from the
     * constant's name.
     */
    public final static String DEFAULT = "UNCHANGED";
    /**
     * CONTRADICTION maps to "AMBIGUOUS" while AMBIGUOUS maps to "AMBIGUOUS2"; code that compares
     * against these strings must use the constant, not its name.
     */
    public final static String CONTRADICTION = "AMBIGUOUS";
    public final static String AMBIGUOUS = "AMBIGUOUS2";
    public final static String NORMAL = "NORMAL";
    public final static String DOMINANT = "DOMINANT";
    public final static String NEGLIGABLE = "NEGLIGABLE";
    public final static String USERASSUMPTION = "USERASSUMPTION";
    public final static String DEFAULTASSUMPTION = "DEFAULTASSUMPTION";

    /**
     * These keys, like the groups below them, name the fields of a model element as written to and
     * read from files.
     */
    public final static String TYPE = "TYPE";
    public final static String TYPENAME = "TYPENAME";
    public final static String QPTYPE = "QPTYPE";
    public final static String OTYPE = "OTYPE";

    public final static String CATEGORY = "CATEGORY";
    public final static String LIBRARY = "LIBRARY";

    public final static String CONNECTIONS = "CONNECTIONS";
    public final static String CONNECTORS = "CONNECTORS";
    public final static String PARTICIPANTS = "PARTICIPANTS";
    public final static String QUANTITIES = "QUANTITIES";
    public final static String CONDITIONS = "CONDITIONS";
    public final static String CONSEQUENCES = "CONSEQUENCES";
    public final static String STRUCTURE = "STRUCTURE";
    public final static String TARGET = "TARGET";

    public final static String STATE = "STATE";
    public final static String REASONS = "REASONS";
    public final static String INITIALSTATE = "INITIALSTATE";
    public final static String INITIALREASON = "INITIALREASON";

    public final static String NOTES = "NOTES";

    /**
     * These are the names of the ontology sections; the group names that follow use hyphens, e.g.
     * "QUANTITY-ATTRIBUTES", which is why NUMBERATTRIBUTES differs from the name of its constant.
     */
    public final static String BASEONTOLOGY = "CORE-ONTOLOGY";
    public final static String QPONTOLOGY = "QP-ONTOLOGY";
    public final static String CLASSROOMONTOLOGY = "CLASSROOM-ONTOLOGY";

    public final static String ENTITIES = "ENTITIES";
    public final static String PROCESSES = "PROCESSES";
    public final static String ATTRIBUTES = "ATTRIBUTES";
    public final static String NUMBERATTRIBUTES = "QUANTITY-ATTRIBUTES";
    public final static String RELATIONSHIPS = "RELATIONSHIPS";
    public final static String STRUCTURALRELATIONSHIPS = "STRUCTURAL-RELATIONSHIPS";
    public final static String SPATIALRELATIONSHIPS = "SPATIAL-RELATIONSHIPS";
    public final static String CONSTRAINTRELATIONSHIPS = "CONSTRAINT-RELATIONSHIPS";
    public final static String CAUSALRELATIONSHIPS = "CAUSAL-RELATIONSHIPS";
    public final static String UNKNOWNELEMENT = "UNKNOWN-ONTOLOGICAL-ELEMENT";

    public final static String ENTITY = "ENTITY";
    public final static String COLLECTION = "COLLECTION";
    public final static String COLLECTIONAMOUNT = "COLLECTIONAMOUNT";
    public final static String AGENT = "AGENT";

    public final static String PROCESS = "PROCESS";
    public final static String PROCESSRATE = "PROCESSRATE";

    public final static String DATA = "DATA";
    public final static String MODEL = "MODEL";
    public final static String MODELFRAGMENT = "MODELFRAGMENT";

    public final static String ATTRIBUTE = "ATTRIBUTE";
    /**
     * QUANTITY is stored as "QUANTITY-ATTRIBUTE", not "QUANTITY".
     */
    public final static String QUANTITY = "QUANTITY-ATTRIBUTE";
    public final static String AMOUNT = "AMOUNT";
    public final static String LEVEL = "LEVEL";
    public final static String MAGNITUDE = "MAGNITUDE";
    public final static String RATE = "RATE";

    public final static String CHANCE = "CHANCE-OF-HAPPENING";

    public final static String RELATIONSHIP = "RELATIONSHIP";
    public final static String ISRELATEDTO = "IS-RELATED-TO";
    public final static String HASATTRIBUTE = "HAS-ATTRIBUTE";
    public final static String HASPARTICIPANT = "HAS-PARTICIPANT";
    public final static String ISBOUNDTO = "IS-BOUND-TO";

    public final static String ISA = "IS-A";
    /**
     * AKO is "A-KO" with an inner hyphen, unlike the other relationship names built from whole
     * words.
     */
    public final static String AKO = "A-KO";
    public final static String INITIATES = "INITIATES";
    public final static String SUPPORTS = "SUPPORTS";
    public final static String PREDICTS = "PREDICTS";
    public final static String CONSTRAINS = "CONSTRAINS";
    public final static String CONSTRAINT = "CONSTRAINT";
    public final static String ISGREATERTHAN = "IS-GREATER-THAN";
    public final static String ISLESSTHAN = "IS-LESS-THAN";
    public final static String ISEQUALTO = "IS-EQUAL-TO";
    public final static String ISTHESAMEAS = "IS-THE-SAME-AS";
    public final static String ISDIFFERENTFROM = "IS-DIFFERENT-FROM";
    public final static String MAKESNEGLIGABLE = "MAKES-NEGLIGABLE";
    public final static String SPATIALLYRELATED = "SPATIALLY-RELATED";
    public final static String TOUCHES = "TOUCHES";
    public final static String CONTAINS = "CONTAINS";
    public final static String ISPARTOF = "IS-PART-OF";
    public final static String REQUIRES = "REQUIRES";
    public final static String CAUSES = "CAUSES";
    /**
     * I, IPLUS and IMINUS, QPROP and its signed forms, and CPLUS and CMINUS are kept in the exact
     * symbol form they are stored under, with the sign as the last character.
     */
    public final static String I = "I";
    public final static String IPLUS = "I+";
    public final static String IMINUS = "I-";
    public final static String QPROP = "QPROP";
    public final static String QPROPPLUS = "QPROP+";
    public final static String QPROPMINUS = "QPROP-";
    public final static String CPLUS = "C+";
    public final static String CMINUS = "C-";

    public final static String TAG = "TAG";
    public final static String VALUE = "VALUE";
    public final static String VMODEL = "VMODEL";
    public final static String ELEMENT = "ELEMENT";
    public final static String REFERENCE = "REFERENCE";
    public final static String ID = "ID";
    public final static String NAME = "NAME";
    /**
     * DESCRIPTION is written as "DOCUMENTATION"; renaming the value would change the tag that
     * models are read and written under.
     */
    public final static String DESCRIPTION = "DOCUMENTATION";
    public final static String HELPURL = "HELPURL";
    public final static String ICON = "ICON";
    public final static String TYPECHAIN = "TYPECHAIN";
    public final static String PEER = "PEER";
    public final static String PARENT = "PARENT";
    public final static String OWNER = "OWNER";
    public final static String SUBCLASSOF = "SUBCLASSOF";
    public final static String JUSTIFICATIONENTITIES = "JUSTIFICATIONENTITIES";
    public final static String JUSTIFICATION = "JUSTIFICATION";
    public final static String HYPOTHESIS = "HYPOTHESIS";
    public final static String PARTICIPATESIN = "PARTICIPATESIN";
    public final static String DOES = "DOES";
    public final static String BOUNDTO = "BOUNDTO";
    public final static String DIRECTINFLUENCE = "DIRECTINFLUENCE";
    public final static String INDIRECTINFLUENCE = "INDIRECTINFLUENCE";
    public final static String JUSTIFICATIONRELATIONSHIPS = "JUSTIFICATIONRELATIONSHIPS";
    public final static String CAUSALRELATIONSHIP = "CAUSAL-RELATIONSHIP";
    public final static String CONSTRAINTRELATIONSHIP = "CONSTRAINT-RELATIONSHIP";
    public final static String STRUCTURALRELATIONSHIP = "STRUCTURAL-RELATIONSHIP";

    public final static String INPUT = "INPUT";
    public final static String OUTPUT = "OUTPUT";
    public final static String INPUTS = "INPUTS";
    public final static String OUTPUTS = "OUTPUTS";

    public final static String CAUSALINPUTS = "CAUSALINPUTS";
    public final static String CAUSALOUTPUTS = "CAUSALOUTPUTS";

    public final static String PARENTINSTANCES = "PARENTINSTANCES";
    public final static String CHILDINSTANCES = "CHILDINSTANCES";
    public final static String CAUSALCOUNT = "CAUSALCOUNT";
    /**
     * CAUSALCOUNT and CAUSALCOUNT2 are separate keys with separate strings and must stay distinct.
     */
    public final static String CAUSALCOUNT2 = "CAUSALCOUNT2";

    public final static String MODE = "MODE";

    /**
     * NULL_MODE is 0 and the working modes start at 100, so no working mode is ever 0.
     */
    public final static int NULL_MODE = 0;
    public final static int PROBLEM_MODE = 100;
    public final static int BUILD_MODE = 101;
    public final static int ANALYZE_MODE = 102;
    public final static int JUSTIFY_MODE = 103;
    /**
     * MODES holds four names in the order PROBLEM, BUILD, ANALYZE, JUSTIFY, matching the mode ints
     * 100 to 103, so a name is at index (mode - 100), e.g. ANALYZE_MODE 102 gives index 2.
     * NULL_MODE 0 has no entry here and must not be used as an index this way.
     */
    public final static String[] MODES = { "PROBLEM", "BUILD", "ANALYZE",
            "JUSTIFY" };

    /**
     * DESCRIBE and SITUATION share 0, EXPLAIN and CAUSAL share 1, JUSTIFY and EVIDENCE share 2;
     * each pair names the same value, so a switch may list only one label of each pair.
     */
    public final static int DESCRIBE = 0;
    public final static int SITUATION = 0;
    public final static int EXPLAIN = 1;
    public final static int CAUSAL = 1;
    public final static int JUSTIFY = 2;
    public final static int EVIDENCE = 2;

    /**
     * The four directions run 0 to 3 going clockwise from west-to-east; adding 2 modulo 4 gives
     * the reverse, e.g. NORTH2SOUTH 1 gives SOUTH2NORTH 3.
     */
    public final static int WEST2EAST = 0;
    public final static int NORTH2SOUTH = 1;
    public final static int EAST2WEST = 2;
    public final static int SOUTH2NORTH = 3;

    public final static Color SPLASH = new Color(174, 191, 199);
    /**
     * The int holds alpha in the top byte, but the one-argument Color constructor ignores it, so
     * this color is opaque with red 0x84, green 0xA4 and blue 0xC9.
     */
    public final static Color BACKGROUND_COLOR = new Color(0xFF84A4C9);

    /**
     * UNKNOWN_MODE is -1 so that it lies outside the 0 to 6 range of the real editing modes.
     */
    public final static int UNKNOWN_MODE = -1;
    /**
     * These editing modes reuse 0 to 6, which overlaps NULL_MODE and the DESCRIBE group, so a bare
     * int does not show which family it belongs to.
     */
    public final static int RELATIONSHIP_MODE = 0;
    public final static int OBJECT_MODE = 1;
    public final static int BOX_MODE = 2;
    public final static int IMAGE_MODE = 3;
    public final static int GROUP_MODE = 4;
    public final static int MODEL_MODE = 5;
    public final static int ATTRIBUTE_MODE = 6;

    public final static String URI_PREFIX = "file://";
    /**
     * Each heading ends in a carriage return only, with no line feed.
     */
    public final static String XML_HEADING = "<?xml version = \"1.0\" encoding =\"UTF-8\" standalone = \"no\"?>\r";
    public final static String MODEL_DOCTYPE = "<!DOCTYPE Model SYSTEM \"vmodel.dtd\">\r";
    public final static String PREFERENCES_DOCTYPE = "<!DOCTYPE Preferences SYSTEM \"vmodel.dtd\">\r";
    public final static String ONTOLOGY_DOCTYPE = "<!DOCTYPE Ontology SYSTEM \"vmodel.dtd\">\r";

    /**
     * VIEWALL is -1, outside any count of items to show, so it can stand for showing everything.
     */
    public final static int VIEWALL = -1;
    public final static int BLOCKINCREMENT = 1;

    /**
     * BACKWARD and FORWARD are -1 and 1 so they can be used directly as a step to add to an index.
     */
    public final static int BACKWARD = -1;
    public final static int FORWARD = 1;
}
