/*
 * Resolves preference values from three VModelElement trees held in static fields: local, global
 * and data. The constructor records the owning VModelSystem and loads the global tree from
 * vmodel.ini, taken from the code base as an applet or from the QRG root otherwise; the local and
 * data trees come from their own load methods. Every getter searches local, then global, then
 * data, and turns the stored text into an int, double, boolean, String or Color, with a fallback
 * value when the text is missing. Setters write text into the local tree only. Saving writes the
 * local and global trees back to the FULLFILEPATH that load stored in each tree. Because the
 * fields are static, every instance shares the same trees and system.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;

import javax.swing.SwingConstants;

public class VModelPreferences implements VModelConstants, SwingConstants {


    /***************************************************************************
     * globalPrefs are loaded from vmodel.ini in the QRG root directory
     * (or from the code base when running as an applet).
     *
     * localPrefs are loaded from a caller-supplied file.
     * Lookups try local, then global, then data preferences; updates go
     * to the local preferences.
     ***************************************************************************/
    protected static VModelElement globalPreferences = null;
    /**
     * Lazily creates an empty PREFERENCES element, so lookups that reach this tree get an object
     * even before any file has loaded.
     */
    public static VModelElement globalPreferences() {
        if (globalPreferences == null) {
            globalPreferences(new VModelElement("PREFERENCES"));
        }
        return globalPreferences;
    }
    public static VModelElement globalPreferences(VModelElement prefs) {
        globalPreferences = prefs;
        return prefs;
    }

    /**
     * The tree that receives every set call, and the first one searched, so its values shadow
     * matching global and data values.
     */
    protected static VModelElement localPreferences = null;
    public static VModelElement localPreferences() {
        if (localPreferences == null) {
            localPreferences(new VModelElement("PREFERENCES"));
        }
        return localPreferences;
    }
    public static VModelElement localPreferences(VModelElement prefs) {
        localPreferences = prefs;
        return prefs;
    }

    /**************************************************************************
     * data prefs are not saved
     **************************************************************************/
    protected static VModelElement dataPreferences = null;
    /**
     * Searched last. No save method writes it, so edits to it last only for the session.
     */
    public static VModelElement dataPreferences() {
        if (dataPreferences == null) {
            dataPreferences(new VModelElement("PREFERENCES"));
        }
        return dataPreferences;
    }
    public static VModelElement dataPreferences(VModelElement prefs) {
        dataPreferences = prefs;
        return prefs;
    }


    /**************************************************************************
     * accessor for the VModelSystem that owns these global/local preferences
     **************************************************************************/
    protected static VModelSystem system = null;
    /**
     * Null until the constructor or system(sys) assigns it. Applet-mode loadGlobalPrefs and save()
     * both dereference it.
     */
    public static VModelSystem system() {
        return system;
    }
    public static VModelSystem system(VModelSystem sys) {
        system = sys;
        return sys;
    }

    /**
     * If the load fails and returns null, the current global tree is left in place. That tree is
     * either one loaded earlier or the lazily created empty one.
     */
    public static VModelElement loadGlobalPrefs()
    {
        VModelElement result = null;
        if (QRGutils.isApplet())
        {
            result = VModelPreferences.load(
                     system().getCodeBase() + "vmodel.ini");
        }
        else
        {
            result = VModelPreferences.load(
                     QRGutils.QRGroot() + "vmodel.ini");
        }
        if (result != null) {
            globalPreferences(result);
        }
        return result;
    }

    /**
     * Unlike the other loaders this is an instance method. Both branches build the same resources2
     * path to vmodel.dat.
     */
    public VModelElement loadDataPrefs() {
        String inifile = null;
        VModelElement result = null;
        if (QRGutils.isApplet()) {
            inifile = QRGutils.makeQRGpath("resources2")
                      + "vmodel.dat";
        }
        else {
            inifile = QRGutils.makeQRGpath("resources2")
                      + "vmodel.dat";
        }
        // The data tree is replaced only on success, so a missing file keeps the previous tree.
        result = load(inifile);
        if (result != null) {
            dataPreferences(result);
        }
        return result;
    }

    /**
     * The caller supplies the full path. On failure the existing local tree is kept, and load has
     * already warned.
     */
    public static VModelElement loadLocalPrefs(String inifile) {
        VModelElement result = null;

        result = load(inifile);
        if (result != null) {
            localPreferences(result);
        }
        return result;
    }

    /**
     * Stores the source path in the loaded tree under FULLFILEPATH, which lets the save methods
     * write back to the same file. On failure it warns and returns null, and each caller then
     * keeps its previous tree.
     */
    public static VModelElement load(String inifile) {
        VModelElement result = null;

        result = VModelElement.load(inifile);
        if (result != null) {
            result.set("FULLFILEPATH", inifile);
        } else {
            QRGutils.warn("VModel", "Unable to load preference file " +
                                    inifile + ".");
        }
        return result;
    }
    /**
     * Writes only when the tree holds a FULLFILEPATH value, which load records. The save prepends
     * a DOCTYPE line that names vmodel.dtd.
     */
    public static void saveGlobalPrefs() {
        String filename = null;

        if (globalPreferences() != null) {
            filename = (String)globalPreferences().get("FULLFILEPATH");
            if (filename != null) {
                globalPreferences().save(
                  filename, "<!DOCTYPE Preferences SYSTEM \"vmodel.dtd\">\r");
            }
        }
    }

    /**
     * Same scheme as saveGlobalPrefs, but it reads the path with getString. It logs the filename
     * even when nothing is written.
     */
    public static void saveLocalPrefs() {
        String filename = null;

        if (localPreferences() != null) {

            filename = localPreferences().getString("FULLFILEPATH");
            if (filename != null) {
                localPreferences().save(
                  filename, "<!DOCTYPE Preferences SYSTEM \"vmodel.dtd\">\r");
            }
            QRGutils.debug("VModelPreferences",
                           "saveLocalPrefs filename=" + filename);
        }
    }

    /**
     * updatePreferences runs before the two writes, so anything it changes in the trees is
     * included in the saved files. It relies on the static system set by the constructor.
     */
    public void save() {
        system.updatePreferences();
        saveLocalPrefs();
        saveGlobalPrefs();
    }

    /**
     * Takes the first non-null hit. If local lacks the tag and global holds "10", it returns "10"
     * even when data also has the tag. A null result is logged but not thrown.
     */
    public Object get(String tag) {
        Object result = null;

        result = localPreferences().get(tag);
        if (result == null) {
            result = globalPreferences().get(tag);
        }
        if (result == null) {
            result = dataPreferences().get(tag);
        }
        if (result == null) {
            QRGutils.debug(
                "PREFERENCES",
                    "All preferences = null for get(" + tag + ")");
        }
        return result;
    }

    /**
     * Falls back to Color.black when no tree has the tag. The value is cast to String, so a
     * non-String entry would throw ClassCastException.
     */
    public Color getColor(String tag) {
        Color result = Color.black;
        Object value = null;

        value = localPreferences().get(tag);
        if (value == null) {
            value = globalPreferences().get(tag);
        }
        if (value == null) {
            value = dataPreferences().get(tag);
        }
        if (value != null) {
            result = QRGutils.matchColor((String)value);
        } else {
            QRGutils.debug("PREFERENCES",
                           "getColor(" + tag + ") returned null.");
        }
        return result;
    }

    /**
     * getRGB packs alpha into the high byte, so the black fallback gives 0xFF000000, which is
     * -16777216. The result is 0 only if getColor returns null.
     */
    public int getRGBColor(String tag) {
        int result = 0;
        Color color = null;

        color = getColor(tag);
        if (color != null) {
            result = color.getRGB();
        } else {
            QRGutils.debug("PREFERENCES",
                           "getRGBColor(" + tag + ") returned null.");
        }
        return result;
    }

    /**
     * Trims before parsing, so " 42 " gives 42. Text like "4.2" or "abc" fails to parse, the
     * exception is swallowed and the result is 0. Unparsable text therefore looks the same as a
     * missing tag.
     */
    public int getInt(String tag) {
        int result = 0;
        String value = null;

        value = (String)get(tag);
        if (value != null) {
            value = value.trim();
            try {
                result = Integer.parseInt(value);
            }
            catch(NumberFormatException e) {
            }
        } else {
            QRGutils.debug(
                "PREFERENCES",
                    "Tag not found for getInt(" + tag + ")");
        }
        return result;
    }

    /**
     * Accepts any Double.valueOf form after trimming, e.g. "1e3" gives 1000.0. Missing or
     * unparsable text gives 0.0.
     */
    public double getDouble(String tag) {
        double result = 0.0;
        String value = null;

        value = (String)get(tag);
        if (value != null) {
            value = value.trim();
            try {
                result = Double.valueOf(value).doubleValue();
            }
            catch(NumberFormatException e) {
            }
        } else {
            QRGutils.debug(
                "PREFERENCES",
                    "Tag not found for getDouble(" + tag + ")");
        }
        return result;
    }

    /**
     * Returns "" instead of null for a missing tag, so callers can use the result without a null
     * check.
     */
    public String getString(String tag) {
        String result = "";
        String value = null;

        value = (String)get(tag);
        if (value != null) {
            result = value;
        } else {
            QRGutils.debug(
                "PREFERENCES",
                    "Tag not found for getString(" + tag + ")");
        }
        return result;
    }

    /**
     * Only "true" in any letter case, after trimming, yields true; "yes" or "1" give false.
     * set(tag, boolean) stores "true" or "false", so the value round-trips.
     */
    public boolean getBoolean(String tag) {
        boolean result = false;
        String value = null;

        value = (String)get(tag);
        if (value != null) {
            value = value.trim();
            result = value.equalsIgnoreCase("TRUE");
        } else {
            QRGutils.debug(
                "PREFERENCES",
                    "Tag not found for getBoolean(" + tag + ")");
        }
        return result;
    }

    /**
     * Two-level lookup: it finds the element named etag in each tree, then reads that element's
     * atag attribute. It moves on to the next tree when the element is absent or lacks the
     * attribute. So a local GUI element without SHOW-MODEL-LIBRARY does not hide the global one.
     */
    public Object get(String etag, String atag) {
        Object result = null;
        Object value = null;

        VModelElement element = null;

        element = localPreferences().findElement(etag);
        if (element != null) {
            value = element.get(atag);
        }
        if (value == null) {
            element = globalPreferences().findElement(etag);
            if (element != null) {
                value = element.get(atag);
            }
        }
        if (value == null) {
            element = dataPreferences().findElement(etag);
            if (element != null) {
                value = element.get(atag);
            }
        }
        if (value != null) {
            result = value;
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "get(" + etag + ", " + atag + ") returned null.");
        }
        return result;
    }

    /**
     * Unlike the single-tag getColor, this returns null rather than black when no tree has the
     * attribute.
     */
    public Color getColor(String etag, String atag) {
        Color result = null;
        Object value = null;

        VModelElement element = null;

        element = localPreferences().findElement(etag);
        if (element != null) {
            value = element.get(atag);
        }
        if (value == null) {
            element = globalPreferences().findElement(etag);
            if (element != null) {
                value = element.get(atag);
            }
        }
        if (value == null) {
            element = dataPreferences().findElement(etag);
            if (element != null) {
                value = element.get(atag);
            }
        }
        if (value != null) {
            result = QRGutils.matchColor((String)value);
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "getColor(" + etag + ", " + atag + ") returned null.");
        }
        return result;
    }

    /**
     * A missing attribute leaves color null here, so the result is 0, unlike the single-tag form.
     */
    public int getRGBColor(String etag, String atag) {
        int result = 0;
        Color color = null;

        color = getColor(etag, atag);
        if (color != null) {
            result = color.getRGB();
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "getRGBColor(" + etag + ", " + atag + ") returned null.");
        }
        return result;
    }

    public int getInt(String etag, String atag) {
        int result = 0;
        String value = null;

        value = (String)get(etag, atag);
        if (value != null) {
            value = value.trim();
            try {
                result = Integer.parseInt(value);
            }
            catch(NumberFormatException e) {
            }
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "Tag not found for getInt(" + etag + ", " + atag + ")");
        }
        return result;
    }

    public double getDouble(String etag, String atag) {
        double result = 0.0;
        String value = null;

        value = (String)get(etag, atag);
        if (value != null) {
            value = value.trim();
            try {
                result = Double.valueOf(value).doubleValue();
            }
            catch(NumberFormatException e) {
            }
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "Tag not found for getDouble(" + etag + ", " + atag + ")");
        }
        return result;
    }

    public String getString(String etag, String atag) {
        String result = null;

        result = (String)get(etag, atag);
        if (result == null) {
            result = "";
            QRGutils.debug(
                "PREFERENCES",
                "Tag not found for getString(" + etag + ", " + atag + ")");
        }
        return result;
    }

    public boolean getBoolean(String etag, String atag) {
        boolean result = false;
        String value = null;

        value = (String)get(etag, atag);
        if (value != null) {
            value = value.trim();
            result = value.equalsIgnoreCase("TRUE");
        } else {
            QRGutils.debug(
                "PREFERENCES",
                "Tag not found for getBoolean(" + etag + ", " + atag + ")");
        }
        return result;
    }

    /**
     * Only the local tree is changed. Global and data values stay as they are but are shadowed by
     * this one on the next get.
     */
    public Object set(String tag, Object value) {
        Object result = null;

        result = localPreferences().set(tag, value);
        return result;
    }

    /**
     * The typed overloads store String.valueOf text, which the string-parsing getters read back;
     * for example, set(tag, 3.5) stores "3.5".
     */
    public Object set(String tag, int value) {
        return set(tag, String.valueOf(value));
    }

    public Object set(String tag, boolean value) {
        return set(tag, String.valueOf(value));
    }

    public Object set(String tag, double value) {
        return set(tag, String.valueOf(value));
    }

    /**
     * Stores the signed ARGB integer in decimal; for example, opaque Color.red becomes "-65536".
     */
    public Object set(String tag, Color value) {
        return set(tag, String.valueOf(value.getRGB()));
    }

    /**
     * Goes to the etag element of the local tree, which the two-level getters search first.
     */
    public Object set(String etag, String atag, Object value) {
        Object result = null;

        result = localPreferences().set(etag, atag, value);
        return result;
    }

    public Object set(String etag, String atag, int value) {
        return set(etag, atag, String.valueOf(value));
    }

    public Object set(String etag, String atag, double value) {
        return set(etag, atag, String.valueOf(value));
    }

    public Object set(String etag, String atag, boolean value) {
        return set(etag, atag, String.valueOf(value));
    }

    public Object set(String etag, String atag, Color value) {
        return set(etag, atag, String.valueOf(value.getRGB()));
    }

    /**
     * Since system and the trees are static, building a second instance replaces the shared system
     * and reloads the global tree for all users. The local and data trees are not loaded here.
     */
    public VModelPreferences(VModelSystem system) {

        system(system);
        loadGlobalPrefs();
    }
}
