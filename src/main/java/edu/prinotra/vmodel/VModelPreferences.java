/*
 * Keeps three tiers of settings (local, global and data) in static fields shared by every
 * instance. Each tier is loaded from an XML file through XMLio, or created empty on first access.
 * Reads search local, then global, then data, and typed getters turn the stored strings into ints,
 * doubles, booleans, colors and vectors, with defaults when a tag is missing. Writes go only to
 * the local tier. The constructor records the controller, and save() asks that controller to
 * update the preferences before writing the local and global files.
 */
package edu.prinotra.vmodel;

import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.KVPinterface;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingConstants;

public class VModelPreferences implements VModelConstants, SwingConstants,
		PList.PLinterface {
	/**
	 * Static, so every instance and all static methods see the same three tiers, controller and
	 * self.
	 */
	protected static PREFERENCES globalPreferences = null;
	protected static PREFERENCES localPreferences = null;
	protected static PREFERENCES dataPreferences = null;
	protected static VModel.VMController system = null;
	/**
	 * Holds the most recently constructed instance, because the constructor overwrites it each
	 * time.
	 */
	protected static VModelPreferences self = null;

	/**
	 * Must run before save(), because save calls system().updatePreferences() and system stays
	 * null until it is set here.
	 */
	public VModelPreferences(VModel.VMController vmc) {
		system(vmc);
		self(this);
	}

	/**
	 * Never returns null: a null field, including one cleared through the setter, is replaced by a
	 * new empty set named "PREFERENCES". The other two tiers follow the same rule.
	 */
	public static PREFERENCES globalPreferences() {
		if (globalPreferences == null)
			globalPreferences = globalPreferences(new PREFERENCES(
					"PREFERENCES"));
		return globalPreferences;
	}

	/**
	 * Stores the argument and returns it, so a caller can install a set and use it in one
	 * expression.
	 */
	public static PREFERENCES globalPreferences(PREFERENCES p) {
		return globalPreferences = p;
	}

	public static PREFERENCES localPreferences() {
		if (localPreferences == null)
			localPreferences = localPreferences(new PREFERENCES("PREFERENCES"));
		return localPreferences;
	}

	public static PREFERENCES localPreferences(PREFERENCES p) {
		return localPreferences = p;
	}

	public static PREFERENCES dataPreferences() {
		if (dataPreferences == null)
			dataPreferences = dataPreferences(new PREFERENCES("PREFERENCES"));
		return dataPreferences;
	}

	public static PREFERENCES dataPreferences(PREFERENCES p) {
		return dataPreferences = p;
	}

	public static VModel.VMController system() {
		return system;
	}

	public static VModel.VMController system(VModel.VMController vmc) {
		return system = vmc;
	}

	public static VModelPreferences self() {
		return self;
	}

	public VModelPreferences self(VModelPreferences vmp) {
		return self = vmp;
	}

	/**
	 * Resolves the path against QRGroot. The global tier is replaced only when loading succeeds,
	 * so a failed load leaves the earlier set in place and returns null.
	 */
	public static PREFERENCES loadGlobalPrefs(String prefpath) {
		PREFERENCES p = null;

		p = load(QRGutils.QRGroot() + prefpath);

		if (p != null)
			globalPreferences(p);
		return p;
	}

	/**
	 * Reads DATFILE from the "resources" directory resolved by QRGutils.makeQRGpath. As with the
	 * other loaders, the data tier is replaced only when the result is not null.
	 */
	public PREFERENCES loadDataPrefs() {
		PREFERENCES p = null;
		String prefpath = null;

		if (QRGutils.isApplet()) {
			prefpath = QRGutils.makeQRGpath("resources") + DATFILE;
		} else {
			prefpath = QRGutils.makeQRGpath("resources") + DATFILE;
		}

		p = load(prefpath);

		if (p != null)
			dataPreferences(p);
		return p;
	}

	/**
	 * Resolves the path against the user path. Saving, however, always writes the local tier to
	 * "VModel.ini" in that directory, whatever file name was loaded here.
	 */
	public static PREFERENCES loadLocalPrefs(String prefpath) {
		PREFERENCES p = null;

		p = load(QRGutils.QRGuserpath() + prefpath);

		if (p != null)
			localPreferences(p);

		return p;
	}

	/**
	 * Accepts either a PREFERENCES object or a PList, wrapping the PList's key-value pairs in a
	 * new PREFERENCES. Any other result, including null, logs a warning and returns null. On
	 * success it stores the path under FULLFILEPATH, which saveGlobalPrefs later uses as the
	 * target file.
	 */
	public static PREFERENCES load(String prefpath) {
		PREFERENCES prefs = null;
		XMLio.XMLable x = null;

		x = XMLio.load(prefpath);

		if (x instanceof PREFERENCES) {
			prefs = (PREFERENCES) x;
		} else if (x instanceof PList) {
			prefs = new PREFERENCES(((PList) x).keyValuePairs(), null);
		}

		if (prefs != null) {
			prefs.set("FULLFILEPATH", prefpath);
		} else {
			QRGutils.warn("VModel",
					"Unable to load preference file " + prefpath + ".");
		}
		return prefs;
	}

	/**
	 * Writes only when the global tier has a FULLFILEPATH entry, which load() adds. A global tier
	 * created empty by the accessor has no such entry, so nothing is written.
	 */
	public static void saveGlobalPrefs() {
		if (globalPreferences() != null) {
			String filename = (String) globalPreferences().get("FULLFILEPATH");

			if (filename != null) {
				XMLio.save(filename, PREFERENCES_DOCTYPE, globalPreferences());
			}
		}
	}

	/**
	 * The target is built from QRGutils.QRGuserpath() plus a fixed name, not from FULLFILEPATH.
	 */
	public static void saveLocalPrefs() {
		if (localPreferences() != null) {
			String filename = QRGutils.QRGuserpath() + "VModel.ini";

			if (filename != null) {
				XMLio.save(filename, PREFERENCES_DOCTYPE, localPreferences());
			} else {
				QRGutils.debug("VModelPreferences.saveLocalPrefs", "filename="
						+ filename);
			}
		}
	}

	/**
	 * The order matters: the controller pushes its current state into the preferences first, so
	 * both files receive the updated values. The local tier is written before the global one.
	 */
	public void save() {
		system().updatePreferences();
		saveLocalPrefs();
		saveGlobalPrefs();
	}

	/**
	 * The list view required by PList.PLinterface covers only the local tier. keys(), values() and
	 * stringifyKeyValuePairs therefore never show global or data entries.
	 */
	public Vector keyValuePairs() {
		return localPreferences().keyValuePairs();
	}

	public Vector keyValuePairs(Vector v) {
		return localPreferences().keyValuePairs(v);
	}

	/**
	 * Builds a new Vector on each call, holding the keys in the local tier's pair order. values()
	 * does the same for values, so the two lists line up by index.
	 */
	public Vector keys() {
		Vector v = new Vector();
		KeyValuePair kvp = null;
		Enumeration e = ((Vector) keyValuePairs()).elements();

		while (e.hasMoreElements())
			v.addElement(((KVPinterface) e.nextElement()).key());

		return v;
	}

	public Vector values() {
		Vector v = new Vector();
		KeyValuePair kvp = null;
		Enumeration e = ((Vector) keyValuePairs()).elements();

		while (e.hasMoreElements())
			v.addElement(((KVPinterface) e.nextElement()).value());

		return v;
	}

	/**
	 * Returns the first non-null value in the order local, global, data. For example, if local
	 * lacks "X", global maps it to "red" and data maps it to "blue", the result is "red". It
	 * returns null only when all three tiers lack the tag.
	 */
	public Object get(String tag) {
		Object o = (Object) localPreferences().get(tag);

		if (o == null)
			o = (Object) globalPreferences().get(tag);

		if (o == null)
			o = (Object) dataPreferences().get(tag);

		if (o == null)
			QRGutils.debug("VModelPreferences",
					"All preferences = null for get(" + tag + ")");

		return o;
	}

	/**
	 * Uses the same local, global, data lookup as get(), and defaults to black when the tag is
	 * missing. A found value is cast to String before QRGutils.matchColor, so a non-String value
	 * throws ClassCastException.
	 */
	public Color getColor(String tag) {
		Color c = Color.black;
		Object o = (Object) localPreferences().get(tag);

		if (o == null)
			o = (Object) globalPreferences().get(tag);

		if (o == null)
			o = (Object) dataPreferences().get(tag);

		if (o != null) {
			c = QRGutils.matchColor((String) o);
		} else {
			QRGutils.debug("VModelPreferences", "getColor(" + tag
					+ ") returned null.");
		}

		return c;
	}

	/**
	 * Returns Color.getRGB(), the packed ARGB int of the color from getColor. A missing tag gives
	 * black's value, since getColor falls back to black.
	 */
	public int getRGBColor(String tag) {
		int i = 0;
		Color c = getColor(tag);

		if (c != null)
			i = c.getRGB();
		else
			QRGutils.debug("VModelPreferences", "getRGBColor(" + tag
					+ ") returned null.");

		return i;
	}

	/**
	 * Trims the value before parsing, so " 12 " gives 12. A missing tag or an unparsable value
	 * such as "12px" gives 0, and parse errors are ignored silently.
	 */
	public int getInt(String tag) {
		int i = 0;
		String s = (String) get(tag);

		if (s != null) {
			s = s.trim();

			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		} else {
			QRGutils.debug("VModelPreferences", "Tag not found for getInt("
					+ tag + ")");
		}

		return i;
	}

	/**
	 * Parses with Double.valueOf after trimming, so "1e3" gives 1000.0. A missing tag or a bad
	 * number gives 0.0.
	 */
	public double getDouble(String tag) {
		double d = 0.0;
		String s = (String) get(tag);

		if (s != null) {
			s = s.trim();

			try {
				d = Double.valueOf(s).doubleValue();
			} catch (NumberFormatException e) {
			}
		} else {
			QRGutils.debug("VModelPreferences", "Tag not found for getDouble("
					+ tag + ")");
		}

		return d;
	}

	/**
	 * Only "true", in any case and after trimming, gives true. Values such as "yes" or "1" give
	 * false, the same as a missing tag.
	 */
	public boolean getBoolean(String tag) {
		boolean b = false;
		String s = (String) get(tag);

		if (s != null) {
			s = s.trim();
			b = s.equalsIgnoreCase("TRUE");
		} else {
			QRGutils.debug("VModelPreferences", "Tag not found for getBoolean("
					+ tag + ")");
		}

		return b;
	}

	/**
	 * Never returns null; a missing tag gives "". This lets containsString call indexOf on the
	 * result without a null check.
	 */
	public String getString(String tag) {
		String s = "";
		String result = (String) get(tag);

		if (result != null) {
			s = result;
		} else {
			QRGutils.debug("VModelPreferences", "Tag not found for getString("
					+ tag + ")");
		}

		return s;
	}

	/**
	 * A plain substring test on the string from getString. For example, with a stored value of
	 * "a,b,c" and match "b", indexOf returns 2, so the result is true.
	 */
	public boolean containsString(String tag, String match) {
		int r = 0;

		r = getString(tag).indexOf(match);

		return r >= 0;
	}

	/**
	 * When the tag is missing, stores a new empty Vector in the local tier. Later calls then
	 * return that same object, and changes made to it stay in the preferences.
	 */
	public Vector getVector(String tag) {
		Vector v = null;

		v = (Vector) get(tag);

		if (v != null) {
			return v;
		} else {
			QRGutils.debug("VModelPreferences", "Tag not found for getString("
					+ tag + ")");
			v = new Vector();
			set(tag, v);
		}

		return v;
	}

	/**
	 * Writes only to the local tier, so a value set here shadows any global or data value for the
	 * same key in get().
	 */
	public Object set(String key, Object value) {
		Object rval = null;

		return localPreferences().set(key, value);
	}

	/**
	 * The int, boolean and double overloads store String.valueOf of the value, so the typed
	 * getters can parse it back. For example, set("W", 3) stores "3" and getInt("W") returns 3.
	 */
	public Object set(String key, int value) {
		return set(key, String.valueOf(value));
	}

	public Object set(String key, boolean value) {
		return set(key, String.valueOf(value));
	}

	public Object set(String key, double value) {
		return set(key, String.valueOf(value));
	}

	/**
	 * Stores the signed packed RGB int as a decimal string; opaque black becomes "-16777216". A
	 * null Color throws NullPointerException from getRGB.
	 */
	public Object set(String key, Color value) {
		return set(key, String.valueOf(value.getRGB()));
	}

	public void add(String tag, Object value) {
		localPreferences().add(tag, value);
	}

	public boolean remove(String tag) {
		return localPreferences().remove(tag);
	}

	/**
	 * The first local pair is preceded by a single space. Each later pair goes on a new line
	 * indented by QRGutils.space(level). The loop calls keyValuePairs() again for every size check
	 * and element.
	 */
	public String stringifyKeyValuePairs(final int level) {
		String s = "";
		int i = 0;
		KeyValuePair kvp = null;

		if (keyValuePairs() != null) {
			for (i = 0; i < keyValuePairs().size(); ++i) {
				if (i > 0)
					s += QRGutils.eol() + QRGutils.space(level);
				else
					s += " ";

				s += (KeyValuePair) keyValuePairs().elementAt(i);
			}
		}

		return s;
	}

	/**
	 * Wraps all three tiers in a VModelPreferences element. The inner indent is fixed at 3
	 * whatever level is passed. Reading the tiers through their accessors creates any missing tier
	 * as an empty set as a side effect.
	 */
	public String toString(final int level) {
		String s = "";
		final int plevel = level;
		final int level1 = 3;

		s = QRGutils.space(plevel) + "<" + "VModelPreferences" + ">" + QRGutils.eol();
		s += QRGutils.space(level1) + XMLio.commentate("Local Preferences")
				+ QRGutils.eol();
		s += localPreferences().toString(level1);
		s += QRGutils.space(level1) + XMLio.commentate("Global Preferences")
				+ QRGutils.eol();
		s += globalPreferences().toString(level1);
		s += QRGutils.space(level1) + XMLio.commentate("Data Preferences")
				+ QRGutils.eol();
		s += dataPreferences().toString(level1);
		s += QRGutils.space(plevel) + "</" + "VModelPreferences" + ">" + QRGutils.eol();

		return s;
	}

	public String toString() {
		return toString(0);
	}
}
