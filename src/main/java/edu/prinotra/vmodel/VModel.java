package edu.prinotra.vmodel;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Starts the program and holds what every controller shares: the preferences, the controller, the
 * project, the ontologies and the personal libraries, all static so that the parent VModel made
 * in main and the controller it starts see the same ones. It is also the base of the controllers'
 * model protocol (make, add, connect, simulate ...): a controller overrides a step and calls
 * super, and the steps here call each other through the overridable methods so that the
 * controller's additions run.
 */
public class VModel extends JPanel
implements VModelConstants, VModelTypes, VModelTypes.VMController {

	public VModel() {
		super();
	}

	//////////////////////////////////////////////////////////////////////
	//Start
	//////////////////////////////////////////////////////////////////////

	/**
	 * Sets up the project data, finds the root folder (the one that holds vmodel.ini), loads the
	 * preferences and the project file, then creates the controller the project names, registers
	 * it and lets it go. The project file is the preference PROJECT, else the first argument,
	 * else default.vmp.
	 */
	public static void main(String[] args) {
		QRGutils.projectName(VMODEL_PROJECT_NAME);
		QRGutils.projectVersion(VMODEL_PROJECT_VERSION);
		Vector authors = new Vector();
		for (int i = 0; i < VMODEL_PROJECT_AUTHORS.length; i++) {
			authors.addElement(VMODEL_PROJECT_AUTHORS[i]);
		}
		QRGutils.projectAuthors(authors);
		QRGutils.debug(true, "VModel." + VMODEL_DEBUG_SUFFIX, 500000);
		QRGutils.QRGroot(findRoot());
		QRGutils.debug("VModel.main", "QRGroot=" + QRGutils.QRGroot());
		// a writable place for the user's files until a login chooses the user's own folder
		QRGutils.initUserPath();

		VModel vmodel = new VModel();
		preferences = new VModelPreferences(vmodel);
		preferences.loadDataPrefs();
		VModelPreferences.loadGlobalPrefs(INIFILE);

		String projectName = preferences().getString("PROJECT");
		if (projectName.equals("")) {
			if (args != null && args.length > 0) {
				projectName = args[0];
			} else {
				projectName = DEFAULTPROJECT;
			}
		}
		vmodel.loadProject(QRGutils.QRGroot() + PROJECTPATH + projectName);
		String controllerName = vmodel.project().getString("CONTROLLER");
		QRGutils.debug("VModel.main", "project=" + projectName + " controller=" + controllerName);

		VMController c = null;
		try {
			c = (VMController)Class.forName(controllerName)
				.getConstructor(new Class[] {VModel.class})
				.newInstance(new Object[] {vmodel});
		}
		catch (Exception e) {
			QRGutils.debugStackTrace(e);
			QRGutils.fatalError("VModel.main", "Cannot start the controller " + controllerName
				+ " named by " + projectName + ": " + e);
		}
		controller(c);
		VModelPreferences.system(c);
		c.go();
	}

	/**
	 * The folder that holds vmodel.ini, found by walking up from the working directory; the
	 * working directory itself when there is none. Ends with the separator.
	 */
	protected static String findRoot() {
		String userdir = System.getProperty("user.dir");
		File dir = new File(userdir).getAbsoluteFile();
		while (dir != null) {
			if (new File(dir, INIFILE).exists()) {
				return dir.getPath() + "/";
			}
			dir = dir.getParentFile();
		}
		return "./";
	}

	//////////////////////////////////////////////////////////////////////
	//Preferences and controller
	//////////////////////////////////////////////////////////////////////

	protected static VModelPreferences preferences = null;

	public static VModelPreferences preferences() {
		if (preferences == null) {
			preferences = new VModelPreferences(controller());
		}
		return preferences;
	}

	public static VModelPreferences preferences(VModelPreferences prefs) {
		preferences = prefs;
		return preferences;
	}

	protected static VMController controller = null;

	public static VMController controller() {
		return controller;
	}

	public static VMController controller(VMController c) {
		controller = c;
		return c;
	}

	/**
	 * Nothing to copy into the preferences here; controllers with live settings override this.
	 */
	public void updatePreferences() {
	}

	/**
	 * The base controller does nothing when started; main calls the go of the controller the
	 * project names.
	 */
	public void go() {
	}

	/**
	 * Ends the program. Controllers save their own things first and then call this.
	 */
	public boolean quit() {
		updatePreferences();
		QRGutils.debug("VModel.quit", "Be seeing you!");
		QRGutils.debug(false);
		System.gc();
		if (!QRGutils.isApplet()) {
			System.exit(0);
		}
		return true;
	}

	/**
	 * No user is a developer in this build (QRGconstants.DEVELOPER).
	 */
	public boolean userIsDeveloper() {
		return DEVELOPER;
	}

	//////////////////////////////////////////////////////////////////////
	//Project and ontologies
	//////////////////////////////////////////////////////////////////////

	protected static PROJECT project = null;

	public PROJECT project() {
		if (project == null) {
			project = new PROJECT("PROJECT");
		}
		return project;
	}

	/**
	 * Reads a project file (XML PROJECT element); if it cannot be read the current project stays.
	 */
	public PROJECT loadProject(String path) {
		XMLio.XMLable loaded = XMLio.load(path);
		if (loaded instanceof PROJECT) {
			project = (PROJECT)loaded;
		} else {
			QRGutils.debug("VModel.loadProject", "not a project: " + path);
		}
		return project();
	}

	protected static Ontology ontology = null;

	/**
	 * The base ontology; building it sets up the BaseOntology definitions everyone uses.
	 */
	public Ontology ontology() {
		if (ontology == null) {
			ontology = new BaseOntology();
		}
		return ontology;
	}

	protected static Ontology projectOntology = null;

	public Ontology projectOntology() {
		if (projectOntology == null) {
			return ontology();
		}
		return projectOntology;
	}

	public Ontology projectOntology(Ontology o) {
		projectOntology = o;
		return o;
	}

	protected static Ontology classModels = null;

	/**
	 * Models shared by the class: the .xml models in the project's folder models/.
	 */
	public Ontology classModels() {
		if (classModels == null) {
			classModels = new Ontology("CLASS-MODELS", "Class Models", "Models shared by the class.", "");
			classModels.icon("IconModel");
			loadModels(classModels, QRGutils.QRGroot() + PROJECTPATH + project().getFolder() + MODELSPATH);
		}
		return classModels;
	}

	protected static Ontology vModels = null;

	/**
	 * The example models that come with the program: the .xml models in the root's models/.
	 */
	public Ontology vModels() {
		if (vModels == null) {
			vModels = new Ontology("VMODEL-MODELS", QRGutils.projectName() + " Models", "Example models.", "");
			vModels.icon("IconModel");
			loadModels(vModels, QRGutils.QRGroot() + MODELSPATH);
		}
		return vModels;
	}

	/**
	 * Adds every .xml model definition in the folder, if there is one, to the ontology.
	 */
	protected void loadModels(Ontology library, String path) {
		String[] files = new File(path).list();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].toLowerCase().endsWith("." + XML_SUFFIX)) {
				XMLio.XMLable loaded = XMLio.load(path + files[i]);
				if (loaded instanceof Definition) {
					library.add((Definition)loaded);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	//Personal libraries
	//////////////////////////////////////////////////////////////////////

	protected static Ontology myLibrary = null;
	protected static Ontology myModels = null;
	protected static Ontology myProcesses = null;
	protected static Ontology myEntities = null;
	protected static Ontology myThings = null;
	protected static Ontology myMultipleThings = null;
	protected static Ontology mySubstances = null;
	protected static Ontology myAttributes = null;

	/**
	 * The root of the user's own libraries; its children are My Models, My Processes,
	 * My Entities, My Things, My Multiple Things, My Substances and My Attributes, empty until
	 * filled or loaded.
	 */
	public Ontology myLibrary() {
		if (myLibrary == null) {
			myLibrary = new Ontology("MY-LIBRARY", "My Library", "The things you have added to the library.", "");
			myModels = new Ontology("MY-MODELS", "My Models", "Your models.", "");
			myProcesses = new Ontology("MY-PROCESSES", "My Processes", "Your processes.", "");
			myEntities = new Ontology("MY-ENTITIES", "My Entities", "Your entities.", "");
			myThings = new Ontology("MY-THINGS", "My Things", "Your things.", "");
			myMultipleThings = new Ontology("MY-MULTIPLETHINGS", "My Multiple Things", "Your multiple things.", "");
			mySubstances = new Ontology("MY-SUBSTANCES", "My Substances", "Your substances.", "");
			myAttributes = new Ontology("MY-ATTRIBUTES", "My Attributes", "Your attributes.", "");
			myLibrary.add(myModels);
			myLibrary.add(myProcesses);
			myLibrary.add(myEntities);
			myLibrary.add(myThings);
			myLibrary.add(myMultipleThings);
			myLibrary.add(mySubstances);
			myLibrary.add(myAttributes);
		}
		return myLibrary;
	}

	/**
	 * Puts a loaded library in the place of the one it replaces under My Library. A library that
	 * could not be loaded (null) leaves the current one, which is empty if nothing was added.
	 */
	protected Ontology replaceLibrary(Ontology old, Ontology loaded) {
		if (loaded == null || loaded == old) return old;
		int index = myLibrary().elements().indexOf(old);
		myLibrary().remove(old);
		myLibrary().add(loaded);
		if (index >= 0) {
			myLibrary().elements().removeElement(loaded);
			myLibrary().elements().insertElementAt(loaded, index);
		}
		return loaded;
	}

	public Ontology myModels() {
		myLibrary();
		return myModels;
	}

	public Ontology myModels(Ontology o) {
		return myModels = replaceLibrary(myModels(), o);
	}

	public Ontology myProcesses() {
		myLibrary();
		return myProcesses;
	}

	public Ontology myProcesses(Ontology o) {
		return myProcesses = replaceLibrary(myProcesses(), o);
	}

	public Ontology myEntities() {
		myLibrary();
		return myEntities;
	}

	public Ontology myEntities(Ontology o) {
		return myEntities = replaceLibrary(myEntities(), o);
	}

	public Ontology myThings() {
		myLibrary();
		return myThings;
	}

	public Ontology myThings(Ontology o) {
		return myThings = replaceLibrary(myThings(), o);
	}

	public Ontology myMultipleThings() {
		myLibrary();
		return myMultipleThings;
	}

	public Ontology myMultipleThings(Ontology o) {
		return myMultipleThings = replaceLibrary(myMultipleThings(), o);
	}

	public Ontology mySubstances() {
		myLibrary();
		return mySubstances;
	}

	public Ontology mySubstances(Ontology o) {
		return mySubstances = replaceLibrary(mySubstances(), o);
	}

	public Ontology myAttributes() {
		myLibrary();
		return myAttributes;
	}

	public Ontology myAttributes(Ontology o) {
		return myAttributes = replaceLibrary(myAttributes(), o);
	}

	/**
	 * Files a definition made from the instance in the personal library for its kind.
	 */
	public Definition addToLibrary(Model model, Instance source) {
		Definition result = makeDefinition(model, source);
		Ontology library = null;
		if (source.typep("PROCESS")) {
			library = myProcesses();
		} else if (source.typep("SUBSTANCE")) {
			library = mySubstances();
		} else if (source.typep("MULTIPLETHING")) {
			library = myMultipleThings();
		} else if (source.typep("THING")) {
			library = myThings();
		} else if (source.typep("ENTITY")) {
			library = myEntities();
		} else if (source.typep("MODEL")) {
			library = myModels();
		} else if (source.typep("ATTRIBUTE")) {
			library = myAttributes();
		} else {
			library = myLibrary();
		}
		library.add(result);
		return result;
	}

	/**
	 * Files a definition of a group of instances (with their children and the links between them)
	 * under My Entities.
	 */
	public Definition addToLibrary(Model model, Vector sources) {
		Definition result = makeDefinition(model, sources);
		myEntities().add(result);
		return result;
	}

	//////////////////////////////////////////////////////////////////////
	//Models, definitions and instances
	//////////////////////////////////////////////////////////////////////

	/**
	 * A new empty model; the caller names and logs it.
	 */
	public Model makeModel(boolean b) {
		Model result = new Model();
		result.instances();
		return result;
	}

	/**
	 * A library definition of the source, its children (and theirs) and the relationships among
	 * them, the source first.
	 */
	public Definition makeDefinition(Model model, Instance source) {
		Vector sources = new Vector();
		sources.addElement(source);
		return makeDefinition(model, sources);
	}

	/**
	 * A definition that holds copies of the whole model, so it can be saved and added back later.
	 */
	public Definition makeDefinition(Model model) {
		Definition result = new Definition();
		result.name(model.name());
		result.documentation(model.documentation());
		result.set("PROBLEM_STATEMENT", model.getString("PROBLEM_STATEMENT"));
		result.set("NOTES", model.getString("NOTES"));
		result.type(MODEL);
		result.typeName(MODEL);
		result.icon("IconModel");
		copyInstances(result, model, model.instances());
		return result;
	}

	/**
	 * A definition of the given instances, their children and the relationships among them; the
	 * first instance gives the definition its name and type.
	 */
	protected Definition makeDefinition(Model model, Vector sources) {
		Definition result = new Definition();
		Instance source = (Instance)sources.elementAt(0);
		result.name(source.name());
		result.documentation(source.documentation());
		result.helpURL(source.helpURL());
		result.icon(source.icon());
		result.type(source.type());
		result.typeName(source.typeName());
		result.typeChain(new Vector(source.typeChain()));
		result.typeNameChain(new Vector(source.typeNameChain()));
		// the sources and their descendants, relationships aside
		Vector members = new Vector();
		for (Enumeration e = sources.elements(); e.hasMoreElements(); ) {
			addWithChildren(model, (Instance)e.nextElement(), members);
		}
		// every relationship whose both ends are members, until no more are found
		if (model != null) {
			boolean found = true;
			while (found) {
				found = false;
				for (Enumeration e = model.instances().elements(); e.hasMoreElements(); ) {
					Instance candidate = (Instance)e.nextElement();
					if (!members.contains(candidate) && candidate.typep("RELATIONSHIP")
						&& memberWithId(members, candidate.input()) != null
						&& memberWithId(members, candidate.output()) != null) {
						members.addElement(candidate);
						found = true;
					}
				}
			}
		}
		// each member keeps its place relative to the one addDefinition puts first as X/Y, which
		// the controllers add to the click point when the definition is placed
		Instance main = mainInstance(members);
		for (Enumeration e = members.elements(); e.hasMoreElements(); ) {
			Instance member = (Instance)e.nextElement();
			member.set("X", member.getInt("X-OFFSET") - main.getInt("X-OFFSET"));
			member.set("Y", member.getInt("Y-OFFSET") - main.getInt("Y-OFFSET"));
		}
		copyInstances(result, model, members);
		return result;
	}

	protected void addWithChildren(Model model, Instance instance, Vector members) {
		if (instance == null || members.contains(instance)) return;
		members.addElement(instance);
		for (Enumeration e = instance.childInstances().elements(); e.hasMoreElements(); ) {
			Instance child = resolve(model, e.nextElement());
			// a relationship filed among the children joins below, only when both its ends do
			if (child == null || !child.typep("RELATIONSHIP")) addWithChildren(model, child, members);
		}
	}

	/**
	 * Puts copies of the instances into the definition, with every link among them pointing at the
	 * copies; links to instances outside are dropped.
	 */
	protected void copyInstances(Definition definition, Model model, Vector originals) {
		Vector copies = new Vector();
		for (Enumeration e = originals.elements(); e.hasMoreElements(); ) {
			copies.addElement(makeInstance((Instance)e.nextElement()));
		}
		for (int i = 0; i < copies.size(); i++) {
			Instance copy = (Instance)copies.elementAt(i);
			if (copy.findKey(INPUT) != null) copy.input(copyId(originals, copies, copy.input()));
			if (copy.findKey(OUTPUT) != null) copy.output(copyId(originals, copies, copy.output()));
			copy.set(INPUTS, copyIds(originals, copies, copy.inputs()));
			copy.set(OUTPUTS, copyIds(originals, copies, copy.outputs()));
			copy.set(CONNECTIONS, copyIds(originals, copies, copy.connections()));
			copy.set(CAUSALINPUTS, copyIds(originals, copies, copy.causalInputs()));
			copy.set(CAUSALOUTPUTS, copyInstanceList(originals, copies, copy.causalOutputs()));
			copy.parentInstances(copyInstanceList(originals, copies, copy.parentInstances()));
			copy.childInstances(copyInstanceList(originals, copies, copy.childInstances()));
			copy.clearProblems();
			definition.add(copy);
		}
	}

	/** the copy standing for an original, given the original or its id */
	protected Instance copyOf(Vector originals, Vector copies, Object original) {
		String id = idOf(original);
		if (id == null || id.equals("")) return null;
		for (int i = 0; i < originals.size(); i++) {
			if (id.equalsIgnoreCase(((Instance)originals.elementAt(i)).id())) {
				return (Instance)copies.elementAt(i);
			}
		}
		return null;
	}

	protected String copyId(Vector originals, Vector copies, String id) {
		Instance copy = copyOf(originals, copies, id);
		return (copy == null) ? "" : copy.id();
	}

	protected Vector copyIds(Vector originals, Vector copies, Vector ids) {
		Vector result = new Vector();
		for (Enumeration e = ids.elements(); e.hasMoreElements(); ) {
			Instance copy = copyOf(originals, copies, e.nextElement());
			if (copy != null && !result.contains(copy.id())) result.addElement(copy.id());
		}
		return result;
	}

	protected Vector copyInstanceList(Vector originals, Vector copies, Vector list) {
		Vector result = new Vector();
		for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
			Instance copy = copyOf(originals, copies, e.nextElement());
			if (copy != null && !result.contains(copy)) result.addElement(copy);
		}
		return result;
	}

	/** an id, given an instance or an id (slots read back from XML hold ids) */
	protected static String idOf(Object o) {
		if (o instanceof Instance) return ((Instance)o).id();
		if (o instanceof String) return (String)o;
		return null;
	}

	/** an instance of the model, given the instance or its id */
	protected static Instance resolve(Model model, Object o) {
		if (o instanceof Instance) return (Instance)o;
		if (o instanceof String && model != null) return model.findInstance((String)o);
		return null;
	}

	protected static Instance memberWithId(Vector members, String id) {
		if (id == null || id.equals("")) return null;
		for (Enumeration e = members.elements(); e.hasMoreElements(); ) {
			Instance member = (Instance)e.nextElement();
			if (id.equalsIgnoreCase(member.id())) return member;
		}
		return null;
	}

	/**
	 * Adds new instances of everything in the definition to the model and links them as the
	 * definition's instances are linked. Each is made by makeInstance(model, ...) and added by
	 * addInstance, so that the controller's versions run. Returns the new instances, the main one
	 * (the first element that is nobody's child; else the first instance) first.
	 */
	public Vector addDefinition(Model model, Definition definition) {
		Vector prototypes = new Vector();
		for (Enumeration e = definition.children(); e.hasMoreElements(); ) {
			prototypes.addElement(e.nextElement());
		}
		Instance main = mainInstance(prototypes);
		if (main != null) {
			prototypes.removeElement(main);
			prototypes.insertElementAt(main, 0);
		}

		Vector result = new Vector();
		for (Enumeration e = prototypes.elements(); e.hasMoreElements(); ) {
			Instance instance = makeInstance(model, (Instance)e.nextElement());
			instance.definitionID(definition.id());
			// links are made again below, between the new instances
			instance.remove(INPUT);
			instance.remove(OUTPUT);
			instance.set(INPUTS, new Vector());
			instance.set(OUTPUTS, new Vector());
			instance.set(CONNECTIONS, new Vector());
			instance.set(CAUSALINPUTS, new Vector());
			instance.set(CAUSALOUTPUTS, new Vector());
			instance.parentInstances(new Vector());
			instance.childInstances(new Vector());
			result.addElement(instance);
		}
		for (Enumeration e = result.elements(); e.hasMoreElements(); ) {
			addInstance(model, (Instance)e.nextElement());
		}
		for (int i = 0; i < prototypes.size(); i++) {
			Instance prototype = (Instance)prototypes.elementAt(i);
			if (prototype.typep("RELATIONSHIP")) {
				Instance source = copyOf(prototypes, result, prototype.input());
				Instance target = copyOf(prototypes, result, prototype.output());
				if (source != null || target != null) {
					connect(model, (Instance)result.elementAt(i), source, target);
				}
			}
		}
		for (int i = 0; i < prototypes.size(); i++) {
			Instance prototype = (Instance)prototypes.elementAt(i);
			for (Enumeration e = prototype.childInstances().elements(); e.hasMoreElements(); ) {
				Instance child = copyOf(prototypes, result, e.nextElement());
				if (child != null) ((Instance)result.elementAt(i)).addChild(child);
			}
		}
		return result;
	}

	/**
	 * The instance a definition's parts are placed around: the first element (not a relationship)
	 * that is no other instance's child; else the first instance.
	 */
	protected static Instance mainInstance(Vector instances) {
		Instance result = null;
		for (Enumeration e = instances.elements(); e.hasMoreElements() && result == null; ) {
			Instance candidate = (Instance)e.nextElement();
			boolean child = candidate.typep("RELATIONSHIP");
			for (Enumeration p = candidate.parentInstances().elements(); p.hasMoreElements(); ) {
				if (memberWithId(instances, idOf(p.nextElement())) != null) child = true;
			}
			if (!child) result = candidate;
		}
		return (result == null && !instances.isEmpty()) ? (Instance)instances.elementAt(0) : result;
	}

	public Instance makeInstance(Instance prototype) {
		return new Instance(prototype);
	}

	/**
	 * A new instance of the prototype in the model, with the default initial states.
	 */
	public Instance makeInstance(Model model, Instance prototype) {
		return new Instance(model, prototype);
	}

	public void addInstance(Model model, Instance instance) {
		instance.model(model);
		model.add(instance);
	}

	public void addInstance(Model model, Vector instances) {
		for (Enumeration e = instances.elements(); e.hasMoreElements(); ) {
			addInstance(model, (Instance)e.nextElement());
		}
	}

	/**
	 * Takes the instance out of the model. A relationship is disconnected from both ends; an
	 * element is disconnected from every relationship that ends at it and from its parents.
	 */
	public void removeInstance(Model model, Instance instance) {
		if (instance.typep("RELATIONSHIP")) {
			connect(model, instance, null, null);
		}
		Vector links = QRGutils.mergeVector(instance.inputs(), instance.outputs());
		for (Enumeration e = links.elements(); e.hasMoreElements(); ) {
			Instance relationship = model.findInstance((String)e.nextElement());
			if (relationship != null) {
				Instance source = model.findInstance(relationship.input());
				Instance target = model.findInstance(relationship.output());
				connect(model, relationship,
					(source == instance) ? null : source,
					(target == instance) ? null : target);
			}
		}
		for (Enumeration e = ((Vector)instance.parentInstances().clone()).elements(); e.hasMoreElements(); ) {
			Instance parent = resolve(model, e.nextElement());
			if (parent != null) parent.removeChild(instance);
		}
		model.remove(instance);
		model.clearbugs(instance);
	}

	public void removeInstance(Model model, Vector instances) {
		for (Enumeration e = ((Vector)instances.clone()).elements(); e.hasMoreElements(); ) {
			removeInstance(model, (Instance)e.nextElement());
		}
	}

	public void rename(Model model, Instance instance, String name, boolean log) {
		String old = instance.name();
		instance.name(name);
		if (log) {
			model.log(UPDATE_LABEL, "instance=" + instance.id() + " from=" + old + " to=" + name);
		}
	}

	/**
	 * Puts every quantity back to its initial state and reason (UNCHANGED by default assumption)
	 * and every causal relationship back to its strength (NORMAL by default).
	 */
	public void resetState(Model model) {
		for (Enumeration e = model.instances().elements(); e.hasMoreElements(); ) {
			Instance instance = (Instance)e.nextElement();
			if (instance.typep("ATTRIBUTE") || instance.typep("PROCESSRATE")) {
				if (instance.initialReason().equals("")) {
					instance.initialState(DEFAULT);
					instance.initialReason(DEFAULTASSUMPTION);
				}
				instance.state(instance.initialState());
				instance.reasons(new Vector()).addElement(instance.initialReason());
			} else if (instance.typep("CAUSES")) {
				if (instance.initialState().equals("")) {
					instance.initialState(NORMAL);
					instance.initialReason(DEFAULTASSUMPTION);
				}
				instance.state(instance.initialState());
				instance.reasons(new Vector()).addElement(instance.initialReason());
			}
		}
	}

	public void updatePeers(Model model) {
		model.updatePeers();
	}

	//////////////////////////////////////////////////////////////////////
	//Connecting
	//////////////////////////////////////////////////////////////////////

	/**
	 * Makes a relationship from the definition in the model and connects it.
	 */
	public Instance connect(Model model, Definition relationship, Instance independent, Instance dependent) {
		Instance result = (Instance)addDefinition(model, relationship).elementAt(0);
		return connect(model, result, independent, dependent);
	}

	/**
	 * Connects the relationship from source to target, first taking it off its old ends. A null
	 * end leaves that side disconnected, so (null, null) disconnects it.
	 */
	public Instance connect(Model model, Instance relationship, Instance source, Instance target) {
		link(model, relationship, source, target);
		return relationship;
	}

	/**
	 * Connects instances that need not be in a model (a definition's, a clipboard's).
	 */
	public Instance connect(Instance relationship, Instance source, Instance target) {
		link(relationship.model(), relationship, source, target);
		return relationship;
	}

	/**
	 * The links: the relationship's INPUT and OUTPUT hold the ids of its ends; an end lists the
	 * relationship's id in OUTPUTS (at the source) or INPUTS (at the target) and in CONNECTIONS;
	 * a causal relationship is also in the source's CAUSALOUTPUTS (the instance) and in the
	 * target's CAUSALINPUTS (the id). A HAS-ATTRIBUTE makes the target a child of the source.
	 */
	protected void link(Model model, Instance relationship, Instance source, Instance target) {
		String id = relationship.id();
		boolean causal = relationship.typep("CAUSES");
		boolean attribute = relationship.typep("HAS-ATTRIBUTE");
		Instance oldSource = (model == null) ? null : model.findInstance(relationship.input());
		Instance oldTarget = (model == null) ? null : model.findInstance(relationship.output());
		if (oldSource != null) {
			oldSource.outputs().removeElement(id);
			oldSource.connections().removeElement(id);
			oldSource.causalOutputs().removeElement(relationship);
			oldSource.causalOutputs().removeElement(id);
			if (attribute && oldTarget != null) oldSource.removeChild(oldTarget);
		}
		if (oldTarget != null) {
			oldTarget.inputs().removeElement(id);
			oldTarget.connections().removeElement(id);
			oldTarget.causalInputs().removeElement(id);
		}
		relationship.input("");
		relationship.output("");
		if (source != null) {
			relationship.input(source.id());
			source.outputs().removeElement(id);
			source.outputs().addElement(id);
			source.connections().removeElement(id);
			source.connections().addElement(id);
			if (causal) {
				source.causalOutputs().removeElement(relationship);
				source.causalOutputs().addElement(relationship);
			}
		}
		if (target != null) {
			relationship.output(target.id());
			target.inputs().removeElement(id);
			target.inputs().addElement(id);
			target.connections().removeElement(id);
			target.connections().addElement(id);
			if (causal) {
				target.causalInputs().removeElement(id);
				target.causalInputs().addElement(id);
			}
		}
		if (attribute && source != null && target != null) {
			source.addChild(target);
		}
	}

	//////////////////////////////////////////////////////////////////////
	//Checking and simulating
	//////////////////////////////////////////////////////////////////////

	public boolean checkModel(Model model, long checks, boolean reset) {
		boolean result = model.checkModel(checks, reset);
		updatePeers(model);
		return result;
	}

	public boolean checkModel(Model model, long checks) {
		return checkModel(model, checks, true);
	}

	/**
	 * The qualitative simulation. Every quantity (parameter or process rate) starts from its
	 * initial state and reason. A quantity the user made an assumption about keeps it; the others
	 * take their state from the causal relationships into them (I+, I- from rates and processes,
	 * Q+, Q- between quantities) once the quantities those come from are settled: a positive
	 * relationship passes its input's state on, a negative one turns INCREASING and DECREASING
	 * round. NEGLIGABLE relationships are left out and DOMINANT ones, if any, are the only ones
	 * counted. Inputs that disagree (INCREASING with DECREASING) give AMBIGUOUS; otherwise a
	 * direction wins over UNKNOWN, which wins over CONSTANT; with no input the state stays as
	 * assumed. Where quantities wait on each other in a loop, the first waiting one is settled
	 * from the inputs already settled. getEffect is called for each relationship followed and
	 * finalizeState for each quantity settled.
	 */
	public boolean simulate(Model model) {
		resetState(model);
		Vector quantities = new Vector();
		Vector causes = new Vector();
		for (Enumeration e = model.instances().elements(); e.hasMoreElements(); ) {
			Instance instance = (Instance)e.nextElement();
			if (instance.typep("QUANTITY-ATTRIBUTE") || instance.typep("PROCESSRATE")) {
				quantities.addElement(instance);
			} else if (instance.typep("CAUSES")) {
				causes.addElement(instance);
			}
		}
		Vector settled = new Vector();
		while (settled.size() < quantities.size()) {
			Instance next = null;
			for (Enumeration e = quantities.elements(); e.hasMoreElements() && next == null; ) {
				Instance quantity = (Instance)e.nextElement();
				if (!settled.contains(quantity) && (isAssumed(quantity)
					|| allInputsSettled(model, quantity, causes, quantities, settled))) {
					next = quantity;
				}
			}
			if (next == null) {
				// a loop: settle the first waiting quantity from what is settled so far
				for (Enumeration e = quantities.elements(); e.hasMoreElements() && next == null; ) {
					Instance quantity = (Instance)e.nextElement();
					if (!settled.contains(quantity)) next = quantity;
				}
			}
			settle(model, next, causes, quantities, settled);
			settled.addElement(next);
		}
		updatePeers(model);
		return true;
	}

	/** true if the user fixed the quantity's state by an assumption */
	protected boolean isAssumed(Instance quantity) {
		return quantity.initialReason().equalsIgnoreCase(USERASSUMPTION);
	}

	/** the causal relationships into the quantity that count: DOMINANT ones if any, no NEGLIGABLE */
	protected Vector countedInputs(Instance quantity, Vector causes) {
		Vector normal = new Vector();
		Vector dominant = new Vector();
		for (Enumeration e = causes.elements(); e.hasMoreElements(); ) {
			Instance relationship = (Instance)e.nextElement();
			if (relationship.output().equalsIgnoreCase(quantity.id())) {
				if (relationship.state().equalsIgnoreCase(DOMINANT)) {
					dominant.addElement(relationship);
				} else if (!relationship.state().equalsIgnoreCase(NEGLIGABLE)) {
					normal.addElement(relationship);
				}
			}
		}
		return dominant.isEmpty() ? normal : dominant;
	}

	protected boolean allInputsSettled(Model model, Instance quantity, Vector causes, Vector quantities, Vector settled) {
		for (Enumeration e = countedInputs(quantity, causes).elements(); e.hasMoreElements(); ) {
			Instance input = model.findInstance(((Instance)e.nextElement()).input());
			if (input != null && quantities.contains(input) && !settled.contains(input)) return false;
		}
		return true;
	}

	protected void settle(Model model, Instance quantity, Vector causes, Vector quantities, Vector settled) {
		String state = quantity.state();
		if (!isAssumed(quantity)) {
			boolean increasing = false;
			boolean decreasing = false;
			boolean ambiguous = false;
			boolean unknown = false;
			boolean constant = false;
			Vector reasons = new Vector();
			for (Enumeration e = countedInputs(quantity, causes).elements(); e.hasMoreElements(); ) {
				Instance relationship = (Instance)e.nextElement();
				Instance input = model.findInstance(relationship.input());
				if (input != null && quantities.contains(input) && !settled.contains(input)) {
					continue; // not known yet (a loop)
				}
				String effect = getEffect(model, relationship);
				reasons.addElement(relationship.id());
				if (effect.equalsIgnoreCase(INCREASING)) increasing = true;
				else if (effect.equalsIgnoreCase(DECREASING)) decreasing = true;
				else if (effect.equalsIgnoreCase(CONTRADICTION) || effect.equalsIgnoreCase(AMBIGUOUS)) ambiguous = true;
				else if (effect.equalsIgnoreCase(UNKNOWN)) unknown = true;
				else if (effect.equalsIgnoreCase(CONSTANT)) constant = true;
			}
			if (ambiguous || (increasing && decreasing)) state = CONTRADICTION;
			else if (increasing) state = INCREASING;
			else if (decreasing) state = DECREASING;
			else if (unknown) state = UNKNOWN;
			else if (constant) state = CONSTANT;
			if (!reasons.isEmpty()) {
				quantity.state(state);
				quantity.reasons(reasons);
			}
		}
		finalizeState(quantity, state);
	}

	/**
	 * The state the relationship passes to its output: its input's state, turned round
	 * (INCREASING to DECREASING and back) by a negative relationship (I-, Q-, C-).
	 */
	public String getEffect(Model model, Instance relationship) {
		Instance input = model.findInstance(relationship.input());
		String state = DEFAULT;
		if (input != null && !input.state().equals("")) {
			state = input.state();
		}
		if (relationship.typep(IMINUS) || relationship.typep(QPROPMINUS) || relationship.typep(CMINUS)) {
			if (state.equalsIgnoreCase(INCREASING)) state = DECREASING;
			else if (state.equalsIgnoreCase(DECREASING)) state = INCREASING;
		}
		return state;
	}

	/**
	 * Called once for each quantity the simulation settles, after its state is set; controllers
	 * show it.
	 */
	public void finalizeState(Instance attribute, String state) {
		QRGutils.debug("VModel.finalizeState", attribute.name() + " = " + state);
	}
}
