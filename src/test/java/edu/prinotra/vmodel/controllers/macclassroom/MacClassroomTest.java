/*
 * Starts MacClassroom for macclassroom.vmp with a prepared home folder: an existing "tester"
 * profile whose ini turns sound off and sets a user colour, and a folder standing where a model
 * file would be. The test logs in as that returning user, closes the WARNING dialog that reports
 * the unreadable entry, waits for the main frame, and opens a new model. All tests share the one
 * static controller and work on the window mac.selectedWindow() returns. Several open their own
 * new model and close it with closeModel(frame, true). The helpers poll for windows by type or
 * title, and place elements through addDefinition on the event thread.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;
import edu.prinotra.vmodel.components.DiagramBugs;
import edu.prinotra.vmodel.controllers.common.LoginWizard;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MacClassroom started as VModel.main starts it for macclassroom.vmp, a returning user logged in. */
public class MacClassroomTest {

	static MacClassroom mac;

	@BeforeClass
	public static void start() throws Exception {
		File home = Files.createTempDirectory("mac-home").toFile();
		// Because the profile folder already exists, login only needs the id and Ok, with no
		// new-profile steps.
		new File(home, "QRG/VModel/tester").mkdirs();
		FileWriter w = new FileWriter(new File(home, "QRG/VModel/tester/VModel.ini"));
		// pure blue, which brighter() cannot lighten: the login must not loop on it
		w.write("<PREFERENCES SOUND = \"false\" USERCOLOR = \"-16776961\" />\n");
		w.close();
		// a models entry that cannot be read (here a folder) is reported and skipped; the login goes on
		File unreadable = new File(home, "QRG/VModel/tester/models/old.xml");
		// mkdirs makes old.xml a folder, which cannot be read as a model file.
		unreadable.mkdirs();
		// Debug output goes to a file inside the temporary home.
		QRGutils.debugfile(new File(home, "debug.txt").getPath());
		System.setProperty("user.home", home.getPath());

		// the steps of VModel.main, without its debug file
		QRGutils.QRGroot(new File(System.getProperty("user.dir")).getAbsolutePath() + "/");
		QRGutils.initUserPath();
		VModel vmodel = new VModel();
		VModel.preferences(new VModelPreferences(vmodel));
		VModel.preferences().loadDataPrefs();
		VModelPreferences.loadGlobalPrefs("vmodel.ini");
		vmodel.loadProject(QRGutils.QRGroot() + "resources/projects/macclassroom.vmp");
		// Checks that the project names MacClassroom as its controller before it is built.
		assertEquals(MacClassroom.class.getName(), vmodel.project().getString("CONTROLLER"));
		mac = new MacClassroom(vmodel);
		VModel.controller(mac);
		VModelPreferences.system(mac);
		// go() runs on its own thread, so this thread stays free to answer the login and the
		// warning.
		new Thread() { public void run() { mac.go(); } }.start();

		final LoginWizard login = (LoginWizard)waitFor(LoginWizard.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			login.useridWidget().setSelectedItem("tester");
			login.okButton().doClick();
		} });
		final JDialog warning = dialog("WARNING");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { warning.dispose(); } });
		// Waits up to 100 tries of 100 ms for the main frame to show.
		for (int i = 0; i < 100 && !(mac.frame() != null && mac.frame().isShowing()); i++) Thread.sleep(100);
		assertTrue(mac.frame().isShowing());
		// The folder is removed once the login has reported it.
		unreadable.delete();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.newModelButton().doClick(); } });
	}

	@AfterClass
	public static void stop() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/**
	 * Polls every 50 ms for up to 400 tries, about 20 seconds; unlike ClassroomTest it returns
	 * null, so callers check the result with assertNotNull.
	 */
	static Window waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return w;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Matches a showing JDialog by exact title, with the same timing, and returns null when none
	 * appears.
	 */
	static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) return (JDialog)w;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static Instance place(final Model model, final edu.prinotra.vmodel.Definition d, final int x, final int y) throws Exception {
		final Instance[] result = new Instance[1];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// The first element returned by addDefinition is taken as the placed instance; the
			// array carries it out of the runnable.
			result[0] = (Instance)mac.addDefinition(model, d, x, y, true, true).elementAt(0);
		} });
		return result[0];
	}

	/** a prediction that the simulation contradicts is a bug, and the bug window lists it, also on entering Analysis. */
	@Test(timeout = 60000)
	public void wrongPredictionShowsInTheBugWindow() throws Exception {
		final Model model = mac.currentModel();
		final Instance amount = place(model, BaseOntology.amount, 40, 200);
		final Instance rate = place(model, BaseOntology.rate, 300, 200);
		// A process is placed because analysis needs one.
		place(model, BaseOntology.process, 300, 60);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// An I+ from rate to amount means an increasing rate makes the amount increase, which
			// contradicts the prediction made below.
			mac.connect(model, BaseOntology.iPlus, rate, amount, 170, 200, 2, true);
			// the element menus: predict "Decreasing" on the amount, assume "Increasing" on the rate
			new PeerElement$18((PeerElement)amount.peer()).run();
			new PeerElement$22((PeerElement)rate.peer()).run();
		} });
		DiagramBugs bugs = (DiagramBugs)waitFor(DiagramBugs.class);
		assertNotNull("no bug window", bugs);
		assertEquals("INCREASING", amount.state());
		// The bug is filed under the amount's id.
		assertTrue(model.bugs().containsKey(amount.id()));
		// The bug list is the view of the scroll pane that is the window's first content
		// component.
		JList list = (JList)((javax.swing.JScrollPane)bugs.getContentPane().getComponent(0)).getViewport().getView();
		assertEquals(1, list.getModel().getSize());
		assertTrue(String.valueOf(list.getModel().getElementAt(0)).indexOf("DECREASING but instead it is INCREASING") >= 0);

		// entering Analysis simulates the model again and shows the bug once more
		final DiagramBugs shown = bugs;
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// The window is hidden first, so that finding it again proves the mode change showed
			// it anew.
			shown.setVisible(false);
			mac.selectedWindow().modechange(2);
		} });
		assertNotNull("no bug window after entering Analysis", waitFor(DiagramBugs.class));
		assertEquals(2, model.getInt("MODE"));
	}

	/** Closing a changed new model, Save, then Cancel in the file chooser: the window stays open and the model unsaved. */
	@Test(timeout = 30000)
	public void cancelledSaveOnCloseKeepsTheModel() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.newModelButton().doClick(); } });
		final ModelFrame frame = mac.selectedWindow();
		frame.dirty(true);
		SwingUtilities.invokeLater(new Runnable() { public void run() { mac.closeModel(frame); } });
		final JDialog ask = dialog("Alert! Model Not Saved.");
		// Setting the value "Save" answers the prompt as if the Save button had been pressed.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { ((JOptionPane)ask.getContentPane().getComponent(0)).setValue("Save"); } });
		assertNotNull(dialog("Save VModel File"));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.fileDialog().cancelSelection(); } });
		// The empty round lets the event thread finish the cancelled save before the checks.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertTrue(frame.isVisible());
		assertTrue(frame.dirty());
		// SAVEDONCE stays false because nothing was written.
		assertFalse(frame.model().getBoolean("SAVEDONCE"));
		mac.closeModel(frame, true);
	}

	/** A save that can't write the model file says so, and the window stays marked as changed. */
	@Test(timeout = 30000)
	public void unwritableSaveLeavesTheModelUnsaved() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.newModelButton().doClick(); } });
		final ModelFrame frame = mac.selectedWindow();
		final int[] saved = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			mac.currentModel().set("FILE", "pond.xml");
			// Saving into a folder that does not exist returns -1.
			saved[0] = mac.save(QRGutils.makeUserPath("models") + "gone/pond.xml");
		} });
		assertEquals(-1, saved[0]);
		assertTrue(frame.dirty());
		mac.closeModel(frame, true);
	}

	/** The divider stops at either side's smallest width when moved past it, or left past it by a resize. */
	@Test(timeout = 30000)
	public void dividerStaysBetweenTheSides() throws Exception {
		final int[] off = new int[3];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			VModelSplitPane pane = mac.splitpane();
			int start = pane.getDividerLocation();
			int width = pane.getWidth();
			pane.setDividerLocation(width);
			// Each offset is the distance from the expected stop, so 0 means the divider clamped
			// exactly.
			off[0] = pane.getDividerLocation() - (width - pane.getRightComponent().getMinimumSize().width - pane.getDividerSize());
			pane.setDividerLocation(1);
			off[1] = pane.getDividerLocation() - (pane.getLeftComponent().getMinimumSize().width + pane.getDividerSize());
			pane.setDividerLocation(width);
			// After shrinking by 100, updateshape must pull the divider back in; for example, 1000
			// - 100 - 200 - 10 = 690.
			pane.setSize(width - 100, pane.getHeight());
			pane.updateshape();
			off[2] = pane.getDividerLocation() - (width - 100 - pane.getRightComponent().getMinimumSize().width - pane.getDividerSize());
			// Restores the size and divider for later tests.
			pane.setSize(width, pane.getHeight());
			pane.setDividerLocation(start);
		} });
		assertEquals(0, off[0]);
		assertEquals(0, off[1]);
		assertEquals(0, off[2]);
		assertFalse(mac.splitpane().collapsed());
	}

	/** Undo takes back the last placing, redo puts it back (the merged undo and redo buttons). */
	@Test(timeout = 30000)
	public void undoAndRedoAPlacing() throws Exception {
		final Model model = mac.currentModel();
		final Instance level = place(model, BaseOntology.level, 200, 350);
		assertTrue(model.instances().contains(level));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.undoButton().doClick(); } });
		assertFalse(model.instances().contains(level));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { mac.redoButton().doClick(); } });
		assertTrue(model.instances().contains(level));
	}

	/** My Models > Open Model opens a saved model with its name on the window and its problem statement shown. */
	@Test(timeout = 30000)
	public void libraryOpenModelShowsNameAndTarget() throws Exception {
		Model pond = new Model();
		pond.name("pond.xml");
		pond.set("PROBLEM_STATEMENT", "Why does the pond level fall?");
		// makeDefinition turns the model into a library entry, and FILE names the file that "Open
		// Model" opens.
		final Definition saved = mac.makeDefinition(pond);
		saved.set("FILE", "pond.xml");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JPopupMenu menu = mac.sidepanel().librarian().makepopmenu(saved, null, null);
			for (int i = 0; i < menu.getComponentCount(); i++) {
				// Menu items are found by their text, and "Open Model" is clicked.
				if ("Open Model".equals(((JMenuItem)menu.getComponent(i)).getText())) ((JMenuItem)menu.getComponent(i)).doClick();
			}
		} });
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		ModelFrame frame = mac.selectedWindow();
		assertEquals("pond.xml", frame.getTitle());
		assertEquals("Why does the pond level fall?", frame.explainarea().getText());
		mac.closeModel(frame, true);
	}
}
