package edu.prinotra.vmodel.controllers.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the classic jobs rest on: its file format read back, the coach's grammar verdicts
 * (from the shipped resources2/ontology/build.ont), connect and disconnect.
 */
public class ClassicRulesTest {

	static VModel system;
	static VModelElement build;

	@BeforeClass
	public static void start() {
		QRGutils.QRGroot(new File(System.getProperty("user.dir")).getAbsolutePath() + "/");
		system = new VModel();
		system.preferences(new VModelPreferences(system));
		VModelModel.system(system);
		build = VModelElement.load(QRGutils.QRGroot() + "resources2/ontology/build.ont");
	}

	static VModelElement block(VModelModel m, String tag, String type) {
		return m.makeEntity(build.findElement(tag, type));
	}

	/** Linux is a Unix to the program (the login's platform name), not an unknown system. */
	@Test
	public void linuxCountsAsUnix() {
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Linux");
		try {
			assertEquals("Unix", QRGconstants.PLATFORM_NAMES[QRGutils.detectPlatform()]);
		} finally {
			System.setProperty("os.name", os);
		}
	}

	/** Text before the root and both DOCTYPE and XML lines are skipped; escapes and the old name decode. */
	@Test
	public void fileFormatReadBack() throws Exception {
		File f = File.createTempFile("classic", ".vmf");
		FileWriter w = new FileWriter(f);
		w.write("<?xml version = \"1.0\" encoding =\"UTF-8\" standalone = \"no\"?>\r\n"
			+ "<!DOCTYPE VMODEL SYSTEM \"vmodel.dtd\">\r\n"
			+ "<OBJECT TYPE = \"THING\" LABEL = \"Pot &amp; lid\" MOD-ELEMENT = \"TRUE\" NOTES = \"one\\ntwo\">\r\n"
			+ "   <ATTRIBUTE TYPE = \"LEVEL\" LABEL = \"Heat\" />\r\n"
			+ "</OBJECT>\r\n");
		w.close();
		VModelElement e = VModelElement.load(f.getPath());
		assertEquals("OBJECT", e.tag());
		assertEquals("Pot & lid", e.getString("LABEL"));
		assertTrue(e.getBoolean("ALLOW-CONNECTIONS"));
		assertNull(e.get("MOD-ELEMENT"));
		assertEquals("one\ntwo", e.getString("NOTES"));
		assertEquals(1, e.elements().size());
		assertEquals("Heat", ((VModelElement)e.elements().elementAt(0)).getString("LABEL"));
		f.delete();
	}

	/** A saved model loads back with its relationship joined again to the same ends (by ID). */
	@Test
	public void savedModelReconnects() throws Exception {
		VModelModel m = new VModelModel(system);
		VModelElement pot = block(m, "OBJECT", "THING");
		VModelElement water = block(m, "OBJECT", "SUBSTANCE");
		VModelElement contains = block(m, "RELATIONSHIP", "CONTAINS");
		pot.set("LABEL", "Pot");
		water.set("LABEL", "Water");
		m.addToGroup(m.modelElement(), pot);
		m.addToGroup(m.modelElement(), water);
		m.addToGroup(m.modelElement(), contains);
		m.connect(contains, pot, water);
		m.modelElement().set("PROBLEM_STATEMENT", "Why does the water get hot?");
		File f = new File(Files.createTempDirectory("classic").toFile(), "pot.vmf");
		m.savePrep();
		m.modelElement().save(f.getPath());

		VModelModel back = VModelModel.load(f.getPath());
		assertEquals("Why does the water get hot?", back.modelElement().getString("PROBLEM_STATEMENT"));
		VModelElement r = back.modelElement().findElement("RELATIONSHIP");
		assertEquals("CONTAINS", r.getString("TYPE"));
		assertEquals("Pot", r.input().getString("LABEL"));
		assertEquals("Water", r.output().getString("LABEL"));
		assertTrue(r.output().connections().contains(r));
	}

	/** Removing an object detaches every link to it and unregisters each of its parts. */
	@Test
	public void removeObjectLetsGoOfAll() {
		VModelModel m = new VModelModel(system);
		VModelElement pot = block(m, "OBJECT", "THING");
		VModelElement temperature = block(m, "ATTRIBUTE", "LEVEL");
		VModelElement heat = block(m, "ATTRIBUTE", "RATE");
		VModelElement contains = block(m, "RELATIONSHIP", "CONTAINS");
		VModelElement touches = block(m, "RELATIONSHIP", "TOUCHES");
		m.addToGroup(pot, temperature);
		m.addToGroup(pot, heat);
		m.connect(contains, pot, block(m, "OBJECT", "SUBSTANCE"));
		m.connect(touches, block(m, "OBJECT", "THING"), pot);
		m.removeObject(pot);
		assertNull(contains.input());
		assertNull(touches.output());
		assertFalse(m.allElements().contains(temperature) || m.allElements().contains(heat));
	}

	/** A link joined at one end only, then reversed, reopens joined at that end only. */
	@Test
	public void reversedHalfLinkReopensAsSaved() throws Exception {
		VModelModel m = new VModelModel(system);
		VModelElement[] e = {block(m, "OBJECT", "THING"), block(m, "OBJECT", "SUBSTANCE"), block(m, "OBJECT", "THING"),
			block(m, "RELATIONSHIP", "CONTAINS"), block(m, "RELATIONSHIP", "TOUCHES")};
		for (VModelElement x : e) m.addToGroup(m.modelElement(), x);
		e[2].set("LABEL", "Stove");
		m.connect(e[3], e[0], e[1]);
		m.connectInput(e[4], e[2]);
		m.reverse(e[4]);
		File f = new File(Files.createTempDirectory("classic").toFile(), "stove.vmf");
		m.savePrep();
		m.modelElement().save(f.getPath());

		VModelElement r = VModelModel.load(f.getPath()).modelElement().findElement(new VModelAttribute("TYPE", "TOUCHES"));
		assertNull(r.input());
		assertEquals("Stove", r.output().getString("LABEL"));
	}

	/** The coach's verdicts: categories must be allowed on each end; undirected ones both ways. */
	@Test
	public void grammarVerdicts() {
		VModelModel m = new VModelModel(system);
		VModelElement pot = block(m, "OBJECT", "THING");
		VModelElement water = block(m, "OBJECT", "SUBSTANCE");
		VModelElement temperature = block(m, "ATTRIBUTE", "LEVEL");
		VModelElement heat = block(m, "ATTRIBUTE", "RATE");
		assertTrue(m.checkConnectable(block(m, "RELATIONSHIP", "HAS"), water, temperature));
		assertFalse(m.checkConnectable(block(m, "RELATIONSHIP", "HAS"), temperature, water));
		assertTrue(m.checkConnectable(block(m, "RELATIONSHIP", "TOUCHES"), pot, water));
		assertTrue(m.checkConnectable(block(m, "RELATIONSHIP", "INCREASES"), heat, temperature));
		VModelElement increases = block(m, "RELATIONSHIP", "INCREASES");
		assertFalse(m.checkConnectableInput(increases, pot));
		assertFalse(m.checkConnectableOutput(increases, water));
		// a relationship joined at one end only is judged on that end
		m.connectInput(increases, heat);
		assertTrue(m.checkConnectable(increases));
	}

	/** Connect links both ends and records their ids; disconnect cuts both and marks them -1. */
	@Test
	public void connectAndDisconnect() {
		VModelModel m = new VModelModel(system);
		VModelElement pot = block(m, "OBJECT", "THING");
		VModelElement stove = block(m, "OBJECT", "THING");
		VModelElement touches = block(m, "RELATIONSHIP", "TOUCHES");
		m.connect(touches, stove, pot);
		assertSame(stove, touches.input());
		assertSame(pot, touches.output());
		assertEquals(stove.id(), touches.getInt("INPUT"));
		assertTrue(pot.connections().contains(touches));
		assertTrue(m.dirty());

		m.disconnect(touches);
		assertNull(touches.input());
		assertNull(touches.output());
		assertEquals(-1, touches.getInt("OUTPUT"));
		assertFalse(pot.connections().contains(touches));
		assertFalse(stove.connections().contains(touches));
	}
}
