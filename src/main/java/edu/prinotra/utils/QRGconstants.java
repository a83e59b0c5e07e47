/*
 * Holds project-wide constants as interface fields. Implementing classes can use them unqualified,
 * and other code reaches them through the interface name, as ClassroomOntology does with
 * QRGconstants.t and nil. The values cover platform codes with matching name and line-ending
 * tables, debug defaults, page and key-modifier codes, boolean aliases, size indexes, a font and a
 * palette of AWT colors.
 */
package edu.prinotra.utils;

import java.awt.Color;
import java.awt.Font;

/**
 * some project-wide constants
 */
public interface QRGconstants extends Cloneable {

    /**
     * The platform codes double as indexes into PLATFORM_NAMES and EOLS: UNIX is 2, giving Unix
     * and the line end \n, while MACINTOSH is 3, giving Macintosh and \r.
     */
    public static final int PLATFORM_UNKNOWN = 0;
    public static final int WINDOWS = 1;
    public static final int UNIX = 2;
    public static final int MACINTOSH = 3;
    public static final String[] PLATFORM_NAMES = { "Unknown", "Windows",
            "Unix", "Macintosh" };
    /**
     * Entry 0, for an unknown platform, uses the same \r\n as Windows.
     */
    public static final String EOLS[] = { "\r\n", "\r\n", "\n", "\r" };

    public static final boolean TESTRUN = true;
    public static final boolean SUPERUSER = false;
    public static final boolean DEVELOPER = false;

    public static final String DEFAULT_DEBUG_FILE = "debug.txt";
    public static final int DEFAULT_DEBUG_LIMIT = 25000;
    public static final boolean DEFAULT_DEBUG_FLAG = false;

    public static final int LANDSCAPE = 16;
    public static final int PORTRAIT = 17;

    public static final int PAGE_HEIGHT = 468;
    public static final int PAGE_WIDTH = 648;

    /**
     * Modifier codes are bit values 1, 2, 4 and 8, so they can be combined with |, e.g. VKM_SHIFT
     * | VKM_CONTROL is 3; COMMAND and META share 4 and OPTION and ALT share 8, so neither pair can
     * be told apart.
     */
    public static final int VKM_NONE = 0;
    public static final int VKM_SHIFT = 1;
    public static final int VKM_CONTROL = 2;
    public static final int VKM_COMMAND = 4;
    public static final int VKM_META = 4;
    public static final int VKM_OPTION = 8;
    public static final int VKM_ALT = 8;

    /**
     * Aliases for true and false; ClassroomOntology compares its initialized flags and
     * BaseOntology's against them.
     */
    public static final boolean t = true;
    public static final boolean nil = false;

    /**
     * Consecutive indexes 0 to 5 for the size choices named by the constants.
     */
    public static final int SIXbyFOUR = 0;
    public static final int EIGHTbySIX = 1;
    public static final int TENbySEVEN = 2;
    public static final int ELEVENbyEIGHT = 3;
    public static final int TWELVEbyTEN = 4;
    public static final int SIXTEENbyTWELVE = 5;

    // Some human-computer interaction constraints...

    public static final Font SERIF_PLAIN_10 = new Font( "Serif", Font.PLAIN, 10 );

    // Standard colors here...

    public static final Color RED  = Color.red;
    /**
     * Colors take red, green and blue components from 0 to 255; some names reuse java.awt.Color
     * presets, others build a new Color, and all are created when the interface is initialized.
     */
    public static final Color DARKRED = new Color( 153, 0, 0 );

    public static final Color GREEN = Color.green;
    public static final Color GRASSGREEN = new Color( 153, 255, 153 );
    public static final Color DARKGRASSGREEN = new Color( 51, 205, 51 );
    /**
     * BRIGHTGREEN (0, 255, 0) has the same components as Color.green used for GREEN, just as
     * ROYALBLUE matches Color.blue and DARKYELLOW matches Color.yellow.
     */
    public static final Color BRIGHTGREEN = new Color( 0, 255, 0 );
    public static final Color MEDIUMGREEN = new Color( 0, 204, 0 );
    public static final Color DARKGREEN = new Color( 0, 102, 0 );

    public static final Color BLUE = Color.blue;
    public static final Color SKYBLUE = new Color( 204, 255, 255 );
    public static final Color DARKSKYBLUE = new Color( 0, 204, 255 );
    public static final Color LIGHTBLUE = new Color( 51, 204, 255 );
    public static final Color ROYALBLUE = new Color( 0, 0, 255 );
    public static final Color PURPLE = new Color( 153, 0, 204 );

    public static final Color LIGHTYELLOW = new Color( 255, 255, 204 );
    public static final Color YELLOW = Color.yellow;
    public static final Color DARKYELLOW = new Color( 255, 255, 0 );

    public static final Color LIGHTPINK = new Color( 255, 204, 204 );
    public static final Color PINK = Color.pink;
    public static final Color DARKPINK = new Color( 255, 153, 153 );

    public static final Color ORANGE = Color.orange;
    public static final Color MAGENTA = Color.magenta;

    public static final Color CYAN = Color.cyan;

    public static final Color LAVENDER = new Color( 255, 204, 255 );
    public static final Color DARKLAVENDER = new Color( 255, 102, 255 );
    public static final Color PLUM = new Color( 204, 153, 204 );
    public static final Color DARKPLUM = new Color( 204, 102, 153 );

    public static final Color YUCKYPUCE = new Color( 204, 155, 102 );
    public static final Color DARKYUCKYPUCE = new Color( 153, 204, 51 );

    public static final Color LIGHTGRAY = Color.lightGray;
    public static final Color GRAY = Color.gray;
    public static final Color DARKGRAY = Color.darkGray;
    /**
     * The GREY family, spelled with e, is built from fixed values and is separate from the GRAY
     * family taken from Color presets.
     */
    public static final Color LIGHTGREY = new Color( 221, 221, 221 );
    public static final Color GREY = new Color( 200, 200, 200 );
    public static final Color DARKGREY = new Color( 170, 170, 170 );
    public static final Color DARKERGREY = new Color( 153, 153, 153 );

    public static final Color GOLD = new Color( 255, 204, 102 );
    public static final Color DARKGOLD = new Color( 255, 153, 0 );
    public static final Color NUTBROWN = new Color( 153, 102, 0 );
    public static final Color LIGHTBROWN = new Color( 204, 153, 0 );
    public static final Color REDBROWN = new Color( 153, 51, 51 );

    public static final Color REDORANGE = new Color( 255, 102, 51 );

    public static final Color GREENBROWN = new Color( 153, 153, 51 );

    public static final Color WHITE = Color.white;
    public static final Color BLACK = Color.black;

    public static final Color SLATEGREY = new Color( 47, 79, 79 );

}
