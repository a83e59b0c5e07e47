/*
 * Holds shared constants: platform codes with their names and line endings, build flags, debug
 * defaults, page layout values, key-modifier masks, boolean aliases, matrix indices, one font and
 * a palette of colors. Classes implement the interface to use these names unqualified, as PList
 * does when getColor falls back to BLACK.
 */
package edu.prinotra.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

/**
 * Extending Cloneable adds no methods, but every implementing class becomes Cloneable, so
 * Object.clone on it does not throw CloneNotSupportedException.
 */
public interface QRGconstants extends Cloneable
{

//----------<Operating System>------------------------------------------------------
   public static final int PLATFORM_UNKNOWN = 0;
   /**
    * The platform codes run 0 to 3 and index both PLATFORM_NAMES and EOLS, so a code and its two
    * entries must stay in step: WINDOWS is 1, which gives "Windows" and "\r\n".
    */
   public static final int WINDOWS	= 1;
   public static final int UNIX 	= 2;
   public static final int MACINTOSH = 3;
	public static final String[] PLATFORM_NAMES	= {"Unknown", "Windows", "Unix", "Macintosh"};

   /**
    * Line ending per platform: Windows and unknown use CRLF, Unix LF, Macintosh CR.
    */
   public static final String EOLS[] = {"\r\n", "\r\n", "\n", "\r"};
//----------<Operating System>------------------------------------------------------

//----------<Special Operational Settings>------------------------------------------
    public static final boolean TESTRUN = true;
    /**
     * These flags are compile-time constants, so classes that read them inline the values and must
     * be recompiled before a change takes effect.
     */
    public static final boolean SUPERUSER = false;
    public static final boolean DEVELOPER = false;
//----------<Special Operational Settings>------------------------------------------

//%%%%%%%%%%<Debug Stuff>%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	public static final String DEFAULT_DEBUG_FILE = "debug.txt";
	public static final int DEFAULT_DEBUG_LIMIT = 25000;
   public static final boolean DEFAULT_DEBUG_FLAG = false;
//%%%%%%%%%%</Debug Stuff>%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//&&&&&&&&&<Page layout>&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
   public static final int LANDSCAPE = 0X0010;
   /**
    * LANDSCAPE is 0x10 (16) and PORTRAIT is 0x11 (17); callers compare against these exact values.
    */
   public static final int PORTRAIT	= 0X0011;

   /**
    * The width, 648, is larger than the height, 468, so together these describe a page that is
    * wider than it is tall.
    */
   public static final int PAGE_HEIGHT = 468;
   public static final int PAGE_WIDTH  = 648;
//&&&&&&&&&<Page layout>&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

//++++++<UI control properties>++++++++++++++++++++++++++++++++++++++++++++++
   public static final int VKM_NONE = 0;
   /**
    * These are InputEvent modifier bits and can be OR-ed together; SHIFT plus CONTROL gives 3.
    */
   public static final int VKM_SHIFT = KeyEvent.SHIFT_MASK; // 1;
   public static final int VKM_CONTROL = KeyEvent.CTRL_MASK; //= 2;
   /**
    * COMMAND and META share one bit, as do OPTION and ALT below, so a test on either name matches
    * the same key.
    */
   public static final int VKM_COMMAND = KeyEvent.META_MASK; //4;
   public static final int VKM_META = KeyEvent.META_MASK; //4;
   public static final int VKM_OPTION = KeyEvent.ALT_MASK; //8;
   public static final int VKM_ALT = KeyEvent.ALT_MASK; //8;
//++++++<UI control properties>++++++++++++++++++++++++++++++++++++++++++++++

//-----<boolean>------------------------------------------------------------------
    public static final boolean t = true;
    /**
     * These alias Java's true and false.
     */
    public static final boolean nil = false;
//-----</boolean>-----------------------------------------------------------------

//$$$$$$$$$<standard money matrix>$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
   public static final int SIXbyFOUR       = 0;
   /**
    * The indices run 0 to 5 with no gaps, so they can index a six-entry array.
    */
   public static final int EIGHTbySIX      = 1;
   public static final int TENbySEVEN      = 2;
   public static final int ELEVENbyEIGHT   = 3;
   public static final int TWELVEbyTEN     = 4;
   public static final int SIXTEENbyTWELVE = 5;
//$$$$$$$$$</standard money matrix>$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

//##########<Fonts>#################################################################
	public static final Font SERIF_PLAIN_10 	= new Font("Serif", Font.PLAIN, 10);
//##########</Fonts>################################################################

//xxxxxxxxxx<Colors>xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
	public static final Color RED	= Color.red;
	/**
	 * java.awt.Color has no setters, so each of these shared instances stays unchanged for every
	 * implementor.
	 */
	public static final Color DARKRED	= new Color(153, 0, 0);

	public static final Color GREEN	= Color.green;
	public static final Color GRASSGREEN = new Color(153, 255, 153);
	public static final Color DARKGRASSGREEN = new Color(51, 205, 51);
	/**
	 * BRIGHTGREEN has the same RGB as Color.green, and ROYALBLUE and DARKYELLOW below match
	 * Color.blue and Color.yellow; Color.equals compares RGB, so each such pair compares equal.
	 */
	public static final Color BRIGHTGREEN = new Color(0, 255, 0);
	public static final Color MEDIUMGREEN = new Color(0, 204, 0);
	public static final Color DARKGREEN = new Color(0, 102, 0);

	public static final Color BLUE = Color.blue;
	public static final Color SKYBLUE 	= new Color(204, 255, 255);
	public static final Color DARKSKYBLUE 	= new Color(0, 204, 255);
 public static final Color LIGHTBLUE =  new Color(51, 204, 255);
 	public static final Color ROYALBLUE = new Color(0, 0, 255);

   public static final Color PURPLE = new Color(153, 0, 204);

	public static final Color LIGHTYELLOW = new Color(255, 255, 204);
	public static final Color YELLOW = Color.yellow;
	public static final Color DARKYELLOW = new Color(255, 255, 0);

	public static final Color LIGHTPINK = new Color(255, 204, 204);
	public static final Color PINK = Color.pink;
	public static final Color DARKPINK = new Color(255, 153, 153);

	public static final Color ORANGE = Color.orange;

	public static final Color MAGENTA = Color.magenta;

	public static final Color CYAN = Color.cyan;

	public static final Color LAVENDER = new Color(255, 204, 255);
	public static final Color DARKLAVENDER = new Color(255, 102, 255);
	public static final Color PLUM = new Color(204, 153, 204);
	public static final Color DARKPLUM = new Color(204, 102, 153);
	public static final Color YUCKYPUCE = new Color(204, 155, 102);
	public static final Color DARKYUCKYPUCE = new Color(153, 204, 51);

	public static final Color LIGHTGRAY = Color.lightGray;

	public static final Color GRAY = Color.gray;

	public static final Color DARKGRAY = Color.darkGray;

//  lets get greyer
	public static final Color LIGHTGREY = new Color(0xDDDDDD);// (221,221,221);
	public static final Color GREY = new Color(200, 200, 200);
	public static final Color DARKGREY = new Color(0xAAAAAA);// (170,170,170);
	public static final Color DARKERGREY = new Color(0x999999);// (153,153,153);

//   just a bit browner
	public static final Color GOLD = new Color(255, 204, 102);
	public static final Color DARKGOLD = new Color(0xFF9900);// (255, 153, 0);
	public static final Color NUTBROWN = new Color(153, 102, 0);
	public static final Color LIGHTBROWN = new Color(0xCC9900);// (204, 153, 0);
	public static final Color REDBROWN = new Color(153, 51, 51);
	public static final Color REDORANGE = new Color(255, 102, 51);
	public static final Color GREENBROWN = new Color(153, 153, 51);

	public static final Color WHITE = Color.white;

	public static final Color BLACK = Color.black;

	public static final Color SLATEGREY = new Color(47, 79, 79);
//xxxxxxxxxx</Colors>xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

}//interface QRGconstants
