package edu.prinotra.vmodel;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.PList;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Instance extends PList
implements Cloneable, Serializable, VModelConstants, XMLio.XMLable, CMLio.CMLable {

	public transient Peer peer = null; // Pointer to local peer image if it has one
	public Model model = null; // Pointer to root model
	public Instance geneticParent = null;// Pointer to parent instance
	public Vector parents = null;//Parent instances

	public transient int mark = 0; // Traversal marker

	protected static long sessionCount = 0; // Session ID counter

	public Instance () {//Uninitialized
		super();
		id(composeUniqueIdentifier());
	}

	public Instance (Instance custom) {//Clone
		this();
		//Keep our own freshly composed ID
		String id = id();
		plist(copyKeyValuePairs(custom).plist());
		// Restoring the saved ID must come after plist(), since the copied slots include the
		// source's "ID" value.
		id(id);
	}

	public Instance (Definition definition) {//Uninitialized
		this();
		// Unlike the clone constructor, this copies the definition's slots over the fresh ID, so
		// any "ID" the definition carries wins.
		plist(copyKeyValuePairs(definition).plist());
	}

	public Instance (Model parentModel, Instance definition) {
		this(definition);
		model(parentModel);
		geneticParent(definition);
		// Only parameters and rates get a default initial state and a one-element reasons list;
		// relationships and other types keep whatever slots they copied.
		if (typep("ATTRIBUTE") || typep("PROCESSRATE")) {
			// An empty initial reason is taken to mean the parameter was never set up, so both the
			// initial state and the reason are overwritten together.
			if (initialReason().equals("")) {
				//Uninitialized parameters start out "UNCHANGED"
				//by default assumption.
				initialState("UNCHANGED");
				initialReason("DEFAULTASSUMPTION");
			}
			//Reset the reasons so that they can start to build
			//from the initial reason.
			state(initialState());
			// A new Vector replaces any reasons copied from the definition, so the instance never
			// shares the definition's reasons list.
			reasons(new Vector()).addElement(initialReason());
			if (predictedState().equals("")) {
				predictedState("UNKNOWN");
			}
		}
		else {
			if (typep("CAUSES")) {
				// Here the test is on the initial state, not the initial reason as for parameters,
				// so a state with no reason keeps its empty reason.
				if (initialState().equals("")) {
					//An influencer should start in the "NORMAL" state so that influences can have an effect.
					initialState("NORMAL");
					initialReason("DEFAULTASSUMPTION");
				}
				state(initialState());
				reasons(new Vector()).addElement(initialReason());
			}
		}
	}

	/**
	 * The test is case-insensitive on id, name, category and type, but the chain lookups use
	 * contains(), which compares case-sensitively.
	 */
	public boolean typep(String typename) {//answers true if this object inherits from type typename.
		//The type argument may also optionally be a Java class name
		if (id().equalsIgnoreCase(typename) ||
			name().equalsIgnoreCase(typename) ||
			category().equalsIgnoreCase(typename) ||
			type().equalsIgnoreCase(typename) ||//immediate type name
			typeChain().contains(typename) ||//all ancestor ids
			typeNameChain().contains(typename) ||//all ancestor type names
			Otypep(typename) || Jtypep(typename)) return true;
		return false;
	}

	public boolean Jtypep(String typename) {//answers true if this object's Java class is or inherits from typename.
		boolean ok = Jtype().equalsIgnoreCase(typename);
		if (!ok) {
			try {
				// A type name that is not a loadable class name throws, and either exception
				// counts as "not this type".
				ok = Class.forName(typename).isInstance(this);
			}
			catch (ClassNotFoundException e) {
				ok = false;
			}
			catch (IllegalArgumentException e) {
				ok = false;
			}
		}
		return ok;
	}

	public boolean Otypep(String typename) {//answers true if this object's QP type is typename.
		boolean ok = Otype().equalsIgnoreCase(typename);
		return ok;
	}

	public Peer peer() {
		return this.peer;
	}

	public Peer peer(Peer peer) {
		return this.peer = peer;
	}

	public Model model() {
		return model;
	}

	public Model model(Model model) {
		return this.model = model;
	}

	public String definitionID() {
		return getString("DEFINITIONID");
	}

	public String definitionID(String definitionID) {
		return (String)set("DEFINITIONID", definitionID);
	}

	//////////////////////////////////////////////////////////////////////
	//The current genetic parent
	//////////////////////////////////////////////////////////////////////
	public Instance geneticParent() {
		return geneticParent;
	}

	public Instance geneticParent(Instance inst) {
		return this.geneticParent = inst;
	}

	///////////////////////////////////////////////////////////////////////////////
	//The set of parent instances
	///////////////////////////////////////////////////////////////////////////////
	public Vector parents() {
		// Created on first use, so callers never receive null from this accessor.
		if (parents == null) parents = new Vector();
		return parents;
	}

	public String id() {
		return getString("ID");
	}

	public String id(String name) {
		return (String)set("ID", name);
	}

	public String name() {
		return getString("NAME");
	}

	public String name(String name) {
		return (String)set("NAME", name);
	}

	public String documentation() {
		return getString("DOCUMENTATION");
	}

	public String documentation(String documentation) {
		return (String)set("DOCUMENTATION", documentation);
	}

	public String helpURL() {
		return getString("HELPURL");
	}

	public String helpURL(String helpURL) {
		return (String)set("HELPURL", helpURL);
	}

	public String icon() {
		return getString("ICON");
	}

	public String icon(String icon) {
		return (String)set("ICON", icon);
	}

	//Complete Category Path Including Me
	public String category() {
		return getString("CATEGORY");
	}

	public String category(String category) {
		return (String)set("CATEGORY", category);
	}

	//Immediate Base ID
	public String type() {
		return getString("TYPE");
	}

	public String type(String id) {
		return (String)set("TYPE", id);
	}

	//The explicit user entered name
	public String typeName() {
		return getString("TYPENAME");
	}

	public String typeName(String typename) {
		return (String)set("TYPENAME", typename);
	}

	// Complete Chain of Types for THIS object - used by typep()
	public Vector typeChain() {
		return getVector("TYPECHAIN");
	}

	public Vector typeChain(Vector tNames) {
		return (Vector)set("TYPECHAIN", tNames);
	}

	//Complete Chain Human Names for type checking at the QRG level
	public Vector typeNameChain() {
		return getVector("SUBCLASSOF");
	}

	public Vector typeNameChain(Vector tNames) {
		return (Vector)set("SUBCLASSOF", tNames);
	}

	public String Otype() {
		return getString("QPTYPE");
	}

	public String Otype(String type) {
		return (String)set("QPTYPE", type);
	}

	public String Jtype() {
		return this.getClass().getName();
	}

	public Vector connections() {
		return getVector("CONNECTIONS");
	}//links list

	public Vector connectors() {
		return getVector("CONNECTORS");
	}//connected list

	public String input() {
		return getString("INPUT");
	}

	public String input(String inputName) {
		return (String)set("INPUT", inputName);
	}

	public String output() {
		return getString("OUTPUT");
	}

	public String output(String outputName) {
		return (String)set("OUTPUT", outputName);
	}

	public Vector causalInputs() {
		return getVector("CAUSALINPUTS");
	}

	public Vector causalOutputs() {
		return getVector("CAUSALOUTPUTS");
	}

	public Vector inputs() {
		return getVector("INPUTS");
	}

	public Vector outputs() {
		return getVector("OUTPUTS");
	}

	//The state the user predicted, compared against the actual state in checkPrediction()
	public String predictedState() {
		return getString("TARGET");
	}

	public String predictedState(String state) {
		return (String)set("TARGET", state);
	}

	public String state() {
		return getString("STATE");
	}

	public String state(String state) {
		return (String)set("STATE", state);
	}

	public Vector reasons() {
		return getVector("REASONS");
	}

	public Vector reasons(Vector reasons) {
		return (Vector)set("REASONS", reasons);
	}

	public String initialState() {
		return getString("INITIALSTATE");
	}

	public String initialState(String initialState) {
		return (String)set("INITIALSTATE", initialState);
	}

	public String initialReason() {
		return getString("INITIALREASON");
	}

	public String initialReason(String reason) {
		return (String)set("INITIALREASON", reason);
	}

	public String notes() {
		return getString("NOTES");
	}

	public String notes(String notes) {
		return (String)set("NOTES", notes);
	}

	VModel.VMController controller() {
		return VModel.controller();
	}

	public Vector parentInstances() {
		return getVector("PARENTINSTANCES");
	}

	public Vector parentInstances(Vector parentInstances) {
		return (Vector)set("PARENTINSTANCES", parentInstances);
	}

	public Vector childInstances() {
		return getVector("CHILDINSTANCES");
	}

	public Vector childInstances(Vector childInstances) {
		return (Vector)set("CHILDINSTANCES", childInstances);
	}

	public void addChild(Instance child) {
		//remove first so the links are not duplicated
		child.parentInstances().removeElement(this);
		child.parentInstances().addElement(this);
		childInstances().removeElement(child);
		childInstances().addElement(child);
	}

	public void removeChild(Instance child) {
		if (child != null) {
			child.parentInstances().removeElement(this);
		}
		// This runs even for a null child, which drops any null entry from the child list.
		childInstances().removeElement(child);
	}

	public Enumeration children() {
		//make a vector of actual children,
		//skipping any null entries.
		Vector newChildren = new Vector();
		Instance child = null;
		// The child list may hold null entries, and callers get a copy of it with those entries
		// skipped.
		for (Enumeration e = childInstances().elements(); e.hasMoreElements(); ) {
			child = (Instance)e.nextElement();
			if (child != null) newChildren.addElement(child);
		}
		return newChildren.elements();
	}

	//////////////////////////////////////////////////////////////////////////////////
	//Graph and Scenario Management
	//////////////////////////////////////////////////////////////////////////////////
	public String composeUniqueIdentifier() {
		// The ID joins the session counter, the current time in ms, the identity hash and a random
		// letter in A to Y. Example: "VMODEL-3-1000000-12345-K". sessionCount is static, is not
		// synchronized and starts again at 0 in each run.
		String uniqueID = "VMODEL" + "-" + (sessionCount++);
		uniqueID += "-" + new Date().getTime();
		uniqueID += "-" + hashCode();
		// 65.0 + 25 * random() lies in [65, 90), so the cast yields 'A'..'Y' and never 'Z'.
		uniqueID += "-" + ((char)(65.0 + 25 * Math.random()));
		return uniqueID;
	}

	//////////////////////////////////////////////////////////////////////
	//CML storage and I/O Interface
	//////////////////////////////////////////////////////////////////////
	public String CMLcommand() {
		return "defInstance";
	}

	public String toCML() {//For CMLio
		String str = "";
		// ID, Otype and type are written first, so ID is skipped in the loop below, but Otype and
		// type may appear again as keys of their own.
		str = "(" + CMLcommand() + " " + id(); //(defInstance harvester-9
		//Do ID early and manually rather than 2x from Vector
		str += QRGutils.eol() + "   :Otype " + Otype();//QP type - not Java type of the object
		str += QRGutils.eol() + "   :type " + type();//Immediate Def Object ID ... not type name
		KeyValuePair kvp;
		for (Enumeration e = keyValuePairs().elements(); e.hasMoreElements(); ) {
			kvp = (KeyValuePair)e.nextElement();
			if (!kvp.key().equalsIgnoreCase(("ID"))) {
				// Vector elements are written space-separated inside parentheses and unquoted,
				// with no escaping.
				if (kvp.value() instanceof Vector) {
					str += QRGutils.eol() + "   :" + kvp.key() + " ("; //:designators (
					Enumeration values = ((Vector)kvp.value()).elements();
					while (values.hasMoreElements()) {
						str += values.nextElement();
						if (values.hasMoreElements()) {
							str += " ";
						}
					}
					str += ")";
				}
				else if (kvp.key().equalsIgnoreCase("REFERENCE")) {
					str += QRGutils.eol() + "   :" + kvp.key() + " " + kvp.value(); //unquoted reference
				}
				else {
					// Plain values are quoted, with backslash and double quote escaped.
					str += QRGutils.eol() + "   :" + kvp.key() + " \"" + String.valueOf(kvp.value()).replace("\\", "\\\\").replace("\"", "\\\"") + "\""; //:address \"foo\"
				}
			}
		}
		str += ")";

		str += QRGutils.eol();
		return str;
	}

	public void exportCML(String filename) {
		CMLio.save(QRGutils.QRGuserpath() + filename + "." + "cml", this);
	}

	//////////////////////////////////////////////////////////////////////
	//XML Storage and I/O Interface
	//////////////////////////////////////////////////////////////////////
	public String xmlDef() { // returns a DTD for validation
		String typename = "Instance";
		String dtd = "";
		String aType = "CDATA";
		String attributeDefault = "#REQUIRED";
		dtd += "<!DOCTYPE " + typename + " [\r\n";
		dtd += "<!ELEMENT " + typename + " EMPTY >\r\n";
		KeyValuePair kvp;
		//One attribute per key, Vectors included
		for (Enumeration e = keyValuePairs().elements(); e.hasMoreElements(); ) {
			kvp = (KeyValuePair)e.nextElement();
			// Each key gives a #REQUIRED CDATA attribute, even Vector keys, which stringify writes
			// as nested elements and not as attributes.
			dtd += "<!ATTLIST " + typename + " " + (kvp.key()).toUpperCase() + " " + aType + " " + attributeDefault + " >\r\n";
		}
		dtd += "]>";
		return dtd;
	}

	public String xmlify() {
		return stringify();
	}

	public void exportXML(String filename) {
		XMLio.save(QRGutils.QRGuserpath() + filename + "." + "xml", this);
	}

	public void XMLioObjectInit(Vector kVPs, Vector vecElems) { //For XMLio
		String tag;
		Vector value;
		// The key/value pairs must be set before the loop, because getVector(tag) fills slots that
		// are already present.
		keyValuePairs(kVPs);
		//Rebuild the Vector slots from their elements
		for (Enumeration e = vecElems.elements(); e.hasMoreElements(); ) {
			Object element = e.nextElement();
			if (element instanceof VectorElement) {
				VectorElement velm = (VectorElement)element;
				tag = velm.getString("TAG");
				value = getVector(tag);
				// Each nested element adds one value to the Vector named by its TAG, so repeated
				// tags rebuild the list in order.
				value.addElement(velm.get("VALUE"));
			}
		}
	}

	public String stringifyKeyValuePairs(int indent) {
		String str = "";
		KeyValuePair kVP = null;
		if (keyValuePairs() != null) {
			for (int i = 0; i < keyValuePairs().size(); i++) {
				kVP = (KeyValuePair)keyValuePairs().elementAt(i);
				// Vector values are left out here; stringify writes them as nested elements.
				if (!(kVP.value() instanceof Vector)) {
					// The test is on i, not on output already written, so if the first pair is a
					// Vector, the first scalar starts on a new line instead of after a space.
					if (i > 0) {
						str += QRGutils.eol() + QRGutils.space(indent);
					}
					else {
						str += " ";
					}
					str += kVP;
				}
			}
			return str;
		}
		return str;
	}

	public String stringify(int indent) { //For XMLio
		String str = "";
		//for the vectors
		String tag;
		PList pl;
		Object lObj;
		// One VectorElement is reused for every nested value, with TAG and VALUE overwritten each
		// time.
		pl = new VectorElement();
		boolean empty = true;
		String startTag = QRGutils.space(indent) + "<" + "Instance";
		String closeTag = " >";
		// The indent lines wrapped attributes up one column past "<Instance", so they align under
		// the first attribute.
		startTag += stringifyKeyValuePairs(startTag.length() + 1); // Length of "<Instance" + 1 for the space
		for (Enumeration e = keyValuePairs().elements(); e.hasMoreElements(); ) {
			KeyValuePair kvp = (KeyValuePair)e.nextElement();
			if (kvp.value() instanceof Vector) {
				// Any non-empty Vector forces the open/close tag form; otherwise the element
				// self-closes.
				if (!((Vector)kvp.value()).isEmpty()) {
					empty = false;
					break;
				}
			}
		}
		// Nested elements are indented 3 more columns, and the closing tag below subtracts the 3
		// again.
		indent = indent + 3;
		if (!empty) {
			str = startTag + closeTag + QRGutils.eol();
			//Write each Vector element as a nested element
			for (Enumeration e = keyValuePairs().elements(); e.hasMoreElements(); ) {
				KeyValuePair kVP = (KeyValuePair)e.nextElement();
				if (kVP.value() instanceof Vector) {
					for (Enumeration enum1 = ((Vector)kVP.value()).elements(); enum1.hasMoreElements(); ) {
						lObj = enum1.nextElement();
						tag = kVP.key();
						pl.set("TAG", tag);
						pl.set("VALUE", lObj);
						str += QRGutils.space(indent) + pl.toString();
					}
				}
			}
			return str += QRGutils.space(indent - 3) + "</" + "Instance" + ">" + QRGutils.eol();
		}
		str = startTag + " />" + QRGutils.eol();
		return str;
	}

	public String stringify() {
		return stringify(0);
	}

	public String toString(int indent) {
		return stringify(indent);
	}

	public String toString() {
		// toString returns only the ID, which lets Vectors of instances print as ID lists in CML.
		return id();
	}

	public boolean checkInstance() {
		boolean ok = true;
		Instance toObj = null;
		Instance fromObj = null;
		boolean debug = false;

		if (typep("RELATIONSHIP")) {
			// A missing endpoint ID leaves the matching object null, which Errors #0 and #1
			// report.
			if (input() != null && !input().equalsIgnoreCase("")) {
				fromObj = model().findInstance(input());//endpoint may have been deleted.
			}
			if (output() != null && !output().equalsIgnoreCase("")) {
				toObj = model().findInstance(output());
			}

			//Make sure object has a connection from
			if (debug) QRGutils.debug("Instance.checkInstance", "Check #0");
			if (fromObj == null) {
				problems("Error #0", "This relationship is not connected to an input.");
				ok = false;
			}

			//Make sure object has a connection to
			if (debug) QRGutils.debug("Instance.checkInstance", "Check #1");
			if (toObj == null) {
				problems("Error #1", "This relationship is not connected to an output.");
				ok = false;
			}

			//Make sure object is not connected to itself
			if (debug) QRGutils.debug("Instance.checkInstance", "Check #2");
			if (fromObj != null && toObj != null && toObj == fromObj) {
				problems("Error #2", "The input and output of this relationship are the same.");
				ok = false;
			}

			//Make sure influences only connect processes with parameters
			if (typep("DIRECTINFLUENCE")) {
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #3"); //Only I can affect
				if (!(fromObj != null && toObj != null && (fromObj.typep("PROCESSRATE") || fromObj.typep("RATE")))) {
					problems("Error #3", "Only a process " + typeName() + " something.");
					ok = false;
				}

				if (debug) QRGutils.debug("Instance.checkInstance", "Check #4"); //I can only affect quants and rates
				if (!(fromObj != null && toObj != null && (fromObj.typep("PROCESSRATE") || fromObj.typep("RATE")) &&
					  (toObj.typep("QUANTITY-ATTRIBUTE") || toObj.typep("PROCESSRATE")))) {
					problems("Error #4", typeName() + " can only connect a process with a rate and a parameter.");
					ok = false;
				}
			}
			else if (typep("INDIRECTINFLUENCE")) { // Affect me or I only affect other effects
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #5");
				if (!(fromObj != null && toObj != null && !(toObj == fromObj) &&
					  (fromObj.typep("QUANTITY-ATTRIBUTE") || fromObj.typep("PROCESSRATE")) &&
					  (toObj.typep("QUANTITY-ATTRIBUTE") || toObj.typep("PROCESSRATE")))) {
					problems("Error #5", typeName() + " can only come from or go " +
								"to parameters or processes with rates.");
					ok = false;
				}
			}
			//Make sure touches, contains, and is part of are between two non-processes.
			else if (typep("TOUCHES") || typep("CONTAINS") || typep("IS-PART-OF")) {
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #6");
				if (!(fromObj != null && toObj != null && !(toObj == fromObj) &&
					  (fromObj.typep("ENTITY") && !fromObj.typep("PROCESS")) &&
					  (toObj.typep("ENTITY") && !toObj.typep("PROCESS")))) {
					problems("Error #6", typeName() + " must be connected between two " +
								"things, multiple things, or substances.");
					ok = false;
				}
			}
			else if (typep("DOES")) {
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #7");
				if (!(fromObj != null && fromObj.typep("ENTITY") && !fromObj.typep("PROCESS"))) {
					problems("Error #7", "The does arrow should start at a thing, multiple thing or substance.");
					ok = false;
				}

				if (debug) QRGutils.debug("Instance.checkInstance", "Check #8");
				// Errors #8 and #8.5 are exclusive: #8 when the target is not a process, #8.5 when
				// there is no target.
				boolean toProcess = (toObj != null) && (toObj.typep("PROCESS"));
				if (toObj != null && toProcess == false) {
					problems("Error #8", "Nothing can do a " + toObj.typeName());
					ok = false;
				}
				else if (toProcess == false) {
					problems("Error #8.5", "Does must be go to to a Process.");
					ok = false;
				}
			}
			else if (typep("HAS-ATTRIBUTE")) { // Object to attribute
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #9");
				if (!(fromObj != null && toObj != null && !(toObj == fromObj) &&
					  fromObj.typep("ENTITY") &&
					  toObj.typep("ATTRIBUTE"))) {
					problems("Error #9",
							 "Has-Attribute can only connect a thing, multiple thing, " +
							 "substance, or process with a parameter.");
					ok = false;
				}
			}
			else if (typep("HAS-PARTICIPANT")) {// Process to object
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #10");
				if (!(fromObj != null && toObj != null && !(toObj == fromObj) &&
					  fromObj.typep("PROCESS") &&
					  toObj.typep("ENTITY") && !toObj.typep("PROCESS"))) {
					problems("Error #10", "Has-Participant can only connect a process with a thing, multiple thing, or substance.");
					ok = false;
				}
			}
			else if (typep("PARTICIPATESIN")) {
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #11");
				if (!(fromObj != null && toObj != null && !(toObj == fromObj)
					  && fromObj.typep("ENTITY") && !fromObj.typep("PROCESS") &&
					  toObj.typep("PROCESS"))) {
					problems("Error #11", "Participates-In can only connect a thing, multiple thing, or substance with a process.");
					ok = false;
				}
			}
			else if (typep("CONSTRAINT")) { //Comparer
				if (debug) QRGutils.debug("Instance.checkInstance", "Check #12");

				if (!(fromObj != null && toObj != null && !(toObj == fromObj) &&
					  fromObj.typep("QUANTITY-ATTRIBUTE") &&
					  toObj.typep("QUANTITY-ATTRIBUTE"))) {
					problems("Error #12", "A comparer can only connect two parameters.");
					ok = false;
				}
			}
		}
		else if (typep("QUANTITY-ATTRIBUTE") || typep("PROCESSRATE")) {
			Vector increasers = new Vector();
			Vector eqInfluencers = new Vector();
			Instance instance = null;
			String parameterID = "";
			for (Enumeration e = causalInputs().elements(); e.hasMoreElements(); ) {
				parameterID = (String)e.nextElement();
				// causalInputs holds instance IDs, and an ID with no instance in the model is
				// ignored.
				if (parameterID != null) {
					instance = model().findInstance(parameterID);
					if (instance != null) {
						if (instance.typep("DIRECTINFLUENCE")) {
							increasers.addElement(instance);
						}
						if (instance.typep("INDIRECTINFLUENCE")) {
							eqInfluencers.addElement(instance);
						}
					}
				}
			}
			//A parameter cannot take both kinds of influence as input
			if ((increasers.size() > 0) && (eqInfluencers.size() > 0)) {
				problems("Error #13", name() +
							" cannot have both an influences and a increases or decreases as input at the same time.");
				ok = false;
			}
		}
		// The bug mark follows the problems list, which can still hold problems from earlier
		// checks unless clearProblems() was called first.
		if (problems().isEmpty()) {
			model.clearbugs(this);
		}
		else { // Mark that there is a problem with this object.
			model().setbugs(this);
		}
		return ok;
	}

	public boolean checkPrediction() {
		boolean correct = false;
		//if user predicted up and it is up then ok...and vice versa.
		correct = !predictedState().equalsIgnoreCase("UNKNOWN") && !state().equalsIgnoreCase("UNCHANGED")
			&& predictedState().equalsIgnoreCase(state());
		if (!correct && !predictedState().equalsIgnoreCase("UNKNOWN") && !state().equalsIgnoreCase("UNCHANGED")) {
			problems("Error #21", "You predicted that " + name() + " would be " + predictedState() + " but instead it is " + state());
		}
		return correct;
	}

	public void clearProblems() {
		set("PROBLEMS", new Vector());
	}

	public Vector problems() {
		return getVector("PROBLEMS");
	}

	public Vector problems(String code, String message) { // Add a problem to problem slot, if not there already.
		Vector probs = problems();
		// Problems are stored as code/message pairs in one flat Vector, and the code check keeps
		// each error from being added twice.
		if (!probs.contains(code)) {
			probs.addElement(code);
			probs.addElement(message);
		}
		// The owning model is marked buggy on every call, even when the problem was already
		// recorded.
		model().setbugs(this);
		return probs;
	}

	public void updatePeer() {//Let the peer, if any, update itself.
		if (peer() != null) {
			peer().updatePeer();
		}
	}
}
