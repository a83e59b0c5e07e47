/*
 * Shared constants for the classic controllers: platform codes, page size in pixels, key-modifier
 * masks, screen-size indices, a font and a colour palette. PrintPreviewDialog reads PAGE_WIDTH,
 * PAGE_HEIGHT, the VKM masks, MACINTOSH, WHITE and BLACK by qualified name.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.Font;

/**
 * The primitive and String fields here are compile-time constants, so their values are copied into
 * the classes that use them, and those classes must be recompiled after a change. The Font and
 * Color fields are objects built when the interface is first initialised.
 */
public interface QRGconstants {

public final static String PROJECT="QRG";
public final static double VERSION=1.0;
public final static int COPYRIGHT=2002;
public final static String COPYRIGHTATTRIBUTION="Sample College, Pat Example";

/**
 * Codes 0 to 3 double as indices into PLATFORM_NAMES, so the two must stay in the same order.
 */
public final static int PLATFORM_UNKNOWN=0;
public final static int WINDOWS=1;
public final static int UNIX=2;
public final static int MACINTOSH=3;
public final static String[] PLATFORM_NAMES={"Unknown", "Windows", "Unix", "Macintosh"};
public final static boolean TESTRUN=true;
public final static boolean SUPERUSER=false;
public final static boolean DEVELOPER=false;
public final static String DEFAULT_DEBUG_FILE="debug.txt";
public final static int DEFAULT_DEBUG_LIMIT=25000;
public final static boolean DEFAULT_DEBUG_FLAG=false;

public final static int LANDSCAPE=0x10;
public final static int PORTRAIT=0x11;

// page dimension in pixels
public final static int PAGE_HEIGHT=768;
/**
 * PrintPreviewDialog tiles the model pane and sizes its buffers by these two values, and draws its
 * corner marks for a page plus 4 pixels.
 */
public final static int PAGE_WIDTH=1024;

/**
 * These have the same bit values as the AWT InputEvent SHIFT, CTRL, META and ALT masks, so they
 * can be compared with KeyEvent.getModifiers(). COMMAND and META share bit 4, and OPTION and ALT
 * share bit 8.
 */
public final static int VKM_NONE=0;	// (no modifiers)
public final static int VKM_SHIFT=1;	// Shift
public final static int VKM_CONTROL=2;	// Ctrl
public final static int VKM_COMMAND=4;	// Command
public final static int VKM_META=4;	// Meta
public final static int VKM_OPTION=8;	// Option
public final static int VKM_ALT=8;	// Alt

/**
 * Indices 0 to 5 run in order of size; the trailing comments give the pixel size each one names.
 */
public final static int SIXbyFOUR=0;	// 640x480
public final static int EIGHTbySIX=1;	// 800x600
public final static int TENbySEVEN=2;	// 1024x768
public final static int ELEVENbyEIGHT=3;	// 1152x864
public final static int TWELVEbyTEN=4;	// 1280x1024
public final static int SIXTEENbyTWELVE=5;	// 1600x1200

public final static Font SERIF_PLAIN_10=new Font("Serif", Font.PLAIN, 10);

/**
 * Mixes AWT's built-in colours with custom RGB values. PrintPreviewDialog paints its paper with
 * WHITE and its text and marks with BLACK.
 */
public final static Color RED=Color.red;
public final static Color DARKRED=new Color(153,0,0);
public final static Color GREEN=Color.green;
public final static Color GRASSGREEN=new Color(153,255,153);
public final static Color DARKGRASSGREEN=new Color(51,205,51);
public final static Color BRIGHTGREEN=new Color(0,255,0);
public final static Color MEDIUMGREEN=new Color(0,204,0);
public final static Color DARKGREEN=new Color(0,102,0);
public final static Color BLUE=Color.blue;
public final static Color SKYBLUE=new Color(204,255,255);
public final static Color DARKSKYBLUE=new Color(0,204,255);
public final static Color LIGHTBLUE=new Color(51,204,255);
public final static Color ROYALBLUE=new Color(0,0,255);
public final static Color PURPLE=new Color(153,0,204);
public final static Color LIGHTYELLOW=new Color(255,255,204);
public final static Color YELLOW=Color.yellow;
public final static Color DARKYELLOW=new Color(255,255,0);
public final static Color LIGHTPINK=new Color(255,204,204);
public final static Color PINK=Color.pink;
public final static Color DARKPINK=new Color(255,153,153);
public final static Color ORANGE=Color.orange;
public final static Color MAGENTA=Color.magenta;
public final static Color CYAN=Color.cyan;
public final static Color LAVENDER=new Color(255,204,255);
public final static Color DARKLAVENDER=new Color(255,102,255);
public final static Color PLUM=new Color(204,153,204);
public final static Color DARKPLUM=new Color(204,102,153);
public final static Color YUCKYPUCE=new Color(204,155,102);
public final static Color DARKYUCKYPUCE=new Color(153,204,51);
public final static Color LIGHTGRAY=Color.lightGray;
public final static Color GRAY=Color.gray;
public final static Color DARKGRAY=Color.darkGray;
public final static Color LIGHTGREY=new Color(221,221,221);
public final static Color GREY=new Color(200,200,200);
public final static Color DARKGREY=new Color(170,170,170);
public final static Color GOLD=new Color(255,204,102);
public final static Color DARKGOLD=new Color(255,153,0);
public final static Color NUTBROWN=new Color(153,102,0);
public final static Color LIGHTBROWN=new Color(204,153,0);
public final static Color REDBROWN=new Color(153,51,51);
public final static Color REDORANGE=new Color(255,102,51);
public final static Color GREENBROWN=new Color(153,153,51);
public final static Color WHITE=Color.white;
public final static Color BLACK=Color.black;
public final static Color SLATEGREY=new Color(47, 79, 79);

} // interface QRGconstants
