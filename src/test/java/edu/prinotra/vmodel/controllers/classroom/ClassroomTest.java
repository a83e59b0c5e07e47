/*
 * Drives the classroom program end to end through its Swing interface. startProgram points
 * user.home at a new temporary folder, loads preferences and the classroom project, and builds the
 * Classroom controller. A second thread answers the login wizard while go() runs on the main
 * thread. Before each test, newModel clicks File > New and stores the new window and its model in
 * the static fields, which every helper then reads. Tests build diagrams with place and connect,
 * which send mouse events to the pane and peers on the event thread, then check instances, peers,
 * undo history and dialogs.
 */
package edu.prinotra.vmodel.controllers.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.ClassroomOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;
import edu.prinotra.vmodel.controllers.common.LoginWizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The classroom program started as VModel.main starts it (project classroom.vmp, a new profile
 * made in the login wizard), then driven through its menus, canvas and element menus.
 */
public class ClassroomTest {

	/**
	 * classroom is set once for the class; frame and model are replaced by newModel before each
	 * test, so helpers act on the window opened for the current test.
	 */
	static Classroom classroom;
	static ModelFrame frame;
	static Model model;

	@BeforeClass
	public static void startProgram() throws Exception {
		// user.home is changed before initUserPath is called, so the run starts from an empty home
		// folder rather than the real one.
		File home = Files.createTempDirectory("classroom-home").toFile();
		System.setProperty("user.home", home.getPath());
		// The root keeps a trailing slash, so the concatenation below yields root +
		// "resources/projects/classroom.vmp".
		QRGutils.QRGroot(new File(System.getProperty("user.dir")).getAbsolutePath() + "/");
		QRGutils.initUserPath();
		VModel vmodel = new VModel();
		VModel.preferences(new VModelPreferences(vmodel)).loadDataPrefs();
		vmodel.loadProject(QRGutils.QRGroot() + "resources/projects/classroom.vmp");
		classroom = new Classroom(vmodel);
		// the window and model are static; another test may have left its own
		classroom.currentModel(null);
		classroom.selectedWindow(null);
		VModel.controller(classroom);
		VModelPreferences.system(classroom);
		// The ontology is built only once per JVM; the tests take their palette definitions
		// (entity, amount, level, and so on) from its static fields.
		if (!ClassroomOntology.initialized) new ClassroomOntology();
		// go() is called on this thread right after, so the wizard is answered from a separate
		// thread that polls for it and then works its widgets on the event thread.
		Thread login = new Thread() {
			public void run() {
				try {
					final LoginWizard wizard = (LoginWizard)waitFor(LoginWizard.class);
					onEDT(new Runnable() { public void run() {
						// With an empty home folder "tester" has no stored profile, so after Ok
						// the wizard asks for the profile fields before Finish.
						wizard.useridWidget().setSelectedItem("tester");
						button(wizard, "Ok").doClick();
						wizard.userNameWidget().setText("Tess Tester");
						wizard.userEmailWidget().setText("tess@localhost");
						wizard.userAgeWidget().setText("12");
						wizard.finishButton().doClick();
					} });
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
		login.start();
		classroom.go();
	}

	@Before
	public void newModel() throws Exception {
		// The controller slot is static; setting it again keeps the classroom as the controller
		// even if another test class installed its own.
		VModel.controller(classroom);
		onEDT(new Runnable() { public void run() {
			classroom.menubar().menuFileNew().doClick();
		} });
		settle();
		frame = classroom.selectedWindow();
		model = frame.model();
		// The problem statement is set before switching to mode 1, because build mode refuses a
		// model without one (see modeChecksTellWhatIsMissing).
		model.set("PROBLEM_STATEMENT", "Why does the level rise?");
		frame.modechange(1);
		settle();
	}

	/** Lets the event thread run what is queued, and what that queues. */
	static void settle() throws Exception {
		// Each invokeAndWait returns only after everything queued ahead of it has run, so work
		// posted by that work gets up to four rounds to finish.
		for (int i = 0; i < 4; i++) onEDT(new Runnable() { public void run() { } });
	}

	// ------------------------------------------------------------------ helpers

	static void onEDT(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

	/**
	 * Polls every 100 ms for up to 300 tries, about 30 seconds, and returns the first showing
	 * window of the type in getWindows order; otherwise the test fails.
	 */
	static Window waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (type.isInstance(windows[j]) && windows[j].isShowing()) return windows[j];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName() + " shown");
	}

	/**
	 * Depth-first search by exact button text; returns the first match, or null when none is
	 * found.
	 */
	static AbstractButton button(Container c, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())) return (AbstractButton)children[i];
			if (children[i] instanceof Container) {
				AbstractButton b = button((Container)children[i], text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Clicks the canvas where the palette's selected definition goes, as the student does. */
	static Instance place(final Definition definition, final int x, final int y) throws Exception {
		// The new instance is taken to be appended, so it is read at the old size as its index;
		// for example, with 2 instances before, it is element 2.
		final int before = model.instances().size();
		onEDT(new Runnable() { public void run() {
			Librarian.selectedDefinition(definition);
			Component pane = frame.modelPane().componentpane();
			// The pane's mouse adapter is called directly with a press at (x, y) and no modifiers,
			// which places the definition selected in the library.
			frame.modelPane().paneMouseAdapter().mousePressed(
				new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		} });
		return (Instance)model.instances().elementAt(before);
	}

	/** Presses on a peer that is not selected, as a click on it. */
	static void press(final Instance instance, final int modifiers) throws Exception {
		// Press and release are both sent at (5, 5) in the peer's own coordinates, a point inside
		// the element.
		onEDT(new Runnable() { public void run() {
			PeerElement peer = (PeerElement)instance.peer();
			MouseEvent e = new MouseEvent(peer, MouseEvent.MOUSE_PRESSED, 0, modifiers, 5, 5, 1, false);
			MouseEvent r = new MouseEvent(peer, MouseEvent.MOUSE_RELEASED, 0, modifiers, 5, 5, 1, false);
			peer.dispatchEvent(e);
			peer.dispatchEvent(r);
		} });
	}

	/** Connects source to target with a palette relationship, as the student does. */
	static Instance connect(Definition relationship, Instance source, Instance target) throws Exception {
		// Clearing the selection first makes the press on source a click on an unselected peer,
		// which begins the relationship.
		onEDT(new Runnable() { public void run() { frame.modelPane().deselectAll(); } });
		Librarian.selectedDefinition(relationship);
		press(source, 0);
		// The count is read between the two presses, because the relationship is created and
		// appended by the press on the target.
		int before = model.instances().size();
		press(target, 0);
		return (Instance)model.instances().elementAt(before);
	}

	static void click(final AbstractButton b) throws Exception {
		onEDT(new Runnable() { public void run() { b.doClick(); } });
	}

	// ------------------------------------------------------------------ the job

	/** Build: elements placed from the library and joined with a relationship are drawn on the pane. */
	@Test
	public void placeAndConnect() throws Exception {
		Instance tank = place(ClassroomOntology.entity, 40, 40);
		Instance water = place(ClassroomOntology.amount, 300, 40);
		Instance link = connect(BaseOntology.hasAttribute, tank, water);
		assertTrue(link.typep("HAS-ATTRIBUTE"));
		assertEquals(tank.id(), link.input());
		assertEquals(water.id(), link.output());
		PeerElement peer = (PeerElement)link.peer();
		// A peer whose parent is the pane's component pane is drawn on the canvas.
		assertSame(frame.modelPane().componentpane(), peer.getParent());
		assertTrue(peer.getWidth() > 0 && peer.isVisible());
		// The element's top-left corner lands exactly on the click point.
		assertEquals(new java.awt.Point(40, 40), ((PeerElement)tank.peer()).getLocation());
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	/** Each recorded action is taken back by undo and made again by redo. */
	@Test
	public void undoAndRedoEachAction() throws Exception {
		Instance a = place(ClassroomOntology.amount, 40, 200);
		Instance b = place(ClassroomOntology.level, 300, 200);
		Instance rel = connect(ClassroomOntology.qpropPlus, a, b);
		final PeerElement peer = (PeerElement)rel.peer();
		// Orientation runs from 0 to 3 and wraps, so the expected values below are taken mod 4.
		int o = peer.orientation();

		// Twist moves one step on; for example, o = 3 gives 0.
		SwingUtilities.invokeAndWait(new PeerElement$54(peer));      // twist
		assertEquals((o + 1) % 4, peer.orientation());
		click(classroom.undoButton());
		assertEquals(o, peer.orientation());
		click(classroom.redoButton());
		assertEquals((o + 1) % 4, peer.orientation());

		// Flip, applied after the twist, moves two further steps; with o = 3 it goes from 0 to 2,
		// which equals (3 + 3) % 4.
		SwingUtilities.invokeAndWait(new PeerElement$56(peer));      // flip
		assertEquals((o + 3) % 4, peer.orientation());
		click(classroom.undoButton());
		assertEquals((o + 1) % 4, peer.orientation());

		// Reverse swaps input and output, so b becomes the input.
		SwingUtilities.invokeAndWait(new PeerElement$52(peer));      // reverse swaps the ends
		assertEquals(b.id(), rel.input());
		click(classroom.undoButton());
		assertEquals(a.id(), rel.input());
		assertEquals(b.id(), rel.output());

		// Disconnecting both ends leaves the input as the empty string.
		new PeerElement$58(peer).run();                              // disconnect both ends
		assertEquals("", rel.input());
		click(classroom.undoButton());
		assertEquals(a.id(), rel.input());

		// The undone flip, reverse and disconnect are not redone, so the next two undos reach the
		// twist and then the connection itself.
		click(classroom.undoButton());                               // the twist, then the connection
		assertEquals(o, peer.orientation());
		click(classroom.undoButton());
		assertTrue(!model.instances().contains(rel));
		click(classroom.redoButton());
		assertTrue(model.instances().contains(rel));

		int count = model.instances().size();                        // delete, then undo
		// Selects the first instance so that delete(true) has something to remove; the assertion
		// below checks only that the count dropped, not by how much.
		onEDT(new Runnable() { public void run() { frame.modelPane().selectOne((PeerElement)((Instance)model.instances().elementAt(0)).peer()); } });
		onEDT(new Runnable() { public void run() { classroom.delete(true); } });
		assertTrue(model.instances().size() < count);
		click(classroom.undoButton());
		assertEquals(count, model.instances().size());

		final PeerElement moved = (PeerElement)b.peer();             // move, then undo
		int x = moved.getX();
		// movePeer2 shifts the peer 50 to the right, and doAction records the move from a vector
		// holding the peer, its old x and y, then its new x and y; for example, x goes from 300 to
		// 350.
		Vector v = new Vector();
		v.addElement(moved); v.addElement(new Integer(x)); v.addElement(new Integer(moved.getY()));
		v.addElement(new Integer(x + 50)); v.addElement(new Integer(moved.getY()));
		moved.movePeer2(50, 0);
		frame.modelPane().doAction("move", v);
		click(classroom.undoButton());
		assertEquals(x, moved.getX());
		// Undo must restore both the drawn position and the stored X-OFFSET.
		assertEquals(x, moved.getInt("X-OFFSET"));
	}

	/** A relationship end dropped with the marker re-attaches; disconnecting one end keeps the other. */
	@Test
	public void connectAndDisconnectEnds() throws Exception {
		Instance a = place(ClassroomOntology.rate, 40, 300);
		Instance b = place(ClassroomOntology.amount, 300, 300);
		Instance c = place(ClassroomOntology.level, 300, 450);
		Instance rel = connect(ClassroomOntology.iPlus, a, b);
		PeerElement peer = (PeerElement)rel.peer();
		// The dependent marker stays hidden while both ends are attached.
		assertTrue(!peer.dependentMarker().isVisible());
		SwingUtilities.invokeAndWait(new PeerElement$62(peer));     // disconnect the output
		assertEquals(a.id(), rel.input());
		assertEquals("", rel.output());
		// The empty round lets the queued marker update run before visibility is checked.
		onEDT(new Runnable() { public void run() { } });
		assertTrue(peer.dependentMarker().isVisible());
		final Instance[] ends = { rel, a, c };
		onEDT(new Runnable() { public void run() {                  // what the marker drop does
			classroom.connect(model, ends[0], ends[1], ends[2]);
			((PeerElement)ends[0].peer()).addMarkers();
		} });
		assertEquals(c.id(), rel.output());
		assertTrue(!peer.dependentMarker().isVisible());
	}

	/** Copy and paste makes new elements with the link between the copies. */
	@Test
	public void copyPasteKeepsLinks() throws Exception {
		Instance a = place(ClassroomOntology.amount, 40, 500);
		Instance b = place(ClassroomOntology.level, 300, 500);
		Instance rel = connect(ClassroomOntology.qpropPlus, a, b);
		onEDT(new Runnable() { public void run() { frame.modelPane().selectAll(); classroom.copy(); } });
		int count = model.instances().size();
		onEDT(new Runnable() { public void run() { classroom.paste(); } });
		// Paste adds one copy of each selected instance, so 3 instances (two elements and a link)
		// become 6.
		assertEquals(2 * count, model.instances().size());
		Instance copy = null;
		for (Enumeration e = model.instances().elements(); e.hasMoreElements(); ) {
			Instance i = (Instance)e.nextElement();
			// The copied link is the QPROP+ that is not the original; there is only one such copy,
			// so keeping the last match is enough.
			if (i != rel && i.typep("QPROP+")) copy = i;
		}
		assertNotNull(copy);
		Instance in = model.findInstance(copy.input());
		Instance out = model.findInstance(copy.output());
		// The copy's ends must be new instances that carry the same names as the originals.
		assertNotSame(a, in);
		assertNotSame(b, out);
		assertEquals(a.name(), in.name());
		assertEquals(b.name(), out.name());
	}

	/** A saved model opens again with its elements, places and links. */
	@Test
	public void saveAndOpen() throws Exception {
		Instance a = place(ClassroomOntology.amount, 60, 80);
		Instance b = place(ClassroomOntology.level, 320, 80);
		connect(ClassroomOntology.qpropPlus, a, b);
		final String path = QRGutils.makeUserPath("models") + "roundtrip.xml";
		model.set("FILEPATH", path);
		model.set("NOTES", "The pot heats the water.");
		final int[] saved = new int[2];
		// The result is passed out through an array, because the inner class cannot assign a
		// local; a save that succeeds returns 0.
		onEDT(new Runnable() { public void run() { saved[0] = classroom.save(path); } });
		assertEquals(0, saved[0]);
		assertTrue(new File(path).exists());
		// a folder that is not there: not saved, and the window stays marked as changed
		onEDT(new Runnable() { public void run() { saved[1] = classroom.save(QRGutils.makeUserPath("models") + "gone/roundtrip.xml"); } });
		assertEquals(-1, saved[1]);
		assertTrue(frame.dirty());
		final Model[] opened = new Model[1];
		// load returns the reopened Model; it should match the saved one in size, links, positions
		// and stored strings.
		onEDT(new Runnable() { public void run() { opened[0] = classroom.load(path); } });
		assertEquals(model.instances().size(), opened[0].instances().size());
		Instance level = null;
		for (Enumeration e = opened[0].instances().elements(); e.hasMoreElements(); ) {
			Instance i = (Instance)e.nextElement();
			// Each QPROP+ must still point at the element named "Amount", which shows the links
			// survived the round trip.
			if (i.typep("QPROP+")) assertEquals("Amount", opened[0].findInstance(i.input()).name());
			if (i.name().equals("Level")) level = i;
		}
		assertEquals(320, ((PeerElement)level.peer()).getX());
		assertEquals(path, opened[0].getString("FILEPATH"));
		assertEquals("The pot heats the water.", opened[0].getString("NOTES"));
	}

	/** The divider moved past either side's smallest width stops at it; the pane is not collapsed. */
	@Test
	public void dividerStaysBetweenTheSides() throws Exception {
		final int[] at = new int[4];
		onEDT(new Runnable() { public void run() {
			VModelSplitPane pane = classroom.splitpane();
			int start = pane.getDividerLocation();
			pane.setDividerLocation(pane.getWidth());
			at[0] = pane.getDividerLocation();
			// Past the right side, the divider should stop at width minus the right component's
			// minimum minus the divider size; for example, 1000 - 200 - 10 = 790.
			at[1] = pane.getWidth() - pane.getRightComponent().getMinimumSize().width - pane.getDividerSize();
			pane.setDividerLocation(1);
			at[2] = pane.getDividerLocation();
			// At 1 it should stop at the left component's minimum plus the divider size; for
			// example, 150 + 10 = 160.
			at[3] = pane.getLeftComponent().getMinimumSize().width + pane.getDividerSize();
			// Restores the starting location so later tests see the same layout.
			pane.setDividerLocation(start);
		} });
		assertEquals(at[1], at[0]);
		assertEquals(at[3], at[2]);
		assertFalse(classroom.splitpane().collapsed());
	}

	/** A group added to My Library is placed again, at the click, in the shape it was saved in. */
	@Test
	public void libraryGroupKeepsItsShape() throws Exception {
		Instance pot = place(ClassroomOntology.entity, 40, 600);
		Instance heat = place(ClassroomOntology.amount, 300, 700);
		// a link from outside the group, filed among pot's children when heat becomes its attribute
		final Instance burning = place(ClassroomOntology.processRate, 300, 450);
		final Instance outside = connect(ClassroomOntology.iMinus, burning, heat);
		connect(BaseOntology.hasAttribute, pot, heat);
		Instance water = place(ClassroomOntology.entity, 500, 600);
		water.name("water");
		connect(ClassroomOntology.contains, pot, water);
		// After selectAll, unselecting burning and its I- link leaves pot, heat, water and their
		// two links as the group.
		onEDT(new Runnable() { public void run() {
			frame.modelPane().selectAll();
			frame.modelPane().select((PeerElement)burning.peer(), false);
			frame.modelPane().select((PeerElement)outside.peer(), false);
			classroom.updateWidgets();
		} });
		// invokeLater is used because the button opens a modal name prompt; invokeAndWait would
		// block this thread until the prompt closed.
		SwingUtilities.invokeLater(new Runnable() { public void run() { classroom.addGroupToLibraryButton().doClick(); } });
		final JOptionPane pane = (JOptionPane)findPane((JDialog)waitFor(JDialog.class));
		// Setting the input value and then the OK value answers the prompt with the group's name.
		onEDT(new Runnable() { public void run() { pane.setInputValue("pot group"); pane.setValue(JOptionPane.OK_OPTION); } });
		settle();
		// The newly added group is expected at the end of My Library.
		Definition group = (Definition)classroom.myEntities().elements().lastElement();
		assertEquals("pot group", group.name());
		int before = model.instances().size();
		place(group, 400, 100);
		java.awt.Point potAt = null, heatAt = null, waterAt = null;
		for (int i = before; i < model.instances().size(); i++) {
			Instance copy = (Instance)model.instances().elementAt(i);
			if (copy.name().equals(pot.name())) potAt = ((PeerElement)copy.peer()).getLocation();
			if (copy.name().equals(heat.name())) heatAt = ((PeerElement)copy.peer()).getLocation();
			if (copy.name().equals(water.name())) waterAt = ((PeerElement)copy.peer()).getLocation();
			// No copy may be of the I- type, because the outside link was not in the selection.
			assertFalse(copy.typep(outside.type()));
		}
		// The group keeps its saved offsets from pot: heat was 300 - 40 = 260 right of pot and 700
		// - 600 = 100 below it, and water was 500 - 40 = 460 right of it.
		assertEquals(100, potAt.y);
		assertEquals(new java.awt.Point(potAt.x + 260, potAt.y + 100), heatAt);
		assertEquals(new java.awt.Point(potAt.x + 460, potAt.y), waterAt);
	}

	/** An unsaved model stays open when its close prompt is shut, or when Save's file dialog is cancelled. */
	@Test
	public void unsavedModelStaysOpenUnlessSavedOrClosed() throws Exception {
		// Marking the window as changed makes closeModel ask before closing.
		frame.dirty(true);
		final int[] result = { 0, 0 };
		// closeModel blocks on its modal prompt, so it runs later on the event thread while this
		// thread finds the prompt.
		SwingUtilities.invokeLater(new Runnable() { public void run() { result[0] = classroom.closeModel(frame); } });
		final Window prompt = waitFor(JDialog.class);
		// Shutting the prompt through the window's close box must return -1 and leave the model
		// open.
		onEDT(new Runnable() { public void run() { prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)); } });
		settle();
		assertEquals(-1, result[0]);
		SwingUtilities.invokeLater(new Runnable() { public void run() { result[1] = classroom.closeModel(frame); } });
		click(button(waitFor(JDialog.class), "Save"));
		Window chooser = waitFor(JDialog.class);
		// Polls for up to 300 tries until the window showing is the file chooser titled "Save
		// VModel File" rather than the prompt.
		for (int i = 0; i < 300 && !"Save VModel File".equals(((JDialog)chooser).getTitle()); i++) { Thread.sleep(100); chooser = waitFor(JDialog.class); }
		final Window cancelled = chooser;
		onEDT(new Runnable() { public void run() { cancelled.dispatchEvent(new WindowEvent(cancelled, WindowEvent.WINDOW_CLOSING)); } });
		settle();
		assertEquals(-1, result[1]);
		// A frame that still has a parent has not been closed.
		assertNotNull(frame.getParent());
	}

	/** Build mode needs a problem statement; analysis needs a process and an influence. */
	@Test
	public void modeChecksTellWhatIsMissing() throws Exception {
		// Mode 2 is refused for the missing Process; the regex keeps only that sentence, whatever
		// else the message holds.
		assertEquals("Your model must have a Process", refused(2).replaceAll(".*(Your model must have a Process).*", "$1"));
		model.set("PROBLEM_STATEMENT", "");
		// With an empty statement, even mode 1 is refused.
		assertEquals("Your model must have a problem statement.", refused(1));
		// After a refusal, MODE stays at 1.
		assertEquals(1, model.getInt("MODE"));
	}

	/**
	 * Asks for the mode change, reads the refusal message from the dialog's option pane, presses
	 * OK, and lets the event thread settle before returning the message.
	 */
	static String refused(int mode) throws Exception {
		frame.modechange(mode);
		JDialog dialog = (JDialog)waitFor(JDialog.class);
		final JOptionPane pane = (JOptionPane)findPane(dialog);
		String message = String.valueOf(pane.getMessage());
		onEDT(new Runnable() { public void run() { button(pane, "OK").doClick(); } });
		settle();
		return message;
	}

	/**
	 * Depth-first search for the first JOptionPane inside the container; returns null when there
	 * is none.
	 */
	static Component findPane(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JOptionPane) return children[i];
			if (children[i] instanceof Container) {
				Component p = findPane((Container)children[i]);
				if (p != null) return p;
			}
		}
		return null;
	}
}
