/*
 * Drives VModel through one fresh model per test and checks how simulation carries states along
 * causal links, how connecting keeps both ends' lists in step, and how library definitions are
 * copied, saved and loaded. setUp builds a VModel whose finalizeState only records each attribute
 * in call order, installs it as controller, attaches preferences, loads the ontology and makes the
 * model. The helpers add and assume build named quantities with assumed starting states. One test
 * starts the whole program in a child JVM and reads its output.
 */
package edu.prinotra.vmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.prinotra.utils.QRGutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class VModelTest implements VModelConstants {

	VModel vmodel;
	Model model;
	/**
	 * JUnit makes a new test object per test, so this list starts empty each time.
	 */
	Vector finalized = new Vector();

	@Before
	public void setUp() {
		// The override records the attribute and does nothing else, so the order of finalizing can
		// be checked.
		vmodel = new VModel() {
			public void finalizeState(Instance attribute, String state) {
				finalized.addElement(attribute);
			}
		};
		// Same setup order as in ModelBugsTest: controller, preferences and ontology come before
		// makeModel.
		VModel.controller(vmodel);
		new VModelPreferences(vmodel);
		vmodel.ontology();
		model = vmodel.makeModel(true);
	}

	Instance add(Definition definition, String name) {
		Instance result = (Instance)vmodel.addDefinition(model, definition).elementAt(0);
		// The false argument is passed as the other tests in this file pass it.
		vmodel.rename(model, result, name, false);
		return result;
	}

	/**
	 * An initial state with USERASSUMPTION as its reason marks the quantity as a starting point
	 * for simulation.
	 */
	Instance assume(Instance quantity, String state) {
		quantity.initialState(state);
		quantity.initialReason(USERASSUMPTION);
		return quantity;
	}

	/** The windowless TestController started as the program starts: built, simulated, logged, quit. */
	@Test
	public void testControllerRun() throws Exception {
		// The child runs in a temporary folder, also its user.home, holding copies of vmodel.ini,
		// vmodel.dat and test.vmp, so it reads and writes there.
		File dir = Files.createTempDirectory("vmodel-run").toFile();
		File root = new File(System.getProperty("user.dir"));
		Files.copy(new File(root, "vmodel.ini").toPath(), new File(dir, "vmodel.ini").toPath());
		new File(dir, "resources/projects").mkdirs();
		Files.copy(new File(root, "resources/vmodel.dat").toPath(), new File(dir, "resources/vmodel.dat").toPath());
		Files.copy(new File(root, "resources/projects/test.vmp").toPath(), new File(dir, "resources/projects/test.vmp").toPath());
		// Starts VModel.main with test.vmp on this test's class path, headless so no window is
		// needed.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-Djava.awt.headless=true", "-Duser.home=" + dir.getPath(),
			"-cp", System.getProperty("java.class.path"), "edu.prinotra.vmodel.VModel", "test.vmp");
		pb.directory(dir);
		// Errors go into the same stream, and the loop reads it to the end before waitFor, so the
		// child cannot stall on a full output pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		StringBuffer out = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String line = in.readLine(); line != null; line = in.readLine()) out.append(line).append('\n');
		// Exit code 0 is required; on failure the whole output is shown.
		assertEquals(out.toString(), 0, p.waitFor());
		assertTrue(out.toString(), out.indexOf("TestController.go CML model=(defInstance") >= 0);
		assertTrue(out.indexOf(":NAME \"Rate of Heat Exchange\"") >= 0);
		assertTrue(out.indexOf(":STATE \"UNCHANGED\"") >= 0);
		assertTrue(out.indexOf("TestController.go myLibrary=") >= 0);
		assertTrue(out.indexOf("Be seeing you!") >= 0);
	}

	/** A positive link passes the state on, a negative one turns it round; hooks run. */
	@Test
	public void linksPassOrTurnState() {
		// Trace: Rate is assumed INCREASING; iMinus turns it to DECREASING in Heat, iPlus passes
		// INCREASING to Other, and qpropMinus turns Heat's DECREASING into INCREASING in Level.
		Instance rate = assume(add(BaseOntology.rate, "Rate"), INCREASING);
		Instance heat = add(BaseOntology.amount, "Heat");
		Instance other = add(BaseOntology.amount, "Other");
		Instance level = add(BaseOntology.level, "Level");
		vmodel.connect(model, BaseOntology.iMinus, rate, heat);
		vmodel.connect(model, BaseOntology.iPlus, rate, other);
		vmodel.connect(model, BaseOntology.qpropMinus, heat, level);
		assertTrue(vmodel.simulate(model));
		assertEquals(INCREASING, rate.state());
		assertEquals(DECREASING, heat.state());
		assertEquals(INCREASING, other.state());
		assertEquals(INCREASING, level.state());
		// All four quantities are finalized, the assumed Rate first.
		assertEquals(4, finalized.size());
		assertSame(rate, finalized.elementAt(0));
	}

	/** Disagreeing inputs give AMBIGUOUS; DOMINANT decides; NEGLIGABLE is left out. */
	@Test
	public void disagreeingInputs() {
		Instance up = assume(add(BaseOntology.amount, "Up"), INCREASING);
		Instance down = assume(add(BaseOntology.amount, "Down"), DECREASING);
		Instance target = add(BaseOntology.amount, "Target");
		Instance plus = vmodel.connect(model, BaseOntology.qpropPlus, up, target);
		Instance minus = vmodel.connect(model, BaseOntology.qpropPlus, down, target);
		vmodel.simulate(model);
		// One INCREASING and one DECREASING input over positive links cancel out into AMBIGUOUS.
		assertEquals("AMBIGUOUS", target.state());

		// Marking the link from Up DOMINANT lets its INCREASING win over Down.
		plus.initialState(DOMINANT);
		vmodel.simulate(model);
		assertEquals(INCREASING, target.state());

		plus.initialState(NORMAL);
		// Plus goes back to NORMAL and minus is NEGLIGABLE, so only Up counts and the result is
		// still INCREASING.
		minus.initialState(NEGLIGABLE);
		vmodel.simulate(model);
		assertEquals(INCREASING, target.state());
	}

	/** Without causal links the states stay as assumed. */
	@Test
	public void noLinksKeepAssumptions() {
		Instance assumed = assume(add(BaseOntology.amount, "Assumed"), DECREASING);
		Instance plain = add(BaseOntology.amount, "Plain");
		// isGreaterThan is not a causal link, so Plain gets nothing and stays DEFAULT.
		vmodel.connect(model, BaseOntology.isGreaterThan, assumed, plain);
		vmodel.simulate(model);
		assertEquals(DECREASING, assumed.state());
		assertEquals(DEFAULT, plain.state());
	}

	/** Connecting, re-attaching and disconnecting keep both ends' lists right. */
	@Test
	public void connectAndDisconnect() {
		Instance thing = add(BaseOntology.entity, "Pot");
		Instance heat = add(BaseOntology.amount, "Heat");
		Instance temperature = add(BaseOntology.amount, "Temperature");
		Instance has = vmodel.connect(model, BaseOntology.hasAttribute, thing, heat);
		// The link id goes into the outputs of the first end and the inputs of the second, and
		// Heat becomes a child of the Pot.
		assertTrue(thing.outputs().contains(has.id()));
		assertTrue(heat.inputs().contains(has.id()));
		assertTrue(thing.childInstances().contains(heat));
		Instance q = vmodel.connect(model, BaseOntology.qpropPlus, heat, temperature);
		// causalOutputs holds the link instance itself, while causalInputs holds its id.
		assertTrue(heat.causalOutputs().contains(q));
		assertTrue(temperature.causalInputs().contains(q.id()));

		// Reattaching the existing link to Temperature moves it off Heat; the Pot keeps one
		// output, not two.
		vmodel.connect(model, has, thing, temperature);
		assertFalse(heat.inputs().contains(has.id()));
		assertFalse(thing.childInstances().contains(heat));
		assertTrue(temperature.inputs().contains(has.id()));
		assertEquals(1, thing.outputs().size());

		// Null ends detach the link: its input becomes empty and both ends drop it from their
		// lists.
		vmodel.connect(model, q, null, null);
		assertEquals("", q.input());
		assertFalse(heat.causalOutputs().contains(q));
		assertFalse(temperature.causalInputs().contains(q.id()));
		assertFalse(heat.outputs().contains(q.id()));

		vmodel.removeInstance(model, thing);
		// Removing the Pot also empties the input of the link that started at it.
		assertEquals("", has.input());
		assertFalse(model.instances().contains(thing));
	}

	/** A library definition brings copies of the children and of the links between them. */
	@Test
	public void addDefinitionCopiesChildrenAndLinks() {
		Instance thing = add(BaseOntology.entity, "Pot");
		Instance heat = add(BaseOntology.amount, "Heat");
		Instance temperature = add(BaseOntology.amount, "Temperature");
		vmodel.connect(model, BaseOntology.hasAttribute, thing, heat);
		vmodel.connect(model, BaseOntology.hasAttribute, thing, temperature);
		vmodel.connect(model, BaseOntology.qpropPlus, heat, temperature);
		// The library definition for an entity goes into myEntities.
		Definition library = vmodel.addToLibrary(model, thing);
		assertTrue(vmodel.myEntities().elements().contains(library));

		Vector added = vmodel.addDefinition(model, library);
		// 6 = the Pot, Heat and Temperature copies plus copies of the two hasAttribute links and
		// the qprop link.
		assertEquals(6, added.size());
		Instance copy = (Instance)added.elementAt(0);
		assertEquals("Pot", copy.name());
		Instance copyHeat = null;
		Instance copyTemperature = null;
		for (Enumeration e = copy.children(); e.hasMoreElements(); ) {
			Instance child = (Instance)e.nextElement();
			if (child.name().equals("Heat")) copyHeat = child;
			if (child.name().equals("Temperature")) copyTemperature = child;
		}
		assertNotNull(copyHeat);
		assertNotNull(copyTemperature);
		assertTrue(copyHeat != heat && model.instances().contains(copyHeat));
		assertEquals(1, copyHeat.causalOutputs().size());
		Instance copyQ = (Instance)copyHeat.causalOutputs().elementAt(0);
		assertEquals(copyTemperature.id(), copyQ.output());
		assertTrue(copyTemperature.causalInputs().contains(copyQ.id()));
		// The original Heat still has one causal output, so copying left the source links alone.
		assertEquals(1, heat.causalOutputs().size());
	}

	/** A personal library is saved under the user's folder and loaded back; a missing one is empty. */
	@Test
	public void personalLibrarySavedAndLoaded() throws Exception {
		// The user path is global state, so it is kept here and restored in finally for the tests
		// that follow.
		String oldPath = QRGutils.QRGuserpath();
		File dir = Files.createTempDirectory("vmodel-user").toFile();
		try {
			QRGutils.QRGuserpath(dir.getPath() + "/");
			Instance process = add(BaseOntology.process, "Heat Flow");
			Definition library = vmodel.addToLibrary(model, process);
			Ontology processes = vmodel.myProcesses();
			// Saves the processes library under the temporary user folder.
			processes.save("myProcesses");

			// No mySubstances file was saved, yet the library it ends up with is not null and is
			// listed in myLibrary.
			Ontology missing = vmodel.mySubstances((Ontology)Ontology.load("mySubstances"));
			assertNotNull(missing);
			assertTrue(vmodel.myLibrary().elements().contains(missing));

			// Loading replaces the old processes library in myLibrary with the loaded one, which
			// still holds the "Heat Flow" definition.
			vmodel.myProcesses((Ontology)Ontology.load("myProcesses"));
			Ontology loaded = vmodel.myProcesses();
			assertTrue(loaded != processes);
			assertTrue(vmodel.myLibrary().elements().contains(loaded));
			assertFalse(vmodel.myLibrary().elements().contains(processes));
			boolean found = false;
			for (Enumeration e = loaded.children(); e.hasMoreElements(); ) {
				Object element = e.nextElement();
				if (element instanceof Definition && ((Definition)element).name().equals("Heat Flow")) found = true;
			}
			assertTrue(found);
		} finally {
			QRGutils.QRGuserpath(oldPath);
		}
	}
}
