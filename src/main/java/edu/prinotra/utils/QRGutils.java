package edu.prinotra.utils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Static-only helper. All state is shared across the JVM. Each property has a no-argument getter
 * and a one-argument setter that returns the stored value.
 */
public final class QRGutils implements Cloneable, QRGconstants
{
  //--INSTANCE VARIABLES /////////////////////////////////////////////////////

  // static (or default) values

  public static final String PROJECT = "QRG";
  public static final double VERSION = 1.0;
  public static final int COPYRIGHT = 2003;
  public static final String COPYRIGHTATTRIBUTION = "Example Institute, A. N. Author";
  
  /** the name of the Java Package for the project */
  protected static String projectName = PROJECT;
  
  /** the version number of the project */
  protected static double projectVersion = VERSION;
  
  /** the copyright year for the project */
  protected static int projectCopyright = COPYRIGHT;
  
  /** the copyright attribution for the project */
  protected static String projectCopyrightAttribution = COPYRIGHTATTRIBUTION;
  
  /** list of authors of the project */
  protected static Vector projectAuthors = null;
  
  /** the initial root path for the project's filesystem. must end w/ separator. */
  protected static String QRGroot = "/" + PROJECT + "/";
  
  /** lookup for the user-specific storage directory for the project. */
  protected static String QRGuserpath = System.getProperty("user.home");

  /** UNIX separator is "/" ; DOS is "\" */
  protected static String QRGpathseparator = null;
  
  /** the one and only applet this application will ever run as! */
  protected static Applet applet = null;

  /** the master Toolkit thing */
  protected static Toolkit toolkit = null;
  
  /** master lookup for screen dimensions */
  protected static Dimension screenDimensions = null;
  
  /** master format for dates */
  protected static SimpleDateFormat dateformat = null;
  
  /** cached platform code (0 = not yet detected) */
  protected static int detectedPlatform = 0;

  //////////
  // Debugging control
  //
  
  /** default name of the debug file */
  protected static String debugfile = "debug.txt";
  
  /** the limit for the default debug_file (after that, it is reset) */
  protected static int debuglimit = 25000;
  
  /** debug flag */
  protected static boolean debugflag = false;
  
  /** debug filestuff */
  protected static FileWriter debugfw = null;
  protected static PrintWriter debugpw = null;
  
  //--CONSTRUCTORS ///////////////////////////////////////////////////////////
  
  public QRGutils ()
  {
  } // Constructor

  //--INTERFACE //////////////////////////////////////////////////////////////
  
  public static String projectName ()
  { return projectName; }
  public static String projectName (String val)
  { projectName = val; return projectName; }

  public static double projectVersion ()
  { return projectVersion; }
  public static double projectVersion (double val)
  { projectVersion = val; return projectVersion; }

  public static int projectCopyright ()
  { return projectCopyright; }
  public static int projectCopyright (int val)
  { projectCopyright = val; return projectCopyright; }

  public static String projectCopyrightAttribution()
  { return projectCopyrightAttribution; }
  public static String projectCopyrightAttribution (String val)
  { projectCopyrightAttribution = val; return projectCopyrightAttribution; }

  /** list of authors of the project */
  public static Vector projectAuthors()
  {
    // Created on first use. Setting null makes the next read start a fresh empty list.
    if (projectAuthors == null)
      projectAuthors = new Vector();
    return projectAuthors;
  }
  public static Vector projectAuthors (Vector val)
  { projectAuthors = val; return projectAuthors; }

  /** the initial root path for the project's filesystem. must end w/ separator. */
  public static String QRGroot ()
  {
    // "null" and "null/" are what concatenating a null root produces, so they are treated as unset
    // and become "".
    if ((QRGroot == null) || (QRGroot.equalsIgnoreCase("null")) || (QRGroot.equalsIgnoreCase("null/")))
      QRGroot = "";

    return QRGroot;
  }
  public static String QRGroot (String val)
  {
    String rval = val;
    // Example: QRGroot(null + "/") stores "", not "null/".
    if ((val == null) || (val.equalsIgnoreCase("null")) || (val.equalsIgnoreCase("null/")))
      rval = "";

    QRGroot = rval;
    return QRGroot;
  }

  /** lookup for the user-specific storage directory for the project. */
  public static String QRGuserpath ()
  {
    // The field starts as the user.home property. If that is missing, the project root is used.
    if (QRGuserpath == null)
      QRGuserpath = QRGroot();
      
    return QRGuserpath; 
  }
  public static String QRGuserpath (String val)
  {
    // make sure the directory exists
    File ufds = new File(val);
    // The directory is created before the path is stored. A null val throws here and leaves the
    // old path unchanged.
    ufds.mkdirs();
      
    QRGuserpath = val;
    return QRGuserpath; 
  }

  /** UNIX separator is "/" ; DOS is "\" */
  public static String QRGpathseparator ()
  {
    if (QRGpathseparator == null)
    {
      switch (detectPlatform())
      {
        case 1: // windows
          QRGpathseparator = "\\"; break;
          
        case 2: // unix
          QRGpathseparator = "/"; break;

        case 3: // macintosh
          QRGpathseparator = "/"; break;
          
        // Also covers platform 0 (undetected), which gets the Windows separator.
        default:
          QRGpathseparator = "\\"; break;
      }
    }
    return QRGpathseparator;
  }
  public static String QRGpathseparator (String sep)
  { QRGpathseparator = sep; return QRGpathseparator; }

  /** the one and only applet this application will ever run as! */
  public static Applet applet ()
  { return applet; }
  /**
   * While set, image loading reads fds as a URL and debug output goes only to the console. Calling
   * isApplet with any non-Applet argument clears it.
   */
  public static Applet applet (Applet val)
  { applet = val; return applet; }

  /** tells if an applet ptr is set */
  public static boolean isApplet ()
  { return (applet() != null); }
  /** sets applet ptr, and tests it */
  public static boolean isApplet (Applet val)
  { applet(val); return isApplet(); }
  /** clears the applet ptr, and tests it */
  public static boolean isApplet (Object val)
  { applet(null); return isApplet(); }

  /** the master Toolkit thing */
  public static Toolkit toolkit ()
  {
    // The default toolkit is looked up once and cached through the setter.
    return ((toolkit != null) ? (toolkit) : toolkit(Toolkit.getDefaultToolkit()));
  }
  public static Toolkit toolkit (Toolkit val)
  { toolkit = val; return toolkit; }

  /** merge 2 vectors */
  public static Vector mergeVector (Vector vec1,Vector vec2)
  {
    Enumeration ee = null;
    // Neither input is changed. Duplicates are kept, vec1 first. A null vector throws.
    Vector merged = new Vector();

    for (ee = vec1.elements(); ee.hasMoreElements();)
      merged.addElement(ee.nextElement());

    for (ee = vec2.elements(); ee.hasMoreElements();)
      merged.addElement(ee.nextElement());

    return merged;
  }//mergeVector

  /** the elements of a vector as an array, in order */
  public static Object[] vectorToArray (Vector vec)
  { return vec.toArray(); }

  /** the URL of a file, for HTML pages and image tags */
  public static URL fileToURL (File fds) throws java.net.MalformedURLException
  { return fds.toURI().toURL(); }

  /**
  * The Java version as a number: "1.8.0_41" gives 1.8, "17.0.2" gives 17.0.
  */
  public static double javaVersionD ()
  {
    double rval = 0.0;
    String ver = System.getProperty("java.version");
    int dot = ver.indexOf('.');

    if (dot >= 0)
      dot = ver.indexOf('.', dot + 1);
    if (dot >= 0)
      ver = ver.substring(0, dot);
    rval = Double.valueOf(ver.replaceAll("[^0-9.].*$", "")).doubleValue();
    return rval;
  }//javaVersionD

  /** master lookup for screen dimensions */
  public static Dimension screenDimensions ()
  {
    // Read once and cached. Later resolution changes are not seen unless reset through the setter.
    if (screenDimensions == null)
      screenDimensions = toolkit().getScreenSize();
    return screenDimensions;
  }
  public static Dimension screenDimensions (Dimension val)
  { screenDimensions = val; return screenDimensions; }
  
  /** master format for dates */
  public static SimpleDateFormat dateformat ()
  {
    // Created once and shared by all logging calls.
    if (dateformat == null)
      dateformat(new SimpleDateFormat("MM.dd.yyyy hh:mm:ss "));
    return dateformat;
  }
  public static SimpleDateFormat dateformat (SimpleDateFormat val)
  { dateformat = val; return dateformat; }//dateformat

  /**
  * Determins the current platform.
  * <pre>
  * 1 = WINDOWS, 2 = UNIX, 3 = MAC_OS
  * MAC_OS includes OSX
  * </pre>
  */
  public static int detectPlatform ()
  {
    int rval = detectedPlatform;
    String osname = "";
    
    // 0 means not yet detected. Any os.name not starting with MAC, WIN, UNIX or LINUX leaves 0, so
    // for such systems the property is read again on every call.
    if (detectedPlatform < 1)
    {
      osname = System.getProperty("os.name").toUpperCase();
      
      if (osname.startsWith("MAC"))
      {
        rval = MACINTOSH;
      }
      else if (osname.startsWith("WIN"))
      {
        rval = WINDOWS;
      }
      else if (osname.startsWith("UNIX") || osname.startsWith("LINUX"))
      {
        rval = UNIX;
      }
    }

    detectedPlatform = rval;
    return rval;
  }//detectPlatform
  
  /**
  * Returns the correct EOL symbol for the current platform. <BR>
  * Works by comparing "os.name" against known tags.
  */
  public static String eol ()
  {
    String rval = EOLS[0];
    
    try
    {
      // The platform code indexes EOLS directly. An out-of-range code is caught and EOLS[0] is
      // kept.
      rval = EOLS[detectPlatform()];
    }
    catch (Exception ee) { }

    return rval;
  }//eol

  /**
  * Tells if a MouseEvent is a RightClick (win and mac OS diffs handeled.)
  */
  public static boolean isRightClick (MouseEvent mev)
  {
    
    // In AWT, ALT_MASK has the same value as BUTTON2_MASK and META_MASK the same as BUTTON3_MASK,
    // so Alt-click and Meta-click also count as a right click.
    return (
        // true if right mouse button pressed
        (((mev.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) ||
        
        // true if middle mouse button (or alt) pressed
        ((mev.getModifiers() & MouseEvent.BUTTON2_MASK) != 0))
    );
  }//isRightClick
  
  /**
  * Creates a path based upon the QRGroot path and a node name.
  */
  public static String makeQRGpath (String val)
  {
    String rval;
    
    // The result always ends with the separator. Example: root "/QRG/", separator "/", val "data"
    // gives "/QRG/data/".
    rval = QRGroot() + val;
    rval = rval + QRGpathseparator();

    return rval;
  }//makeQRGpath
 
  /**
  * Alternate construtor that builds a complete path from an array.
  */
  public static String makeQRGpath (String[] vals)
  {
    int ii;
    String rval = QRGroot();

    // Each element is followed by a separator. {"a","b"} gives root + "a/b/", and an empty array
    // gives the root unchanged.
    for (ii = 0; ii < vals.length; ii++)
    { rval = rval + vals[ii] + QRGpathseparator(); }
    return rval;
  }//makeQRGpath

  /**
  * Initializes a user path in a place that can always be written to, based
  * on the user.home system property call.
  * On Windows the path is placed under "My Documents".
  * Falls back to QRGroot if user.home is not set.
  */
  public static String initUserPath ()
  {
    File rootdir = null;
    String rval = "";

    // check the location
    String uhomename = System.getProperty("user.home");

    if (uhomename == null)
    {
      rval = QRGroot();
    }
    else
    {
      // check to see if its a windows machine
      if (detectPlatform() == WINDOWS)
      { uhomename = uhomename + QRGpathseparator() + "My Documents"; }

      rval = uhomename + QRGpathseparator() + "QRG";
    }//else
          
    // make the new  offset ...
    rval = rval + QRGpathseparator();
    // Storing through QRGuserpath(String) also creates the directory.
    QRGuserpath(rval);

    rootdir = new File (QRGuserpath());
    rootdir.mkdirs();

    return QRGuserpath();
  }//initUserPath
    
    
  /**
  * Creates a user-specific path based upon the USERpath path and a node name.
  */
  public static String makeUserPath (String val)
  {
    String rval;
    
    // Same shape as makeQRGpath but rooted at the user path. Example: "/home/u/QRG/" + "logs"
    // gives "/home/u/QRG/logs/".
    rval = QRGuserpath() + val;
    rval = rval + QRGpathseparator();

    return rval;
  }//makeUserPath
 
  /**
  * Alternate construtor that builds a complete user-specific path from an array.
  */
  public static String makeUserPath (String[] vals)
  {
    int ii;
    String rval = QRGuserpath();

    // An empty array returns the user path itself.
    for (ii = 0; ii < vals.length; ii++)
    { rval = rval + vals[ii] + QRGpathseparator(); }
    return rval;
  }//makeUserPath
  
  /** adds an extension, if the extension isn't at the end of the fds */
  public static String addExtension (String fds, String ext)
  {
    // ext is given without the dot. Example: ("notes", "txt") gives "notes.txt", and "notes.txt"
    // is returned as is.
    String rval = fds;

    // see if it has that ext already
    if (!fds.endsWith(ext))
    {
      // manip of the string
      rval = fds + "." + ext;
    }

    return rval;
  }//addExtension

  /**
  * Replaces an extension with a new extension.
  * If old extension doesn't exist, adds the new extension to the end.
  */
  public static String replaceExtension (String fds, String ext)
  {
    // Example: ("notes.old", "txt") gives "notes.txt". ("notes", "txt") gives "notes.txt".
    String rval = fds;

    // see if it has that ext already
    if (!fds.endsWith(ext))
    {
      // look for a "."
      int ii = fds.lastIndexOf('.');

      if (ii == -1)
        rval = fds + "." + ext;
      else
        rval = fds.substring(0,ii) + "." + ext;
    }
    
    return rval;
  }//replaceExtension
  
  /**
  * Strips the extention off a filename, if it has an extension.
  * If the filename has no extension, returns it unchanged.
  */
  public static String stripExtension (String fds)
  {
    String rval = fds;
    // Only the last dot counts. "a.b.c" gives "a.b", and ".cfg" gives "".
    int ii = fds.lastIndexOf('.');

    if (ii == -1)
      rval = fds;
    else
      rval = fds.substring(0,ii);
    return rval;
  }//stripExtension

  /**
  * Removes the package elements from a classname.
  */
  public static String rawClassName (String val)
  {
    String rval = val;
    // Example: "java.lang.String" gives "String". A name with no dot is returned unchanged.
    int ii = val.lastIndexOf(".");

    if (ii > -1)
      rval = val.substring(ii + 1);

    return rval;
  }//rawClassName

  /**
  * return a string of blanks of inpute length
  */
  public static String space (int val)
  {
    int ii;
    String rval = "";
    
    // Zero or a negative count gives "".
    for (ii = 0; ii < val; ii++,rval = rval + " ");
    return rval;
  }//space
  
  /**
  * Tells if a given char is whitespace
  */
  public static boolean isWhiteSpace (int chrasint)
  {
    // Raw codes are compared, so a byte read from a stream (0-255) works the same as a char. 32,
    // 9, 10 and 13 are space, tab, LF and CR.
    return ((chrasint == 32) ||
            (chrasint == 160) ||
            (chrasint == 13) ||
            (chrasint == 141) ||
            (chrasint == 9) ||
            (chrasint == 10));
  }//isWhiteSpace

  /** Skips whitespace and returns the first non-whitespace byte, or -1 at end or on error. */
  public static int gobbleWhiteSpace (InputStream in)
  {
    // The first non-whitespace byte is consumed from the stream, so the caller must use the
    // returned value. A read error is reported as -1, the same as end of stream.
    int chrasint = -1;

    // while the char is whitespace
    try
    { chrasint = in.read(); }
    catch (Exception ee)
    { chrasint = -1; }
    for (; (chrasint != -1) && (isWhiteSpace(chrasint)); )
    {
      try
      { chrasint = in.read(); }
      catch (Exception ee)
      { chrasint = -1; }
    }
    
    return chrasint;
  }//gobbleWhiteSpace

  /**
  * Replaces a string with another string.
  */
  public static String replaceSubstring (String host, String old, String neu)
  {
    String rval = host;
    String answer = null;
    int indx = -1;
    int len = 0;
    int next = 0;
    
    len = old.length();
    
    // A null host makes indexOf throw, which is caught here, so a null host comes back as null;
    // old must not be null, since its length is read first.
    try
    { indx = rval.indexOf(old); }
    catch (Exception ex)
    { indx = -1; }
    
    // Each search resumes at next, the end of the text just inserted, so a replacement that
    // contains old is never rescanned. Example: host "a-b-c", old "-", neu "--" gives "a--b-c"
    // (next 3), then "a--b--c" (next 6), then stops.
    for (; indx != -1; )
    {
      answer = rval.substring(0,indx) + neu;
      
      // continue searching after the inserted replacement
      next = answer.length();
      
      indx = indx + len;
      
      answer = answer + rval.substring(indx);
      
      rval = answer;
      
      indx = -1;
        
      try
      { indx = rval.indexOf(old, next); }
      catch (Exception ex)
      { indx = -1; }
    }
    
    return rval;
  }//replaceSubstring
    
  /*
  * Replaces multiple substrings.
  */
  public static String replaceSubstrings (String source, String[] olds, String[] news)
  {
    String rval = source;
    
    // Each pair works on the output of the previous pairs, so order matters; news must have at
    // least as many entries as olds.
    for (int ii = 0; ii < olds.length; ii++)
    { rval = replaceSubstring(rval,olds[ii],news[ii]); }
    
    return rval;
  }
  
  /*
  * Replaces problem characters in a filesystem name with legal ones.
  */
  public static String replaceIllegalFileSystemChars (String newnm)
  {
    String rval = "";

    // Spaces are replaced first, and "." last. Because the dot is replaced too, any extension must
    // be added after this call. Example: "my file.txt" becomes "my-file-txt".
    rval = QRGutils.replaceSubstring(newnm," ","-");
    // remove all of the "return" chars line 13 and 10
    rval = QRGutils.replaceSubstring(rval,"\r","");
    rval = QRGutils.replaceSubstring(rval,"\n","");
    rval = QRGutils.replaceSubstring(rval,"\"","");
    // "&" becomes the word "AND", so "R&D" gives "RANDD".
    rval = QRGutils.replaceSubstring(rval,"&","AND");
    rval = QRGutils.replaceSubstring(rval,"<","-");
    rval = QRGutils.replaceSubstring(rval,">","-");
    rval = QRGutils.replaceSubstring(rval,".","-");

    return rval;
  }//replaceIllegalFileSystemChars

  /*
  * Replaces spaces in a filesystem name or html code with a '-'.
  * See replaceSpaces (String newnm, String repl) {@link replaceSpaces(String,String)} for more info.
  */
  public static String replaceSpaces (String newnm)
  {
    return replaceSubstring(newnm," ","-");
  }//replaceSpaces
  
  /*
  * Replaces spaces in a filesystem name or html code with a replacement string.
  * "-" is a filesystem and URL-safe replacement.<br>
  * "&nbsp;&nbsp;&nbsp;&nbsp;" is an HTML-safe replacement (4 nonbreaking spaces.)<br>
  */
  public static String replaceSpaces (String newnm, String repl)
  {
    return replaceSubstring(newnm," ",repl);
  }//replaceSpaces
  
  /*
  * Replaces HTML escape sequences in Strings and replaces them with the
  * real characters.
  */
  public static String decodeEscapeChars (String val)
  {
    // Pairs run in order, and "&amp;" goes last so that its output is not decoded again. Example:
    // "&amp;nbsp;" becomes "&nbsp;", not a space. "\\r" and "\\n" are two-character sequences
    // (backslash, letter) that become real CR and LF.
    return replaceSubstrings(val,
      new String[] {"\\r", "\\n", "&nbsp;", "&quot;", "&amp;"},
      new String[] {"\r", "\n", " ", "\"", "&"});
  }//decodeEscapeChars
  
  public static String replaceEscapeChars (String val)
  {
  	return QRGutils.decodeEscapeChars(val);
  }//replaceEscapeChars
  
  /*
  * Replaces special characters in Strings with their escape sequences.
  */
  public static String encodeEscapeChars (String val)
  {
    String[] escapeSequences = {"&amp;", "\\r", "\\n", "&nbsp;", "&quot;"};
    return replaceSubstrings(val, new String[] {"&", "\r", "\n", " ", "\""}, escapeSequences);
  }//encodeEscapeChars
  
  /*
  * Creates a string for commandline debugging.
  */
  public static String stringify (String attrib, Object val, int indent, boolean bcr)
  {
    String rval = "";
    
    // val is concatenated, so a null prints as "null".
    rval = rval + space(indent)  + attrib + " = " + val;
    if (bcr)
      rval = rval + "\n";

    return rval;
  }//stringify

  /*
  * Creates a string for commandline debugging.
  */
  public static String stringify (Object obj, int indent, boolean bcr)
  {
    String rval = "";
    
    rval = rval + space(indent);
    // obj must not be null, because its class name is read.
    rval = rval + obj.getClass().getName() + " = " + obj;
    if (bcr)
      rval = rval + "\n";
    
    return rval;
  }//stringify

  /**
  * Calculates an approximate size[0-5] based on the current screen resolution.
  * 640x480 is minimum resolution
  * 1600x1200 is maximum resolution
  * <BR>
  * Return values are:<BR>
  * 0 = 640x480 (min)<BR>
  * 1 = 800x600<BR>
  * 2 = 1024x768<BR>
  * 3 = 1152x882 or 864<BR>
  * 4 = 1280x1024<BR>
  * 5 = 1600x1200 (max)<BR>
  */
  public static int calcScreenSize ()
  {
    int rval = 0;
    
    // Both width and height must reach a row. Example: 1920x1080 fails the 1600x1200 row on height
    // and gets 4.
    if ((screenDimensions().width >= 1600) && (screenDimensions().height >= 1200))
      rval = 5;
    else if ((screenDimensions().width >= 1280) && (screenDimensions().height >= 1024))
      rval = 4;
    else if ((screenDimensions().width >= 1152) && (screenDimensions().height >= 882))
      rval = 3;
    else if ((screenDimensions().width >= 1152) && (screenDimensions().height >= 864))
      rval = 3;
    else if ((screenDimensions().width >= 1024) && (screenDimensions().height >= 768))
      rval = 2;
    else if ((screenDimensions().width >= 800) && (screenDimensions().height >= 600))
      rval = 1;
    else if ((screenDimensions().width >= 640) && (screenDimensions().height >= 480))
      rval = 0;
    else
      rval = 0;
      
    return rval;
  }//calcScreenSize
  
  /**
  * Calculates an approximate optimal startup window size based on the current
  * screen resolution.
  * 640x480 is minimum resolution
  * 1600x1200 is maximum resolution
  * <BR>
  */
  public static Dimension calcWindowSize ()
  {
    // Screens smaller than 640x480 still get 600x400. Only the Dimension overload goes lower.
    Dimension rval = new Dimension(600,400);

    if ((screenDimensions().width >= 1600) && (screenDimensions().height >= 1200))
      rval = new Dimension(1550,1150);
    else if ((screenDimensions().width >= 1280) && (screenDimensions().height >= 1024))
      rval = new Dimension(1200,1000);
    else if ((screenDimensions().width >= 1152) && (screenDimensions().height >= 882))
      rval = new Dimension(1100,800);
    else if ((screenDimensions().width >= 1152) && (screenDimensions().height >= 864))
      rval = new Dimension(1100,800);
    else if ((screenDimensions().width >= 1024) && (screenDimensions().height >= 768))
      rval = new Dimension(1000,700);
    else if ((screenDimensions().width >= 800) && (screenDimensions().height >= 600))
      rval = new Dimension(750,550);
    else if ((screenDimensions().width >= 640) && (screenDimensions().height >= 480))
      rval = new Dimension(600,400);
    else
      rval = new Dimension(600,400);
      
    return rval;
  }//calcWindowSize
  
  /**
  * Calculates an approximate optimal startup window size based on the given
  * maximum dimension.
  * 1600x1200 is maximum resolution
  * <BR>
  */
  public static Dimension calcWindowSize (Dimension max)
  {
    Dimension rval = new Dimension(600,400);

    // Same table as the screen-based version, plus two smaller rows. Below 320x240 the result is
    // 150x100.
    if ((max.width >= 1600) && (max.height >= 1200))
      rval = new Dimension(1550,1150);
    else if ((max.width >= 1280) && (max.height >= 1024))
      rval = new Dimension(1200,1000);
    else if ((max.width >= 1152) && (max.height >= 882))
      rval = new Dimension(1100,800);
    else if ((max.width >= 1152) && (max.height >= 864))
      rval = new Dimension(1100,800);
    else if ((max.width >= 1024) && (max.height >= 768))
      rval = new Dimension(1000,700);
    else if ((max.width >= 800) && (max.height >= 600))
      rval = new Dimension(750,550);
    else if ((max.width >= 640) && (max.height >= 480))
      rval = new Dimension(600,400);
    else if ((max.width >= 320) && (max.height >= 240))
      rval = new Dimension(300,200);
    else
      rval = new Dimension(150,100);
      
    return rval;
  }//calcWindowSize
  
  /** 
  * Calculates a centered point for use in centering a window.
  */
  public static Point center (Dimension dim)
  {
    Point rval = null;
    
    if (dim != null)
    {
      // The caller's dim is clamped in place, so the caller sees the reduced size. Example: screen
      // 1024x768 and dim 800x600 give (112, 84). A null dim gives null.
      calcScreenSize();
    
      // make sure the component fits on the screen
      if (dim.height > screenDimensions().height)
        dim.height = screenDimensions().height;
      if (dim.width > screenDimensions().width)
        dim.width = screenDimensions().width;
    
    rval = new Point((screenDimensions().width - dim.width) / 2,
            (screenDimensions().height - dim.height) / 2);
    }
    
    return rval;
  }//center
  
  /** 
  * Calculates a centered point for use in centering a window.
  */
  public static Point center (Dimension parent, Dimension dim)
  {
    Point rval = null;
    // Clamping works on a copy, so the caller's dim is left unchanged. An oversized dim is
    // centered at offset 0 on that axis.
    Dimension tmp = new Dimension (dim);
    
    if ((parent != null) && (dim != null))
    {
      // make sure the component fits on the screen
      if (tmp.height > parent.height)
        tmp.height = parent.height;
      if (tmp.width > parent.width)
        tmp.width = parent.width;
    
      rval = new Point((parent.width - tmp.width) / 2,
              (parent.height - tmp.height) / 2);
    }
    return rval;
  }//center
  
  /** 
  * Calculates a centered point for use in centering a window.
  */
  public static Point center (Dimension parent, int width ,int height)
  {
    Point rval = null;
    // Example: parent 800x600 with 1000x400 gives (0, 100).
    Dimension tmp = new Dimension (width, height);
    
    if (parent != null)
    {
      // make sure the component fits on the screen
      if (tmp.height > parent.height)
        tmp.height = parent.height;
      if (tmp.width > parent.width)
        tmp.width = parent.width;
    
      rval = new Point((parent.width - tmp.width) / 2,
              (parent.height - tmp.height) / 2);
    }
    return rval;
  }//center
  
  /*
  * Turns an integer RGB string or a color name into a Color.
  * Unknown names give black.
  */
  public static Color matchColor (String color)
  {
    Color rval = Color.black;
    int valint = 0;
    
    if (color != null)
    {
      color = color.trim();
      if ((color == null) || (color.equals("")))
        rval = Color.black;
      else
      {
        // try it as an integer RGB value
        try
        {
          // A decimal RGB value is tried first. Example: "16711680" gives pure red. Text that does
          // not parse, such as "#FF0000", falls through to the name table and ends as black if
          // unmatched. Names are matched after trimming, ignoring case.
          valint = Integer.parseInt(color);
          rval = new Color(valint);
        }
        // catch assumed to be named color
        catch (NumberFormatException nfe)
        {
          if (color.equalsIgnoreCase("RED"))
            rval = QRGconstants.RED;
          else if (color.equalsIgnoreCase("DARKRED"))
            rval = QRGconstants.DARKRED;
          else if (color.equalsIgnoreCase("GREEN"))
            rval = QRGconstants.GREEN;
          else if (color.equalsIgnoreCase("BRIGHTGREEN"))
            rval = QRGconstants.BRIGHTGREEN;
          else if (color.equalsIgnoreCase("MEDIUMGREEN"))
            rval = QRGconstants.MEDIUMGREEN;
          else if (color.equalsIgnoreCase("DARKGREEN"))
            rval = QRGconstants.DARKGREEN;
          else if (color.equalsIgnoreCase("GRASSGREEN"))
            rval = QRGconstants.GRASSGREEN;
          else if (color.equalsIgnoreCase("DARKGRASSGREEN"))
            rval = QRGconstants.DARKGRASSGREEN;
          else if (color.equalsIgnoreCase("LIGHTBLUE"))
            rval = QRGconstants.LIGHTBLUE;
          else if (color.equalsIgnoreCase("BLUE"))
            rval = QRGconstants.BLUE;
          else if (color.equalsIgnoreCase("SKYBLUE"))
            rval = QRGconstants.SKYBLUE;
          else if (color.equalsIgnoreCase("DARKSKYBLUE"))
            rval = QRGconstants.DARKSKYBLUE;
          else if (color.equalsIgnoreCase("ROYALBLUE"))
            rval = QRGconstants.ROYALBLUE;
          else if (color.equalsIgnoreCase("PURPLE"))
            rval = QRGconstants.PURPLE;
          else if (color.equalsIgnoreCase("LIGHTYELLOW"))
            rval = QRGconstants.LIGHTYELLOW;
          else if (color.equalsIgnoreCase("YELLOW"))
            rval = QRGconstants.YELLOW;
          else if (color.equalsIgnoreCase("DARKYELLOW"))
            rval = QRGconstants.DARKYELLOW;
          else if (color.equalsIgnoreCase("LIGHTPINK"))
            rval = QRGconstants.LIGHTPINK;
          else if (color.equalsIgnoreCase("PINK"))
            rval = QRGconstants.PINK;
          else if (color.equalsIgnoreCase("DARKPINK"))
            rval = QRGconstants.DARKPINK;
          else if (color.equalsIgnoreCase("ORANGE"))
            rval = QRGconstants.ORANGE;
          else if (color.equalsIgnoreCase("MAGENTA"))
            rval = QRGconstants.MAGENTA;
          else if (color.equalsIgnoreCase("CYAN"))
            rval = QRGconstants.CYAN;
          else if (color.equalsIgnoreCase("LAVENDER"))
            rval = QRGconstants.LAVENDER;
          else if (color.equalsIgnoreCase("DARKLAVENDER"))
            rval = QRGconstants.DARKLAVENDER;
          else if (color.equalsIgnoreCase("PLUM"))
            rval = QRGconstants.PLUM;
          else if (color.equalsIgnoreCase("DARKPLUM"))
            rval = QRGconstants.DARKPLUM;
          else if (color.equalsIgnoreCase("YUCKYPUCE"))
            rval = QRGconstants.YUCKYPUCE;
          else if (color.equalsIgnoreCase("DARKYUCKYPUCE"))
            rval = QRGconstants.DARKYUCKYPUCE;
          else if (color.equalsIgnoreCase("LIGHTGRAY"))
            rval = QRGconstants.LIGHTGRAY;
          else if (color.equalsIgnoreCase("GRAY"))
            rval = QRGconstants.GRAY;
          else if (color.equalsIgnoreCase("DARKGRAY"))
            rval = QRGconstants.DARKGRAY;
          else if (color.equalsIgnoreCase("LIGHTGREY"))
            rval = QRGconstants.LIGHTGREY;
          else if (color.equalsIgnoreCase("GREY"))
            rval = QRGconstants.GREY;
          else if (color.equalsIgnoreCase("DARKGREY"))
            rval = QRGconstants.DARKGREY;
          else if (color.equalsIgnoreCase("WHITE"))
            rval = QRGconstants.WHITE;
          else if (color.equalsIgnoreCase("GOLD"))
            rval = QRGconstants.GOLD;
          else if (color.equalsIgnoreCase("DARKGOLD"))
            rval = QRGconstants.DARKGOLD;
          else if (color.equalsIgnoreCase("NUTBROWN"))
            rval = QRGconstants.NUTBROWN;
          else if (color.equalsIgnoreCase("LIGHTBROWN"))
            rval = QRGconstants.LIGHTBROWN;
          else if (color.equalsIgnoreCase("REDBROWN"))
            rval = QRGconstants.REDBROWN;
          else if (color.equalsIgnoreCase("REDORANGE"))
            rval = QRGconstants.REDORANGE;
          else if (color.equalsIgnoreCase("GREENBROWN"))
            rval = QRGconstants.GREENBROWN;
          else if (color.equalsIgnoreCase("SLATEGREY"))
            rval = QRGconstants.SLATEGREY;
            
          else
            rval = QRGconstants.BLACK;
        }//catch
      }//else
    }//if colored

    return rval;
  }//matchColor

  /*
  * Kicks's system audio to make a "beep".
  */
  public static void beep ()
  {
    Toolkit.getDefaultToolkit().beep();
  }//beep

  /**
  * Uses system toolkit to load and returns specified image. 
  */
  public static Image getImage (java.net.URL fds)
  {
    return Toolkit.getDefaultToolkit().getImage(fds);
  }//getImage

  /**
  * Uses system toolkit to load and returns specified image. 
  * Uses getImage (URL) for applets.
  */
  public static Image getImage (String fds)
  {
    Image rval = null;
    java.net.URL url = null;
    
    if ((fds != null) && (fds.length() > 0))
    {
      // In applet mode fds must be a full URL. A malformed one gives null. Otherwise it is a local
      // file name. Null or empty gives null.
      if (isApplet())
      {
        try
        {
          url = new URL(fds);
          rval = getImage(url);
        }
        catch (Exception ex)
        {
          url = null;
        }
      }
      else
      {
        rval = Toolkit.getDefaultToolkit().getImage(fds);
      }
    }
    return rval;
  }//getImage

  /**
  * Creates a JDK ImageIcon for specified fds.
  */
  public static javax.swing.ImageIcon getImageIcon (java.net.URL fds)
  {
    return new javax.swing.ImageIcon(fds);
  }//getImageIcon

  /**
  * Creates a JDK ImageIcon for specified fds.
  */
  public static javax.swing.ImageIcon getImageIcon (String fds)
  {
    javax.swing.ImageIcon rval = null;
    java.net.URL url = null;
    
    // In applet mode fds must be a full URL, and a malformed one gives null.
    if (isApplet())
    {
      try
      {
        url = new URL(fds);
        rval = getImageIcon(url);
      }
      catch (Exception ex)
      {
        url = null;
      }
    }
    else
    {
      rval = new javax.swing.ImageIcon(fds);
    }
    return rval;
  }//getImageIcon

  /////////////
  // Debug Functions
  //
  /**
  * The name of the debugging file to write to
  */
  public static String debugfile ()
  {
    if (debugfile == null)
      debugfile = "debug.txt";
    return debugfile;
  }
  public static String debugfile (String val)
  { debugfile = val; return debugfile; }

  /**
  * The size limit of the debugging file before it is reset
  */
  public static int debuglimit ()
  { return debuglimit; }
  public static int debuglimit (int val)
  { debuglimit = val; return debuglimit; }

  /** pseudo-private debug flag */
  public static boolean debugflag ()
  { return debugflag; }
  public static boolean debugflag (boolean val)
  { debugflag = val; return debugflag; }
  
  /** debug filestuff */
  public static FileWriter debugfw ()
  { return debugfw; }
  public static FileWriter debugfw (FileWriter val)
  { debugfw = val; return debugfw; }
  
  /** debug filestuff */
  public static PrintWriter debugpw ()
  { return debugpw; }
  public static PrintWriter debugpw (PrintWriter val)
  { debugpw = val; return debugpw; }
  
  /**
  * To print or not to print, that is the question!
  * Default status is <B>OFF</B> (APPLETS *MUST* BE OFF!!!)
  */
  public static boolean debug ()
  { return debugflag(); }
  
  /**
  * To print or not to print, that is the question!
  * Sets the size limit of the debugging file before switching.
  * Default status is <B>OFF</B> (APPLETS *MUST* BE OFF!!!)
  */
  public static boolean debug (boolean flag, String fds, int limit)
  {
    // The limit is set before the file is opened, because the append-or-reset check reads it then.
    debuglimit(limit);

    return debug(flag,fds);
  }

  /**
  * To print or not to print, that is the question!
  * Default status is <B>OFF</B> (APPLETS *MUST* BE OFF!!!)
  */
  public static boolean debug (boolean flag, String fds)
  {
    // If debugging is already on, it is switched off first so the next debug(flag) sees a change
    // of state and reopens on the new file name.
    if ((debugflag() == true) && (flag == true))
      debug(false);
      
    debugfile(fds);
    
    return debug(flag);
  }

  /**
  * To print or not to print, that is the question!
  * Default status is <B>OFF</B> (APPLETS *MUST* BE OFF!!!)
  */
  public static boolean debug (boolean flag)
  {
    // The writers are opened or closed only when the flag actually changes, so a repeated
    // debug(true) keeps the current file.
    if (flag != debugflag()) // needed for start/stop change of state
    {
      // The stop line is logged before the flag is cleared, because debug(String) writes only
      // while the flag is on.
      if (debugflag() && !flag)
        debug("Stop Debugging",
          "flag=" + flag + " old=" + debugflag + " --------------------------------");

      debugflag(flag);
      
      if (debugflag()) // on
      {
        if (isApplet() == false)
        {
          if ((debugfw() == null) && (debugpw() == null))
          {
            try
            {
              // replaces file if over limit
              File debugutil = null;
              boolean app = false;
              
              debugutil = new File(debugfile());
              
              // The file is kept and appended to only if it exists and is under debuglimit bytes.
              // Otherwise it is started over. Example: with the limit at 25000, a 30000-byte file
              // is truncated.
              if (debugutil.exists())
              {
                if (debugutil.length() <  debuglimit())
                  app = true;
              }
              
              debugfw(new FileWriter(debugfile(),app));
              debugpw(new PrintWriter(debugfw()));
              
              // This is logged only after both writers exist, so the start line lands in the new
              // file.
              debug("Start Debugging","--------------------------------");
            }
            catch (Exception ex)
            {
              System.out.println("Debug Error: \n" + ex);
              ex.printStackTrace();
              // If the file cannot be opened, debugging stays off rather than running without a
              // writer.
              debugflag(false);
            }
          } //filestrem
        } // applet
      } //debugflag
      else // off
      {
        try
        {
          // In applet mode no file was ever opened, so only the flag changes.
          if (isApplet() == false)
          {
            debugpw().close();
            debugfw().close();
            debugpw(null);
            debugfw(null);
          }
        }//try
        catch (Exception ex)
        {
          System.out.println("debug Error: \n" + ex);
          ex.printStackTrace();
          debugflag(false);
        }
      } //else
    } // (flag != DEBUG)

    return debugflag();
  }

  /** *the* logger function */
  public static boolean debug (String logme)
  {
    String timestamp = "";
    Date moment = null;
        
    // Output goes to the console whenever the flag is on. It also goes to the file only outside
    // applet mode.
    if (debugflag() == true)
    {
      try
      {
        if (debugpw() == null)
        { debugflag(false); debug(true); }

        moment = new Date();
        // The format ends with a space, so the message follows the time directly.
        timestamp = QRGutils.dateformat().format(moment);
        System.out.println(timestamp + logme);
        if (isApplet() == false)
        {
          debugpw().println(timestamp + logme);
          debugpw().flush();
        }
      }
      catch (Exception ex)
      {
        System.out.println("DEBUGGER Error: \n" + ex);
        ex.printStackTrace();
        // Any logging failure turns debugging off, closing the writers where possible.
        debug(false);
      }
    }
    return debugflag();
  }
  
  /**
  * *the* logger function
  * <BR> Lazy call for strings: ".toString()" not needed.
  */
  public static boolean debug (String msg, Object obj)
  {
    return debug(msg + " " + obj);
  }
  
  /**
  * Logs a location, a marker and an object on one line.
  */
  public static boolean debug (String location, String stopormark, Object obj)
  {
    return debug(location + " " + stopormark + " " + obj);
  }

  /**
  * stack trace should be logged, too!
  */
  public static void debugStackTrace (Throwable ex)
  {
    if (debugpw() != null)
      ex.printStackTrace(debugpw());
    ex.printStackTrace();
  }
  
  /**
  * stack trace should be logged, too!
  */
  public static void debugStackTrace (String place, Throwable ex)
  {
    debug(place);
    if (debugpw() != null)
      ex.printStackTrace(debugpw());
    ex.printStackTrace();
  }

  /**
  * tells the user something, and logs it.
  */
  public static void show (String message)
  {
    debug("show", message);

    JOptionPane.showMessageDialog(null, message, projectName(), JOptionPane.INFORMATION_MESSAGE);
  }//show

  /**
  * alerts the user to something _bad_ happening.
  * id is quick tag of what the issue is.  
  */
  public static void warn (String id, Object message)
  {
    // Logging is forced on so the warning reaches the debug file, and it stays on afterwards.
    if (debugflag() == false)
      debug(true);
    debug(id,message);

    JOptionPane.showMessageDialog(null,
      "WARNING " + id +  ": " + message, "WARNING", JOptionPane.ERROR_MESSAGE);
  }//warn

  /**
  * alerts the user to something _bad_ happening.
  * id is quick tag of what the issue is.  
  */
  public static void error (String id, Object message)
  {
    // Logging is forced on so the error reaches the debug file, and it stays on afterwards.
    if (debugflag() == false)
      debug(true);
    debug(id,message);

    JOptionPane.showMessageDialog(null,
      "ERROR " + id +  ": " + message, "ERROR", JOptionPane.ERROR_MESSAGE);
  }//error

  /**
  * alerts the user to something _bad_ happening.
  * id is quick tag of what the issue is.
  * ends program with exit code -1.
  */
  public static void fatalError (String id, Object message)
  {
    // show something back
    if (debugflag() == false)
      debug(true);
    debug(id,message);
    // Debugging is switched off before exit so the file writers are closed and flushed.
    debug(false);

    JOptionPane.showMessageDialog(null,
      "FATAL ERROR " + id +  ": " + message, "FATAL ERROR", JOptionPane.ERROR_MESSAGE);
    
    System.exit(-1);
  }//fatalError

}//end QRGutils
