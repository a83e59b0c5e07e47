package edu.prinotra.vmodel.controllers.classic;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/** Static utilities for paths, debugging, layout, colors and images. */
public class QRGutils implements QRGconstants {

  // PATHS
  
  /** The directory where all QRGbits MUST reside. */
  public static String QRGroot = "/QRG/";
  /** Returns QRGroot. */
  public static String QRGroot() {return QRGroot;}
  /** Sets QRGroot. */
  public static String QRGroot(String root) {QRGroot=root; return root;}
  
  /** The path of the user directory. */
  public static String QRGuserpath = "users/student/";
  /** Returns QRGuserpath. */
  public static String QRGuserpath() {return QRGuserpath;}
  /** Sets QRGuserpath. */
  public static String QRGuserpath(String path) {QRGuserpath=path; return path;}
  
  /** The String used to separate directories in a path. */
  public static String QRGpathseperator = "/";
  /** Returns QRGpathseperator. */
  public static String QRGpathseperator() {return QRGpathseperator;}
  /** Sets QRGpathseperator. */
  public static String QRGpathseperator(String seperator) {QRGpathseperator=seperator; return seperator;}
  
  
  // APPLET VARS
  
  protected static Applet applet = null;
  /** Returns applet. */
  public static Applet applet() {return applet;}
  /** Sets applet. */
  public static Applet applet(Applet a) {applet=a; return a;}
  
  protected static boolean isApplet = false;
  /** Returns isApplet. */
  public static boolean isApplet() {return isApplet;}
  /** Sets isApplet. */
  public static boolean isApplet(boolean yesno) {isApplet=yesno; return yesno;}
  
  /** 
   * Sets isApplet and applet. Useful during bootstrapping but 
   * otherwise not used.
   */
  public static boolean isApplet(Applet a) {
    // A null applet leaves both fields untouched and just reports the current isApplet.
    if (a != null) {
      applet(a);
      isApplet(true);
    }
    return isApplet();
  }
  
  public static Toolkit toolkit = null;
  /** Returns toolkit (creates a default one if toolkit==null). */
  public static Toolkit toolkit() {
    // The default toolkit is fetched lazily and cached; later calls return the same object unless
    // it is replaced with toolkit(Toolkit).
    if (toolkit  == null) {
      toolkit(Toolkit.getDefaultToolkit());
    }
    return toolkit;
  }
  /** Sets toolkit. */
  public static Toolkit toolkit(Toolkit tk) {toolkit=tk; return tk;}
  
  public static Dimension screenDimensions = null;
  /** Returns screenDimensions (creates a default one if screenDimensions==null). */
  public static Dimension screenDimensions() {
    // The screen size is read once and cached, so later resolution changes go unseen unless it is
    // reset.
    if (screenDimensions  == null) {
      screenDimensions(toolkit().getScreenSize());
    }
    return screenDimensions;
  }
  /** Sets screenDimensions. */
  public static Dimension screenDimensions(Dimension d) {screenDimensions=d; return d;}

  // DATESTAMP, DEBUGGING
  
  public static SimpleDateFormat dateformat = null;
  /** Returns dateformat (creates a default one if dateformat==null). */
  public static SimpleDateFormat dateformat() {
    // The pattern uses hh, a 12-hour clock without AM/PM. Its trailing space separates the stamp
    // from the id in debug lines.
    if (dateformat == null) {
      dateformat(new SimpleDateFormat("MM.dd.yyyy hh:mm:ss "));
    }
    return dateformat;
  }
  /** Sets dateformat. */
  public static SimpleDateFormat dateformat(SimpleDateFormat l) {dateformat=l; return l;}

  public static String debugfile = "debug.txt";
  /** Returns debugfile. */
  public static String debugfile() {return debugfile;}
  /** Sets debugfile. */
  public static String debugfile(String f) {debugfile=f; return f;}
  
  public static int debuglimit = 25000; // bytes
  /** Returns debuglimit. */
  public static int debuglimit() {return debuglimit;}
  /** Sets debuglimit. */
  public static int debuglimit(int l) {debuglimit=l; return l;}
  
  public static boolean debugflag = false;
  /** Returns debugflag. */
  public static boolean debugflag() {return debugflag;}
  /** Sets debugflag. */
  public static boolean debugflag(boolean d) {debugflag=d; return d;}
  
  public static FileWriter debugfw = null;
  /** Returns debugfw. */
  public static FileWriter debugfw() {return debugfw;}
  /** Sets debugfw. */
  public static FileWriter debugfw(FileWriter f) {debugfw=f; return f;}
  
  public static PrintWriter debugpw = null;
  /** Returns debugpw. */
  public static PrintWriter debugpw() {return debugpw;}
  /** Sets debugpw. */
  public static PrintWriter debugpw(PrintWriter p) {debugpw=p; return p;}

  
  /** Determines what platform we're running on: 0 unknown, 1 Windows, 2 Unix, 3 Mac. */
  public static int detectPlatform() {
    int result = 0;
    // The name is upper-cased so the prefix tests ignore case. Names matching none of the prefixes
    // give 0.
    String os = System.getProperty("os.name").toUpperCase();
    if (os.startsWith("MAC")) {
      result = MACINTOSH;
    }
    else if (os.startsWith("WIN")) {
      result = WINDOWS;
    }
    else if (os.startsWith("UNIX") || os.startsWith("LINUX")) {
      result = UNIX;
    }
    return result;
  }
  
  public static boolean isRightClick(MouseEvent evt) {
    // Either the BUTTON2 or the BUTTON3 modifier counts as a right click.
    boolean result =
  (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0 ||
  (evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
    return result;
  }
  
  public static String makeQRGpath(String pathstring) {
    // The result is QRGroot + pathstring + separator. With the defaults, "data" gives
    // "/QRG/data/".
    return new StringBuffer(String.valueOf(QRGroot)).
    append(pathstring).append(QRGpathseperator).
    toString();
  }

  public static String makeQRGpath(String[] pathstrings) {
    String result = QRGroot;
      for (int i=0; i<pathstrings.length; i++) {
      // Every element, including the last, is followed by the separator. With the defaults,
      // {"a","b"} gives "/QRG/a/b/".
      result += (pathstrings[i]+QRGpathseperator);
    }
    return result;
  }

  public static String addExtension(String filename, String ext) {
    // The check is a plain suffix test without the dot. A name already ending in ext, such as
    // "notes.txt" with "txt", is returned as is.
    if (filename.endsWith(ext)) {
      return filename;
    }
    // The first dot is taken as the start of the extension. For example,
    // replaceExtension("a.b.txt", "xml") gives "a.xml", and stripExtension("a.b.txt") gives "a".
    int index = filename.indexOf('.');
    if (index == -1) {
      return new StringBuffer(filename).append(".").append(ext).toString();
    }
    else {
      return new StringBuffer(filename).append(".").append(ext).toString();
    }
  }
  
  public static String replaceExtension(String filename, String ext) {
    // As in addExtension, a name already ending in ext is returned unchanged.
    if (filename.endsWith(ext)) {
      return filename;
    }
    int index = filename.indexOf('.');
    if (index == -1) {
      return new StringBuffer(filename).append(".").append(ext).toString();
    }
    else {
      return new StringBuffer(filename.substring(0,index)).append(".").append(ext).toString();
    }
  }
  
  public static String stripExtension(String filename) {
    // A name with no dot is returned whole.
    int index = filename.indexOf('.');
    String result = "";
    if (index == -1) {
      result = filename;
    }
    else {
      result = filename.substring(0,index);
    }
    return result;
  }

  // UTILITIES
  
  public static String space(int count) {
    String result = "";
    for (int j=0; j<count; j++) {
      result += " ";
    }
    return result;
  }
  
  public static boolean isWhiteSpace(int ch) {
    return ch == ' ' || ch == 160 || ch == '\r' || ch == 141 ||ch == '\t' || ch =='\n';
  }
  
  /** Skips whitespace and returns the first other character read, or -1 at end or on error. */
  public static int gobbleWhiteSpace(InputStream input) {
    int c = 0;

          try {
            c = input.read();
          }
          catch (Exception e) {
            c = -1;
          }
        // The stream is left just past the returned character. The result is -1 at end of stream
        // or on a read error.
        while (c != -1 && isWhiteSpace(c)) {
          try {
            c = input.read();
          }
          catch (Exception e) {
            c = -1;
          }
        }
      return c;
  }
  
  /**
   * The result is returned unchanged when oldS does not occur.
   */
  public static String replaceSubstring(String string, String oldS, String newS) {
    String workspace = string;
    int pos = -1;
    int l = 0;

    pos = -1;
    l = oldS.length();
    try {
      pos = workspace.indexOf(oldS);
    }
    catch (Exception e) {
    }
    // Each search resumes just after the last replacement, so text produced by a replacement is
    // not searched again.
    while (pos != -1) {
      workspace = workspace.substring(0,pos) + newS + workspace.substring(pos+l);
      int from = pos + newS.length();
      pos = -1;
      try {
        pos = workspace.indexOf(oldS, from);
      }
      catch (Exception e) {
      }
    }
    return workspace;
  }
  
  /** Replaces multiple substrings at once. newS is an array of strings not chars. */
  public static String replaceSubstrings(String string, String[] oldS, String[] newS) {
    String workspace = string;
    for (int i=0; i<oldS.length; i++) {
      workspace = replaceSubstring(workspace,oldS[i],newS[i]);
    }
    return workspace;
  }

  public static String replaceSpaces(String string) {
    return replaceSubstring(string," ","-");
  }
  
  public static String replaceSpaces(String string, String replacement) {
    return replaceSubstring(string," ",replacement);
  }
  
  public static String decodeEscapeChars(String thing) {
    String[] oldS = {"\\r", "\\n", "&nbsp;", "&quot;", "&amp;"};
    String[] newS = {"\r",  "\n" , " "     , "\""    , "&"    };
    String result = replaceSubstrings(thing,oldS,newS);
    return result;
  }

  public static String replaceEscapeChars(String thing) {
    return decodeEscapeChars(thing);
  }
  
  public static String encodeEscapeChars(String thing) {
    String[] newS = {"&amp;", "\\r", "\\n", "&nbsp;", "&quot;"};
    String[] oldS = {"&"    , "\r",  "\n" , " "     , "\""    };
    String result = replaceSubstrings(thing,oldS,newS);
    return result;
  }
  
  public static String stringify(String tag, Object thing, int indent, boolean r) {
    String result = "";
    // Passing r appends a newline, so results can be joined line by line.
    result += (space(indent) + tag + " = " + thing);
    if (r) {result += "\n";}
    return result;
  }

  public static String stringify(Object thing, int indent, boolean r) {
    String result = "";
    result += (space(indent) + thing.getClass().getName() + " = " + thing);
    if (r) {result += "\n";}
    return result;
  }

  // LAYOUT
  
  public static int calcScreenSize() {
    int screensize = 0;
    // Tiers are tested from largest to smallest, and the first match wins. 1280x1024 gives 4,
    // 1024x768 gives 2, and anything under 800x600 gives 0. Both width and height must meet a
    // tier.
    if (screenDimensions().width >= 1600 && screenDimensions().height >= 1200) {
      screensize = 5;
    }
    else if (screenDimensions().width >= 1280 && screenDimensions().height >= 1024) {
      screensize = 4;
    }
    else if (screenDimensions().width >= 1152 && screenDimensions().height >= 882) {
      screensize = 3;
    }
    else if (screenDimensions().width >= 1152 && screenDimensions().height >= 864) {
      screensize = 3;
    }
    else if (screenDimensions().width >= 1024 && screenDimensions().height >= 768) {
      screensize = 2;
    }
    else if (screenDimensions().width >= 800 && screenDimensions().height >= 600) {
      screensize = 1;
    }
    else if (screenDimensions().width >= 640 && screenDimensions().height >= 480) {
      screensize = 0;
    }
    else {screensize = 0;}
    return screensize;
  }

  public static Point center(Dimension dimension) {
    Point result = null;
    if (dimension != null) {
      // The returned tier is not used here; the call only makes sure screenDimensions is filled
      // in.
      calcScreenSize();
      // The caller's Dimension is changed in place, clamped to the screen size, so an oversized
      // window is placed at the origin.
      if (dimension.height > screenDimensions().height) {
        dimension.height = screenDimensions().height;
      }
      if (dimension.width > screenDimensions().width) {
        dimension.width = screenDimensions().width;
      }
      // For example, a screen of 1024x768 and a box of 800x600 give (112, 84).
      result = new Point((screenDimensions().width - dimension.width)/2,
                            (screenDimensions().height - dimension.height)/2);
    }
    return result;
  }

  public static Point center(Dimension outside, Dimension inside) {
    Point result = null;
    // Here the box is a copy, so the caller's inside Dimension is left unchanged by the clamping.
    Dimension box = new Dimension(inside);
    if (outside != null && inside != null) {
      if (box.height > outside.height) {
        box.height = outside.height;
      }
      if (box.width > outside.width) {
        box.width = outside.width;
      }
      // For example, an outside of 500x400 and an inside of 300x100 give (100, 150). A null
      // argument yields null.
      result = new Point((outside.width - box.width)/2,
                            (outside.height - box.height)/2);
    }
    return result;
  }

  public static Point center(Dimension outside,
                               int width, int height) {
    Point result = null;
    Dimension box = new Dimension(width, height);
    if (outside != null) {
      if (box.height > outside.height) {
        box.height = outside.height;
      }
      if (box.width > outside.width) {
        box.width = outside.width;
      }
      // The width and height are clamped to outside, so the point never goes negative.
      result = new Point((outside.width - box.width)/2,
                            (outside.height - box.height)/2);
    }
    return result;
  }

  // COLOR ...

  /** Given a string color that represents an int color, or a constant (in QRGconstants)
   *  representing a specific color, returns the java.awt.Color associated with that constant.
   */
  public static Color matchColor(String value) {
    Color result = Color.black;
    if (value != null) {value = value.trim();}
    // A null, empty or all-blank value gives black.
    if (value == null || value.equals("")) {result = Color.black;}
    else {
      try {
        // Only decimal integers parse. The low 24 bits are read as RGB, so "16711680" gives pure
        // red. Any other text falls through to the name lookup, ignoring case.
        int number = (int) Integer.parseInt(value);
        result = new Color(number);
      }
      catch (NumberFormatException e) {
        if    (value.equalsIgnoreCase("RED")) {result = RED;}
        else if (value.equalsIgnoreCase("DARKRED")) {result = DARKRED;}
        else if (value.equalsIgnoreCase("GREEN")) {result = GREEN;}
        else if (value.equalsIgnoreCase("BRIGHTGREEN")) {result = BRIGHTGREEN;}
        else if (value.equalsIgnoreCase("MEDIUMGREEN")) {result = MEDIUMGREEN;}
        else if (value.equalsIgnoreCase("DARKGREEN")) {result = DARKGREEN;}
        else if (value.equalsIgnoreCase("GRASSGREEN")) {result = GRASSGREEN;}
        else if (value.equalsIgnoreCase("DARKGRASSGREEN")) {result = DARKGRASSGREEN;}
        else if (value.equalsIgnoreCase("LIGHTBLUE")) {result = LIGHTBLUE;}
        else if (value.equalsIgnoreCase("BLUE")) {result = BLUE;}
        else if (value.equalsIgnoreCase("SKYBLUE")) {result = SKYBLUE;}
        else if (value.equalsIgnoreCase("DARKSKYBLUE")) {result = DARKSKYBLUE;}
        else if (value.equalsIgnoreCase("ROYALBLUE")) {result = ROYALBLUE;}
        else if (value.equalsIgnoreCase("PURPLE")) {result = PURPLE;}
        else if (value.equalsIgnoreCase("LIGHTYELLOW")) {result = LIGHTYELLOW;}
        else if (value.equalsIgnoreCase("YELLOW")) {result = YELLOW;}
        else if (value.equalsIgnoreCase("DARKYELLOW")) {result = DARKYELLOW;}
        else if (value.equalsIgnoreCase("LIGHTPINK")) {result = LIGHTPINK;}
        else if (value.equalsIgnoreCase("PINK")) {result = PINK;}
        else if (value.equalsIgnoreCase("DARKPINK")) {result = DARKPINK;}
        else if (value.equalsIgnoreCase("ORANGE")) {result = ORANGE;}
        else if (value.equalsIgnoreCase("MAGENTA")) {result = MAGENTA;}
        else if (value.equalsIgnoreCase("CYAN")) {result = CYAN;}
        else if (value.equalsIgnoreCase("LAVENDER")) {result = LAVENDER;}
        else if (value.equalsIgnoreCase("DARKLAVENDER")) {result = DARKLAVENDER;}
        else if (value.equalsIgnoreCase("PLUM")) {result = PLUM;}
        else if (value.equalsIgnoreCase("DARKPLUM")) {result = DARKPLUM;}
        else if (value.equalsIgnoreCase("YUCKYPUCE")) {result = YUCKYPUCE;}
        else if (value.equalsIgnoreCase("DARKYUCKYPUCE")) {result = DARKYUCKYPUCE;}
        else if (value.equalsIgnoreCase("LIGHTGRAY")) {result = LIGHTGRAY;}
        else if (value.equalsIgnoreCase("GRAY")) {result = GRAY;}
        else if (value.equalsIgnoreCase("DARKGRAY")) {result = DARKGRAY;}
        else if (value.equalsIgnoreCase("LIGHTGREY")) {result = LIGHTGREY;}
        else if (value.equalsIgnoreCase("GREY")) {result = GREY;}
        else if (value.equalsIgnoreCase("DARKGREY")) {result = DARKGREY;}
        else if (value.equalsIgnoreCase("WHITE")) {result = WHITE;}
        else if (value.equalsIgnoreCase("GOLD")) {result = GOLD;}
        else if (value.equalsIgnoreCase("DARKGOLD")) {result = DARKGOLD;}
        else if (value.equalsIgnoreCase("NUTBROWN")) {result = NUTBROWN;}
        else if (value.equalsIgnoreCase("LIGHTBROWN")) {result = LIGHTBROWN;}
        else if (value.equalsIgnoreCase("REDBROWN")) {result = REDBROWN;}
        else if (value.equalsIgnoreCase("REDORANGE")) {result = REDORANGE;}
        else if (value.equalsIgnoreCase("GREENBROWN")) {result = GREENBROWN;}
        else {                                    result = BLACK;}
      }
    }
    return result;
  }

  /////////////////////////////
  // BEEP
  
  /** Beep. */
  public static void beep() {
    Toolkit.getDefaultToolkit().beep();
  }

  /////////////////////////////
  // IMAGES

  /**
   * Returns the image at the specified URL.
   * @param location The location of the image.
   * @return The image.
   */
  public static Image getImage(URL location) {
    return Toolkit.getDefaultToolkit().getImage(location);
  }

  /**
   * Returns the image at the specified String: a URL when running as
   * an applet, otherwise a filename.
   * @param filename The filename of the image.
   * @return The image.
   */
  public static Image getImage(String filename) {
    Image result = null;
    URL url = null;
      // A null or empty filename gives null without touching the toolkit.
      if (filename != null && filename.length() > 0) {
        // As an applet the string must be a full URL; a malformed one yields null. Otherwise it is
        // read as a local file path.
        if (isApplet()) {
          try {
            url = new URL(filename);
            result = getImage(url);
          }
          catch (Exception e) {
          }
        }
        else { // not an applet: load from a file
          result = Toolkit.getDefaultToolkit().getImage(filename);
        }
      }
    
    return result;
  }

  /**
   * Returns an imageicon for the image at the specified URL.
   * @param location The location of the image.
   * @return The imageicon.
   */
  public static ImageIcon getImageIcon(URL location) {
    return new ImageIcon(location);
  }

  /**
   * Returns an imageicon for the image at the specified filename: a URL
   * when running as an applet, otherwise a filename.
   * @param filename The filename of the image.
   * @return The imageicon.
   */
  public static ImageIcon getImageIcon(String filename) {
    ImageIcon result = null;
    URL url = null;
    // Unlike getImage(String), a null filename is not screened first.
    if (isApplet()) {
      try {
        url = new URL(filename);
        result = getImageIcon(url);
      }
      catch (Exception e) {
      }
    }
    else { // not an applet: load from a file
      result = new ImageIcon(filename);
    }
    return result;
  }


  /**
   * Debug flag. True if QRGbits are debugging.
   */
  public static boolean debug() {return debugflag;}
  
  /**
   * Sets debug flag & limit. All objects will write out debug messages via the debug method. 
   * @param flag boolean turns debugging on (true) and off (false).
   * @param filename String file to write debug messages. 
   * @param limit int size in bytes from which the debug file is overwritten instead of appended to.
   */
  public static boolean debug(boolean flag, String filename, int limit) {
    debuglimit(limit);
    return debug(flag, filename);
  }
  
  /**
   * Sets debug flag & filename. All objects will write out debug messages via the debug method. 
   * @param flag boolean turns debugging on (true) and off (false).
   * @param filename String file to write debug messages. 
   */
  public static boolean debug(boolean flag, String filename) {
    // If debugging is already on, it is switched off first so the open writers are closed and
    // cleared. The following debug(flag) then reopens them on the new filename. Without this, the
    // flag would already match and the new file would be ignored.
    if (debugflag() && flag) {
      debug(false);
    }
    debugfile(filename);
    return debug(flag);
  }
  
  /**
   * Sets debug flag. All objects will write out debug messages via the debug method. 
   */
  public static boolean debug(boolean flag) {
    if (flag != debugflag()) {
      if (debugflag() && !flag) {
        // This is logged before the flag is cleared, because debug(id, info) writes only while
        // debugflag is true.
        debug("Stop Debugging", "flag=" + flag + " old=" + debugflag + " --------------------------------");
      }
      debugflag(flag); // set the value
      if (debugflag()) {
        if (!isApplet()) {
          // Writers that are already open are kept as they are, so turning debugging on twice
          // never opens a second file.
          if (debugfw() != null || debugpw() != null) {
          }
          else {
            try {
              boolean appendflag = false;
              File file = new File(debugfile());
              // An existing file shorter than debuglimit is appended to; a longer one is
              // overwritten. With the default 25000, a 30000-byte debug.txt starts over empty,
              // while a 10000-byte one keeps growing.
              if (file.exists() && file.length() < debuglimit()) {
                appendflag = true;
              }
              debugfw(new FileWriter(debugfile(),appendflag));
              debugpw(new PrintWriter(debugfw()));
            debug("Start Debugging", "--------------------------------");
            }
            catch (Exception e) {
              System.out.println(new StringBuffer("Debug Error: \n").append(e).toString());
              e.printStackTrace();
              // The flag is cleared so later debug(id, info) calls stop trying to write to a file
              // that failed to open.
              debugflag(false); // don't loop infinitely
            }
          }
        }
      }
      else {
        // kill debugging
        try {
          // As an applet no file was ever opened, so there is nothing to close; the writers stay
          // null.
          if (!isApplet()) {
            debugpw().close();
            debugfw().close();
            debugpw(null);
            debugfw(null);
          }
        }
        catch (Exception e) {
          System.out.println(new StringBuffer("debug Error: \n").append(e).toString());
          e.printStackTrace();
          // The flag is cleared even if closing failed, so the writers are never used again while
          // in this state.
          debugflag(false); // don't loop infinitely
        }
      }
    }
    return debugflag; // the new setting
  }
  
  /**
   * Writes out debug info to the console and, unless running as an
   * applet, to the debug file.
   * @param id a String identifying the source of the call.
   * @param info any info worth debugging.
   */
  public static boolean debug(String id, Object info) {
    Date currentTime = null;
    String datetime = "";
    // Nothing is written, to the console or the file, unless debugging is on.
    if (debugflag()) { // has the overhead of a method call
      try {
        if (debugpw() == null) {
          debugflag(false); debug(true);
        }
        currentTime = new Date();
        datetime = dateformat().format(currentTime);
        System.out.println(new StringBuffer(datetime).append(id).append(" ").append(info).toString());
        // As an applet, output goes to the console only, since no file writer exists.
        if (!isApplet()) {
          debugpw().println(new StringBuffer(datetime).append(id).append(" ").append(info).toString());
          debugpw().flush();
        }
      }
      catch (Exception e) {
        System.out.println(new StringBuffer("DEBUGGER Error: \n").append(e).toString());
        e.printStackTrace();
        // Turning debugging off here stops an error in writing from repeating on every later call.
        debug(false); // don't loop infinitely
      }

    }
    return debugflag();
  }
  
  /**
   * This turns debugging on and leaves it on, so the warning is also logged to the debug file.
   */
  public static void warn(String id, Object info) {
    if (!debugflag()) {
      debug(true);
    }
    debug(id,info);
    JOptionPane.showMessageDialog(null,new StringBuffer("WARNING ").append(id).append(":").append(info).toString(),"WARNING",JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * This turns debugging on and leaves it on, so the error is also logged before the dialog is
   * shown.
   */
  public static void error(String id, Object info) {
    if (!debugflag()) {
      debug(true);
    }
    debug(id,info);
    JOptionPane.showMessageDialog(null,new StringBuffer("ERROR ").append(id).append(":").append(info).toString(),"ERROR",JOptionPane.ERROR_MESSAGE);
  }

  public static void fatalError(String id, Object info) {
    if (!debugflag()) {
      debug(true);
    }
    debug(id,info);
    // The debug file is closed before System.exit, so the last message reaches disk and the file
    // is released.
    debug(false);
    JOptionPane.showMessageDialog(null,new StringBuffer("FATAL ERROR ").append(id).append(":").append(info).toString(),"FATAL ERROR",JOptionPane.ERROR_MESSAGE);
    System.exit(-1);
  }
  
  
  /**
   * These constructors reset the static, shared QRGroot and separator for every user of the class.
   * The no-argument form sets the root to the empty string, not "/QRG/".
   */
  public QRGutils() {
    QRGroot = "";
    QRGpathseperator = "/";
    calcScreenSize();
  }
  
  public QRGutils(String path) {
    // The path is set after this(), which has just reset QRGroot to "".
    this();
    QRGroot = path;
  }

  public QRGutils(String path, String seperator) {
    // The separator is set last, overriding the "/" set by the no-argument constructor.
    this(path);
    QRGpathseperator = seperator;
  }
}
