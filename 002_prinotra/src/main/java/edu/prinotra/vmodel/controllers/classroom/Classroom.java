/*
 * Builds the main Swing window of the modeling application and routes user commands into the model
 * operations inherited from VModel, keeping each instance's on-screen PeerElement in step with the
 * model. The desktop, its scroll pane, the selected window, the current model and the open-windows
 * combo box are static, so all instances share one set of model windows. Setup runs in order: the
 * constructor stores self and vmodel and runs init, which sets initDone last; go() builds the
 * frame, then doLogin waits for initDone, loads the project and user libraries and shows the
 * frame. Undo and redo replay ModelPane actions whose argument vectors addDefinition, connect,
 * delete and paste build.
 */
package edu.prinotra.vmodel.controllers.classroom;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataListener;

public class Classroom extends VModel implements Controller {

	/**
	 * Only logs a debug message: unlike Classroom(VModel) it leaves self and vmodel null and never
	 * runs init, so no controller, icons or ontology are set up and initDone is not raised by this
	 * object.
	 */
	public Classroom() {
		QRGutils.debug("Wrong Constructor Called!!!!!!!!!");
	}

	/**
	 * Stores self and vmodel before init runs, so anything init reaches through them is already in
	 * place; init finishes by setting initDone, which doLogin waits on.
	 */
	public Classroom(VModel v) {
		self(this);
		vmodel(v);
		init();
	}

	/**
	 * Reference to this object, set by the working constructor; the no-argument constructor leaves
	 * it null.
	 */
	protected Classroom self = null;

	public Classroom self() {
		return self;
	}

	public Classroom self(Classroom c) {
		return self = c;
	}

	/**
	 * The VModel handed to the constructor, kept next to the state this class inherits from
	 * VModel.
	 */
	protected VModel vmodel = null;

	public VModel vmodel() {
		return vmodel;
	}

	public VModel vmodel(VModel v) {
		return vmodel = v;
	}

	protected HTMLbrowser browser = null;

	/**
	 * Created on first use and then shared by about, help, shortcutHelp and saveHTML; each caller
	 * resets title, size and location before loading its page, so one window shows whichever page
	 * was asked for last.
	 */
	public HTMLbrowser browser() {
		if (browser == null) {
			browser = new HTMLbrowser();
		}
		return browser;
	}

	/**
	 * Made eagerly; go() places it in the side panel as the "Ask Doc V." coach panel.
	 */
	protected HTMLpanel coachAskPanel = new HTMLpanel();

	public HTMLpanel coachAskPanel() {
		return coachAskPanel;
	}

	public HTMLpanel coachAskPanel(HTMLpanel h) {
		return coachAskPanel = h;
	}

	protected Ontology selectedOntology = null;

	public Ontology selectedOntology() {
		return selectedOntology;
	}

	/**
	 * A non-null ontology also shows its documentation in the status bar; passing null clears the
	 * selection and leaves the status bar text as it was.
	 */
	public Ontology selectedOntology(Ontology o) {
		if (o != null)
			VModelStatusBar.showText(o.documentation());
		return selectedOntology = o;
	}

	/**
	 * Alias for currentModel, so both names read and write the same static field shared by all
	 * instances.
	 */
	public Model selectedModel() {
		return currentModel();
	}

	public Model selectedModel(Model m) {
		return currentModel(m);
	}

	protected Definition selectedDefinition = null;

	public Definition selectedDefinition() {
		return selectedDefinition;
	}

	/**
	 * Same pattern as selectedOntology: documentation reaches the status bar only for a non-null
	 * definition.
	 */
	public Definition selectedDefinition(Definition e) {
		if (e != null)
			VModelStatusBar.showText(e.documentation());
		return selectedDefinition = e;
	}

	protected JTree myOntologyTree = null;

	public JTree myOntologyTree() {
		return myOntologyTree;
	}

	public JTree myOntologyTree(JTree t) {
		return myOntologyTree = t;
	}

	protected JPanel modeler = null;

	/**
	 * Built on first call; go() fills its north side with the toolbar strip and its center with
	 * the desktop scroll pane, then puts it on the left of the split pane.
	 */
	public JPanel modeler() {
		if (modeler == null)
			modeler = new JPanel(new BorderLayout());
		return modeler;
	}
 
	/**
	 * Stays null until go() creates the frame, and the file dialogs, doLogin and the title changes
	 * all use it as parent, so those calls belong after go().
	 */
	public JFrame frame = null;

	public JFrame frame() {
		return frame;
	}

	public JFrame frame(JFrame f) {
		return frame = f;
	}

	/**
	 * Created with the object; go() adds it to the bottom of the frame, while the selection
	 * setters write to it through the static VModelStatusBar.showText.
	 */
	protected VModelStatusBar statusbar = new VModelStatusBar();

	public VModelStatusBar statusbar() {
		return statusbar;
	}

	public VModelStatusBar statusbar(VModelStatusBar s) {
		return statusbar = s;
	}

	protected Image icon = null;

	public Image icon() {
		return icon;
	}

	public Image icon(Image i) {
		return icon = i;
	}

	protected VModelMenuBar menubar = null;

	/**
	 * Built lazily through its setter; go() installs it as the frame's menu bar, and updateWidgets
	 * forwards to it.
	 */
	public VModelMenuBar menubar() {
		if (menubar == null)
			menubar(new VModelMenuBar());
		return menubar;
	}

	public VModelMenuBar menubar(VModelMenuBar m) {
		return menubar = m;
	}

	protected VModelSplitPane splitpane = null;

	/**
	 * Built lazily; go() puts the modeler on the left and the side panel on the right, and doLogin
	 * restores its divider for returning users.
	 */
	public VModelSplitPane splitpane() {
		if (splitpane == null)
			splitpane(new VModelSplitPane());
		return splitpane;
	}

	public VModelSplitPane splitpane(VModelSplitPane s) {
		return splitpane = s;
	}

	/**
	 * Null until go() creates the side panel, so realizeProject, doLogin and the coach button,
	 * which all call into it, need go() to have run first.
	 */
	protected VModelSidePanel sidepanel = null;

	public VModelSidePanel sidepanel() {
		return sidepanel;
	}

	public VModelSidePanel sidepanel(VModelSidePanel s) {
		return sidepanel = s;
	}

	protected VModelPreferencesDialog preferencesDialog = null;
	public VModelPreferencesDialog preferencesDialog() {
		if (preferencesDialog == null)
			preferencesDialog = new VModelPreferencesDialog();
		return preferencesDialog;
	}

	protected ModelOverviewDialog modelOverview = null;
	/**
	 * Built on first request and reused; printModel, the print button and the print preview button
	 * all go through this one dialog.
	 */
	public ModelOverviewDialog modelOverview() {
		if (modelOverview == null)	
			modelOverview = new ModelOverviewDialog();
		return modelOverview;
	}

	/**
	 * Base names of audio clips without the ".au" suffix that init may play at start-up; some
	 * names appear twice, which raises their chance of being picked.
	 */
	protected final String splashSounds[] = { "ohyeah", "Dragnet", "20th_cent",
			"ohyeah", "CavalryCall", "Dragnet", "20th_cent", "CavalryCall" };

	/**
	 * Recomputes the enabled state of every toolbar button from two facts: whether a model is
	 * current and whether the selected window has selected components. The undo and redo tests
	 * dereference selectedWindow() whenever a model exists, so a current model must come with a
	 * selected window. Buttons keep whatever state was set here until this runs again.
	 */
	public void updateWidgets() {
		boolean modelexists = currentModel() != null;
		// Short-circuits on a missing window, so with no window elementselected is false and
		// delete, copy and cut stay disabled.
		boolean elementselected = (selectedWindow() != null)
				&& !selectedWindow().modelPane().selectedComponents().isEmpty();
		// The coach icon is refreshed first, so it reflects the model's current MODE and bug count
		// before the buttons are enabled.
		updateCoachButton();
		newModelButton().setEnabled(true);
		coachButton().setEnabled(modelexists);
		openButton().setEnabled(true);
		saveButton().setEnabled(modelexists);
		saveasButton().setEnabled(modelexists);
		notesButton().setEnabled(modelexists);
		printButton().setEnabled(modelexists);
		printPreviewButton().setEnabled(modelexists);
		// Undo and redo are enabled only when the selected pane's matching stack holds at least
		// one action.
		undoButton().setEnabled(modelexists
				&& !selectedWindow().modelPane().undoStack().empty());
		redoButton().setEnabled(modelexists
				&& !selectedWindow().modelPane().redoStack().empty());
		selectButton().setEnabled(modelexists);
		deleteButton().setEnabled(modelexists && elementselected);
		copyButton().setEnabled(modelexists && elementselected);
		cutButton().setEnabled(modelexists && elementselected);
		// Paste needs a clipboard, which stays null until the first copy, so paste stays disabled
		// until then even with a model open.
		pasteButton().setEnabled(modelexists && (clipboard != null));
		groupButton().setEnabled(modelexists);

		// The group icon mirrors the model's UNSKINNED flag: true shows groupless.gif, false shows
		// group.gif, matching what the group button's own handler sets.
		if (currentModel() != null) {
			boolean b = currentModel().getBoolean("UNSKINNED");
			if (b)
				groupButton().setIcon(ImageCache.getImage("groupless.gif"));
			else
				groupButton().setIcon(ImageCache.getImage("group.gif"));
		}
		// The menu bar and the selected window refresh their own widgets last, after the toolbar
		// state is settled.
		menubar().updateWidgets();
		if (selectedWindow() != null) {
			selectedWindow().updateWidgets();
		}
	}

	public void printModel() {
		modelOverview().printModel();
	}

	/**
	 * Picks the coach icon from the current model's MODE and how its bug count compares with its
	 * instance count, and sets a rollover image only for the problem-free cases. Example in MODE
	 * 1: 3 bugs over 3 instances gives coach-b-a-l.gif; 1 bug over 3 instances gives
	 * coach-b-c-l.gif; no bugs gives coach-b-h-l.gif plus the builder rollover.
	 */
	public void updateCoachButton() {
		Model model = currentModel();
		String coachImage = "";
		String coachrolloverImage = null;

		// No model open: the default image and no rollover.
		if (model == null) {
			coachImage = "coach-lb.gif"; // Default
		} else if (model.getInt("MODE") == 0) {
			coachImage = "coach-t-h-l.gif";
			coachrolloverImage = "32_wink_target.gif";
		} else if (model.getInt("MODE") == 1) {
			if (model.bugs().isEmpty()) {
				// no problems found
				coachImage = "coach-b-h-l.gif";
				coachrolloverImage = "32_wink_builder.GIF";
			} else if (!model.bugs().isEmpty()
					&& model.bugs().size() >= model.instances().size()) {
				// at least as many problems as elements
				coachImage = "coach-b-a-l.gif";
			} else {
				// some problems
				coachImage = "coach-b-c-l.gif";
			}
		} else { // any other mode
			// Every MODE other than 0 and 1 lands here. Bugs equal to instances falls to the last
			// branch, so 2 bugs over 2 instances shows coach-e-a-l.gif, as MODE 1 would show its a
			// image.
			if (model.bugs().isEmpty()) {
				coachImage = "coach-e-h-l.gif";
				coachrolloverImage = "32_smiley_wink_einstein.gif";
			} else if (model.bugs().size() < model.instances().size()) {
				coachImage = "coach-e-c-l.gif";
			} else {
				coachImage = "coach-e-a-l.gif";

			}
		}
		coachButton().setIcon(ImageCache.getImage(coachImage));
		if (coachrolloverImage != null) {
			coachButton()
					.setRolloverIcon(ImageCache.getImage(coachrolloverImage));
		} else {
			// Clearing the rollover keeps an image from an earlier problem-free state from showing
			// once problems appear.
			coachButton().setRolloverIcon(null);
		}
	}

	/**
	 * Registers this object as controller, names the tree icons for the user ontologies,
	 * optionally plays a start-up sound, then calls the inherited ontology() before raising
	 * initDone, so doLogin's wait ends only after that call returns.
	 */
	public void init() {
		controller(this);
		myModels().icon("IconModel");
		myProcesses().icon("IconProcess");
		myEntities().icon("IconEntity");
		myThings().icon("IconEntity");
		myMultipleThings().icon("IconEntity");
		mySubstances().icon("IconEntity");
		myAttributes().icon("IconAttribute");

		// Sound is played only when the SOUND preference is on; otherwise start-up is silent.
		if (VModel.preferences().getBoolean("SOUND")) {
			String uid = System.getProperty("user.name");
			// For two specific user names a clip is drawn at random: floor(random() * 7) yields 0
			// through 6, so one of the first seven of the eight entries plays; every other user
			// hears "20th_cent.au".
			if (uid.equalsIgnoreCase("JSMITH") || uid.equalsIgnoreCase("MJONES"))
				SoundCache.playSound(splashSounds[(int) Math.floor((Math.random()
						* (splashSounds.length - 1)))]
						+ ".au");
			else
				SoundCache.playSound("20th_cent" + ".au");
		}
		ontology();
		// Stays the last step, since doLogin treats initDone as the signal that init has finished.
		initDone = true;
	}

	/**
	 * Static so the doLogin of any instance sees it; it starts false and only init sets it.
	 */
	public static boolean initDone = false;

	/**
	 * Fallback library built once when the project's library file cannot be loaded, then reused by
	 * later realizeProject calls.
	 */
	Ontology qpOntology = null;

	/**
	 * Shows the project background page, then loads the library named by the project's LIBRARY
	 * entry from resources/projects/ plus the project folder. When XMLio.load gives null the
	 * cached fallback is used and written as XML and CML, but only if no file exists at that path,
	 * so an existing file that failed to load is not overwritten. The chosen library goes into the
	 * side panel and becomes the project ontology.
	 */
	public void realizeProject() {
		sidepanel().projectPanel().gotoPage(
				QRGutils.QRGroot() + "resources/help/", project().getBackground());
		Ontology library = (Ontology) XMLio.load(QRGutils.QRGroot()
				+ "resources/projects/" + project().getFolder()
				+ project().getString("LIBRARY"));
		QRGutils.debug("Classroom.realizeProject",
				"----------------->" + VModel.preferences().getString("PROJECT")
						+ "<----------");

		// Example: a PROJECT preference of "Classroom.VMP" matches case-insensitively and builds a
		// ClassroomOntology; any other project gets a QPontology.
		if (library == null) {
			if (qpOntology == null) {
				if(VModel.preferences().getString("PROJECT").equalsIgnoreCase("classroom.vmp"))
					qpOntology = new ClassroomOntology();				
				else	
					qpOntology = new QPontology();
			}
			library = qpOntology;
			File file = new File(QRGutils.QRGroot() + "resources/projects/"
					+ project().getFolder() + project().getString("LIBRARY"));
			if (!file.exists()) {
				XMLio.save(QRGutils.QRGroot() + "resources/projects/"
						+ project().getFolder() + project().getString("LIBRARY"),
						library);
				// The CML copy appends ".cml" to the whole library file name rather than replacing
				// its extension.
				CMLio.save(QRGutils.QRGroot() + "resources/projects/"
						+ project().getFolder() + project().getString("LIBRARY")+".cml",
						library);
			}
		}
		// Runs whether the library loaded or fell back, so the side panel gets a library either
		// way.
		sidepanel().add(library);
		projectOntology(library);
	}

	/**
	 * Sets the frame icon from resources/icons/vmodel.gif and preloads a fixed list of image names
	 * into ImageCache. go() calls it before creating any button, and each button takes its icon
	 * from ImageCache.getImage when first built.
	 */
	public void loadImages() {
		icon(QRGutils.getImage(QRGutils.QRGroot() + "resources/icons/"
				+ "vmodel.gif"));
		String splashURLS = VModel.preferences().getString("BACKGROUNDIMAGE");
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
	 * Blocks the calling thread until init has set initDone, then runs the login wizard with the
	 * frame as parent and sets up the session from the preferences: look and feel, window title,
	 * project, project library, the user's saved models and six user ontologies, the library tree,
	 * divider position and librarian sound. The frame becomes visible only here, after all of that
	 * has loaded.
	 */
	public void doLogin() {
		// Polls once a second; an interrupted sleep is swallowed and the loop keeps waiting.
		while (initDone == false) {
			try {
				Thread.sleep(1000);
			} catch (Exception ee) {
				// no sleep mode
			}
		}
		;
		// Everything below reads USERID, PROJECT, SYSTEMLOOK and the other keys from
		// VModel.preferences() after the wizard returns.
		new LoginWizard(frame(), VModel.preferences(), true);
		// Switching to the system look and feel happens after the wizard closes; a failure is only
		// printed and the current look stays.
		if (VModel.preferences().getBoolean("SYSTEMLOOK")) {
			try {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Appends the user id to the title go() set from project name and version.
		frame().setTitle(frame().getTitle() + " : "
				+ VModel.preferences().getString("USERID"));
		String projectfile = VModel.preferences().getString("PROJECT");
		// An empty PROJECT skips loadProject, but realizeProject still runs with whatever
		// project() already holds.
		if (!projectfile.equals("")) {
			loadProject(QRGutils.QRGroot() + "resources/projects/" + projectfile);
		}
		realizeProject();

		// Saved models and the six user ontologies are loaded before the library tree goes into
		// the side panel, under the same names quit() saves the ontologies with.
		loadMyModels();
		myProcesses((Ontology) Ontology.load("myProcesses"));
		myEntities((Ontology) Ontology.load("myEntities"));
		myThings((Ontology) Ontology.load("myThings"));
		myMultipleThings((Ontology) Ontology.load("myMultipleThings"));
		mySubstances((Ontology) Ontology.load("mySubstances"));
		myAttributes((Ontology) Ontology.load("myAttributes"));

		// The tree the side panel returns for myLibrary is kept as myOntologyTree.
		myOntologyTree(sidepanel().add(myLibrary()));
		// First-time users keep the divider position go() computed; returning users get the one
		// stored in DIVIDER-LOCATION.
		if (VModel.preferences().getBoolean("LOGGED-IN-BEFORE")) {
			splitpane().setDividerLocation(
					VModel.preferences().getInt("DIVIDER-LOCATION"));
			splitpane().getRightComponent().doLayout();
		}
		sidepanel().librarian().sound(VModel.preferences().getBoolean("SOUND"));
		frame().setVisible(true);
		// The flag is set after the frame is shown, so the very first session still uses go()'s
		// divider position.
		if (!VModel.preferences().getBoolean("LOGGED-IN-BEFORE")) {
			VModel.preferences().set("LOGGED-IN-BEFORE", true);
		}
	}

	/**
	 * Loads every .vmf file in the user's models directory into the myModels ontology. The
	 * directory is created when missing, so a first run lists an empty directory. File names are
	 * appended directly to the path from makeUserPath, and a file whose load returns null is
	 * skipped rather than stopping the loop.
	 */
	public void loadMyModels() {
		String path = QRGutils.makeUserPath("models");
		File dir = null;
		Model mumble = null;
		String files[] = null;
		QRGfilefilter fileFilter = new QRGfilefilter();
		dir = new File(path);
		dir.mkdirs();
		fileFilter.suffix("vmf");
		files = dir.list(fileFilter);
		for (int i = 0; i < files.length; i++) {
			mumble = (Model) Model.load(path + files[i]);
			if (mumble == null)
				continue;
			myModels().add(mumble);
		}
	}

	/**
	 * One static listener list shared by every ComboModel, kept across the comboModel(null) resets
	 * in add and closeModelAux.
	 */
	protected static Vector listDataListeners = null;

	public static Vector listDataListeners() {
		if (listDataListeners == null)
			listDataListeners = new Vector();
		return listDataListeners;
	}

	/**
	 * add and closeModelAux set this to null and call comboModel() again, so the combo box
	 * receives a fresh model object on setModel; ComboModel stores listeners but never notifies
	 * them, so swapping the model is what makes the box re-read the desktop.
	 */
	protected static ComboModel comboModel = null;

	public static ComboModel comboModel() {
		if (comboModel == null)
			comboModel = new ComboModel();
		return comboModel;
	}

	public ComboModel comboModel(ComboModel c) {
		return comboModel = c;
	}

	/**
	 * Combo and list model with no data of its own: every call reads desktop().getAllFrames()
	 * live, so its items are the desktop's internal frames in that array's order. The selected
	 * item is always the first frame, and choosing an item raises that frame rather than storing a
	 * selection.
	 */
	public static class ComboModel implements VModelConstants, ComboBoxModel,
			ListModel {
		/**
		 * Null on an empty desktop; otherwise frame 0 of getAllFrames().
		 */
		public Object getSelectedItem() {
			Object result = null;
			if (getSize() > 0)
				result = desktop().getAllFrames()[0];
			return result;
		}

		/**
		 * Anything other than a JInternalFrame is ignored. A chosen frame is raised, de-iconified
		 * and selected, and the viewport scrolls to its top-left corner only when that corner lies
		 * outside the visible rectangle. A veto from setIcon or setSelected is swallowed, leaving
		 * the steps after it undone.
		 */
		public void setSelectedItem(Object anItem) {
			if (anItem instanceof JInternalFrame) {
				JInternalFrame frame = (JInternalFrame) anItem;
				frame.toFront();
				try {
					if (frame.isIcon())
						frame.setIcon(false);
					frame.setSelected(true);
					if (!desktopScrollPane().getViewport()
							.getViewRect()
							.contains(frame.getLocation()))
						desktopScrollPane().getViewport()
								.setViewPosition(frame.getLocation());
				} catch (PropertyVetoException pve) {
				};
			}
		}

		/**
		 * Listeners go into the static shared list; nothing in this class fires events to them.
		 */
		public void addListDataListener(ListDataListener l) {
			listDataListeners().addElement(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listDataListeners().removeElement(l);
		}

		/**
		 * Indexes at or past the frame count give null instead of an exception.
		 */
		public Object getElementAt(int index) {
			Object result = null;
			if (index < getSize()) {
				result = desktop().getAllFrames()[index];
			}
			return result;
		}

		/**
		 * Re-read on each call, so the count follows frames added or closed without any
		 * notification.
		 */
		public int getSize() {
			int result = desktop().getAllFrames().length;
			return result;
		}
	}

	/**
	 * Static and created once with the live ComboModel and a ComboRenderer; add and closeModelAux
	 * later swap its model.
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

	/**
	 * One opaque label reused for every cell: text and icon come from the JInternalFrame value,
	 * and colors are fixed, white on blue for the selected row and black on white otherwise.
	 */
	public static class ComboRenderer extends JLabel implements ListCellRenderer {
		public ComboRenderer() {
			super();
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// A null value, as ComboModel gives for an empty desktop, keeps the label's previous
			// text and icon.
			if (value != null) {
				setText(((JInternalFrame) value).getTitle());
				setIcon(((JInternalFrame) value).getFrameIcon());
			}
			setBackground(isSelected ? Color.blue : Color.white);
			setForeground(isSelected ? Color.white : Color.black);
			return this;
		}
	}

	protected JToolBar toolbar = null;

	/**
	 * Command toolbar, fixed in place; go() fills it with the file, print, annotate, group, undo,
	 * selection and clipboard buttons.
	 */
	public JToolBar toolbar() {
		if (toolbar == null) {
			toolbar = new JToolBar();
			toolbar.setFloatable(false);
		}
		return toolbar;
	}

	protected JToolBar toolbar2 = null;

	/**
	 * Second fixed toolbar; go() puts the "Selected Window:" label and the open-windows combo box
	 * on it.
	 */
	public JToolBar toolbar2() {
		if (toolbar2 == null) {
			toolbar2 = new JToolBar();
			toolbar2.setFloatable(false);
		}
		return toolbar2;
	}

	protected JPanel toppanel = null;

	/**
	 * Top strip built in go(): the toolbar panel in its center and the coach button on its east
	 * side.
	 */
	public JPanel toppanel() {
		return toppanel;
	}

	public JPanel toppanel(JPanel j) {
		return toppanel = j;
	}

	protected JPanel topleftpanel = null;

	/**
	 * Stacks toolbar2 above toolbar, as go() sets up.
	 */
	public JPanel topleftpanel() {
		return topleftpanel;
	}

	public JPanel topleftpanel(JPanel j) {
		return topleftpanel = j;
	}

	protected JPanel toprightpanel = null;

	public JPanel toprightpanel() {
		return toprightpanel;
	}

	public JPanel toprightpanel(JPanel j) {
		return toprightpanel = j;
	}

	/**
	 * Static: one desktop holds every ModelFrame; the instance setter replaces it for all
	 * instances.
	 */
	protected static JDesktopPane desktop = new JDesktopPane();

	public static JDesktopPane desktop() {
		return desktop;
	}

	public JDesktopPane desktop(JDesktopPane j) {
		return desktop = j;
	}

	/**
	 * Static: go() makes the desktop its viewport view and adds it to the center of the modeler.
	 */
	protected static JScrollPane desktopScrollPane = new JScrollPane();

	public static JScrollPane desktopScrollPane() {
		return desktopScrollPane;
	}

	public static JScrollPane desktopScrollPane(JScrollPane j) {
		return desktopScrollPane = j;
	}

	/**
	 * Static; most commands use it without a null check, so they need a model window to be
	 * selected.
	 */
	protected static ModelFrame selectedWindow = null;

	public ModelFrame selectedWindow() {
		return selectedWindow;
	}

	public ModelFrame selectedWindow(ModelFrame w) {
		return selectedWindow = w;
	}

	/**
	 * Static and aliased by selectedModel; closeModelAux sets it to null when the last window
	 * closes.
	 */
	protected static Model currentModel = null;

	public Model currentModel() {
		return currentModel;
	}

	public Model currentModel(Model m) {
		return currentModel = m;
	}

	/**
	 * Alternates the side-panel tab opened by the coach button; it flips on each click that finds
	 * a model.
	 */
	protected boolean stupidToggle = true;

	protected JButton coachButton = null;

	/**
	 * Built on first call. A click on a model runs a check whose flags depend on MODE, refreshes
	 * the selected pane's context help and switches the side panel. MODE 0 checks only the target;
	 * MODE 2 checks everything; MODE 1 and any other mode check syntax, adding the loop check when
	 * CHECKQLOOPS is set.
	 */
	public JButton coachButton() {
		if (coachButton == null) {
			coachButton = new JButton(ImageCache.getImage("coach-lb.gif"));
			coachButton.setToolTipText("Check your model.");
			coachButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Model model = currentModel();
					if (model != null) {
						int mode = model.getInt("MODE");
						// Flags combine bitwise: with CHECKQLOOPS true the value is CHECKSYNTAX |
						// CHECKQLOOP.
						long buildcheck = Model.CHECKSYNTAX;
						if (Classroom.this.currentModel().getBoolean("CHECKQLOOPS")) {
							buildcheck |= Model.CHECKQLOOP;
						}
						if (mode == 0) {
							checkModel(model, Model.CHECKTARGET);
						} else if (mode == 1) {
							checkModel(model, buildcheck);
						} else if (mode == 2) {
							checkModel(model, Model.CHECKALL);
						} else {
							checkModel(model, buildcheck);
						}
						selectedWindow().modelPane().updateContextHelp();
						// Example in MODE 1: the first click opens the coach panel, the second the
						// library panel, the third the coach panel again. MODE 2 always opens the
						// coach panel; MODE 0 alternates between coach and project panels.
						if (stupidToggle || mode == 2) {
							sidepanel().coachButton().doClick();
						} else {
							if (mode == 1) {
								sidepanel().librarian().libraryButton().doClick();
							} else {
								sidepanel().projectButton().doClick();
							}
						}
						stupidToggle = !stupidToggle;
					}
				}
			});
		}
		return coachButton;
	}

	protected JButton newModelButton = null;

	/**
	 * Creates an untitled model window through makeModel; updateWidgets keeps it enabled at all
	 * times.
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
	 * Opens the file dialog through load(), which adds the chosen model as a new window.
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
	 * save() checks SAVEDONCE, so the first save of a model shows the dialog and later ones write
	 * to its stored FILEPATH.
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
	 * Passing false always shows the dialog, whatever SAVEDONCE holds.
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
	 * Delegates to the selected window's annotate; updateWidgets enables this only when a model
	 * exists.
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

	/**
	 * Printing and its preview both go through the one lazily built ModelOverviewDialog.
	 */
	public JButton printButton() {
		if (printButton == null) {
			printButton = new JButton(ImageCache.getImage("print.gif"));
			printButton.setToolTipText("Print");
			printButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					modelOverview().printModel();
				}
			});
		}
		return printButton;
	}

	protected JButton printPreviewButton = null;

	public JButton printPreviewButton() {
		if (printPreviewButton == null) {
			printPreviewButton = new JButton(ImageCache
					.getImage("printpreview.gif"));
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
	 * Built on first call. A click pops the selected pane's next undo action and reverses it by
	 * name, reading arguments by position, so each layout must match its producer: addElement from
	 * addDefinition, addConnect from the Definition form of connect, removeElement from delete,
	 * paste from paste. Names are compared by reference, so producers must pass these same string
	 * literals.
	 */
	public JButton undoButton() {
		if (undoButton == null) {
			undoButton = new JButton(ImageCache.getImage("undo.gif"));
			undoButton.setToolTipText("Undo");
			undoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Nothing is reversed without a current model, yet the dirty mark after this
					// block is still set.
					if (Classroom.this.currentModel() != null) {
						ModelPane.Action action = selectedWindow().modelPane()
								.undoAction();
						if (action != null) {
							// addElement: element 5 holds every instance the definition produced,
							// child instances included, so removing all of them undoes the whole
							// placement.
							if (action.action() == "addElement") {
								Definition definition = (Definition) action.arguments()
										.elementAt(0);
								Instance instance = (Instance) action.arguments()
										.elementAt(1);
								int clickX = ((Integer) action.arguments().elementAt(2))
										.intValue();
								int clickY = ((Integer) action.arguments().elementAt(3))
										.intValue();
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(4);
								Vector instances = (Vector) action.arguments()
										.elementAt(5);

								Enumeration items = instances.elements();
								while (items.hasMoreElements()) {
									Classroom.this.removeInstance(Classroom.this
											.currentModel(), (Instance) items
											.nextElement());
								}
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"definition=" + definition.id() + " instance="
												+ instance);
							} else if (action.action() == "addConnect") {
								Definition definition = (Definition) action.arguments()
										.elementAt(0);
								Instance instance = (Instance) action.arguments()
										.elementAt(1);
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(2);
								Instance independent = (Instance) action.arguments()
										.elementAt(3);
								Instance dependent = (Instance) action.arguments()
										.elementAt(4);
								int clickX = ((Integer) action.arguments().elementAt(5))
										.intValue();
								int clickY = ((Integer) action.arguments().elementAt(6))
										.intValue();
								int orientation = ((Integer) action.arguments().elementAt(
										7)).intValue();
								Classroom.this.removeInstance(instance.model(), instance);
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"definition=" + definition.id() + " instance="
												+ instance.id());
							} else if (action.action() == "removeElement") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector instances = (Vector) action.arguments()
										.elementAt(0);
								Vector connects = (Vector) action.arguments()
										.elementAt(1);
								Instance candidate = null;
								PeerElement peer = null;
								Vector mumble = null;
								Enumeration propagate = null;
								for (Enumeration enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									Classroom.this.addInstance(Classroom.this
											.currentModel(), candidate);
								}
								for (Enumeration enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								for (Enumeration enumeration = connects.elements(); enumeration
										.hasMoreElements();) {
									mumble = (Vector) enumeration.nextElement();
									candidate = Classroom.this.currentModel()
											.findInstance((String) mumble.elementAt(0));
									if (candidate != null)
										Classroom.this.connect(Classroom.this
												.currentModel(), candidate, Classroom.this
												.currentModel()
												.findInstance((String) mumble.elementAt(1)),
												Classroom.this.currentModel()
														.findInstance(
																(String) mumble
																		.elementAt(2)));
								}
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"instances=" + instances);
							} else if (action.action() == "move") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration enumeration, propagate;
								int oldx, oldy, newx, newy;
								int xadjust, yadjust;
								for (enumeration = selectionVector.elements(); enumeration
										.hasMoreElements();) {
									candidate = (PeerElement) enumeration.nextElement();
									oldx = ((Integer) enumeration.nextElement())
											.intValue();
									oldy = ((Integer) enumeration.nextElement())
											.intValue();
									newx = ((Integer) enumeration.nextElement())
											.intValue();
									newy = ((Integer) enumeration.nextElement())
											.intValue();
									candidate.setPosition(oldx, oldy);
									pane.select(candidate, false);
								}
								for (enumeration = selectionVector.elements(); enumeration
										.hasMoreElements();) {
									candidate = (PeerElement) enumeration.nextElement();
									oldx = ((Integer) enumeration.nextElement())
											.intValue();
									oldy = ((Integer) enumeration.nextElement())
											.intValue();
									newx = ((Integer) enumeration.nextElement())
											.intValue();
									newy = ((Integer) enumeration.nextElement())
											.intValue();
									pane.select(candidate, true);
								}
							} else if (action.action() == "connect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments()
										.elementAt(0);
								Instance independent = (Instance) action.arguments()
										.elementAt(1);
								Instance dependent = (Instance) action.arguments()
										.elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								if (which.equalsIgnoreCase("BOTH")) {
									Classroom.this.connect(Classroom.this.currentModel(),
											relationship, independent, dependent);
								} else if (which.equalsIgnoreCase("INPUT")) {
									Classroom.this.connect(Classroom.this.currentModel(),
											relationship, null, dependent);
								} else {
									Classroom.this.connect(Classroom.this.currentModel(),
											relationship, independent, null);
								}
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"relationship= " + relationship + " independent="
												+ independent + " dependent=" + dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							} else if (action.action() == "disconnect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments()
										.elementAt(0);
								Instance independent = (Instance) action.arguments()
										.elementAt(1);
								Instance dependent = (Instance) action.arguments()
										.elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								Classroom.this.connect(Classroom.this.currentModel(),
										relationship, independent, dependent);
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"relationship= " + relationship + " independent="
												+ independent + " dependent=" + dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							} else if (action.action() == "twist") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.turn();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "flip") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.flip();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "reverse") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "paste") {
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector) action.arguments()
										.elementAt(1);
								PeerElement peer = null;
								Enumeration enumeration, propagate;
								for (enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select(peer, true);
								}
								Classroom.this.delete(false);
								Classroom.this.currentModel().log(
										"redo." + action.action(),
										"instances=" + instances);
							}

						}
					}
					// Runs on every click with a model or without one.
					Classroom.this.selectedWindow().dirty(true);
				}
			});
		}
		return undoButton;
	}

	protected JButton redoButton = null;

	/**
	 * Mirror of undoButton: pops the next redo action and applies it again, reading the same
	 * argument layouts by position.
	 */
	public JButton redoButton() {
		if (redoButton == null) {
			redoButton = new JButton(ImageCache.getImage("redo.gif"));
			redoButton.setToolTipText("Redo");
			redoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (Classroom.this.currentModel() != null) {
						ModelPane.Action action = selectedWindow().modelPane()
								.redoAction();
						if (action != null) {
							// addElement: re-adds every instance the definition produced, child
							// instances included.
							if (action.action() == "addElement") {
								Definition definition = (Definition) action.arguments()
										.elementAt(0);
								Instance instance = (Instance) action.arguments()
										.elementAt(1);
								int clickX = ((Integer) action.arguments().elementAt(2))
										.intValue();
								int clickY = ((Integer) action.arguments().elementAt(3))
										.intValue();
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(4);
								Vector instances = (Vector) action.arguments()
										.elementAt(5);
								Enumeration items = instances.elements();
								while (items.hasMoreElements()) {
									Classroom.this.addInstance(Classroom.this
											.currentModel(), (Instance) items
											.nextElement());
								}
								Classroom.this.currentModel().log(
										"redo." + action.action(),
										"definition=" + definition.id());
							} else if (action.action() == "addConnect") {
								Definition definition = (Definition) action.arguments()
										.elementAt(0);
								Instance instance = (Instance) action.arguments()
										.elementAt(1);
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(2);
								Instance independent = (Instance) action.arguments()
										.elementAt(3);
								Instance dependent = (Instance) action.arguments()
										.elementAt(4);
								int clickX = ((Integer) action.arguments().elementAt(5))
										.intValue();
								int clickY = ((Integer) action.arguments().elementAt(6))
										.intValue();
								int orientation = ((Integer) action.arguments().elementAt(
										7)).intValue();
								independent = Classroom.this.currentModel()
										.findInstance(independent.id());
								dependent = Classroom.this.currentModel().findInstance(
										dependent.id());
								Classroom.this.addInstance(Classroom.this.currentModel(),
										instance);
								Classroom.this.connect(Classroom.this.currentModel(),
										instance, independent, dependent);
								instance.updatePeer();
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"definition=" + definition.id() + " instance="
												+ instance.id());
							} else if (action.action() == "removeElement") {
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector) action.arguments()
										.elementAt(0);
								PeerElement peer = null;
								Enumeration enumeration, propagate;
								for (enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select(peer, true);
								}
								Classroom.this.delete(false);
								Classroom.this.currentModel().log(
										"redo." + action.action(),
										"instances=" + instances);
							} else if (action.action() == "move") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration enumeration, propagate;
								int oldx, oldy, newx, newy;
								int xadjust, yadjust;
								for (enumeration = selectionVector.elements(); enumeration
										.hasMoreElements();) {
									candidate = (PeerElement) enumeration.nextElement();
									oldx = ((Integer) enumeration.nextElement())
											.intValue();
									oldy = ((Integer) enumeration.nextElement())
											.intValue();
									newx = ((Integer) enumeration.nextElement())
											.intValue();
									newy = ((Integer) enumeration.nextElement())
											.intValue();
									candidate.setPosition(newx, newy);
									pane.select(candidate, false);
								}
								for (enumeration = selectionVector.elements(); enumeration
										.hasMoreElements();) {
									candidate = (PeerElement) enumeration.nextElement();
									oldx = ((Integer) enumeration.nextElement())
											.intValue();
									oldy = ((Integer) enumeration.nextElement())
											.intValue();
									newx = ((Integer) enumeration.nextElement())
											.intValue();
									newy = ((Integer) enumeration.nextElement())
											.intValue();
									pane.select(candidate, true);
								}
							} else if (action.action() == "connect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments()
										.elementAt(0);
								Instance independent = (Instance) action.arguments()
										.elementAt(1);
								Instance dependent = (Instance) action.arguments()
										.elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								if (which.equalsIgnoreCase("BOTH")) {
									Classroom.this.connect(Classroom.this.currentModel(),
											relationship, null, null);
								} else {
									Classroom.this.connect(relationship.model(),
											relationship, independent, dependent);
								}
								Classroom.this.currentModel().log(
										"redo." + action.action(),
										"relationship= " + relationship + " independent="
												+ independent + " dependent=" + dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							} else if (action.action() == "disconnect") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments()
										.elementAt(0);
								Instance independent = (Instance) action.arguments()
										.elementAt(1);
								Instance dependent = (Instance) action.arguments()
										.elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								if (which.equalsIgnoreCase("BOTH")) {
									Classroom.this.connect(Classroom.this.currentModel(),
											relationship, null, null);
								} else if (which.equalsIgnoreCase("INPUT")) {
									Classroom.this.connect(relationship.model(),
											relationship, null, dependent);
								} else {
									Classroom.this.connect(relationship.model(),
											relationship, independent, null);
								}
								Classroom.this.currentModel().log(
										"redo." + action.action(),
										"relationship= " + relationship + " independent="
												+ independent + " dependent=" + dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							} else if (action.action() == "twist") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.twist();
								peer.updatePeer();
								((Controller) controller()).selectedWindow().modelPane()
										.drawpane().repaint();
							} else if (action.action() == "flip") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.flip();
								peer.updatePeer();
								((Controller) controller()).selectedWindow().modelPane()
										.drawpane().repaint();
							} else if (action.action() == "reverse") {
								PeerElement peer = (PeerElement) action.arguments()
										.elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							} else if (action.action() == "paste") {
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector instances = (Vector) action.arguments()
										.elementAt(1);
								Vector connects = (Vector) action.arguments()
										.elementAt(2);
								Instance candidate = null;
								PeerElement peer = null;
								Vector mumble = null;
								Enumeration enumeration, propagate;
								for (enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									Classroom.this.addInstance(Classroom.this
											.currentModel(), candidate);
								}
								for (enumeration = instances.elements(); enumeration
										.hasMoreElements();) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								for (enumeration = connects.elements(); enumeration
										.hasMoreElements();) {
									mumble = (Vector) enumeration.nextElement();
									candidate = Classroom.this.currentModel()
											.findInstance((String) mumble.elementAt(0));
									if (candidate != null)
										Classroom.this.connect(Classroom.this
												.currentModel(), candidate, Classroom.this
												.currentModel()
												.findInstance((String) mumble.elementAt(1)),
												Classroom.this.currentModel()
														.findInstance(
																(String) mumble
																		.elementAt(2)));
								}
								Classroom.this.currentModel().log(
										"undo." + action.action(),
										"instances=" + instances);
							}
						}
					}
					// As with undo, the selected window is marked dirty on every click.
					Classroom.this.selectedWindow().dirty(true);
				}
			});
		}
		return redoButton;
	}

	protected JButton selectButton = null;

	/**
	 * Clears the library tree's selection and selected definition, then deselects everything on
	 * the canvas, so neither a library definition nor any canvas element stays selected.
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
	 * delete(true) records a removeElement action, so this deletion can be undone.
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
	 * Copies the selection to the clipboard, then deletes it with an undo entry.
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

	/**
	 * Pastes the clipboard into the current model; updateWidgets keeps this disabled until a copy
	 * has filled the clipboard.
	 */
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
	 * Built on first call; the field is assigned before the nested groupButton() calls, so those
	 * return it instead of recursing. A click flips the current model's UNSKINNED flag, swaps the
	 * icon to match and re-renders the selected pane with reView.
	 */
	public JButton groupButton() {
		if (groupButton == null) {
			groupButton = new JButton(ImageCache.getImage("group.gif"));
			if (currentModel() != null) {
				boolean b = currentModel().getBoolean("UNSKINNED");
				if (b)
					groupButton().setIcon(ImageCache.getImage("groupless.gif"));
				else
					groupButton().setIcon(ImageCache.getImage("group.gif"));
			}
			groupButton.setToolTipText("Toggle Skins");
			groupButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads currentModel() without a check; updateWidgets enables the button only
					// when a model exists.
					boolean b2 = !currentModel().getBoolean("UNSKINNED");
					currentModel().set("UNSKINNED", b2);
					if (b2)
						groupButton().setIcon(ImageCache.getImage("groupless.gif"));
					else
						groupButton().setIcon(ImageCache.getImage("group.gif"));
					selectedWindow().modelPane().reView();
				}
			});
		}
		return groupButton;
	}

	protected JFileChooser fileDialog = null;

	/**
	 * One FileChooser reused by open, save and every export, so each caller sets dialog type,
	 * title, approve text, filter and starting file before showing it. Hidden files are not
	 * listed, both files and folders can be picked, and only one at a time.
	 */
	public JFileChooser fileDialog() {
		if (fileDialog == null) {
			// Assigned through the setter, so the following lines can use the field directly.
			fileDialog(new FileChooser(this));
			fileDialog.setFileHidingEnabled(true);
			fileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileDialog.setMultiSelectionEnabled(false);
		}
		return fileDialog;
	}

	public JFileChooser fileDialog(JFileChooser f) {
		return fileDialog = f;
	}

	protected VModelFileFilter modelFileFilter = null;

	/**
	 * Each file filter is built on first request from an extension and a description; callers
	 * install one on the shared dialog before showing it.
	 */
	public VModelFileFilter modelFileFilter() {
		if (modelFileFilter == null) {
			modelFileFilter(new VModelFileFilter("vmf", "VModel File"));
		}
		return modelFileFilter;
	}

	public VModelFileFilter modelFileFilter(VModelFileFilter f) {
		return modelFileFilter = f;
	}

	protected VModelFileFilter jpgFileFilter = null;

	public VModelFileFilter jpgFileFilter() {
		if (jpgFileFilter == null) {
			jpgFileFilter(new VModelFileFilter("jpg", "JPEG File"));
		}
		return jpgFileFilter;
	}

	public VModelFileFilter jpgFileFilter(VModelFileFilter f) {
		return jpgFileFilter = f;
	}

	protected VModelFileFilter tifFileFilter = null;

	public VModelFileFilter tifFileFilter() {
		if (tifFileFilter == null) {
			tifFileFilter(new VModelFileFilter("tif", "TIFF File"));
		}
		return tifFileFilter;
	}

	public VModelFileFilter tifFileFilter(VModelFileFilter f) {
		return tifFileFilter = f;
	}

	protected VModelFileFilter pnmFileFilter = null;

	public VModelFileFilter pnmFileFilter() {
		if (pnmFileFilter == null) {
			// Built directly rather than through its setter, with the "ppm" extension.
			pnmFileFilter = new VModelFileFilter("ppm", "PNM File");
		}
		return pnmFileFilter;
	}

	public VModelFileFilter pnmFileFilter(VModelFileFilter f) {
		return pnmFileFilter = f;
	}

	protected VModelFileFilter htmlFileFilter = null;

	public VModelFileFilter htmlFileFilter() {
		if (htmlFileFilter == null) {
			htmlFileFilter(new VModelFileFilter("htm", "HTML File"));
		}
		return htmlFileFilter;
	}

	public VModelFileFilter htmlFileFilter(VModelFileFilter f) {
		return htmlFileFilter = f;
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
		return cmlFileFilter = f;
	}

	/**
	 * Requires a current model: SAVEDONCE false shows the dialog, true writes straight to the
	 * stored FILEPATH.
	 */
	public int save() {
		return save(currentModel().getBoolean("SAVEDONCE"));
	}

	/**
	 * savedB4 = false always shows the dialog, which is how "Save As" works. Cancelling the dialog
	 * returns -1 without writing anything.
	 */
	public int save(boolean savedB4) {
		if (!savedB4) {
			int result = 0;

			fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
			fileDialog.setDialogTitle("Save VModel File");
			fileDialog.setApproveButtonText("Save");

			String filename = currentModel().name();
			// Names not already ending in .vmf, in any case, are passed through
			// QRGutils.replaceExtension with "vmf".
			if (!filename.toUpperCase().endsWith(".VMF")) {
				filename = QRGutils.replaceExtension(filename, "vmf");
			}

			String dir = QRGutils.QRGuserpath() + "models/";
			String filepath = dir + filename;
			File file = new File(filepath);
			Image pic = null;

			result = 0;

			boolean loop = true;

			fileDialog().setFileFilter(modelFileFilter());
			fileDialog().setSelectedFile(file);
			// Given a file rather than a folder, JFileChooser starts in that file's parent
			// directory, here the user's models folder.
			fileDialog().setCurrentDirectory(file);
			fileDialog().rescanCurrentDirectory();

			// A null approve text keeps the "Save" text set above.
			result = fileDialog().showDialog(frame(), null);

			if (result == JFileChooser.APPROVE_OPTION) {
				file = fileDialog.getSelectedFile();
				filename = file.getName();
				if (filename == null)
					return -1;
				// FILE, PATH and FILEPATH are stored before save(filepath) runs, since it takes
				// the window title and model name from FILE and later plain saves use FILEPATH.
				filename = QRGutils.addExtension(filename, "vmf");
				dir = file.getParent() + QRGutils.QRGpathseparator();
				filepath = dir + filename;
				selectedWindow().setTitle(filename);
				currentModel().name(filename);
				currentModel().set("FILEPATH", filepath);
				currentModel().set("FILE", filename);
				currentModel().set("PATH", dir);
				return save(filepath);
			}
			return -1;
		}
		return save(currentModel().getString("FILEPATH"));
	}

	/**
	 * Writes three files next to each other: the given path, the same name with ".cml", and the
	 * same name with ".xml". The window is marked clean before the writes, and dirty again with
	 * -1 returned when the model file can't be written; else returns 0.
	 */
	public int save(String filename) {
		boolean alreadySaved = currentModel().getBoolean("SAVEDONCE");
		int result = -1;
		// SAVEDONCE is set before writing, so it stays true even if the write fails, and the next
		// save() goes straight to FILEPATH.
		currentModel().set("SAVEDONCE", true);
		selectedWindow().setTitle(currentModel().getString("FILE"));
		currentModel().name(currentModel().getString("FILE"));
		selectedWindow().dirty(false);
		boolean saved = currentModel().save(filename);
		// Only the model file's result decides the return value; the CML and XML copies are
		// written without checking.
		CMLio.save(QRGutils.replaceExtension(filename,"cml"),currentModel());
		XMLio.save(QRGutils.replaceExtension(filename,"xml"),currentModel());

		if (saved) result = 0; else selectedWindow().dirty(true);
		return result;
	}

	/**
	 * Shows an open dialog starting in the user's models folder with the .vmf filter and hands the
	 * chosen file to load(dir, filename). A name without .vmf, .xml or .cml gets .vmf added; a
	 * .cml name passes through, but load(String) reads only .vmf and .xml, so it returns null.
	 * Cancelling also returns null.
	 */
	public Model load() {
		fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
		fileDialog().setDialogTitle("Open VModel File");
		fileDialog().setApproveButtonText("Open");

		String filename = "";
		String dir = QRGutils.QRGuserpath() + "models/";
		String filepath = dir + filename;
		File file = new File(filepath);
		Image pic = null;

		int result = 0;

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
				if (!filename.endsWith(".vmf") && !filename.endsWith(".xml") && !filename.endsWith(".cml"))
					filename = QRGutils.addExtension(filename, "vmf");
				dir = file.getParent() + QRGutils.QRGpathseparator();
				return load(dir, filename);
			}
		}
		return null;
	}

	public Model load(String dir, String filename) {
		Model result = null;
		result = load(dir + filename);
		return result;
	}

	/**
	 * Picks the reader by suffix, case-sensitively: ".vmf" through Model.load, ".xml" through
	 * XMLio.load; any other suffix gives null without opening a window. A loaded model is marked
	 * SAVEDONCE, so save() skips the dialog, and gets its own window through add.
	 */
	public Model load(String filepath) {
		Model result = null;
		if(filepath.endsWith(".vmf"))
			result = (Model) Model.load(filepath);
		else if(filepath.endsWith(".xml"))
			result = (Model) XMLio.load(filepath);
		if (result != null) {
			result.set("SAVEDONCE", true);
			add(result);
		}
		return result;
	}

	/**
	 * Closes windows from the last in getAllFrames to the first, selecting each before closing it.
	 * It stops at the first window whose unsaved-changes prompt is refused and returns -1, leaving
	 * that window and the ones before it open; 0 means all were closed.
	 */
	public int closeAllModels() {
		// Every desktop frame is cast to ModelFrame, so only ModelFrames may be added to the
		// desktop.
		JInternalFrame[] frames = desktop().getAllFrames();
		ModelFrame frame = null;

		for (int i = frames.length - 1; i >= 0; i--) {
			frame = (ModelFrame) frames[i];
			frame.select(true);
			if (closeModel(frame) == -1)
				return -1;
		}
		return 0;
	}

	public int closeModel() {
		return closeModel(selectedWindow(), false);
	}

	/**
	 * aux true skips the unsaved-changes prompt and closes at once.
	 */
	public int closeModel(ModelFrame frame, boolean aux) {
		int result = 0;

		if (aux)
			result = closeModelAux(frame);
		else
			result = closeModel(frame);
		return result;
	}

	/**
	 * Asks before closing a dirty window; answering no returns -1 and keeps it open, while yes or
	 * a clean window closes through closeModelAux and returns 0.
	 */
	public int closeModel(ModelFrame frame) {
		int result = 0;
		Model model = frame.model();
		if (frame.dirty()) {
			boolean continuep = JOptionPane.showConfirmDialog(null,
					"The model, " + model.name()
							+ ", has not been saved.\n Do you want to close it anyway?",
					"Alert! Model Not Saved.", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			if (!continuep)
				result = -1;
		}
		if (result == 0)
			closeModelAux(frame);
		return result;
	}

	/**
	 * Removes the window's menu entry, closes and disposes it, then repairs shared state. After
	 * the last window, the selected window and current model are cleared, the combo box gets a
	 * fresh model, and a new untitled model is made unless ALLOW-EMPTY-DESKTOP is set. If others
	 * remain and the closed one held the current model, frame 0 is selected. Always returns 0.
	 */
	public int closeModelAux(ModelFrame frame) {
		int result = 0;
		Model model = frame.model();
		VModelMenuBar.menuWindowModels().remove(frame.menuItem());
		frame.close();
		frame.dispose();

		if (desktop().getAllFrames().length == 0) {
			// They just closed their last window... Clean up!
			selectedWindow(null);
			currentModel(null);
			comboModel(null);
			openWindows().setModel(comboModel());
			openWindows.setRenderer(new ComboRenderer());
			frame.menuItem().doClick();
			if (!VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP")) {
				makeModel(); // Make an untitled modelpane for the user to drop
				// icons on.
			}
		} else if (model == currentModel()) {
			((ModelFrame) desktop().getAllFrames()[0]).select(true);
		}
		repaint();
		// Whatever remains at index 0 of getAllFrames gets its menu item marked selected.
		if (desktop().getAllFrames().length > 0) {
			((ModelFrame) desktop().getAllFrames()[0]).menuItem().setSelected(
					true);
		}
		return result;
	}

	protected ButtonGroup menuButtonGroup = null;

	public ButtonGroup menuButtonGroup() {
		if (menuButtonGroup == null)
			menuButtonGroup = new ButtonGroup();
		return menuButtonGroup;
	}

	/**
	 * Static cascade position shared by all instances; each new window starts 10 pixels further
	 * right and down than the one before.
	 */
	protected static int nextWindowLocationX = 10;

	protected static int nextWindowLocationY = 10;

	/**
	 * Size from QRGutils.calcWindowSize applied to the scroll pane's current size.
	 */
	public Dimension nextWindowSize() {
		Dimension result = QRGutils.calcWindowSize(desktopScrollPane().getSize());
		return result;
	}

	/**
	 * Returns the current position, then advances both counters by 10 and wraps each to 5 once it
	 * passes the room left after the window size and a 10-pixel margin. Example: a scroll pane 800
	 * wide with windows 600 wide leaves 190; X returns 10, 20, ... 190, the counter then reaches
	 * 200 and wraps, so the next window opens at X 5.
	 */
	public Point nextWindowLocation() {
		Point result = new Point(nextWindowLocationX, nextWindowLocationY);
		int width = desktopScrollPane().getSize().width - 10 - nextWindowSize().width;
		int height = desktopScrollPane().getSize().height - 10 - nextWindowSize().height;
		nextWindowLocationX += 10;
		nextWindowLocationY += 10;

		if (nextWindowLocationX > width) {
			nextWindowLocationX = 5;
		}
		if (nextWindowLocationY > height) {
			nextWindowLocationY = 5;
		}
		return result;
	}

	/**
	 * Wraps the model in a ModelFrame at the next cascade position, or across the whole desktop
	 * when MAXIMIZE-NEW-MODELS is set. New windows start dirty, loaded ones included, so closing
	 * one unsaved prompts. The window's menu item joins the window menu and its button group, the
	 * combo box gets a fresh model, and that menu item is clicked last.
	 */
	public void add(Model model) {
		ModelFrame window = new ModelFrame(model);

		window.setLocation(nextWindowLocation());
		window.setSize(nextWindowSize());
		window.setPreferredSize(window.getSize());

		if (VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS"))
			window.reshape(0, 0, desktop().getWidth(), desktop().getHeight());
		window.setVisible(true);
		window.dirty(true);
		VModelMenuBar.menuWindowModels().add(window.menuItem());
		menuButtonGroup().add(window.menuItem());
		desktop().add(window);
		comboModel(null); // This forces it to generate a new combo model.
		openWindows().setModel(comboModel());
		window.menuItem().doClick();
	}

	public void tileModelFrames() {
		tileModelFrames(desktop().getAllFrames());
	}

	/**
	 * Tiles frames into a grid filled column by column. Rows are floor(sqrt(n)) and columns n /
	 * rows; if frames are left over, n is raised by one and both recomputed, and any leftover
	 * still present adds a row partway. Example with 10 frames: 3 by 3 leaves 1, so n becomes 11,
	 * giving 3 rows, 3 columns and 2 left; after the first column rows become 4, so the columns
	 * hold 3, 4 and 3 frames.
	 */
	public void tileModelFrames(Container[] frames) {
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

		// The selected frame is remembered so it can be raised again after reshaping.
		for (int i = 0; i < length; i++) {
			if (((JInternalFrame) frames[i]).isSelected())
				selectedFrame = (JInternalFrame) frames[i];
		}

		/**
		 * This algorithm tries to fit all the internalframes into an NxN/N+1 grid
		 */
		rows = (int) Math.sqrt(counter);
		// Needs at least one frame, since with none rows is 0 before this division.
		cols = counter / rows;
		extra = counter - (rows * cols);
		if (extra != 0) {
			counter = counter + 1;
			rows = (int) Math.sqrt(counter);
			cols = counter / rows;
			extra = counter - (rows * cols);
		}
		width = desktop().getWidth() / cols;
		desktopheight = desktop().getHeight();
		height = desktopheight / rows;
		/**
		 * if there are internalFrames whose minimumSize is larger than width,height
		 * then we increase the width
		 */
		for (int i = 0; i < length; i++) {
			// Minimum sizes can push a cell larger than the grid allows: width becomes the
			// content's minimum width plus 10, height the frame's minimum height plus 32, so
			// frames may overlap or extend past the desktop.
			if (width < ((JInternalFrame) frames[i]).getContentPane()
					.getMinimumSize().width) {
				width = ((JInternalFrame) frames[i]).getContentPane()
						.getMinimumSize().width + 10;
			}
			if (height < ((JInternalFrame) frames[i]).getMinimumSize().height) {
				height = ((JInternalFrame) frames[i]).getMinimumSize().height + 32;
			}
		}
		for (int j = 0; j < length; j++) {
			// Each frame is unmaximized and de-iconified before reshaping. An exception is printed
			// and the loop goes on, but the grid position does not advance, so the next frame
			// takes that cell.
			try {
				((JInternalFrame) frames[j]).setMaximum(false);
				((JInternalFrame) frames[j]).setIcon(false);
				((JInternalFrame) frames[j]).reshape(c * width, r * height, width,
						height);
				r++;
				if (r == rows) {
					r = 0;
					c++;
					// When the column index reaches cols minus the leftover, the remaining columns
					// get one more row, each shorter: height is recomputed from the desktop height
					// over the new row count.
					if (c == (cols - extra)) {
						/** start adding the extra row */
						rows = rows + 1;
						/** adjusting the height variable */
						height = desktopheight / rows;
					}
				}
			} catch (Exception pve) {
				pve.printStackTrace();
			};
		}

		// The previously selected frame is raised and reselected, so tiling leaves the same window
		// active.
		if (selectedFrame != null) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true);
			} catch (PropertyVetoException pve) {
			};
		}
	}

	public void cascadeModelFrames() {
		cascadeModelFrames(desktop().getAllFrames());
	}

	/**
	 * Cascades frames at half the desktop width and height, raised to each frame's minimum size as
	 * in tiling. Frames are placed from the last in getAllFrames to the first, each 20 pixels
	 * right and down from the previous, starting at 10,10; a coordinate passing the width or
	 * height drops back by that amount. Example with width 400: x runs 10, 30, ... 390, and the
	 * next step to 410 wraps to 10.
	 */
	public void cascadeModelFrames(Container[] frames) {
		/** distance between each consecutive frame */
		int fDistance = 20;
		int i,
		j,
		x = 10,
		y = 10;
		int width = 0;
		int height = 0;
		int xoffset = 0;
		int yoffset = 0;
		int desktopheight = 0;
		int length = frames.length;

		width = desktop().getWidth() / 2;
		desktopheight = desktop().getHeight();
		height = desktopheight / 2;

		JInternalFrame selectedFrame = null;
		for (i = 0; i < length; i++) {
			if (((JInternalFrame) frames[i]).isSelected())
				selectedFrame = (JInternalFrame) frames[i];
			if (width < ((JInternalFrame) frames[i]).getContentPane()
					.getMinimumSize().width) {
				width = ((JInternalFrame) frames[i]).getContentPane()
						.getMinimumSize().width + 10;
			}
			if (height < ((JInternalFrame) frames[i]).getMinimumSize().height) {
				height = ((JInternalFrame) frames[i]).getMinimumSize().height + 32;
			}
		}
		for (i = frames.length - 1; i >= 0; i--) {
			try {
				((JInternalFrame) frames[i]).setMaximum(false);
				((JInternalFrame) frames[i]).setIcon(false);
				((JInternalFrame) frames[i])
						.reshape(xoffset + x, yoffset + y, width, height);
				x += fDistance;
				y += fDistance;

				// If we are at the right or bottom border, offset a bit
				if (x > width) {
					x += -width;
				}
				if (y > height) {
					y += -height;
				}
			} catch (Exception pve) {
				pve.printStackTrace();
			};
		}

		if (selectedFrame != null) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true);
			} catch (PropertyVetoException pve) {
			};
		}
	}

	/**
	 * Fills the shared dialog for an image export of the selected model: the name from its NAME
	 * key gets a .jpg or .tif extension and the dialog starts in the user's models folder. type is
	 * compared by reference with "JPEG" and "TIFF"; any other value gets the PNM filter. On
	 * approval the chosen folder and name, joined with "/", go to saveImage(type, name).
	 */
	public void saveImage(String type) {
		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		// This title is replaced below by one specific to type.
		fileDialog.setDialogTitle("Export TIFF File");
		fileDialog.setApproveButtonText("Export");
		String name = selectedModel().getString("NAME");
		String dir = QRGutils.QRGuserpath() + "models/";

		if (type == "JPEG") {
			if (!name.toUpperCase().endsWith(".JPG"))
				name = QRGutils.replaceExtension(name, "jpg");
		} else if (!name.toUpperCase().endsWith(".TIF")) {
			name = QRGutils.replaceExtension(name, "tif");
		}
		String filepath = dir + name;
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
		} else {
			fileDialog.setDialogTitle("Export VModel PNM Image File");
			fileDialog().setFileFilter(pnmFileFilter());
		}
		fileDialog().setSelectedFile(file);
		fileDialog().setCurrentDirectory(file);
		fileDialog().rescanCurrentDirectory();

		result = fileDialog().showDialog(frame(), null);

		if (result == JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			name = file.getName();
			dir = file.getParent() + "/";
			if (name != null)
				saveImage(type, dir + name);
		}
	}

	/**
	 * Paints the selected window's view pane into an off-screen image cut to the bounding box of
	 * the visible peers and writes it as JPEG, TIFF or PNM. Selection is cleared first, and the
	 * background is switched to white for the paint and restored after it.
	 */
	public void saveImage(String type, String name) {
		ModelPane modelpane = selectedWindow().modelPane();
		Model model = currentModel();
		modelpane.deselectAll();
		Dimension size = modelpane.viewpane().getSize();
		int width = 0;
		int height = 0;

		int minX = (int) size.width;
		int minY = (int) size.height;
		int maxX = 0;
		int maxY = 0;

		Point fpos;
		Dimension fsiz;
		int fsizW;
		int fsizH;
		Instance instance = null;
		PeerElement peer = null;
		Enumeration enumeration = model.instances().elements();
		// Example: visible peers at (50,40) sized 100x30 and at (300,200) sized 80x60 give min
		// (50,40) and max (380,260), so the image is 330 by 220.
		while (enumeration.hasMoreElements()) {
			instance = (Instance) enumeration.nextElement();
			peer = (PeerElement) instance.peer();
			if (peer.isVisible()) {
				fpos = peer.getLocation();
				fsiz = peer.getSize();
				fsizW = fsiz.width;
				fsizH = fsiz.height;

				minX = (int) Math.min(minX, fpos.x);
				minY = (int) Math.min(minY, fpos.y);
				maxX = (int) Math.max(maxX, fpos.x + fsizW);
				maxY = (int) Math.max(maxY, fpos.y + fsizH);
			}
		}
		// A model with no instances exports a fixed 648 by 468 area from the origin.
		if (model.instances().isEmpty()) {
			minY = 0;
			minX = 0;
			maxX = 648;
			maxY = 468;
			width = maxX - minX;
			height = maxY - minY;
		} else {
			width = maxX - minX;
			height = maxY - minY;
		}

		Image img = modelpane.viewpane().createImage(width, height);

		Graphics ig = img.getGraphics();
		int result = 0;
		// Shifting the graphics by the negative minimum draws the top-left peer at the image's
		// origin.
		ig.translate(-minX, -minY);
		Color fi = modelpane.viewpane().getBackground();
		modelpane.viewpane().setBackground(QRGconstants.WHITE);
		modelpane.viewpane().paint(ig);
		modelpane.viewpane().setBackground(fi);

		// The extension is added when missing, compared case-insensitively, before the writer for
		// the type runs.
		if (type == "JPEG") {
			if (!name.toUpperCase().endsWith(".JPG"))
				name = QRGutils.replaceExtension(name, "jpg");

			saveJPEG(img, name);
		} else if (type == "TIFF") {
			TIFF tiff = new TIFF();
			if (!name.toUpperCase().endsWith(".TIF"))
				name = QRGutils.replaceExtension(name, "tif");

			tiff.encode(img, name, 1);
		} else {
			PNM pnm = new PNM();
			if (!name.toUpperCase().endsWith(".ppm"))
				name = QRGutils.replaceExtension(name, "ppm");

			pnm.encode(img, name, "P3");
		}
	}

	/**
	 * Encodes the image with the com.sun.image.codec.jpeg encoder at quality 1.0, the top of that
	 * parameter's 0 to 1 range, writing to filepath. The image must be a BufferedImage, since it
	 * is cast for both the parameters and the encode. An IOException is reported through
	 * QRGutils.warn and not rethrown.
	 */
	public void saveJPEG(Image pic, String filepath) {
		BufferedImage tmpImg = null;

		try {
			File file = new File(filepath);
			FileOutputStream out = new FileOutputStream(file);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder
					.getDefaultJPEGEncodeParam((BufferedImage) pic);
			param.setQuality((float) 1.0, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode((BufferedImage) pic);
			out.close();
		} catch (IOException ioe) {
			QRGutils.warn("Classroom.saveJPEG", "IOException in saveJPEG()");
		};
	}

	/**
	 * Exports the selected model as a web page: the user picks a name starting in the webpages
	 * folder, the image is saved as JPEG under that base name and a page with the .htm extension
	 * is written beside it, then opened in the browser window. The page embeds the image by bare
	 * file name, so both files must stay in one folder.
	 */
	public void saveHTML() {
		selectedWindow().modelPane().deselectAll();
		selectedWindow().modelPane().reView();
		String name = selectedModel().name();
		String dir = QRGutils.QRGuserpath() + "webpages/";
		File file = new File(dir);
		// Creates the webpages folder so the dialog can start inside it.
		file.mkdirs(); // create directory

		if (!name.toUpperCase().endsWith(".HTM"))
			name = QRGutils.replaceExtension(name, "htm");

		String filepath = dir + name;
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
			name = file.getName();
			dir = file.getParent() + "/";
			if (name != null) {

				// Create JPEG Image of model
				if (!name.toUpperCase().endsWith(".JPG"))
					name = QRGutils.replaceExtension(name, "jpg");
				saveImage("JPEG", dir + name);

				// try to construct a basic html page
				try {
					// The image's file name is kept before name is turned into the page name,
					// since the IMG tag needs it.
					String jpgname = name;
					name = QRGutils.replaceExtension(name, "htm");
					FileWriter fw = new FileWriter(dir + name);
					PrintWriter pw = new PrintWriter(fw);

					pw.println("<!doctype html public \"-//w3c//dtd html 4.0 "
							+ "transitional//en\">");
					pw.println("<HTML>");
					pw.println(" <HEAD>");
					pw.println("  <META NAME=\"Author\" CONTENT=\""
							+ preferences().getString("NAME") + "\">");
					pw.println("  <META NAME=\"Description\" CONTENT=\""
							+ selectedModel().get("DESCRIPTION") + "\">");
					pw.println("  <META NAME=\"KeyWords\" CONTENT=\"VModel,"
							+ " QRG, Sample Institute\">");
					pw.println("  <TITLE>VModel " + name + "</TITLE>");
					pw.println(" </HEAD>");
					pw.println(" <BODY TEXT=\"#000000\" BGCOLOR=\"#A0B0C0\">");

					pw.println("    <P><B>AUTHOR: </B>"
							+ preferences().getString("USERNAME") + " <B>MODEL:</B> "
							+ selectedModel().name() + "<P>");
					pw.println("    <IMG SRC=\"" + jpgname
							+ "\" ALT=\"Picture of a VModel design.\""
							+ " BORDER=\"2\"><BR><BR>");
					pw.println("    <B>NOTES:</B><P ALIGN=\"JUSTIFY\">"
							+ selectedModel().getString("NOTES") + "</P>");
					pw.println("   <HR>");

					// The body ends with the same coaching HTML the side panel shows, so the page
					// depends on the current MODE and selection.
					pw.println(updateContextHelp());

					pw.println(" </BODY>");
					pw.println("</HTML>");
					pw.close();
					fw.close();

					browser().setTitle("VModel ");
					browser().setSize(800, 600);
					browser().setLocation(QRGutils.center(browser().getSize()));
					browser().gotoPage(dir, name);
				} catch (Exception e) {
					// A failure while writing or opening the page is logged and printed; the image
					// written before it stays.
					QRGutils.debug("VModelGUI", "saveHTML Error: \n" + e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds coaching HTML for the current model by MODE. MODE 0 shows the target coach and the
	 * problem statement; MODE 1 the builder, the selected elements with predictions, assumptions
	 * and problems, and a model check; every other MODE the professor, the same selection report
	 * plus, in MODE 2 only, simulation results against predictions, and a causal summary. Requires
	 * a current model, and outside MODE 0 a selected window.
	 */
	public String updateContextHelp() {
		Model model = currentModel();
		int mode = model.getInt("MODE");
		String coachImage = "";
		String text = "";
		URL coachURL = null;
		// MODE 0 image: happy when there are no bugs and a problem statement exists; alarmed when
		// bugs are at least the instance count and a statement exists; concerned otherwise,
		// including whenever the statement is empty.
		if (mode == 0) {
			if (model.bugs().isEmpty()
					&& !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))
				coachImage = "coach-t-h-l.gif";
			else if (model.bugs().size() >= model.instances().size()
					&& !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))
				coachImage = "coach-t-a-l.gif";
			else
				coachImage = "coach-t-c-l.gif";
			// The coach image becomes a file URL; if that fails coachURL stays null and the IMG
			// tag carries the text "null".
			try {
				String pathToCoachImage[] = { "resources", "icons", coachImage };
				File file = new File(QRGutils.makeQRGpath(pathToCoachImage));
				coachURL = file.toURL();
			} catch (Exception e) {
			};
			text += "<P><IMG src=\"" + coachURL
					+ "\"><B><FONT COLOR=BLUE>The Target Coach thinks before modeling.</FONT></B><BR>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))
				text += model.getString("PROBLEM_STATEMENT");
			else
				text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
		} else if (model.getInt("MODE") == 1) {
			if (model.bugs().isEmpty()) {
				// no problems found
				coachImage = "coach-b-h-l.gif";
			} else if (!model.bugs().isEmpty()
					&& model.bugs().size() >= model.instances().size()) {
				// at least as many problems as elements
				coachImage = "coach-b-a-l.gif";
			} else {
				// some problems
				coachImage = "coach-b-c-l.gif";
			}
			try {
				String pathToCoachImage[] = { "resources", "icons", coachImage };
				File file = new File(QRGutils.makeQRGpath(pathToCoachImage));
				coachURL = file.toURL();
			} catch (Exception e) {
			};
			text += "<P><IMG src=\"" + coachURL
					+ "\"><B><FONT COLOR=BLUE>The Builder examines your links.</FONT></B>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))
				text += model.getString("PROBLEM_STATEMENT");
			else
				text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
			text += "<H2>Selected Modeling Elements</H2>";
			// For each selected peer the type lines come from typep checks that are not exclusive,
			// so one element can get several lines.
			if (selectedWindow().modelPane().selectedComponents().size() > 0) {
				PeerElement peer = null;
				for (Enumeration instances = selectedWindow().modelPane()
						.selectedComponents().elements(); instances.hasMoreElements();) {
					peer = (PeerElement) instances.nextElement();
					text += "<P><B>You have selected the " + peer.typeName()
							+ " named " + peer.name() + ".</B><UL>";

					if (peer.typep("Thing"))
						text += "<LI>" + peer.name() + " is a Thing.</LI>";
					if (peer.typep("Multiple Thing"))
						text += "<LI>" + peer.name() + " is a Multiple Thing.</LI>";
					if (peer.typep("Substance"))
						text += "<LI>" + peer.name() + " is a Substance.</LI>";
					if (peer.typep("Process"))
						text += "<LI>" + peer.name() + " is a Process.</LI>";
					if (peer.typep("Measurable"))
						text += "<LI>" + peer.name() + " is a Measurable.</LI>";
					if (peer.typep("RELATIONSHIP"))
						text += "<LI>" + peer.name() + " is a relationship.</LI>";
					if (peer.typep("CAUSAL-RELATIONSHIP"))
						text += "<LI>" + peer.name() + " is a causal relationship.</LI>";
					if (peer.typep("CONSTRAINT-RELATIONSHIP"))
						text += "<LI>" + peer.name()
								+ " is a comparer relationship.</LI>";
					// Predictions are reported only for attributes and process rates, and only
					// when the predicted state is neither empty nor UNKNOWN.
					if (peer.typep("ATTRIBUTE") || peer.typep("PROCESSRATE")) {
						if (!peer.predictedState().equalsIgnoreCase("UNKNOWN")
								&& !peer.predictedState().equalsIgnoreCase("")) { //you predicted this was increasing.
							if (peer.predictedState().equalsIgnoreCase("INCREASING"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is increasing.</LI>";
							if (peer.predictedState().equalsIgnoreCase("DECREASING"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is decreasing.</LI>";
							if (peer.predictedState().equalsIgnoreCase("CONSTANT"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is not changing.</LI>";
						}
						// Assumed states come from state(), shown only for peers marked as
						// assumptions.
						if (peer.isAssumption()) {
							if (peer.state().equalsIgnoreCase("INCREASING")) //you have assumed this is increasing.
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is increasing.</LI>";
							if (peer.state().equalsIgnoreCase("DECREASING"))
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is decreasing.</LI>";
							if (peer.state().equalsIgnoreCase("CONSTANT"))
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is not changing.</LI>";
						}
					}
					// PROBLEMS holds pairs of code and message read two at a time, so it must have
					// an even number of entries; only the message is shown.
					if (peer.getVector("PROBLEMS").size() > 0) {
						text += "<LI><FONT COLOR=RED>" + peer.name()
								+ " has the following problems: </FONT><UL>";
						String err = null;
						String msg = null;
						for (Enumeration problems = peer.getVector("PROBLEMS")
								.elements(); problems.hasMoreElements();) {
							err = (String) problems.nextElement();
							msg = (String) problems.nextElement();
							text += "<LI>" + msg + "</LI>";
						}
						text += "</UL></LI>";
					}
					text += "</UL>";
				}
			} else
				text += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
			text += "<H2>Model Check</H2>";
			// Model check: no instances, a non-empty bug list, or a clean result. With bugs, the
			// process and influence checks add their own notices before the per-element list.
			if (model.instances().isEmpty()) {
				text += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";
			} else if (!model.bugs().isEmpty()) {
				if (!model.checkModel(model.CHECKPROCESS)) {
					text += "<FONT COLOR=RED><B>This model can't be analyzed because it isn't complete.  You must have at least one process in your model.</B></FONT><BR><BR>";
				}
				if (!model.checkModel(model.CHECKINFLUENCE)) {
					text += "<FONT COLOR=RED><B>This model can't be analyzed because it isn't complete.  You must have at least one increases or decreases in your model.</B></FONT><BR><BR>";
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
				for (Enumeration items = model.bugs().elements(); items
						.hasMoreElements();) {
					// Each bug item is a pair: the object the problem belongs to, then a vector of
					// code and message pairs; items whose object is not an Instance are left out.
					item = (Vector) items.nextElement();
					bugObject = item.elementAt(0);
					bugVector = (Vector) item.elementAt(1);
					if (bugObject instanceof Instance) {
						// THIS first clause should always be true
						instance = (Instance) bugObject;

						if (instance != null) {
							try {
								String pathToInstanceIcon[] = { "resources", "icons",
										instance.icon() };
								File file = new File(
										QRGutils.makeQRGpath(pathToInstanceIcon));
								icon = file.toURL();
							} catch (Exception e) {
							};
							// Relationships are shown as input name, type, output name, with
							// "(nothing)" for an end that does not resolve.
							if (!instance.typep("RELATIONSHIP")) {
								text += "<FONT COLOR=RED><IMG src=\"" + icon + "\"><B>"
										+ instance.typeName() + "</B> " + instance.name()
										+ "</FONT><UL>";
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
								text += "<FONT COLOR=RED><IMG src=\"" + icon + "\">"
										+ inpS + " <B>" + instance.typeName() + "</B> "
										+ outS + "</FONT><UL>";

							}
							// Steps by two through the code and message pairs, showing messages
							// only.
							for (int index = 0; index < bugVector.size(); index += 2) {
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
			//mode==2
			if (model.bugs().isEmpty()) {
				// This branch covers MODE 2 and every other value; the simulation lines below are
				// limited to MODE 2 explicitly. Image: happy with no bugs, concerned with fewer
				// bugs than instances, alarmed otherwise.
				coachImage = "coach-e-h-l.gif";
			} else if (model.bugs().size() < model.instances().size()) {
				coachImage = "coach-e-c-l.gif";
			} else {
				coachImage = "coach-e-a-l.gif";
			}
			try {
				String pathToCoachImage[] = { "resources", "icons", coachImage };
				File file = new File(QRGutils.makeQRGpath(pathToCoachImage));
				coachURL = file.toURL();
			} catch (Exception e) {
			};
			text += "<P><IMG src=\"" + coachURL
					+ "\"><B><FONT COLOR=BLUE>The Professor analyzes your work.</FONT></B>";
			text += "<H2>Model Target</H2>";
			if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))
				text += model.getString("PROBLEM_STATEMENT");
			else
				text += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
			text += "<H2>Selected Modeling Elements</H2>";
			if (selectedWindow().modelPane().selectedComponents().size() > 0) {
				PeerElement peer = null;
				for (Enumeration instances = selectedWindow().modelPane()
						.selectedComponents().elements(); instances.hasMoreElements();) {
					peer = (PeerElement) instances.nextElement();
					text += "<P><B>You have selected the " + peer.typeName()
							+ " named " + peer.name() + ".</B><UL>";

					if (peer.typep("Thing"))
						text += "<LI>" + peer.name() + " is a Thing.</LI>";
					if (peer.typep("Multiple Thing"))
						text += "<LI>" + peer.name() + " is a Multiple Thing.</LI>";
					if (peer.typep("Substance"))
						text += "<LI>" + peer.name() + " is a Substance.</LI>";
					if (peer.typep("Process"))
						text += "<LI>" + peer.name() + " is a Process.</LI>";
					if (peer.typep("Measurable"))
						text += "<LI>" + peer.name() + " is a Measurable.</LI>";
					if (peer.typep("RELATIONSHIP"))
						text += "<LI>" + peer.name() + " is a relationship.</LI>";
					if (peer.typep("CAUSAL-RELATIONSHIP"))
						text += "<LI>" + peer.name() + " is a causal relationship.</LI>";
					if (peer.typep("CONSTRAINT-RELATIONSHIP"))
						text += "<LI>" + peer.name()
								+ " is a comparer relationship.</LI>";
					if (peer.typep("ATTRIBUTE") || peer.typep("PROCESSRATE")) {
						if (!peer.predictedState().equalsIgnoreCase("UNKNOWN")
								&& !peer.predictedState().equalsIgnoreCase("")) { //you predicted this was increasing.
							if (peer.predictedState().equalsIgnoreCase("INCREASING"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is increasing.</LI>";
							if (peer.predictedState().equalsIgnoreCase("DECREASING"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is decreasing.</LI>";
							if (peer.predictedState().equalsIgnoreCase("CONSTANT"))
								text += "<LI>You predicted that this " + peer.typeName()
										+ " is not changing.</LI>";
						}
						if (peer.isAssumption()) {
							if (peer.state().equalsIgnoreCase("INCREASING")) //you have assumed this is increasing.
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is increasing.</LI>";
							if (peer.state().equalsIgnoreCase("DECREASING"))
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is decreasing.</LI>";
							if (peer.state().equalsIgnoreCase("CONSTANT"))
								text += "<LI>You have assumed that this " + peer.typeName()
										+ " is not changing.</LI>";
						}
						// Simulation results come from state(); CONTRADICTION and DEFAULT get
						// explanations addressed to the student.
						if (mode == 2) {
							if (peer.state().equalsIgnoreCase("INCREASING")) //simulated state
								text += "<LI>After Simulation this " + peer.typeName()
										+ " is increasing.</LI>";
							if (peer.state().equalsIgnoreCase("DECREASING"))
								text += "<LI>After Simulation this " + peer.typeName()
										+ " is decreasing.</LI>";
							if (peer.state().equalsIgnoreCase("CONSTANT"))
								text += "<LI>After Simulation this " + peer.typeName()
										+ " is not changing.</LI>";
							if (peer.state().equalsIgnoreCase("UNKNOWN"))
								text += "<LI>After Simulation this " + peer.typeName()
										+ " is unknown.</LI>";
							if (peer.state().equalsIgnoreCase("CONTRADICTION"))
								text += "<LI>I can't see how this " + peer.typeName()
										+ " is changing because there are multiple arrows going into it that would change it in opposite directions. Fix this by making an arrow stronger or by making an assumption (right click).</LI>";
							if (peer.state().equalsIgnoreCase("DEFAULT"))
								text += "<LI>I can't see how this " + peer.typeName()
										+ " is changing because either no arrows go into it, or there is an influence from a parameter that I can't figure out.</LI>";

							if (!peer.predictedState().equalsIgnoreCase("UNKNOWN")
									&& !peer.predictedState().equalsIgnoreCase("")) { //your prediction and my result differ
								// The prediction is compared with the simulated state ignoring
								// case, so "increasing" matches "INCREASING".
								if (!peer.predictedState().equalsIgnoreCase(peer.state())) {
									text += "<LI><FONT COLOR=RED><B>Your prediction "
											+ peer.predictedState()
											+ " does not match the results!</B></FONT></LI>";
								} else { //your prediction and my result match

									text += "<LI><FONT COLOR=GREEN><B>Your prediction matches the results!</B></FONT></LI>";
								}
							}
						}
					}
					if (peer.getVector("PROBLEMS").size() > 0) {
						text += "<LI><FONT COLOR=RED>" + peer.name()
								+ " has the following problems: </FONT><UL>";
						String err = null;
						String msg = null;
						for (Enumeration problems = peer.getVector("PROBLEMS")
								.elements(); problems.hasMoreElements();) {
							err = (String) problems.nextElement();
							msg = (String) problems.nextElement();
							text += "<LI>" + msg + "</LI>";
						}
						text += "</UL></LI>";
					}
					text += "</UL>";
				}
			} else
				text += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
			text += "<H2>Model Summary</H2>";
			text += modelSummary(model);
		}
		return text;
	}

	/**
	 * Writes one list per direct influence, starting from its input process and following the
	 * causal chain through traceCauses. A direct influence whose input does not resolve to an
	 * instance is skipped.
	 */
	public String modelSummary(Model model) {
		String result = "";
		Vector visited = new Vector();
		Instance instance = null;
		Instance inp = null;
		Vector givenEntities = new Vector();
		Vector givenParticipants = new Vector();
		Vector givenSubstances = new Vector();
		Vector givenProcesses = new Vector();
		Vector givenRates = new Vector();
		Vector givenQuantities = new Vector();
		for (Enumeration items = model.instances().elements(); items
				.hasMoreElements();) {
			instance = (Instance) items.nextElement();
			// Each direct influence starts its own trace with a fresh visited list, so a chain
			// reachable from two influences appears under both.
			if (instance.typep("DIRECTINFLUENCE")) {
				inp = model.findInstance(instance.input());
				if (inp == null)
					continue;
				result += "<UL>There is a process called " + inp.name()
						+ " which ";
				result += traceCauses(model, instance);
				result += "</UL>";
			}
		}
		return result;
	}

	public String traceCauses(Model model, Instance relationship) {
		return traceCauses(model, relationship, new Vector());
	}

	/**
	 * Writes a list item for a relationship: its name, then the output's type, name and state,
	 * then recursively the items of relationships leaving that output, nested inside. REQUIRES
	 * relationships and ones with an unresolved end give an empty string. visited lets each
	 * relationship be traced only once per top-level call, which stops cycles. Example: heating to
	 * temperature, then temperature to pressure, nests the pressure item inside the temperature
	 * item.
	 */
	public String traceCauses(Model model, Instance relationship, Vector visited) {
		String result = "";
		if (relationship.typep("REQUIRES"))
			return result;
		Instance input = model.findInstance(relationship.input());
		Instance output = model.findInstance(relationship.output());
		Instance candidate = null;
		String mumble = "";
		if (input != null && output != null) {
			result += "<LI><B>" + relationship.name() + "</B> the "
					+ output.typeName() + " named " + output.name()
					+ " which is " + output.state();
			Enumeration enumeration = output.causalOutputs().elements();
			while (enumeration.hasMoreElements()) {
				candidate = (Instance) enumeration.nextElement();
				if (candidate != null && !visited.contains(candidate)) {
					visited.addElement(candidate);
					result += traceCauses(model, candidate, visited);
				}
			}
			result += "</LI>";
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Builds the main window hidden, then hands over to doLogin, which waits for init, loads the
	 * session and shows the frame, and ends with updateWidgets. Images load before any button
	 * exists, the toolbars and coach button form the top strip above the desktop scroll pane, the
	 * side panel sits on the right of the split pane, and keystrokes are bound on the content
	 * pane.
	 */
	public void go() {
		frame(new JFrame());
		frame().setVisible(false);
		frame().addWindowListener(new ClassroomWindowListener(this));
		frame().setIconImage(icon());
		frame().setTitle( 
						QRGutils.projectName() + " v"
								+ QRGutils.projectVersion());
		frame().setSize(QRGutils.calcWindowSize());
		frame().setLocation(QRGutils.center(QRGutils.calcWindowSize()));
		// Runs before the buttons are built below, each of which takes its icon from ImageCache.
		loadImages();

		topleftpanel(new JPanel(new BorderLayout()));
		toprightpanel(new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		toppanel(new JPanel(new BorderLayout()));

		// populate the toolbar...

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

		toolbar2().add(new JLabel("Selected Window: "));
		toolbar2().add(openWindows());

		topleftpanel().add(toolbar2(), BorderLayout.NORTH);
		topleftpanel().add(toolbar(), BorderLayout.SOUTH);

		toppanel().add(coachButton(), BorderLayout.EAST);
		toppanel().add(topleftpanel(), BorderLayout.CENTER);

		modeler().add(toppanel(), BorderLayout.NORTH);
		desktopScrollPane().setBorder(new EtchedBorder());

		JViewport fubar = new JViewport();
		fubar.setView(desktop()); 
		desktopScrollPane().setViewportView(desktop());
		// After a frame is dragged, the desktop is resized to cover the viewport and every frame,
		// and all frames are shifted so the leftmost and topmost edges sit at 0. Example: a frame
		// dropped at x -40 with the viewport at 0 gives minX -40, so every frame moves 40 pixels
		// right and the dropped frame lands at x 0.
		desktop().setDesktopManager(new DefaultDesktopManager() {
			public void endDraggingFrame(JComponent f) {
				//moves windows if needed
				JInternalFrame[] frames = desktop().getAllFrames();
				JInternalFrame jif = null;
				Point fpos = f.getLocation();
				Dimension fsiz = f.getSize();
				double fsizW = fsiz.width;
				double fsizH = fsiz.height;
				Dimension vsiz = desktopScrollPane().getViewport().getSize();
				double vsizW = vsiz.width;
				double vsizH = vsiz.height;
				Point vp = desktopScrollPane().getViewport().getViewPosition();

				// The box starts from the dropped frame and the viewport, then widens to every
				// frame on the desktop.
				int minX = (int) Math.min(vp.x, fpos.x);
				int minY = (int) Math.min(vp.y, fpos.y);
				int maxX = (int) Math.max(vsizW, fpos.x + fsizW);
				int maxY = (int) Math.max(vsizH, fpos.y + fsizH);

				for (int i = 0; i < frames.length; i++) {
					jif = frames[i];
					fpos = jif.getLocation();
					fsiz = jif.getSize();
					fsizW = fsiz.width;
					fsizH = fsiz.height;

					minX = (int) Math.min(minX, fpos.x);
					minY = (int) Math.min(minY, fpos.y);
					maxX = (int) Math.max(maxX, fpos.x + fsizW);
					maxY = (int) Math.max(maxY, fpos.y + fsizH);
				}

				// ensure desktop bounds encompass all the model frames
				int w = maxX - minX;
				int h = maxY - minY;

				// Preferred size is set too, since the viewport sizes its view, and so the scroll
				// bars, from the view's preferred size.
				desktop().setSize(w, h);
				desktop().setPreferredSize(desktop().getSize());

				// ensure model frames are located at top and left of desktop
				for (int i = 0; i < frames.length; i++) {
					jif = frames[i];
					fpos = jif.getLocation();
					jif.setLocation(fpos.x - minX, fpos.y);
				}
				vp.translate(-minX, 0);
				for (int i = 0; i < frames.length; i++) {
					jif = frames[i];
					fpos = jif.getLocation();
					jif.setLocation(fpos.x, fpos.y - minY);
				}
				vp.translate(0, -minY);

				// doLayout lets the scroll bars follow the new desktop size.
				desktopScrollPane().setAutoscrolls(false);
				desktopScrollPane().doLayout(); // adjust scroll bars
			}
		});

		modeler().add(desktopScrollPane(), BorderLayout.CENTER);
		sidepanel(new VModelSidePanel());
		splitpane().setLeftComponent(modeler());
		splitpane().setRightComponent(sidepanel());
		frame().getContentPane().add(splitpane(), BorderLayout.CENTER);
		frame().getContentPane().add(statusbar(), BorderLayout.SOUTH);
		frame().setJMenuBar(menubar());
		// The inherited classModels and vModels trees go into the side panel only when they have
		// children.
		if (!classModels().isLeaf())
			sidepanel().add(classModels());
		if (!vModels().isLeaf())
			sidepanel().add(vModels());

		// Leaves the side panel its minimum width: with a 1000-pixel frame, a 250-pixel minimum
		// and a 5-pixel divider, the divider sits at 735.
		splitpane().setDividerLocation(
				frame().getSize().width
						- splitpane().getRightComponent().getMinimumSize().width
						- splitpane().getDividerSize() - 10);
		splitpane().getRightComponent().doLayout();

		sidepanel().addCoachPanel("Ask Doc V.", coachAskPanel());

		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					// Delete key: deletes the selection with an undo entry when a model exists,
					// otherwise beeps. All these bindings fire while focus is anywhere inside the
					// content pane.
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							delete(true);
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// F1 opens help; Shift+F1 opens the keyboard shortcut page.
						help();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						shortcutHelp();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl or Meta with F4, and likewise with Q, quits through quit(), which
						// saves preferences and user libraries.
						quit();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl+Escape only beeps and shows a warning.
						QRGutils.beep();
						QRGutils.warn("", "There is no escape from VModel!");
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						quit();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl or Meta with O opens the file dialog; with N it makes a new model.
						load();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						load();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						makeModel();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						makeModel();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ctrl or Meta with S saves; with no model it beeps instead.
						if (Classroom.this.currentModel() != null) {
							save();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							save();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							// Ctrl or Meta with Z clicks the undo button, and with Shift added the
							// redo button, so shortcuts run exactly the buttons' handlers.
							undoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							undoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							redoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.SHIFT_MASK
						| InputEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) frame().getContentPane()).registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Classroom.this.currentModel() != null) {
							redoButton().doClick();
						} else {
							QRGutils.beep();
						}
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.SHIFT_MASK
						| InputEvent.META_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Kept hidden here; doLogin makes it visible only after the session has loaded.
		frame().setVisible(false);
		doLogin();

		// Runs after doLogin returns, when the session's windows and libraries exist.
		updateWidgets();

	}

	/**
	 * Hides the frame, saves local preferences and the six user ontologies under the names doLogin
	 * loads them from, dumps the image cache to ImageDump.java, disposes the frame and returns the
	 * inherited quit result. The window listener and the quit shortcuts call it.
	 */
	public boolean quit() {
		frame().setVisible(false);
		preferences().saveLocalPrefs();
		myProcesses().save("myProcesses");
		myEntities().save("myEntities");
		myThings().save("myThings");
		myMultipleThings().save("myMultipleThings");
		mySubstances().save("mySubstances");
		myAttributes().save("myAttributes");

		ImageCache.dumpImages("ImageDump.java");
		frame().dispose();
		return super.quit();
	}

	/**
	 * Holds detached copies from the last copy; null until then, and each copy replaces it.
	 */
	public Definition clipboard = null;

	/**
	 * Builds a new clipboard from the selected components. Each copy has its link keys, connectors
	 * and connections removed, and each original-and-copy pair is recorded. Every copied
	 * relationship is then reconnected to the copies of its original ends, so links stay inside
	 * the copied set. The source model's id, name and author are stored on the clipboard.
	 */
	public void copy() {
		PeerElement peer = null;
		Instance instance = null;
		Instance clone = null;
		Instance original = null;
		Instance duplicate = null;
		Instance source = null;
		Instance destination = null;
		Vector instances = new Vector();
		Vector mumble = null;
		Vector grumble = null;

		clipboard = new Definition();
		Enumeration propagate = null;
		Enumeration peers = null;

		for (peers = selectedWindow().modelPane().selectedComponents().elements(); peers
				.hasMoreElements();) {
			peer = (PeerElement) peers.nextElement();
			if (peer.typep("ENTITY")) {
				for (Enumeration outps = peer.causalOutputs().elements(); outps
						.hasMoreElements();) {
					instance = (Instance) currentModel().findInstance(
							(String) outps.nextElement());
					// Only hidden structure links that have an output that resolves are taken.
					// Those links are cloned before their link keys are cleared.
					if (instance != null && instance.typep("STRUCTURE") == true
							&& instance.getBoolean("HIDDEN") == true
							&& instance.output().equals("") == false) {
						Instance out = (Instance) currentModel().findInstance(
								instance.output());
						if (out != null) {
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
							mumble = new Vector();
							mumble.addElement(peer.instance());
							mumble.addElement(instance);
							instances.addElement(mumble);
						}
					}
				}
			}
			// Every selected peer is copied, entities included, after any hidden structure links
			// gathered above.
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
			mumble = new Vector();
			mumble.addElement(peer.instance());
			mumble.addElement(instance);
			instances.addElement(mumble);
		}
		for (Enumeration list = instances.elements(); list.hasMoreElements();) {
			mumble = (Vector) list.nextElement();
			original = (Instance) mumble.elementAt(0);
			duplicate = (Instance) mumble.elementAt(1);
			// Example: copying a process, an entity and a relationship between them reconnects the
			// relationship's copy to both copies; if the entity was not selected, that end is
			// passed as null.
			if (original.typep("RELATIONSHIP") == true) {
				source = null;
				destination = null;
				for (Enumeration list2 = instances.elements(); list2.hasMoreElements();) {
					grumble = (Vector) list2.nextElement();
					instance = (Instance) grumble.elementAt(0);
					clone = (Instance) grumble.elementAt(1);
					if (instance.id().equalsIgnoreCase(original.input())) {
						source = clone;
					}
					if (instance.id().equalsIgnoreCase(original.output())) {
						destination = clone;
					}
				}
				// A relationship whose ends both lie outside the selection stays unconnected.
				if (source != null || destination != null) {
					// retain connectivity between the copies
					connect(duplicate, source, destination);
				}
			}
		}
		clipboard.set("model-id", currentModel().id());
		clipboard.set("model-name", currentModel().name());
		clipboard.set("model-author", currentModel().getString("USERID"));
		copyButton().setEnabled(true);
	}

	/**
	 * Copy runs first, since delete(true) removes the selection that copy reads.
	 */
	public void cut() {
		copy();
		delete(true);
	}

	/**
	 * Instantiates the clipboard into the current model at a moving offset so repeated pastes do
	 * not land on one another, adds and selects the new peers, records relationship ends as id
	 * triples and pushes a "paste" action holding a copy of the clipboard, the instances, the
	 * triples and the offset. Requires a non-null clipboard.
	 */
	public Vector paste() {
		Vector bumble = null;
		Vector humble = null;
		Vector connects = new Vector();
		// The offset steps by 25 and flips once past 125: from 100 it goes to 125, then 150
		// becomes 5 - 150 = -145, then -120.
		int offset = clipboard.getInt("OFFSET") + 25;
		if (offset > 125) {
			offset = 5 - offset;
		}
		clipboard.set("OFFSET", offset);
		Vector instances = addDefinition(currentModel(), clipboard);
		Instance instance = null;
		PeerElement peer = null;
		selectedWindow().modelPane().deselectAll();
		for (Enumeration list = instances.elements(); list.hasMoreElements();) {
			instance = (Instance) list.nextElement();
			peer = (PeerElement) instance.peer();

			selectedWindow().modelPane().componentpane().add(peer);
			peer.setVisible(true);
			// Positions are the offset plus each instance's stored X-OFFSET and Y-OFFSET.
			peer.setPosition(offset + instance.getInt("X-OFFSET"), offset
					+ instance.getInt("Y-OFFSET"));
			if (instance.typep("RELATIONSHIP") == true) {
				peer.orientation(instance.getInt("ORIENTATION"));
				humble = new Vector();
				humble.addElement(instance.id());
				humble.addElement(instance.input());
				humble.addElement(instance.output());
				connects.addElement(humble);
			}
			selectedWindow().modelPane().select(peer, true);
		}
		Vector undoArgs = new Vector();
		Definition clipcopy = new Definition(clipboard);
		undoArgs.addElement(clipcopy);
		undoArgs.addElement(instances);
		undoArgs.addElement(connects);
		undoArgs.addElement(new Integer(offset));
		selectedWindow().modelPane().doAction("paste", undoArgs);
		currentModel().log(
				"PASTE",
				"Paste from " + clipboard.getString("model-id") + " :: "
						+ clipboard.getString("model-id") + " :: "
						+ clipboard.getString("model-author") + " instances=" + instances);
		return instances;
	}

	/**
	 * Makes a model through the inherited makeModel(true), opens it in a window, refreshes the
	 * buttons and stamps the user's id, name and mail from preferences before logging its
	 * creation.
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
	 * Stores each child's position relative to its parent in X and Y before the inherited method
	 * builds the definition, so addDefinition can lay the children out around the click point.
	 * Example: parent at (100,80) and child at (130,120) give X 30, Y 40; dropped at (200,50) the
	 * child lands at (230,90).
	 */
	public Definition makeDefinition(Model model, Instance source) {
		Definition result = null;
		PeerElement peer = (PeerElement) source.peer();
		for (Enumeration enumeration = source.childInstances().elements(); enumeration
				.hasMoreElements();) {
			Instance child = (Instance) enumeration.nextElement();
			PeerElement childPeer = (PeerElement) child.peer();
			if (childPeer != null) {
				child.set("X", childPeer.getX() - peer.getX());
				child.set("Y", childPeer.getY() - peer.getY());
			}
		}
		result = super.makeDefinition(model, source);
		return result;
	}

	/**
	 * Instantiates a definition in the model and puts its peers on the selected pane: the main
	 * instance, first in the returned vector, at the click point, and each child at the click
	 * point plus its stored X and Y. When undop is true an "addElement" action is pushed whose
	 * element 5 is this whole vector, which undo removes.
	 */
	public Vector addDefinition(Model model, Definition definition, int clickX, int clickY, boolean clearSelectedElement, boolean undop) {
		Vector result = addDefinition(model, definition);
		Instance instance = (Instance) result.elementAt(0);
		PeerElement peer = (PeerElement) instance.peer();
		String grrr = "";
		Instance childpeer = null;

		JComponent component = (JComponent) peer;
		// Hidden while it is scaled to the pane and placed, and shown only once in position.
		component.setVisible(false);
		peer.scale(selectedWindow().modelPane().scale());
		selectedWindow().modelPane().componentpane().add(component);
		peer.setPosition(clickX, clickY);
		component.setVisible(true);
		Enumeration propagate = peer.childInstances().elements();
		while (propagate.hasMoreElements()) {
			childpeer = (Instance) propagate.nextElement();
			grrr = childpeer.id();
			if (childpeer != null) {
				selectedWindow().modelPane().componentpane().add(
						(PeerElement) childpeer.peer());
				((PeerElement) childpeer.peer()).setVisible(true);
				((PeerElement) childpeer.peer()).setPosition(
						clickX + childpeer.getInt("X"), clickY + childpeer.getInt("Y"));
			}
		}

		if (clearSelectedElement) {
			Librarian.selectedTree().clearSelection();
			Librarian.selectedDefinition(null);
		}

		// Problems are cleared and rechecked so the new element's problem list reflects its
		// current state.
		instance.clearProblems();
		instance.checkInstance();
		if (undop == true) {
			Vector undoArgs = new Vector();
			undoArgs.addElement(definition);
			undoArgs.addElement(instance);
			undoArgs.addElement(new Integer(clickX));
			undoArgs.addElement(new Integer(clickY));
			undoArgs.addElement(peer);
			undoArgs.addElement(result);
			selectedWindow().modelPane().doAction("addElement", undoArgs);
		}
		return result;
	}

	public Instance makeInstance(Instance prototype) {
		return super.makeInstance(prototype);
	}

	/**
	 * Entities without a SKINNED key default to true; a stored false is kept. Each instance gets
	 * its PeerElement here.
	 */
	public Instance makeInstance(Model model, Instance prototype) {
		Instance result = super.makeInstance(model, prototype);
		if (result.typep("ENTITY") == true && result.findKey("SKINNED") == null) {
			result.set("SKINNED", true);
		}
		result.peer(makePeer(model, result));
		return result;
	}

	/**
	 * Builds the screen component for an instance: scale from the model's SCALE, with 0.0 read as
	 * 1.0, position from X-OFFSET and Y-OFFSET, visibility from HIDDEN and, for relationships,
	 * orientation from ROTATION. It is added to the selected pane at once, so a model window must
	 * be selected.
	 */
	public Peer makePeer(Model model, Instance instance) {
		PeerElement result = new PeerElement(model, instance);
		double s = model.getDouble("SCALE");
		if (s == 0.0)
			s = 1.0;
		result.scale(s);
		result.setLocation(instance.getInt("X-OFFSET"), instance.getInt("Y-OFFSET"));
		result.setVisible(!instance.getBoolean("HIDDEN"));
		if (result.typep("RELATIONSHIP") == true)
			result.orientation(result.getInt("ROTATION"));
		selectedWindow().modelPane().componentpane().add(result);
		return result;
	}

	/**
	 * Adds to the model through the inherited method, then attaches the peer to the selected pane;
	 * with no selected window or no peer only the model changes.
	 */
	public void addInstance(Model model, Instance instance) {
		super.addInstance(model, instance);
		if (selectedWindow() != null && instance.peer() != null) {
			selectedWindow().modelPane().componentpane().add(
					(PeerElement) instance.peer());
			selectedWindow.modelPane().repaint();
			instance.updatePeer(); // XXX: _May_ not be necessary.
		}
	}

	public void addInstance(Model model, Vector instanceVector) {
		super.addInstance(model, instanceVector);
	}

	/**
	 * Deselects and detaches the peer before the inherited removal; requires a selected window.
	 */
	public void removeInstance(Model model, Instance instance) {
		selectedWindow().modelPane().select((PeerElement) instance.peer(), false);
		selectedWindow().modelPane().componentpane().remove(
				(PeerElement) instance.peer());
		selectedWindow().modelPane().repaint();
		super.removeInstance(model, instance);
	}

	public void removeInstance(Model model, Vector instanceVector) {
		super.removeInstance(model, instanceVector);
	}

	/**
	 * Deletes the selected elements. Relationships touching them are collected without duplicates
	 * from each selected relationship itself, every instance's inputs and every non-relationship's
	 * outputs, and each one's id, input and output are recorded so an undo can reconnect them.
	 * Peers are deselected, hidden and detached before the instances leave the model; undop true
	 * pushes a "removeElement" action with the instances and those triples.
	 */
	public void delete(boolean undop) {
		Vector instances = new Vector();
		Vector connects = new Vector();
		Vector relationships = new Vector();
		Vector mumble = null;
		Vector grumble = null;
		Instance bumble = null;
		PeerElement peer = null;
		Instance instance = null;
		Model model = null;

		Enumeration enumeration = selectedWindow().modelPane().selectedComponents()
				.elements(), propagate = null;
		while (enumeration.hasMoreElements()) {
			peer = (PeerElement) enumeration.nextElement();
			instances.addElement(peer.instance());
		}

		Enumeration enum2 = instances.elements();
		while (enum2.hasMoreElements()) {
			instance = (Instance) enum2.nextElement();
			model = instance.model();
			peer = (PeerElement) instance.peer();
			if (instance.typep("RELATIONSHIP") == true
					&& !relationships.contains(instance)) {
				relationships.addElement(instance);
			}
			for (propagate = instance.inputs().elements(); propagate
					.hasMoreElements();) {
				bumble = (Instance) model.findInstance((String) propagate
						.nextElement());
				if (bumble != null && !relationships.contains(bumble)) {
					relationships.addElement(bumble);
				}
			}
			if (instance.typep("RELATIONSHIP") == false) {
				for (propagate = instance.outputs().elements(); propagate
						.hasMoreElements();) {
					bumble = (Instance) model.findInstance((String) propagate
							.nextElement());
					if (bumble != null && !relationships.contains(bumble)) {
						relationships.addElement(bumble);
					}
				}
			}
			selectedWindow().modelPane().select(peer, false);
			peer.setVisible(false);
			selectedWindow().modelPane().componentpane().remove(peer);
		}
		// The triples are built before removeInstance runs, from the links as they stand.
		for (Enumeration rels = relationships.elements(); rels.hasMoreElements();) {
			bumble = (Instance) rels.nextElement();
			mumble = new Vector();
			mumble.addElement(bumble.id());
			mumble.addElement(bumble.input());
			mumble.addElement(bumble.output());
			connects.addElement(mumble);
		}
		removeInstance(currentModel(), instances);
		if (undop == true) {
			Vector undoArgs = new Vector();
			undoArgs.addElement(instances);
			undoArgs.addElement(connects);
			selectedWindow().modelPane().doAction("removeElement", undoArgs);
		}
	}

	/**
	 * Refreshes the peer after the inherited rename so its label shows the new name.
	 */
	public void rename(Model model, Instance instance, String name, boolean logp) {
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
	 * Adds to a process's children from its current links: for each direct-influence child, the
	 * entity owning the influenced quantity attribute (its first parent); for each rate child,
	 * that rate's direct-influence outputs and their owning entities. Example: a process with a
	 * rate that drives a direct influence onto an entity's quantity gains that influence and that
	 * entity.
	 */
	public void rechildProcess(Model model, Instance process) {
		for (Enumeration enumeration = process.childInstances().elements(); enumeration
				.hasMoreElements();) {
			Instance r = (Instance) enumeration.nextElement();
			if (r.typep("DIRECTINFLUENCE")) {
				Instance out = (Instance) model.findInstance(r.output());
				if (out != null && out.typep("QUANTITY-ATTRIBUTE")
						&& !out.parentInstances().isEmpty()) {
					Instance entity = (Instance) out.parentInstances().elementAt(0);
					process.addChild(entity);
				}
			} else if (r.typep("RATE")) {
				for (Enumeration enum2 = r.causalOutputs().elements(); enum2
						.hasMoreElements();) {
					Instance r2 = (Instance) enum2.nextElement();
					if (r2.typep("DIRECTINFLUENCE")) {
						process.addChild(r2);
						Instance out = (Instance) model.findInstance(r2.output());
						if (out != null && out.typep("QUANTITY-ATTRIBUTE")
								&& !out.parentInstances().isEmpty()) {
							Instance entity = (Instance) out.parentInstances()
									.elementAt(0);
							process.addChild(entity);
						}
					}
				}
			}
		}
	}

	/**
	 * Reconnects a relationship and keeps parent-child groupings in step. It first undoes the
	 * groupings of the current link: a direct influence from a process is removed, with its output
	 * and the output's entity, from the process's children, which rechildProcess then rebuilds; an
	 * indirect influence leaves its first parent. It then adds groupings for the new ends, links
	 * through the inherited connect, and rechecks and refreshes the relationship and each non-null
	 * end. Undo and redo pass null for a side they leave empty.
	 */
	public Instance connect(Model model, Instance relationship, Instance source,
			Instance target) {
		Instance result = null;

		Instance mumble = null;

		if (relationship.input() != null && !relationship.input().equalsIgnoreCase("")) {
			mumble = (Instance) model.findInstance(relationship.input());
			if (mumble != null) {
				if (relationship.typep("DIRECTINFLUENCE") && mumble.typep("PROCESS")) {
					mumble.removeChild(relationship);
					mumble.removeChild(model.findInstance(relationship.output()));
					Instance out = (Instance) model.findInstance(relationship
							.output());
					if (out != null && out.typep("QUANTITY-ATTRIBUTE")
							&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance) out.parentInstances().elementAt(0);
						mumble.removeChild(entity);
					}
					rechildProcess(model, mumble);
				}
			} else {
				// Unresolved ends are only logged; the reconnection carries on.
				QRGutils
						.debug(
								"Classroom.connect",
								"Could not find input during disconnect. input="
										+ relationship.input());
			}
		}
		if (relationship.output() != null
				&& !relationship.output().equalsIgnoreCase("")) {
			mumble = (Instance) model.findInstance(relationship.output());
			if (mumble == null) {
				QRGutils
						.debug(
								"Classroom.connect",
								"Could not find output during disconnect. output="
										+ relationship.output());
			}
		}

		if (relationship.typep("INDIRECTINFLUENCE")) {
			// detach from the previous parent before reconnecting
			if (!relationship.parentInstances().isEmpty()) {
				Instance e1 = (Instance) relationship.parentInstances().elementAt(0);
				e1.removeChild(relationship);
			}
		}

		// A process gaining a rate takes that rate's direct influences, and their entities, as
		// children.
		if (relationship.typep("HAS-ATTRIBUTE") && source != null
				&& source.typep("PROCESS") && target != null && target.typep("RATE")) {
			for (Enumeration enumeration = target.causalOutputs().elements(); enumeration
					.hasMoreElements();) {
				Instance r = (Instance) enumeration.nextElement();
				if (r.typep("DIRECTINFLUENCE")) {
					source.addChild(r);
					Instance out = (Instance) model.findInstance(r.output());
					if (out != null && out.typep("QUANTITY-ATTRIBUTE")
							&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance) out.parentInstances().elementAt(0);
						source.addChild(entity);
					}
				}
			}
		}

		// An entity gaining a quantity attribute takes the direct influences feeding it, resolved
		// from ids, and their entities, as children.
		if (relationship.typep("HAS-ATTRIBUTE") && source != null
				&& source.typep("ENTITY") && target != null
				&& target.typep("QUANTITY-ATTRIBUTE")) {
			for (Enumeration enumeration = target.causalInputs().elements(); enumeration
					.hasMoreElements();) {
				Instance r = (Instance) model.findInstance((String) enumeration
						.nextElement());
				if (r != null && r.typep("DIRECTINFLUENCE")) {
					source.addChild(r);
					Instance out = (Instance) model.findInstance(r.output());
					if (out != null && out.typep("QUANTITY-ATTRIBUTE")
							&& !out.parentInstances().isEmpty()) {
						Instance entity = (Instance) out.parentInstances().elementAt(0);
						source.addChild(entity);
					}
				}
			}
		}

		// attach the indirect influence to the entity shared by both of its ends
		if (relationship.typep("INDIRECTINFLUENCE") && source != null
				&& source.typep("QUANTITY-ATTRIBUTE")
				&& !source.parentInstances().isEmpty() && target != null
				&& target.typep("QUANTITY-ATTRIBUTE")
				&& !target.parentInstances().isEmpty()) {
			// With e1 and e2 the entities owning each end: a shared entity takes the influence; if
			// one is the other's parent, that parent takes it; if both have the same parent, that
			// parent takes it; otherwise no entity does.
			Instance e1 = (Instance) source.parentInstances().elementAt(0);
			Instance e2 = (Instance) target.parentInstances().elementAt(0);
			if (e1 == e2) {
				e1.addChild(relationship);
			} else {
				Instance e3 = null;
				if (!e1.parentInstances().isEmpty())
					e3 = (Instance) e1.parentInstances().elementAt(0);
				Instance e4 = null;
				if (!e2.parentInstances().isEmpty())
					e4 = (Instance) e2.parentInstances().elementAt(0);
				if (e1 == e4) {
					e1.addChild(relationship);
				} else if (e2 == e3) {
					e2.addChild(relationship);
				} else if (e4 != null && e4 == e3) {
					e4.addChild(relationship);
				}
			}
		}
		result = super.connect(model, relationship, source, target);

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
	 * Places a relationship from its definition at x,y without an undo entry of its own, sets its
	 * orientation, swaps the ends when they came in reverse, then connects and, when undop is
	 * true, pushes one "addConnect" action. HAS-ATTRIBUTE wants the entity first, HAS-PARTICIPANT
	 * the process first, PARTICIPATESIN the non-process first; a swap beeps and flips the peer to
	 * match.
	 */
	public Instance connect(Model model, Definition relationship, Instance independent, Instance dependent, int x, int y, int orientation, boolean undop) {
		Vector result = addDefinition(model, relationship, x, y, true, false);
		Instance instance = (Instance) result.elementAt(0);
		PeerElement peerElement = (PeerElement) instance.peer();
		boolean flip_p = false;
		// The orientation returned by the peer replaces the one passed in, so the undo record
		// holds the value actually applied.
		orientation = peerElement.orientation(orientation);

		// swap the ends when they were connected in the wrong direction
		if (relationship.typep("HAS-ATTRIBUTE")) {
			if (!independent.typep("ENTITY") && dependent.typep("ENTITY")) {
				Instance foo = independent;
				independent = dependent;
				dependent = foo;
				flip_p = true;
			}
		} else if (relationship.typep("HAS-PARTICIPANT")) {
			if (!independent.typep("PROCESS") && dependent.typep("PROCESS")) {
				Instance foo = independent;
				independent = dependent;
				dependent = foo;
				flip_p = true;
			}
		} else if (relationship.typep("PARTICIPATESIN")) {
			if (independent.typep("PROCESS") && !dependent.typep("PROCESS")) {
				Instance foo = independent;
				independent = dependent;
				dependent = foo;
				flip_p = true;
			}
		}
		connect(model, instance, independent, dependent);
		if (flip_p) {
			QRGutils.beep();
			((PeerElement) instance.peer()).flip();
		}
		// The recorded ends are those after any swap.
		if (undop == true) {
			Vector undoArgs = new Vector();
			undoArgs.addElement(relationship);
			undoArgs.addElement(instance);
			undoArgs.addElement(peerElement);
			undoArgs.addElement(independent);
			undoArgs.addElement(dependent);
			undoArgs.addElement(new Integer(x));
			undoArgs.addElement(new Integer(y));
			undoArgs.addElement(new Integer(orientation));
			selectedWindow().modelPane().doAction("addConnect", undoArgs);
		}
		return instance;
	}

	/**
	 * about, help and shortcutHelp each open the shared browser window at a fixed size, centered,
	 * on a page under resources/help/.
	 */
	public void about() {
		browser().setTitle("About " + QRGutils.projectName() + " v"
						+ QRGutils.projectVersion());
		browser().setSize(340, 400);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "about.html");
	}

	public void help() {
		browser().setTitle("VModel Help");
		browser().setSize(800, 600);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "index.htm");
	}

	public void shortcutHelp() {
		browser().setTitle("VModel Help");
		browser().setSize(800, 600);
		browser().setLocation(QRGutils.center(browser().getSize()));
		browser().gotoPage(QRGutils.QRGroot() + "resources/help/", "keys.htm");
	}

	/**
	 * Plays a clap on a successful simulation when SOUND is on; the result passes through
	 * unchanged.
	 */
	public boolean simulate(Model model) {
		boolean result = super.simulate(model);
		if (result == true) {
			if (VModel.preferences().getBoolean("SOUND")) {
				SoundCache.playSound("CLAP.au");
			}
		}
		return result;
	}

	/**
	 * Compares the output's predicted state with the effect the inherited method computed and
	 * plays a sound when SOUND is on: a computer sound with no prediction, a cheer on a
	 * case-insensitive match, a buzzer otherwise. Whenever the output resolves, the calling thread
	 * then sleeps 2.5 seconds; an unresolved output returns at once.
	 */
	public String getEffect(Model model, Instance instance) {
		String result = super.getEffect(model, instance);
		Instance relationship = instance;
		Instance inputInstance = model.findInstance(instance.input());
		Instance outputInstance = model.findInstance(instance.output());
		if (outputInstance != null) {
			String prediction = outputInstance.predictedState();
			if (prediction.equals("") || prediction.equalsIgnoreCase("UNKNOWN")) {
				if(VModel.preferences().getBoolean("SOUND")) {
					SoundCache.playSound("computer.au");
				}
				try {
					Thread.sleep(2500);
				} catch (Exception e) {
					QRGutils.debug("Classroom.getEffect", "not sleeping");
					QRGutils.debugStackTrace(e);
				};
			} else {
				//Your prediction exists.  
				if (prediction.equalsIgnoreCase(result)) {
					//Your prediction matches the result
					// You guessed right
					if(VModel.preferences().getBoolean("SOUND")) {
						SoundCache.playSound("CHEER.au");
					}
				} else {
					// You guessed wrong
					if(VModel.preferences().getBoolean("SOUND")) {
						SoundCache.playSound("Buzzer.au");
					}
				}
				try {
					Thread.sleep(2500);
				} catch (Exception e) {
					QRGutils.debug("Classroom.getEffect", "not sleeping");
					QRGutils.debugStackTrace(e);
				};
			}
		}
		return result;
	}

	/**
	 * Flags a new library definition with ONTDELETABLE and NOONTHELP, then picks a user ontology
	 * by type in the order process, substance, multiple thing, thing, entity, model, attribute,
	 * falling back to myLibrary; an instance passing several tests goes to the first. That
	 * ontology is reloaded in myLibrary and both library trees are expanded. Nothing changes when
	 * the inherited method returns null.
	 */
	public Definition addToLibrary(Model model, Instance instance) {
		Definition result = super.addToLibrary(model, instance);

		if (result != null) {
			result.set("ONTDELETABLE", true);
			result.set("NOONTHELP", true);
			Ontology ontology = null;
			if (instance.typep("PROCESS")) {
				ontology = myProcesses();
			} else if (instance.typep("SUBSTANCE")) {
				ontology = mySubstances();
			} else if (instance.typep("MULTIPLETHING")) {
				ontology = myMultipleThings();
			} else if (instance.typep("THING")) {
				ontology = myThings();
			} else if (instance.typep("ENTITY")) {
				ontology = myEntities();
			} else if (instance.typep("MODEL")) {
				ontology = myModels();
			} else if (instance.typep("ATTRIBUTE")) {
				ontology = myAttributes();
			} else {
				ontology = myLibrary();
			}
			if (ontology != null) {
				myLibrary().reload(ontology);
				Librarian.expandTree(Librarian.selectedTree());
				Librarian.expandTree(Librarian.libraryJTree());
			}
		}
		return result;
	}
}

/**
 * Window adapter that keeps the Classroom its window events are meant for.
 */
class ClassroomWindowAdapter extends WindowAdapter {
	public ClassroomWindowAdapter(Classroom vmi) {
		super();
		target(vmi);
	}

	protected Classroom target = null;

	public Classroom target() {
		return target;
	}

	public Classroom target(Classroom t) {
		return target = t;
	}
}

/**
 * Closing the main window runs the controller's quit, which saves preferences and user libraries;
 * go() registers this listener on the frame.
 */
class ClassroomWindowListener extends ClassroomWindowAdapter {
	public ClassroomWindowListener(Classroom vmi) {
		super(vmi);
	}

	public void windowClosing(WindowEvent et) {
		target().quit();
	}
}
