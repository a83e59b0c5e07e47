package edu.prinotra.vmodel.controllers.classic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program as a user does for classic.vmp (edu.prinotra.vmodel.VModel.main) and goes
 * through the classic jobs the way its menus, buttons and mouse handlers do, answering its
 * dialogs; prints one "JOB ..." line per job. Run in its own JVM by ClassicJobsTest, since the
 * classic program keeps its state in statics and ends with System.exit.
 */
public class ClassicJobsRun {

	interface Check { boolean ok() throws Exception; }

	static void out(String s) {
		System.out.println("JOB " + s);
		System.out.flush();
	}

	static void waitFor(String what, Check c) throws Exception {
		for (int i = 0; i < 600; i++) {
			try { if (c.ok()) return; }
			catch (java.io.IOException e) { }  // a file the program is still writing
			Thread.sleep(100);
		}
		out("TIMEOUT " + what);
		for (Window w : Window.getWindows()) if (w.isShowing()) out("  window " + title(w));
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			out("  thread " + e.getKey().getName() + " " + e.getKey().getState());
			for (StackTraceElement t : e.getValue()) out("    " + t);
		}
		System.exit(3);
	}

	static String title(Window w) {
		return (w instanceof Frame) ? ((Frame)w).getTitle() : (w instanceof Dialog) ? ((Dialog)w).getTitle() : "";
	}

	static Window window(final String prefix) throws Exception {
		final Window[] found = new Window[1];
		waitFor("window " + prefix, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title(w) != null && title(w).startsWith(prefix)) { found[0] = w; return true; }
			return false;
		});
		return found[0];
	}

	static void collect(Component c, Class k, Vector into) {
		if (k.isInstance(c) && c.isShowing()) into.addElement(c);
		if (c instanceof Container)
			for (Component d : ((Container)c).getComponents()) collect(d, k, into);
	}

	static Vector showing(Class k) {
		Vector v = new Vector();
		for (Window w : Window.getWindows()) collect(w, k, v);
		return v;
	}

	static Component find(Class k, String what) throws Exception {
		final Vector v = new Vector();
		waitFor(what, () -> { v.addAll(showing(k)); return v.size() > 0; });
		return (Component)v.elementAt(0);
	}

	static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

	static void click(final AbstractButton b) { SwingUtilities.invokeLater(() -> b.doClick()); }

	/**
	 * No thread but the event thread is between showing a modal dialog and waiting for it to
	 * close: one hidden in between is never waited out, and its thread hangs (as no user can
	 * answer that fast, the program never meets it).
	 */
	static boolean asking() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] st = e.getValue();
			boolean showing = false, waiting = false;
			for (int i = 0; i < st.length; i++) {
				if (st[i].getClassName().equals("java.awt.Dialog") && st[i].getMethodName().equals("show")) showing = true;
				if (i < 3 && st[i].getClassName().equals("java.awt.WaitDispatchSupport")) waiting = true;
			}
			if (showing && !waiting && !e.getKey().getName().startsWith("AWT-EventQueue")) return false;
		}
		return true;
	}

	static void press(Window w, String text) throws Exception {
		waitFor("asking", ClassicJobsRun::asking);
		Vector v = new Vector();
		collect(w, AbstractButton.class, v);
		for (int i = 0; i < v.size(); i++)
			if (text.equals(((AbstractButton)v.elementAt(i)).getText())) { click((AbstractButton)v.elementAt(i)); return; }
		out("NO BUTTON " + text);
	}

	static void type(Window w, int index, String text) throws Exception {
		final Vector v = new Vector();
		waitFor("text field " + index, () -> { v.clear(); collect(w, JTextField.class, v); return v.size() > index; });
		final JTextField f = (JTextField)v.elementAt(index);
		edt(() -> f.setText(text));
	}

	/** Answers the option pane whose message holds text (with an input for input panes). */
	static String option(final String text, final int value, final String input) throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		waitFor("option pane " + text, () -> {
			Vector v = showing(JOptionPane.class);
			for (int i = 0; i < v.size(); i++) {
				JOptionPane p = (JOptionPane)v.elementAt(i);
				if (String.valueOf(p.getMessage()).indexOf(text) >= 0) { pane[0] = p; return true; }
			}
			return false;
		});
		final String message = String.valueOf(pane[0].getMessage());
		// The pane resets its value when its dialog's "shown" event comes; the thread showing it
		// posts that event under the tree lock, so answer only after that lock is free (else the
		// answer is wiped and the pane returns CLOSED_OPTION).
		synchronized (pane[0].getTreeLock()) { }
		waitFor("asking", ClassicJobsRun::asking);
		edt(() -> {
			if (input != null) pane[0].setInputValue(input);
			pane[0].setValue(Integer.valueOf(value));
		});
		return message;
	}

	/**
	 * Chooses the menu item and answers its file chooser with file. The program drives its one
	 * chooser from worker threads; showing it the folder first (as an earlier use would have)
	 * keeps that from racing the chooser's own folder loading.
	 */
	static void choose(VModelGUI gui, AbstractButton item, final File file) throws Exception {
		choose(gui, item, file, true);
	}

	static void choose(VModelGUI gui, AbstractButton item, final File file, boolean ok) throws Exception {
		waitFor("chooser closed", () -> showing(JFileChooser.class).size() == 0);
		edt(() -> gui.fileDialog().setCurrentDirectory(file.getParentFile()));
		Thread.sleep(300);
		click(item);
		final JFileChooser chooser = (JFileChooser)find(JFileChooser.class, "file chooser");
		waitFor("asking", ClassicJobsRun::asking);
		Thread.sleep(300);
		edt(() -> { chooser.setSelectedFile(file); if (ok) chooser.approveSelection(); else chooser.cancelSelection(); });
	}

	/** Picks an entry in the tree and clicks the model where it goes, as the mouse does. */
	static VModelPeerElement place(final VModelGUI gui, String tag, String type, final int x, final int y) throws Exception {
		VModelPeerOntology.selectedPeer((VModelPeerOntology)VModelOntology.find(tag, type).peer());
		final VModelCAD cad = ((VModelPeerModel)gui.selectedModel().modelElement().peer()).cadPane();
		final int before = cad.componentpane().getComponentCount();
		edt(() -> cad.componentpane().dispatchEvent(new MouseEvent(cad.componentpane(), MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), 0, x, y, 1, false)));
		waitFor("placed " + type, () -> cad.componentpane().getComponentCount() > before);
		return (VModelPeerElement)((VModelElement)gui.selectedModel().modelElement().elements().lastElement()).peer();
	}

	/** Picks a relationship in the tree and presses the link points of both ends. */
	static void link(String type, final VModelPeerElement from, final VModelPeerElement to) throws Exception {
		VModelPeerOntology.selectedPeer((VModelPeerOntology)VModelOntology.find("RELATIONSHIP", type).peer());
		edt(() -> { from.linkpoint(from); to.linkpoint(to); });
	}

	/**
	 * The last model made or opened is the selected one and its window is shown as such (the
	 * program's thread selects it last, after showing its problem statement).
	 */
	static boolean shown(VModelGUI gui) {
		return gui.selectedModel() != null && gui.selectedModel() == gui.models().lastElement()
			&& ((VModelFrame)gui.selectedModel().peer()).menuitem().isSelected();
	}

	static int countAll(VModelElement e, String tag) {
		int n = e.tag().equalsIgnoreCase(tag) ? 1 : 0;
		for (int i = 0; i < e.elements().size(); i++) n += countAll((VModelElement)e.elements().elementAt(i), tag);
		return n;
	}

	static int all(VModelGUI gui, String tag) {
		return countAll(gui.selectedModel().modelElement(), tag);
	}

	public static void main(String[] args) throws Exception {
		// an exception no one catches, here or in a job's thread, ends the run (the event thread
		// only reports its own, as it does for a user)
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			if (!SwingUtilities.isEventDispatchThread()) { out("UNCAUGHT " + e); System.exit(4); }
		});
		final File root = new File(System.getProperty("user.dir"));
		final File exports = new File(root, "exports");
		exports.mkdirs();
		Thread start = new Thread(() -> edu.prinotra.vmodel.VModel.main(new String[] {"classic.vmp"}));
		start.start();

		// login as a new student
		final Window login = window("VModel Login");
		type(login, 0, "ann");
		press(login, "Ok");
		waitFor("new user pane", () -> title(login).startsWith("VModel Login: new userID"));
		type(login, 0, "Ann Student");
		type(login, 1, "ann@localhost");
		type(login, 2, "12");
		press(login, "Ok");
		start.join(60000);
		final VModelGUI gui = ((VModel)VModelPreferences.system()).gui();
		waitFor("first model", () -> gui.selectedModel() != null);
		out("login " + new File(root, "users/ann/ann.ini").exists() + " " + VModelPreferences.localPreferences().getString("NAME"));

		// preferences: an empty desktop is allowed (so closing the last model opens no new one)
		click(gui.menuEditPreferences());
		final Window prefs = (Window)SwingUtilities.getWindowAncestor(find(JCheckBox.class, "preferences"));
		Vector boxes = new Vector();
		collect(prefs, JCheckBox.class, boxes);
		for (int i = 0; i < boxes.size(); i++)
			if (((JCheckBox)boxes.elementAt(i)).getText().equals("ALLOW-EMPTY-DESKTOP")) click((JCheckBox)boxes.elementAt(i));
		Thread.sleep(300);
		press(prefs, "Ok");
		final File ini = new File(root, "users/ann/ann.ini");
		waitFor("preferences saved", () -> new String(java.nio.file.Files.readAllBytes(ini.toPath())).indexOf("ALLOW-EMPTY-DESKTOP = \"true\"") >= 0);
		out("preferences " + gui.preferences().getBoolean("GUI", "ALLOW-EMPTY-DESKTOP"));

		// problem statement mode: an empty statement is refused, a written one lets the build start
		click(gui.buildMode());
		out("refused " + option("Problem Statement", 0, null));
		final VModelPeerModel.ProblemPane problem = ((VModelPeerModel)gui.selectedModel().modelElement().peer()).problemPane();
		edt(() -> problem.explainarea.setText("Why does the water in a pot get hot?"));
		click(gui.buildMode());
		// the build mode shows the statement again, which empties and refills it for a moment
		waitFor("build mode", () -> gui.selectedModel().modelElement().getInt("MODEL_MODE") != 100
			&& !"".equals(gui.selectedModel().modelElement().getString("PROBLEM_STATEMENT")));
		out("problem " + gui.selectedModel().modelElement().getString("PROBLEM_STATEMENT"));

		// place and connect
		VModelPeerElement pot = place(gui, "OBJECT", "THING", 100, 100);
		VModelPeerElement water = place(gui, "OBJECT", "SUBSTANCE", 400, 100);
		VModelPeerElement temperature = place(gui, "ATTRIBUTE", "LEVEL", 400, 300);
		VModelPeerElement stove = place(gui, "OBJECT", "THING", 100, 300);
		link("CONTAINS", pot, water);
		link("HAS", water, temperature);
		link("TOUCHES", stove, pot);
		waitFor("links", () -> all(gui, "RELATIONSHIP") == 3);
		VModelElement contains = gui.selectedModel().modelElement().findElement(new VModelAttribute("TYPE", "CONTAINS"));
		out("connected " + all(gui, "OBJECT") + " " + all(gui, "ATTRIBUTE") + " " + all(gui, "RELATIONSHIP")
			+ " " + contains.input().getString("TYPE") + "-" + contains.getString("TYPE") + "-" + contains.output().getString("TYPE"));

		// the relationship menu turns, flips and reverses the arrow there and then (and back again)
		final VModelPeerRelationship arrow = (VModelPeerRelationship)contains.peer();
		final String[] turned = new String[1];
		edt(() -> {
			VModelElement input = contains.input();
			arrow.menuitemTwist().doClick();
			String twisted = contains.getString("ORIENTATION");
			arrow.menuitemFlip().doClick();
			String flipped = contains.getString("ORIENTATION");
			arrow.menuitemReverse().doClick();
			turned[0] = twisted + " " + flipped + " " + contains.getString("ORIENTATION") + " " + (contains.output() == input);
			arrow.menuitemReverse().doClick();
			arrow.menuitemFlip().doClick();
			for (int i = 0; i < 3; i++) arrow.menuitemTwist().doClick();
		});
		out("arrow " + turned[0]);

		// the ontology toolbar: each entry once under its parent; a button shows its popup and a
		// menu entry picks its element there and then
		final boolean[] ontology = { true, false, false };
		edt(() -> {
			VModelPeerOntology button = null, item = null;
			for (Object o : VModelPeerOntology.allPeerOntologies()) {
				VModelPeerOntology p = (VModelPeerOntology)o;
				if (new java.util.HashSet(p.children()).size() != p.children().size()) ontology[0] = false;
				if (p.button() != null && p.button().isShowing() && p.children().size() > 0) button = p;
				if (p.menuitem() instanceof VModelPeerOntology.PeerMenuItem && !p.peer().tag().equalsIgnoreCase("MODEL")
					&& !p.peer().tag().equalsIgnoreCase("ONTOLOGY")) item = p;
			}
			button.button().doClick();
			ontology[1] = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath().length > 0;
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			item.menuitem().doClick();
			ontology[2] = VModelPeerOntology.selectedPeer() == item;
		});
		out("ontology " + ontology[0] + " " + ontology[1] + " " + ontology[2]);

		// coach: this model is sound
		click(gui.menuGrammarCoach());
		out("coach " + option("Mate", 0, null));

		// edit: copy and paste the selection, then cut what was pasted; select all
		edt(() -> water.selectOne());
		click(gui.menuEditCopy());
		waitFor("clipboard", () -> gui.clipboard().size() > 0);
		final int objects = all(gui, "OBJECT");
		click(gui.menuEditPaste());
		waitFor("pasted", () -> all(gui, "OBJECT") == objects + 1);
		click(gui.menuEditCut());
		waitFor("cut", () -> all(gui, "OBJECT") == objects);
		click(gui.menuEditSelectAll());
		waitFor("all selected", () -> pot.selected() && stove.selected());
		out("edit pasted and cut " + all(gui, "OBJECT"));

		// group the selection
		edt(() -> { pot.deselectAll(); pot.selected(true); stove.selected(true); });
		click(gui.menuEditGroup());
		option("call", 0, "Kitchen");
		waitFor("group", () -> all(gui, "GROUP") == 1);
		out("group " + gui.selectedModel().modelElement().findElement("GROUP").getString("LABEL"));

		// a first save whose file chooser is cancelled saves nothing
		choose(gui, gui.menuFileSave(), new File(root, "users/ann/models/pot.vmf"), false);
		waitFor("save ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SaveThread));
		out("save cancelled " + gui.selectedModel().dirty() + " " + gui.selectedModel().getBoolean("SAVEDONCE"));

		// save, close, open again
		final String built = all(gui, "OBJECT") + " " + all(gui, "ATTRIBUTE") + " " + all(gui, "RELATIONSHIP") + " " + all(gui, "GROUP");
		choose(gui, gui.menuFileSave(), new File(root, "users/ann/models/pot.vmf"));
		final File saved = new File(root, "users/ann/models/pot.vmf");
		waitFor("saved", () -> saved.exists() && !gui.selectedModel().dirty());
		click(gui.menuFileClose());
		waitFor("closed", () -> gui.models().size() == 0);
		choose(gui, gui.menuFileOpen(), saved);
		waitFor("opened", () -> gui.models().size() == 1 && shown(gui) && gui.selectedModel().getString("LABEL").equals("pot"));
		out("reopened " + built.equals(all(gui, "OBJECT") + " " + all(gui, "ATTRIBUTE") + " " + all(gui, "RELATIONSHIP") + " " + all(gui, "GROUP"))
			+ " " + gui.selectedModel().modelElement().getString("PROBLEM_STATEMENT"));

		// export JPEG, TIFF, HTML
		final File jpg = new File(exports, "pot.jpg");
		final File tif = new File(exports, "pot.tif");
		final File html = new File(exports, "page.html");
		choose(gui, gui.menuFileExportJPG(), jpg);
		waitFor("jpeg", () -> jpg.exists() && ImageIO.read(jpg) != null);
		choose(gui, gui.menuFileExportTIF(), tif);
		waitFor("tiff", () -> tif.length() >= 1024 * 768 * 3 && ImageIO.read(tif) != null);
		choose(gui, gui.menuFileExportHTML(), html);
		waitFor("html page", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof edu.prinotra.vmodel.controllers.common.HTMLbrowser) return html.exists();
			return false;
		});
		out("export " + ImageIO.read(new File(exports, "pot.jpg")).getWidth() + " " + ImageIO.read(new File(exports, "pot.tif")).getWidth()
			+ " " + (new String(java.nio.file.Files.readAllBytes(html.toPath())).indexOf("SRC=\"page.jpg\"") > 0));

		// print preview and model overview
		click(gui.menuFilePrintPreview());
		waitFor("preview", () -> gui.printPreview().isShowing());
		out("preview " + gui.printPreview().isShowing());
		edt(() -> gui.printPreview().hide());
		click(gui.menuWindowModelOverview());
		waitFor("overview", () -> gui.modelOverview().isShowing());
		out("overview " + gui.modelOverview().isShowing());
		edt(() -> gui.modelOverview().hide());

		// library: add an object, open the saved model from the tree as a model
		final VModelPeerObject waterPeer = (VModelPeerObject)gui.selectedModel().modelElement().findElement(new VModelAttribute("TYPE", "SUBSTANCE")).peer();
		click(waterPeer.menuitemSubtype());
		option("Do you want to overwrite it?", 0, null);  // the tree has an entry of that name
		final File object = new File(root, "users/ann/objects/" + waterPeer.peer().getString("LABEL") + ".vmf");
		waitFor("library object", () -> object.exists());
		VModelPeerOntology entry = null;
		for (int i = 0; i < VModelPeerOntology.allPeerOntologies().size(); i++) {
			VModelPeerOntology p = (VModelPeerOntology)VModelPeerOntology.allPeerOntologies().elementAt(i);
			if (p.peer().getString("FULLFILEPATH").equals(saved.getPath())) entry = p;
		}
		final int models = gui.models().size();
		click((AbstractButton)entry.ontologyRightClickMenu().getComponent(0));
		waitFor("open as model", () -> gui.models().size() == models + 1 && shown(gui));
		out("library " + object.getName() + " " + gui.selectedModel().getString("LABEL") + " " + all(gui, "OBJECT"));

		// new model
		final int open = gui.models().size();
		click(gui.menuFileNew());
		waitFor("new model", () -> gui.models().size() == open + 1 && shown(gui));
		out("new model " + gui.selectedModel().getString("LABEL"));

		// cascade and tile
		click(gui.menuViewTile());
		waitFor("tiled", () -> gui.modelsDesktop().getAllFrames()[0].getX() != gui.modelsDesktop().getAllFrames()[1].getX()
			|| gui.modelsDesktop().getAllFrames()[0].getY() != gui.modelsDesktop().getAllFrames()[1].getY());
		click(gui.menuViewCascade());
		waitFor("cascaded", () -> gui.modelsDesktop().getAllFrames()[0].getY() != gui.modelsDesktop().getAllFrames()[1].getY());
		out("windows " + gui.modelsDesktop().getAllFrames().length);

		// help and about
		click(gui.menuHelpIndex());
		waitFor("help", () -> gui.browser().isShowing() && gui.browser().getTitle().equals("VModel Help"));
		click(gui.menuHelpAbout());
		waitFor("about", () -> gui.browser().getTitle().startsWith("About"));
		out("help " + gui.browser().getTitle());

		// exit: one question a model not saved, then the program ends (if it does not, the
		// wait for the next question times out)
		click(gui.menuFileExit());
		while (true) option("has not been saved", 0, null);
	}
}
