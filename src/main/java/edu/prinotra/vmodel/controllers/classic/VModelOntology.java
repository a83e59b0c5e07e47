/*
 * Keeps a process-wide list of loaded ontology trees in static fields, together with the current
 * system and a dirty flag. Construction records the system and loads the ontology files found
 * under the root's resources2/ontology/ directory, or only build.ont when running as an applet.
 * loadLibraries then walks each tree and adds a FILE entry for each vmf file in each library
 * node's directory. The find overloads search these trees by tag and type, replacing FILE entries
 * with the element loaded from disk, or by library name. addToLibrary routes an OBJECT, GROUP or
 * MODEL element to its library, registers an entry for it and saves it as a vmf file.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.io.File;
import java.util.Vector;

/**
 * {@link VModelOntology} an Ontology for domain objects in a model
 */
public class VModelOntology
implements VModelConstants 
{
	protected static Vector ontologies = null;
	/**
	 * Creates an empty Vector on first use, so callers get a list even before any ontology is
	 * loaded or after the list was set to null.
	 */
	public static Vector ontologies()
	{
		if(ontologies == null)
			ontologies(new Vector());
		return ontologies;
	}
	public static Vector ontologies(Vector o)
	{
		ontologies = o;
		return o;
	}
	protected static VModelSystem system = null;
	public static VModelSystem system()	{	return system;	}
	public static VModelSystem system(VModelSystem s)
	{
		system = s;
		return s;
	}
	public void savePrep()
	{
	}

	/**
	 * Set to true by addToLibrary; nothing in this class clears it.
	 */
	protected static boolean dirty = false;
	public static boolean dirty()
	{
		return dirty;
	}
	public static boolean dirty(boolean d)
	{
		dirty = d;
		return d;
	}
	public static boolean removeFromOntology(VModelElement ontology,
			VModelElement element)
	{
		boolean result = false;
		// The event is built before the removal but signalled only when remove reports success, so
		// removing an absent element fires nothing.
		VModelEvent event = 
			new VModelEvent("removeFromOntology", ontology,
					"Remove an element from an ontology.", ontology, element);
		result = ontology.remove(element);
		if(result)
			VModelEvent.signal(event);
		return result;
	}
	public static VModelElement addToOntology(VModelElement ontology,
			VModelElement element)
	{
		VModelElement result = null;
		VModelEvent event = 
			new VModelEvent("addToOntology", ontology,
					"Add an element to an ontology.", ontology, element);
		// A null result from add counts as failure, and then no event is signalled.
		result = ontology.add(element);
		if(result != null)
			VModelEvent.signal(event);
		return result;
	}
	public static VModelElement addToLibrary(VModelElement thing)
	{
		VModelElement result = null;
		VModelElement library = null;
		VModelElement element = null;
		String name = "";
		String label = "";
		String path = null;
		if(thing != null)
		{
			// The tag, compared case-insensitively, picks the library name; any other tag leaves
			// name at its initial value for the lookup below.
			if(thing.tag().equalsIgnoreCase("OBJECT"))
				name = "OBJECTS-ONTOLOGY-LIBRARY";
			else if(thing.tag().equalsIgnoreCase("GROUP"))
				name = "GROUPS-ONTOLOGY-LIBRARY";
			else if(thing.tag().equalsIgnoreCase("MODEL"))
				name = "MODELS-ONTOLOGY-LIBRARY";			
			library = find(name);
			if(library != null)
			{
				// The label, after QRGutils.replaceSpaces, is the file base name, and an empty one
				// becomes ???. Example: a library with VPATH "lib/" and label "Pump" gives
				// FILEPATH "lib/Pump.vmf".
				label = QRGutils.replaceSpaces(thing.getString("LABEL"));
				if(label.length() == 0)
					label = "???";
				// Any entry already registered under this tag and label is removed first, so
				// adding the same thing again replaces its entry.
				element = find(library, thing.tag(), label);
				if(element != null)
				{
					removeFromOntology(library,element);
				}
				element = new VModelElement(thing.tag());
				element.set("TYPE","FILE");
				element.set("ALIAS",thing.getString("LABEL"));
				element.set("LABEL","???");
				// VPATH is resolved under the root alone, PATH under the root plus the user path;
				// in both cases the entry and the thing get the same relative PATH and FILEPATH.
				if(library.get("VPATH") != null)
				{
					path = QRGutils.QRGroot()+library.getString("VPATH");
					element.set("PATH",library.getString("VPATH"));
					element.set("FILEPATH",library.getString("VPATH")+
							label+"."+"vmf");
					thing.set("PATH",library.getString("VPATH"));
					thing.set("FILEPATH",library.getString("VPATH")+
							label+"."+"vmf");
				}
				else
				{
					path = QRGutils.QRGroot()+QRGutils.QRGuserpath()+
						library.getString("PATH");
					element.set("PATH",library.getString("PATH"));
					element.set("FILEPATH",library.getString("PATH")+
							label+"."+"vmf");
					thing.set("PATH", library.getString("PATH"));
					thing.set("FILEPATH", library.getString("PATH")+
							label+"."+"vmf");
				}
				element.set("FILENAME",label+"."+"vmf");
				element.set("FULLFILEPATH",path+label+"."+"vmf");
				element.set("FULLPATH",path);
				addToOntology(library,element);
				// The thing's TYPE becomes the label, the same value passed as type to find above.
				thing.set("TYPE",label);
				thing.set("ALIAS",element.get("ALIAS"));
				thing.set("FILENAME",label+"."+"vmf");
				thing.set("FULLFILEPATH",path+label+"."+"vmf");
				thing.set("FULLPATH",path);
				// The flag is set before the save, so it is set even if writing the file fails.
				dirty(true);
				thing.save(path+label+"."+"vmf");
			}
		}
		return result;
	}
	/**
	 * Find a named element
	 * 
	 * @param tag - name of element tag
	 * @param type - name of element type
	 * 
	 * @return result - the found element or null
	 */
	public static VModelElement find(String tag, String type)
	{
		// Ontologies are tried in list order, null slots are skipped, and the first ontology that
		// yields a match wins.
		VModelElement result = null;
		VModelElement ontologyElement = null;
			for(int i = 0; i < ontologies().size(); i++)
			{
				ontologyElement = (VModelElement)ontologies().elementAt(i);
				if(ontologyElement != null)
				{ 
					result = find(ontologyElement,tag,type);				
				}
				if(result != null)
					break;
			}
		return result;
	}
	/**
	 * Find a named element in one ontology; a FILE entry is replaced
	 * by the element loaded from its file when that load succeeds
	 * 
	 * @param ontology - ontology to search
	 * @param tag - name of element tag
	 * @param type - name of element type
	 * 
	 * @return result - the found element or null
	 */
	public static VModelElement find(VModelElement ontology, 
			String tag, String type)
	{
		VModelElement result = null;
		VModelElement loaded = null;
		if(ontology != null)
		{
			result = ontology.findElement(tag,type);
						
			if(result != null)
			{
				// A FILE entry is replaced by the element loaded from its FULLFILEPATH. If the
				// load returns null the FILE entry itself is returned. The loaded element is not
				// stored back, so each find loads the file again.
				if(result.typep("FILE"))
				{
					loaded = VModelElement.load(result.getString("FULLFILEPATH"));
					if(loaded != null)
					{
						result = loaded;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Find a named element in the ontology with the given label
	 * 
	 * @param ontology - label of the ontology to search
	 * @param tag - name of element tag
	 * @param type - name of element type
	 * 
	 * @return result - the found element or null
	 */
	public static VModelElement find(String ontology, 
			String tag, String type)
	{
		VModelElement result = null;
		VModelElement ontologyElement = null;
			for(int i = 0; i < ontologies().size(); i++)
			{
				ontologyElement = (VModelElement)ontologies().elementAt(i);
				if(ontologyElement != null)
				{ 
					// Labels are compared case-insensitively; when several ontologies share the
					// label, each is searched in order until one yields a match.
					if(ontologyElement.getString("LABEL").equalsIgnoreCase(ontology))
						result = find(ontologyElement,tag,type);				
				}
				if(result != null)
					break;
			}
		return result;
	}
	/**
	 * general traversing finder based on a library
	 * 
	 * @param element - what to look through, or null for all ontologies
	 * @param library - type of library to look for
	 * @return the library ontology element or null
	 */
	public static VModelElement find(VModelElement element, String library)
	{
		VModelElement result = null;
		VModelElement candidate = null;
		String tag = "ONTOLOGY";
		String type = "LIBRARY";
		String candidateType = "";
		
		// A null element means every top-level ontology is searched in list order.
		if(element == null)
		{
			for(int i = 0; i < ontologies().size(); i++)
			{
				result = find((VModelElement)ontologies().elementAt(i),library); 
				if(result != null)
					return result;
			}
			return result;
		}
		// Depth-first search in child order. A match needs tag ONTOLOGY, TYPE LIBRARY and a
		// LIBRARY attribute equal to the argument, all case-insensitive. Any other node with
		// children is searched recursively, and the first match is returned. Example:
		// find("MODELS-ONTOLOGY-LIBRARY") returns the first ONTOLOGY node of TYPE LIBRARY whose
		// LIBRARY is models-ontology-library.
		for(int i = 0; i < element.elements.size(); i++)
		{
			candidate = (VModelElement)element.elements.elementAt(i);
			if(candidate.tag().equalsIgnoreCase(tag))
			{
				candidateType = (String)candidate.get("TYPE");
				if(type.equalsIgnoreCase(candidate.getString("TYPE")) &&
				library.equalsIgnoreCase(candidate.getString("LIBRARY")))
				{
					result = candidate;
					break;
				}
				if(candidate.elements() != null)
				{
					candidate = find(candidate,library);
					if(candidate != null)
					{
						result = candidate;
						break;
					}
				}
			}
			else if(candidate.elements() != null)
			{
				candidate = find(candidate,library);
				if(candidate != null)
				{
					result = candidate;
					break;
				}
			}
		}
		return result;
	}
	/**
	 * general default finder based on a library
	 * 
	 * @param library
	 * @return the library ontology element or null
	 */
	public static VModelElement find(String library)
	{ return find((VModelElement)null, library);	}

	public static void loadOntologyFiles(String path)
	{
		VModelElement ontologyElement = null;
		
		// path is joined directly to file names, so it must end with a separator. File.list
		// returns null when path is not a readable directory, and then nothing is loaded. Files
		// that fail to load are skipped.
		if(!QRGutils.isApplet())
		{
			File dir = new File(path);
			String[] files = dir.list(new ontFileFilter());
			if(files != null)
			{
				for(int i = 0; i < files.length; i++) 
				{
					ontologyElement = VModelElement.load(path+files[i]);
					if(ontologyElement != null)
					{
						ontologies().addElement(ontologyElement);
						loadLibraries(ontologyElement);
					}
				}
			}
		}
		else
		{
			ontologyElement = VModelElement.load(path+"build.ont");
			if(ontologyElement != null)
			{
				ontologies().addElement(ontologyElement);
				loadLibraries(ontologyElement);
			}
		}
	}
	public static void loadLibraries(VModelElement element)
	{
		String path = null;
		File dir = null;
		VModelElement fileEntry = null;
		// For a library node, each vmf file in its directory becomes an entry tagged with the
		// node's TAG attribute. Its TYPE is FILE, so find loads it later. Example: "Pump.vmf"
		// gives LABEL "Pump" and FULLFILEPATH path+"Pump.vmf". Each add signals an event.
		if(element.tag().equalsIgnoreCase("ONTOLOGY") &&
		   element.getString("TYPE").equalsIgnoreCase("LIBRARY"))
		{
			if(element.get("VPATH") != null)
				path = QRGutils.QRGroot()+element.getString("VPATH");
			else
				path = QRGutils.QRGroot()+QRGutils.QRGuserpath()+
					element.getString("PATH");
			dir = new File(path);
			String[] files = dir.list(new vmfFileFilter());
			if(files != null)
			{
				for(int i = 0; i < files.length; i++) 
				{
					fileEntry = new VModelElement(element.getString("TAG"));
					fileEntry.set("LABEL", QRGutils.stripExtension(files[i]));
					fileEntry.set("TYPE","FILE");
					fileEntry.set("FULLFILEPATH",path+files[i]);
					fileEntry.set("FULLPATH",path);
					fileEntry.set("MODE","ALL");
					addToOntology(element,fileEntry);
				}
			}
		}
		else if(element != null)
		{
			// Other nodes recurse into their children from last to first; children of a library
			// node are not scanned.
			for(int i = element.elements().size() - 1; i >= 0; i--)
				loadLibraries((VModelElement)element.elements().elementAt(i));
		}
	}
	public static VModelElement loadOntology(String filename)
	{
		// The result is returned without being added to the shared ontology list.
		VModelElement result = VModelElement.load(filename);		
		return result;
	}

	/**
	 * The system is stored in the static field, and the files are appended to the shared list, so
	 * each construction adds its ontologies again.
	 */
	public VModelOntology(VModelSystem system)
	{
		system(system);
		loadOntologyFiles(QRGutils.QRGroot()+"resources2/ontology/");
	}
	
}
