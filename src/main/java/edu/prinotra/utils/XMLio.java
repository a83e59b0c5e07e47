/*
 * Reads a small XML subset from a stream into a tree of XMLable objects, and writes such a tree
 * back out as text. readElement drives the parse: it skips to the next usable tag, reads the name
 * and attributes, and recurses once per child until a closing marker. It then builds the element's
 * object by reflection in makeInstance. Results travel through static fields rather than return
 * values: readAttributes fills attributes, and each readElement call leaves its object in
 * readElementResult for the caller to collect.
 */
package edu.prinotra.utils;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

public class XMLio {

    /**
     * Contract for objects built by makeInstance and written by save. XMLioObjectInit gets the
     * KeyValuePair attribute vector and the vector of already built children, xmlDef gives the
     * header written before the body, and xmlify gives the body.
     */
    public static interface XMLable {

        public String xmlify();

        public String xmlDef();

        public void XMLioObjectInit(Vector v1, Vector v2);

        public void exportXML(String s);

    }

    /**
     * Scratch vector that readAttributes appends to; readElement sets a fresh one for every
     * element it parses.
     */
    protected static Vector attributes = new Vector();

    public static Vector attributes() {
        return attributes;
    }

    public static Vector attributes(Vector v) {
        attributes = v;
        return v;
    }

    /**
     * Return channel of readElement; a caller must read it before its next readElement call
     * overwrites it.
     */
    protected static XMLable readElementResult = null;

    public static XMLable readElementResult() {
        return readElementResult;
    }

    public static XMLable readElementResult(XMLable obj) {
        readElementResult = obj;
        return obj;
    }

    /**
     * Set by load(String) only for the length of one parse; makeInstance shows it in its
     * class-not-found warning.
     */
    protected static String fname = null;

    public static String fname() {
        return fname;
    }

    public static String fname(String str) {
        fname = str;
        return str;
    }

    /**
     * Second lookup in makeInstance: with this default, an element named Definition resolves to
     * edu.prinotra.vmodel.Definition if the bare name fails.
     */
    public static String packagePrefix = "edu.prinotra.vmodel.";

    public static String packagePrefix() {
        return packagePrefix;
    }

    public static String packagePrefix(String str) {
        packagePrefix = str;
        return str;
    }

    public static String commentate(String text) {
        return "<!-- " + text + " -->";
    }

    /**
     * Appends each key="value" pair to attributes and returns the character it stopped on, which
     * tells readElement how the tag ended. That is 076, 057 or -1 right after a key, or whatever
     * stands where 075 or 042 is expected. Read errors become -1.
     */
    public static int readAttributes(InputStream inp) {
        int c = 055;
        String key = new String("");
        String value = "";
        while (c != 057 && c != -1) {
            key = "";
            value = "";
            c = QRGutils.gobbleWhiteSpace(inp);
            while (legalChar(c)) {
                key = key + (char) c;
                try {
                    c = inp.read();
                } catch (Exception err0) {
                    c = -1;
                }
            }
            if (c == 076 || c == -1 || c == 057) {
                return c;
            }

            if (c != -1 && c != 075) {
                c = QRGutils.gobbleWhiteSpace(inp);
            }
            if (c != 075) // should be "="
            {
                return c;
            }
            c = QRGutils.gobbleWhiteSpace(inp);
            if (c != 042) { // should be "\""
                return c;
            }
            // The value runs to the next 042 with no escape handling; at end of input the partial
            // value is still stored.
            try {
                c = inp.read();
            } catch (Exception err0) {
                c = -1;
            }
            while (c != -1 && c != 042) {
                value = value + ((char) c);
                try {
                    c = inp.read();
                } catch (Exception err0) {
                    c = -1;
                }
            }
            attributes.addElement(new KeyValuePair(key, value));
        }
        return c;
    }

    public static int gobbleUntilTag(InputStream inp) {
        int c = 055;
        try {
            while (c != 074 && c != -1) {
                c = inp.read();
            }
        } catch (Exception err0) {
            c = -1;
        }
        return c;
    }

    /**
     * Key characters are the ranges 060–071, 0101–0132 and 0141–0172 plus 0137 and 055; element
     * names in readElement use the same ranges with 056 instead of 055.
     */
    public static boolean legalChar(int c) {
        return c >= 060 && c <= 071 || c >= 0101 && c <= 0132
                || c >= 0141 && c <= 0172
                || c == 0137 || c == 055;
    }

    /**
     * Decides where gobbleUntilLegalFirstChar may stop: 0101–0132, 0141–0172, 0137 or the value 2.
     * The 060–071 range allowed later in names is excluded.
     */
    public static boolean legalFirstChar(int c) {
        return c >= 0101 && c <= 0132 || c >= 0141 && c <= 0172
                || c == 0137
                || c == 2;
    }

    /**
     * Skips every tag whose first character after 074 fails legalFirstChar, together with its
     * content. Returns the first character that passes, or a 057, or -1 at end of input.
     */
    public static int gobbleUntilLegalFirstChar(InputStream inp) {
        int c = 055;
        boolean done = true;
        try {
            while (c != -1 && done && c != 2) {
                c = gobbleUntilTag(inp);
                if (c != -1) {
                    try {
                        c = inp.read();
                    } catch (Exception err0) {
                        c = -1;
                    }
                    done = !legalFirstChar(c);
                    if (c == 057) {
                        done = false;
                    }
                }
            }
        } catch (Exception err0) {
            c = -1;
        }

        return c;
    }

    /**
     * Tries name as given, then with packagePrefix, then in edu.prinotra.utils, and finally warns
     * and falls back to the unqualified class PList. The class needs an accessible no-argument
     * constructor. Exit codes are -1 if the fallback is missing too, -3 on access errors and -6 on
     * instantiation errors. Null vectors are replaced by empty ones.
     */
    public static XMLable makeInstance(String name, Vector attr, Vector ch) {
        XMLable obj = null;
        Class element = null;
        if (attr == null) {
            attr = new Vector();
        }
        if (ch == null) {
            ch = new Vector();
        }
        try {
            element = Class.forName(name);
        } catch (ClassNotFoundException err0) {
            try {
                element = Class.forName(packagePrefix() + name);
            } catch (ClassNotFoundException err1) {
                try {
                    element = Class.forName("edu.prinotra.utils." + name);
                } catch (ClassNotFoundException err2) {
                    QRGutils.warn("XMLio.makeInstance", "Class Not Found Error.\r\nFile="
                            + fname() + ".\r\nClass="
                            + name + ".");

                    try {
                        element = Class.forName("PList");
                    } catch (ClassNotFoundException err4) {
                        QRGutils.debugStackTrace(err4);
                        System.exit(-1);
                    }
                }
            }
        }
        try {
            // A loaded class that is not XMLable throws ClassCastException here, which propagates
            // to the caller.
            obj = (XMLable) element.newInstance();
            obj.XMLioObjectInit(attr, ch);
        } catch (IllegalAccessException err0) {
            QRGutils.debugStackTrace(err0);
            System.exit(-3);
        } catch (InstantiationException err1) {
            QRGutils.debugStackTrace(err1);
            System.exit(-6);
        }

        return obj;
    }

    /**
     * Parses one element with its descendants, leaves the object in readElementResult and returns
     * the stop character for the caller's child loop. A 057 returned with nothing built means the
     * caller's own end tag was reached. For <a x="1"><b/></a>, a gets the pair x=1; the first
     * child call builds b and returns 040, and the next child call hits the 057 of </a>, which
     * ends a's loop.
     */
    public static int readElement(InputStream inp) throws Exception {
        int c = 055;
        String elementName = "";
        XMLable obj = null;
        Vector attr = null;
        Vector ch = new Vector();

        if (inp == null) {
            QRGutils.debug("XMLio.readElement", "inp=null");
        } else {
            c = gobbleUntilLegalFirstChar(inp);
            if (c == 057) {
                return c;
            }
            if (c != 057 && c != -1) {
                elementName = "";
                while (c >= 060 && c <= 071 || c >= 0101 && c <= 0132
                        || c >= 0141
                        && c <= 0172 || c == 0137 || c == 056) {
                    elementName = elementName + ((char) c);
                    try {
                        c = inp.read();
                    } catch (Exception err0) {
                        c = -1;
                    }
                }
                attributes(new Vector());
                // A self-closing tag makes readAttributes return 057, which skips the child loop
                // below.
                if (c != 076 && c != 057) {
                    c = readAttributes(inp);
                }
                // Captured before recursion because each child call replaces the static vector.
                attr = attributes();

                while (c != -1 && c != 057) {
                    readElementResult(null);
                    c = readElement(inp);
                    if (readElementResult() != null) {
                        ch.addElement(readElementResult());
                    }
                }
            }
            // Replaced so the caller does not take this element's end as its own; the rest of the
            // end tag is skipped by the next gobbleUntilTag.
            if (c == 057) {
                c = 040; // gobble off the '>'
            }
            // At end of input the name is still empty here, so makeInstance takes its fallback
            // path.
            readElementResult(makeInstance(elementName, attr, ch));
        }
        return c;
    }

    public static XMLable load(InputStream inp) {
        XMLable obj = null;
        try {
            readElement(inp);
            // the parsed element is handed back through a static field
            obj = readElementResult();
        } catch (Exception err) {
            QRGutils.warn("XMLio.load(InputStream)",
                    ("Load Error: \n" + err));
            QRGutils.debugStackTrace(err);
        }
        return obj;

    }

    /**
     * Opens filename as a URL in applet mode (as reported by QRGutils) and as a local file
     * otherwise. Returns null after a warning on any failure. fname is cleared again on both the
     * normal and the exception path.
     */
    public static XMLable load(String filename) {
        XMLable obj = null;
        InputStream s = null;
        URL url = null;
        fname(filename);
        try {
            if (QRGutils.isApplet()) {
                url = new URL(filename);
                if (url != null) {
                    s = url.openStream();
                }
                if (s != null) {
                    s = new DataInputStream(s);
                }
            } else {
                s = new FileInputStream(filename);
            }
            if (s != null) {
                obj = load(s);
                s.close();
            }
        } catch (Exception err) {
            QRGutils.warn("XMLio.load(String)",
                    ("Load Error: \n" + err));
            QRGutils.debugStackTrace(err);
        }
        fname(null);
        return obj;
    }

    public static void save(String fname, XMLable obj) {
        save(fname, "<!DOCTYPE VMODEL SYSTEM \"vmodel.dtd\">\r\n", obj);
    }

    /**
     * Writes a declaration, a project processing instruction, xmlDef and xmlify to the file named
     * fname, replacing its content. PrintWriter hides write errors, so checkError decides the
     * result: obj on success, null on any failure.
     */
    public static XMLable save(String fname, String stylefile, XMLable obj) {
        XMLable f3 = null;
        try {
            OutputStreamWriter f0 = new FileWriter(fname);
            PrintWriter p0 = new PrintWriter(f0);

            p0.println("<?xml version = \"1.0\" encoding = \"UTF-8\" standalone = \"yes\" ?>\r\n<?"
                    + QRGutils.projectName()
                    + " version = \""
                    + QRGutils.projectVersion() + "\" ?>\r\n");

            p0.println(obj.xmlDef() + "\r\n");
            p0.print(obj.xmlify());
            p0.close();
            f0.close();
            if (!p0.checkError()) f3 = obj;
        } catch (Exception err) {
            QRGutils.debug("Save XML", (" Error: \n" + err));
            QRGutils.debugStackTrace(err);
        }
        return f3;
    }

    public static XMLable save(FileOutputStream fos, XMLable obj) {
        XMLable xml = null;
        try {
            xml = save(fos.getFD(), obj);
        } catch (Exception err) {
            QRGutils.debug("Save XML", (" Error: \n" + err));
            QRGutils.debugStackTrace(err);
        }
        return xml;
    }

    /**
     * Writes only the xmlify body, without the header of the file-name overload; the same
     * checkError rule decides the result.
     */
    public static XMLable save(FileDescriptor fd, XMLable obj) {
        XMLable f3 = null;
        try {
            OutputStreamWriter f0 = new FileWriter(fd);
            PrintWriter p0 = new PrintWriter(f0);
            p0.print(obj.xmlify());
            p0.close();
            f0.close();
            if (!p0.checkError()) f3 = obj;
        } catch (Exception err) {
            QRGutils.debug("Save XML", (" Error: \n" + err));
            QRGutils.debugStackTrace(err);
        }
        return f3;
    }

}
