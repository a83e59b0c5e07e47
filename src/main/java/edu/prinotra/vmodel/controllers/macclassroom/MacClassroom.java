/*
 * Runs the classroom modelling application's main window and acts as the VModel controller that
 * the rest of the program calls back into. The constructor registers the object through init();
 * go() then builds the frame, toolbars, desktop of model windows and side panel, runs doLogin() to
 * load the project library and personal libraries, and enables the widgets. Toolbar buttons,
 * keyboard shortcuts and menu actions all go through one set of methods: save/load (XML plus a CML
 * copy, behind a modal progress dialog), undo/redo (replaying ModelPane action records),
 * copy/cut/paste, image and web-page export, coach help text and threaded simulation. The current
 * model, the selected window, the desktop, the open-windows combo model and the window-placement
 * counters are static, so every controller instance reads and writes the same values. Most widgets
 * and dialogs are created lazily by their getters, and the code reaches them through those getters
 * rather than through the fields.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.CMLio;
import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGfilefilter;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.utils.XMLio;
import edu.prinotra.vmodel.ClassroomOntology;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.QPontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.LoginWizard;
import edu.prinotra.vmodel.controllers.common.SoundCache;
import edu.prinotra.vmodel.controllers.common.VModelStatusBar;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Peer;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.VModelPreferences;
import edu.prinotra.vmodel.controllers.common.PNM;
import edu.prinotra.vmodel.controllers.common.TIFF;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Extends VModel, so the model operations overridden below (connect, addInstance, removeInstance,
 * addDefinition, makeInstance and the rest) add diagram work around the superclass behaviour. Many
 * overrides need a selected window, because they add or remove peers in its component pane.
 */
public class MacClassroom
    extends VModel
    implements Controller {

  /**
   * Each toolbar button field stays null until its getter creates it with an icon, a tooltip and
   * an action listener; updateWidgets and go() reach the buttons only through those getters.
   */
  protected JButton coachButton = null;

  protected JButton newModelButton = null;

  protected JButton openButton = null;

  protected JButton saveButton = null;

  protected JButton saveasButton = null;

  protected JButton notesButton = null;

  protected JButton printButton = null;

  protected JButton printPreviewButton = null;

  protected JButton undoButton = null;

  protected JButton redoButton = null;

  protected JButton selectButton = null;

  protected JButton deleteButton = null;

  protected JButton copyButton = null;

  protected JButton cutButton = null;

  protected JButton pasteButton = null;

  protected JButton groupButton = null;

  protected JButton addToLibraryButton = null;

  protected JButton addGroupToLibraryButton = null;

  /**
   * Keyboard shortcuts for the main frame.
   */
  public static class FrameKeyAdapter extends KeyAdapter {
    /**
     * The controller whose methods the keys call; it is fixed when the adapter is constructed.
     */
    private final MacClassroom classroom;

    /**
     * Each key is tested in its own if rather than an else-if chain, so one event can only trigger
     * the branch for its own key code. Delete, save and the undo/redo keys beep instead of acting
     * when no model is open.
     */
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        if (classroom.currentModel() != null) {
          classroom.delete(true);
        } else {
          QRGutils.beep();
        }
      }
      // F1 alone opens the general help page, and Shift+F1 opens the keyboard shortcut page.
      if (e.getKeyCode() == KeyEvent.VK_F1) {
        if (e.isShiftDown()) {
          classroom.shortcutHelp();
        } else {
          classroom.help();
        }
      }
      // F4 quits only while Meta or Control is held; F4 pressed on its own does nothing here.
      if (e.getKeyCode() == KeyEvent.VK_F4
          && (e.isMetaDown() || e.isControlDown())) {
        classroom.quit();
      }
      // Escape never closes a dialog or a window here; it only beeps and shows a warning.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        QRGutils.beep();
        QRGutils.warn("", "There is no escape from VModel!!");
      }
      // Q, O, N and S accept either Meta or Control as the modifier, so the same handler serves
      // both keyboard conventions.
      if (e.getKeyCode() == KeyEvent.VK_Q
          && (e.isMetaDown() || e.isControlDown())) {
        classroom.quit();
      }
      if (e.getKeyCode() == KeyEvent.VK_O
          && (e.isMetaDown() || e.isControlDown())) {
        classroom.load();
      }
      if (e.getKeyCode() == KeyEvent.VK_N
          && (e.isMetaDown() || e.isControlDown())) {
        classroom.makeModel();
      }
      if (e.getKeyCode() == KeyEvent.VK_S
          && (e.isMetaDown() || e.isControlDown())) {
        if (classroom.currentModel() != null) {
          classroom.save();
        } else {
          QRGutils.beep();
        }
      }
      // Undo and redo are reached by clicking the toolbar buttons, so the keys run exactly the
      // same listener code as the buttons.
      if (e.getKeyCode() == KeyEvent.VK_Z
          && (e.isMetaDown() || e.isControlDown())) {
        // Shift reverses the direction: redo instead of undo
        if (e.isShiftDown()) {
          if (classroom.currentModel() != null) {
            classroom.redoButton().doClick();
          } else {
            QRGutils.beep();
          }
        } else if (classroom.currentModel() != null) {
          classroom.undoButton().doClick();
        } else {
          QRGutils.beep();
        }
      }
    }

    /**
     * The adapter keeps only this reference; frameKeyAdapter() creates a single instance per
     * controller.
     */
    public FrameKeyAdapter(MacClassroom classroom) {
      this.classroom = classroom;
    }
  }

  /**
   * Only logs a debug message. It does not set self or vmodel and does not run init(), so an
   * object built this way is never registered as the controller.
   */
  public MacClassroom() {
    QRGutils.debug("Wrong Constructor Called!!!!!!!!!");
  }

  /**
   * Creates a new instance
   */
  public MacClassroom(VModel v) {
    // self and vmodel are stored before init() runs, and init() then registers this object as the
    // controller.
    self(this);
    vmodel(v);
    init();
  }

  /**
   * Reference to this same object, set by the constructor through self(this).
   */
  protected MacClassroom self = null;

  public MacClassroom self() {
    return self;
  }

  public MacClassroom self(MacClassroom c) {
    self = c;
    return c;
  }

  /**
   * The VModel given to the constructor. It is kept beside this object, which is itself a VModel
   * subclass.
   */
  protected VModel vmodel = null;

  public VModel vmodel() {
    return vmodel;
  }

  public VModel vmodel(VModel v) {
    vmodel = v;
    return v;
  }

  /**
   * Static, so every instance shares one selected window; the instance accessors selectedWindow()
   * and selectedWindow(w) read and write this field.
   */
  protected static ModelFrame selectedWindow = null;

  /**
   * Static current model shared across instances. Nearly every action starts by checking it for
   * null, and updateWidgets enables most buttons only when it is set.
   */
  protected static Model currentModel = null;

  protected HTMLbrowser browser = null;

  /**
   * Created on first use and then reused for the about page, the help pages and the exported web
   * page.
   */
  public HTMLbrowser browser() {
    if (browser == null) {
      browser = new HTMLbrowser();
    }
    return browser;
  }

  /**
   * Passed to the side panel in go() as its "Ask Doc V." coach page.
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

  public Ontology selectedOntology() {
    return selectedOntology;
  }

  /**
   * Shows the ontology's documentation on the status bar only for a non-null ontology; setting
   * null clears the selection and leaves the status bar as it was.
   */
  public Ontology selectedOntology(Ontology o) {
    if (o != null) {
      VModelStatusBar.showText(o.documentation());
    }
    selectedOntology = o;
    return o;
  }

  /**
   * selectedModel is an alias for the static current model, in both its getter and setter form.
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
   * Shows the definition's documentation on the status bar only when the definition is non-null,
   * in the same way as selectedOntology.
   */
  public Definition selectedDefinition(Definition e) {
    if (e != null) {
      VModelStatusBar.showText(e.documentation());
    }
    selectedDefinition = e;
    return e;
  }

  /**
   * Holds the tree that doLogin gets back from adding the personal library to the side panel.
   */
  protected JTree myOntologyTree = null;

  public JTree myOntologyTree() {
    return myOntologyTree;
  }

  public JTree myOntologyTree(JTree t) {
    myOntologyTree = t;
    return t;
  }

  protected JPanel modeler = null;

  /**
   * Built on first use with a BorderLayout; go() places the toolbars to the north and the desktop
   * scroll pane in the centre.
   */
  public JPanel modeler() {
    if (modeler == null) {
      modeler = new JPanel(new BorderLayout());
    }
    return modeler;
  }

  /**
   * Public and null until go() creates the frame. Dialogs such as the file chooser and the save
   * progress dialog use it as their owner.
   */
  public JFrame frame = null;

  public JFrame frame() {
    return frame;
  }

  public JFrame frame(JFrame f) {
    frame = f;
    return f;
  }

  /**
   * Created with the controller, before any frame exists, so status text can be shown as soon as a
   * selection changes.
   */
  protected VModelStatusBar statusbar = new VModelStatusBar();

  public VModelStatusBar statusbar() {
    return statusbar;
  }

  public VModelStatusBar statusbar(VModelStatusBar s) {
    statusbar = s;
    return s;
  }

  protected Image icon = null;

  public Image icon() {
    return icon;
  }

  public Image icon(Image i) {
    icon = i;
    return i;
  }

  protected VModelMenuBar menubar = null;

  /**
   * Created on first use; updateWidgets forwards to it every time the toolbar state is refreshed.
   */
  public VModelMenuBar menubar() {
    if (menubar == null) {
      menubar(new VModelMenuBar());
    }
    return menubar;
  }

  public VModelMenuBar menubar(VModelMenuBar m) {
    menubar = m;
    return m;
  }

  protected VModelSplitPane splitpane = null;

  /**
   * Created on first use. go() puts the modeler on the left and the side panel on the right, and
   * doLogin may restore the saved divider position.
   */
  public VModelSplitPane splitpane() {
    if (splitpane == null) {
      splitpane(new VModelSplitPane());
    }
    return splitpane;
  }

  public VModelSplitPane splitpane(VModelSplitPane s) {
    splitpane = s;
    return s;
  }

  /**
   * Not lazy: it stays null until go() creates it, so realizeProject, doLogin and the coach button
   * all need go() to have run first.
   */
  protected VModelSidePanel sidepanel = null;

  public VModelSidePanel sidepanel() {
    return sidepanel;
  }

  public VModelSidePanel sidepanel(VModelSidePanel s) {
    sidepanel = s;
    return s;
  }

  protected VModelPreferencesDialog preferencesDialog = null;

  /**
   * Created on first request and reused afterwards.
   */
  public VModelPreferencesDialog preferencesDialog() {
    if (preferencesDialog == null) {
      preferencesDialog = new VModelPreferencesDialog();
    }
    return preferencesDialog;
  }

  protected ModelOverviewDialog modelOverview = null;

  /**
   * Created on first request; the print preview button calls its showPreview().
   */
  public ModelOverviewDialog modelOverview() {
    if (modelOverview == null) {
      modelOverview = new ModelOverviewDialog();
    }
    return modelOverview;
  }

  /**
   * Set only by copy(), which replaces it with a new Definition each time. While it is null,
   * updateWidgets keeps the paste button disabled.
   */
  public Definition clipboard = null;

  /**
   * Sound names; several of them appear twice in the list.
   */
  protected final String[] splashSounds = {
      "ohyeah",
      "Dragnet",
      "Fanfare",
      "tmorow",
      "20th_cent",
      "ohyeah",
      "asset",
      "CavalryCall",
      "Dragnet",
      "Fanfare",
      "tmorow",
      "20th_cent",
      "asset",
      "CavalryCall",
      };

  /**
   * Recomputes the enabled state of every toolbar button from three facts: a model exists, a
   * window is selected with a non-empty selection, and the clipboard is set. For example, with a
   * model open, one element selected and an empty undo stack, undo is off and delete, copy, cut
   * and add-to-library are on. Paste is on only after a copy.
   */
  public void updateWidgets() {
    boolean modelexists = currentModel() != null;
    // Evaluates to false when no window is selected, so the selection-dependent buttons are
    // disabled even if a model somehow exists.
    boolean elementselected =
        selectedWindow() != null
        && !selectedWindow().modelPane().selectedComponents().isEmpty();
    // The coach icon is refreshed first, from the current model's MODE and its bug count.
    updateCoachButton();
    newModelButton().setEnabled(true);
    coachButton().setEnabled(modelexists);
    openButton().setEnabled(true);
    saveButton().setEnabled(modelexists);
    saveasButton().setEnabled(modelexists);
    notesButton().setEnabled(modelexists);
    printButton().setEnabled(modelexists);
    printPreviewButton().setEnabled(modelexists);
    // Undo and redo follow the selected window's own stacks. This line and the add-to-library test
    // below assume that a window is selected whenever a model is current.
    undoButton().setEnabled(
        modelexists && !selectedWindow().modelPane().undoStack().empty());
    redoButton().setEnabled(
        modelexists && !selectedWindow().modelPane().redoStack().empty());
    selectButton().setEnabled(modelexists);
    // Delete, copy and cut need both a model and at least one selected element.
    deleteButton().setEnabled(modelexists && elementselected);
    copyButton().setEnabled(modelexists && elementselected);
    cutButton().setEnabled(modelexists && elementselected);
    pasteButton().setEnabled(modelexists && clipboard != null);
    groupButton().setEnabled(modelexists);
    // Adding a single element to the library needs exactly one selected element; the group version
    // below accepts one or more.
    addToLibraryButton().setEnabled(
        modelexists
        && (selectedWindow().modelPane().selectedComponents().size() == 1));
    addGroupToLibraryButton().setEnabled(modelexists && elementselected);
    // The group button's icon reflects the model's UNSKINNED flag, so it matches the model that
    // has just become current.
    if (currentModel() != null) {
      boolean b = currentModel().getBoolean("UNSKINNED");
      if (b) {
        groupButton().setIcon(ImageCache.getImage("groupless.gif"));
      } else {
        groupButton().setIcon(ImageCache.getImage("group.gif"));
      }
    }
    // The menu bar and the selected window refresh their own widgets after the toolbar.
    menubar().updateWidgets();
    if (selectedWindow() != null) {
      selectedWindow().updateWidgets();
    }
  }

  /**
   * Starts a MacClassroom$1 thread with this controller; an exception while creating or starting
   * it is caught and nothing more happens.
   */
  public void printModel() {
    try {
      Thread t = new MacClassroom$1(this);
      t.start();
    } catch (Exception e) {
    }
  }

  /**
   * Static flag set at the end of init(); doLogin polls it before opening the login wizard.
   */
  public static boolean initDone = false;

  /**
   * Chooses the coach button image from the current model. No model gives a fixed image; MODE 0
   * gives one image; MODE 1 and any other MODE choose by comparing the bug count with the instance
   * count. For example, MODE 1 with 3 bugs and 5 instances selects coach-b-c-l.gif, with no
   * rollover image.
   */
  public void updateCoachButton() {
    Model model = currentModel();
    String coachImage = "";
    String coachrolloverImage = null;
    if (model == null) {
      coachImage = "coach-lb.gif";
    } else if (model.getInt("MODE") == 0) {
      coachImage = "coach-t-h-l.gif";
      coachrolloverImage = "32_wink_target.gif";
    } else if (model.getInt("MODE") == 1) {
      // In MODE 1 an empty bugs list gives the image with a rollover; at least as many bugs as
      // instances gives the second image; any smaller non-zero count gives the third.
      if (model.bugs().isEmpty()) {
        coachImage = "coach-b-h-l.gif";
        coachrolloverImage = "32_wink_builder.GIF";
      } else if (!model.bugs().isEmpty()
          && model.bugs().size() >= model.instances().size()) {
        coachImage = "coach-b-a-l.gif";
      } else {
        coachImage = "coach-b-c-l.gif";
      }
    } else { // Einstein
      // The remaining modes use the same three-way test: no bugs, fewer bugs than instances,
      // otherwise.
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
    // The rollover is cleared whenever the chosen state has none. Otherwise the rollover image
    // left by an earlier state would keep showing.
    if (coachrolloverImage != null) {
      coachButton().setRolloverIcon(ImageCache.getImage(coachrolloverImage));
    } else {
      coachButton().setRolloverIcon(null);
    }
  }

  /**
   * Registers this object as the controller, assigns icon names to the personal ontologies, plays
   * the start-up sound and builds the ontology. initDone is set last, so doLogin does not continue
   * until all of this has run.
   */
  public void init() {
    controller(this);
    // Things, multiple things and substances share the entity icon; models, processes and
    // attributes each get their own.
    myModels().icon("IconModel");
    myProcesses().icon("IconProcess");
    myEntities().icon("IconEntity");
    myThings().icon("IconEntity");
    myMultipleThings().icon("IconEntity");
    mySubstances().icon("IconEntity");
    myAttributes().icon("IconAttribute");
    SoundCache.playSound("fanfare.au");
    ontology();
    initDone = true;
  }

  /**
   * Fallback library, built once per controller and reused if realizeProject runs again.
   */
  Ontology qpOntology = null;

  /**
   * Shows the project's background page in the project panel and loads the project's library from
   * its folder. When that load returns null, it uses a built-in ontology instead and writes it to
   * disk if no library file exists yet. The library is then added to the side panel and set as the
   * project ontology. Needs project() to be loaded and the side panel to exist.
   */
  public void realizeProject() {

    sidepanel().projectPanel().gotoPage(
        QRGutils.QRGroot() + "resources/help/",
        project().getBackground());

    // The library path is QRGroot + resources/projects/ + the project folder + the project's
    // LIBRARY value, concatenated with no separator added between them.
    Ontology library =
        (Ontology)XMLio.load(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY"));

    QRGutils.debug("MacClassroom.realizeProject",
        "project file = " + VModel.preferences().getString("PROJECT")
        + QRGutils.eol() + QRGutils.eol());

    // A null result covers both a missing file and one that could not be read. In the second case
    // the fallback is used, but the existing file is left on disk because of the exists() test
    // below.
    if (library == null) {
      // The comparison ignores case, so "CLASSROOM.VMP" also gets the classroom ontology; any
      // other project name gets the QP ontology.
      if (qpOntology == null) {
        // The classroom project gets its own ontology, all others the QP one
        if (VModel.preferences().getString("PROJECT").equalsIgnoreCase(
            "classroom.vmp")) {
          qpOntology = new ClassroomOntology();
        } else {
          qpOntology = new QPontology();
        }
      }
      library = qpOntology;
      File file =
          new File(
              QRGutils.QRGroot()
              + "resources/projects/"
              + project().getFolder()
              + project().getString("LIBRARY"));
      // A new library file is written only when nothing exists at that path, so a file edited by
      // hand is never overwritten here.
      if (!(file.exists())) {
        // Construct a library file for the project from scratch
        XMLio.save(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY"),
            library);
        // The CML copy's name is the library path with ".cml" appended rather than swapped in; a
        // LIBRARY value of lib.xml gives lib.xml.cml.
        CMLio.save(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY")
            + ".cml",
            library);
      }
    }

    // The library goes into the side panel first and is then recorded as the project ontology.
    sidepanel().add(library);
    projectOntology(library);

  }

  /**
   * Sets the application icon from resources/icons, then preloads a fixed list of images into
   * ImageCache by name. The names are in upper case, and some carry no extension.
   */
  public void loadImages() {
    icon(
        QRGutils.getImage(
            QRGutils.QRGroot()
            + "resources/icons/"
            + "vmodel.gif"));

    VModel.preferences().getString("BACKGROUNDIMAGE");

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
   * Runs the login sequence after go() has built the window. It waits for init, runs the login
   * wizard, applies the look and feel, titles the frame with the user id, loads the project and
   * its library, loads the user's models and saved personal libraries, restores the divider, and
   * finally shows the frame.
   */
  public void doLogin() {

    // Polls once a second until init() has set the static flag. An interrupt is caught and the
    // loop simply keeps polling.
    while (!initDone) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }
    }

    new LoginWizard(
        frame(),
        VModel.preferences(),
        true);

    // Switching to the system look and feel happens after go() has already built the components,
    // and Swing does not restyle existing components on its own.
    if (VModel.preferences().getBoolean("SYSTEMLOOK")) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Appends the user id to whatever title go() set, for example "X : student1" for a title of X
    // and a USERID of student1.
    frame().setTitle(
        frame().getTitle()
        + " : "
        + VModel.preferences().getString("USERID"));

    String projectfile = VModel.preferences().getString("PROJECT");

    // An empty PROJECT skips loadProject, but realizeProject still runs with whatever project()
    // returns.
    if (!projectfile.equals("")) {
      loadProject(QRGutils.QRGroot() + "resources/projects/" + projectfile);
    }

    // The project library has to be in the side panel before the personal libraries are added
    // below it.
    realizeProject();

    loadMyModels();

    // On a new login the freshly built personal ontologies are kept; otherwise each is replaced by
    // the copy stored under the same name that quit() saves under.
    if (!VModel.preferences().getBoolean("newLogin")) {
      myProcesses((Ontology)Ontology.load("myProcesses"));
      myEntities((Ontology)Ontology.load("myEntities"));
      myThings((Ontology)Ontology.load("myThings"));
      myMultipleThings((Ontology)Ontology.load("myMultipleThings"));
      mySubstances((Ontology)Ontology.load("mySubstances"));
      myAttributes((Ontology)Ontology.load("myAttributes"));
    }

    myOntologyTree(sidepanel().add(myLibrary()));

    // The stored divider position is applied only for a returning user and only when it is
    // positive, so 0 keeps the go() default of 200 pixels from the right edge.
    if (VModel.preferences().getBoolean("LOGGED-IN-BEFORE")) {
      int loc = VModel.preferences().getInt("DIVIDER-LOCATION");
      if (loc > 0) {
        splitpane().setDividerLocation(loc);
      }
      splitpane().getRightComponent().doLayout();
    }

    sidepanel().librarian().sound(
        VModel.preferences().getBoolean("SOUND"));
    // The frame stays hidden through the whole of go() and login and becomes visible only here.
    frame().setVisible(true);
    // The flag is set only after this login's setup is done, so the first session always starts
    // with the default divider.
    if (VModel.preferences().getBoolean("LOGGED-IN-BEFORE") == false) {
      VModel.preferences().set("LOGGED-IN-BEFORE", true);
    }
  }

  /**
   * Static list of listeners registered through any ComboModel. It outlives comboModel(null)
   * resets, because the list is not a member of the model object.
   */
  protected static Vector listDataListeners = null;

  public static Vector listDataListeners() {
    if (listDataListeners == null) {
      listDataListeners = new Vector();
    }
    return listDataListeners;
  }

  /**
   * Static, created on demand. add() and closeModelAux set it to null so that the next
   * comboModel() call builds a fresh model for the open-windows combo.
   */
  protected static ComboModel comboModel = null;

  public static ComboModel comboModel() {
    if (comboModel == null) {
      comboModel = new ComboModel();
    }
    return comboModel;
  }

  /**
   * An instance method that writes the shared static field.
   */
  public ComboModel comboModel(ComboModel c) {
    comboModel = c;
    return c;
  }

  /**
   * Static combo listing the open model windows, created by openWindows().
   */
  protected static JComboBox openWindows = null;

  /**
   * Rebuilds the personal model list from the user's models folder. Every .xml file that loads as
   * a Definition is tagged with its name and full path and added to myModels; files that fail to
   * load are skipped.
   */
  public void loadMyModels() {
    String path = QRGutils.makeUserPath("models");
    File dir = null;
    Definition definition = null;
    String[] files = null;
    QRGfilefilter fileFilter = new QRGfilefilter();

    dir = new File(path);
    // Creating the folder first means list() has a directory to read, since File.list returns null
    // when its path is not a directory.
    dir.mkdirs();
    fileFilter.suffix("xml");
    files = dir.list(fileFilter);

    for (int i = 0; i < files.length; i++) {
      // The file name is appended to path as it is, with no separator added between them.
      definition = (Definition)XMLio.load(path + files[i]);
      if (definition == null) {
        continue;
      }
      // The library offers to open a model whose name is its file, and the opened model saves
      // back to that file.
      definition.set("FILE", files[i]);
      definition.set("FILEPATH", path + files[i]);
      // Models appear in the order File.list returns the names.
      myModels().add(definition);
    }

  }



    /**
     * Renders each open internal frame in the combo by its title and frame icon; the selected row
     * is drawn white on blue and the others black on white.
     */
    public static class ComboRenderer extends JLabel implements ListCellRenderer {

        public ComboRenderer() {
            // JLabel is transparent by default, so without this the row backgrounds below would
            // not be painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(
                                   JList list,
                                   Object value,
                                   int index,
                                   boolean isSelected,
                                   boolean cellHasFocus) {
            // A null value keeps the text and icon from the previous call and changes only the
            // colours.
            if (value != null) {
                setText( ((JInternalFrame)value).getTitle() );
                setIcon( ((JInternalFrame)value).getFrameIcon() );
           }
            setBackground(isSelected ? Color.blue : Color.white);
            setForeground(isSelected ? Color.white : Color.black);

           return this;
        }
    }
    
      /**
       * Builds the combo once over the shared combo model. Later window changes replace only its
       * model, and closeModelAux also resets the renderer.
       */
      public JComboBox openWindows() {
        if (openWindows==null) {
            openWindows= new JComboBox(comboModel()) ;
            // Set here because a plain renderer would show the frames' toString text instead of
            // their titles.
            openWindows.setRenderer(new ComboRenderer());
            openWindows.setOpaque(true);
        }
        return openWindows;
    }    
    
    /* button panels
     * 
     */
    protected JToolBar toolbar=null;
    /**
     * Fixed in place, not floatable; go() fills it with the document and editing buttons.
     */
    public JToolBar toolbar() {
        if (toolbar==null) {
           toolbar=new JToolBar();  
           toolbar.setFloatable(false);
        }
        return toolbar;
    }  
    
    protected JToolBar toolbar2=null;
    /**
     * Second fixed toolbar; go() puts the "Selected Window" label and the open-windows combo in
     * it.
     */
    public JToolBar toolbar2() {
        if (toolbar2==null) {
           toolbar2=new JToolBar();  
           toolbar2.setFloatable(false);
        }
        return toolbar2;
    }  
    
    /**
     * Top area created by go(): the two toolbars sit in its centre and the coach button on its
     * right.
     */
    protected JPanel toppanel=null;
    public JPanel toppanel() {return toppanel;}
    public JPanel toppanel(JPanel j) {
        toppanel=j; 
        return j;
    }
    
    protected JPanel topleftpanel=null;
    public JPanel topleftpanel() {return topleftpanel;}
    public JPanel topleftpanel(JPanel j) {
        topleftpanel=j; 
        return j;
    }
    
    protected JPanel toprightpanel=null;
    public JPanel toprightpanel() {return toprightpanel;}
    public JPanel toprightpanel(JPanel j) {
        toprightpanel=j; 
        return j;
    }
    
     /* main window work area
     */
    protected static JDesktopPane desktop=new JDesktopPane() ;
    /**
     * The static desktop exists from class load. ComboModel, tiling and cascading all read the
     * frames directly from it.
     */
    public static JDesktopPane desktop() {return desktop;}
    public JDesktopPane desktop(JDesktopPane j) {
        desktop=j; 
        return j;
    }
    
    /**
     * Static scroll pane around the desktop; the size of each new window and its cascade limits
     * are taken from its size.
     */
    protected static JScrollPane desktopScrollPane=new JScrollPane() ;
    public static JScrollPane desktopScrollPane() {return desktopScrollPane;}
    public static JScrollPane desktopScrollPane(JScrollPane j) {
        desktopScrollPane=j; 
        return j;
    }
    /**
     * Writes the static field, so selecting a window through any instance changes it for all of
     * them.
     */
    public ModelFrame selectedWindow() {return selectedWindow;}
    public ModelFrame selectedWindow(ModelFrame w) {
        this.selectedWindow=w;
        return w;
    }
    public Model currentModel() {return currentModel;}
    /**
     * Also static. The undo/redo, save and export code all act on this model rather than on a
     * particular frame's model.
     */
    public Model currentModel(Model m) {
        this.currentModel=m;
        return m;
    }
     /* toolbar buttons
     * 
     */
      // alternates the coach button between showing the coach panel and the previous panel
      protected boolean stupidToggle=true ;
    /**
     * Runs the check that matches the model's MODE (0 target, 1 design, 2 all, any other design),
     * refreshes the context help, then switches the side panel. The first press and every press in
     * MODE 2 show the coach page. Otherwise MODE 1 opens the library unless its button is already
     * selected, and other modes open the project page. For example, three MODE 1 presses show
     * coach, then library, then coach.
     */
    public JButton coachButton() {
        if (coachButton==null) {
           coachButton=new JButton(ImageCache.getImage("coach-lb.gif"));
           coachButton.setToolTipText("Check your model.");
           coachButton.addActionListener( new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                 Model model=currentModel();
                 // Without a model the press does nothing at all, and stupidToggle keeps its
                 // value.
                 if (model!=null) {
                    int mode=model.getInt("MODE");
                    if (mode==0) {
                        checkModel(model,Model.CHECKTARGET,true);
                    } else if (mode==1) {
                        checkModel(model,Model.CHECKDESIGN,true);
                    } else if (mode==2) {
                        checkModel(model,Model.CHECKALL,true);
                    } else {
                        checkModel(model,Model.CHECKDESIGN,true); 
                    }
                    // The help text is rebuilt after the check, so it lists the problems the check
                    // has just found.
                    selectedWindow().modelPane().updateContextHelp() ;
                    if ((stupidToggle) || ((mode==2))) {
                        sidepanel().coachButton().doClick();
                    } else {
                         if ((mode==1) && (!sidepanel().librarian().libraryButton().isSelected()))
                               sidepanel().librarian().libraryButton().doClick() ;
                           else 
                              sidepanel().projectButton().doClick();
                    }
                    // The toggle flips on every press that has a model, including MODE 2 presses,
                    // which always show the coach page.
                    stupidToggle=!stupidToggle ;
                 }
              }
           });    
          
        } 
        return coachButton;
    }
    /**
     * Creates an empty model in a new window, through makeModel().
     */
    public JButton newModelButton() {
        if (newModelButton==null) {
            newModelButton=new JButton(ImageCache.getImage("newModel.gif"));   
            newModelButton.setToolTipText("New Model"); 
            newModelButton.setEnabled(true) ;
            newModelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    makeModel() ;
                }
            });
        }
        return newModelButton;
    }
    /**
     * load() opens the XML chooser, not the .vmf one.
     */
    public JButton openButton() {
        if (openButton==null) {
            openButton=new JButton(ImageCache.getImage("open.gif"));   
            openButton.setToolTipText("Open");
            openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    load() ;
                }
            });
        }
        return openButton;
    }
    /**
     * save() prompts for a file only when the model has not yet been saved once; otherwise it
     * writes to the stored FILEPATH.
     */
    public JButton saveButton() {
        if (saveButton==null) {
            saveButton=new JButton(ImageCache.getImage("save.gif"));   
            saveButton.setToolTipText("Save");
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save();
                }
            });
        }
        return saveButton;
    }
    /**
     * save(false) always shows the chooser, which gives save-as behaviour.
     */
    public JButton saveasButton() {
        if (saveasButton==null) {
            saveasButton=new JButton(ImageCache.getImage("saveas.gif"));   
            saveasButton.setToolTipText("Save As");
            saveasButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save(false);
                }
            });
        }
        return saveasButton;
    }
    /**
     * Acts on the selected window; updateWidgets enables the button only while a model exists.
     */
    public JButton notesButton() {
        if (notesButton==null) {
            notesButton=new JButton(ImageCache.getImage("annotation.gif"));   
            notesButton.setToolTipText("Annotate");
            notesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectedWindow().annotate();
                }
            });
        }
        return notesButton;
    }
    /**
     * Printing runs on a separate PrintThread; an exception while creating or starting it is
     * caught here.
     */
    public JButton printButton() {
        if (printButton==null) {
            printButton=new JButton(ImageCache.getImage("print.gif"));   
            printButton.setToolTipText("Print");
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   try {
                     Thread t=new PrintThread(MacClassroom.this) ;
                     t.start(); 
                   }
                   catch (Exception e1) {
                       
                   }
                }
            });
        }
        return printButton;
    }
    /**
     * Opens the model overview dialog's preview, creating the dialog on first use.
     */
    public JButton printPreviewButton() {
        if (printPreviewButton==null) {
            printPreviewButton=new JButton(ImageCache.getImage("printpreview.gif"));   
            printPreviewButton.setToolTipText("Print Preview");
            printPreviewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     modelOverview().showPreview();
                }
            });
        }
        return printPreviewButton;
    }
    /**
     * Takes the window's next undo record and reverses it according to its name. The argument
     * layouts match the places that record actions: addElement comes from the placement
     * addDefinition, addConnect from the definition-based connect, removeElement from delete, and
     * paste from paste().
     */
    public JButton undoButton() {
        if (undoButton==null) {
            undoButton=new JButton(ImageCache.getImage("undo.gif"));   
            undoButton.setToolTipText("Undo");
            undoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     // Without a model nothing is replayed, but the dirty flag at the end is still
                     // set.
                     if (currentModel()!=null) {
                         // A null record means there is nothing left to undo, and nothing is
                         // changed except the dirty flag.
                         ModelPane.Action a=selectedWindow().modelPane().undoAction() ;
                         if (a!=null) {
                            Definition d=null;
                            Instance instance=null;
                            Instance dependent=null ;
                            Instance independent=null ;
                            Instance relationship=null ;
                            int x=-1;
                            int y=-1;
                            int width=-1;
                            PeerElement element=null ;
                            Vector instances=null ;
                            Vector connects=null ;
                            String which=null ;
                            // Removes every instance that the original placement created (element
                            // 5), not only the main one, so children and links placed with it go
                            // too.
                            if (a.action()=="addElement") {
                               d=(Definition) a.arguments().elementAt(0) ; 
                               instance=(Instance) a.arguments().elementAt(1) ; 
                               x=((Integer)a.arguments().elementAt(2)).intValue() ;
                               y=((Integer)a.arguments().elementAt(3)).intValue() ; 
                               element=(PeerElement) a.arguments().elementAt(4) ;
                               instances=(Vector) a.arguments().elementAt(5) ;
                               Enumeration cEnum=instances.elements() ;
                               while (cEnum.hasMoreElements()) {
                               Instance n=(Instance) cEnum.nextElement() ;
                                   removeInstance(currentModel(),n) ;
                               }    
    	                       currentModel().log("undo."+a.action(),"definition="+d.id()+" instance="+instance); 
                           } else if (a.action()=="addConnect") {
      	                       d=(Definition) a.arguments().elementAt(0) ; 
                               instance=(Instance) a.arguments().elementAt(1) ;
                               element=(PeerElement) a.arguments().elementAt(2) ;
                               independent=(Instance) a.arguments().elementAt(3) ; 
                               dependent=(Instance) a.arguments().elementAt(4) ;
                               x=((Integer)a.arguments().elementAt(5)).intValue() ; 
                               y=((Integer)a.arguments().elementAt(6)).intValue() ; 
                               width=((Integer)a.arguments().elementAt(7)).intValue() ; 
	                           removeInstance(instance.model(),instance);
    	                       currentModel().log("undo."+a.action(),"definition="+d.id()+" instance="+instance.id()); 
                              
                           } else if (a.action()=="removeElement") {
                               // Deleted instances are restored in three passes: add them all,
                               // select them all, then reconnect each saved relationship.
                               // Reconnecting waits until the end, because findInstance can find
                               // an end only once it is back in the model.
                               ModelPane pane=selectedWindow().modelPane() ;
       	                       pane.deselectAll() ;  
                               instances=(Vector) a.arguments().elementAt(0) ; 
                               connects=(Vector) a.arguments().elementAt(1) ; 
                               Instance n=null;
                               PeerElement peer=null ;
                               Vector connection=null ;
                               Enumeration cEnum=instances.elements() ;
                               while ((cEnum.hasMoreElements())) {
                                n=(Instance) cEnum.nextElement() ; 
                                   addInstance(currentModel(),n) ;
                               }  
                               Enumeration iEnum=instances.elements() ;
                               while (iEnum.hasMoreElements()) {
                                n=(Instance) iEnum.nextElement() ; 
                                peer=(PeerElement) n.peer() ;
                                pane.select((PeerElement)n.peer(),true) ; 
                               }
                               Enumeration iConnects=connects.elements() ;
                               while (iConnects.hasMoreElements()) {
                                   connection=(Vector) iConnects.nextElement() ;
                                   // Each saved connection is [relationship id, input id, output
                                   // id]; an id that is no longer found skips that connection.
                                   n=currentModel().findInstance((String)connection.elementAt(0)) ;
                                   if (n!=null) {
                                       connect(currentModel(),n,currentModel().findInstance((String)connection.elementAt(1)),currentModel().findInstance((String)connection.elementAt(2))) ;

                                   }
                               }
    	                       currentModel().log("undo."+a.action(),"instances="+instances); 
                           }  else if (a.action()=="move") {
                               // The arguments are a flat list of groups of five: a peer and four
                               // Integers. Undo moves the peer to the group's first pair, so [p,
                               // 10, 20, 40, 50] puts p back at (10, 20); redo uses the second
                               // pair.
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               Vector selectionVector=a.arguments() ; 
                               PeerElement peer=null;
                               Enumeration oEnum=selectionVector.elements() ;
                               while (oEnum.hasMoreElements()) {
                                 peer=(PeerElement) oEnum.nextElement() ;
                                 int new_x=((Integer)oEnum.nextElement()).intValue() ;
                                 int new_y=((Integer)oEnum.nextElement()).intValue() ;  
                                 int old_x=((Integer)oEnum.nextElement()).intValue() ;
                                 int old_y=((Integer)oEnum.nextElement()).intValue() ;  
                                 peer.setPosition(new_x,new_y);
                                 pane.select(peer,false);
                               }   
                               // A second pass selects all the moved peers once each has been
                               // repositioned and deselected, so the whole group ends up selected.
                               Enumeration rEnum=selectionVector.elements() ;
                               while (rEnum.hasMoreElements()) {
                                 peer=(PeerElement) rEnum.nextElement() ;
                                 int new_x=((Integer)rEnum.nextElement()).intValue() ;
                                 int new_y=((Integer)rEnum.nextElement()).intValue() ;  
                                 int old_x=((Integer)rEnum.nextElement()).intValue() ;
                                 int old_y=((Integer)rEnum.nextElement()).intValue() ;  
                                 pane.select(peer,true);
                               }    
    	                      
                           } else if (a.action()=="connect") {
                               // Arguments are the relationship, its independent end, its
                               // dependent end and which side was changed.
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               relationship=(Instance) a.arguments().elementAt(0) ; 
                               independent=(Instance) a.arguments().elementAt(1) ; 
                               dependent=(Instance) a.arguments().elementAt(2) ; 
                               which=(String) a.arguments().elementAt(3) ; 
             
                               // BOTH reconnects both ends, INPUT reconnects with no source, and
                               // any other value reconnects with no target.
                               if (which.equalsIgnoreCase("BOTH")) {
                                    connect(currentModel(),relationship,independent,dependent) ;
                               } else if (which.equalsIgnoreCase("INPUT")) {
                                    connect(currentModel(),relationship,null,dependent) ;
                               } else {
                                   connect(currentModel(),relationship,independent,null) ;
                               }
    	                       currentModel().log("undo."+a.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent) ; 
                               relationship.updatePeer();
                               selectedWindow().repaint();
                           } else if (a.action()=="disconnect") {
                               // Always reconnects both recorded ends, whatever side the record
                               // names.
                               ModelPane pane=selectedWindow().modelPane() ;
    	                       pane.deselectAll() ;  
                               relationship=(Instance) a.arguments().elementAt(0) ; 
                               independent=(Instance) a.arguments().elementAt(1) ; 
                               dependent=(Instance) a.arguments().elementAt(2) ; 
                               which=(String) a.arguments().elementAt(3) ; 
             
	                           // The peer is refreshed and the window repainted after connecting,
	                           // so the drawn link matches the model.
	                           connect(currentModel(),relationship,independent,dependent) ;
    	                       currentModel().log("undo."+a.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent) ; 
                               relationship.updatePeer();
                               selectedWindow().repaint();
                           }  else if (a.action()=="twist") {
                               // Undoing a twist calls turn() on the peer, then refreshes it and
                               // repaints the drawing pane.
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.turn() ;
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           }  else if (a.action()=="flip") {
                               // Flip and reverse are undone by calling the same peer operation
                               // again, then refreshing and repainting.
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.flip() ;  
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           } else if (a.action()=="reverse") {
                               PeerElement peer=(PeerElement) a.arguments().elementAt(0) ;  
                               peer.reverse() ;   
                               peer.updatePeer() ;
                               selectedWindow().modelPane().drawpane().repaint();
                           } else if (a.action()=="paste") {
                               // Selects the instances the paste created (element 1) and deletes
                               // them with delete(false), so the removal is not pushed as a new
                               // undo record.
                               ModelPane pane=selectedWindow().modelPane() ;
                               Instance n=null ;
                               pane.deselectAll() ;
                               instances=(Vector) a.arguments().elementAt(1) ; 
                               PeerElement peer=null ;
                               Enumeration iEnum=instances.elements() ;
                               while (iEnum.hasMoreElements()) {
                                    n=(Instance) iEnum.nextElement() ; 
                                    peer=(PeerElement) n.peer() ;
                                    pane.select(peer,true) ; 
                               }
                               delete(false) ;
    	                       currentModel().log("redo."+a.action(),"instances="+instances); 
                              
                           }          
                        }
                     }
                     // Any press marks the selected window dirty, including one that found no
                     // record to undo.
                     selectedWindow().dirty(true) ;
                }
            });
        }
        return undoButton;
    }
    



    /**
     * Replays the window's next redo record, using the same argument layouts as the undo listener
     * above.
     */
    public JButton redoButton() {
        if (redoButton == null) {
            redoButton = new JButton(ImageCache.getImage("redo.gif"));
            redoButton.setToolTipText("Redo");
            redoButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (currentModel()!= null) {
						ModelPane.Action action = selectedWindow().modelPane().redoAction();
						if (action!=null) {
							// Puts back every instance that the original placement added (element
							// 5).
							if (action.action()=="addElement") {
								Definition definition = (Definition) action.arguments().elementAt(0);
								Instance instance = (Instance) action.arguments().elementAt(1);
								int x = ((Integer) action.arguments().elementAt(2)).intValue();
								int y = ((Integer) action.arguments().elementAt(3)).intValue();
								PeerElement peer = (PeerElement) action.arguments().elementAt(4);
								// Element 5 holds every instance of the placed definition, so
								// children and links come back with the main element.
								Vector instances = (Vector) action.arguments().elementAt(5);
								Enumeration items = instances.elements();
								while (items.hasMoreElements()) {
									addInstance(currentModel(), (Instance) items.nextElement());
								}
								currentModel().log("redo."+action.action(),"definition="+definition.id());
							}
							else if (action.action() == "addConnect") {
								// Adds the relationship instance back and connects it to both
								// ends, then refreshes its peer.
								Definition definition = (Definition) action.arguments().elementAt(0);
								Instance instance = (Instance) action.arguments().elementAt(1);
								PeerElement peer = (PeerElement) action.arguments().elementAt(2);	
                        	    // need to reestablish these incase model has been reread since action saved								
								Instance independent = (Instance) action.arguments().elementAt(3);
								Instance dependent = (Instance) action.arguments().elementAt(4);								
								int rotation = ((Integer) action.arguments().elementAt(5)).intValue();
								int reversal = ((Integer) action.arguments().elementAt(6)).intValue();
								int twist = ((Integer) action.arguments().elementAt(7)).intValue();																
								// Both ends are looked up again by id in the current model before
								// connecting.
								independent = currentModel().findInstance(independent.id());
								dependent = currentModel().findInstance(dependent.id());
								addInstance(currentModel(), instance);
								connect(currentModel(), instance, independent, dependent);
								instance.updatePeer();																
								currentModel().log("undo."+action.action(),"definition="+definition.id()+" instance="+instance.id());								
							}							
							else if (action.action() == "removeElement") {
								// Redoing a deletion selects the recorded instances and deletes
								// them with delete(false), so no second removeElement record is
								// pushed.
								ModelPane pane = selectedWindow().modelPane();
								Instance candidate = null;
								pane.deselectAll();
								Vector instances = (Vector) action.arguments().elementAt(0);
								PeerElement peer = null;
								Enumeration enumeration = instances.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (Instance) enumeration.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select(peer, true);
								}
								delete(false);
								currentModel().log("redo."+action.action(),"instances="+instances);
							}
							else if (action.action() == "move") {
								// Same layout of five entries per peer as for undo, but redo
								// places each peer at the group's second pair.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector selectionVector = action.arguments();
								PeerElement candidate = null;
								Enumeration enumeration = selectionVector.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (PeerElement) enumeration.nextElement();
									int oldx = ((Integer) enumeration.nextElement()).intValue();
									int oldy = ((Integer) enumeration.nextElement()).intValue();
									int newx = ((Integer) enumeration.nextElement()).intValue();
									int newy = ((Integer) enumeration.nextElement()).intValue();
									// Each peer is moved and deselected in the first pass; the
									// second pass selects them all again.
									candidate.setPosition(newx, newy);
									pane.select(candidate, false);
								}
								Enumeration enumeration1 = selectionVector.elements();
								while (enumeration1.hasMoreElements()) {
									candidate = (PeerElement) enumeration1.nextElement();
									int oldx = ((Integer) enumeration1.nextElement()).intValue();
									int oldy = ((Integer) enumeration1.nextElement()).intValue();
									int newx = ((Integer) enumeration1.nextElement()).intValue();
									int newy = ((Integer) enumeration1.nextElement()).intValue();
									pane.select(candidate, true);
								}
							}
							else if (action.action() == "connect") {
								// BOTH clears both ends of the relationship in the current model;
								// any other value reconnects the recorded ends in the
								// relationship's own model.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments().elementAt(0);
								Instance independent = (Instance) action.arguments().elementAt(1);
								Instance dependent = (Instance) action.arguments().elementAt(2);
								String which = (String) action.arguments().elementAt(3);
								if (which.equalsIgnoreCase("BOTH")) connect(currentModel(), relationship, null, null);
								else connect(relationship.model(), relationship, independent, dependent);
								currentModel().log("redo."+action.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							}
							else if (action.action()=="disconnect") {
								// Redoing a disconnect: BOTH clears both ends, INPUT keeps only
								// the dependent end, and anything else keeps only the independent
								// end.
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Instance relationship = (Instance) action.arguments().elementAt(0);
								Instance independent = (Instance) action.arguments().elementAt(1);
								Instance dependent = (Instance) action.arguments().elementAt(2);
								String which = (String) action.arguments().elementAt(3);
	                            if (which.equalsIgnoreCase("BOTH")) connect(currentModel(), relationship, null, null);
								else if (which.equalsIgnoreCase("INPUT")) connect(relationship.model(), relationship, null, dependent);
                                else connect(relationship.model(), relationship, independent, null);
								currentModel().log("redo."+action.action(),"relationship= "+relationship+" independent="+independent+" dependent="+dependent);
								relationship.updatePeer();
								selectedWindow().repaint();
							}
							else if (action.action() == "twist") {
								// Twist and flip repaint through VModel.controller() cast to
								// Controller rather than through this object directly.
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.twist();
								peer.updatePeer();
								((Controller) VModel.controller()).selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action()=="flip") {
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.flip();
								peer.updatePeer();
								((Controller) VModel.controller()).selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action()=="reverse") {
								// Reverse is replayed on the peer, which is then refreshed and
								// repainted.
								PeerElement peer = (PeerElement) action.arguments().elementAt(0);
								peer.reverse();
								peer.updatePeer();
								selectedWindow().modelPane().drawpane().repaint();
							}
							else if (action.action() == "paste") {
								// Re-adds the pasted instances (element 1), selects them, then
								// rebuilds their links from the saved id triples (element 2).
								ModelPane pane = selectedWindow().modelPane();
								pane.deselectAll();
								Vector instances = (Vector) action.arguments().elementAt(1);
								Vector connects = (Vector) action.arguments().elementAt(2);
								Instance candidate = null;
								PeerElement peer = null;
								Vector connection = null;
								Enumeration enumeration = instances.elements();
								while (enumeration.hasMoreElements()) {
									candidate = (Instance) enumeration.nextElement();
									addInstance(currentModel(), candidate);
								}
								Enumeration enumeration1 = instances.elements();
								while (enumeration1.hasMoreElements()) {
									candidate = (Instance) enumeration1.nextElement();
									peer = (PeerElement) candidate.peer();
									pane.select((PeerElement) candidate.peer(), true);
								}
								// Links are rebuilt only after every pasted instance is back in
								// the model, so findInstance can resolve both ends.
								Enumeration enumeration2 = connects.elements();
								while (enumeration2.hasMoreElements()) {
									connection = (Vector) enumeration2.nextElement();
									candidate = currentModel().findInstance((String) connection.elementAt(0));
									if (candidate!=null) connect(currentModel(), candidate, currentModel().findInstance((String) connection.elementAt(1)), currentModel().findInstance((String) connection.elementAt(2)));
								}
								currentModel().log("undo."+action.action(),"instances="+instances);
							}
						}
					}
					// As with undo, any press marks the selected window dirty.
					selectedWindow().dirty(true);
				}
			});
        }
        return redoButton;
    }

    /**
     * Clears the library tree selection, the selected library definition and the diagram selection
     * in a single click.
     */
    public JButton selectButton() {
        if (selectButton == null) {
            selectButton = new JButton(ImageCache.getImage("hand.gif"));
            selectButton.setToolTipText("Deselection Tool");
            selectButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    edu.prinotra.vmodel.controllers.macclassroom.Librarian.selectedTree().clearSelection();
                    edu.prinotra.vmodel.controllers.macclassroom.Librarian.selectedDefinition(null);
                    selectedWindow().modelPane().deselectAll();
				}
            });        
        }
        return selectButton;
    }

    /**
     * delete(true) pushes a removeElement record, so this deletion can be undone.
     */
    public JButton deleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(ImageCache.getImage("delete.gif"));
            deleteButton.setToolTipText("Delete Selection");
            deleteButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    delete(true);
				}
            });        
        }
        return deleteButton;
    }

    /**
     * Copy, cut and paste each delegate to the method of the same name.
     */
    public JButton copyButton() {
        if (copyButton == null) {
            copyButton = new JButton(ImageCache.getImage("copy.gif"));
            copyButton.setToolTipText("Copy");
            copyButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    copy();
				}
            });        
        }
        return copyButton;
    }

    public JButton cutButton() {
        if (cutButton == null) {
            cutButton = new JButton(ImageCache.getImage("cut.gif"));
            cutButton.setToolTipText("Cut");
            cutButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    cut();
				}
            });        
        }
        return cutButton;
    }

    public JButton pasteButton() {
        if (pasteButton == null) {
            pasteButton = new JButton(ImageCache.getImage("paste.gif"));
            pasteButton.setToolTipText("Paste");
            pasteButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    paste();
				}
            });        
        }
        return pasteButton;
    }

    /**
     * The initial icon follows UNSKINNED when a model exists at creation time. Each press flips
     * the flag on the current model, swaps the icon and redraws the pane with reView().
     */
    public JButton groupButton() {
        if (groupButton == null) {
            groupButton = new JButton(ImageCache.getImage("group.gif"));
            // Calling groupButton() inside its own getter returns the field assigned just above,
            // so it does not recurse.
            if (currentModel() != null) {		
                boolean b = currentModel().getBoolean("UNSKINNED");
                if (b) groupButton().setIcon(ImageCache.getImage("groupless.gif"));
                else groupButton().setIcon(ImageCache.getImage("group.gif"));            
            }
            
            groupButton.setToolTipText("Toggle Skins");
            groupButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    // Needs a current model; updateWidgets disables this button when there is
				    // none.
				    boolean b = currentModel().getBoolean("UNSKINNED");
				    b = !b;
					currentModel().set("UNSKINNED", b);
					if (b) groupButton().setIcon(ImageCache.getImage("groupless.gif"));
					else groupButton().setIcon(ImageCache.getImage("group.gif"));
                    selectedWindow().modelPane().reView();
				}
            });        
        }
        return groupButton;
    }

    /**
     * Takes element 0 of the selection; updateWidgets enables this button only when exactly one
     * element is selected.
     */
    public JButton addToLibraryButton() {
        if (addToLibraryButton == null) {
            addToLibraryButton = new JButton(ImageCache.getImage("addToLibrary.gif"));
            addToLibraryButton.setToolTipText("Add My Stuff to My Library");
            addToLibraryButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The selected peer is mapped to its instance before being added to the
					// library.
					addToLibrary(currentModel(), ((PeerElement) selectedWindow().modelPane().selectedComponents().elementAt(0)).instance());
				}
            });        
        }
        return addToLibraryButton;
    }

    /**
     * Maps every selected peer to its instance and passes the whole list on; the name prompt is in
     * addToLibrary(Model, Vector).
     */
    public JButton addGroupToLibraryButton() {
        if (addGroupToLibraryButton == null) {
            addGroupToLibraryButton = new JButton(ImageCache.getImage("addGroupToLibrary.gif"));
            addGroupToLibraryButton.setToolTipText("Add Selected Stuff to My Library");
            addGroupToLibraryButton.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    Vector selectedInstances = new Vector();
		    Enumeration instances = selectedWindow().modelPane().selectedComponents().elements();
		    while (instances.hasMoreElements()) selectedInstances.addElement(((PeerElement) instances.nextElement()).instance());
		    // Added under the name the user enters, and nothing is added if the prompt is
		    // cancelled.
		    addToLibrary(currentModel(), selectedInstances);
		}
            });        
        }
        return addGroupToLibraryButton;
    }    


    protected JFileChooser fileDialog = null;
    /**
     * One chooser, built from MacClassroom$21 on first use and shared by save, open and every
     * export. Each caller sets the type, title, button text and filter again before showing it,
     * because the settings from the previous use remain.
     */
    public JFileChooser fileDialog() {
        if (fileDialog ==null) {
            // Hidden files are not shown, files and directories can both be chosen, and only one
            // item can be selected.
            fileDialog (new MacClassroom$21(this));
            fileDialog.setFileHidingEnabled(true);
            fileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileDialog.setMultiSelectionEnabled(false);            
        }
        return fileDialog;
    }
    public JFileChooser fileDialog(JFileChooser f) {
        return (fileDialog=f);
    }


    /**
     * Each file filter is built on first request from an extension and a description, and callers
     * install it on the shared chooser.
     */
    protected VModelFileFilter modelFileFilter = null;
    public VModelFileFilter modelFileFilter() {
        if (modelFileFilter ==null) {
            modelFileFilter (new VModelFileFilter("vmf", "VModel File"));            
        }
        return modelFileFilter;
    }
    public VModelFileFilter modelFileFilter(VModelFileFilter f) {
        return (modelFileFilter=f);
    }

    protected VModelFileFilter modelXMLFileFilter = null;
    public VModelFileFilter modelXMLFileFilter() {
        if (modelXMLFileFilter ==null) {
            modelXMLFileFilter = new VModelFileFilter("xml","VModel XML File");
        }
        return modelXMLFileFilter;
    }
    public VModelFileFilter modelXMLFileFilter(VModelFileFilter f) {
        return (modelXMLFileFilter=f);
    }

    protected VModelFileFilter jpgFileFilter = null;
    public VModelFileFilter jpgFileFilter() {
        if (jpgFileFilter ==null) {
            jpgFileFilter (new VModelFileFilter("jpg", "JPEG File"));            
        }
        return jpgFileFilter;
    }
    public VModelFileFilter jpgFileFilter(VModelFileFilter f) {
        return (jpgFileFilter=f);
    }

    protected VModelFileFilter tifFileFilter = null;
    public VModelFileFilter tifFileFilter() {
        if (tifFileFilter ==null) {
            tifFileFilter (new VModelFileFilter("tif", "TIFF File"));            
        }
        return tifFileFilter;
    }
    public VModelFileFilter tifFileFilter(VModelFileFilter f) {
        return (tifFileFilter=f);
    }

    protected VModelFileFilter bmpFileFilter = null;
    public VModelFileFilter bmpFileFilter() {
        if (bmpFileFilter ==null) {
            bmpFileFilter (new VModelFileFilter("bmp", "BMP File"));            
        }
        return bmpFileFilter;
    }
    public VModelFileFilter bmpFileFilter(VModelFileFilter f) {
        return (bmpFileFilter=f);
    }


    /**
     * The PNM filter matches "ppm", the extension that saveImage gives PNM exports.
     */
    protected VModelFileFilter pnmFileFilter = null;
    public VModelFileFilter pnmFileFilter() {
        if (pnmFileFilter ==null) {
            pnmFileFilter = new VModelFileFilter("ppm","PNM File");
        }
        return pnmFileFilter;
    }
    public VModelFileFilter pnmFileFilter(VModelFileFilter f) {
        return (pnmFileFilter=f);
    }


    protected VModelFileFilter htmlFileFilter = null;
    public VModelFileFilter htmlFileFilter() {
        if (htmlFileFilter ==null) {
            htmlFileFilter (new VModelFileFilter("htm", "HTML File"));            
        }
        return htmlFileFilter;
    }
    public VModelFileFilter htmlFileFilter(VModelFileFilter f) {
        return (htmlFileFilter=f);
    }


    protected VModelFileFilter cmlFileFilter = null;
    public VModelFileFilter cmlFileFilter() {
        if (cmlFileFilter ==null) {
            cmlFileFilter (new VModelFileFilter("cml", "Compositional Modeling Language File"));
        }
        return cmlFileFilter;
    }
    public VModelFileFilter cmlFileFilter(VModelFileFilter f) {
        return (cmlFileFilter=f);
    }

    
    /**
     * The label and bar are created together with the dialog, and save(String) writes to them
     * directly; that is why it calls saveProgressDialog() first.
     */
    protected JDialog saveProgressDialog = null;
    protected JLabel saveProgressDialogLabel = null;
    protected JProgressBar saveProgressDialogBar = null;    
    /**
     * A modal dialog owned by the frame, with a 0 to 100 bar and a label. It is built once and
     * centred on the frame.
     */
    public JDialog saveProgressDialog() {
        if (saveProgressDialog == null) {
            saveProgressDialog = new JDialog(frame(),"Save progress...", true);
            saveProgressDialog.getContentPane().setLayout(new BorderLayout());
            saveProgressDialogLabel = new JLabel("Saving...");
            saveProgressDialog.getContentPane().add(saveProgressDialogLabel, BorderLayout.NORTH);
            saveProgressDialogBar = new JProgressBar(0,100);
            saveProgressDialog.getContentPane().add(saveProgressDialogBar, BorderLayout.CENTER);
            // Calling the getter here returns the field that is already assigned, so the dialog is
            // sized and centred without being built a second time.
            saveProgressDialog().setSize(200,100);
            saveProgressDialog().setLocation(QRGutils.center(frame.getSize(),saveProgressDialog().getSize()));
        }
        return saveProgressDialog;
    }

    
  	/**
  	 * Needs a current model. SAVEDONCE false shows the chooser; true writes straight to FILEPATH.
  	 */
  	public int save() {
		return(save(currentModel().getBoolean("SAVEDONCE")));
	}
    
    /**
     * Written by the background save thread and returned once the modal progress dialog has
     * closed.
     */
    int saveResult = -1;
    
    /**
     * savedB4 false shows the chooser, renames the model after the chosen file and saves there;
     * true saves to the stored FILEPATH. Both cases run save(String) on a background thread while
     * the modal progress dialog is open.
     */
    public int save(boolean savedB4) {
	    int result = -1;
	    saveProgressDialog();
		// First save or save-as: the chooser proposes the model's name with an .xml extension in
		// the user's models folder.
		if (!savedB4) {
		    fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
	        fileDialog.setDialogTitle("Save VModel File");
	        fileDialog.setApproveButtonText("Save");
            String filename = currentModel().name();
            filename = QRGutils.replaceExtension(filename, "xml");
	        String dir = QRGutils.QRGuserpath()+"models/";
	        String filepath = dir+filename;
	        File file = new File(filepath);
	        Image pic = null;
	        boolean loop = true;
	        fileDialog().setFileFilter(modelXMLFileFilter());
            fileDialog().setSelectedFile(file);
            fileDialog().setCurrentDirectory(file);
            fileDialog().rescanCurrentDirectory();
            
            result = fileDialog().showDialog(frame(), null);

	        // The model is renamed and its path keys updated before writing, so later save() calls
	        // reuse this file. Choosing /home/u/models/pond.xml gives name "pond", FILE
	        // "pond.xml", PATH "/home/u/models/" and FILEPATH "/home/u/models/pond.xml".
	        if (result == JFileChooser.APPROVE_OPTION) {
	            file = fileDialog.getSelectedFile();
	            filename = file.getName();
	            if (filename == null) return(-1);
	            String filename2 = QRGutils.stripExtension(filename);	            // name without .EXT
	            // The directory keeps a trailing separator, so later code can append a file name
	            // to it directly.
	            dir = file.getParent() + QRGutils.QRGpathseparator(); // DIR with a trailing SEPARATOR
	            String filepath2 = dir + filename;
				this.selectedWindow().setTitle(filename);
				currentModel().name(filename2);
				currentModel().set("FILEPATH", filepath2);
				currentModel().set("FILE", filename);
				currentModel().set("PATH", dir);
			    try {
				    // saves in the background while the modal progress dialog is shown
				    Thread t = new Thread() {
				        public void run() {
				            saveResult = save(filepath2);
				            SwingUtilities.invokeLater(new Runnable() {
				                public void run() {
				                    saveProgressDialog().setVisible(false);
				                }
				            });
				        }
				    };
				    t.start();
			        // Showing the modal dialog blocks here until the worker hides it through
			        // invokeLater, so saveResult is read after the worker has assigned it.
			        saveProgressDialog().setVisible(true);
				}
				catch(Exception e) {
				    saveProgressDialog().setVisible(false);
				    saveResult = -1;
				}
				// If the chooser is cancelled, nothing is saved and -1 is returned.
				return(saveResult);			    
			}
			// A chooser that is closed or cancelled saves nothing.
			return(-1);
	    }
		// A model that has already been saved is written again to its stored FILEPATH with the
		// same background pattern, and no chooser is shown.
		try {
		    Thread t = new Thread() {
		        public void run() {
		            saveResult = save(currentModel().getString("FILEPATH"));
		            SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
		                    saveProgressDialog().setVisible(false);
		                }
		            });
		        }
		    };
		    t.start();
	        saveProgressDialog().setVisible(true);
	    }
	    catch (Exception e) {
	        saveProgressDialog().setVisible(false);
	        saveResult = -1;
	    }
	    return(saveResult);
	}





////////////////////////////////////////////////////////////////
// FILE IO
////////////////////////////////////////////////////////////////

public int save(String filename) {
	// The progress bar moves in steps of 25: model file, CML, XML, then the library reload. The
	// model is marked saved, retitled and made clean before the file writes start, and dirty again
	// (returning -1) when the model file can't be written.
	saveProgressDialog();
	// The bar starts at 0 and the label names the FILE value, for example "Saving pond.xml ...".
	saveProgressDialogBar.setValue(0);
	saveProgressDialogLabel.setText(
		new StringBuffer("Saving ").append(currentModel().getString("FILE")).append(" ...").toString());

	// Shrunk to its minimum size and centred on the frame again before the writes begin.
	saveProgressDialog().setSize(saveProgressDialog().getMinimumSize());
	saveProgressDialog().setLocation(QRGutils
		.center(frame.getSize(), saveProgressDialog().getSize()));
	
	currentModel().getBoolean("SAVEDONCE");
	int result = -1;
	
	// After this, later Save commands go straight to FILEPATH without a chooser.
	currentModel().set("SAVEDONCE", true);
	selectedWindow().setTitle(currentModel().getString("FILE"));
	// The model's name becomes the FILE value, extension included.
	currentModel().name(currentModel().getString("FILE"));
	
	selectedWindow().dirty(false);

	// Only this result decides the return value; the CML and XML writes below do not change it.
	boolean saved = currentModel().save(filename);
	
	saveProgressDialogBar.setValue(25);
	// The CML copy sits next to the saved file, with its extension swapped: pond.xml gives
	// pond.cml.
	CMLio.save(QRGutils.replaceExtension(filename,"cml"), currentModel());
	saveProgressDialogBar.setValue(50);
	
	// Also writes the definition form of the model, under the .xml version of the path.
	saveXML(filename);
	saveProgressDialogBar.setValue(75);
	
	
	// The personal model list is rebuilt from disk, so a file saved for the first time shows up in
	// the library.
	myModels().removeAll();
	loadMyModels();
	saveProgressDialogBar.setValue(100);
	myLibrary().reload(myModels());
	// The window goes back to dirty when the model file could not be written.
	if (saved) result = 0; else selectedWindow().dirty(true);
	
	saveProgressDialog().setVisible(false);
	
	return result;
}

/**
 * Converts the current model to a Definition and writes it with XMLio, replacing the path's
 * extension with "xml".
 */
public void saveXML(String filename) {
	Definition def = makeDefinition(currentModel());
	XMLio.save(QRGutils.replaceExtension(filename,"xml"),def);
}

/**
 * Opens the shared chooser in open mode with the .vmf filter, starting in the user's models
 * folder. A chosen name without a .vmf, .xml or .cml ending gets ".vmf" added. Returns null when
 * the chooser is cancelled.
 */
public Model loadVMF() {
	fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
	  	fileDialog().setDialogTitle("Open VModel File");
		fileDialog().setApproveButtonText("Open");
	String filename = "";	
	String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
		  .append("models/").toString();
	String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
	File file = new File(filepath);
	Image pic = null;
	int result = 0;
	boolean loop = true;
	
	fileDialog().setFileFilter(modelFileFilter());
		fileDialog().setSelectedFile( file );
		fileDialog().setCurrentDirectory( file );
		fileDialog().rescanCurrentDirectory();
		
		result = fileDialog()
			.showDialog(frame(), null);
		if (result==JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			filename = file.getName();
			
			if ( filename!=null ) {
				// A name ending in any of the three known extensions is used unchanged.
				if ( 
					!filename.endsWith(".vmf")
					&&
					!filename.endsWith(".xml")
					&&
					!filename.endsWith(".cml")
				   ) {
					filename = QRGutils.addExtension(filename,"vmf");
				}
				dir = new StringBuffer(String.valueOf(file.getParent()))
	 				.append(QRGutils.QRGpathseparator()).toString();
				// The directory is given a trailing separator so that load(dir, filename) can
				// concatenate the two.
				return load(dir,filename);
			}
		} 
	return null;
}	
	
/**
 * The open button and the open shortcuts use the XML chooser.
 */
public Model load() {
	return loadXML();
}

/**
 * Joins dir and filename without adding a separator, so dir must already end with one, as the
 * chooser callers make sure.
 */
public Model load(String dir,String filename) {
	Model result = null;
	result = load(new StringBuffer(String.valueOf(dir)).append(filename).toString());
	return result;
}

/**
 * Works like loadVMF but with the XML filter and ".xml" as the extension added, so a typed name of
 * "pond" opens pond.xml.
 */
public Model loadXML() {
	fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
	  	fileDialog().setDialogTitle("Open VModel XML File");
		fileDialog().setApproveButtonText("Open");
	String filename = "";	
	String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
		  .append("models/").toString();
	String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
	File file = new File(filepath);
	Image pic = null;
	int result = 0;
	boolean loop = true;

	fileDialog().setFileFilter(modelXMLFileFilter());
		fileDialog().setSelectedFile( file );
		fileDialog().setCurrentDirectory( file );
		fileDialog().rescanCurrentDirectory();
		
		result = fileDialog()
			.showDialog(frame(), null);
		if (result==JFileChooser.APPROVE_OPTION) {
			file = fileDialog().getSelectedFile();
			if ( file!=null ) {
				filename = file.getName();
				
				if ( filename!=null ) {
					if ( 
						!filename.endsWith(".vmf")
						&&
						!filename.endsWith(".xml")
						&&
						!filename.endsWith(".cml")
					   ) {
						filename = QRGutils.addExtension(filename,"xml");
					}
					dir = new StringBuffer(String.valueOf(file.getParent()))
		 				.append(QRGutils.QRGpathseparator()).toString();
					return load(dir,filename);
				}
			}
		} 
	return null;
}	

/**
 * .vmf files go through Model.load and open in a new window; .xml files are rebuilt into a fresh
 * model window; any other ending, including .cml, returns null and opens nothing.
 */
public Model load(String filepath) {
	Model result = null;
	if (filepath.endsWith(".vmf") ) {
		result = (Model)Model.load(filepath);
		if ( result!=null ) {
			// A loaded .vmf model is marked as saved once, so Save writes without asking for a
			// file.
			result.set("SAVEDONCE",true);
			add(result);
		} else {
			// A .vmf file that fails to load only beeps and returns null.
			QRGutils.beep();
		}		
	} else {
		// makeModel opens an empty window first, and the definition's contents are then poured
		// into that model.
		if ( filepath.endsWith(".xml") ) {
			Definition def = (Definition)XMLio.load(filepath);
			
			// The XML definition's key-value pairs are copied into a new model. The structural
			// keys and connection lists are then cleared before addDefinition rebuilds them, each
			// element at its saved place, so stale references from the definition are not kept.
			result = makeModel();
			result.plist(result.copyKeyValuePairs(def).plist());
			result.connections(new Vector());
			result.connectors(new Vector());
			result.removeKey("CHILDINSTANCES");
			result.removeKey("PARENTINSTANCES");
			result.removeKey("INPUTS");
			result.removeKey("OUTPUTS");
			result.removeKey("CAUSALINPUTS");
			result.removeKey("CAUSALOUTPUTS");

			// This is the two-argument addDefinition, not the placement variant, so elements are
			// positioned from the data stored in the definition.
			addDefinition(result,def);
			result.set("SAVEDONCE",true);
			// Save writes back to the file it came from.
			result.set("FILEPATH", filepath);
			result.set("FILE", new File(filepath).getName());
		}
	}
	return result;
}		

////////////////////////////////////////////////////////////////
// 	DOCUMENT-WINDOW MANAGEMENT METHODS
////////////////////////////////////////////////////////////////	
public int closeAllModels() {
	// Closes frames from the last listed to the first, stopping at the first one the user cancels.
	JInternalFrame frames[] = desktop().getAllFrames();
	ModelFrame frame = null;
	
	for ( int i=frames.length-1; i>=0; i-- ) {
		frame = (ModelFrame)frames[i];
		// Each frame is selected before it is closed, because closeModel's Save option saves
		// currentModel() rather than the frame's own model.
		frame.select(true);
		// A cancel returns -1 straight away. Frames already closed stay closed, and quit() then
		// keeps the application running.
		if (closeModel((ModelFrame)frame)==-1) {
			return -1;
		}
	}
	return 0;
}

/**
 * Closes the selected window, asking about unsaved changes first.
 */
public int closeModel() {
	return closeModel(selectedWindow(),false);
}	

/**
 * aux true closes at once without asking; false goes through the dirty check.
 */
public int closeModel(ModelFrame frame, boolean aux) {
	int result = 0;
	
	if ( aux ) {
		result = closeModelAux(frame);
	} else {
		result = closeModel(frame);
	}
	return result;
}
	


/**
 * A dirty frame asks Save, Close or Cancel. Save saves the current model and then closes unless
 * the save is cancelled, Close discards, and Cancel (or closing the dialog) returns -1 and leaves
 * the frame open.
 */
public int closeModel(ModelFrame frame) {
	String options[] = {"Save","Close","Cancel"};
	int result = 0;
	Model model = frame.model();
	
	// A clean frame closes without any dialog.
	if ( frame.dirty() ) {
		int choice = JOptionPane.showOptionDialog(null,
			  new StringBuffer("The model, ").append(model.name()).append(", has not been saved.\n").toString(), 
			  "Alert! Model Not Saved.",
			  JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE, 
			  ImageCache.getImage("coach-ml.gif"), 
			  options, options[0]); 
			
			if ( choice==0 ) {
			  	// save() returns -1 when its chooser is cancelled or the write fails, and then the
			  	// frame stays open.
			  	if ( ((MacClassroom)VModel.controller()).save()==-1 ) {
			  		result = -1;
			  	}
			} else if ( choice==2 || choice==JOptionPane.CLOSED_OPTION ) {
				// Choosing Cancel, or closing the dialog, keeps the frame open and returns -1.
				result = -1;
			}
	}
	
	// Reached with 0 after a successful save or after Close.
	if ( result == 0 ) {
		closeModelAux(frame);
	}
	return result;
}

/**
 * Removes the frame's menu item, then closes and disposes the frame. If no frames remain, it
 * clears the shared window and model, rebuilds the combo and, unless ALLOW-EMPTY-DESKTOP is set,
 * opens a new empty model. If other frames remain and the closed model was current, the first
 * listed frame is selected.
 */
public int closeModelAux(ModelFrame frame) {
	int result = 0;
	Model model = frame.model();
	
	VModelMenuBar.menuWindowModels().remove(frame.menuItem());

	frame.close();
	frame.dispose();
	// Once the last frame is gone, every piece of shared selection state is reset before a
	// replacement window can be made.
	if ( desktop().getAllFrames().length==0 ) {
		selectedWindow(null);
		currentModel(null);
		comboModel(null);
		openWindows().setModel(comboModel());
		openWindows.setRenderer(new ComboRenderer());
		frame.menuItem().doClick();
		// With the preference unset, closing the last window immediately opens a new empty model.
		if ( !VModel.preferences().getBoolean("ALLOW-EMPTY-DESKTOP") ) {
			makeModel();
		}
	} else {
		// Closing a background window leaves the current selection alone; only closing the current
		// one moves the selection to the first remaining frame.
		if ( model == currentModel() ) {
			((ModelFrame)desktop().getAllFrames()[0]).select(true);
		}
	}
	repaint();
	// The first listed frame's menu item is marked selected so the Window menu shows a selection.
	if ( desktop().getAllFrames().length>0 ) {
		((ModelFrame)desktop().getAllFrames()[0]).menuItem().setSelected(true);
	}

	return result;
}			
	
/**
 * Groups the window menu items so that only one can be selected at a time.
 */
protected ButtonGroup menuButtonGroup = null;
public ButtonGroup menuButtonGroup() {
	if (menuButtonGroup==null) {
		menuButtonGroup = new ButtonGroup();
	}
	return menuButtonGroup;
}

/**
 * Static cascade position for the next new window, shared by all instances and advanced by
 * nextWindowLocation().
 */
protected static int nextWindowLocationX = 10;
protected static int nextWindowLocationY = 10;
/** Returns the next size for new document windows. */
public Dimension nextWindowSize () {
	// The size of a new window is derived by QRGutils.calcWindowSize from the current size of the
	// desktop scroll pane.
	Dimension result = 
		QRGutils.calcWindowSize(desktopScrollPane().getSize());
	return result;
}
/** Returns the location of the top left corner for new windows.*/
public Point nextWindowLocation () {
	// Returns the current position, then steps both coordinates by 10. Each wraps to 5 once it
	// passes the pane size minus 10 minus the window size. With an 800-wide pane and 600-wide
	// windows the limit is 190, so x runs 10, 20, ... 190 and then 5, 15, 25 and so on.
	Point result = new Point(nextWindowLocationX,nextWindowLocationY);
	int width = desktopScrollPane().getSize().width - 10 - nextWindowSize().width;
	int height = desktopScrollPane().getSize().height - 10 - nextWindowSize().height;
	
	nextWindowLocationX += 10;
	nextWindowLocationY += 10;
	
	if ( nextWindowLocationX>width ) {
		nextWindowLocationX = 5;
	}
	if ( nextWindowLocationY>height ) {
		nextWindowLocationY = 5;
	}
	
	return result;
}
	
/**
 * Opens a model in a new internal frame at the next cascade position and size. The frame is
 * maximized to the desktop when MAXIMIZE-NEW-MODELS is set, listed in the Window menu and its
 * button group, and selected by clicking its menu item.
 */
public void add(Model model) {
	ModelFrame window = new ModelFrame(model);
	
	window.setLocation(nextWindowLocation());  
	window.setSize(nextWindowSize());
	//and prefered size...
	window.setPreferredSize(window.getSize());
	if ( VModel.preferences().getBoolean("MAXIMIZE-NEW-MODELS") ) {
		window.reshape(0,0,desktop().getWidth(),desktop().getHeight());
	}
	window.setVisible(true);
	// Every new window starts dirty, including one just loaded from disk, so closing it straight
	// away asks whether to save.
	window.dirty(true);
	VModelMenuBar.menuWindowModels().add(window.menuItem());
	menuButtonGroup().add(window.menuItem());
	desktop().add(window);	
	// The combo model is dropped and rebuilt so the combo picks up the new frame count.
	comboModel(null);
	openWindows().setModel(comboModel());
	// Clicking the menu item is what makes the new window the selected one.
	window.menuItem().doClick();
}

/**
 * Tiles every frame on the shared desktop.
 */
public void tileModelFrames() {
	tileModelFrames(desktop().getAllFrames());
}
public void tileModelFrames(Container[] frames) {
	// Lays frames out in a grid, filling each column top to bottom. rows = floor(sqrt(n)) and cols
	// = n / rows; if these do not cover n exactly, both are recomputed for n + 1. For 5 frames: 2
	// by 2 leaves 1 over, so 6 gives 2 rows of 3 columns, each tile a third of the desktop wide
	// and half of it high.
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
	
	// The frame that is selected before tiling is remembered so it can be brought back to the
	// front afterwards.
	for (int i=0; i<length; i++) {
		if ( ((JInternalFrame)frames[i]).isSelected() ) {
			selectedFrame = (JInternalFrame)frames[i];
		}
	}
	
	rows = (int)Math.sqrt(counter); 
	cols = counter / rows;
	extra = counter - rows*cols;

	// When n + 1 still leaves frames over, the column where c reaches cols - extra switches to one
	// more row. For 10 frames, 11 gives 3 by 3 with 2 over: the first column holds 3 tiles, and
	// the next columns switch to 4 rows at a quarter of the height.
	if (extra != 0) {
		counter++;
		rows = (int)Math.sqrt(counter);
		cols = counter / rows;
		extra = counter - rows*cols;
	}
	width = desktop().getWidth() / cols;
	desktopheight = desktop().getHeight();
	height = desktopheight / rows;	
	// Tile width and height grow to fit any frame whose minimum size is larger, with margins of 10
	// and 32 pixels.
	for (int i=0; i<length; i++) {
			if (width < ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width) 
				width = ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width + 10;

			if (height < ((JInternalFrame)frames[i]).getMinimumSize().height) 
				height = ((JInternalFrame)frames[i]).getMinimumSize().height + 32;
		}
	for (int j=0; j<length; j++) {
		// A frame is un-maximized and de-iconified before it is reshaped. If any of these calls
		// throws, the rest of that frame's step, including the row and column advance, is skipped,
		// so the next frame takes its slot.
		try {
			((JInternalFrame)frames[j]).setMaximum(false);
			((JInternalFrame)frames[j]).setIcon(false);
			((JInternalFrame)frames[j]).reshape(c*width, r*height, width, height);  

			// When a column is full the row counter returns to 0 and the next column starts.
			if (++r == rows) { 
				r = 0;         
				c++;
				if ((c == (cols-extra))) {
					rows++;
					height = desktopheight / rows;
				}
			}     
		} catch (Exception pve) { 
			pve.printStackTrace();
		}
	}   
	// The previously selected frame is shown, raised and selected again once all frames have
	// moved.
	if ( selectedFrame!=null ) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true); 				
			} 
			catch (java.beans.PropertyVetoException pve) {}
	}
}


/**
 * Cascades every frame on the shared desktop.
 */
public void cascadeModelFrames() {
	cascadeModelFrames(desktop().getAllFrames());
}
/**
 * Sizes every frame to half the desktop, or larger to fit a frame's minimum size, and places them
 * from the last listed to the first, stepping 20 pixels from (10, 10). A coordinate that passes
 * the tile size has the tile size subtracted: for a 400 by 300 tile, x runs 10, 30, ... 390 and
 * then 410 becomes 10.
 */
public void cascadeModelFrames(Container[] frames) {
	int fDistance = 20;
	int x = 10;
	int y = 10;
	int width = 0;
	int height = 0;
	int xoffset = 0;
	int yoffset = 0;
	int desktopheight = 0;
	int length = frames.length;
	JInternalFrame selectedFrame = null;
	
	width = desktop().getWidth() / 2;
	desktopheight = desktop().getHeight();
	height = desktopheight / 2;
	
	// One pass both finds the selected frame and widens the tile to fit any frame's minimum size.
	for (int i=0; i<length; i++) {
		if ( ((JInternalFrame)frames[i]).isSelected() ) {
			selectedFrame = (JInternalFrame)frames[i];
		}
		
		if (width < ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width) 
			width = ((JInternalFrame)frames[i]).getContentPane().getMinimumSize().width + 10;
		if (height < ((JInternalFrame)frames[i]).getMinimumSize().height) 
			height = ((JInternalFrame)frames[i]).getMinimumSize().height + 32;
	}
	// Placing the frames in reverse order puts the first listed frame at the end of the cascade.
	for (int i=frames.length-1; i>=0; i--) {
		try {
			((JInternalFrame)frames[i]).setMaximum(false);
			((JInternalFrame)frames[i]).setIcon(false);
			((JInternalFrame)frames[i]).reshape(xoffset + x, yoffset + y, width, height);  
			x = x + fDistance;
			y = y + fDistance;
			if(x > width)
				x = x + -width;
			if(y > height)
				y = y + -height;
		} catch (Exception pve) { pve.printStackTrace(); }
	}
	// The previously selected frame is raised and selected again after the cascade.
	if ( selectedFrame!=null ) {
			try {
				selectedFrame.show();
				selectedFrame.toFront();
				selectedFrame.setVisible(true);
				selectedFrame.setSelected(true); 				
			} 
			catch (java.beans.PropertyVetoException pve) {}
	}
}

	/**
	 * A live view of the desktop's internal frames that stores no items of its own: the size is
	 * the current frame count and element i is getAllFrames()[i]. Because the desktop is static,
	 * every instance of this model reads the same frames.
	 */
	public static class ComboModel implements VModelConstants, ComboBoxModel, ListModel {

		//ComboBoxModel Interface		
		public Object getSelectedItem() {			
			Object result = null;
			// The reported selection is whichever frame getAllFrames() lists first, or null when
			// the desktop is empty.
			if ( getSize()>0 ) {
				result = MacClassroom.desktop().getAllFrames()[0];
			}
			return  result;
		}
		/**
		 * Choosing a frame in the combo raises it, restores it if iconified and selects it. The
		 * desktop then scrolls to the frame's top-left corner when that point is outside the
		 * visible area. Values that are not internal frames are ignored.
		 */
		public void setSelectedItem(Object anItem) {
			if ( anItem instanceof JInternalFrame ) {
				JInternalFrame frame = (JInternalFrame)anItem;
				frame.toFront();
				try {
					if ( frame.isIcon() ) {
						frame.setIcon(false);
					}
					frame.setSelected(true);
					if ( !desktopScrollPane().getViewport().getViewRect().contains(frame.getLocation()) ) {
						desktopScrollPane().getViewport().setViewPosition(frame.getLocation());
					}
				} 
				catch (java.beans.PropertyVetoException pve) { }
			}
		}
		
		//ListModel Interface
		public void addListDataListener(ListDataListener l) {
			// Listeners go into the shared static list and are kept even after the combo model has
			// been replaced.
			listDataListeners().addElement(l);
		}
		public void removeListDataListener(ListDataListener l) {
			listDataListeners().removeElement(l);
		}
		public Object getElementAt(int index) {
			Object result = null;
			// An index at or past the current frame count gives null instead of throwing.
			if ( index<getSize() ) {
				result = desktop().getAllFrames()[index];
			} 
			return result;
		}
		public int getSize() {
			int result = MacClassroom.desktop().getAllFrames().length;
			return result;
		}
	}	

	/**
	 * Proposes a file in the user's models folder named from the model's NAME, with an extension
	 * that matches the image type, and shows the chooser in save mode. An unrecognised type is
	 * treated as JPEG. Once the user confirms, the export itself is done by saveImage(type, path).
	 */
	public void saveImage(String type) {
		//MUST SET THE FILE NAME HERE then call other method!

		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
	  	fileDialog.setDialogTitle("Export TIFF File");
		fileDialog.setApproveButtonText("Export");
		
		String name = selectedModel().getString("NAME");
		String dir = new StringBuffer(String.valueOf(QRGutils.QRGuserpath()))
			  .append("models/").toString();
		// For example, NAME "pond" with type TIFF gives "pond.tif" through replaceExtension; a
		// name that already ends with the right extension, in any case, is left unchanged.
		if ( type == "JPEG" ) {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
		} else if ( type == "TIFF" ) {
			if ( !name.toUpperCase().endsWith(".TIF")) {
				name = QRGutils.replaceExtension(name,"tif");
			}
		} else if ( type == "BMP" ) {
			if ( !name.toUpperCase().endsWith(".BMP")) {
				name = QRGutils.replaceExtension(name,"bmp");
			}
		} else if ( type == "PNM" ) {
			if ( !name.toUpperCase().endsWith(".PPM")) {
				name = QRGutils.replaceExtension(name,"ppm");
			}
		} else {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			type = "JPEG";
		}
		String filepath = new StringBuffer(String.valueOf(dir)).append(name).toString();
		File file = new File(filepath);
		int result = 0;

		// The chooser's title and filter follow the type, with JPEG used for any other value.
		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setApproveButtonText("Export");
		if ( type=="JPEG" ) {
		  	fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		} else if ( type=="TIFF"  ) {
		  	fileDialog.setDialogTitle("Export VModel TIF Image File");
			fileDialog().setFileFilter(tifFileFilter());
		} else if ( type=="BMP"  ) {
		  	fileDialog.setDialogTitle("Export VModel BMP Image File");
			fileDialog().setFileFilter(bmpFileFilter());
		} else if ( type=="PNM"  ) {
		  	fileDialog.setDialogTitle("Export VModel PNM Image File");
			fileDialog().setFileFilter(pnmFileFilter());
		} else {
		  	fileDialog.setDialogTitle("Export VModel JPG Image File");
			fileDialog().setFileFilter(jpgFileFilter());
		}
			fileDialog().setSelectedFile( file );
			fileDialog().setCurrentDirectory( file );
			fileDialog().rescanCurrentDirectory();
			
			result = fileDialog()
				.showDialog(frame(), null);
			if (result==JFileChooser.APPROVE_OPTION) {
				file = fileDialog().getSelectedFile();
				name = file.getName();
				// The chosen folder and name are joined with "/" before the export.
				dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();

				if ( name!=null ) {
					saveImage(type,new StringBuffer(String.valueOf(dir)).append(name).toString());
				}
			} 
	}
	/**
	 * Paints the selected window's diagram into an image just large enough to hold every visible
	 * peer, then writes it in the requested format. For example, peers at (100, 50) sized 80 by 40
	 * and at (300, 200) sized 60 by 30 give a bounding box from (100, 50) to (360, 230), so the
	 * image is 260 by 180.
	 */
	public void saveImage(String type, String name ) {
		ModelPane modelpane = selectedWindow().modelPane();
		Model model = currentModel();
		modelpane.deselectAll();
		Dimension size = modelpane.viewpane().getSize();
		int width = 0;
		int height = 0;
		// The minimum starts at the view's full size and the maximum at 0, so the first visible
		// peer sets both.
		int minX = size.width;
		int minY = size.height
			;
		int maxX = 0;
		int maxY = 0;
		Point fpos = null;
		Dimension fsiz = null;
		int fsizW = 0; int fsizH = 0;
		Instance instance = null;
		PeerElement peer = null;
		
		for (Enumeration instances=model.instances().elements(); instances.hasMoreElements();) {
			instance = (Instance)instances.nextElement();
			peer = (PeerElement)instance.peer();
			// Hidden peers are left out of the bounding box.
			if ( peer.isVisible() ) {
				fpos = peer.getLocation();
				fsiz = peer.getSize();
				fsizW = fsiz.width ;
				fsizH = fsiz.height ;
				minX = Math.min(minX,fpos.x);
				minY = Math.min(minY,fpos.y);
				maxX = Math.max(maxX,fpos.x+fsizW);
				maxY = Math.max(maxY,fpos.y+fsizH);
			}
		}
		// A model with no instances is exported as a 648 by 468 image with its origin at 0, 0.
		if (model.instances().isEmpty()) {
			minY = 0;
			minX = 0;
			maxX = 648;
			maxY = 468; 
			width = maxX - minX;
			height = maxY - minY;
		} else {
			width = maxX - minX ;
			height = maxY - minY ;
		}
		Image img = modelpane.viewpane().createImage(width,height);
		Graphics ig = img.getGraphics();
		int result = 0;
		// Shifting by the negative minimum puts the box's top-left corner at the image's origin.
		ig.translate(-minX,-minY);
		// The view is painted on white, and its own background colour is restored right after
		// painting.
		Color fi = modelpane.viewpane().getBackground();
		modelpane.viewpane().setBackground(QRGconstants.WHITE);
		modelpane.viewpane().paint(ig);
		modelpane.viewpane().setBackground(fi);
		// The extension is checked again because this method is also called directly, for example
		// by saveHTML, with a name the user typed.
		if (type=="JPEG"  ) {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			saveJPEG(img, name);
		} else if (type=="TIFF"  ) {
			TIFF tiff = new TIFF();
			if ( !name.toUpperCase().endsWith(".TIF")) {
				name = QRGutils.replaceExtension(name,"tif");
			}
			tiff.encode(img, name, 1);
		} else if (type=="BMP"  ) {
			if ( !name.toUpperCase().endsWith(".BMP")) {
				name = QRGutils.replaceExtension(name,"bmp");
			}
			saveBMP(img, name);
		} else if (type=="PNM"  ) {
			PNM pnm = new PNM();
			if ( !name.toUpperCase().endsWith(".PPM")) {
				name = QRGutils.replaceExtension(name,"ppm");
			}
			// P3 asks the PNM encoder for the plain-text pixel map form of the format.
			pnm.encode(img, name, "P3");
		} else {
			if ( !name.toUpperCase().endsWith(".JPG")) {
				name = QRGutils.replaceExtension(name,"jpg");
			}
			saveJPEG(img, name);
		}
	}
	
	/**
	 * Writes the image through a Jimi writer created from the target path, with JPEG quality set
	 * to 90. Any failure ends in a warning and writes nothing.
	 */
	public void saveJPEG(Image pic, String filepath) {
		try {
			JPGOptions fo = new JPGOptions( );
			fo.setQuality( 90 );
			
			JimiWriter jw = Jimi.createJimiWriter(filepath);
			jw.setSource(pic);
			if (fo != null) {
				jw.setOptions(fo);
			}
			jw.putImage(filepath);
		} catch (Exception e) {
			QRGutils.warn("MacClassroom.saveJPEG","IOException in saveJPEG()");
		}
	}		


  
  

  /**
   * Saves the image in bmp file format.
   */
  public void saveBMP (Image pic, String filepath) {
    // Same as saveJPEG but with no writer options; any failure ends in a warning.
    try {
      JimiWriter jw = Jimi.createJimiWriter(filepath);
      jw.setSource(pic);
      jw.putImage(filepath);
    } catch( Exception e ){
      QRGutils.warn("MacClassroom.saveBMP", "IOException in saveBMP()" );
    }
  }
  
  /**
   * Exports the selected model as a web page with a JPEG picture of it
   */
  public void saveHTML() {
    // Builds a web page for the selected model: a JPEG of the diagram plus an HTML page showing
    // author, description, notes and the current coach help text. Both files go to the chosen
    // folder, and the page then opens in the built-in browser. Choosing pond.htm writes pond.jpg
    // and pond.htm, with the image referenced as "pond.jpg".
    selectedWindow().modelPane().deselectAll();
    selectedWindow().modelPane().reView();
    String name = selectedModel().name();
    String dir = new StringBuffer( String.valueOf( QRGutils.QRGuserpath() ) ).append( "webpages/" ).toString();
    File file = new File( dir );
    // The webpages folder under the user path is created before the chooser is pointed at it.
    file.mkdirs();
    if ( !name.toUpperCase().endsWith( ".HTM" ) ==true  )
      name = QRGutils.replaceExtension( name, "htm" );
    String filepath = new StringBuffer( String.valueOf( dir ) ).append( name ).toString();
    file = new File( filepath );
    int result = 0;
    fileDialog().setDialogType( JFileChooser.SAVE_DIALOG );
    fileDialog.setApproveButtonText( "Export" );
    fileDialog.setDialogTitle( "Export VModel as a Web Page" );
    fileDialog().setFileFilter( htmlFileFilter() );       
    fileDialog().setSelectedFile( file );
    fileDialog().setCurrentDirectory( file );
    fileDialog().rescanCurrentDirectory();
    result = fileDialog().showSaveDialog(frame());
    if ( result == JFileChooser.APPROVE_OPTION) {
      file = fileDialog().getSelectedFile();
      name = file.getName();
      dir = new StringBuffer( String.valueOf( file.getParent() ) ).append( "/" ).toString();
      if ( name != null ) {
        // The chosen name is switched to .jpg for the picture; the page name is derived from it
        // again further down.
        if ( !name.toUpperCase().endsWith( ".JPG") ==true  )
          name = QRGutils.replaceExtension( name, "jpg" );
        saveImage( "JPEG", new StringBuffer( String.valueOf( dir ) ).append( name ).toString() );
        try { 
          // The page refers to the picture by its bare file name, so the two files must stay in
          // the same folder.
          String jpgname = name;
          name = QRGutils.replaceExtension( name, "htm" );
          FileWriter fw = new FileWriter( new StringBuffer( String.valueOf( dir ) ).append( name ).toString() );
          PrintWriter pw = new PrintWriter( fw );
          pw.println( "<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">" );
          pw.println( "<HTML>" );
          pw.println( " <HEAD>" );
          pw.println( new StringBuffer( "  <META NAME=\"Author\" CONTENT=\"" ).append( VModel.preferences().getString( "NAME" ) ).append( "\">" ).toString() );
          pw.println( new StringBuffer( "  <META NAME=\"Description\" CONTENT=\"" ).append( selectedModel().get( "DESCRIPTION" ) ).append( "\">" ).toString() );
          pw.println( "  <META NAME=\"KeyWords\" CONTENT=\"VModel, Sample Lab, Sample Institute\">" );
          pw.println( new StringBuffer( "  <TITLE>VModel " ).append( name ).append( "</TITLE>" ).toString() );
          pw.println( " </HEAD>" );
          pw.println( " <BODY TEXT=\"#000000\" BGCOLOR=\"#A0B0C0\">" );
          pw.println( new StringBuffer( "    <P><B>AUTHOR: </B>" ).append( VModel.preferences().getString( "USERNAME" ) ).append( " <B>MODEL:</B> " ).append( selectedModel().name()).append( "<P>" ).toString() );
          pw.println( new StringBuffer( "    <IMG SRC=\"" ).append( jpgname ).append( "\" ALT=\"Picture of a VModel design.\" BORDER=\"2\"><BR><BR>" ).toString() );
          pw.println( new StringBuffer( "    <B>NOTES:</B><P ALIGN=\"JUSTIFY\">" ).append( selectedModel().getString( "NOTES" ) ).append( "</P>" ).toString() );
          pw.println( "   <HR>" );
          // The coach help text is built from the current model and the window's current
          // selection.
          pw.println( updateContextHelp() );
          pw.println( " </BODY>" );
          pw.println( "</HTML>" );
          pw.close();
          fw.close();
          // After writing, the page is shown at 800 by 600, centred on the screen.
          browser().setTitle( "VModel " );
          browser().setSize( 800, 600 );
          browser().setLocation( QRGutils.center( browser().getSize() ) );
          browser().gotoPage( dir, name );
        } catch( Exception e ) {
          QRGutils.debug( "VModelGUI",  new StringBuffer( "saveHTML Error: \n" ).append( e ).toString());
          e.printStackTrace();
        }
      }
    }
  }
  



    // Builds the HTML help text that the coach panel shows for the current model,
    // depending on the model's mode.

    // Text to be shown on the coach panel.

    public String updateContextHelp() {

        // Builds the coach panel's HTML for the current model according to its MODE: 0 shows only
        // the problem statement, 1 adds the selected elements and the model check, and any other
        // MODE adds prediction results (MODE 2 only) and a model summary. Needs a current model,
        // and in MODE 1 and above a selected window.
        String msg = "";
        String coachgif = "";
        URL    urlstring   = null;
        Model model = currentModel();

        // pit holds the MODE; later the branch tests it for exactly 2 to decide whether simulation
        // results are shown.
        int pit = model.getInt("MODE");

        if (pit== 0){
            // In MODE 0 the first image needs both no bugs and a non-empty problem statement; 0
            // bugs with an empty statement falls to coach-t-c-l.gif.
            if ((model.bugs().isEmpty() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase(""))) {
                coachgif = "coach-t-h-l.gif";
            } else if (model.bugs().size() >= model.instances().size() && !model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                coachgif = "coach-t-a-l.gif";
            } else {
                coachgif = "coach-t-c-l.gif";
            }

            File imageFile = null;
            try{
                String sep = QRGutils.QRGpathseparator();

                // If the icon URL cannot be built, a debug message is logged and the URL is left
                // null.
                imageFile = new File (QRGutils.makeQRGpath ("resources" + sep + "icons" + sep + coachgif));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {
                QRGutils.debug ("Couldn't make url for " + imageFile);
            }

            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Target Coach thinks before modeling.</FONT></B><BR>";
            msg += "<H2>Model Target</H2>";
            // An empty problem statement produces a red notice instead of the text.
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

        } else if (model.getInt("MODE") == 1) {
            // Same three-way image choice as updateCoachButton uses for MODE 1.
            if (model.bugs().isEmpty()) {
                coachgif = "coach-b-h-l.gif";
            } else if (!model.bugs().isEmpty() && model.bugs().size() >= model.instances().size()) {
                coachgif = "coach-b-a-l.gif";
            } else {
                coachgif = "coach-b-c-l.gif";
            }

            try{
               String[] pathto = {"resources", "icons", coachgif};
               File imageFile = new File (QRGutils.makeQRGpath (pathto));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {}


            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Builder examines your links.</FONT></B>";

            msg += "<H2>Model Target</H2>";
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

            msg += "<H2>Selected Modeling Elements</H2>";

            // One block per selected element, giving its type tests, then predictions and
            // assumptions, then its own problems.
            if (selectedWindow().modelPane().selectedComponents().size() > 0) {

                PeerElement obj = null;
                Enumeration e = selectedWindow().modelPane().selectedComponents().elements();

                while (e.hasMoreElements()) {
                    obj = (PeerElement) e.nextElement();
                    msg += "<P><B>You have selected the " + obj.typeName() + " named " + obj.name() + ".</B><UL>";

                    if (obj.typep ("Thing")) {
                        msg += "<LI>" + obj.name() + " is a Thing.</LI>";
                    }
                    if (obj.typep ("Multiple Thing")) {
                        msg += "<LI>" + obj.name() + " is a Multiple Thing.</LI>";
                    }
                    if (obj.typep ("Substance")) {
                        msg += "<LI>" + obj.name() + " is a Substance.</LI>";
                    }
                    if (obj.typep ("Process")) {
                        msg += "<LI>" + obj.name() + " is a Process.</LI>";
                    }
                    if (obj.typep ("Measurable")) {
                        msg += "<LI>" + obj.name() + " is a Measurable.</LI>";
                    }
                    if (obj.typep ("RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a relationship.</LI>";
                    }
                    if (obj.typep ("CAUSAL-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a causal relationship.</LI>";
                    }
                    if (obj.typep ("CONSTRAINT-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a comparer relationship.</LI>";
                    }

                    // Prediction and assumption lines appear only for attributes and process
                    // rates; an UNKNOWN or empty prediction adds nothing.
                    if (obj.typep ("ATTRIBUTE") || obj.typep ("PROCESSRATE")) {
                        if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                            if (obj.predictedState().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        // Assumption lines use the element's current state rather than its
                        // prediction.
                        if (obj.isAssumption ()) {
                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }
                    }
                    // Only the message of each pair is printed; the number is read just to step
                    // past it.
                    if (obj.getVector("PROBLEMS").size() > 0) {
                        msg += "<LI><FONT COLOR=RED>" + obj.name() + " has the following problems: </FONT><UL>";
                        String  errnum = null;
                        String  errmsg = null;
                        // PROBLEMS holds pairs of error number and message
                        Enumeration inner = obj.getVector("PROBLEMS").elements();
                        while (inner.hasMoreElements()) {
                            errnum = (String) inner.nextElement();
                            errmsg = (String) inner.nextElement();
                            msg += "<LI>" + errmsg + "</LI>";
                        }
                        msg += "</UL></LI>";
                    }

                    msg += "</UL>";
                }
            } else {
                msg += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
            }

            msg += "<H2>Model Check</H2>";

            // An empty model gets one red notice. Otherwise, if there are bugs, the model-level
            // messages from problems2 come first, followed by one block for each element in the
            // bugs list.
            if (model.instances().isEmpty()) {
                msg += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";

            } else if (!model.bugs().isEmpty()) {

                Enumeration e = model.problems2().elements();
                while (e.hasMoreElements()) {
                    String  errnum = (String) e.nextElement();
                    String  errmsg = (String) e.nextElement();
                    msg += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
                }

                Vector bug = null;
                Vector errlist = null;
                String nam = null;
                Instance inst = null;
                String errnum = null;
                String errmsg = null;
                Object tmpobj = null;
                URL iconURL = null;

                // each bug is a pair of the faulty object and its list of errors
                e = model.bugs().elements();
                while (e.hasMoreElements()) {
                    bug = (Vector) e.nextElement();
                    tmpobj= bug.elementAt(0);

                    errlist = (Vector) bug.elementAt(1);

                    // Bugs whose first element is not an Instance are left out of the list.
                    if (tmpobj instanceof Instance) {
                        inst = (Instance) tmpobj;
                        if (inst != null)  {

                            try{
                                String[] pathto = {"resources", "icons", inst.icon()};
                                File imageFile = new File (QRGutils.makeQRGpath (pathto));
                                iconURL = QRGutils.fileToURL (imageFile);
                            } catch (Exception exc) {}


                            // Relationships are shown as "input TYPE output", with "(nothing)" for
                            // an end that cannot be found.
                            if (!inst.typep ("RELATIONSHIP")) {
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\"><B>" + inst.typeName() + "</B> " + inst.name() + "</FONT><UL>";
                            } else {
                                Instance inp2 = model.findInstance (inst.input());
                                Instance out2 = model.findInstance (inst.output());
                                String inpS = "(nothing)";
                                String outS = "(nothing)";
                                if (inp2 != null) {
                                    inpS = inp2.name();
                                }
                                if (out2!= null) {
                                    outS = out2.name();
                                }
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\">" + inpS + " <B>" + inst.typeName() + "</B> " + outS + "</FONT><UL>";
                            }
                            // The error list is stepped through in pairs of number and message,
                            // and only the messages are shown.
                            for(int i = 0; i < errlist.size(); i += 2) {
                                errnum = (String) errlist.elementAt(i);
                                errmsg = (String) errlist.elementAt(i+1);
                                msg += "<LI>" + errmsg + "</LI>";
                            }
                            msg += "</UL>";

                        }
                    }
                }

            } else {
                msg += "<FONT COLOR=GREEN><B>The Builder can find no problems with your model.</B></FONT>";
            }

        }
        else {
            // Any MODE other than 0 and 1 takes this branch: no bugs, fewer bugs than instances,
            // or otherwise.
            if (model.bugs().isEmpty()) {
                coachgif = "coach-e-h-l.gif";
            } else if (model.bugs().size() < model.instances().size()) {
                coachgif = "coach-e-c-l.gif";
            } else {
                coachgif = "coach-e-a-l.gif";
            }


            try{
                String[] pathto = {"resources", "icons", coachgif};
                File imageFile = new File (QRGutils.makeQRGpath (pathto));
                urlstring = QRGutils.fileToURL (imageFile);
            } catch (Exception e) {}

            msg += "<P><IMG src=\"" + urlstring + "\"><B><FONT COLOR=BLUE>The Professor analyzes your work.</FONT></B>";

            msg += "<H2>Model Target</H2>";
            if (!model.getString("PROBLEM_STATEMENT").equalsIgnoreCase("")) {
                msg += model.getString("PROBLEM_STATEMENT");
            } else {
                msg += "<FONT COLOR=RED><B>You have not entered a Problem Statement yet.</B></FONT>";
            }

            msg += "<H2>Selected Modeling Elements</H2>";

            if (selectedWindow().modelPane().selectedComponents().size() > 0) {

                PeerElement obj = null;
                Enumeration e = selectedWindow().modelPane().selectedComponents().elements();

                while (e.hasMoreElements()) {
                    obj = (PeerElement) e.nextElement();
                    msg += "<P><B>You have selected the " + obj.typeName() + " named " + obj.name() + ".</B><UL>";

                    if (obj.typep ("Thing")) {
                        msg += "<LI>" + obj.name() + " is a Thing.</LI>";
                    }
                    if (obj.typep ("Multiple Thing")) {
                        msg += "<LI>" + obj.name() + " is a Multiple Thing.</LI>";
                    }
                    if (obj.typep ("Substance")) {
                        msg += "<LI>" + obj.name() + " is a Substance.</LI>";
                    }
                    if (obj.typep ("Process")) {
                        msg += "<LI>" + obj.name() + " is a Process.</LI>";
                    }
                    if (obj.typep ("Measurable")) {
                        msg += "<LI>" + obj.name() + " is a Measurable.</LI>";
                    }
                    if (obj.typep ("RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a relationship.</LI>";
                    }
                    if (obj.typep ("CAUSAL-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a causal relationship.</LI>";
                    }
                    if (obj.typep ("CONSTRAINT-RELATIONSHIP")) {
                        msg += "<LI>" + obj.name() + " is a comparer relationship.</LI>";
                    }

                    if (obj.typep ("ATTRIBUTE") || obj.typep ("PROCESSRATE")) {
                        if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                            if (obj.predictedState().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.predictedState().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You predicted that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        if (obj.isAssumption ()) {
                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>You have assumed that this " + obj.typeName() + " is not changing.</LI>";
                            }
                        }

                        // Simulation results are added only when MODE is exactly 2; other higher
                        // modes show the same page without them.
                        if (pit == 2) {

                            if (obj.state().equalsIgnoreCase("INCREASING")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is increasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("DECREASING")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is decreasing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("CONSTANT")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is not changing.</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("UNKNOWN")) {
                                msg += "<LI>After Simulation this " + obj.typeName() + " is unknown.</LI>";
                            }
                            // AMBIGUOUS and UNCHANGED states get their own explanations in place
                            // of a plain direction.
                            if (obj.state().equalsIgnoreCase("AMBIGUOUS")) {
                                msg += "<LI>I can't see how this " + obj.typeName() + " is changing because there are multiple arrows going into it that would change it in opposite directions. Fix this by making an arrow stronger or by making an assumption (right click).</LI>";
                            }
                            if (obj.state().equalsIgnoreCase("UNCHANGED")) {
                                msg += "<LI>I can't see how this " + obj.typeName() + " is changing because either no arrows go into it, or there is an influence from a parameter that I can't figure out.</LI>";
                            }
                            if (!obj.predictedState().equalsIgnoreCase ("UNKNOWN") && !obj.predictedState().equalsIgnoreCase("")) {
                                // The prediction is compared with the simulated state without
                                // regard to case, and the result is shown as a match or a
                                // mismatch.
                                if (!obj.predictedState().equalsIgnoreCase(obj.state())) {
                                    msg += "<LI><FONT COLOR=RED><B>Your prediction " + obj.predictedState() + " does not match the results!</B></FONT></LI>";
                                } else {
                                    msg += "<LI><FONT COLOR=GREEN><B>Your prediction matches the results!</B></FONT></LI>";
                                }
                            }
                        }

                    }
                    if (obj.getVector("PROBLEMS").size() > 0) {
                        msg += "<LI><FONT COLOR=RED>" + obj.name() + " has the following problems: </FONT><UL>";
                        String  errnum = null;
                        String  errmsg = null;
                        Enumeration inner = obj.getVector("PROBLEMS").elements();
                        while (inner.hasMoreElements()) {
                            errnum = (String) inner.nextElement();
                            errmsg = (String) inner.nextElement();
                            msg += "<LI>" + errmsg + "</LI>";
                        }
                        msg += "</UL></LI>";
                    }

                    msg += "</UL>";
                }
            } else {
                msg += "<FONT COLOR=BLUE><B>You have not selected anything for the builder to think about.</B></FONT>";
            }


            // Only this branch adds the summary built by modelSummary.
            msg += "<H2>Model Summary</H2>";
            msg += modelSummary(model);

            msg += "<H2>Model Check</H2>";

            if (model.instances().isEmpty()) {
                msg += "<FONT COLOR=RED><B>You have not added any modeling elements to your model.</B></FONT>";

            } else if (!model.bugs().isEmpty()) {

                Enumeration e = model.problems2().elements();
                while (e.hasMoreElements()) {
                    String  errnum = (String) e.nextElement();
                    String  errmsg = (String) e.nextElement();
                    msg += "<FONT COLOR=RED><B>" + errmsg + "</B></FONT><BR><BR>";
                }

                Vector bug = null;
                Vector errlist = null;
                String nam = null;
                Instance inst = null;
                String errnum = null;
                String errmsg = null;
                Object tmpobj = null;
                URL iconURL = null;

                e = model.bugs().elements();
                while (e.hasMoreElements()) {
                    bug = (Vector) e.nextElement();
                    tmpobj= bug.elementAt(0);

                    errlist = (Vector) bug.elementAt(1);

                    if (tmpobj instanceof Instance) {
                        inst = (Instance) tmpobj;
                        if (inst != null)  {

                            try{
                               String[] pathto = {"resources", "icons", inst.icon()};
                               File imageFile = new File (QRGutils.makeQRGpath (pathto));
                                iconURL = QRGutils.fileToURL (imageFile);
                            } catch (Exception exc) {

                            }

                            if (!inst.typep ("RELATIONSHIP")) {
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\"><B>" + inst.typeName() + "</B> " + inst.name() + "</FONT><UL>";
                            } else {
                                Instance inp2 = model.findInstance (inst.input());
                                Instance out2 = model.findInstance (inst.output());
                                String inpS = "(nothing)";
                                String outS = "(nothing)";
                                if (inp2 != null) {
                                    inpS = inp2.name();
                                }
                                if (out2!= null) {
                                    outS = out2.name();
                                }
                                msg += "<FONT COLOR=RED><IMG src=\"" + iconURL + "\">" + inpS + " <B>" + inst.typeName() + "</B> " + outS + "</FONT><UL>";
                            }
                            for(int i = 0; i < errlist.size(); i += 2) {
                                errnum = (String) errlist.elementAt(i);
                                errmsg = (String) errlist.elementAt(i+1);
                                msg += "<LI>" + errmsg + "</LI>";
                            }
                            msg += "</UL>";

                        }
                    }
                }

            } else {
                // Shown only when the model has instances and the bugs list is empty.
                msg += "<FONT COLOR=GREEN><B>The Professor can find no problems with your model.</B></FONT>";
            }

        }

        return msg;
    }




/** Builds an HTML summary of the processes in a model and what they influence. */

  public String modelSummary (Model mdl) {
    // Lists each process in the model as an HTML list item. For each of its causal outputs that is
    // a direct influence, the chain of effects is added through traceCauses. A process with no
    // causal outputs gets just "There is the process of X".
    String result = "";
    Vector causes = new Vector();
    Instance cause = null, eff = null;
    Vector connectors = new Vector(), connections = new Vector(), subdivisions = new Vector(), boundaries = new Vector(), equations = new Vector(), constants = new Vector();
    result += "<UL>";
    Enumeration instances = mdl.instances().elements();
    while (instances.hasMoreElements()) {
      eff = (Instance) instances.nextElement();
      if (eff.typep("PROCESS")) {
	result += ("<LI>There is the process of "+eff.name());
	if (!eff.causalOutputs().isEmpty()) {
	  result += (" which ");
	  Enumeration outputs = eff.causalOutputs().elements();
	  while (outputs.hasMoreElements()) {
	    cause = (Instance) outputs.nextElement();
	    // Each direct influence starts its own trace with a fresh visited list.
	    if (cause.typep("DIRECTINFLUENCE")) {
	      result += (traceCauses(mdl,cause));
	    }
	  }
	}
	result += ("</LI>");
      }
    }
    result += ("</UL>");
    return result;
  }

  public String traceCauses(Model mdl, Instance cause) {
    // A fresh visited list per start means the same element can appear under more than one
    // process.
    return traceCauses(mdl,cause,new Vector());
  }

  public String traceCauses(Model mdl, Instance cause, Vector visited) {
    String result = "";
    // REQUIRES relationships add nothing to the summary.
    if (cause.typep("REQUIRES"))
      return result;
    // Both ends are looked up by id, and a relationship with a missing end adds nothing.
    Instance input = mdl.findInstance(cause.input());
    Instance output = mdl.findInstance(cause.output());
    Instance eff = null;
    boolean p = false;
    if ((input != null) && (output != null)) {
      // The item reads, for example, "<B>warms</B> the temperature of water that is INCREASING",
      // with "rate of" when the output is a process rate and "assumed to be" when its first reason
      // is USERASSUMPTION.
      if (output.typep("PROCESSRATE")) {
	result += ("<LI><B>"+cause.name()+"</B> the rate of "+output.name());
      } else {
	result += ("<LI><B>"+cause.name()+"</B> the "+output.name());
      }
      // Only the output's first parent is named.
      if (!output.parentInstances().isEmpty()) {
	result += (" of "+((Instance)output.parentInstances().elementAt(0)).name()); }
      result += (" that is ");
      // Element 0 of reasons() is read only when the list is non-empty.
      if (!output.reasons().isEmpty() && output.reasons().elementAt(0) instanceof String && ((String)output.reasons().elementAt(0)).equals("USERASSUMPTION"))
	result += (" assumed to be ");
      result += (output.state());
      // The trace does not continue past a process rate; for other outputs it follows every causal
      // output that has not been visited yet.
      if (!output.typep("PROCESSRATE") && !output.causalOutputs().isEmpty()) {
	Enumeration enumeration = output.causalOutputs().elements();
	while (enumeration.hasMoreElements()) {
	  eff = (Instance) enumeration.nextElement();
	  // The visited list stops the recursion from looping on cyclic influences.
	  if ((eff != null) && !visited.contains(eff)) {
	    visited.addElement(eff);
	    // The nested list opens once, on the first new effect, and closes after the last one.
	    if (!p) {
	      result += (" and which <UL>");
	      p = true;
	    }
	    result += traceCauses(mdl,eff,visited);
	  }
	}
	if (p)
	  result += ("</UL>");
      }
      result += ("</LI>");
    }
    return result;
  }


  /*****************************************************
   *
   *  go()
   *
   *  Instantiate all our widgets and start the application.
   *
   *****************************************************/
  public void go () {
    // The frame stays hidden until doLogin shows it at the end.
    frame(new JFrame());
    frame().setVisible(false);

    // The close box quits through quit(), because the default close operation is
    // DO_NOTHING_ON_CLOSE.
    frame().addWindowListener(new MacClassroom$24(this));

    // The icon comes from loadImages, which the constructor path must have run before this.
    frame().setIconImage(icon());
    frame().setTitle(QRGutils.projectName() + " v" + QRGutils.projectVersion());
    // The frame's size and centred position both come from QRGutils.calcWindowSize.
    frame().setSize(QRGutils.calcWindowSize());
    frame().setLocation(QRGutils.center(QRGutils.calcWindowSize()));
    // With this setting the close box does nothing by itself, so the window listener decides
    // whether to quit.
    frame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Images are preloaded before the first button getter asks the cache for an icon.
    loadImages();
    topleftpanel(new JPanel(new BorderLayout()));
    toprightpanel(new JPanel(new FlowLayout(FlowLayout.RIGHT)));
    toppanel(new JPanel(new BorderLayout()));

    /* Set up toolbar */
    toolbar().add(newModelButton());
    // The buttons are added in toolbar order, with separators grouping file, print, notes, skins,
    // undo/redo, select, delete, clipboard and library actions.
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

    // The window chooser sits above the button toolbar, on the left part of the top panel.
    toolbar2().add(new JLabel("Selected Window: "));
    toolbar2().add(openWindows());
    
    topleftpanel().add(toolbar2(),BorderLayout.NORTH);
    topleftpanel().add(toolbar(),BorderLayout.SOUTH);

    // The coach button sits at the right end of the top panel, beside both toolbars.
    toppanel().add(coachButton(),BorderLayout.EAST);
    toppanel().add(topleftpanel(),BorderLayout.CENTER);
    
    modeler().add(toppanel(),BorderLayout.NORTH);

    desktopScrollPane().setBorder(new EtchedBorder());
    JViewport viewport = new JViewport();
    viewport.setView(desktop());
    // The static desktop is the scroll pane's view, so growing the desktop's size produces scroll
    // bars.
    desktopScrollPane().setViewportView(desktop());

    // Replaces the desktop manager so that, after each drag, the desktop is resized to cover the
    // viewport and every frame and all frames are shifted into positive coordinates.
    desktop().setDesktopManager(new DefaultDesktopManager() {

      // For example, dropping a frame at x = -50 while the viewport starts at 0 gives minX = -50,
      // so every frame moves 50 pixels right and the desktop widens to cover them.
      public void endDraggingFrame(JComponent f) {
	JInternalFrame[] frames = desktop().getAllFrames();
	JInternalFrame jif = null;
	
	Point fpos = f.getLocation();
	Dimension fsiz = f.getSize();
	double fsizW = fsiz.width,fsizH = fsiz.height;  // Frame size
	Dimension vsiz = desktopScrollPane().getViewport().getSize();
	double vsizW = vsiz.width,vsizH = vsiz.height;  // Viewport size
	Point vp = desktopScrollPane().getViewport().getViewPosition(); // Viewport position
	
	// The minimum starts from the viewport position and the dragged frame, and the maximum from
	// the viewport size and the frame's far edge.
	int minX = Math.min(vp.x,fpos.x);
	int minY = Math.min(vp.y,fpos.y);
	int maxX = (int)Math.max(vsizW,fpos.x+fsizW);
	int maxY = (int)Math.max(vsizH,fpos.y+fsizH);
	
	// Every frame, including the dragged one, extends the bounding box.
	for (int i=0; i<frames.length; i++) {
	  jif = frames[i];
	  fpos = jif.getLocation();
	  fsiz = jif.getSize();
	  fsizW = fsiz.width;
	  fsizH = fsiz.height;
	  minX = Math.min(minX,fpos.x);
	  minY = Math.min(minY,fpos.y);
	  maxX = (int)Math.max(maxX,fpos.x+fsizW);
	  maxY = (int)Math.max(maxY,fpos.y+fsizH);	
	}
	
	// The desktop becomes the size of the bounding box, and its preferred size is set to match so
	// the scroll pane follows.
	int w = maxX - minX;
	int h = maxY - minY;
	
	desktop().setSize(w,h);
	desktop().setPreferredSize(desktop().getSize());
	
	// Horizontal and vertical shifts are applied in separate passes over the frames.
	for (int i=0; i<frames.length; i++) {
	  jif = frames[i];
	  fpos = jif.getLocation();
	  jif.setLocation(fpos.x - minX,fpos.y);
	}
	
	vp.translate(-minX,0);
	
	for (int i=0; i<frames.length; i++) {
	  jif = frames[i];
	  fpos = jif.getLocation();
	  jif.setLocation(fpos.x,fpos.y - minY);
	}
	
	vp.translate(0,-minY);
	
	// The scroll pane is laid out again after the frames have moved.
	desktopScrollPane().setAutoscrolls(false);
        desktopScrollPane().doLayout();
      }
    });
    
    modeler().add(desktopScrollPane(),BorderLayout.CENTER);
    // The side panel is created here, so doLogin and realizeProject, which add to it, must come
    // after this.
    sidepanel(new VModelSidePanel());
    modeler().setMinimumSize(new Dimension(0,100));
    sidepanel().setMinimumSize(new Dimension(0,100));
    // The modeler, with the toolbars and desktop, goes on the left of the split pane and the side
    // panel on the right.
    splitpane().setLeftComponent(modeler());
    splitpane().setRightComponent(sidepanel());
    frame().getContentPane().add(splitpane(),BorderLayout.CENTER);
    frame().getContentPane().add(statusbar(),BorderLayout.SOUTH);
    frame().setJMenuBar(menubar());
    // The class model and VModel trees are added to the side panel only when they have entries.
    if (!classModels().isLeaf()) {
      sidepanel().add(classModels());
    }
    if (!vModels().isLeaf()) {
      sidepanel().add(vModels());
    }
    // Starts the divider 200 pixels from the frame's right edge; doLogin may restore a saved
    // position.
    splitpane().setDividerLocation(frame().getSize().width - 200);
    splitpane().getRightComponent().doLayout();
    sidepanel().addCoachPanel("Ask Doc V.",coachAskPanel());
    // The keyboard shortcuts are bound before login, while the frame is still hidden.
    keyAdapterInit();
    frame().setVisible(false);
    // doLogin runs on this same thread and shows the frame.
    doLogin();
    // Sets the first enabled state of all the widgets once login has finished.
    updateWidgets();
  }


  /*****************************************************
   *
   * keyAdapterInit ()
   *
   * Register the KeyboardActions on Java versions above 1.2,
   * otherwise fall back to the frame key adapter.
   *
   *****************************************************/
  public void keyAdapterInit() {
    // Bindings go on the content pane, so each key works wherever the focus is inside the frame.
    JComponent contentPane = (JComponent) frame().getContentPane();
 // On Java versions above 1.2 each shortcut is registered twice, once with Control and once with
 // Meta. Older versions fall back to the frame key adapter.
 if (QRGutils.javaVersionD() > 1.2) {
    // Delete only acts when a model is open; otherwise it beeps.
    contentPane.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    delete(true);
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    
    // A keystroke with modifier 0 matches only the unmodified key, so Shift+F1 needs its own
    // binding below.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  help();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  shortcutHelp();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F1,ActionEvent.SHIFT_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // F4 and Q quit only with Meta or Control held.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  quit();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F4,ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  quit();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F4,ActionEvent.CTRL_MASK),
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Escape only beeps and shows a warning.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  QRGutils.beep();
	  QRGutils.warn("","There is no escape from VModel!");
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  quit();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  quit();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // O opens the XML chooser through load(); N opens a new model.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  load();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  load();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  makeModel();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  makeModel();
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Save beeps instead of acting when no model is open.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    save();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    save();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Keystroke modifiers must match exactly, so Ctrl+Z (undo) and Ctrl+Shift+Z (redo) are
    // separate bindings.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    undoButton().doClick();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    undoButton().doClick();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.META_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // The masks are separate bits, so adding them is the same as combining them with OR.
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    redoButton().doClick();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPane.registerKeyboardAction(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if (currentModel() != null) {
	    redoButton().doClick();
	  } else {
	    QRGutils.beep();
	  }
	}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.META_MASK + ActionEvent.SHIFT_MASK),
				       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  } else {
    // The fallback adapter listens on the frame itself, so its keys fire only when the frame
    // receives the key events.
    frame().addKeyListener(frameKeyAdapter());
 }
  }

  protected FrameKeyAdapter frameKeyAdapter = null;

  /**
   * One adapter per controller, created on first request.
   */
  public FrameKeyAdapter frameKeyAdapter() {
    if (frameKeyAdapter == null) {
      frameKeyAdapter = new FrameKeyAdapter(this);
    }
    return frameKeyAdapter;
  }

  /*****************************************************
   *
   *  quit()
   *
   *  Exit the application.
   *
   *****************************************************/
  public boolean quit() {
    // Returns false and leaves everything as it was when the user cancels closing any model.
    boolean result = false;
    // Only after every model window has closed are preferences and the personal libraries saved,
    // under the names doLogin reloads them from.
    if (closeAllModels() == 0) {
      frame().setVisible(false);
      VModel.preferences();
      VModelPreferences.saveLocalPrefs();
      myProcesses().save("myProcesses");
      myEntities().save("myEntities");
      myThings().save("myThings");
      myMultipleThings().save("myMultipleThings");
      mySubstances().save("mySubstances");
      myAttributes().save("myAttributes");
      // Writes the image cache out to ImageDump.java before the frame is disposed.
      ImageCache.dumpImages("ImageDump.java");
      frame().dispose();
      // The result of the superclass quit becomes the return value.
      result = super.quit();
    }
    return result;
  }

  /**
   * copy()
   *
   * Copy all selected elements in the selected window. 
   *
   */
  public void copy() {
      // Copies the selected elements into a new clipboard Definition and rebuilds, among the
      // copies, the links whose ends were both copied.
      PeerElement peer = null;
      Instance instance = null, clone = null, original, duplicate = null;
      Instance source = null, destination = null;
      Instance originalLink = null;
      Vector instances = new Vector(), mapping = null, endMapping = null;
      // Each copy replaces the clipboard with a new Definition.
      clipboard = new Definition();
      Enumeration peers = selectedWindow().modelPane().selectedComponents().elements();
      while (peers.hasMoreElements()) {
	// For a selected entity, any hidden STRUCTURE link leading to another selected element is
	// copied as well, so invisible links between copied elements are kept.
	peer = (PeerElement) peers.nextElement();
	// If its an ENTITY, we may need to include the attributes that are attached to it
	if (peer.typep("ENTITY")) {
	  Enumeration outps = peer.outputs().elements();
	  while (outps.hasMoreElements()) {
	    instance = currentModel().findInstance((String)outps.nextElement());
	    // Is the output a structure that is hidden
	    if (instance != null && instance.typep("STRUCTURE") && instance.getBoolean("HIDDEN") && !instance.output().equals("")) {
	      // Now, check and see if this is attached to a selected peer
	      Instance out = currentModel().findInstance(instance.output());
	      // The link is copied only when the element at its far end is also in the selection.
	      if (out != null && selectedWindow().modelPane().selectedComponents().contains(out.peer())) {
		originalLink = instance;
		// The copy is stripped of all connection keys and lists, so it does not point at the
		// originals; the connections are rebuilt among the copies in the second pass below.
		instance = new Instance(instance);
		instance.removeKey("OUTPUT");
		instance.removeKey("OUTPUTS");
		instance.removeKey("CAUSALOUTPUTS");
		instance.removeKey("INPUT");
		instance.removeKey("INPUTS");
		instance.removeKey("CAUSALINPUTS");
		instance.connectors().removeAllElements();
		instance.connections().removeAllElements();
		// Each copy is recorded as a pair of original and copy, which the second pass uses to find
		// the ends' copies.
		clipboard.add(instance);
		mapping = new Vector();
		mapping.addElement(originalLink);
		mapping.addElement(instance);
		instances.addElement(mapping);
	      }
	    }
	  }
	}
	// Every selected element is copied the same way, with its connections stripped.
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
	mapping = new Vector();
	mapping.addElement(peer.instance());
	mapping.addElement(instance);
	instances.addElement(mapping);
      }
      Enumeration list = instances.elements();
      while (list.hasMoreElements()) {
	mapping = (Vector) list.nextElement();
	original = (Instance) mapping.elementAt(0);
	duplicate = (Instance) mapping.elementAt(1);
	// For each copied relationship, the copies of its original input and output ends are looked up
	// among the recorded pairs.
	if (original.typep("RELATIONSHIP")) {
	  source = null;
	  destination = null;
	  Enumeration list2 = instances.elements();
	  while (list2.hasMoreElements()) {
	    endMapping = (Vector) list2.nextElement();
	    instance = (Instance) endMapping.elementAt(0);
	    clone = (Instance) endMapping.elementAt(1);
	    // Ids are compared without regard to case.
	    if (instance.id().equalsIgnoreCase(original.input())) {
	      source = clone;
	    }
	    if (instance.id().equalsIgnoreCase(original.output())) {
	      destination = clone;
	    }
	  }
	  // A relationship with only one copied end is connected to that end alone; with neither end
	  // copied it stays unconnected.
	  if (source != null || destination != null) {
	    connect(duplicate,source,destination);
	  }
	}
      }
      // The source model's id, name and author travel with the clipboard, and paste writes them
      // into its log entry.
      clipboard.set("model-id",currentModel().id());
      clipboard.set("model-name",currentModel().name());
      clipboard.set("model-author",currentModel().getString("USERID"));
    copyButton().setEnabled(true);
    updateWidgets();
  }
  
  public void cut() {
    // cut is a copy followed by an undoable delete; undoing the cut restores the elements and
    // leaves the clipboard as it is.
    copy();
    delete(true); 
  }

  /**
   * paste()
   *
   * Paste copied and cut elements into the current model, setting state information
   * appropriately.
   *
   */
  public Vector paste() {
    // Adds fresh instances from the clipboard to the current model, places them by their stored
    // offsets plus a growing paste offset, selects them and records a paste action for undo and
    // redo.
    Vector connection = null;
    Vector connects = new Vector();
    // The offset grows by 25 on each paste and is stored back on the clipboard, so from a stored
    // OFFSET of 0 the first three pastes land at 25, 50 and 75 and do not cover one another.
    int offset = clipboard.getInt("OFFSET") + 25;
    if (offset > 125) {
      offset = 5 - offset;
    }
    clipboard.set("OFFSET",offset);
    // The two-argument addDefinition creates the instances; their peers are then added and placed
    // by this method.
    Vector instances = addDefinition(currentModel(), clipboard);
    Instance instance = null;
    PeerElement peer = null;
    selectedWindow().modelPane().deselectAll();
    Enumeration list = instances.elements();
    while (list.hasMoreElements()) {
      instance = (Instance) list.nextElement();
      peer = (PeerElement) instance.peer();
      selectedWindow().modelPane().componentpane().add(peer);
      peer.setVisible(true);
      // Each peer lands at the paste offset plus the instance's own X-OFFSET and Y-OFFSET.
      peer.setPosition(offset + instance.getInt("X-OFFSET"),
		       offset + instance.getInt("Y-OFFSET"));
      // Relationships get their stored orientation, and their id, input and output are recorded so
      // redo can relink them.
      if (instance.typep("RELATIONSHIP")) {
	peer.orientation(instance.getInt("ORIENTATION"));
	connection = new Vector();
	connection.addElement(instance.id());  // id
	connection.addElement(instance.input());  // input
	connection.addElement(instance.output());  // output
	connects.addElement(connection);
      }
      selectedWindow().modelPane().select(peer,true);
    }
    // The undo record is [clipboard copy, instances, links, offset]; undo reads element 1, and
    // redo reads elements 1 and 2.
    Vector undoArgs = new Vector();
    // A copy of the clipboard is recorded, so a later copy() does not change this record.
    Definition clipcopy = new Definition(clipboard);
    undoArgs.addElement(clipcopy);
    undoArgs.addElement(instances);
    undoArgs.addElement(connects);
    undoArgs.addElement(new Integer(offset));
    selectedWindow().modelPane().doAction("paste",undoArgs);
    currentModel().log("PASTE","Paste from "+clipboard.getString("model-id")+
			   " :: "+clipboard.getString("model-name")+
			   " :: "+clipboard.getString("model-author")+
		       " instances="+instances);
    updateWidgets();
    return instances;
  }



    public Model makeModel() {
        // Creates the model through the superclass, opens it in a new window and refreshes the
        // widgets before the user fields are filled in.
        Model result = super.makeModel(true);
        add(result);
        updateWidgets();
        // The model records the logged-in user's id, name and e-mail from the preferences; the
        // e-mail comes from the key "userEmail".
        result.set("USERID", VModel.preferences().getString("USERID"));
        result.set("USERNAME", VModel.preferences().getString("USERNAME"));
        result.set("USERMAIL", VModel.preferences().getString("userEmail"));
        if (result != null) {
            result.log("makeModel", "Model Created");
        }
        return result;
    }

    /**
     * Before converting, stores each child's position relative to the source's peer in the child's
     * X and Y. The placement addDefinition later puts children back at the click point plus those
     * offsets. A source at (100, 100) with a child at (130, 160) stores 30, 60; dropping at (400,
     * 300) places the child at (430, 360).
     */
    public Definition makeDefinition(Model model, Instance source) {
        Definition result = null;
        PeerElement peer = (PeerElement) source.peer();
        java.util.Enumeration enumeration = source.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            Instance child = (Instance) enumeration.nextElement();
            PeerElement childPeer = (PeerElement) child.peer();
            // Children without a peer keep whatever X and Y they already had.
            if (childPeer != null) {
                child.set("X", childPeer.getX() - peer.getX());
                child.set("Y", childPeer.getY() - peer.getY());
            }
        }
        result = super.makeDefinition(model, source);
        return result;
    }


    public Vector addDefinition(Model model, Definition definition, int clickX, int clickY, boolean clearSelectedElement, boolean undop) {
        // The first instance that addDefinition returns is taken to be the main element; the
        // others are its children and links.
        Vector result = addDefinition(model, definition);
        Instance instance = (Instance) result.elementAt(0);
        PeerElement peer = (PeerElement) instance.peer();
        String grrr = "";
        Instance childpeer = null;
        JComponent component = peer;
        // The main peer stays hidden until it has been scaled to the pane, added and moved to the
        // click point, and is then shown.
        component.setVisible(false);
        peer.scale(this.selectedWindow().modelPane().scale());
        this.selectedWindow().modelPane().componentpane().add(component);
        peer.setPosition(clickX, clickY);
        component.setVisible(true);
        // Children are added to the pane, shown, and placed at the click point plus their stored X
        // and Y.
        java.util.Enumeration enumeration = peer.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            childpeer = (Instance) enumeration.nextElement();
            grrr = childpeer.id();
            if (childpeer != null) {
                this.selectedWindow().modelPane().componentpane().add((Component) childpeer.peer());
                ((Component) childpeer.peer()).setVisible(true);
                ((PeerElement) childpeer.peer()).setPosition(clickX + childpeer.getInt("X"), clickY + childpeer.getInt("Y"));
            }
        }
        // The definition's other instances that carry offsets (the link to a child) are placed the
        // same way.
        enumeration = result.elements();
        // Other returned instances that carry an X value and are not children of the main element
        // are placed the same way.
        while (enumeration.hasMoreElements()) {
            childpeer = (Instance) enumeration.nextElement();
            if (childpeer != instance && childpeer.get("X") != null && !peer.childInstances().contains(childpeer)) {
                ((PeerElement) childpeer.peer()).setPosition(clickX + childpeer.getInt("X"), clickY + childpeer.getInt("Y"));
            }
        }
        // Clearing the library selection after placing keeps the chosen definition from being
        // placed again.
        if (clearSelectedElement) {
            Librarian.selectedTree().clearSelection();
            Librarian.selectedDefinition(null);
        }
        // The new element's problems are recomputed at once.
        instance.clearProblems();
        instance.checkInstance();
        // The undo record is [definition, instance, x, y, peer, all instances], the layout read by
        // the addElement branches of undo and redo.
        if (undop) {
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
        Instance result = super.makeInstance(prototype);
        return result;
    }

    /**
     * The protocol for creating a new instance for a specified
     * definition.
     */
    public Instance makeInstance(Model model, Instance prototype) {
        // Entities get SKINNED true unless the key is already present, even with a false value.
        Instance result = super.makeInstance(model, prototype);
        if (result.typep("ENTITY")) {
            if (result.findKey("SKINNED") == null) {
                result.set("SKINNED", true);
            }
        }
        // Every instance made through this method gets a diagram peer.
        result.peer(makePeer(model, result));
        return result;
    }

    /**
     * Builds the diagram element for an instance, scales it to the model, places it from X-OFFSET
     * and Y-OFFSET, hides it when the instance is HIDDEN and adds it to the selected window's
     * pane. Needs a selected window.
     */
    public Peer makePeer(Model model, Instance instance) {
        PeerElement result = new PeerElement(model, instance);
        double s = model.getDouble("SCALE");
        // A SCALE of 0.0, for example on a model that has none stored, is treated as 1.0.
        if (s == 0.0) {
            s = 1.0;
        }
        result.scale(s);
        result.setLocation(instance.getInt("X-OFFSET"), instance.getInt("Y-OFFSET"));
        result.setVisible(!instance.getBoolean("HIDDEN"));
        if (result.typep("RELATIONSHIP")) {
            // Relationships use ORIENTATION when it is present and fall back to ROTATION
            // otherwise.
            if (result.get("ORIENTATION") != null) {
                result.orientation(result.getInt("ORIENTATION"));
            } else {
                result.orientation(result.getInt("ROTATION"));
            }
        }
        this.selectedWindow().modelPane().componentpane().add(result);
        return result;
    }

    public void addInstance(Model model, Instance instance) {
        super.addInstance(model, instance);
        // The peer is put in the pane only when a window is selected and the instance has a peer;
        // otherwise only the model changes.
        if ((this.selectedWindow() != null) && (instance.peer() != null)) {
            this.selectedWindow().modelPane().componentpane().add((PeerElement) instance.peer());
            this.selectedWindow.modelPane().repaint();
            instance.updatePeer();
        }
    }

    public void addInstance(Model model, Vector instanceVector) {
        super.addInstance(model, instanceVector);
    }

    /**
     * Deselects and removes the peer from the selected window, repaints, and only then removes the
     * instance from the model. Needs a selected window.
     */
    public void removeInstance(Model model, Instance instance) {
        this.selectedWindow().modelPane().select((PeerElement) instance.peer(), false);
        this.selectedWindow().modelPane().componentpane().remove((PeerElement) instance.peer());
        this.selectedWindow().modelPane().repaint();
        super.removeInstance(model, instance);
    }

    public void removeInstance(Model model, Vector instanceVector) {
        super.removeInstance(model, instanceVector);
    }

    /**
     * Deletes the selected elements together with the attribute links of any selected entity. Each
     * affected relationship is first recorded as an [id, input, output] triple, so undo can
     * reconnect it.
     */
    public void delete(boolean undop) {
        Vector instances = new Vector();
        Vector connects = new Vector();
        Vector relationships = new Vector();
        Vector connection = null;
        Instance linked = null;
        PeerElement peer = null;
        Instance instance = null;
        Model model = null;
        java.util.Enumeration enumeration = this.selectedWindow().modelPane().selectedComponents().elements();
        while (enumeration.hasMoreElements()) {
            peer = (PeerElement) enumeration.nextElement();
            instances.addElement(peer.instance());
        }
        // Attribute links are appended to the same list while it is being enumerated, and a Vector
        // enumeration reads its live size, so those links are visited by this loop too.
        java.util.Enumeration childEnum = instances.elements();
        while (childEnum.hasMoreElements()) {
            instance = (Instance) childEnum.nextElement();
            if (instance.typep("ENTITY")) {
                java.util.Enumeration entityOutputs = instance.outputs().elements();
                while (entityOutputs.hasMoreElements()) {
                    linked = currentModel().findInstance((String) entityOutputs.nextElement());
                    if (linked.typep("HAS-ATTRIBUTE")) {
                        instances.addElement(linked);
                    }
                }
            }
        }
        // Relationships are gathered from three places: the deleted instance itself, its inputs,
        // and, for non-relationships, its outputs. Each is kept once.
        java.util.Enumeration instanceEnum = instances.elements();
        while (instanceEnum.hasMoreElements()) {
            instance = (Instance) instanceEnum.nextElement();
            model = instance.model();
            peer = (PeerElement) instance.peer();
            if (instance.typep("RELATIONSHIP")) {
                if (!relationships.contains(instance)) {
                    relationships.addElement(instance);
                }
            }
            /* Collect the connected relationships so their connections can be restored on undo. */
            java.util.Enumeration inps = instance.inputs().elements();
            while (inps.hasMoreElements()) {
                linked = model.findInstance((String) inps.nextElement());
                if ((linked != null) && !relationships.contains(linked)) {
                    relationships.addElement(linked);
                }
            }
            if (!instance.typep("RELATIONSHIP")) {
                java.util.Enumeration outps = instance.outputs().elements();
                while (outps.hasMoreElements()) {
                    linked = model.findInstance((String) outps.nextElement());
                    if ((linked != null) && !relationships.contains(linked)) {
                        relationships.addElement(linked);
                    }
                }
            }
            /* De-select and remove the component from the component pane. */
            this.selectedWindow().modelPane().select(peer, false);
            // The peer is hidden and taken off the pane before the instances leave the model.
            peer.setVisible(false);
            this.selectedWindow().modelPane().componentpane().remove(peer);
        }
        // The triples are taken before removal, while the relationships still know their ends.
        java.util.Enumeration rels = relationships.elements();
        while (rels.hasMoreElements()) {
            linked = (Instance) rels.nextElement();
            connection = new Vector();
            connection.addElement(linked.id());
            connection.addElement(linked.input());
            connection.addElement(linked.output());
            connects.addElement(connection);
        }
        /* Remove the selected instances from the current model. */
        removeInstance(currentModel(), instances);
        /* add this operation to the undo stack */
        if (undop) {
            // The undo record is [instances, triples], the layout read by the removeElement
            // branches.
            Vector undoArgs = new Vector();
            undoArgs.addElement(instances);
            undoArgs.addElement(connects);
            selectedWindow().modelPane().doAction("removeElement", undoArgs);
        }
        // The widgets are refreshed after the deletion, so the selection-based buttons turn off.
        updateWidgets();
    }

    public void rename(Model model, Instance instance, String name, boolean logp) {
        // The peer is refreshed after renaming, so the label shows the new name.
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
     * Adds the direct influences reached through the process's rates, and the
     * entities owning their target quantities, as children of the process.
     */
    public void rechildProcess(Model model, Instance process) {
        // For a direct influence child, the process adopts the entity that owns the influenced
        // quantity. For a rate child, it adopts each direct influence in the rate's causal outputs
        // and those quantities' owning entities. Only the first parent of a quantity is used.
        java.util.Enumeration enumeration = process.childInstances().elements();
        while (enumeration.hasMoreElements()) {
            Instance r = (Instance) enumeration.nextElement();
            if (r.typep("DIRECTINFLUENCE")) {
                Instance out = model.findInstance(r.output());
                if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                    Instance entity = (Instance) out.parentInstances().elementAt(0);
                    process.addChild(entity);
                }
            } else if (r.typep("RATE")) {
                java.util.Enumeration enum2 = r.causalOutputs().elements();
                while (enum2.hasMoreElements()) {
                    Instance r2 = (Instance) enum2.nextElement();
                    if (r2.typep("DIRECTINFLUENCE")) {
                        process.addChild(r2);
                        Instance out = model.findInstance(r2.output());
                        if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                            Instance entity = (Instance) out.parentInstances().elementAt(0);
                            process.addChild(entity);
                        }
                    }
                }
            }
        }
    }

    /**
     * The protocol for connecting a relationship from a source to a target,
     * regrouping the children of the processes and entities involved.
     */
    public Instance connect(Model model, Instance relationship, Instance source, Instance target) {
        // When the relationship's old input is a process and the relationship is a direct
        // influence, the process first gives up the relationship, its old output and that output's
        // owner, then rebuilds its children from what is left.
        Instance result = null;
        Instance oldEnd = null;
        if ((relationship.input() != null) && (!relationship.input().equalsIgnoreCase(""))) {
            oldEnd = model.findInstance(relationship.input());
            if (oldEnd != null) {
                if (relationship.typep("DIRECTINFLUENCE") && (oldEnd.typep("PROCESS"))) {
                    oldEnd.removeChild(relationship);
                    oldEnd.removeChild(model.findInstance(relationship.output()));
                    Instance out = model.findInstance(relationship.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        oldEnd.removeChild(entity);
                    }
                    rechildProcess(model, oldEnd);
                }
            } 
            else {
                // An input id that cannot be found is only logged, and connecting carries on.
                QRGutils.debug("MacClassroom.connect", "Could not find input during disconnect. " + "input=" + relationship.input());
            }
        }
        // The old output is looked up only so that a missing one can be logged.
        if ((relationship.output() != null) && (!relationship.output().equalsIgnoreCase(""))) {
            oldEnd = model.findInstance(relationship.output());
            if (oldEnd == null) {
                QRGutils.debug("MacClassroom.connect", "Could not find output during disconnect. " + "output=" + relationship.output());
            }
        }
        // An indirect influence is removed from its first parent before it is grouped again below.
        if (relationship.typep("INDIRECTINFLUENCE") && (!relationship.parentInstances().isEmpty())) {
            Instance e1 = (Instance) relationship.parentInstances().elementAt(0);
            e1.removeChild(relationship);
        }
        // HAS-ATTRIBUTE from a process to a rate: the process adopts the rate's direct influences
        // and the entities owning their targets.
        if (relationship.typep("HAS-ATTRIBUTE") && (source != null) && source.typep("PROCESS") && ((target != null) && target.typep("RATE"))) {
            java.util.Enumeration enumeration = target.causalOutputs().elements();
            while (enumeration.hasMoreElements()) {
                Instance r = (Instance) enumeration.nextElement();
                if (r.typep("DIRECTINFLUENCE")) {
                    source.addChild(r);
                    Instance out = model.findInstance(r.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        source.addChild(entity);
                    }
                }
            }
        }
        // HAS-ATTRIBUTE from an entity to a quantity: the entity adopts the direct influences
        // feeding that quantity, looked up by id, and the owners of their targets.
        if (relationship.typep("HAS-ATTRIBUTE") && (source != null) && source.typep("ENTITY") && ((target != null) && target.typep("QUANTITY-ATTRIBUTE"))) {
            java.util.Enumeration enumeration = target.causalInputs().elements();
            while (enumeration.hasMoreElements()) {
                Instance r = model.findInstance((String) enumeration.nextElement());
                if ((r != null) && r.typep("DIRECTINFLUENCE")) {
                    source.addChild(r);
                    Instance out = model.findInstance(r.output());
                    if ((out != null) && out.typep("QUANTITY-ATTRIBUTE") && (!out.parentInstances().isEmpty())) {
                        Instance entity = (Instance) out.parentInstances().elementAt(0);
                        source.addChild(entity);
                    }
                }
            }
        }
        // Between two owned quantities, an indirect influence is given to the shared owner, to the
        // owner that is the other's parent, or to a common grandparent. For example, an engine
        // whose parent is a car, linked to a quantity of that car, is grouped under the car. If
        // none of these apply, it has no parent.
        if (relationship.typep("INDIRECTINFLUENCE") && (source != null) && source.typep("QUANTITY-ATTRIBUTE") && (!source.parentInstances().isEmpty()) && ((target != null) && target.typep("QUANTITY-ATTRIBUTE")) && (!target.parentInstances().isEmpty())) {
            Instance e1 = (Instance) source.parentInstances().elementAt(0);
            Instance e2 = (Instance) target.parentInstances().elementAt(0);
            if (e1 == e2) {
                e1.addChild(relationship);
            } 
            else {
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
                } 
                else if (e2 == e3) {
                    e2.addChild(relationship);
                } 
                else if ((e4 != null) && (e4 == e3)) {
                    e4.addChild(relationship);
                }
            }
        }
        // The superclass makes the actual connection; afterwards the relationship and each
        // non-null end have their problems rechecked and their peers redrawn.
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
     * The protocol for creating a relationship from a definition and connecting
     * it, swapping its ends when they were given in the wrong order.
     */
    public Instance connect(Model model, Definition relationship, Instance independent, Instance dependent, int x, int y, int orientation, boolean undop) {
        // The relationship is placed without its own undo record, so only the single addConnect
        // record below is pushed.
        Vector result = addDefinition(model, relationship, x, y, true, false);
        Instance instance = (Instance) result.elementAt(0);
        PeerElement peerElement = (PeerElement) instance.peer();
        boolean flip_p = false;
        // The requested orientation is replaced by the value the peer returns.
        orientation = peerElement.orientation(orientation);
        // Ends given the wrong way round are swapped: HAS-ATTRIBUTE wants the entity first,
        // HAS-PARTICIPANT the process first, and PARTICIPATESIN the non-process first. Dragging
        // HAS-ATTRIBUTE from an attribute to an entity is swapped.
        if (relationship.typep("HAS-ATTRIBUTE")) {
            if (!independent.typep("ENTITY") && dependent.typep("ENTITY")) {
                Instance firstEnd = independent;
                independent = dependent;
                dependent = firstEnd;
                flip_p = true;
            }
        } 
        else if (relationship.typep("HAS-PARTICIPANT")) {
            if (!independent.typep("PROCESS") && dependent.typep("PROCESS")) {
                Instance firstEnd = independent;
                independent = dependent;
                dependent = firstEnd;
                flip_p = true;
            }
        } 
        else if (relationship.typep("PARTICIPATESIN") && independent.typep("PROCESS") && !dependent.typep("PROCESS")) {
            Instance firstEnd = independent;
            independent = dependent;
            dependent = firstEnd;
            flip_p = true;
        }
        connect(model, instance, independent, dependent);
        // A swap beeps and flips the peer, so the drawing matches the corrected direction.
        if (flip_p) {
            QRGutils.beep();
            ((PeerElement) instance.peer()).flip();
        }
        /* add this operation to the undo stack */
        if (undop) {
            // The record holds the ends after any swap, in the order read by the addConnect
            // branches.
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
     * The about page opens at 340 by 400; the help and shortcut pages open at 800 by 600.
     */
    public void about() {
        browser().setTitle("About " + QRGutils.projectName() + " v" + QRGutils.projectVersion());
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
     * Queues a repaint of the selected window's drawing pane on the Swing event thread, so
     * simulation threads can call it between steps.
     */
    public void refresh() {
        Runnable doStuff = new Runnable() {
            public void run() {
                if (selectedWindow() != null) {
                    selectedWindow().modelPane().drawpane().repaint();
                }
            }
        };
        SwingUtilities.invokeLater(doStuff);
    }


    public boolean simulate(Model model) {
        boolean result = false;
        // The simulation runs only when the grammar check passes, with every highlight cleared and
        // the diagram repainted before and after.
        if (checkModel(model, Model.CHECKGRAMMAR, true)) {
            java.util.Enumeration instances = model.instances().elements();
            while (instances.hasMoreElements()) {
                ((Instance) instances.nextElement()).set("HIGHLIGHTED", false);
            }
            refresh();
            result = super.simulate(model);
            refresh();
        }
        // The two-second pause happens even when the grammar check failed.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            QRGutils.debug("MacClassroom.getEffect", "not sleeping");
            QRGutils.debugStackTrace(e);
        }
        // With sound on: success without bugs claps, success with bugs plays the gun sound, and
        // anything else plays "Aww".
        if (result && VModel.preferences().getBoolean("SOUND") && model.bugs().isEmpty()) {
            edu.prinotra.vmodel.controllers.common.SoundCache.playSound("CLAP.au");
        }
        else if (result && VModel.preferences().getBoolean("SOUND") && !model.bugs().isEmpty()) {
            edu.prinotra.vmodel.controllers.common.SoundCache.playSound("sci_fi_gun.au");
        }
        else {
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Aww.au");
            }
        }
        updateWidgets();
        return result;
    }


    public void finalizeState(edu.prinotra.vmodel.Instance attribute, String state) {
        // Plays one of three sounds by comparing the attribute's prediction with the state it was
        // given, then pauses half a second and repaints.
        String prediction = attribute.predictedState();
        // An empty or UNKNOWN prediction gets the neutral sound; an exact match (ignoring case)
        // cheers; any other prediction buzzes.
        if (prediction.equals("") || (prediction.equalsIgnoreCase("UNKNOWN"))) {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("mumble.au");
            }
        } else if (prediction.equalsIgnoreCase(state)) {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("CHEER.au");
            }
        } else {   
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Buzzer.au");
            }
        }
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            QRGutils.debug("MacClassroom.getEffect", "not sleeping");
            QRGutils.debugStackTrace(e);
        }
        refresh();
    }

    public String getEffect(Model model, Instance instance) {
        // The superclass computes the effect, and this method only animates it.
        String result = super.getEffect(model, instance);
        Instance relationship = instance;
        Instance inputInstance = model.findInstance(instance.input());
        Instance outputInstance = model.findInstance(instance.output());
        // Nothing is animated when the output end cannot be found.
        if (outputInstance == null) {
            /* do nothing */
        } else {
            if (VModel.preferences().getBoolean("SOUND")) {
                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("mumble.au");
            }
            // Input, relationship and output are highlighted in turn, with half-second pauses
            // between them and a repaint after each, so each influence takes about 1.5 seconds.
            if (inputInstance != null) {
              inputInstance.set("HIGHLIGHTED", true);
            }
            /* Light up the influencing element */
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
            /* Assert the influence on the affected element */
            relationship.set("HIGHLIGHTED", true);
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
            /* Light up the affected element */
            outputInstance.predictedState();
            outputInstance.set("HIGHLIGHTED", true);
            refresh();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                QRGutils.debug("MacClassroom.getEffect", "not sleeping");
                QRGutils.debugStackTrace(e);
            }
        }
        return result;
    }

    public Definition addToLibrary(Model model, Instance instance) {
        // A definition added from the diagram is marked deletable and without ontology help, and
        // then filed in a personal library by type.
        Definition result = super.addToLibrary(model, instance);
        if (result != null) {
            result.set("ONTDELETABLE", true);
            result.set("NOONTHELP", true);
            Ontology ontology = null;
            // The first matching type wins, in this order: process, substance, multiple thing,
            // thing, entity, model, attribute; anything else goes to the general personal library.
            if (instance.typep("PROCESS")) {
                ontology = myProcesses();
            } 
            else if (instance.typep("SUBSTANCE")) {
                ontology = mySubstances();
            } 
            else if (instance.typep("MULTIPLETHING")) {
                ontology = myMultipleThings();
            } 
            else if (instance.typep("THING")) {
                ontology = myThings();
            } 
            else if (instance.typep("ENTITY")) {
                ontology = myEntities();
            } 
            else if (instance.typep("MODEL")) {
                ontology = myModels();
            } 
            else if (instance.typep("ATTRIBUTE")) {
                ontology = myAttributes();
            } 
            else {
                ontology = myLibrary();
            }
            if (ontology != null) {
                // The chosen category is reloaded in the library view, and both trees are expanded
                // so the new entry can be seen.
                myLibrary().reload(ontology);
                edu.prinotra.vmodel.controllers.macclassroom.Librarian.expandTree(Librarian.selectedTree());
                edu.prinotra.vmodel.controllers.macclassroom.Librarian.expandTree(Librarian.libraryJTree());
            }
        }
        return result;
    }

    public Definition addToLibrary(Model model, Vector sources) {
        Definition result = null;
     	// The group is named by the user; cancelling the prompt beeps and returns null without
     	// adding anything.
     	String name = JOptionPane.showInputDialog("What should I call this stuff in the Library?");   
        if (name != null) {
          result = super.addToLibrary(model, sources);
          result.name(name);
          if (result != null) {
              result.set("ONTDELETABLE", true);
              result.set("NOONTHELP", true);
              // Groups are always filed under the personal entities category.
              Ontology ontology = myEntities();
              if (ontology != null) {
                  myLibrary().reload(ontology);
                  Librarian.expandTree(Librarian.selectedTree());
                  Librarian.expandTree(Librarian.libraryJTree());
              }
          }
        }
        else {
          QRGutils.beep();
        }
        return result;
    }

	
 	/**
 	 * Static, so only one simulation can run at a time across all instances.
 	 */
 	public static boolean simRunning = false;


    /**
     * Runs the simulation on a separate thread; mouse clicks on the diagram
     * only beep while it runs.
     */
    public synchronized void runSimulation(final Model model) {
        // The check and the set happen inside this synchronized method, so two calls on the same
        // controller cannot both start a simulation.
        if (simRunning) {
			return;
        }
        else {
          simRunning = true;
        }
        // While the simulation runs, clicks on the drawing pane only beep.
        final MouseInputAdapter listen = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                QRGutils.beep();
            }

            public void mouseReleased(MouseEvent e) {
                QRGutils.beep();
            }

            public void mouseClicked(MouseEvent e) {
                QRGutils.beep();
            }
        };
        final Model m = model;
        // The worker thread does the simulating, so the Swing event thread is free to paint each
        // highlighted step.
        try {
            // The worker thread queues the listener setup and repaint. It then runs the simulation
            // itself, so the event thread can paint its steps, and waits on the event thread for the
            // result display. Each step finishes before the next one starts.
            Thread t = new Thread() {
                public void run() {
                    Runnable doStuff = new Runnable() {
                        public void run() {
                            if (m != null) {
                                // The beeping listener is attached on the event thread before the
                                // simulation starts.
                                selectedWindow().modelPane().drawpane().addMouseListener(listen);
                            }
                            if (selectedWindow() != null) {
                                selectedWindow().modelPane().drawpane().repaint();
                            }
                            
                        }
                    };
                    SwingUtilities.invokeLater(doStuff);
                    Runnable doSimulation = new Runnable() {
                        public void run() {
                            try {
                                if (simulate(m)) {
                                        m.log("runSimulation", "Simulation Completed");
                                }
                                // Bug prediction runs whether or not the simulation succeeded;
                                // simRunning is cleared afterwards, also when simulate throws.
                                m.predictBugs();
                            } finally {
                                simRunning = false;
                            }
                        }
                    };
                    // Called directly, so the simulation runs on the worker thread itself.
                    doSimulation.run();
                    Runnable doStuff2 = new Runnable() {
                        public void run() {
                            if (selectedWindow() != null) {
                                selectedWindow().modelPane().drawpane().repaint();
                            }
                            // With no bugs, a clap plays and any bug window that displayBugs
                            // returns is closed.
                            if (m.bugs().isEmpty()) {
                                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("alm_gospel_clap_0_47.au");
                                    edu.prinotra.vmodel.components.DiagramBugs displayBugs = m.displayBugs();
                                    if (displayBugs != null) {
                                        displayBugs.dispose();
                                    }
                            } else {
                                edu.prinotra.vmodel.controllers.common.SoundCache.playSound("Aww.au");
                                // With bugs, "Aww" plays, and the BUGS preference decides the
                                // rest: BUGSHIDE shows nothing, BUGSREPEAT leaves the bug window
                                // open, and any other value opens it and closes it again.
                                if (VModel.preferences().getInt("BUGS") != Model.BUGSHIDE) {
                                    if (m != null) {
                                        if (VModel.preferences().getInt("BUGS") == Model.BUGSREPEAT) {
                                            m.displayBugs();
                                        } 
                                        else {
                                            edu.prinotra.vmodel.components.DiagramBugs displayBugs = m.displayBugs();
                                            if (displayBugs != null) {
                                                displayBugs.dispose();
                                            }
                                        }
                                    }
                                }
                            }
                            // Widgets are refreshed on the event thread once the results have been
                            // handled.
                            updateWidgets();
                        }
                    };
                    try {
                        // invokeAndWait makes the worker thread wait until the result display has
                        // finished.
                        SwingUtilities.invokeAndWait(doStuff2);
                    } 
                    catch (Exception e) {}
                }
            };
            t.start();
        } 
        catch (Exception e) {
            // If the worker thread cannot be created or started, the flag is cleared so a later
            // run can start.
            simRunning = false;
        }
    }

}
