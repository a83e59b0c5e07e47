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

public class MacClassroom
    extends VModel
    implements Controller {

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
    private final MacClassroom classroom;

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        if (classroom.currentModel() != null) {
          classroom.delete(true);
        } else {
          QRGutils.beep();
        }
      }
      if (e.getKeyCode() == KeyEvent.VK_F1) {
        if (e.isShiftDown()) {
          classroom.shortcutHelp();
        } else {
          classroom.help();
        }
      }
      if (e.getKeyCode() == KeyEvent.VK_F4
          && (e.isMetaDown() || e.isControlDown())) {
        classroom.quit();
      }
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        QRGutils.beep();
        QRGutils.warn("", "There is no escape from VModel!!");
      }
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

    public FrameKeyAdapter(MacClassroom classroom) {
      this.classroom = classroom;
    }
  }

  /**
   * This no-argument constructor only logs a debug message and performs no initialization; use the
   * VModel constructor instead.
   */
  public MacClassroom() {
    QRGutils.debug("Wrong Constructor Called!!!!!!!!!");
  }

  /**
   * Creates a new instance
   */
  public MacClassroom(VModel v) {
    // self and vmodel are assigned before init runs, because init depends on this controller being
    // in place.
    self(this);
    vmodel(v);
    init();
  }

  protected MacClassroom self = null;

  public MacClassroom self() {
    return self;
  }

  public MacClassroom self(MacClassroom c) {
    self = c;
    return c;
  }

  protected VModel vmodel = null;

  public VModel vmodel() {
    return vmodel;
  }

  public VModel vmodel(VModel v) {
    vmodel = v;
    return v;
  }

  /**
   * The selected window and current model are static, so they are shared by every instance.
   */
  protected static ModelFrame selectedWindow = null;

  protected static Model currentModel = null;

  protected HTMLbrowser browser = null;

  public HTMLbrowser browser() {
    if (browser == null) {
      browser = new HTMLbrowser();
    }
    return browser;
  }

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
   * Selecting a non-null ontology shows its documentation in the status bar; null clears the
   * selection without touching the status bar.
   */
  public Ontology selectedOntology(Ontology o) {
    if (o != null) {
      VModelStatusBar.showText(o.documentation());
    }
    selectedOntology = o;
    return o;
  }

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

  public Definition selectedDefinition(Definition e) {
    if (e != null) {
      VModelStatusBar.showText(e.documentation());
    }
    selectedDefinition = e;
    return e;
  }

  protected JTree myOntologyTree = null;

  public JTree myOntologyTree() {
    return myOntologyTree;
  }

  public JTree myOntologyTree(JTree t) {
    myOntologyTree = t;
    return t;
  }

  protected JPanel modeler = null;

  public JPanel modeler() {
    if (modeler == null) {
      modeler = new JPanel(new BorderLayout());
    }
    return modeler;
  }

  public JFrame frame = null;

  public JFrame frame() {
    return frame;
  }

  public JFrame frame(JFrame f) {
    frame = f;
    return f;
  }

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

  protected VModelSidePanel sidepanel = null;

  public VModelSidePanel sidepanel() {
    return sidepanel;
  }

  public VModelSidePanel sidepanel(VModelSidePanel s) {
    sidepanel = s;
    return s;
  }

  protected VModelPreferencesDialog preferencesDialog = null;

  public VModelPreferencesDialog preferencesDialog() {
    if (preferencesDialog == null) {
      preferencesDialog = new VModelPreferencesDialog();
    }
    return preferencesDialog;
  }

  protected ModelOverviewDialog modelOverview = null;

  public ModelOverviewDialog modelOverview() {
    if (modelOverview == null) {
      modelOverview = new ModelOverviewDialog();
    }
    return modelOverview;
  }

  public Definition clipboard = null;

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

  public void updateWidgets() {
    boolean modelexists = currentModel() != null;
    // True only when a window is selected and its pane has at least one selected component; the
    // delete, copy, cut and group-to-library buttons depend on it.
    boolean elementselected =
        selectedWindow() != null
        && !selectedWindow().modelPane().selectedComponents().isEmpty();
    // The coach icon is refreshed before the enable flags are set, so its image always matches the
    // current model's mode and bug count.
    updateCoachButton();
    newModelButton().setEnabled(true);
    coachButton().setEnabled(modelexists);
    openButton().setEnabled(true);
    saveButton().setEnabled(modelexists);
    saveasButton().setEnabled(modelexists);
    notesButton().setEnabled(modelexists);
    printButton().setEnabled(modelexists);
    printPreviewButton().setEnabled(modelexists);
    // Undo and redo states are read from the selected window whenever a model exists, so a current
    // model is expected to always have a selected window here.
    undoButton().setEnabled(
        modelexists && !selectedWindow().modelPane().undoStack().empty());
    redoButton().setEnabled(
        modelexists && !selectedWindow().modelPane().redoStack().empty());
    selectButton().setEnabled(modelexists);
    deleteButton().setEnabled(modelexists && elementselected);
    copyButton().setEnabled(modelexists && elementselected);
    cutButton().setEnabled(modelexists && elementselected);
    pasteButton().setEnabled(modelexists && clipboard != null);
    groupButton().setEnabled(modelexists);
    // Only a single selected component can be added to the library; a multi-element selection goes
    // through the group button instead.
    addToLibraryButton().setEnabled(
        modelexists
        && (selectedWindow().modelPane().selectedComponents().size() == 1));
    addGroupToLibraryButton().setEnabled(modelexists && elementselected);
    // The group button icon shows the current model's UNSKINNED flag; with no model the previous
    // icon is left unchanged.
    if (currentModel() != null) {
      boolean b = currentModel().getBoolean("UNSKINNED");
      if (b) {
        groupButton().setIcon(ImageCache.getImage("groupless.gif"));
      } else {
        groupButton().setIcon(ImageCache.getImage("group.gif"));
      }
    }
    // The menu bar and the selected window keep their own widget state, so they are refreshed
    // after the toolbar buttons.
    menubar().updateWidgets();
    if (selectedWindow() != null) {
      selectedWindow().updateWidgets();
    }
  }

  public void printModel() {
    try {
      // Printing runs on a separate thread so the print dialog and pagination do not block the
      // caller. Exceptions thrown inside run are not caught by the surrounding try, which only
      // covers creating and starting the thread.
      Thread t = new Thread() {
        public void run() {
          Model m = currentModel();
          String s = m.getString(AUTHOR);
          // With no author the title is built from the model's MAPS members, for example "A, B,
          // and C Model"; with an author it reads "Ann's Name".
          if (s.length() == 0) {
            s =
                QRGutils.members(m.getVector(MAPS), "? ", ", ", ", and ")
                + " Model";
          } else {
            s += "'s " + m.name();
          }
          QRGutils.debug("Printing model title=", s);
          ModelFrame mf = (ModelFrame)selectedWindow();
          ModelPane mp = (ModelPane)mf.modelPane();
          // Text still being edited in the pane is committed before the model is updated from the
          // pane, so the printout includes it.
          if (mp.edited()) {
            mp.placeText("", false);
          }
          mf.updateModelFromPane();
          // The pane is switched to browser mode with names shown before the printer is built from
          // it, so the printout reflects that display.
          mf.modelPane().mode(MacClassroom.BROWSER_MODE);
          mf.modelPane().showName(true);
          ModelPrinter printable = new ModelPrinter(mp, s);
          DateFormat df =
              DateFormat.getDateInstance(
                  DateFormat.FULL,
                  Controller.LOCALE);
          printable.paginator().headerString(
              QRGutils.QRGroot() + VModel.LINE_SEPARATOR
              + VModel.LINE_SEPARATOR
              + "Author: "
              + GrailsEnvironment.username()
              + "   Date printed: "
              + df.format(new Date()));
          printable.paginator().footerString(
              "For Internal Use Only: VModel Version "
              + VModel.VERSION
              + " ID #:"
              + Cryptographer.ID());
          // An empty model only produces a warning; the print job is never started for it.
          if (!printable.isEmpty()) {
            printable.print();
          } else {
            QRGutils.warn("Empty Model", "This model is empty. Cannot print.");
          }
          return;
        }
      };
      t.start();
    } catch (Exception e) {
    }
  }

  public static boolean initDone = false;

  public void updateCoachButton() {
    Model model = currentModel();
    String coachImage = "";
    String coachrolloverImage = null;
    // Icon choice: with no model the plain coach is shown. Mode 0 is target, mode 1 is builder,
    // and any other mode is Einstein. With no bugs the happy icon is shown with a wink rollover.
    // Otherwise a bug count at least equal to the instance count selects the "a" icon and a
    // smaller count selects the "c" icon. For example, 3 bugs with 3 instances gives the "a" icon.
    if (model == null) {
      coachImage = "coach-lb.gif";
    } else if (model.getInt("MODE") == 0) {
      coachImage = "coach-t-h-l.gif";
      coachrolloverImage = "32_wink_target.gif";
    } else if (model.getInt("MODE") == 1) {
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
      coachButton().setRolloverIcon(ImageCache.getImage(coachrolloverImage));
    } else {
      // The rollover is cleared explicitly so that an icon from an earlier mode does not linger.
      coachButton().setRolloverIcon(null);
    }
  }

  /**
   * Sets the default icons of the user libraries and builds the ontology. initDone is set last
   * because doLogin waits for this flag before going on.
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
    SoundCache.playSound("fanfare.au");
    ontology();
    initDone = true;
  }

  Ontology qpOntology = null;

  public void realizeProject() {

    sidepanel().projectPanel().gotoPage(
        QRGutils.QRGroot() + "resources/help/",
        project().getBackground());

    Ontology library =
        (Ontology)XMLio.load(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY"));

    QRGutils.debug("MacClassroom.realizeProject",
        "project file = " + VModel.preferences().getString("PROJECT")
        + QRGutils.eol() + QRGutils.eol());

    // When the project library file cannot be loaded, an in-memory ontology is used instead and
    // kept in qpOntology, so later calls reuse the same instance.
    if (library == null) {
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
      // The library is written out in both XML and CML form only when no file exists yet, so an
      // existing file that failed to load is never overwritten.
      if (!(file.exists())) {
        // Construct a library file for the project from scratch
        XMLio.save(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY"),
            library);
        CMLio.save(
            QRGutils.QRGroot()
            + "resources/projects/"
            + project().getFolder()
            + project().getString("LIBRARY")
            + ".cml",
            library);
      }
    }

    // The library is added to the side panel and set as the project ontology whether it was loaded
    // or built here.
    sidepanel().add(library);
    projectOntology(library);

  }

  /**
   * Loads the frame icon and warms the image cache so that later ImageCache.getImage calls find
   * these images already loaded.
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
   * Runs the login flow and then builds the workspace from the chosen project and the user's saved
   * libraries.
   */
  public void doLogin() {

    // Polls once a second until init has finished, so that login does not use the libraries before
    // their icons and ontology are set up.
    while (!initDone) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }
    }

    // The login wizard fills in the preferences that every later step reads, including USERID,
    // PROJECT and newLogin.
    new LoginWizard(
        frame(),
        VModel.preferences(),
        true);

    if (VModel.preferences().getBoolean("SYSTEMLOOK")) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    frame().setTitle(
        frame().getTitle()
        + " : "
        + VModel.preferences().getString("USERID"));

    String projectfile = VModel.preferences().getString("PROJECT");

    // An empty PROJECT setting skips loading a project file, but realizeProject still runs against
    // the current project.
    if (!projectfile.equals("")) {
      loadProject(QRGutils.QRGroot() + "resources/projects/" + projectfile);
    }

    // The project library is realized before the user models and libraries are loaded and added to
    // the side panel.
    realizeProject();

    loadMyModels();

    // The saved user libraries are loaded only for returning users; a new login keeps the empty
    // libraries that init configured.
    if (!VModel.preferences().getBoolean("newLogin")) {
      myProcesses((Ontology)Ontology.load("myProcesses"));
      myEntities((Ontology)Ontology.load("myEntities"));
      myThings((Ontology)Ontology.load("myThings"));
      myMultipleThings((Ontology)Ontology.load("myMultipleThings"));
      mySubstances((Ontology)Ontology.load("mySubstances"));
      myAttributes((Ontology)Ontology.load("myAttributes"));
    }

    myOntologyTree(sidepanel().add(myLibrary()));

    if (VModel.preferences().getBoolean("LOGGED-IN-BEFORE")) {
      int loc = VModel.preferences().getInt("DIVIDER-LOCATION");
      // A stored divider location of zero or less is ignored and the default split is kept.
      if (loc > 0) {
        splitpane().setDividerLocation(loc);
      }
      splitpane().getRightComponent().doLayout();
    }

    sidepanel().librarian().sound(
        VModel.preferences().getBoolean("SOUND"));
    frame().setVisible(true);
    // LOGGED-IN-BEFORE is set only after the frame is shown, so the divider is restored from the
    // second login onward.
    if (VModel.preferences().getBoolean("LOGGED-IN-BEFORE") == false) {
      VModel.preferences().set("LOGGED-IN-BEFORE", true);
    }
  }

  protected static Vector listDataListeners = null;

  public static Vector listDataListeners() {
    if (listDataListeners == null) {
      listDataListeners = new Vector();
    }
    return listDataListeners;
  }

  protected static ComboModel comboModel = null;

  public static ComboModel comboModel() {
    if (comboModel == null) {
      comboModel = new ComboModel();
    }
    return comboModel;
  }

  public ComboModel comboModel(ComboModel c) {
    comboModel = c;
    return c;
  }

  protected static JComboBox openWindows = null;

  /**
   * Loads every .xml file in the user's models folder into myModels. The folder is created first
   * so that listing it returns an array and not null when the folder is missing.
   */
  public void loadMyModels() {
    String path = QRGutils.makeUserPath("models");
    File dir = null;
    Definition mumble = null;
    String[] files = null;
    QRGfilefilter fileFilter = new QRGfilefilter();

    dir = new File(path);
    dir.mkdirs();
    fileFilter.suffix("xml");
    files = dir.list(fileFilter);

    // Files are added in the order that File.list returns them, which is not guaranteed to be
    // sorted.
    for (int i = 0; i < files.length; i++) {
      mumble = (Definition)XMLio.load(path + files[i]);
      myModels().add(mumble);
    }

  }
}
