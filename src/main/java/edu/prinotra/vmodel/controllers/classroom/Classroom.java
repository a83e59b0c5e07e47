package edu.prinotra.vmodel.controllers.classroom;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGfilefilter;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;
import edu.prinotra.vmodel.ClassroomOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.Peer;
import edu.prinotra.vmodel.QPontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.LoginWizard;
import edu.prinotra.vmodel.controllers.common.PNM;
import edu.prinotra.vmodel.controllers.common.SoundCache;
import edu.prinotra.vmodel.controllers.common.TIFF;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;
import edu.prinotra.vmodel.controllers.common.VModelStatusBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultDesktopManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Each model operation it overrides first runs the VModel version through super and then updates
 * the Swing side; the static fields further down are shared by every Classroom object and by the
 * static inner ComboModel.
 */
public class Classroom extends VModel
implements Controller {

	/**
	 * Only logs a debug line: self and vmodel stay null and init() is not run, so this constructor
	 * never sets initDone, which doLogin waits on.
	 */
	public Classroom() {
		QRGutils.debug("Wrong Constructor Called!!!!!!!!!");
	}
	/**
	 * The working constructor: it records itself and the given VModel, then init() registers this
	 * object as the controller and sets up the root libraries.
	 */
	public Classroom(VModel v) {
		self(this);
		vmodel(v);
		init();
	}
	/**
	 * Reference to this object, set by the working constructor; self() gives callers the Classroom
	 * type directly.
	 */
	protected Classroom self = null;
	public Classroom self() { return self; }
	public Classroom self(Classroom c) { self = c; return c; }
	/**
	 * The VModel passed to the constructor; stored here with a getter and setter.
	 */
	protected VModel vmodel = null;
	public VModel vmodel() { return vmodel; }
	public VModel vmodel(VModel v) { vmodel = v; return v; }
	protected HTMLbrowser browser = null;
	/**
	 * Built on first use and then shared by about, help, shortcutHelp, doHelpDialog and saveHTML,
	 * so each of them resets the same window's title, size and location before loading its page.
	 */
	public HTMLbrowser browser() {
		if (browser == null) {
			browser = new HTMLbrowser();
		}
		return browser;
	}

	/**
	 * Created eagerly; go() adds it to the side panel as the "Ask Doc V." coach page.
	 */
	protected HTMLpanel coachAskPanel = new HTMLpanel();
	public HTMLpanel coachAskPanel() {
		return coachAskPanel;
	}
	public HTMLpanel coachAskPanel(HTMLpanel h) {
		coachAskPanel = h;
		return h;
	}
	protected Ontology selectedOntology = null;
	public Ontology selectedOntology() { return selectedOntology; }
	/**
	 * A non-null ontology puts its documentation text on the status bar before it becomes the
	 * selection; null clears the selection and leaves the status bar alone.
	 */
	public Ontology selectedOntology(Ontology o) {
		if (o != null) {
			VModelStatusBar.showText(o.documentation());
		}
		selectedOntology = o;
		return o;
	}
	/**
	 * The selected model is just the current model; both forms read or write the same static
	 * field.
	 */
	public Model selectedModel() { return currentModel(); }
	public Model selectedModel(Model m) { return currentModel(m); }
	protected Definition selectedDefinition = null;
	public Definition selectedDefinition() { return selectedDefinition; }
	/**
	 * Same pattern as selectedOntology: documentation shown for a non-null definition, status bar
	 * untouched for null.
	 */
	public Definition selectedDefinition(Definition e) {
		if (e != null) {
			VModelStatusBar.showText(e.documentation());
		}
		selectedDefinition = e;
		return e;
	}
	/**
	 * Holds the JTree that doLogin gets back when it adds myLibrary() to the side panel.
	 */
	protected JTree myOntologyTree = null;
	public JTree myOntologyTree() { return myOntologyTree; }
	public JTree myOntologyTree(JTree t) { myOntologyTree = t; return myOntologyTree; }
	protected JPanel modeler = null;
	/**
	 * Built lazily as a BorderLayout panel; go() puts the top toolbar panel at NORTH and the
	 * desktop scroll pane at CENTER, then makes it the left side of the split pane.
	 */
	public JPanel modeler() {
		if (modeler == null) {
			modeler = new JPanel(new BorderLayout());
		}
		return modeler;
	}
	/**
	 * Created in go(); the save progress dialog, file choosers and login wizard all use it as
	 * parent or for centring, so those must not run before go().
	 */
	public JFrame frame = null;
	public JFrame frame() { return frame; }
	public JFrame frame(JFrame f) { frame = f; return f; }
	/**
	 * Created eagerly; the selection setters above write to it through the static
	 * VModelStatusBar.showText.
	 */
	protected VModelStatusBar statusbar = new VModelStatusBar();
	public VModelStatusBar statusbar() { return statusbar; }
	public VModelStatusBar statusbar(VModelStatusBar s) { statusbar = s; return s; }
	protected Image icon = null;
	public Image icon() { return icon; }
	public Image icon(Image i) { icon = i; return i; }
	protected VModelMenuBar menubar = null;
	/**
	 * Created lazily through the setter so a replacement menu bar passed to menubar(m) is used the
	 * same way.
	 */
	public VModelMenuBar menubar() {
		if (menubar == null) {
			menubar(new VModelMenuBar());
		}
		return menubar;
	}
	public VModelMenuBar menubar(VModelMenuBar m) { menubar = m; return m; }
	protected VModelSplitPane splitpane = null;
	public VModelSplitPane splitpane() {
		if (splitpane == null) {
			splitpane(new VModelSplitPane());
		}
		return splitpane;
	}
	public VModelSplitPane splitpane(VModelSplitPane s) { splitpane = s; return s; }
	protected VModelSidePanel sidepanel = null;
	/**
	 * Stays null until go() creates the side panel; realizeProject, doLogin, the coach button and
	 * others dereference it, so they depend on go() having run first.
	 */
	public VModelSidePanel sidepanel() { return sidepanel; }
	public VModelSidePanel sidepanel(VModelSidePanel s) { sidepanel = s; return s; }
	protected VModelPreferencesDialog preferencesDialog = null;
	/**
	 * Built lazily on first request and then reused.
	 */
	public VModelPreferencesDialog preferencesDialog() {
		if (preferencesDialog == null) {
			preferencesDialog = new VModelPreferencesDialog();
		}
		return preferencesDialog;
	}
	protected ModelOverviewDialog modelOverview = null;
	/**
	 * Built lazily and reused; the print preview button opens it through showPreview().
	 */
	public ModelOverviewDialog modelOverview() {
		if (modelOverview == null) {
			modelOverview = new ModelOverviewDialog();
		}
		return modelOverview;
	}
	/**
	 * Sound base names; init() appends ".au". Names listed twice are simply more likely to be
	 * drawn.
	 */
	protected final String[] splashSounds = {
		"ohyeah", "Dragnet", "Fanfare", "tmorow", "20th_cent", "ohyeah",
		"asset", "CavalryCall", "Dragnet", "Fanfare", "tmorow", "20th_cent",
		"asset",
		"CavalryCall"
	};
	/**
	 * Recomputes the enabled state and icons of every toolbar button from two facts, whether a
	 * model is current and whether its window has a selection; editing methods such as copy,
	 * paste, delete and simulate call it after they change things.
	 */
	public void updateWidgets() {
		// True when a model is current; nearly every button below depends on it.
		boolean modelexists = ((currentModel() != null) ? true : false);
		// Needs a selected window as well as at least one selected component in its model pane.
		boolean elementselected = (((selectedWindow() != null) &&
		(!selectedWindow().modelPane().selectedComponents().isEmpty()))
		? true : false);
		// The coach icon is refreshed first so it matches the model's mode and bug count before
		// the buttons change.
		updateCoachButton();
		newModelButton().setEnabled(true);
		coachButton().setEnabled(modelexists);
		openButton().setEnabled(true);
		saveButton().setEnabled(modelexists);
		saveasButton().setEnabled(modelexists);
		notesButton().setEnabled(modelexists);
		printButton().setEnabled(modelexists);
		printPreviewButton().setEnabled(modelexists);
		// Thanks to the short-circuit &&, selectedWindow() is only dereferenced here when a model
		// exists, so undo and redo rely on a current model always having a selected window.
		undoButton().setEnabled(modelexists &&
		(!selectedWindow().modelPane().undoStack().empty()));
		redoButton().setEnabled(modelexists &&
		(!selectedWindow().modelPane().redoStack().empty()));
		selectButton().setEnabled(modelexists);
		deleteButton().setEnabled(modelexists && elementselected);
		copyButton().setEnabled(modelexists && elementselected);
		cutButton().setEnabled(modelexists && elementselected);
		// Paste needs both a model and a clipboard filled by an earlier copy().
		pasteButton().setEnabled(modelexists && (clipboard != null));
		groupButton().setEnabled(modelexists);
		// Enabled only for exactly one selection, since its action reads element 0 of the
		// selection and nothing else.
		addToLibraryButton().setEnabled(modelexists &&
		selectedWindow().modelPane().selectedComponents().size() == 1);
		addGroupToLibraryButton().setEnabled(modelexists && elementselected);
		// handle icons for group/ungroup
		if (currentModel() != null) {
			// UNSKINNED set to true shows groupless.gif, otherwise group.gif; groupButton's own
			// action keeps this same mapping when it toggles the flag.
			boolean b = currentModel().getBoolean("UNSKINNED");
			if (b) {
				groupButton().setIcon(ImageCache.getImage("groupless.gif"));
			} else {
				groupButton().setIcon(ImageCache.getImage("group.gif"));
			}
		}
		// The menu bar and the selected window then refresh their own widgets from the same state.
		menubar().updateWidgets();
		if (selectedWindow() != null) {
			selectedWindow().updateWidgets();
		}
	}

	public void printModel() {
		try {
			// Printing runs on a new thread so the event thread is not held while the print job
			// runs; without a selected window it only shows a message.
			Thread t = new Thread() {
				public void run() {
					if (selectedWindow() != null) {
						ModelPane.printComponent(
							selectedWindow().modelPane().drawpane(), 1);
						update(getGraphics());
					} else {
						QRGutils.show("PrintModel requested, don't know what to do.");
					}
				}
			};
			// The try only covers creating and starting the thread; an exception thrown inside
			// run() is not caught here.
			t.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses the coach icon from MODE and from the bug count against the instance count; for
	 * example, in MODE 1 with 3 bugs among 5 instances, 3 < 5 gives coach-b-c-l.gif, while 5 bugs
	 * among 5 instances gives coach-b-a-l.gif.
	 */
	public void updateCoachButton() {
		Model model = currentModel();
		String coachImage = "";
		String coachrolloverImage = null;
		// MODE: 0 = target, 1 = build, otherwise professor
		if (model == null) {
			coachImage = "coach-lb.gif";
		} else if (model.getInt("MODE") == 0) {
			coachImage = "coach-t-h-l.gif";
			coachrolloverImage = "32_wink_target.gif";
		} else if (model.getInt("MODE") == 1) {
			// In build mode a rollover wink appears only when there are no bugs; with bugs, at
			// least as many bugs as instances selects the "a" icon and fewer selects the "c" icon.
			if (model.bugs().isEmpty()) {
				coachImage = "coach-b-h-l.gif";
				coachrolloverImage = "32_wink_builder.GIF";
			} else if ((!model.bugs().isEmpty()) &&
			(model.bugs().size() >= model.instances().size())) {
				coachImage = "coach-b-a-l.gif";
			} else {
				coachImage = "coach-b-c-l.gif";
			}
		} else {
			// Any MODE other than 0 or 1 takes the professor icons; fewer bugs than instances
			// gives the "c" icon, otherwise the "a" icon.
			if (model.bugs().isEmpty()) {
				coachImage = "coach-e-h-l.gif";
				coachrolloverImage = "32_smiley_wink_einstein.gif";
			} else if ((model.bugs().size()) < (model.instances().size())) {
				coachImage = "coach-e-c-l.gif";
			} else {
				coachImage = "coach-e-a-l.gif";
			}
		}
		// The button icon always changes; the rollover is set explicitly to null when this state
		// has none, so a wink left over from an earlier state does not stay behind.
		coachButton().setIcon(ImageCache.getImage(coachImage));
		if (coachrolloverImage != null) {
			coachButton().setRolloverIcon(
				ImageCache.getImage(coachrolloverImage));
		} else {
			coachButton().setRolloverIcon(null);
		}
	}

	/**
	 * Runs once from the working constructor: registers the controller, gives each root library
	 * its tree icon, may play a splash sound, builds the ontology and finally sets the static
	 * initDone flag that doLogin polls.
	 */
	public void init() {
		// setup root libraries
		controller(this);
		myModels().icon("IconModel");
		myProcesses().icon("IconProcess");
		myEntities().icon("IconEntity");
		myThings().icon("IconEntity");
		myMultipleThings().icon("IconEntity");
		mySubstances().icon("IconEntity");
		myAttributes().icon("IconAttribute");
		// Plays a splash sound only when the SOUND preference is on and the operating-system user
		// name matches one of two names, ignoring case.
		if (preferences().getBoolean("SOUND")) {
			String uid = System.getProperty("user.name");
			if ((uid.equalsIgnoreCase("JSAMPLE"))
			|| (uid.equalsIgnoreCase("AEXAMPLE"))) {
				// Math.random()*13 floored gives an index from 0 to 12 into the 14 names; ".au" is
				// then appended to the chosen base name.
				SoundCache.playSound(splashSounds[(int)
					Math.floor(Math.random()*(splashSounds.length - 1))]
					+ ".au");
			}
		}
		// Called for its side effect only; its result is not kept here.
		ontology();
		// initDone is static, so it is shared across every Classroom object; doLogin loops until
		// it turns true.
		initDone = true;
	}
	public static boolean initDone = false;
	/**
	 * The fallback library, built once and reused on later realizeProject calls instead of being
	 * rebuilt.
	 */
	Ontology qpOntology = null;
	/**
	 * Shows the project's background page, then loads the project library from
	 * resources/projects/<folder><LIBRARY>; when that load gives null it falls back to a built-in
	 * ontology, and it finally adds the library to the side panel and records it as the project
	 * ontology.
	 */
	public void realizeProject() {
			sidepanel().projectPanel().gotoPage(
				QRGutils.QRGroot()+"resources/help/",
				project().getBackground());
			// The library path is the project folder joined directly with the LIBRARY value, so
			// the folder string has to end with a separator.
			Ontology library = (Ontology)
			XMLio.load(QRGutils.QRGroot()+"resources/projects/"
			+ project().getFolder() + project().getString("LIBRARY"));
			QRGutils.debug("Classroom.realizeProject",
			"project file = " + preferences().getString("PROJECT")+QRGutils.eol() + QRGutils.eol());
			// XMLio.load gave null, either because the file is missing or because it could not be
			// read.
			if (library == null) {
				if (qpOntology == null) {
					// A PROJECT preference equal to "classroom.vmp", ignoring case, selects
					// ClassroomOntology; every other project gets QPontology.
					if (preferences().getString("PROJECT").equalsIgnoreCase("classroom.vmp")) {
						qpOntology = new ClassroomOntology();
					} else {
						qpOntology = new QPontology();
					}
				}
				library = qpOntology;
				File file = new File(QRGutils.QRGroot()+"resources/projects/"
				+ project().getFolder() + project().getString("LIBRARY"));
				// Writes the built-in library as XML and as CML only when no file exists at that
				// path, so an existing file that failed to load is not overwritten.
				if (!file.exists()) {
					XMLio.save(QRGutils.QRGroot()+"resources/projects/"
						+ project().getFolder() + project().getString("LIBRARY"),
						library);
					CMLio.save(QRGutils.QRGroot()+"resources/projects/"
						+ project().getFolder() + project().getString("LIBRARY") + ".cml",
						library);
				}
			}
			sidepanel().add(library);
			projectOntology(library);
	}

	/**
	 * Fills ImageCache with the toolbar, coach, tree and relationship images by name and stores
	 * the application icon; go() calls it before any toolbar button is built.
	 */
	public void loadImages() {
		icon(QRGutils.getImage(
			 QRGutils.QRGroot()+"resources/icons/"
				 + "vmodel.gif"));

		preferences().getString("BACKGROUNDIMAGE");

		ImageCache.loadImage("back.gif");

		ImageCache.loadImage("BACK.GIF");
		ImageCache.loadImage("FORWARD.GIF");
		ImageCache.loadImage("NEWMODEL.GIF");
		ImageCache.loadImage("OPEN.GIF");
		ImageCache.loadImage("SAVE.GIF");
		ImageCache.loadImage("PRINT.GIF");
		ImageCache.loadImage("PREVIEW.GIF");
		ImageCache.loadImage("UNDO.GIF");
		ImageCache.loadImage("REDO.GIF");
		ImageCache.loadImage("HAND.GIF");
		ImageCache.loadImage("COPY.GIF");
		ImageCache.loadImage("CUT.GIF");
		ImageCache.loadImage("PASTE.GIF");
		ImageCache.loadImage("GROUP.GIF");
		ImageCache.loadImage("COACH-LB.GIF");
		ImageCache.loadImage("COACH-LB-M.GIF");
		ImageCache.loadImage("COACH-E-M.GIF");
		ImageCache.loadImage("COACH-ML-M.GIF");
		ImageCache.loadImage("EDIT.GIF");
		ImageCache.loadImage("NEWENTITY.GIF");
		ImageCache.loadImage("NEWPROCESS.GIF");
		ImageCache.loadImage("NEW.GIF");
		ImageCache.loadImage("VMODELLOGIN.GIF");
		ImageCache.loadImage("VMODEL.GIF");
		ImageCache.loadImage("COACH-T-H-S.GIF");
		ImageCache.loadImage("COACH-B-H-S.GIF");
		ImageCache.loadImage("COACH-E-H-S.GIF");
		ImageCache.loadImage("GLASSES.GIF");
		ImageCache.loadImage("GLASSES-ENTITY.GIF");
		ImageCache.loadImage("GLASSES-PROCESS.GIF");
		ImageCache.loadImage("GLASSES-RELATIONSHIP.GIF");
		ImageCache.loadImage("GLASSES-SITUATION.GIF");
		ImageCache.loadImage("GLASSES-CAUSAL.GIF");
		ImageCache.loadImage("GLASSES-JUSTIFICATION.GIF");
		ImageCache.loadImage("GLASSES-COACH.GIF");
		ImageCache.loadImage("GLASSES-ANNOTATION.GIF");
		ImageCache.loadImage("GLASSES-ROLE.GIF");
		ImageCache.loadImage("GLASSES-QP.GIF");
		ImageCache.loadImage("GLASSES-TARGET.GIF");
		ImageCache.loadImage("MAGNIFY.GIF");
	ImageCache.loadImage("ICONMODEL.GIF");
	ImageCache.loadImage("ICONENTITYDATA.GIF");
	ImageCache.loadImage("ICONRELATIONSHIPSUPPORTS.GIF");
	ImageCache.loadImage("ICONHYPOTHESIS.GIF");
	ImageCache.loadImage("ICONRELATIONSHIP.GIF");
	ImageCache.loadImage("ICONRELATIONSHIPCAUSAL.GIF");
	ImageCache.loadImage("ICONRELATIONSHIPSTRUCTURAL.GIF");
	ImageCache.loadImage("ICONATTRIBUTE.GIF");
	ImageCache.loadImage("ICONQUANTITY.GIF");
	ImageCache.loadImage("ICONPROCESS.GIF");
	ImageCache.loadImage("ICONENTITY.GIF");
	ImageCache.loadImage("MARKER.GIF");
	ImageCache.loadImage("SAVEAS.GIF");
	ImageCache.loadImage("ANNOTATION.GIF");
	ImageCache.loadImage("DELETE.GIF");
	ImageCache.loadImage("NOBACKGROUND_16_LIGHTBULB");
	ImageCache.loadImage("NOBACKGROUND16-EINSTEIN.GIF");
	ImageCache.loadImage("ICONMODELOPEN.GIF");
	ImageCache.loadImage("ICONPROCESS");
	ImageCache.loadImage("ICONMODELCLOSED");
	ImageCache.loadImage("ICONATTRIBUTECLOSED");
	ImageCache.loadImage("BLACK-ARROWS.JPGCLOSED");
	ImageCache.loadImage("ICONCAUSALCLOSED");
	ImageCache.loadImage("ICONMODELOPEN");
	ImageCache.loadImage("ICONENTITY");
	ImageCache.loadImage("ICONATTRIBUTEOPEN");
	ImageCache.loadImage("ICONQUANTITY");
	ImageCache.loadImage("BLACK-ARROWS.JPGOPEN");
	ImageCache.loadImage("ICONRELATIONSHIPSTRUCTURAL");
	ImageCache.loadImage("ICONRELATIONSHIP");
	ImageCache.loadImage("ICONCAUSALOPEN");
	ImageCache.loadImage("ICONCAUSAL");
	ImageCache.loadImage("COACH-T-C-L.GIF");
	ImageCache.loadImage("NOBACKGROUND_16_TARGET.GIF");
	ImageCache.loadImage("NOBACKGROUND_16_BUILD.GIF");
	ImageCache.loadImage("COACH-T-H-L.GIF");
	ImageCache.loadImage("32_WINK_TARGET.GIF");
	ImageCache.loadImage("COACH-B-C-L.GIF");
	ImageCache.loadImage("BLUE-DOWN.JPG");
	ImageCache.loadImage("BLUE-UP.JPG");
	ImageCache.loadImage("BLACK-BOTH.JPG");
	ImageCache.loadImage("COACH-B-H-L.GIF");
	ImageCache.loadImage("32_WINK_BUILDER.GIF");
	ImageCache.loadImage("BLUE-BOTH.JPG");
	ImageCache.loadImage("INFLUENCES.JPG");
	}

	/**
	 * Runs after go() has built the hidden frame: waits for init(), shows the login wizard,
	 * applies the look-and-feel choice, loads the project and both kinds of libraries, restores
	 * the divider and finally shows the frame.
	 */
	public void doLogin() {
		// Polls once per second until init() has set the static initDone; the calling thread is
		// blocked for the whole wait.
		while(!initDone) {
			try {
				Thread.sleep(1000);
			} catch(Exception e) {}
		}
		// The preferences read after this line (SYSTEMLOOK, USERID, PROJECT, newLogin) are read
		// only once the wizard call returns.
		new LoginWizard(frame(), preferences(), true);
		if (preferences().getBoolean("SYSTEMLOOK")) {
			try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch(Exception e) { e.printStackTrace();}
		}
		// The user ID is appended to the title, for example "<title> : <USERID>".
		frame().setTitle(frame().getTitle() + " : " +
			preferences().getString("USERID"));
		String projectfile = preferences().getString("PROJECT");
		// An empty PROJECT skips loadProject, but realizeProject still runs below with whatever
		// project() already holds.
		if (!projectfile.equals("")) {
			loadProject(QRGutils.QRGroot()+"resources/projects/" + projectfile);
		}
		// The project library comes first, then My Models, then the user libraries, so myLibrary()
		// already holds all of them when it is added to the side panel.
		realizeProject();
		loadMyModels();
		// A new login keeps the empty root libraries set up in init(); otherwise each one is
		// replaced by the version saved under its name by quit().
		if (!preferences().getBoolean("newLogin")) {
			// restore the user's own libraries
			myProcesses((Ontology) Ontology.load("myProcesses"));
			myEntities((Ontology) Ontology.load("myEntities"));
			myThings((Ontology) Ontology.load("myThings"));
			myMultipleThings((Ontology) Ontology.load("myMultipleThings"));
			mySubstances((Ontology) Ontology.load("mySubstances"));
			myAttributes((Ontology) Ontology.load("myAttributes"));
		}
		// The side panel returns the JTree it built for the user's library, which is kept for
		// later use.
		myOntologyTree(sidepanel().add(myLibrary()));
		if (preferences().getBoolean("LOGGED-IN-BEFORE")) {
			// The saved divider position is used only for returning users and only when it is
			// positive; otherwise the position go() set (frame width minus 200) stays.
			int loc = preferences().getInt("DIVIDER-LOCATION");
			if (loc > 0) {
        splitpane().setDividerLocation(loc);
      }
		  splitpane().getRightComponent().doLayout();
		}
		// The librarian's sound follows the same SOUND preference that the splash sound and the
		// simulation sounds use.
		sidepanel().librarian().sound(preferences().getBoolean("SOUND"));
		frame().setVisible(true);
		// Set only after the first successful show, so the next login takes the divider-restoring
		// branch above.
		if (!preferences().getBoolean("LOGGED-IN-BEFORE")) {
			preferences().set("LOGGED-IN-BEFORE", true);
		}
	}
	/**
	 * Rebuilds the My Models library from the .xml files in the user's models folder, tagging each
	 * loaded Definition with the file it came from; save(String) calls it after every save to pick
	 * up the new file.
	 */
	public void loadMyModels() {
		// The folder path is joined directly with each file name below, so it must end with a
		// separator.
		String path = QRGutils.makeUserPath("models");
		File dir = null;
		Definition definition = null;
		String[] files = null;
		QRGfilefilter mff = new QRGfilefilter();

		dir = new File(path);
		// mkdirs creates the folder on first use so listing it finds the folder rather than
		// nothing.
		dir.mkdirs();
		mff.suffix("xml");
		files = dir.list(mff);

		// Load all VModel files into "My Models"
		for (int i = 0; i < files.length; i++) {
			// A file that does not load as a Definition is skipped, and the remaining files are
			// still read.
			definition = (Definition) XMLio.load(path + files[i]);
			if (definition == null) {
				continue;
			}
			// LIBPATH records the source file, so the library entry can be traced back to its file
			// on disk.
			definition.set("LIBPATH", path + files[i]);
			myModels().add(definition);
		}
	}
	/**
	 * Listeners that the combo box registers on the shared ComboModel are kept here; the combo
	 * picks up frame changes because add and closeModelAux install a fresh ComboModel.
	 */
	protected static Vector listDataListeners = null;
	public static Vector listDataListeners() {
		if (listDataListeners == null) {
			listDataListeners = new Vector();
		}
		return listDataListeners;
	}
	/**
	 * Static and lazily built; setting it to null and calling comboModel() again yields a
	 * brand-new model over the same desktop frames.
	 */
	protected static ComboModel comboModel = null;
	public static ComboModel comboModel() {
		if (comboModel == null) {
			comboModel = new ComboModel();
		}
		return comboModel;
	}
	/**
	 * An instance method that writes the static field, so passing null here affects every
	 * Classroom and the combo box.
	 */
	public ComboModel comboModel(ComboModel c) { comboModel = c; return c; }
	/**
	 * The "Selected Window" picker, built once around the shared ComboModel with a renderer that
	 * shows each frame's title and icon.
	 */
	protected static JComboBox openWindows = null;
	public JComboBox openWindows() {
		if (openWindows == null) {
			openWindows = new JComboBox(comboModel());
			openWindows.setRenderer(new ComboRenderer());
			openWindows.setOpaque(true);
		}
		return openWindows;
	}
	protected JToolBar toolbar = null;
	public JToolBar toolbar() {
		if (toolbar == null) {
			toolbar = new JToolBar();
			toolbar.setFloatable(false);
		}
		return toolbar;
	}
	protected JToolBar toolbar2 = null;
	public JToolBar toolbar2() {
		if (toolbar2 == null) {
			toolbar2 = new JToolBar();
			toolbar2.setFloatable(false);
		}
		return toolbar2;
	}
	protected JPanel toppanel = null;
	public JPanel toppanel() { return toppanel; }
	public JPanel toppanel(JPanel j) { toppanel = j; return j; }
	protected JPanel topleftpanel = null;
	public JPanel topleftpanel() { return topleftpanel; }
	public JPanel topleftpanel(JPanel j) { topleftpanel = j; return j; }
	protected JPanel toprightpanel = null;
	public JPanel toprightpanel() { return toprightpanel; }
	public JPanel toprightpanel(JPanel j) { toprightpanel = j; return j; }
	/**
	 * Static so that the static ComboModel can list the frames it holds.
	 */
	protected static JDesktopPane desktop = new JDesktopPane();
	public static JDesktopPane desktop() { return desktop; }
	public JDesktopPane desktop(JDesktopPane j) { desktop = j; return j; }
	protected static JScrollPane desktopScrollPane = new JScrollPane();
	public static JScrollPane desktopScrollPane() { return desktopScrollPane; }
	public static JScrollPane desktopScrollPane(JScrollPane j) {
		desktopScrollPane = j;
		return j;
	}
	/**
	 * Static, so every Classroom and the static ComboModel see one selected window; closeModelAux
	 * clears it when the last frame closes.
	 */
	protected static ModelFrame selectedWindow = null;
	public ModelFrame selectedWindow() { return selectedWindow; }
	public ModelFrame selectedWindow(ModelFrame w) { selectedWindow = w; return w; }
	/**
	 * Static current model read by almost every editing method; cleared together with
	 * selectedWindow when no frames remain.
	 */
	protected static Model currentModel = null;
	public Model currentModel() { return currentModel; }
	public Model currentModel(Model m) { currentModel = m; return m; }
	/**
	 * Alternates the coach button between opening the coach page and going back to the library or
	 * project page on successive clicks.
	 */
	protected boolean stupidToggle = true;

	protected JButton coachButton = null;
	/**
	 * The click checks the model at a level chosen by MODE, refreshes the window's context help
	 * and then switches the side panel according to stupidToggle; with no current model it does
	 * nothing.
	 */
	public JButton coachButton() {
		if (coachButton == null) {
			 coachButton = new JButton(ImageCache.getImage("coach-lb.gif"));
			coachButton.setToolTipText("Check your model.");
			coachButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Model model = currentModel();
					if (model != null) {
						// MODE 0 checks the target, 1 the design, 2 everything, and any other
						// value falls back to the design check.
						int mode = model.getInt("MODE");
						if (mode == 0) {
							checkModel(model, Model.CHECKTARGET, true);
						} else if (mode == 1) {
							checkModel(model, Model.CHECKDESIGN, true);
						} else if (mode == 2) {
							checkModel(model, Model.CHECKALL, true);
						} else {
							checkModel(model, Model.CHECKDESIGN, true);
						}
						selectedWindow().modelPane().updateContextHelp();
						// Example: the first click (toggle true) opens the coach page and flips
						// the toggle to false; the second click in MODE 1 opens the library if it
						// is not already showing, otherwise the project page, and MODE 0 goes to
						// the project page; MODE 2 always opens the coach page.
						if ((!stupidToggle) && (mode != 2)) {
							if ((mode == 1) &&
							(!sidepanel().librarian().libraryButton().isSelected())) {
								sidepanel().librarian().libraryButton().doClick();
							} else {
								sidepanel().projectButton().doClick();
							}
						} else {
							sidepanel().coachButton().doClick();
						}
						// Flipped after every click with a model, whichever page was shown.
						stupidToggle = (!stupidToggle);
					}
				}
			});
		}
		return coachButton;
	}
	protected JButton newModelButton = null;
	/**
	 * Always enabled; makeModel opens the new model in its own window and refreshes the widgets.
	 */
	public JButton newModelButton() {
		if (newModelButton == null) {
			newModelButton = new JButton(ImageCache.getImage("newModel.gif"));
			newModelButton.setToolTipText("New Model");
			newModelButton.setEnabled(true);
			newModelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					makeModel();
				}
			});
		}
		return newModelButton;
	}
	protected JButton openButton = null;
	/**
	 * Opens through load(), which goes to the XML chooser.
	 */
	public JButton openButton() {
		if (openButton == null) {
			openButton = new JButton(ImageCache.getImage("open.gif"));
			openButton.setToolTipText("Open");
			openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					load();
				}
			});
		}
		return openButton;
	}
	protected JButton saveButton = null;
	/**
	 * save() decides from SAVEDONCE whether to ask for a file name first.
	 */
	public JButton saveButton() {
		if (saveButton == null) {
			saveButton = new JButton(ImageCache.getImage("save.gif"));
			saveButton.setToolTipText("Save");
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
		}
		return saveButton;
	}
	protected JButton saveasButton = null;
	/**
	 * Passing false forces the file chooser even for a model that has already been saved.
	 */
	public JButton saveasButton() {
		if (saveasButton == null) {
			saveasButton = new JButton(ImageCache.getImage("saveas.gif"));
			saveasButton.setToolTipText("Save As");
			saveasButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save(false);
				}
			});
		}
		return saveasButton;
	}
	protected JButton notesButton = null;
	/**
	 * Annotates through the selected window; updateWidgets enables this only when a model exists.
	 */
	public JButton notesButton() {
		if (notesButton == null) {
			notesButton = new JButton(ImageCache.getImage("annotation.gif"));
			notesButton.setToolTipText("Annotate");
			notesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectedWindow().annotate();
				}
			});
		}
		return notesButton;
	}
	protected JButton printButton = null;
	public JButton printButton() {
		if (printButton == null) {
			printButton = new JButton(ImageCache.getImage("print.gif"));
			printButton.setToolTipText("Print");
			printButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Printing runs on its own thread so the click handler returns straight
						// away; the catch covers only starting that thread.
						Thread t = new Thread() {
							public void run() {
								selectedWindow().modelPane().printModel(1);
							}
						};
						t.start();
					} catch (Exception err) {
					}
				}
			});
		}
		return printButton;
	}
	protected JButton printPreviewButton = null;
	/**
	 * The preview is shown by the shared model overview dialog.
	 */
	public JButton printPreviewButton() {
		if (printPreviewButton == null) {
			printPreviewButton =
				new JButton(ImageCache.getImage("printpreview.gif"));
			printPreviewButton.setToolTipText("Print Preview");
			printPreviewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					modelOverview().showPreview();
				}
			});
		}
		return printPreviewButton;
	}
	protected JButton undoButton = null;
	/**
	 * Pops the last record from the selected window's ModelPane and reverses it by its action
	 * name; each branch reads the argument Vector at fixed positions, so these must match the
	 * layout that the doAction caller pushed.
	 */
	public JButton undoButton() {
		if (undoButton == null) {
			undoButton = new JButton(ImageCache.getImage("undo.gif"));
			undoButton.setToolTipText("Undo");
			undoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With no current model nothing is undone, but the window is still marked
					// dirty after the block.
					if ((currentModel() != null)) {
						ModelPane.Action action =
							selectedWindow().modelPane().undoAction();
						if (action != null) {
							// Names are compared with ==, which matches only the interned string
							// literals passed to doAction; a name built at run time would reach
							// none of these branches.
							if (action.action() == "addElement") {
								Definition definition = (Definition)
									action.arguments().elementAt(0);
								Instance instance = (Instance)
									action.arguments().elementAt(1);
								int clickX = ((Integer)
									action.arguments().elementAt(2)).intValue();
								int clickY = ((Integer)
									action.arguments().elementAt(3)).intValue();
								PeerElement peer = (PeerElement)
									action.arguments().elementAt(4);
								Vector instances = (Vector)
									action.arguments().elementAt(5);
								// Record from addDefinition: [definition, instance, clickX,
								// clickY, peer, created instances]; undo removes every instance
								// that addDefinition created, not only the first one.
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									removeInstance(currentModel(),
										(Instance) list.nextElement());
								}
								// log the undo
								currentModel().log(
									"undo." + action.action(),
									"definition=" + definition.id()
									+ " instance=" + instance);
							} else if (action.action() == "addConnect") {
								Definition definition = (Definition)
									action.arguments().elementAt(0);
								Instance instance = (Instance)
									action.arguments().elementAt(1);
								PeerElement peer = (PeerElement)
									action.arguments().elementAt(2);
								Instance independent = (Instance)
									action.arguments().elementAt(3);
								Instance dependent = (Instance)
									action.arguments().elementAt(4);
								int clickX = ((Integer)
									action.arguments().elementAt(5)).intValue();
								int clickY = ((Integer)
									action.arguments().elementAt(6)).intValue();
								int orientation = ((Integer)
									action.arguments().elementAt(7)).intValue();
								removeInstance(instance.model(), instance);
								// log the undo
								currentModel().log(
									"undo." + action.action(),
									"definition=" + definition.id()
									+ " instance=" + instance.id());
							} else if (action.action() == "removeElement") {
								// Record from delete: [instances, connects], where each connects
								// entry is [relationship id, input id, output id].
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector instances = (Vector)
									action.arguments().elementAt(0);
								Vector connects = (Vector)
									action.arguments().elementAt(1);
								Instance candidate = null;
								PeerElement peer = null;
								Vector connection = null;
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									candidate = (Instance) list.nextElement();
									addInstance(currentModel(), candidate);
								}
								// Peers are selected in a second pass, after every instance has
								// been re-added.
								Enumeration list4 = instances.elements();
								while (list4.hasMoreElements()) {
									candidate = (Instance) list4.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								Enumeration list2 = connects.elements();
								while (list2.hasMoreElements()) {
									connection = (Vector) list2.nextElement();
									// Relationships are reconnected by id after all instances are
									// back, since findInstance only finds instances that are in
									// the model; an id that no longer resolves is skipped.
									candidate =
										currentModel().findInstance(
											(String) connection.elementAt(0));
									if (candidate != null) {
										connect(currentModel(), candidate,
											currentModel().findInstance(
												(String) connection.elementAt(1)),
											currentModel().findInstance(
												(String) connection.elementAt(2)));
									}
								}
								// log the undo
								currentModel().log(
									"undo." + action.action(),
									"instances=" + instances);
							} else if (action.action() == "move") {
								// The record is a flat Vector in groups of five, [peer, oldx,
								// oldy, newx, newy], so its size must be a multiple of five; two
								// moved peers give ten entries.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();

								// arguments come in groups of peer, oldx, oldy, newx, newy
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration list = selectionVector.elements();

								// First pass puts each peer back at its old position and deselects
								// it; the second pass then selects them all.
								while (list.hasMoreElements()) {
										candidate = (PeerElement)list.nextElement();
										int oldx = ((Integer)list.nextElement()).intValue();
										int oldy = ((Integer)list.nextElement()).intValue();
										int newx = ((Integer)list.nextElement()).intValue();
										int newy = ((Integer)list.nextElement()).intValue();
										candidate.setPosition(oldx, oldy);
										pane.select(candidate, false);
								}

								Enumeration list2 = selectionVector.elements();

								while (list2.hasMoreElements()) {
										candidate = (PeerElement)list2.nextElement();
										int oldx = ((Integer)list2.nextElement()).intValue();
										int oldy = ((Integer)list2.nextElement()).intValue();
										int newx = ((Integer)list2.nextElement()).intValue();
										int newy = ((Integer)list2.nextElement()).intValue();
										pane.select(candidate, true);
								}
							} else if (action.action() == "connect") {
									// Record: [relationship, independent, dependent, which]; BOTH
									// reconnects both ends, INPUT reconnects with a null input and
									// the dependent kept, and any other value keeps the
									// independent with a null output.
									ModelPane pane = selectedWindow().modelPane();
									pane.deselectAll();
									Instance relationship = (Instance)action.arguments().elementAt(0);
									Instance independent = (Instance)action.arguments().elementAt(1);
									Instance dependent = (Instance)action.arguments().elementAt(2);
									String which = (String)action.arguments().elementAt(3);

										if (which.equalsIgnoreCase("BOTH"))
										{
											connect(currentModel(), relationship,
												independent, dependent);
										}
										else if (which.equalsIgnoreCase("INPUT"))
										{
											connect(currentModel(), relationship,
												null, dependent);
										}
										else
										{
											connect(currentModel(), relationship,
												independent, null);
										}

									currentModel().log(
										"undo." + action.action(),
										"relationship= " + relationship
										+ " independent=" + independent
										+ " dependent=" + dependent);
									relationship.updatePeer();
										selectedWindow().repaint();
							} else if (action.action() == "disconnect") {

									// Same record layout as connect; in every branch here both
									// recorded ends are passed back to connect.
									ModelPane pane = selectedWindow().modelPane();
									pane.deselectAll();

									Instance relationship = (Instance)action.arguments().elementAt(0);
									Instance independent = (Instance)action.arguments().elementAt(1);
									Instance dependent = (Instance)action.arguments().elementAt(2);
									String which = (String)action.arguments().elementAt(3);

										if (which.equalsIgnoreCase("BOTH"))
										{
											connect(currentModel(), relationship,
												independent, dependent);
										}
										else if (which.equalsIgnoreCase("INPUT"))
										{
											connect(currentModel(), relationship,
												independent, dependent);
										}
										else
										{
											connect(currentModel(), relationship,
												independent, dependent);
										}

									currentModel().log(
										"undo." + action.action(),
										"relationship= " + relationship
										+ " independent=" + independent
										+ " dependent=" + dependent);
									relationship.updatePeer();
										selectedWindow().repaint();
							} else if (action.action() == "twist") {
								// Twist, flip and reverse records carry only the peer at position
								// 0; undo calls turn(), flip() or reverse() on it, updates the
								// peer and repaints the drawing pane.
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.turn();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "flip") {
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.flip();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "reverse") {
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "paste") {
								// Record from paste: [clipboard copy, instances, connects,
								// offset]; undo selects the pasted peers and deletes them with
								// delete(false), so no new removeElement record is pushed.
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector)
									action.arguments().elementAt(1);
								PeerElement peer = null;
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									candidate = (Instance) list.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								delete(false);
								// log the undo
								currentModel().log(
									"redo." + action.action(),
									"instances=" + instances);
							}
						}
					}
					// Runs after every click, even when the stack was empty; it reaches
					// selectedWindow() without checking for null.
					selectedWindow().dirty(true);
				}
			});
		}
		return undoButton;
	}
	protected JButton redoButton = null;
	public JButton redoButton() {
		if (redoButton == null) {
			redoButton = new JButton(ImageCache.getImage("redo.gif"));
			redoButton.setToolTipText("Redo");
			redoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Mirror of the undo handler that takes its record from redoAction() and
					// reapplies it, using the same argument layouts.
					if ((currentModel() != null)) {
						ModelPane.Action action =
							selectedWindow().modelPane().redoAction();
						if (action != null) {
							// Redo of addElement puts back every instance that addDefinition
							// created, with their existing peers.
							if (action.action() == "addElement") {
								Definition definition = (Definition)
									action.arguments().elementAt(0);
								Instance instance = (Instance)
									action.arguments().elementAt(1);
								int clickX = ((Integer)
									action.arguments().elementAt(2)).intValue();
								int clickY = ((Integer)
									action.arguments().elementAt(3)).intValue();
								PeerElement peer = (PeerElement)
									action.arguments().elementAt(4);
								Vector instances = (Vector)
									action.arguments().elementAt(5);
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									addInstance(currentModel(),
										(Instance) list.nextElement());
								}
								// log the redo
								currentModel().log(
									"redo." + action.action(),
									"definition=" + definition.id());
							} else if (action.action() == "addConnect") {
								Definition definition = (Definition)
									action.arguments().elementAt(0);
								Instance instance = (Instance)
									action.arguments().elementAt(1);
								PeerElement peer = (PeerElement)
									action.arguments().elementAt(2);
								Instance independent = (Instance)
									action.arguments().elementAt(3);
								Instance dependent = (Instance)
									action.arguments().elementAt(4);
								int clickX = ((Integer)
									action.arguments().elementAt(5)).intValue();
								int clickY = ((Integer)
									action.arguments().elementAt(6)).intValue();
								int orientation = ((Integer)
									action.arguments().elementAt(7)).intValue();
								// The ends are looked up again by id, so the relationship attaches
								// to whatever instances now carry those ids in the current model.
								independent =
									currentModel().findInstance(
									independent.id());
								dependent =
									currentModel().findInstance(
									dependent.id());
								// The relationship is added before connect, then its peer is
								// updated to redraw the link.
								addInstance(currentModel(), instance);
								connect(currentModel(),
									instance, independent, dependent);
								instance.updatePeer();
								// log the redo
								currentModel().log(
									"undo." + action.action(),
									"definition=" + definition.id()
									+ " instance=" + instance.id());
							} else if (action.action() == "removeElement") {
								// Selects the recorded instances' peers and deletes them with
								// delete(false), so redo pushes no further removeElement record.
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector)
									action.arguments().elementAt(0);
								PeerElement peer = null;
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									candidate = (Instance) list.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select(peer, true);
								}
								delete(false);
								// log the redo
								currentModel().log(
									"redo." + action.action(),
									"instances=" + instances);
							} else if (action.action() == "move") {
								// Same five-value groups as in undo, but each peer goes to its new
								// position.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();

								// arguments come in groups of peer, oldx, oldy, newx, newy
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration list = selectionVector.elements();

								while (list.hasMoreElements()) {
										candidate = (PeerElement)list.nextElement();
										int oldx = ((Integer)list.nextElement()).intValue();
										int oldy = ((Integer)list.nextElement()).intValue();
										int newx = ((Integer)list.nextElement()).intValue();
										int newy = ((Integer)list.nextElement()).intValue();
										candidate.setPosition(newx, newy);
										pane.select(candidate, false);
								}

								Enumeration list2 = selectionVector.elements();

								while (list2.hasMoreElements()) {
										candidate = (PeerElement)list2.nextElement();
										int oldx = ((Integer)list2.nextElement()).intValue();
										int oldy = ((Integer)list2.nextElement()).intValue();
										int newx = ((Integer)list2.nextElement()).intValue();
										int newy = ((Integer)list2.nextElement()).intValue();
										pane.select(candidate, true);
								}
							} else if (action.action() == "connect") {
								// BOTH connects the relationship to null ends; any other value
								// reconnects the recorded ends in the relationship's own model.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance)action.arguments().elementAt(0);
								Instance independent = (Instance)action.arguments().elementAt(1);
								Instance dependent = (Instance)action.arguments().elementAt(2);
								String which = (String)action.arguments().elementAt(3);

										if (which.equalsIgnoreCase("BOTH"))
										{
											connect(currentModel(), relationship,
												null, null);
										}
										else
										{
											connect(
												relationship.model(),
												relationship,
												independent, dependent);
										}

								currentModel().log(
									"redo." + action.action(),
									"relationship= " + relationship
									+ " independent=" + independent
									+ " dependent=" + dependent);
									relationship.updatePeer();
										selectedWindow().repaint();
							} else if (action.action() == "disconnect") {
								// BOTH connects both ends to null, INPUT keeps only the dependent,
								// and any other value keeps only the independent.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance)action.arguments().elementAt(0);
								Instance independent = (Instance)action.arguments().elementAt(1);
								Instance dependent = (Instance)action.arguments().elementAt(2);
								String which = (String)action.arguments().elementAt(3);
										if (which.equalsIgnoreCase("BOTH"))
										{
											connect(currentModel(), relationship,
												null, null);
										}
										else if (which.equalsIgnoreCase("INPUT"))
										{
											connect(
												relationship.model(),
												relationship,
												null, dependent);
										}
										else
										{
											connect(
												relationship.model(),
												relationship,
												independent, null);
										}
								currentModel().log(
									"redo." + action.action(),
									"relationship= " + relationship
									+ " independent=" + independent
									+ " dependent=" + dependent);
								relationship.updatePeer();
									selectedWindow().repaint();
							} else if (action.action() == "twist") {
								// Redo of twist calls twist() on the peer and repaints through
								// VModel.controller(), which init() set to this object.
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.twist();
								peer.updatePeer();
								((Controller)(VModel.controller())).selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "flip") {
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.flip();
								peer.updatePeer();
								((Controller)(VModel.controller())).selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "reverse") {
								PeerElement peer = (PeerElement)action.arguments().elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "paste") {
								// Paste redo reads instances and connects at positions 1 and 2,
								// re-adds the instances, selects their peers and then reconnects
								// each recorded relationship by id.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector instances = (Vector)
									action.arguments().elementAt(1);
								Vector connects = (Vector)
									action.arguments().elementAt(2);
								Instance candidate = null;
								PeerElement peer = null;
								Vector connection = null;
								Enumeration list = instances.elements();
								while (list.hasMoreElements()) {
									candidate = (Instance) list.nextElement();
									addInstance(currentModel(), candidate);
								}
								Enumeration list4 = instances.elements();
								while (list4.hasMoreElements()) {
									candidate = (Instance) list4.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								Enumeration list2 = connects.elements();
								while (list2.hasMoreElements()) {
									connection = (Vector) list2.nextElement();
									candidate =
										currentModel().findInstance(
											(String) connection.elementAt(0));
									if (candidate != null) {
										connect(currentModel(), candidate,
											currentModel().findInstance(
												(String) connection.elementAt(1)),
											currentModel().findInstance(
												(String) connection.elementAt(2)));
									}
								}
								// log the redo
								currentModel().log(
									"undo." + action.action(),
									"instances=" + instances);
							}
						}
					}
					// As in undo, the window is marked dirty after every click.
					selectedWindow().dirty(true);
				}
			});
		}
		return redoButton;
	}
	protected JButton selectButton = null;
	/**
	 * Clears the library tree selection, the librarian's selected definition and the model pane's
	 * selection, in that order.
	 */
	public JButton selectButton() {
		if (selectButton == null) {
			selectButton = new JButton(ImageCache.getImage("hand.gif"));
			selectButton.setToolTipText("Deselection Tool");
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Librarian.selectedTree().clearSelection();
					Librarian.selectedDefinition(null);
					selectedWindow().modelPane().deselectAll();
				}
			});
		}
		return selectButton;
	}
	protected JButton deleteButton = null;
	/**
	 * delete(true) pushes a removeElement record, so a toolbar delete can be undone.
	 */
	public JButton deleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(ImageCache.getImage("delete.gif"));
			deleteButton.setToolTipText("Delete Selection");
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					delete(true);
				}
			});
		}
		return deleteButton;
	}
	protected JButton copyButton = null;
	/**
	 * Fills the clipboard from the current selection; paste reads it later.
	 */
	public JButton copyButton() {
		if (copyButton == null) {
			copyButton = new JButton(ImageCache.getImage("copy.gif"));
			copyButton.setToolTipText("Copy");
			copyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copy();
				}
			});
		}
		return copyButton;
	}
	protected JButton cutButton = null;
	/**
	 * cut() is copy() followed by delete(true), so a cut is undone as a removeElement.
	 */
	public JButton cutButton() {
		if (cutButton == null) {
			cutButton = new JButton(ImageCache.getImage("cut.gif"));
			cutButton.setToolTipText("Cut");
			cutButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cut();
				}
			});
		}
		return cutButton;
	}
	protected JButton pasteButton = null;
	public JButton pasteButton() {
		if (pasteButton == null) {
			pasteButton = new JButton(ImageCache.getImage("paste.gif"));
			pasteButton.setToolTipText("Paste");
			pasteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					paste();
				}
			});
		}
		return pasteButton;
	}
	protected JButton groupButton = null;
	/**
	 * Toggles the UNSKINNED flag of the current model and shows groupless.gif while it is true.
	 */
	public JButton groupButton() {
		if (groupButton == null) {
			// The field is assigned before the icon code below, so the groupButton() calls inside
			// it return this button instead of building another one.
			groupButton = new JButton(ImageCache.getImage("group.gif"));
			// handle icons for group/ungroup
			if (currentModel() != null) {
				boolean b = ((Boolean)(
					currentModel().getBoolean("UNSKINNED"))).booleanValue();
				if (b) {
					groupButton().setIcon(ImageCache.getImage("groupless.gif"));
				} else {
					groupButton().setIcon(ImageCache.getImage("group.gif"));
				}
			}
			groupButton.setToolTipText("Toggle Skins");
			groupButton.addActionListener(new ActionListener() {
				// Flips UNSKINNED, swaps the icon to match, and has the model pane reView so the
				// new setting is applied.
				public void actionPerformed(ActionEvent e) {
					boolean b2 = (!((Boolean)(
						currentModel().getBoolean("UNSKINNED"))).booleanValue());
					currentModel().set("UNSKINNED", b2);
					if (b2) {
						groupButton().setIcon(ImageCache.getImage("groupless.gif"));
					} else {
						groupButton().setIcon(ImageCache.getImage("group.gif"));
					}
					selectedWindow().modelPane().reView();
				}
			});
		}
		return groupButton;
	}
	protected JButton addToLibraryButton = null;
	/**
	 * Adds the instance behind the single selected peer; updateWidgets enables this only when
	 * exactly one component is selected.
	 */
	public JButton addToLibraryButton() {
		if (addToLibraryButton == null) {
			addToLibraryButton =
				new JButton(ImageCache.getImage("addToLibrary.gif"));
			addToLibraryButton.setToolTipText("Add My Stuff to My Library");
			addToLibraryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addToLibrary(currentModel(),
						((PeerElement) selectedWindow().modelPane().selectedComponents().elementAt(0)).instance());
				}
			});
		}
		return addToLibraryButton;
	}
	protected JButton addGroupToLibraryButton = null;
	public JButton addGroupToLibraryButton() {
		if (addGroupToLibraryButton == null) {
			addGroupToLibraryButton =
				new JButton(ImageCache.getImage("addGroupToLibrary.gif"));
			addGroupToLibraryButton.setToolTipText("Add Selected Stuff to My Library");
			addGroupToLibraryButton.addActionListener(new ActionListener() {
				// Collects the instance of each selected peer, in selection order, and hands them
				// to the Vector form of addToLibrary, which asks for a name.
				public void actionPerformed(ActionEvent e) {
					Vector selectedInstances = new Vector();
					Enumeration instances =
						selectedWindow().modelPane().selectedComponents().elements();
					while (instances.hasMoreElements()) {
						selectedInstances.addElement(((PeerElement) instances.nextElement()).instance());
					}
					addToLibrary(currentModel(), selectedInstances);
				}
			});
		}
		return addGroupToLibraryButton;
	}
	protected JFileChooser fileDialog = null;
	/**
	 * One chooser is shared by open, save and every export, so each caller resets the dialog type,
	 * title, approve text and filter before showing it.
	 */
	public JFileChooser fileDialog() {
		if (fileDialog == null) {
			fileDialog(new JFileChooser());
			// Several callers then use the fileDialog field directly, which is safe only after a
			// first fileDialog() call in the same method has created it.
			fileDialog.setFileHidingEnabled(true);
			fileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileDialog.setMultiSelectionEnabled(false);
		}
		return fileDialog;
	}
	public JFileChooser fileDialog(JFileChooser f) {
		fileDialog = f; return f;
	}
	protected VModelFileFilter modelFileFilter = null;
	/**
	 * Each filter pairs one extension with its description, built on first use and then reused.
	 */
	public VModelFileFilter modelFileFilter() {
		if (modelFileFilter == null) {
			modelFileFilter(new VModelFileFilter("vmf", "VModel File"));
		}
		return modelFileFilter;
	}
	public VModelFileFilter modelFileFilter(VModelFileFilter f) {
		modelFileFilter = f; return f;
	}
	protected VModelFileFilter modelXMLFileFilter = null;
	public VModelFileFilter modelXMLFileFilter() {
		if (modelXMLFileFilter == null) {
			modelXMLFileFilter = new VModelFileFilter("xml", "VModel XML File");
		}
		return modelXMLFileFilter;
	}
	public VModelFileFilter modelXMLFileFilter(VModelFileFilter f) {
		modelXMLFileFilter = f; return f;
	}
	protected VModelFileFilter jpgFileFilter = null;
	public VModelFileFilter jpgFileFilter() {
		if (jpgFileFilter == null) {
			jpgFileFilter(new VModelFileFilter("jpg", "JPEG File"));
		}
		return jpgFileFilter;
	}
	public VModelFileFilter jpgFileFilter(VModelFileFilter f) {
		jpgFileFilter = f; return f;
	}
	protected VModelFileFilter tifFileFilter = null;
	public VModelFileFilter tifFileFilter() {
		if (tifFileFilter == null) {
			tifFileFilter(new VModelFileFilter("tif", "TIFF File"));
		}
		return tifFileFilter;
	}
	public VModelFileFilter tifFileFilter(VModelFileFilter f) {
		tifFileFilter = f; return f;
	}
	protected VModelFileFilter bmpFileFilter = null;
	public VModelFileFilter bmpFileFilter() {
		if (bmpFileFilter == null) {
			bmpFileFilter(new VModelFileFilter("bmp", "BMP File"));
		}
		return bmpFileFilter;
	}
	public VModelFileFilter bmpFileFilter(VModelFileFilter f) {
		bmpFileFilter = f; return f;
	}
	protected VModelFileFilter pnmFileFilter = null;
	/**
	 * The PNM filter uses the "ppm" extension, matching the extension saveImage gives PNM exports.
	 */
	public VModelFileFilter pnmFileFilter() {
		if (pnmFileFilter == null) {
			pnmFileFilter = new VModelFileFilter("ppm", "PNM File");
		}
		return pnmFileFilter;
	}
	public VModelFileFilter pnmFileFilter(VModelFileFilter f) {
		pnmFileFilter = f; return f;
	}
	protected VModelFileFilter htmlFileFilter = null;
	public VModelFileFilter htmlFileFilter() {
		if (htmlFileFilter == null) {
			htmlFileFilter(new VModelFileFilter("htm", "HTML File"));
		}
		return htmlFileFilter;
	}
	public VModelFileFilter htmlFileFilter(VModelFileFilter f) {
		htmlFileFilter = f; return f;
	}
	protected VModelFileFilter cmlFileFilter = null;
	public VModelFileFilter cmlFileFilter() {
		if (cmlFileFilter == null) {
			cmlFileFilter(new VModelFileFilter("cml",
				"Compositional Modeling Language File"));
		}
		return cmlFileFilter;
	}
	public VModelFileFilter cmlFileFilter(VModelFileFilter f) {
		cmlFileFilter = f; return f;
	}
	protected JDialog saveProgressDialog = null;
	protected JLabel saveProgressDialogLabel = null;
	protected JProgressBar saveProgressDialogBar = null;
	/**
	 * A modal progress dialog with a label and a 0 to 100 bar, built once and centred over the
	 * frame; save(String) updates the bar as each file is written.
	 */
	public JDialog saveProgressDialog() {
		if (saveProgressDialog == null) {
			// Modal and owned by the frame; the frame field is read directly here, so this
			// requires go() to have run.
			saveProgressDialog = new JDialog(frame(), "Save progress...", true);
			saveProgressDialog.getContentPane().setLayout(new BorderLayout());
			saveProgressDialogLabel = new JLabel("Saving...");
			saveProgressDialog.getContentPane().add(
				saveProgressDialogLabel, BorderLayout.NORTH);
			saveProgressDialogBar = new JProgressBar(0, 100);
			saveProgressDialog.getContentPane().add(
				saveProgressDialogBar, BorderLayout.CENTER);
			// The dialog field is already assigned at this point, so these calls return it without
			// rebuilding.
			saveProgressDialog().setSize(200, 100);
			saveProgressDialog().setLocation(
				QRGutils.center(frame.getSize(), saveProgressDialog().getSize()));
		}
		return saveProgressDialog;
	}
	/**
	 * A model that has been saved before (SAVEDONCE) is written back to its FILEPATH without
	 * asking.
	 */
	public int save() {
		return save(currentModel().getBoolean("SAVEDONCE"));
	}
	/**
	 * Written by the save worker thread and read by save(boolean) once the modal progress dialog
	 * has closed.
	 */
	int saveResult = -1;
	/**
	 * Returns -1 when the chooser is cancelled; otherwise returns what saveResult holds once the
	 * modal progress dialog closes.
	 */
	public int save(boolean savedB4) {
		int result = -1;
		// Built before either branch so the progress label and bar exist when the worker thread
		// starts writing to them.
		saveProgressDialog();
		if (!savedB4) {
			// fileDialog() is called first so that the fileDialog field used on the next lines is
			// not null.
			fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
			fileDialog.setDialogTitle("Save VModel File");
			fileDialog.setApproveButtonText("Save");
			String filepath, filename, dir;
			// Proposes <user path>models/ plus the model name with its extension replaced by xml.
			filename = currentModel().name();
			filename = QRGutils.replaceExtension(filename, "xml");
			dir = QRGutils.QRGuserpath() + "models/";
			filepath = dir + filename;
			File file = new File(filepath);
			Image pic = null;
			boolean loop = true;
			fileDialog().setFileFilter(modelXMLFileFilter());
			fileDialog().setSelectedFile(file);
			fileDialog().setCurrentDirectory(file);
			fileDialog().rescanCurrentDirectory();
			// A null approve text keeps the "Save" text set above.
			result = fileDialog().showDialog(frame(), null);
			if (result == JFileChooser.APPROVE_OPTION) {
				file = fileDialog.getSelectedFile();
				filename = file.getName();
				if (filename == null) {
					return -1;
				}
				// The model's name drops the extension, while FILE keeps it; FILEPATH is the
				// chosen folder plus QRGpathseparator() plus the full file name, and PATH is that
				// folder part.
				String filename2 = QRGutils.stripExtension(filename);
				dir = file.getParent() + QRGutils.QRGpathseparator();
				// Final so the worker thread below can capture it.
				final String filepath2 = dir + filename;
				selectedWindow().setTitle(filename);
				currentModel().name(filename2);
				currentModel().set("FILEPATH", filepath2);
				currentModel().set("FILE", filename);
				currentModel().set("PATH", dir);
				try {
					Thread t = new Thread() {
						public void run() {
							saveResult = save(filepath2);
						}
					};
					// The writing runs on a separate thread while the event thread waits on the
					// modal dialog.
					t.start();
					// Showing the modal dialog blocks here until save(String) hides it through
					// invokeLater.
					saveProgressDialog().setVisible(true);
				} catch (Exception err) {
					saveProgressDialog().setVisible(false);
					saveResult = -1;
				}
				// A cancelled chooser falls through to -1 below, and closeModel treats -1 as a
				// cancel.
				return saveResult;
			}
			return -1;
		} else {
			try {
				Thread t = new Thread() {
					public void run() {
						// Reuses the FILEPATH recorded by an earlier save or load, with no
						// chooser.
						saveResult = save(currentModel().getString("FILEPATH"));
					}
				};
				t.start();
				saveProgressDialog().setVisible(true);
			} catch (Exception err) {
				saveProgressDialog().setVisible(false);
				saveResult = -1;
			}
			return saveResult;
		}
	}
	/**
	 * Progress steps are 0, 25, 50, 75 and 100: the model file, then the .cml file, then the .xml
	 * definition, then the My Models reload. SAVEDONCE is set and the window is marked clean
	 * before any writing starts; it is marked dirty again, and -1 returned, when the model file
	 * can't be written.
	 */
	public int save(String filename) {
		// Called first so the label and bar fields exist even when save(String) is the first save
		// in the session.
		saveProgressDialog();
		saveProgressDialogBar.setValue(0);
		saveProgressDialogLabel.setText( "Saving " + currentModel().getString("FILE") + " ...");
		// Shrinks the dialog to its minimum size and centres it again for the new label text.
		saveProgressDialog().setSize(saveProgressDialog().getMinimumSize());
		saveProgressDialog().setLocation(
			QRGutils.center(frame.getSize(), saveProgressDialog().getSize()));
		currentModel().getBoolean("SAVEDONCE");
		int result = -1;
		// SAVEDONCE is set before anything is written, so later saves skip the chooser even when
		// this write fails.
		currentModel().set("SAVEDONCE", true);
		selectedWindow().setTitle(currentModel().getString("FILE"));
		// The model name becomes FILE, which includes the extension, replacing the stripped name
		// set in save(boolean).
		currentModel().name(currentModel().getString("FILE"));
		selectedWindow().dirty(false);
		// Only this write decides the result; the CML and XML writes that follow do not change it.
		boolean saved = currentModel().save(filename);
		saveProgressDialogBar.setValue(25);
		// The CML copy uses the same path with its extension replaced by cml.
		CMLio.save(QRGutils.replaceExtension(filename, "cml"), currentModel());
		saveProgressDialogBar.setValue(50);
		// The model's Definition form is written to the .xml path; that form is what load(String)
		// reads back for .xml files.
		saveXML(filename);
		saveProgressDialogBar.setValue(75);
		// My Models is emptied and read again from disk, so the file just written appears, and the
		// library tree is then reloaded from it.
		myModels().removeAll();
		loadMyModels();
		saveProgressDialogBar.setValue(100);
		myLibrary().reload(myModels());
		// 0 on a successful model write; on failure the window is marked dirty again and -1 stays.
		if (saved) result = 0; else selectedWindow().dirty(true);
		// Hidden on the event thread, so the hide comes after the modal show that save(boolean)
		// makes there, even when this worker finishes first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				saveProgressDialog().setVisible(false);
			}
		});
		return result;
	}
	/**
	 * Turns the whole current model into a Definition and writes it as XML beside the given path,
	 * with the extension changed to xml.
	 */
	public void saveXML(String filename) {
		Definition def = makeDefinition(currentModel());
		XMLio.save(QRGutils.replaceExtension(filename, "xml"), def);
	}
	/**
	 * Lets the user pick a .vmf model; a chosen name without a .vmf, .xml or .cml ending gets .vmf
	 * added before loading.
	 */
	public Model loadVMF() {
		fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
		fileDialog().setDialogTitle("Open VModel File");
		fileDialog().setApproveButtonText("Open");
		String filepath, filename, dir;
		filename = "";
		dir = QRGutils.QRGuserpath() + "models/";
		filepath = dir + filename;
		// With an empty file name this is the models folder itself, so the chooser opens inside
		// it.
		File file = new File(filepath);
		Image pic = null;
		int result = JFileChooser.APPROVE_OPTION;
		boolean loop = true;
		fileDialog().setFileFilter(modelFileFilter());
		fileDialog().setSelectedFile(file);
		fileDialog().setCurrentDirectory(file);
		fileDialog().rescanCurrentDirectory();
		result = fileDialog().showDialog(frame(), null);
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			filename = file.getName();
			if (filename != null) {
				if (!(filename.endsWith(".vmf"))
					&& !(filename.endsWith(".xml"))
					&& !(filename.endsWith(".cml"))) {
					filename = QRGutils.addExtension(filename, "vmf");
				}
				dir = file.getParent() + QRGutils.QRGpathseparator();
				return load(dir, filename);
			}
		}
		return null;
	}
	/**
	 * The toolbar, Ctrl-O and Meta-O all open through the XML chooser.
	 */
	public Model load() {
		return loadXML();
	}
	public Model load(String dir, String filename) {
		Model result = null;
		result = load(dir + filename);
		return result;
	}
	/**
	 * Same flow as loadVMF, but filtered to XML files and adding .xml to a bare name.
	 */
	public Model loadXML() {
		fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
		fileDialog().setDialogTitle("Open VModel XML File");
		fileDialog().setApproveButtonText("Open");
		String filepath, filename, dir;
		filename = "";
		dir = QRGutils.QRGuserpath() + "models/";
		filepath = dir + filename;
		File file = new File(filepath);
		Image pic = null;
		int result = JFileChooser.APPROVE_OPTION;
		boolean loop = true;
		fileDialog().setFileFilter(modelXMLFileFilter());
		fileDialog().setSelectedFile(file);
		fileDialog().setCurrentDirectory(file);
		fileDialog().rescanCurrentDirectory();
		result = fileDialog().showDialog(frame(), null);
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			if (file != null) {
				filename = file.getName();
				if (filename != null) {
					// For example, "pond" becomes "pond.xml" before loading, while "pond.cml" is
					// kept as it is.
					if (!(filename.endsWith(".vmf"))
						&& !(filename.endsWith(".xml"))
						&& !(filename.endsWith(".cml"))) {
						filename = QRGutils.addExtension(filename, "xml");
					}
					dir = file.getParent() + QRGutils.QRGpathseparator();
					return load(dir, filename);
				}
			}
		}
		return null;
	}
	/**
	 * A .vmf file is loaded whole and shown in a new window. A .xml file is loaded as a Definition
	 * and rebuilt into a new model, each element at its saved place, with no undo entry. Any other
	 * extension returns null.
	 */
	public Model load(String filepath) {
		// Any path that ends in neither .vmf nor .xml leaves result null.
		Model result = null;
		// handles .vmf and .xml files, anything else gives null
		if (filepath.endsWith(".vmf")) {
			// Model.load restores the whole saved model; marking it SAVEDONCE lets Save write
			// without the chooser.
			result = (Model) Model.load(filepath);
			if (result != null) {
				result.set("SAVEDONCE", true);
				// add() opens the model in a new window and selects it.
				add(result);
			} else {
				// A .vmf that fails to load only beeps, and null is returned.
				QRGutils.beep();
			}
		} else 	if (filepath.endsWith(".xml")) {
			Definition def = (Definition) XMLio.load(filepath);
			// makeModel opens a fresh empty window first; its model is then filled from the
			// Definition.
			result = makeModel();
			// The model's property list is replaced by the Definition's key-value pairs.
			result.plist(result.copyKeyValuePairs(def).plist());
			// The connection lists are emptied and the link and child keys copied from the
			// Definition are removed, so the model object itself carries no inputs, outputs,
			// parents or children.
			result.connections(new Vector());
			result.connectors(new Vector());
			result.removeKey("CHILDINSTANCES");
			result.removeKey("PARENTINSTANCES");
			result.removeKey("INPUTS");
			result.removeKey("OUTPUTS");
			result.removeKey("CAUSALINPUTS");
			result.removeKey("CAUSALOUTPUTS");
			// Rebuilds the Definition's elements inside the new model with VModel's two-argument
			// addDefinition.
			addDefinition(result, def);
			result.set("SAVEDONCE", true);
			// Save writes back to the file it came from.
			result.set("FILEPATH", filepath);
			result.set("FILE", new File(filepath).getName());
		}
		return result;
	}
	/**
	 * Closes frames from the last index down, prompting for each unsaved one, and stops at the
	 * first cancel with -1, leaving the rest open; quit() proceeds only on 0.
	 */
	public int closeAllModels() {
		JInternalFrame[] frames = desktop().getAllFrames();
		ModelFrame frame = null;
		// getAllFrames returns an array snapshot, so closing frames during the loop does not shift
		// the indexes being walked.
		for (int i = frames.length - 1; i >= 0; i--) {
			frame = (ModelFrame) frames[i];
			// Selecting the frame first makes it current, which closeModel needs because its save
			// acts on the current model.
			frame.select(true);
			if (closeModel(frame) == -1) {
				return -1;
			}
		}
		return 0;
	}
	/**
	 * Closes the selected window with the unsaved-changes prompt.
	 */
	public int closeModel() {
		return closeModel(selectedWindow(), false);
	}
	/**
	 * aux true skips the prompt and closes at once; false goes through closeModel(frame).
	 */
	public int closeModel(ModelFrame frame, boolean aux) {
		int result = 0;
		if (aux) {
			result = closeModelAux(frame);
		} else {
			result = closeModel(frame);
		}
		return result;
	}
	public int closeModel(ModelFrame frame) {
		String[] options = {"Save", "Close", "Cancel"};
		int result = 0;
		Model model = frame.model();
		// "Save" (0) saves and then closes unless the save is cancelled, "Close" (1) closes without
		// saving, and "Cancel" (2) or closing the dialog returns -1 and leaves the frame open.
		if (frame.dirty()) {
			int choice = JOptionPane.showOptionDialog(null,
				"The model, " + model.name() + ", has not been saved.\n",
				"Alert! Model Not Saved.",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				ImageCache.getImage("coach-ml.gif"),
				options, options[0]);
			if (choice == 0) {
				// save() acts on currentModel(), not directly on this frame's model, so the frame
				// must be the selected one; closeAllModels selects each frame before calling here.
				if (((Classroom) VModel.controller()).save() == -1) {
					result = -1;
				}
			} else if (choice == 2 || choice == JOptionPane.CLOSED_OPTION) {
				result = -1;
			}
		}
		// Any result other than 0 leaves the frame open.
		if (result == 0) {
			closeModelAux(frame);
		}
		return result;
	}
	/**
	 * Removes the frame without asking, then repairs the selection state: with no frames left it
	 * clears the current window and model and may open a blank model; otherwise it moves the
	 * selection on when the closed model was current.
	 */
	public int closeModelAux(ModelFrame frame) {
		int result = 0;
		Model model = frame.model();
		// The window's menu entry is removed before the frame is closed and disposed.
		VModelMenuBar.menuWindowModels().remove(frame.menuItem());
		frame.close();
		frame.dispose();
		// The last frame is gone, so the selected window and current model are cleared and the
		// combo box gets a fresh model and renderer.
		if (desktop().getAllFrames().length == 0) {
			selectedWindow(null);
			currentModel(null);
			comboModel(null);
			openWindows().setModel(comboModel());
			openWindows.setRenderer(new ComboRenderer());
			frame.menuItem().doClick();
			// Unless ALLOW-EMPTY-DESKTOP is true, a new blank model is opened at once, so the
			// desktop is not left empty.
			if (!preferences().getBoolean("ALLOW-EMPTY-DESKTOP")) {
				makeModel();
			}
		} else if (model == currentModel()) {
			((ModelFrame) desktop().getAllFrames()[0]).select(true);
		}
		// Then the first remaining frame's menu item is marked selected so the window menu shows a
		// current choice.
		repaint();
		if (desktop().getAllFrames().length > 0) {
			((ModelFrame) desktop().getAllFrames()[0]).menuItem().setSelected(true);
		}
		return result;
	}
	/**
	 * Groups the window menu items so that only one of them is selected at a time.
	 */
	protected ButtonGroup menuButtonGroup = null;
	public ButtonGroup menuButtonGroup() {
		if (menuButtonGroup == null) {
			menuButtonGroup = new ButtonGroup();
		}
		return menuButtonGroup;
	}

	/**
	 * Static cascade position for the next new window, moved on by each nextWindowLocation call.
	 */
	protected static int nextWindowLocationX = 10;
	protected static int nextWindowLocationY = 10;
	/**
	 * The size comes from QRGutils.calcWindowSize applied to the desktop scroll pane's current
	 * size.
	 */
	public Dimension nextWindowSize() {
		Dimension result = QRGutils.calcWindowSize(desktopScrollPane().getSize());
		return result;
	}
	/**
	 * Returns the stored position and then moves it 10 pixels right and down, wrapping each axis
	 * to 5 once it passes the room left for a window; e.g. with an 800 wide pane and a 400 wide
	 * window the limit is 800-10-400=390, so x runs 10, 20 … 390 and then jumps to 5.
	 */
	public Point nextWindowLocation() {
		Point result = new Point(nextWindowLocationX, nextWindowLocationY);
		// update the position for next time
		int width = (desktopScrollPane().getSize().width - 10 -
			nextWindowSize().width);
		int height = (desktopScrollPane().getSize().height - 10 -
			nextWindowSize().height);
		// The increment happens before the limit test, so the position returned this time is never
		// the wrapped one.
		nextWindowLocationX = nextWindowLocationX + 10;
		nextWindowLocationY = nextWindowLocationY + 10;
		if (nextWindowLocationX > width) {
			nextWindowLocationX = 5;
		}
		if (nextWindowLocationY > height) {
			nextWindowLocationY = 5;
		}
		return result;
	}
	/**
	 * Wraps the model in a new ModelFrame, places and sizes it, registers its menu item, adds it
	 * to the desktop and clicks that item to make it the selected window.
	 */
	public void add(final Model model) {
		final ModelFrame window = new ModelFrame(model);
		window.setLocation(nextWindowLocation());
		window.setSize(nextWindowSize());
		window.setPreferredSize(window.getSize());
		// With MAXIMIZE-NEW-MODELS the frame is reshaped to fill the whole desktop instead of the
		// cascade slot.
		if (preferences().getBoolean("MAXIMIZE-NEW-MODELS")) {
			window.reshape(
				0, 0,
				desktop().getWidth(),
				desktop().getHeight());
		}
		window.setVisible(true);
		// Every window starts dirty, including one for a model just loaded from disk, so closing
		// it prompts until it has been saved.
		window.dirty(true);
		// The menu item joins both the window menu and the button group before the click at the
		// end selects it.
		VModelMenuBar.menuWindowModels().add(window.menuItem());
		menuButtonGroup().add(window.menuItem());
		desktop().add(window);
		// A fresh combo model makes the window picker reflect the added frame.
		comboModel(null);
		openWindows().setModel(comboModel());
		window.menuItem().doClick();
	}
	public void tileModelFrames() {
		tileModelFrames(desktop().getAllFrames());
	}
	/**
	 * Lays the frames out in a grid column by column and then reselects the frame that was
	 * selected before.
	 */
	public void tileModelFrames(
	final java.awt.Container frames[]) {
		int counter = frames.length;
		int rows = 0;
		int cols = 0;
		int extra = 0;
		int width = 0;
		int height = 0;
		int r = 0;
		int c = 0;
		int xoffset = 0;
		int yoffset = 0;
		int length = frames.length;
		int desktopheight = 0;
		JInternalFrame selectedFrame = null;
		// Nothing to arrange; this also keeps the divisions below from running with zero rows.
		if (counter == 0) {
			return;
		}
		for (int i = 0; i < length; i++) {
			if (((JInternalFrame) frames[i]).isSelected()) {
				selectedFrame = (JInternalFrame) frames[i];
			}
		}
		// Rows are the floor of the square root of the count, and any leftover frames add one
		// slot; e.g. 5 frames give rows 2, cols 2 and extra 1, so the count becomes 6, giving rows
		// 2, cols 3 and extra 0.
		rows = (int) Math.sqrt(counter);
		cols = counter / rows;
		extra = counter - rows * cols;
		// Compensate if extra rectangles
		if (extra != 0) {
			counter = counter + 1;
			rows = (int) Math.sqrt(counter);
			cols = counter / rows;
			extra = counter - rows * cols;
		}
		// Each cell gets an equal share of the desktop's width and height.
		width = desktop().getWidth() / cols;
		desktopheight = desktop().getHeight();
		height = desktopheight / rows;
		// check the generated sizes
		for (int i = 0; i < length; i++) {
			if (width < ((JInternalFrame) frames[i]).getContentPane().getMinimumSize().width) {
				// A cell is widened to a frame's minimum content width plus 10, and made taller to
				// a frame's minimum height plus 32, whenever the computed size is smaller.
				width = ((JInternalFrame) frames[i]).getContentPane().getMinimumSize().width + 10;
			}
			if (height < ((JInternalFrame) frames[i]).getMinimumSize().height) {
				height = ((JInternalFrame) frames[i]).getMinimumSize().height + 32;
			}
		}
		// Frames fill each column top to bottom; e.g. 10 frames become 11 slots with rows 3, cols
		// 3 and extra 2, so after the first column (c reaches cols minus extra, 1) the rows grow
		// to 4, giving columns of 3, 4 and 4.
		for (int j = 0; j < length; j++) {
			try {
				((JInternalFrame) frames[j]).setMaximum(false);
				((JInternalFrame) frames[j]).setIcon(false);
				((JInternalFrame) frames[j]).reshape(
					c * width, r * height, width, height);
					r++;
				if (r == rows) {
					r = 0;
					c++;
					if (c == cols - extra) {
						rows = rows + 1;
						height = desktopheight / rows;
					}
				}
			} catch (Exception pve) {
				pve.printStackTrace();
			}
		}
		// The frame that was selected before tiling is shown, raised and selected again.
		if (selectedFrame != null) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true);
			} catch (PropertyVetoException pve) {
			}
		}
	}

	public void cascadeModelFrames() {
		cascadeModelFrames(desktop().getAllFrames());
	}
	/**
	 * Stacks the frames at half the desktop size in 20-pixel steps, starting at (10, 10) and
	 * walking the array from the last index down.
	 */
	public void cascadeModelFrames(
	final java.awt.Container frames[]) {
		int fDistance = 20;
		int x = 10; int y = 10;
		int width = 0;
		int height = 0;
		int xoffset = 0;
		int yoffset = 0;
		int desktopheight = 0;
		int length = frames.length;
		// The window size is half the desktop in each direction, raised below to each frame's
		// minimum.
		width = desktop().getWidth() / 2;
		desktopheight = desktop().getHeight();
		height = desktopheight / 2;
		JInternalFrame selectedFrame = null;
		for (int i = 0; i < length; i++) {
			if (((JInternalFrame) frames[i]).isSelected()) {
				selectedFrame = (JInternalFrame) frames[i];
			}
			// check generated sizes for minimums
			if (width < ((JInternalFrame) frames[i]).getContentPane().getMinimumSize().width) {
				width = ((JInternalFrame) frames[i]).getContentPane().getMinimumSize().width + 10;
			}
			if (height < ((JInternalFrame) frames[i]).getMinimumSize().height) {
				height = ((JInternalFrame) frames[i]).getMinimumSize().height + 32;
			}
		}
		for (int i = frames.length - 1; i >= 0; i--) {
			try {
				((JInternalFrame) frames[i]).setMaximum(false);
				((JInternalFrame) frames[i]).setIcon(false);
				((JInternalFrame) frames[i]).reshape(
					xoffset + x, yoffset + y,
					width, height);
				x = x + fDistance; y = y + fDistance;
				// The offset wraps by one window size; e.g. a 1000 wide desktop gives width 500,
				// so x runs 10, 30 … 490, then 510 - 500 = 10.
				if (x > width) x = x + -width;
				if (y > height) y = y + -height;
			} catch(Exception pve) {
				pve.printStackTrace();
			}
		}
		if (selectedFrame != null) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true);
			} catch (PropertyVetoException pve) {
			}
		}
	}
	/**
	 * A live view of the desktop frames that keeps no list of its own: size, elements and the
	 * selected item are all read from desktop().getAllFrames() on each call.
	 */
	public static class ComboModel
	implements VModelConstants, ComboBoxModel, ListModel {
		public ComboModel() {}
		// ComboBoxModel defs
		public Object getSelectedItem() {
			Object result = null;
			// The selected item is always the frame at index 0 of getAllFrames, whenever at least
			// one frame exists.
			if (getSize() > 0) {
				result = desktop().getAllFrames()[0];
			}
			return result;
		}
		/**
		 * Picking a frame raises it, restores it if iconified, selects it, and scrolls the desktop
		 * so its top-left corner is visible.
		 */
		public void setSelectedItem(Object anItem) {
			if (anItem instanceof JInternalFrame) {
				JInternalFrame frame = (JInternalFrame) anItem;
				frame.toFront();
				try {
					if (frame.isIcon()) {
						frame.setIcon(false);
					}
					frame.setSelected(true);
					// Scrolls only when the frame's top-left corner lies outside the visible
					// rectangle.
					if (!desktopScrollPane().getViewport().getViewRect().contains(frame.getLocation())) {
					desktopScrollPane().getViewport().setViewPosition(frame.getLocation());
					}

				} catch(PropertyVetoException pve) { }
			}
		}

		// ListModel defs
		public void addListDataListener(ListDataListener l) {
			// Listeners are kept in the shared static Vector and are removed by identity.
			listDataListeners().addElement(l);
		}
		public void removeListDataListener(ListDataListener l) {
			listDataListeners().removeElement(l);
		}
		public Object getElementAt(int index) {
			Object result = null;
			// An index at or past the end gives null instead of throwing.
			if (index < getSize()) {
				result = desktop().getAllFrames()[index];
			}
			return result;
		}
		public int getSize() {
			int result = desktop().getAllFrames().length;
			return result;
		}
	}
	/**
	 * One opaque label reused for every cell; it shows the frame title and icon, in white on blue
	 * when selected and black on white otherwise.
	 */
	public static class ComboRenderer
	extends JLabel
	implements ListCellRenderer {
		public ComboRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
			// With a null value the label keeps the text and icon of the previous cell it drew.
			if (value != null) {
				setText(((JInternalFrame) value).getTitle());
				setIcon(((JInternalFrame) value).getFrameIcon());
			}
			setBackground(isSelected ? Color.blue : Color.white);
			setForeground(isSelected ? Color.white : Color.black);
			return this;
		}
	}

	/**
	 * Proposes a file in the user's models folder named after the model's NAME with the extension
	 * for the type; an unknown type becomes JPEG, and on approval the picture is written by
	 * saveImage(type, path).
	 */
	public void saveImage (String type) {
		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setDialogTitle("Export TIFF File");
		fileDialog.setApproveButtonText("Export");
		String filename, dir;
		filename = selectedModel().getString("NAME");
		dir = QRGutils.QRGuserpath() + "models/";
		// The type is compared with ==, so only the interned literals "JPEG", "TIFF", "BMP" and
		// "PNM" pick their branch.
		if (type == "JPEG") {
			if (!(filename.toUpperCase().endsWith(".JPG"))) {
				filename =
					QRGutils.replaceExtension(filename, "jpg");
			}
		} else if (type == "TIFF") {
			if (!(filename.toUpperCase().endsWith(".TIF"))) {
				filename =
					QRGutils.replaceExtension(filename, "tif");
			}
		} else if (type == "BMP") {
			if (!(filename.toUpperCase().endsWith(".BMP"))) {
				filename =
					QRGutils.replaceExtension(filename, "bmp");
			}
		} else if (type == "PNM") {
			if (!(filename.toUpperCase().endsWith(".PPM"))) {
				filename =
					QRGutils.replaceExtension(filename, "ppm");
			}
		} else {
			// default to JPEG for unknown types
			if (!(filename.toUpperCase().endsWith(".JPG"))) {
				filename =
					QRGutils.replaceExtension(filename, "jpg");
			}
			// From here on an unknown type behaves exactly like JPEG, including the title and
			// filter below.
			type = "JPEG";
		}
		String filepath = dir + filename;
		File file = new File(filepath);
		int result = 0;
		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setApproveButtonText("Export");
		if (type == "JPEG") {
			fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		} else if (type == "TIFF") {
			fileDialog.setDialogTitle("Export VModel TIF Image File");
			fileDialog().setFileFilter(tifFileFilter());
		} else if (type == "BMP") {
			fileDialog.setDialogTitle("Export VModel BMP Image File");
			fileDialog().setFileFilter(bmpFileFilter());
		} else if (type == "PNM") {
			fileDialog.setDialogTitle("Export VModel PNM Image File");
			fileDialog().setFileFilter(pnmFileFilter());
		} else {
			fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		}
		fileDialog().setSelectedFile(file);
		fileDialog().setCurrentDirectory(file);
		fileDialog().rescanCurrentDirectory();
		result = fileDialog().showDialog(frame(), null);
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			filename = file.getName();
			// The chosen folder is joined with "/" and the chosen name to form the export path.
			dir = file.getParent() + "/";
			if (filename != null) {
				saveImage(type, (dir + filename));
			}
		}
	}

	/**
	 * Draws the selected window's view pane into an off-screen image cropped to the visible
	 * elements and writes it in the requested format, fixing the file extension to match.
	 */
	public void saveImage (String type, String name) {
		ModelPane modelpane = selectedWindow().modelPane();
		Model model = currentModel();

		//Deselect everything so the rubberband doesn't show up in the image
		modelpane.deselectAll();

		//Determine bounding box for image
		Dimension size = modelpane.viewpane().getSize();
		int width = 0;
		int height = 0;
		// The minimum starts at the pane size and the maximum at 0, so the first visible peer sets
		// both; e.g. peers at (100,50) of size 80x40 and at (300,200) of size 60x30 give a 280x190
		// image from (100,50) to (380,240).
		int minX = (int) size.width;
		int minY = (int) size.height;
		int maxX = 0;
		int maxY = 0;
		Point fpos = null;
		Dimension fsiz = null;
		int fsizW = 0;
		int fsizH = 0;
		Enumeration ic;
		PeerElement peer;
		Instance instance;
		for (ic = model.instances().elements(); ic.hasMoreElements();) {
			instance = (Instance) ic.nextElement();
			peer = (PeerElement) instance.peer();
			// Hidden peers do not widen the bounding box.
			if (peer.isVisible()) {
				fpos = peer.getLocation();
				fsiz = peer.getSize();
				fsizW = (int) fsiz.width;
				fsizH = (int) fsiz.height;
				minX = Math.min(minX, fpos.x);
				minY = Math.min(minY, fpos.y);
				maxX = Math.max(maxX, fpos.x + fsizW);
				maxY = Math.max(maxY, fpos.y + fsizH);
			}
		}

		// A model with no instances exports a fixed 648x468 image from the origin.
		if (model.instances().isEmpty()) {
			minX = 0; minY = 0; maxX = 648; maxY = 468;
			width = maxX - minX;
			height = maxY - minY;
		} else {
			width = maxX - minX;
			height = maxY - minY;
		}

		// The off-screen image is created by the view pane at the box size.
		Image img = modelpane.viewpane().createImage(width, height);
		Graphics ig = img.getGraphics();
		int result = 0;
		//Shift origin and paint image of model to supplied parameters
		ig.translate(-minX, -minY);
		// The background is switched to white for the paint and put back straight afterwards, so
		// the window's own colour is left unchanged.
		Color fi = modelpane.viewpane().getBackground();
		modelpane.viewpane().setBackground(QRGconstants.WHITE);
		modelpane.viewpane().paint(ig);
		modelpane.viewpane().setBackground(fi);

		//Save image in appropriate file type.
		if (type == "JPEG") {
			//Save a JPEG image
			if (!(name.toUpperCase().endsWith(".JPG"))) {
				name = QRGutils.replaceExtension(name, "jpg");
			}
			saveJPEG(img, name);
		} else if (type == "TIFF") {
			TIFF tiff = new TIFF();
			if (!(name.toUpperCase().endsWith(".TIF"))) {
				name = QRGutils.replaceExtension(name, "tif");
			}
			// TIFF and PNM go through their own encoders; "P3" is the plain-text PPM form.
			tiff.encode(img, name, 1);
		} else if (type == "BMP") {
			if (!(name.toUpperCase().endsWith(".BMP"))) {
				name = QRGutils.replaceExtension(name, "bmp");
			}
			saveBMP(img, name);
		} else if (type == "PNM") {
			PNM pnm = new PNM();
			if (!(name.toUpperCase().endsWith(".ppm"))) {
				name = QRGutils.replaceExtension(name, "ppm");
			}
			pnm.encode(img, name, "P3");
		} else {
			// default to JPEG for unknown types
			if (!(name.toUpperCase().endsWith(".JPG"))) {
				name = QRGutils.replaceExtension(name, "jpg");
			}
			saveJPEG(img, name);
		}
	}
	/**
	 * Writes the image with a Jimi writer made for the target path at quality 90; any exception
	 * becomes a warning and nothing is returned.
	 */
	public void saveJPEG(Image pic, String filepath) {
		try{
		JPGOptions fo = new JPGOptions();
		fo.setQuality(90);
		JimiWriter jw = Jimi.createJimiWriter(filepath);
		jw.setSource(pic);
		if( fo != null ) {
			jw.setOptions(fo);
		}
		jw.putImage(filepath);
		} catch (Exception e){QRGutils.warn("Classroom.saveJPEG", "IOException in saveJPEG()");}
	}

	/**
	 * Same as saveJPEG but without options.
	 */
	public void saveBMP(Image pic, String filepath) {
		try{
		JimiWriter jw = Jimi.createJimiWriter(filepath);
		jw.setSource(pic);
		jw.putImage(filepath);
		} catch (Exception e){QRGutils.warn("Classroom.saveBMP", "IOException in saveBMP()");}
	}

	/**
	 * Exports the current model as a web page: a JPEG picture plus an HTML file beside it that
	 * shows the author, model name, picture, notes and the coach text, then opens the page in the
	 * help browser.
	 */
	public void saveHTML() {
		// Deselects and re-views first so the selection outline stays out of the picture.
		selectedWindow().modelPane().deselectAll();
		selectedWindow().modelPane().reView();
		String filepath, filename, dir;
		filename = selectedModel().name();
		// Proposes <user path>webpages/<model name>.htm, creating the folder when needed.
		dir = QRGutils.QRGuserpath() + "webpages/";
		File file = new File(dir);
		file.mkdirs();
		if (!(filename.toUpperCase().endsWith(".HTM"))) {
			filename =
				QRGutils.replaceExtension(filename, "htm");
		}
		filepath = dir + filename;
		file = new File(filepath);
		int result = 0;

		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setApproveButtonText("Export");
		fileDialog.setDialogTitle("Export VModel as a Web Page");
		fileDialog().setFileFilter(htmlFileFilter());
		fileDialog().setSelectedFile(file);
		fileDialog().setCurrentDirectory(file);
		fileDialog().rescanCurrentDirectory();
		result = fileDialog().showSaveDialog(frame());
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			filename = file.getName();
			dir = file.getParent() + "/";
			// here filename is the name of the html file
			if (filename != null) {
				// The chosen page name is turned into the image name and then back, so both share
				// one base name; e.g. "pond.htm" writes "pond.jpg" and then "pond.htm" in the same
				// folder.
				if (!(filename.toUpperCase().endsWith(".JPG"))) {
					filename = QRGutils.replaceExtension(filename, "jpg");
				}
				String jpgname = filename;
				// The picture is written before the page that links to it by its bare file name.
				saveImage("JPEG", (dir + jpgname));

				//Create and write the web page html file
				try {
					filename = QRGutils.replaceExtension(filename, "htm");
					FileWriter fw = new FileWriter(dir + filename);
					PrintWriter pw = new PrintWriter(fw);

					pw.println("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">");
					pw.println("<HTML>");
					pw.println(" <HEAD>");
					// Author, description and notes are inserted into the HTML as they are.
					pw.println("  <META NAME=\"Author\" CONTENT=\""
						+ preferences().getString("NAME") + "\">");
					pw.println("  <META NAME=\"Description\" CONTENT=\""
						+ selectedModel().get("DESCRIPTION") + "\">");
					pw.println("  <META NAME=\"KeyWords\" CONTENT=\"VModel, Example Lab, Example University\">");
					pw.println("  <TITLE>VModel " + filename + "</TITLE>");
					pw.println(" </HEAD>");
					pw.println(" <BODY TEXT=\"#000000\" BGCOLOR=\"#A0B0C0\">");
					pw.println("    <P><B>AUTHOR: </B>"
						+ preferences().getString("USERNAME") + " <B>MODEL:</B> " + selectedModel().name() + "<P>");
					pw.println("    <IMG SRC=\"" + jpgname + "\" ALT=\"Picture of a VModel design.\" BORDER=\"2\"><BR><BR>");
					pw.println("    <B>NOTES:</B><P ALIGN=\"JUSTIFY\">"
						+ selectedModel().getString("NOTES") + "</P>");
					pw.println("   <HR>");
					// Appends the same coaching HTML shown in the window, which needs a current
					// model.
					pw.println(updateContextHelp());
					pw.println(" </BODY>");
					pw.println("</HTML>");
					pw.close();
					fw.close();
					browser().setTitle("VModel ");
					browser().setSize(800, 600);
					browser().setLocation(QRGutils.center(browser().getSize()));
					// The finished page is opened in the shared help browser from the folder it
					// was written to.
					browser().gotoPage(dir, filename);
				} catch (Exception e) {
					QRGutils.debug("VModelGUI", "saveHTML Error: \n" + e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the coaching HTML for the current model: the target coach in MODE 0, the builder in
	 * MODE 1, and the professor otherwise, each with the problem statement, and in builder and
	 * professor modes the selected elements and the model check.
	 */
	public String updateContextHelp() {
		Model model = currentModel();
		int mode = model.getInt("MODE");
		String coachImage = "";
		String text = "";
		URL coachURL = null;
		// MODE: 0 = target, 1 = build, otherwise professor (2 = after simulation)
		if (mode == 0) {
			// The happy target icon needs no bugs and a non-empty problem statement; at least as
			// many bugs as instances with a statement gives the "a" icon, and everything else,
			// including an empty statement, gives the "c" icon.
			if (model.bugs().isEmpty() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
				coachImage = "coach-t-h-l.gif";
			} else if (model.bugs().size() >= model.instances().size() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
				coachImage = "coach-t-a-l.gif";
			} else {
				coachImage = "coach-t-c-l.gif";
			}
			File file = null;
			// If the icon path or URL cannot be built, coachURL stays null and the IMG src becomes
			// the text "null".
			try {
				file = new File(QRGutils.makeQRGpath(
						"resources" +  QRGutils.QRGpathseparator() +
						"icons" +  QRGutils.QRGpathseparator() +
						coachImage));
				coachURL = QRGutils.fileToURL(file);
			}
			catch(Exception e) {
				QRGutils.debug("Couldn't make url for " + file);
			}
			text += "<P><IMG src=\"" + coachURL + "\"><B><FONT COLOR=BLUE>The Target Coach thinks before modeling.</FONT></B><BR>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
				text += model.getString("PROBLEM_STATEMENT");
			} else {
				text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
			}

		} else if (model.getInt("MODE") == 1) {
			// Same bug-to-instance rule as updateCoachButton's build mode.
			if (model.bugs().isEmpty()) {
				coachImage =  "coach-b-h-l.gif";
			} else if ((!model.bugs().isEmpty()) && (model.bugs().size() >= model.instances().size())) {
				coachImage =  "coach-b-a-l.gif";
			} else {
				coachImage =  "coach-b-c-l.gif";
			}
			try {
				String[] pathToCoachImage = {"resources",
										 "icons",
										 coachImage};
				File file = new File(QRGutils.makeQRGpath(pathToCoachImage));
				coachURL = QRGutils.fileToURL(file);
			}
			catch(Exception e) {}

			text += "<P><IMG src=\"" + coachURL + "\"><B><FONT COLOR=BLUE>The Builder examines your links.</FONT></B>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
				text += model.getString("PROBLEM_STATEMENT");
			} else {
				text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
			}
			text += "<H2>Selected Modeling Elements</H2>";
			// Every selected peer gets a paragraph and a list of facts about it.
			if (selectedWindow().modelPane().selectedComponents().size() > 0) {
				PeerElement peer = null;
				Enumeration instances = selectedWindow().modelPane().selectedComponents().elements();
				while (instances.hasMoreElements()) {
					peer = (PeerElement) instances.nextElement();
					text += "<P><B>You have selected the " + peer.typeName() + " named " + peer.name() + ".</B>";
					text += "<UL>";
						// The type checks are independent, so a peer matching several types gets
						// one line for each match.
						if (peer.typep("Thing")) {
							text += "<LI>" + peer.name() + " is a Thing.</LI>";
						}
						if (peer.typep("Multiple Thing")) {
							text += "<LI>" + peer.name() + " is a Multiple Thing.</LI>";
						}
						if (peer.typep("Substance")) {
							text += "<LI>" + peer.name() + " is a Substance.</LI>";
						}
						if (peer.typep("Process")) {
							text += "<LI>" + peer.name() + " is a Process.</LI>";
						}
						if (peer.typep("Measurable")) {
							text += "<LI>" + peer.name() + " is a Measurable.</LI>";
						}
						if (peer.typep("RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a relationship.</LI>";
						}
						if (peer.typep("CAUSAL-RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a causal relationship.</LI>";
						}
						if (peer.typep("CONSTRAINT-RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a comparer relationship.</LI>";
						}
						// Predictions are shown only for attributes and process rates, and only
						// when the prediction is neither UNKNOWN nor empty.
						if (peer.typep("ATTRIBUTE") || peer.typep("PROCESSRATE")) {
							if (!peer.predictedState().equalsIgnoreCase("UNKNOWN") && !peer.predictedState().equalsIgnoreCase("")) {
								if (peer.predictedState().equalsIgnoreCase("INCREASING")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is increasing.</LI>";
								}
								if (peer.predictedState().equalsIgnoreCase("DECREASING")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is decreasing.</LI>";
								}
								if (peer.predictedState().equalsIgnoreCase("CONSTANT")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is not changing.</LI>";
								}
							}

							// Assumed states come from the peer's state(), shown only when the
							// peer is marked as an assumption.
							if (peer.isAssumption()) {
									if (peer.state().equalsIgnoreCase("INCREASING")) {
										text += "<LI>You have assumed that this " + peer.typeName() + " is increasing.</LI>";
									}
									if (peer.state().equalsIgnoreCase("DECREASING")) {
										text += "<LI>You have assumed that this " + peer.typeName() + " is decreasing.</LI>";
									}
									if (peer.state().equalsIgnoreCase("CONSTANT")) {
										text += "<LI>You have assumed that this " + peer.typeName() + " is not changing.</LI>";
									}
							}
						}

						// PROBLEMS holds code-then-message pairs, so each loop step consumes two
						// entries and shows only the message.
						if (peer.getVector("PROBLEMS").size() > 0) {
							text += "<LI><FONT COLOR=RED>" + peer.name() + " has the following problems: </FONT><UL>";
							String err = null;
							String msg = null;
							Enumeration problems = peer.getVector("PROBLEMS").elements();
							while (problems.hasMoreElements()) {
								err = (String) problems.nextElement();
								msg = (String) problems.nextElement();
								text += "<LI>" + msg + "</LI>";
							}
							text += "</UL></LI>";
						}

					text += "</UL>";
				}
			} else {
				text += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
			}
			text += "<H2>Model Check</H2>";
			// An empty model gets only the "no elements" note, even if bugs exist.
			if (model.instances().isEmpty()) {
				text += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";
			} else if (!model.bugs().isEmpty()) {
				// problems2() also yields code-then-message pairs; each message is shown in red.
				Enumeration problems = model.problems2().elements();
				while (problems.hasMoreElements()) {
					String errnum = (String) problems.nextElement();
					String errmsg = (String) problems.nextElement();
					text += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
				}

				Vector item = null;
				Vector bugVector = null;
				String id = null;
				Instance instance = null;
				Vector errlist = null;
				String err = null;
				String message = null;
				Object bugObject = null;
				URL icon = null;
				// Each bug entry is a Vector [subject, pair list]; only subjects that are
				// Instances are listed.
				Enumeration items = model.bugs().elements();
				while (items.hasMoreElements()) {
					item = (Vector) items.nextElement();
					bugObject = item.elementAt(0);
					bugVector = (Vector) item.elementAt(1);
					if (bugObject instanceof Instance) {
						instance = (Instance) bugObject;
						if (instance != null) {
							try{
								String[] pathToInstanceIcon =
										{"resources",
											 "icons",
											 instance.icon()};
								File file =
									new File(QRGutils.makeQRGpath(pathToInstanceIcon));
								icon = QRGutils.fileToURL(file);
							}
							catch(Exception e) {}
							// Relationships are shown as "input TYPE output", with "(nothing)" for
							// an end that does not resolve.
							if (!instance.typep("RELATIONSHIP")) {
								text += "<FONT COLOR=RED><IMG src=\"" + icon + "\"><B>"+ instance.typeName() + "</B> " + instance.name() + "</FONT><UL>";
							} else {
								Instance inp = model.findInstance(instance.input());
								Instance out = model.findInstance(instance.output());
								String inpS = "(nothing)";
								String outS = "(nothing)";
								if (inp != null) {
									inpS = inp.name();
								}
								if (out != null) {
									outS = out.name();
								}
								text += "<FONT COLOR=RED><IMG src=\"" + icon + "\">" +  inpS + " <B>"+ instance.typeName() + "</B> " + outS + "</FONT><UL>";
							}

							// Steps by two through the code-then-message pairs and shows each
							// message.
							for (int index = 0; index < bugVector.size(); index = index + 2) {
								err = (String) bugVector.elementAt(index);
								message = (String) bugVector.elementAt(index + 1);
								text += "<LI>" + message + "</LI>";
							}
							text += "</UL>";
						}
					}
				}
			} else {
				text += "<FONT COLOR=GREEN><B>The Builder can find no problems with your model.</B></FONT>";
			}
		} else {
			// Professor icons: no bugs gives the happy icon, fewer bugs than instances gives "c",
			// and otherwise "a".
			if (model.bugs().isEmpty()) {
				coachImage =  "coach-e-h-l.gif";
			} else if ((model.bugs().size()) < (model.instances().size())) {
				coachImage = "coach-e-c-l.gif";
			} else {
				coachImage = "coach-e-a-l.gif";
			}
			try{
			String[] pathToCoachImage = {"resources",
									 "icons",
									 coachImage};
					File file = new File(QRGutils.makeQRGpath(pathToCoachImage));
				coachURL = QRGutils.fileToURL(file);
			}
			catch(Exception e) {}
			text += "<P><IMG src=\"" + coachURL + "\"><B><FONT COLOR=BLUE>The Professor analyzes your work.</FONT></B>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
			text += model.getString("PROBLEM_STATEMENT");
			} else {
			text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
			}
			text += "<H2>Selected Modeling Elements</H2>";
			// Reaches selectedWindow() without a null check, so a window must be selected in this
			// mode.
			if (selectedWindow().modelPane().selectedComponents().size() > 0) {
				PeerElement peer = null;
				Enumeration instances = selectedWindow().modelPane().selectedComponents().elements();
				while (instances.hasMoreElements()) {
					peer = (PeerElement) instances.nextElement();
					text += "<P><B>You have selected the " + peer.typeName() + " named " + peer.name() + ".</B>";
					text += "<UL>";
						if (peer.typep("Thing")) {
							text += "<LI>" + peer.name() + " is a Thing.</LI>";
						}
						if (peer.typep("Multiple Thing")) {
							text += "<LI>" + peer.name() + " is a Multiple Thing.</LI>";
						}
						if (peer.typep("Substance")) {
							text += "<LI>" + peer.name() + " is a Substance.</LI>";
						}
						if (peer.typep("Process")) {
							text += "<LI>" + peer.name() + " is a Process.</LI>";
						}
						if (peer.typep("Measurable")) {
							text += "<LI>" + peer.name() + " is a Measurable.</LI>";
						}
						if (peer.typep("RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a relationship.</LI>";
						}
						if (peer.typep("CAUSAL-RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a causal relationship.</LI>";
						}
						if (peer.typep("CONSTRAINT-RELATIONSHIP")) {
							text += "<LI>" + peer.name() + " is a comparer relationship.</LI>";
						}
						if (peer.typep("ATTRIBUTE") || peer.typep("PROCESSRATE")) {
							if (!peer.predictedState().equalsIgnoreCase("UNKNOWN") && !peer.predictedState().equalsIgnoreCase("")) {
								if (peer.predictedState().equalsIgnoreCase("INCREASING")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is increasing.</LI>";
								}
								if (peer.predictedState().equalsIgnoreCase("DECREASING")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is decreasing.</LI>";
								}
								if (peer.predictedState().equalsIgnoreCase("CONSTANT")) {
									text += "<LI>You predicted that this " + peer.typeName() + " is not changing.</LI>";
								}
							}
							if (peer.isAssumption()) {
								if (peer.state().equalsIgnoreCase("INCREASING")) {
									text += "<LI>You have assumed that this " + peer.typeName() + " is increasing.</LI>";
								}
								if (peer.state().equalsIgnoreCase("DECREASING")) {
									text += "<LI>You have assumed that this " + peer.typeName() + " is decreasing.</LI>";
								}
								if (peer.state().equalsIgnoreCase("CONSTANT")) {
									text += "<LI>You have assumed that this " + peer.typeName() + " is not changing.</LI>";
								}
							}
							// Only MODE 2 adds the simulated state and compares it with the
							// prediction.
							if (mode == 2) {
								if (peer.state().equalsIgnoreCase("INCREASING")) {
									text += "<LI>After Simulation this " + peer.typeName() + " is increasing.</LI>";
								}
								if (peer.state().equalsIgnoreCase("DECREASING")) {
										text += "<LI>After Simulation this " + peer.typeName() + " is decreasing.</LI>";
								}
								if (peer.state().equalsIgnoreCase("CONSTANT")) {
										text += "<LI>After Simulation this " + peer.typeName() + " is not changing.</LI>";
								}
								if (peer.state().equalsIgnoreCase("UNKNOWN")) {
										text += "<LI>After Simulation this " + peer.typeName() + " is unknown.</LI>";
								}
								if (peer.state().equalsIgnoreCase("AMBIGUOUS")) {
										text += "<LI>I can't see how this " + peer.typeName() + " is changing because there are multiple arrows going into it that would change it in opposite directions. Fix this by making an arrow stronger or by making an assumption (right click).</LI>";
								}
								if (peer.state().equalsIgnoreCase("UNCHANGED")) {
										text += "<LI>I can't see how this " + peer.typeName() + " is changing because either no arrows go into it, or there is an influence from a parameter that I can't figure out.</LI>";
								}
								// The prediction is compared with the simulated state ignoring
								// case, and only when it is neither UNKNOWN nor empty.
								if (!peer.predictedState().equalsIgnoreCase("UNKNOWN") && !peer.predictedState().equalsIgnoreCase("")) {
									if (!peer.predictedState().equalsIgnoreCase(peer.state())) {
										text += "<LI><FONT COLOR=RED><B>Your prediction " + peer.predictedState() + " does not match the results!</B></FONT></LI>";
									} else {
										text += "<LI><FONT COLOR=GREEN><B>Your prediction matches the results!</B></FONT></LI>";
									}
								}
							}
						}

						if (peer.getVector("PROBLEMS").size() > 0) {
							text += "<LI><FONT COLOR=RED>" + peer.name() + " has the following problems: </FONT><UL>";
							String err = null;
							String msg = null;
							Enumeration problems = peer.getVector("PROBLEMS").elements();
							while (problems.hasMoreElements()) {
								err = (String) problems.nextElement();
								msg = (String) problems.nextElement();
								text += "<LI>" + msg + "</LI>";
							}
							text += "</UL></LI>";
						}

					text += "</UL>";
				}
			} else {
				text += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
			}
			// The professor view alone adds the cause summary built by modelSummary.
			text = text + "<H2>Model Summary</H2>";
			text += modelSummary(model);
			text += "<H2>Model Check</H2>";
			if (model.instances().isEmpty()) {
				text += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";
			} else if (!model.bugs().isEmpty()) {
				Enumeration problems = model.problems2().elements();
				while (problems.hasMoreElements()) {
					String errnum = (String) problems.nextElement();
					String errmsg = (String) problems.nextElement();
					text += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
				}

				Vector item = null;
				Vector bugVector = null;
				String id = null;
				Instance instance = null;
				Vector errlist = null;
				String err = null;
				String message = null;
				Object bugObject = null;
				URL icon = null;
				Enumeration items = model.bugs().elements();
				while (items.hasMoreElements()) {
					item = (Vector) items.nextElement();
					bugObject = item.elementAt(0);
					bugVector = (Vector) item.elementAt(1);
					if (bugObject instanceof Instance) {
						instance = (Instance) bugObject;
							if (instance != null) {
								try{
									String[] pathToInstanceIcon =
										{"resources",
											 "icons",
											 instance.icon()};
									File file =
										new File(QRGutils.makeQRGpath(pathToInstanceIcon));

									icon = QRGutils.fileToURL(file);
								}
								catch(Exception e) {}
								if(!instance.typep("RELATIONSHIP"))
								{
									text += "<FONT COLOR=RED><IMG src=\"" + icon + "\"><B>"+ instance.typeName() + "</B> " + instance.name() + "</FONT><UL>";
								}
								else
								{
									Instance inp = model.findInstance(instance.input());
									Instance out = model.findInstance(instance.output());
									String inpS = "(nothing)";
									String outS = "(nothing)";
										if (inp != null)
											inpS = inp.name();
										if (out != null)
											outS = out.name();

									text += "<FONT COLOR=RED><IMG src=\"" + icon + "\">" +  inpS + " <B>"+ instance.typeName() + "</B> " + outS + "</FONT><UL>";
								}
								for (int index = 0; index < bugVector.size(); index = index + 2) {
									err = (String) bugVector.elementAt(index);
									message = (String) bugVector.elementAt(index + 1);
									text += "<LI>" + message + "</LI>";
								}
								text += "</UL>";
						}
					}
				}
			} else {
				text += "<FONT COLOR=GREEN><B>The Professor can find no problems with your model.</B></FONT>";
			}
		}
		return text;
	}
	public String modelSummary(Model model) {
		String result = "";
		Vector p = new Vector();
		Instance instance = null;
		Instance inp = null;
		Vector startingPoints = new Vector();
		Vector seenThese = new Vector();
		Vector hoseTheseInstances = new Vector();
		result += "<UL>";
		Enumeration instances = model.instances().elements();
		while (instances.hasMoreElements()) {
			inp = (Instance) instances.nextElement();
			if (inp.typep("PROCESS")) {
				result = result + "<LI>There is the process of " + inp.name();
				// causalOutputs() yields Instance objects here, while causalInputs() in connect
				// yields id strings that need findInstance.
				if (!inp.causalOutputs().isEmpty()) {
					result += " which ";
					Enumeration outputs = inp.causalOutputs().elements();
					while (outputs.hasMoreElements()) {
						instance = (Instance) outputs.nextElement();
						// Only DIRECTINFLUENCE outputs are traced from a process; other causal
						// outputs are left out.
						if (instance.typep("DIRECTINFLUENCE")) {
							result += traceCauses(model, instance);
						}
					}
				}
				result += "</LI>";
			}
		}
		result += "</UL>";
		return result;
	}
	/**
	 * Starts a trace with an empty visited list.
	 */
	public String traceCauses (Model model, Instance relationship) {
		return traceCauses ( model, relationship, new Vector());
	}
	/**
	 * Describes one relationship and then, for a non-rate output, each of that output's causal
	 * outputs recursively; the visited list is shared across the whole trace, so a relationship
	 * reached by two paths is described only once and loops end.
	 */
	public String traceCauses (Model model, Instance relationship, Vector visited){
		String result = "";
		Instance inp = null;
		Instance out = null;
		// REQUIRES relationships add nothing to the summary.
		if (relationship.typep("REQUIRES"))
			return result;
		inp = model.findInstance(relationship.input());
		out = model.findInstance(relationship.output());
		Instance candidate = null;
		// Both ends must resolve; otherwise this relationship contributes an empty string.
		if ((inp != null) && (out != null))
		{
			// A process-rate output is worded as "the rate of" its name.
			if (out.typep("PROCESSRATE"))
			{
				result = result + "<LI><B>" + relationship.name() + "</B> the rate of " + out.name();
			}
			else
			{
				result = result + "<LI><B>" + relationship.name() + "</B> the " + out.name();
			}

			// The first parent, when there is one, names the owner, as in "the Q of E".
			if (!out.parentInstances().isEmpty())
				result = result + " of " + ((Instance)(out.parentInstances().elementAt(0))).name();
			result = result + " that is ";

			// Element 0 of reasons() is read only when the list is non-empty.
			if (!out.reasons().isEmpty() && (out.reasons().elementAt(0) instanceof String) && ((String)(out.reasons().elementAt(0))).equals("USERASSUMPTION"))
			{
				result = result + " assumed to be ";
			}
			// The output's state text follows, after "assumed to be" when its first reason is
			// USERASSUMPTION.
			result = result + out.state();
			// Rate outputs end the chain; only other outputs with causal outputs go deeper.
			if (!out.typep("PROCESSRATE") && (!out.causalOutputs().isEmpty()))
			{
				boolean p = false;
				Enumeration enumeration = out.causalOutputs().elements();
				while (enumeration.hasMoreElements())
				{
					candidate = (Instance) enumeration.nextElement();
					if (candidate != null && !visited.contains(candidate))
					{
						visited.addElement(candidate);
						// The nested list is opened only once, before the first unvisited
						// candidate.
						if (!p) {result = result + " and which <UL>"; p = true;}
						result = result + traceCauses(model, candidate, visited);
					}
				}
				result = result + "</UL>";
			}
			result = result + "</LI>";
		}
		return result;
	}
	/**
	 * Builds the whole hidden frame, toolbars, desktop and side panel, binds the keyboard
	 * shortcuts, then runs doLogin and the first updateWidgets; the frame becomes visible inside
	 * doLogin.
	 */
	public void go() {
		frame(new JFrame());
		frame().setVisible(false);
		// The close box goes to quit(), and DO_NOTHING_ON_CLOSE below stops Swing from hiding the
		// frame on its own, so a cancelled close leaves the frame open.
		frame().addWindowListener(new WindowAdapter () {
			public void windowClosing(WindowEvent e) {
				Classroom.this.quit();
			}
		});
		// icon() is read at this point, before loadImages below stores the application icon.
		frame().setIconImage(icon());
		frame().setTitle(QRGutils.projectName() + " v" + QRGutils.projectVersion());

		frame().setSize(QRGutils.calcWindowSize());
		frame().setLocation(QRGutils.center(QRGutils.calcWindowSize()));
		frame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The images are cached before the toolbar buttons that look them up are built.
		loadImages();
		topleftpanel(new JPanel(new BorderLayout()));
		toprightpanel(new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		toppanel(new JPanel(new BorderLayout()));
		toolbar().add(newModelButton());
		toolbar().add(openButton());
		toolbar().addSeparator();
		toolbar().add(saveButton());
		toolbar().add(saveasButton());
		toolbar().addSeparator();
		toolbar().add(printButton());
		toolbar().add(printPreviewButton());
		toolbar().addSeparator();
		toolbar().add(notesButton());
		toolbar().addSeparator();
		toolbar().add(groupButton());
		toolbar().addSeparator();
		toolbar().add(undoButton());
		toolbar().add(redoButton());
		toolbar().addSeparator();
		toolbar().add(selectButton());
		toolbar().addSeparator();
		toolbar().add(deleteButton());
		toolbar().addSeparator();
		toolbar().add(copyButton());
		toolbar().add(cutButton());
		toolbar().add(pasteButton());
		toolbar().addSeparator();
		toolbar().add(addToLibraryButton());
		toolbar().add(addGroupToLibraryButton());
		// The second toolbar holds the window picker and sits above the main toolbar in the
		// top-left panel.
		toolbar2().add(new JLabel("Selected Window: "));
		toolbar2().add(openWindows());
		topleftpanel().add(toolbar2(), BorderLayout.NORTH);
		topleftpanel().add(toolbar(), BorderLayout.SOUTH);
		// The coach button sits at the right edge of the top panel, beside both toolbars.
		toppanel().add(coachButton(), BorderLayout.EAST);
		toppanel().add(topleftpanel(), BorderLayout.CENTER);
		modeler().add(toppanel(), BorderLayout.NORTH);
		// The desktop becomes the scroll pane's view, so frames placed beyond its bounds can be
		// scrolled to.
		desktopScrollPane().setBorder(new EtchedBorder());
		JViewport viewport = new JViewport();
		viewport.setView(desktop());
		desktopScrollPane().setViewportView(desktop());
		desktop().setDesktopManager(
			new DefaultDesktopManager() {
			public void endDraggingFrame(JComponent f) {
				// grow the desktop to hold every frame, then shift
				// the frames so none lies left of or above the origin
				JInternalFrame[] frames = desktop().getAllFrames();
				JInternalFrame jif = null;
				// Starts the bounding box from the viewport's position and size and the dragged
				// frame's bounds, then widens it over every frame.
				Point fpos = f.getLocation();
				Dimension fsiz = f.getSize();
				double fsizW = (double) fsiz.width;
				double fsizH = (double) fsiz.height;
				Dimension vsiz = desktopScrollPane().getViewport().getSize();
				double vsizW = vsiz.width;
				double vsizH = vsiz.height;
				Point vp = desktopScrollPane().getViewport().getViewPosition();
				// E.g. a viewport at (0,0) of size 800x600 and a frame dropped at (-50,20) of size
				// 300x200 give minX -50, minY 0, maxX 800 and maxY 600, so the desktop becomes
				// 850x600 and every frame moves 50 to the right.
				int minX = java.lang.Math.min(vp.x, fpos.x);
				int minY = java.lang.Math.min(vp.y, fpos.y);
				int maxX = (int) java.lang.Math.max(vsizW, (fpos.x + fsizW));
				int maxY = (int) java.lang.Math.max(vsizH, (fpos.y + fsizH));
				for(int i = 0; i < frames.length; i++) {
					jif = frames[i];
							fpos = jif.getLocation();
							fsiz = jif.getSize();
							fsizW = (double) fsiz.width;
							fsizH = (double) fsiz.height;
							minX = java.lang.Math.min(minX, fpos.x);
							minY = java.lang.Math.min(minY, fpos.y);
							maxX = (int) java.lang.Math.max(maxX, (fpos.x + fsizW));
							maxY = (int) java.lang.Math.max(maxY, (fpos.y + fsizH));
				}

				int w = maxX - minX;
				int h = maxY - minY;
				// The preferred size is set as well so the scroll pane sees the new extent.
				desktop().setSize(w, h);
				desktop().setPreferredSize(desktop().getSize());

				// Frames are shifted in two passes, first by -minX, then by -minY.
				for(int i = 0; i < frames.length; i++) {
					jif = frames[i];
					fpos = jif.getLocation();
					jif.setLocation(fpos.x - minX, fpos.y);
				}
				vp.translate(-minX, 0);
				for(int i = 0; i < frames.length; i++) {
					jif = frames[i];
					fpos = jif.getLocation();
					jif.setLocation(fpos.x, fpos.y - minY);
				}
				vp.translate(0, -minY);
				desktopScrollPane().setAutoscrolls(false);
				desktopScrollPane().doLayout();
			}
		});
		modeler().add(desktopScrollPane(), BorderLayout.CENTER);
		// The side panel exists only from here on; the methods that use it need go() to have run
		// this far.
		sidepanel(new VModelSidePanel());
		// set the minimum for the whole modeler - scrollpane,menu,toolbar
		modeler().setMinimumSize(new Dimension(0, 100));
		// set the minimum size for interface
		sidepanel().setMinimumSize(new Dimension(0, 100));
		// The modeler goes on the left of the split pane and the side panel on the right.
		splitpane().setLeftComponent(modeler());
		splitpane().setRightComponent(sidepanel());
		frame().getContentPane().add(splitpane(), BorderLayout.CENTER);
		frame().getContentPane().add(statusbar(), BorderLayout.SOUTH);
		frame().setJMenuBar(menubar());
		// Class and VModel libraries are added only when their roots have children.
		if (!classModels().isLeaf()) {
			sidepanel().add(classModels());
		}
		if (!vModels().isLeaf()) {
			sidepanel().add(vModels());
		}
		// Leaves 200 pixels for the side panel; doLogin may replace this with a saved divider
		// position.
		splitpane().setDividerLocation(frame().getSize().width - 200);
		splitpane().getRightComponent().doLayout();
		sidepanel().addCoachPanel("Ask Doc V.", coachAskPanel());
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					// All shortcuts are bound on the content pane with
					// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire wherever focus is inside
					// the frame; most come in Ctrl and Meta pairs.
					public void actionPerformed(ActionEvent e) {
						// The Delete key deletes with an undo record, or beeps when no model is
						// open.
						if (currentModel() != null) {
							delete(true);
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// F1 opens the help index; Shift-F1, bound next, opens the keyboard
						// shortcut page.
						help();
					}
				},
				KeyStroke.getKeyStroke (KeyEvent.VK_F1, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						shortcutHelp();
					}
				},
				KeyStroke.getKeyStroke (KeyEvent.VK_F1, InputEvent.SHIFT_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Meta-F4 and Ctrl-F4 both quit, the same as the close box.
						quit();
					}
				},
				KeyStroke.getKeyStroke
					(KeyEvent.VK_F4, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				},
				KeyStroke.getKeyStroke
					(KeyEvent.VK_F4,	InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl-Escape only beeps and shows a warning.
						QRGutils.beep();
						QRGutils.warn(
							"",
							"There is no escape from VModel!");
					}
				},
				KeyStroke.getKeyStroke
					(KeyEvent.VK_ESCAPE, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				},
				KeyStroke.getKeyStroke
					(KeyEvent.VK_Q, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				},
				KeyStroke.getKeyStroke
					(KeyEvent.VK_Q,	InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl-O and Meta-O open through load(), like the Open button.
						load();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						load();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl-N and Meta-N make a new model in its own window.
						makeModel();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						makeModel();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							// Ctrl-S and Meta-S save through save(), or beep when no model is
							// open.
							save();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							save();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							// Ctrl-Z clicks the undo button, so keyboard and toolbar undo share
							// one code path; Shift with Ctrl-Z or Meta-Z clicks redo.
							undoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							undoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							redoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (currentModel() != null) {
							redoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, (InputEvent.SHIFT_MASK | InputEvent.META_MASK)),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The frame stays hidden; doLogin shows it after the login wizard.
		frame().setVisible(false);
		// doLogin blocks until init() has set initDone.
		doLogin();
		// The first widget update runs once login has finished and the libraries are loaded.
		updateWidgets();
	}
	/**
	 * Returns false and keeps everything open when any model close is cancelled; otherwise saves
	 * preferences and the six user libraries before disposing the frame and handing off to
	 * VModel.quit.
	 */
	public boolean quit() {
		boolean result = false;

		// closeAllModels prompts for each unsaved model and returns -1 at the first cancel.
		if (closeAllModels() == 0) {
			frame().setVisible(false);
			preferences().saveLocalPrefs();
			// save user stuff here
			myProcesses().save("myProcesses");
			// Each library is saved under the same name doLogin loads it from on a returning
			// login.
			myEntities().save("myEntities");
			myThings().save("myThings");
			myMultipleThings().save("myMultipleThings");
			mySubstances().save("mySubstances");
			myAttributes().save("myAttributes");
			ImageCache.dumpImages("ImageDump.java");
			frame().dispose();
			// The result is whatever VModel.quit returns.
			result = super.quit();
		}
		return result;
	}
	/**
	 * Null until the first copy(); each copy replaces it with a new Definition.
	 */
	public Definition clipboard = null;
	/**
	 * Builds a new clipboard from the current selection: each selected instance is copied without
	 * its links, hidden structural links between selected elements are copied too, and copied
	 * relationships are then reconnected to the copies of their ends.
	 */
	public void copy() {
		PeerElement peer = null;
		Instance instance = null;
		Instance clone = null;
		Instance original = null;
		Instance duplicate = null;
		Instance source = null;
		Instance destination = null;
		Instance originalLink = null;
		Vector instances = new Vector();
		Vector mapping = null;
		Vector endMapping = null;
		// A fresh Definition each time, so a copy never mixes with what was copied before.
		clipboard = new Definition();
		Enumeration peers = selectedWindow().modelPane().selectedComponents().elements();
		while (peers.hasMoreElements()) {
			peer = (PeerElement) peers.nextElement();
			// For a selected entity, each hidden STRUCTURE link whose output is also selected is
			// copied, so grouped structure survives the paste.
			if (peer.typep("ENTITY")) {
				// also copy hidden structural links to selected elements
				Enumeration outps = peer.outputs().elements();
				while (outps.hasMoreElements()) {
					instance = currentModel().findInstance(
						(String)outps.nextElement());
					if ((instance != null) &&
						instance.typep("STRUCTURE") &&
						instance.getBoolean("HIDDEN") &&
						!instance.output().equals("")) {
						Instance out = currentModel().findInstance(
							instance.output());
						if ((out != null) &&
							selectedWindow().modelPane().selectedComponents()
							.contains(out.peer()) ) {
							originalLink = instance;
							// The copy drops its link keys, connectors and connections so it is
							// not tied to the original elements.
							instance = new Instance(instance);
							instance.removeKey("OUTPUT");
							instance.removeKey("OUTPUTS");
							instance.removeKey("CAUSALOUTPUTS");
							instance.removeKey("INPUT");
							instance.removeKey("INPUTS");
							instance.removeKey("CAUSALINPUTS");
							instance.connectors().removeAllElements();
							instance.connections().removeAllElements();
							clipboard.add(instance);
							// record the mapping
							mapping = new Vector();
							mapping.addElement(originalLink);
							mapping.addElement(instance);
							instances.addElement(mapping);
						}
					}
				}
			}
			// Every selected peer's instance is copied the same way and recorded as a pair
			// [original, copy].
			instance = new Instance(peer.instance());
			instance.removeKey("OUTPUT");
			instance.removeKey("OUTPUTS");
			instance.removeKey("CAUSALOUTPUTS");
			instance.removeKey("INPUT");
			instance.removeKey("INPUTS");
			instance.removeKey("CAUSALINPUTS");
			instance.connectors().removeAllElements();
			instance.connections().removeAllElements();
			clipboard.add(instance);
			// record the mapping
			mapping = new Vector();
			mapping.addElement(peer.instance());
			mapping.addElement(instance);
			instances.addElement(mapping);
		}
		// reconnect copied relationships to the copies of their ends
		Enumeration list = instances.elements();
		// For each copied relationship, the copies of its original input and output are found
		// through the recorded pairs; an end outside the selection stays null.
		while (list.hasMoreElements()) {
			mapping = (Vector) list.nextElement();
			original = (Instance) mapping.elementAt(0);
			duplicate = (Instance) mapping.elementAt(1);
			if (original.typep("RELATIONSHIP")) {
				source = null;
				destination = null;
				Enumeration list2 = instances.elements();
				while (list2.hasMoreElements()) {
					endMapping = (Vector) list2.nextElement();
					instance = (Instance) endMapping.elementAt(0);
					clone = (Instance) endMapping.elementAt(1);
					// Ends are matched by id ignoring case.
					if (instance.id().equalsIgnoreCase(
						original.input())) {
						source = clone;
					}
					if (instance.id().equalsIgnoreCase(
						original.output())) {
						destination = clone;
					}
				}
				// Connects when at least one end was copied; e.g. copying entity A, attribute B
				// and link L from A to B gives L' from A' to B', while copying L alone leaves L'
				// unconnected.
				if (source != null || destination != null) {
					connect(duplicate, source, destination);
				}
			}
		}
		// The source model's id, name and author are stored on the clipboard for the PASTE log
		// entry.
		clipboard.set("model-id", currentModel().id());
		clipboard.set("model-name", currentModel().name());
		clipboard.set("model-author", currentModel().getString("USERID"));
		copyButton().setEnabled(true);
		// Refreshes the buttons so Paste becomes enabled once the clipboard is filled.
		updateWidgets();
	}
	/**
	 * A cut is a copy followed by a delete that pushes an undo record.
	 */
	public void cut() {
		copy();
		delete(true);
	}
	/**
	 * returns vector of created instances
	 */
	public Vector paste() {
		// Adds the clipboard to the current model, shifts the new elements by a growing offset so
		// repeated pastes do not sit on top of each other, selects them, and pushes a paste record
		// for undo and redo.
		Vector connection = null;
		Vector connects = new Vector();
		// The offset steps by 25 per paste: 25, 50 … 125; the next step, 150, exceeds 125 and
		// becomes 5 - 150 = -145.
		int offset = clipboard.getInt("OFFSET") + 25;
		if (offset > 125) {
			offset = 5 - offset;
		}
		// The new offset is stored on the clipboard itself, so the next paste continues from it.
		clipboard.set("OFFSET", offset);
		// VModel's two-argument addDefinition creates the instances; the placement is done below.
		Vector instances = addDefinition(currentModel(), clipboard);
		Instance instance = null;
		PeerElement peer = null;
		selectedWindow().modelPane().deselectAll();
		Enumeration list = instances.elements();
		while (list.hasMoreElements()) {
			instance = (Instance) list.nextElement();
			peer = (PeerElement) instance.peer();
			// Each peer is added to the window's component pane, shown, and placed at offset plus
			// its stored X-OFFSET and Y-OFFSET.
			selectedWindow().modelPane().componentpane().add(peer);
					peer.setVisible(true);
					peer.setPosition(offset + instance.getInt("X-OFFSET"),
						offset + instance.getInt("Y-OFFSET"));
				// Relationships get their stored orientation, and their [id, input, output] is
				// recorded for redo's reconnect step.
				if (instance.typep("RELATIONSHIP")) {
						peer.orientation(instance.getInt("ORIENTATION"));
					connection = new Vector();
					connection.addElement(instance.id());
					connection.addElement(instance.input());
					connection.addElement(instance.output());
					connects.addElement(connection);
				}
				selectedWindow().modelPane().select(peer, true);
			}

		// Record layout [clipboard copy, instances, connects, offset], read by position in the
		// paste branches of undo and redo.
		Vector undoArgs = new Vector();
		Definition clipcopy = new Definition(clipboard);
		undoArgs.addElement(clipcopy);
		undoArgs.addElement(instances);
		undoArgs.addElement(connects);
		undoArgs.addElement(new Integer(offset));
		selectedWindow().modelPane().doAction("paste", undoArgs);
		currentModel().log("PASTE", "Paste from "
			+ (String) clipboard.getString("model-id") + " :: "
			+ (String) clipboard.getString("model-id") + " :: "
			+ (String) clipboard.getString("model-author")
			+ " instances=" + instances);
		updateWidgets();
		return instances;
	}
	/**
	 * Makes the model through VModel, opens it in a new window, then stamps the user ID, name and
	 * e-mail from preferences and logs its creation.
	 */
	public Model makeModel() {
		Model result = super.makeModel(true);
		add(result);
		updateWidgets();
		result.set("USERID", preferences().getString("USERID"));
		result.set("USERNAME", preferences().getString("USERNAME"));
		result.set("USERMAIL", preferences().getString("userEmail"));
		if (result != null) {
			result.log("makeModel", "Model Created");
		}
		return result;
	}
	/**
	 * Before the Definition is built, each child's position is stored as an offset from the
	 * source's peer, so addDefinition can place the children relative to the drop point.
	 */
	public Definition makeDefinition(Model model, Instance source) {
		Definition result = null;
		PeerElement peer = (PeerElement) source.peer();
		// store child positions relative to the source
		Enumeration list = source.childInstances().elements();
		while (list.hasMoreElements()) {
			Instance child = (Instance) list.nextElement();
			PeerElement childPeer = (PeerElement) child.peer();
			if (childPeer != null) {
				// E.g. a source at (100,100) with a child at (130,160) stores X 30 and Y 60;
				// dropping at (400,200) later puts the child at (430,260).
				child.set("X", childPeer.getX() - peer.getX());
				child.set("Y", childPeer.getY() - peer.getY());
			}
		}
		result = super.makeDefinition(model, source);
		return result;
	}
	// returns vector of created instances
	public Vector addDefinition(Model model,
	Definition definition, int clickX, int clickY,
	boolean clearSelectedElement, boolean undop) {
		// Element 0 of the created instances is the main instance that goes at the click point.
		Vector result = addDefinition(model, definition);
		Instance instance = (Instance) result.elementAt(0);
		PeerElement peer = (PeerElement) instance.peer();
		String grrr = "";
		Instance childpeer = null;
		JComponent component = (JComponent) peer;
		// The peer stays hidden while it is scaled to the pane, added and positioned, and is shown
		// only afterwards.
		component.setVisible(false);
		peer.scale(selectedWindow().modelPane().scale());
		selectedWindow().modelPane().componentpane().add(component);
		peer.setPosition(clickX, clickY);
		component.setVisible(true);

		// place the children relative to the click point
		Enumeration list = peer.childInstances().elements();
		// Children are added to the pane, shown and placed at the click point plus their stored X
		// and Y offsets.
		while (list.hasMoreElements()) {
			childpeer = (Instance) list.nextElement();
			grrr = childpeer.id();
			if (childpeer != null) {
				selectedWindow().modelPane().componentpane().add((Component) childpeer.peer());
				((Component) childpeer.peer()).setVisible(true);
				((PeerElement) childpeer.peer()).setPosition(
					clickX + childpeer.getInt("X"),
					clickY + childpeer.getInt("Y"));
			}
		}
		// the definition's other parts that carry offsets (a group's other members and links)
		// are placed the same way
		list = result.elements();
		while (list.hasMoreElements()) {
			childpeer = (Instance) list.nextElement();
			// Skips the main instance, instances without an X value, and children already placed
			// in the loop above.
			if (childpeer != instance && childpeer.get("X") != null && !peer.childInstances().contains(childpeer)) {
				((PeerElement) childpeer.peer()).setPosition(
					clickX + childpeer.getInt("X"),
					clickY + childpeer.getInt("Y"));
			}
		}

	// Clears the library tree selection and selected definition when asked to.
	if (clearSelectedElement) {
		Librarian.selectedTree().clearSelection();
		Librarian.selectedDefinition(null);
	}
	// Problems are cleared before the check so they reflect only the new placement.
	instance.clearProblems();
	instance.checkInstance();
// The addElement record is [definition, instance, clickX, clickY, peer, created instances], read
// by position in undo and redo.
if (undop) {
		Vector undoArgs = new Vector();
		undoArgs.addElement(definition);
		undoArgs.addElement(instance);
		undoArgs.addElement(new Integer((int) clickX));
		undoArgs.addElement(new Integer((int) clickY));
		undoArgs.addElement(peer);
		undoArgs.addElement(result);
		selectedWindow().modelPane().doAction("addElement", undoArgs);
}
		return result;
	}
	/**
	 * Passes straight through to VModel; only the two-argument form adds a peer.
	 */
	public Instance makeInstance(Instance prototype) {
		return super.makeInstance(prototype);
	}

	/**
	 * Makes the instance through VModel, then gives each entity a SKINNED flag of true unless it
	 * already has one, and attaches a new peer.
	 */
	public Instance makeInstance(Model model, Instance prototype) {
		Instance result;
		result = super.makeInstance(model, prototype);
		if (result.typep("ENTITY")) {
			if (result.findKey("SKINNED") == null) {
				result.set("SKINNED", true);
			}
		}
		result.peer(makePeer(model, result));
		return result;
	}

	/**
	 * Builds the peer for an instance: scale from the model, location from the instance's offsets,
	 * visibility from HIDDEN and, for relationships, orientation; it is added at once to the
	 * selected window's component pane, so a window must be selected.
	 */
	public Peer makePeer(Model model, Instance instance) {
		PeerElement result = new PeerElement(model, instance);
		// A SCALE of 0.0 is treated as 1.0.
		double s = model.getDouble("SCALE");
		if (s == 0.0)
			s = 1.0;
		result.scale(s);
		result.setLocation(instance.getInt("X-OFFSET"),
			instance.getInt("Y-OFFSET"));
		result.setVisible(!instance.getBoolean("HIDDEN"));
		// ORIENTATION wins when present; otherwise ROTATION is used.
		if (result.typep("RELATIONSHIP")) {
			if (result.get("ORIENTATION") != null) {
				result.orientation(result.getInt("ORIENTATION"));
			} else {
				result.orientation(result.getInt("ROTATION"));
			}
		}
		selectedWindow().modelPane().componentpane().add(result);
		return result;
	}
	/**
	 * Adds the instance to the model through VModel, then puts its peer on the selected window's
	 * pane and refreshes it; with no window or no peer only the model changes.
	 */
	public void addInstance(Model model, Instance instance) {
		super.addInstance(model, instance);
		if ((selectedWindow() != null) && (instance.peer() != null)) {
			selectedWindow().modelPane().componentpane().add((PeerElement) instance.peer());
				selectedWindow.modelPane().repaint();
			instance.updatePeer();
		}
}
	public void addInstance(Model model, Vector instances) {
		super.addInstance(model, instances);
	}

	/**
	 * Deselects the peer and removes it from the pane before VModel removes the instance, so a
	 * window must be selected.
	 */
	public void removeInstance(Model model, Instance instance) {
		selectedWindow().modelPane().select((PeerElement)
		instance.peer(), false);

		selectedWindow().modelPane().componentpane()
			.remove((PeerElement) instance.peer());
		selectedWindow().modelPane().repaint();
		super.removeInstance(model, instance);
	}

	/**
	 * Goes straight to VModel without the per-instance pane work, so callers must remove the peers
	 * themselves, as delete does.
	 */
	public void removeInstance(Model model, Vector instances) {
		super.removeInstance(model, instances);
	}
	/**
	 * deletes the selected components
	 */
	public void delete(boolean undop) {
		Vector instances = new Vector();
		Vector connects = new Vector();
		Vector relationships = new Vector();
		Vector connection = null;
		Instance linked = null;
		PeerElement peer = null;

		// Starts from the instances behind the selected peers.
		Enumeration enumeration = selectedWindow().modelPane().selectedComponents().elements();
		while (enumeration.hasMoreElements()) {
			peer= (PeerElement) enumeration.nextElement();
			instances.addElement(peer.instance());
		}
		Instance instance = null;
		Enumeration list = instances.elements();
		// also delete the attribute links of selected entities
		while (list.hasMoreElements()) {
			instance = (Instance) list.nextElement();
			// Appending to the Vector being enumerated is seen by this loop, so the added
			// HAS-ATTRIBUTE links are also visited; being links, they add nothing more here.
			if (instance.typep("ENTITY")) {
				Enumeration outps = instance.outputs().elements();
				while (outps.hasMoreElements()) {
					linked = currentModel().findInstance(
						(String) outps.nextElement());
					// This relies on every id in an entity's outputs resolving to an instance,
					// since linked is not checked for null.
					if (linked.typep("HAS-ATTRIBUTE")) {
						instances.addElement(linked);
					}
				}
			}
		}

		// Gathers every relationship touching a deleted element and removes each peer from the
		// pane.
		Enumeration list2 = instances.elements();
		while (list2.hasMoreElements()) {
			instance = (Instance) list2.nextElement();
			Model model = instance.model();
			peer = (PeerElement) instance.peer();
			// Collects the instance itself when it is a relationship, then any relationships among
			// its inputs.
			if (instance.typep("RELATIONSHIP")
				&& !relationships.contains(instance)) {
				relationships.addElement(instance);
			}
			Enumeration enum2 = instance.inputs().elements();
			while (enum2.hasMoreElements()) {
				linked =
					model.findInstance((String) enum2.nextElement());
				if (linked != null && !relationships.contains(linked)) {
					relationships.addElement(linked);
				}
			}
			// Outputs are followed only for non-relationships, since a relationship's output is an
			// element, not a link.
			if (!instance.typep("RELATIONSHIP")) {
			enum2 = instance.outputs().elements();
				while (enum2.hasMoreElements()) {
					linked = model.findInstance
						((String) enum2.nextElement());
					if (linked != null
						&& !relationships.contains(linked)) {
						relationships.addElement(linked);
					}
				}
			}

			// The peer is deselected, hidden and removed from the pane before the model removal
			// below.
			selectedWindow().modelPane().select(peer, false);
			peer.setVisible(false);
			selectedWindow().modelPane().componentpane().remove(peer);
		}

		// remember the connections so that undo can restore them
		Enumeration rels = relationships.elements();
		// Each collected relationship's [id, input id, output id] is recorded while its ends are
		// still in place, so undo can reconnect it.
		while (rels.hasMoreElements()) {
			linked = (Instance) rels.nextElement();
			connection = new Vector();
			connection.addElement(linked.id());
			connection.addElement(linked.input());
			connection.addElement(linked.output());
			connects.addElement(connection);
		}

		// The Vector overload goes straight to VModel, which is why the peers were already removed
		// from the pane above.
		removeInstance(currentModel(), instances);
		// Only delete(true) pushes a removeElement record; undo and redo call delete(false).
		if (undop) {
			Vector undoArgs = new Vector();
			undoArgs.addElement(instances);
			undoArgs.addElement(connects);
			selectedWindow().modelPane().doAction("removeElement", undoArgs);
		}
		updateWidgets();
	}
	/**
	 * does update peer
	 */
public void rename(Model model, Instance instance, String name, boolean logp) {
	// VModel renames and logs; the peer is refreshed afterwards so the new name shows.
	super.rename(model, instance, name, logp);
	instance.updatePeer();
}
public void resetState(Model model) {
	super.resetState(model);
}
public void updatePeers(Model model) {
	super.updatePeers(model);
}
/**
 * load the process with its child (dynamic) instances/elements
 */
public void rechildProcess(Model model, Instance process) {
	// Puts back the process's children implied by its links: for a direct influence, the entity
	// owning the quantity it affects; for a rate, each direct influence on the rate's outputs and
	// the owner of that influence's quantity.
	Enumeration enumeration = process.childInstances().elements();
	while (enumeration.hasMoreElements()) {
		Instance r = (Instance) enumeration.nextElement();
		// The owner is the first parent of a QUANTITY-ATTRIBUTE output.
		if (r.typep("DIRECTINFLUENCE")) {
			Instance out = model.findInstance(r.output());
			if ((out != null)
				&& out.typep("QUANTITY-ATTRIBUTE")
				&& !out.parentInstances().isEmpty()) {
				Instance entity = (Instance)
					out.parentInstances().elementAt(0);
				process.addChild(entity);
			}
		} else if (r.typep("RATE")) {
			// For a rate, each direct influence among its causal outputs becomes a child as well
			// as its quantity's owner.
			Enumeration enum2 = r.causalOutputs().elements();
			while (enum2.hasMoreElements()) {
				Instance r2 = (Instance) enum2.nextElement();
				if (r2.typep("DIRECTINFLUENCE")) {
					process.addChild(r2);
					Instance out = model.findInstance(r2.output());
					if ((out != null)
						&& out.typep("QUANTITY-ATTRIBUTE")
						&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance)
							out.parentInstances().elementAt(0);
						process.addChild(entity);
					}
				}
			}
		}
	}
}
/**
 * connects the relationship from source to target, updating the
 * child instances of the processes and entities involved
 */
public Instance connect(Model model, Instance relationship,
Instance source, Instance target) {
	// Before the ends change, the child bookkeeping tied to the old ends is undone; after it, the
	// new ends adopt whatever children follow from the new link, and only then does VModel make
	// the connection.
	Instance result = null;
	Instance oldEnd = null;
	// A direct influence leaving a process: the relationship, its output and that output's owner
	// are removed from the process's children, then rechildProcess puts back those still implied
	// by the process's other links.
	if (relationship.input() != null && !relationship.input().equalsIgnoreCase("")) {
		oldEnd = model.findInstance(relationship.input());
		if (oldEnd != null) {
			if (relationship.typep("DIRECTINFLUENCE")) {
				if (oldEnd.typep("PROCESS")) {
					// see also rechildProcess(model, process)
					oldEnd.removeChild(relationship);
					oldEnd.removeChild(
						model.findInstance(relationship.output()));
					Instance out =
						model.findInstance(relationship.output());
					if ((out != null)
						&& out.typep("QUANTITY-ATTRIBUTE")
						&& !out.parentInstances().isEmpty()	) {
						Instance entity = (Instance)
							out.parentInstances().elementAt(0);
						oldEnd.removeChild(entity);
					}
					rechildProcess(model, oldEnd);
				}
			}
		} else {
			QRGutils.debug("Classroom.connect",
				"Could not find input during disconnect. input=" +
				relationship.input());
		}
	}
	// The old output is only looked up for a debug message when it cannot be found.
	if (relationship.output() != null
	&& !relationship.output().equalsIgnoreCase("")) {
		oldEnd = model.findInstance(relationship.output());
		if (oldEnd == null) {
			QRGutils.debug("Classroom.connect",
				"Could not find output during disconnect. output="
				+ relationship.output());
		}
	}
	// An indirect influence is first detached from its first parent; the block further down may
	// attach it to a new owner.
	if (relationship.typep("INDIRECTINFLUENCE")) {
		if (!relationship.parentInstances().isEmpty()) {
			Instance e1 = (Instance)
				relationship.parentInstances().elementAt(0);
			e1.removeChild(relationship);
		}
	}
	// Linking a process to a rate makes the process adopt each direct influence on the rate's
	// outputs and the owners of their quantities.
	if (relationship.typep("HAS-ATTRIBUTE")
	&& source != null && source.typep("PROCESS")
	&& target != null && target.typep("RATE")) {
		Enumeration enumeration = target.causalOutputs().elements();
		while (enumeration.hasMoreElements()) {
				Instance r = (Instance) enumeration.nextElement();
				if (r.typep("DIRECTINFLUENCE")) {
					source.addChild(r);
					Instance out = model.findInstance(r.output());
					if ((out != null)
						&& out.typep("QUANTITY-ATTRIBUTE")
						&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance)
							out.parentInstances().elementAt(0);
						source.addChild(entity);
					}
				}
		}
	}
	// Linking an entity to a quantity makes the entity adopt the direct influences reaching that
	// quantity and their owners.
	if (relationship.typep("HAS-ATTRIBUTE")
	&& source != null && source.typep("ENTITY")
	&& target != null && target.typep("QUANTITY-ATTRIBUTE")) {
		// causalInputs() here yields id strings, resolved with findInstance, and ids that do not
		// resolve are skipped.
		Enumeration enumeration = target.causalInputs().elements();
		while (enumeration.hasMoreElements()) {
				Instance r = model
					.findInstance((String) enumeration.nextElement());
				if ((r != null) && r.typep("DIRECTINFLUENCE")) {
					source.addChild(r);
					Instance out = model.findInstance(r.output());
					if ((out != null)
						&& out.typep("QUANTITY-ATTRIBUTE")
						&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance)
							out.parentInstances().elementAt(0);
						source.addChild(entity);
					}
				}
		}
	}
	// An indirect influence between two owned quantities goes to the owner they share.
	if (relationship.typep("INDIRECTINFLUENCE")
	&& source != null && source.typep("QUANTITY-ATTRIBUTE")
	&& !source.parentInstances().isEmpty()
	&&  target != null && target.typep("QUANTITY-ATTRIBUTE")
	&& !target.parentInstances().isEmpty()) {
		Instance e1 = (Instance) source.parentInstances().elementAt(0);
		Instance e2 = (Instance) target.parentInstances().elementAt(0);
		// Same owner: it adopts the link. Otherwise the owner that is the other's parent adopts
		// it, or a common grandparent does; e.g. with Q1 of E1 and Q2 of E2 where E2's parent is
		// E1, e4 equals e1, so E1 adopts it.
		if (e1 == e2) {
				e1.addChild(relationship);
		} else {
			Instance e3 = null;
			if (!e1.parentInstances().isEmpty()) {
				e3 = (Instance) e1.parentInstances().elementAt(0);
			}
			Instance e4 = null;
			if (!e2.parentInstances().isEmpty()) {
				e4 = (Instance) e2.parentInstances().elementAt(0);
			}
			if (e1 == e4) {
				e1.addChild(relationship);
			} else if (e2 == e3) {
				e2.addChild(relationship);
			} else if (e4 != null && e4 == e3) {
				e4.addChild(relationship);
			}
		}
	}
	// VModel makes the connection only after the child lists are updated.
	result = super.connect(model, relationship, source, target);
	// Problems are rechecked and peers redrawn for the relationship and each non-null end.
	relationship.clearProblems();
	relationship.checkInstance();
	relationship.updatePeer();
	if (source != null) {
		source.clearProblems();
		source.checkInstance();
		source.updatePeer();
	}
	if (target != null) {
		target.clearProblems();
		target.checkInstance();
		target.updatePeer();
	}
	return result;
}
/**
 * Creates the relationship from the library at the click point without its own undo record, orders
 * its ends by type, connects them, and pushes one addConnect record.
 */
public Instance connect(Model model, Definition relationship,
Instance source, Instance target, int clickX, int clickY,
int orientation, boolean undop) {
	// clearSelectedElement is true and undop false, so the library selection is cleared and
	// addElement is not recorded.
	Vector result = addDefinition(model, relationship, clickX, clickY, true, false);
	Instance instance = (Instance) result.elementAt(0);
	PeerElement peerElement = (PeerElement) instance.peer();
	boolean flip_p = false;
	// The orientation the peer actually takes is what goes into the record.
	orientation = peerElement.orientation(orientation);
	// swap the ends when they were given in the wrong order
	if (relationship.typep("HAS-ATTRIBUTE")) {
		// A has-attribute link runs from the entity: e.g. a drag from attribute A to entity E
		// gives source E and target A.
		if (!source.typep("ENTITY") && target.typep("ENTITY")) {
			Instance firstEnd = source;
			source = target;
			target = firstEnd;
			flip_p = true;
		}
	} else if (relationship.typep("HAS-PARTICIPANT")) {
		// A has-participant link runs from the process, and participates-in runs into it.
		if (!source.typep("PROCESS") && target.typep("PROCESS")) {
			Instance firstEnd = source;
			source = target;
			target = firstEnd;
			flip_p = true;
		}
	} else if (relationship.typep("PARTICIPATESIN")) {
		if (source.typep("PROCESS") && !target.typep("PROCESS")) {
			Instance firstEnd = source;
			source = target;
			target = firstEnd;
			flip_p = true;
		}
	}
	connect(model, instance, source, target);
	// A swap beeps and flips the peer.
	if (flip_p) {
			QRGutils.beep();
			((PeerElement) instance.peer()).flip();
	}

	// Record [definition, instance, peer, source, target, clickX, clickY, orientation], storing
	// the ends after any swap.
	if (undop) {
		Vector undoArgs = new Vector();
		undoArgs.addElement(relationship);
		undoArgs.addElement(instance);
		undoArgs.addElement(peerElement);
		undoArgs.addElement(source);
		undoArgs.addElement(target);
		undoArgs.addElement(new Integer(clickX));
		undoArgs.addElement(new Integer(clickY));
		undoArgs.addElement(new Integer(orientation));
		selectedWindow().modelPane().doAction("addConnect", undoArgs);
	}
	return instance;
}
	/**
	 * Opens about.html in the shared browser at 340x400, centred.
	 */
	public void about() {
		browser().setTitle("About " + QRGutils.projectName()
			+ " v" + QRGutils.projectVersion());
		browser().setSize(340, 400);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot()+"resources/help/",
			"about.html");
	}
	/**
	 * shows the help page of a library entry in the help browser
	 */
	public void doHelpDialog(String kind, String topic, Definition definition, String file, String title) {
		// The topic with its extension replaced by htm is the default page; a definition's
		// non-empty help URL replaces it.
		String page = QRGutils.replaceExtension(topic, "htm");
		if (definition != null && !definition.helpURL().equals("")) {
			page = definition.helpURL();
		}
		browser().setTitle("VModel Help: " + title);
		browser().setSize(700, 300);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot()+"resources/help/", page);
	}
	/**
	 * shows the local help
	 */
	public void help() {
		// Opens the help index at 800x600, centred.
		browser().setTitle("VModel Help");
		browser().setSize(800, 600);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot()+"resources/help/",
			"index.htm");
	}

	/**
	 * shows the local help on keyboard shortcuts
	 */
	public void shortcutHelp() {

		// Same window and size as help(), showing the keyboard shortcut page.
		browser().setTitle("VModel Help");
		browser().setSize(800, 600);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot()+"resources/help/",
		"keys.htm");
	}

	/**
	 * repaints the selected window's drawing pane on the event thread
	 */
	public void refresh() {
		// Repaints through invokeLater, so the simulation worker can ask for repaints without
		// touching Swing off the event thread.
		Runnable doStuff = new Runnable() {
			public void run() {
				if (selectedWindow() != null) {
					selectedWindow().modelPane().drawpane().repaint();
				}
			}
		};
		SwingUtilities.invokeLater(doStuff);
	}
	/**
	 * Simulates only a model that passes the grammar check, with highlights cleared first and a
	 * repaint on each side of the run; then pauses and plays a sound for success, success with
	 * bugs, or failure.
	 */
	public boolean simulate(Model model) {
		boolean result = false;
		if (checkModel(model, Model.CHECKGRAMMAR, true)) {
			Enumeration instances = model.instances().elements();
			while (instances.hasMoreElements()) {
				((Instance) instances.nextElement()).set("HIGHLIGHTED", false);
			}
			refresh();
			result = super.simulate(model);
			refresh();
		}
		// The two-second pause runs whether or not the grammar check passed.
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			QRGutils.debug("Classroom.getEffect", "not sleeping");
			QRGutils.debugStackTrace(e);
		}
		// With SOUND on: success without bugs claps, success with bugs plays another sound, and
		// any failure plays "Aww".
		if (result && preferences().getBoolean("SOUND")
			&& model.bugs().isEmpty()) {
			SoundCache.playSound("CLAP.au");
		} else if (result && preferences().getBoolean("SOUND")
			&& !model.bugs().isEmpty()) {
			SoundCache.playSound("sci_fi_gun.au");
		} else if (preferences().getBoolean("SOUND")) {
			SoundCache.playSound("Aww.au");
		}
		updateWidgets();
		return result;
	}
	/**
	 * Plays a sound for the state found: mumble when there is no prediction or it is UNKNOWN, a
	 * cheer when the prediction matches ignoring case, a buzzer otherwise; then pauses half a
	 * second and repaints.
	 */
	public void finalizeState(Instance attribute, String state) {
		String prediction = attribute.predictedState();
		if ((prediction.equals("")) || (prediction.equalsIgnoreCase("UNKNOWN"))) {
			if (preferences().getBoolean("SOUND")) {
				SoundCache.playSound("mumble.au");
				}

		}
		else {
			if (prediction.equalsIgnoreCase(state)) {
			if (preferences().getBoolean("SOUND")) {
				SoundCache.playSound("CHEER.au");}
			} else {
			if (preferences().getBoolean("SOUND")) {
				SoundCache.playSound("Buzzer.au");}
			}}
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			QRGutils.debug("Classroom.getEffect", "not sleeping");
			QRGutils.debugStackTrace(e);
		}
		refresh();
	}

	/**
	 * VModel works out the effect; when the output resolves, the input, the relationship and the
	 * output are highlighted in turn with half-second pauses, adding about 1.5 seconds per effect
	 * to a simulation.
	 */
	public String getEffect(Model model, Instance instance) {
		String result = super.getEffect(model, instance);
		Instance relationship = instance;
		Instance inputInstance = model.findInstance(instance.input());
		Instance outputInstance = model.findInstance(instance.output());
		if (outputInstance != null) {
			// highlight input, relationship and output in turn
			if (preferences().getBoolean("SOUND")) {
				SoundCache.playSound("mumble.au");}
			if (inputInstance != null) {
				inputInstance.set("HIGHLIGHTED", true);
			}
			refresh();
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				QRGutils.debug("Classroom.getEffect", "not sleeping");
				QRGutils.debugStackTrace(e);
			}
			// The relationship is highlighted even when its input did not resolve.
			relationship.set("HIGHLIGHTED", true);
			refresh();
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				QRGutils.debug("Classroom.getEffect", "not sleeping");
				QRGutils.debugStackTrace(e);
			}
			String prediction = outputInstance.predictedState();
			outputInstance.set("HIGHLIGHTED", true);
			refresh();
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				QRGutils.debug("Classroom.getEffect", "not sleeping");
				QRGutils.debugStackTrace(e);
			}
		}
		return result;
	}
	/**
	 * Adds the instance to the library through VModel, marks the entry deletable and without help,
	 * and reloads the sub-library chosen by the instance's type.
	 */
	public Definition addToLibrary(Model model, Instance source) {
		Definition result = super.addToLibrary(model, source);
		if (result != null) {
			result.set("ONTDELETABLE", true);
			result.set("NOONTHELP", true);
			Ontology ontology = null;
			// Types are tried in this order and the first match wins; e.g. an instance that is
			// both SUBSTANCE and ENTITY goes to mySubstances.
			if (source.typep("PROCESS")) {
				ontology = myProcesses();
			} else if (source.typep("SUBSTANCE")) {
				ontology = mySubstances();
			} else if (source.typep("MULTIPLETHING")) {
				ontology = myMultipleThings();
			} else if (source.typep("THING")) {
				ontology = myThings();
			} else if (source.typep("ENTITY")) {
				ontology = myEntities();
			} else if (source.typep("MODEL")) {
				ontology = myModels();
			} else if (source.typep("ATTRIBUTE")) {
				ontology = myAttributes();
			} else {
				ontology = myLibrary();
			}
			// The library is reloaded and both trees expanded so the new entry is visible.
			if (ontology != null) {
				myLibrary().reload(ontology);
				Librarian.expandTree(Librarian.selectedTree());
				Librarian.expandTree(Librarian.libraryJTree());
			}
		}
		return result;
	}
	/**
	 * Asks for a name first; cancelling beeps and returns null without adding anything.
	 */
	public Definition addToLibrary(Model model, Vector source) {
		Definition result = null;
		String name = JOptionPane.showInputDialog
			("What should I call this stuff in the Library?");
		if (name != null) {
			result = super.addToLibrary(model, source);
			result.name(name);
			if (result != null) {
				result.set("ONTDELETABLE", true);
				result.set("NOONTHELP", true);
				Ontology ontology = null;
				// A named group is always reloaded into the entities library.
				ontology = myEntities();
				if (ontology != null) {
					myLibrary().reload(ontology);
					Librarian.expandTree(Librarian.selectedTree());
					Librarian.expandTree(Librarian.libraryJTree());
				}
			}
		} else {
			QRGutils.beep();
		}
		return result;
	}

	/**
	 * Static guard so only one simulation runs at a time across all Classroom objects.
	 */
	public static boolean simRunning = false;
	/**
	 * Only one simulation may start at a time. The flag is set here and cleared by the worker
	 * thread when simulate returns.
	 */
	public synchronized void runSimulation(final Model model) {
		// A request made while a simulation is running is ignored.
		if (simRunning) return;
		simRunning = true;
		// swallows mouse clicks on the model while the simulation runs
		final MouseInputAdapter listen = new MouseInputAdapter () {
			public void mousePressed(MouseEvent mpe) {
				QRGutils.beep();
			}
			public void mouseReleased(MouseEvent mpe) {
				QRGutils.beep();
			}
			public void mouseClicked(MouseEvent mpe) {
				QRGutils.beep();
			}
		};

		final Model m = model;
		try {
			// simulate sleeps and highlights step by step, so it runs off the event thread. While
			// it runs, the listener swallows clicks on the component pane, and the listener is
			// removed once simulate returns or throws.
			Thread t = new Thread () {
				public void run() {
					try {
						// The listener is added on the worker thread just before simulate starts.
						selectedWindow().modelPane().componentpane().addMouseListener(listen);
						simulate(m);
					} finally {
						// The flag is cleared under the same lock that runSimulation holds while
						// checking it.
						synchronized (Classroom.this) {
							simRunning = false;
						}
						selectedWindow().modelPane().componentpane().removeMouseListener(listen);
					}
				}
			};
			// start() returns at once; runSimulation does not wait for the simulation.
			t.start();
		} catch (Exception e) {
			// If the thread cannot be started, the flag is reset so a later run is allowed.
			simRunning = false;
		}
	}
}
