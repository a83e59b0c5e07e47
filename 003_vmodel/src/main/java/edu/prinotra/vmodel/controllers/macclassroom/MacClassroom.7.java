package edu.prinotra.vmodel.controllers.macclassroom;
import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.VModelStatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.DefaultDesktopManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

public class MacClassroom extends VModel implements Controller {

  /** HTMLpanel displaying VModel response to an Ask Me selection. (In the side panel, as a tab) */
  protected HTMLpanel coachAskPanel = new HTMLpanel();

  /** Main panel */
  protected JPanel modeler = null;

  /** Top-level frame */
  public JFrame frame = null;

  /** VModelStatusBar */
  protected VModelStatusBar statusbar = new VModelStatusBar();

  /** Application icon image */
  protected Image icon = null;

  /** The application's menu bar */
  protected VModelMenuBar menubar = null;

  /** JSplitPane to allow for expanding/collapsing the side panel */
  protected VModelSplitPane splitpane = null;

  /** Side panel */
  protected VModelSidePanel sidepanel = null;

  /**
   * This field and the desktop, scroll pane, selected window and current model are static, so they
   * are shared by every MacClassroom in the process.
   */
  protected static JComboBox openWindows = null;

  /** Toolbar */
  protected JToolBar toolbar = null;

  /** Toolbar holding the selected-window chooser */
  protected JToolBar toolbar2 = null;

  /** Panel to put toolbars into */
  protected JPanel toppanel = null;

  /** Panel to hold toolbar 2 (top) and toolbar 1 (bottom) */
  protected JPanel topleftpanel = null;

  protected JPanel toprightpanel = null;

  /** The JDesktopPane to put all ModelFrames in. **/
  protected static JDesktopPane desktop = new JDesktopPane();
  protected static JScrollPane desktopScrollPane = new JScrollPane();

  /** The ModelFrame that's selected **/
  protected static ModelFrame selectedWindow = null;

  protected static Model currentModel = null;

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

/** Builds an HTML summary of the processes in a model and what they influence. */

  public String modelSummary (Model mdl) {
    String result = "";
    Vector causes = new Vector();
    Instance cause = null, eff = null;
    Vector connectors = new Vector(), connections = new Vector(), subdivisions = new Vector(), boundaries = new Vector(), equations = new Vector(), constants = new Vector();
    result += "<UL>";
    Enumeration instances = mdl.instances().elements();
    while (instances.hasMoreElements()) {
      eff = (Instance) instances.nextElement();
      // Only PROCESS instances begin an entry. Each of their direct influences is traced from
      // there, so other instances appear only when reached through a chain.
      if (eff.typep("PROCESS")) {
	result += ("<LI>There is the process of "+eff.name());
	if (!eff.causalOutputs().isEmpty()) {
	  result += (" which ");
	  Enumeration stuff = eff.causalOutputs().elements();
	  while (stuff.hasMoreElements()) {
	    cause = (Instance) stuff.nextElement();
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

  /**
   * Every top-level call starts with a fresh visited list, so only repeats within one trace are
   * suppressed. A repeat across different processes is still described again.
   */
  public String traceCauses(Model mdl, Instance cause) {
    return traceCauses(mdl,cause,new Vector());
  }

  public String traceCauses(Model mdl, Instance cause, Vector visited) {
    String result = "";
    // REQUIRES links are not causal influences and add nothing to the summary.
    if (cause.typep("REQUIRES"))
      return result;
    Instance input = mdl.findInstance(cause.input());
    Instance output = mdl.findInstance(cause.output());
    Instance eff = null;
    String mumble = "";
    boolean p = false;
    // If either end of the influence cannot be found in the model, the influence adds no text at
    // all.
    if ((input != null) && (output != null)) {
      if (output.typep("PROCESSRATE")) {
	result += ("<LI><B>"+cause.name()+"</B> the rate of "+output.name());
      } else {
	result += ("<LI><B>"+cause.name()+"</B> the "+output.name());
      }
      // The wording uses only the first parent instance. Any further parents are not named.
      if (!output.parentInstances().isEmpty()) {
	result += (" of "+((Instance)output.parentInstances().elementAt(0)).name()); }
      result += (" that is ");
      // This reads element 0 of reasons() without checking that the list is non-empty.
      if (output.reasons().elementAt(0) instanceof String && ((String)output.reasons().elementAt(0)).equals("USERASSUMPTION"))
	result += (" assumed to be ");
      result += (output.state());
      // Recursion continues only through causal outputs of quantities that are not process rates,
      // so a chain stops when it reaches a rate.
      if (!output.typep("PROCESSRATE") && !output.causalOutputs().isEmpty()) {
	Enumeration enumeration = output.causalOutputs().elements();
	while (enumeration.hasMoreElements()) {
	  eff = (Instance) enumeration.nextElement();
	  // The visited list stops the trace from revisiting an influence already described. Without
	  // it, a causal cycle would recurse without end.
	  if ((eff != null) && !visited.contains(eff)) {
	    visited.addElement(eff);
	    // The nested list is opened only once, before the first child that is actually traced, and
	    // it is closed only if it was opened. This keeps the HTML balanced.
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
    // The frame stays hidden until all the components are assembled. It is hidden again before
    // login, and is never made visible here.
    frame(new JFrame());
    frame().setVisible(false);

    // The close box only calls closeAllModels, because the default close operation is
    // DO_NOTHING_ON_CLOSE. Quitting is done through quit().
    frame().addWindowListener(new WindowAdapter() { 
      public void windowClosing(WindowEvent e) {
        closeAllModels();};
    }); 

    frame().setIconImage(icon());
    frame().setTitle(QRGutils.projectName() + " v" + QRGutils.projectVersion());
    frame().setSize(QRGutils.calcWindowSize());
    frame().setLocation(QRGutils.center(QRGutils.calcWindowSize()));
    frame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    loadImages();
    topleftpanel(new JPanel(new BorderLayout()));
    toprightpanel(new JPanel(new FlowLayout(FlowLayout.RIGHT)));
    toppanel(new JPanel(new BorderLayout()));

    /* Set up toolbar */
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

    toolbar2().add(new JLabel("Selected Window: "));
    toolbar2().add(openWindows());
    
    topleftpanel().add(toolbar2(),BorderLayout.NORTH);
    topleftpanel().add(toolbar(),BorderLayout.SOUTH);

    toppanel().add(coachButton(),BorderLayout.EAST);
    toppanel().add(topleftpanel(),BorderLayout.CENTER);
    
    modeler().add(toppanel(),BorderLayout.NORTH);

    desktopScrollPane().setBorder(new EtchedBorder());
    JViewport fubar = new JViewport();
    fubar.setView(desktop());
    desktopScrollPane().setViewportView(desktop());

    desktop().setDesktopManager(new DefaultDesktopManager() {

      public void endDraggingFrame(JComponent f) {
	JInternalFrame[] frames = desktop().getAllFrames();
	JInternalFrame jif = null;
	
	Point fpos = f.getLocation();
	Dimension fsiz = f.getSize();
	double fsizW = fsiz.width,fsizH = fsiz.height;  // Frame size
	Dimension vsiz = desktopScrollPane().getViewport().getSize();
	double vsizW = vsiz.width,vsizH = vsiz.height;  // Viewport size
	Point vp = desktopScrollPane().getViewport().getViewPosition(); // Viewport position
	
	// The bounding box starts from the dragged frame and the viewport. The viewport's origin is
	// the lower bound and its size is the upper bound, so the desktop never shrinks below the
	// visible area.
	int minX = Math.min(vp.x,fpos.x);
	int minY = Math.min(vp.y,fpos.y);
	int maxX = (int)Math.max(vsizW,fpos.x+fsizW);
	int maxY = (int)Math.max(vsizH,fpos.y+fsizH);
	
	// The loop widens the box to include every internal frame on the desktop, so any frame left of
	// or above the origin makes minX or minY negative.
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
	
	int w = maxX - minX;
	int h = maxY - minY;
	
	// The size comes from the widened box. Setting the preferred size as well is what the scroll
	// pane uses to size its scrollbars.
	desktop().setSize(w,h);
	desktop().setPreferredSize(desktop().getSize());
	
	// Every frame is shifted by -minX and then by -minY, so the leftmost and topmost frames end up
	// at coordinate 0 and no frame keeps a negative position. Example: if minX is -40, a frame at
	// x=10 moves to x=50.
	for (int i=0; i<frames.length; i++) {
	  jif = frames[i];
	  fpos = jif.getLocation();
	  jif.setLocation(fpos.x - minX,fpos.y);
	}
	
	// vp is a copy returned by getViewPosition. Translating it does not move the viewport, because
	// it is never passed back to the scroll pane.
	vp.translate(-minX,0);
	
	for (int i=0; i<frames.length; i++) {
	  jif = frames[i];
	  fpos = jif.getLocation();
	  jif.setLocation(fpos.x,fpos.y - minY);
	}
	
	vp.translate(0,-minY);
	
	desktopScrollPane().setAutoscrolls(false);
        desktopScrollPane().doLayout();
      }
    });
    
    modeler().add(desktopScrollPane(),BorderLayout.CENTER);
    sidepanel(new VModelSidePanel());
    modeler().setMinimumSize(new Dimension(0,100));
    sidepanel().setMinimumSize(new Dimension(0,100));
    splitpane().setLeftComponent(modeler());
    splitpane().setRightComponent(sidepanel());
    frame().getContentPane().add(splitpane(),BorderLayout.CENTER);
    frame().getContentPane().add(statusbar(),BorderLayout.SOUTH);
    frame().setJMenuBar(menubar());
    // The class and personal model trees are added to the side panel only when they contain at
    // least one entry.
    if (!classModels().isLeaf()) {
      sidepanel().add(classModels());
    }
    if (!vModels().isLeaf()) {
      sidepanel().add(vModels());
    }
    // The side panel starts 200 pixels wide, measured from the frame's right edge.
    splitpane().setDividerLocation(frame().getSize().width - 200);
    splitpane().getRightComponent().doLayout();
    sidepanel().addCoachPanel("Ask Doc V.",coachAskPanel());
    keyAdapterInit();
    frame().setVisible(false);
    doLogin();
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
    JComponent contentPane = (JComponent) frame().getContentPane();
 // Keyboard actions are registered on the content pane only on Java versions above 1.2. On older
 // versions, key handling falls back to a key listener on the frame.
 if (QRGutils.javaVersionD() > 1.2) {
    // Delete, save, undo and redo beep instead of acting when no model is current.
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
    // Each shortcut is registered twice, once with Ctrl and once with the Meta key, so the same
    // keys work on both modifier conventions.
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
    // Redo is Z with Shift added to the same modifier that undo uses.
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
    frame().addKeyListener(frameKeyAdapter());
 }
  }

  protected FrameKeyAdapter frameKeyAdapter = null;

  /**
   * The adapter is created on first request and then reused, so repeated calls never add a second
   * instance.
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
    boolean result = false;
    // Quitting goes ahead only when closeAllModels returns 0. Any other value leaves the
    // application running and returns false.
    if (closeAllModels() == 0) {
      frame().setVisible(false);
      VModel.preferences();
      // Preferences and the personal libraries are saved before the frame is disposed and before
      // the superclass's quit runs.
      VModelPreferences.saveLocalPrefs();
      myProcesses().save("myProcesses");
      myEntities().save("myEntities");
      myThings().save("myThings");
      myMultipleThings().save("myMultipleThings");
      mySubstances().save("mySubstances");
      myAttributes().save("myAttributes");
      ImageCache.dumpImages("ImageDump.java");
      frame().dispose();
      result = super.quit();
    }
    return result;
  }

  /**
   * clipboard
   *
   * The holy stash of cut and copied elements. 
   *
   */
  public Definition clipboard = null;

  /**
   * copy()
   *
   * Copy all selected elements in the selected window. 
   *
   */
  public void copy() {
      PeerElement peer = null;
      Instance instance = null, clone = null, original, duplicate = null;
      Instance source = null, destination = null;
      Instance foo = null;
      Vector instances = new Vector(), mumble = null, grumble = null;
      clipboard = new Definition();
      Enumeration peers = selectedWindow().modelPane().selectedComponents().elements();
      while (peers.hasMoreElements()) {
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
	      if (out != null && selectedWindow().modelPane().selectedComponents().contains(out.peer())) {
		foo = instance;
		// The clipboard holds copies with all input, output and connection keys removed, so
		// nothing on the clipboard still points into the source model. The links are rebuilt below
		// among the copies only.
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
		mumble.addElement(foo);
		mumble.addElement(instance);
		instances.addElement(mumble);
	      }
	    }
	  }
	}
	// Each entry of instances pairs the original (element 0) with its clipboard copy (element 1).
	// The relationship pass below relies on that order.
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
      Enumeration list = instances.elements();
      while (list.hasMoreElements()) {
	mumble = (Vector) list.nextElement();
	original = (Instance) mumble.elementAt(0);
	duplicate = (Instance) mumble.elementAt(1);
	// For each copied relationship, the matching copies of its source and destination are found by
	// case-insensitive id comparison. The copies are connected if at least one end was also
	// copied, so one end may be null.
	if (original.typep("RELATIONSHIP")) {
	  source = null;
	  destination = null;
	  Enumeration list2 = instances.elements();
	  while (list2.hasMoreElements()) {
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
	  if (source != null || destination != null) {
	    connect(duplicate,source,destination);
	  }
	}
      }
      // The source model's id, name and author travel with the clipboard, so a later paste can log
      // where the elements came from.
      clipboard.set("model-id",currentModel().id());
      clipboard.set("model-name",currentModel().name());
      clipboard.set("model-author",currentModel().getString("USERID"));
    copyButton().setEnabled(true);
    updateWidgets();
  }
  
  public void cut() {
    // Cut is a copy followed by a delete. The order matters, because deleting first would leave
    // nothing selected to copy.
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
    Vector bumble = null, humble = null;
    Vector connects = new Vector();
    // Each paste shifts the pasted copies 25 pixels further than the previous paste from the same
    // clipboard, so repeated pastes do not land exactly on top of each other. The running offset
    // is stored back into the clipboard itself.
    int offset = clipboard.getInt("OFFSET") + 25;
    // Once the offset passes 125 it goes negative rather than back to a small positive value. For
    // example, a stored 110 gives 135, and 5 - 135 gives -130. The next paste then gives -105, so
    // the offsets climb back up through the negative range.
    if (offset > 125) {
      offset = 5 - offset;
    }
    clipboard.set("OFFSET",offset);
    Vector instances = addDefinition(currentModel(), clipboard);
    Instance instance = null;
    PeerElement peer = null;
    // The existing selection is cleared so that afterward only the pasted elements are selected.
    // This lets an immediate move or delete act on just those elements.
    selectedWindow().modelPane().deselectAll();
    Enumeration list = instances.elements();
    while (list.hasMoreElements()) {
      instance = (Instance) list.nextElement();
      peer = (PeerElement) instance.peer();
      selectedWindow().modelPane().componentpane().add(peer);
      peer.setVisible(true);
      peer.setPosition(offset + instance.getInt("X-OFFSET"),
		       offset + instance.getInt("Y-OFFSET"));
      if (instance.typep("RELATIONSHIP")) {
	peer.orientation(instance.getInt("ORIENTATION"));
	// Each relationship is recorded as id, input and output, in that order, for the undo
	// arguments.
	humble = new Vector();
	humble.addElement(instance.id());  // id
	humble.addElement(instance.input());  // input
	humble.addElement(instance.output());  // output
	connects.addElement(humble);
      }
      selectedWindow().modelPane().select(peer,true);
    }
    Vector undoArgs = new Vector();
    // The undo record keeps its own copy of the clipboard, so it does not follow later copies or
    // offset changes.
    Definition clipcopy = new Definition(clipboard);
    undoArgs.addElement(clipcopy);
    undoArgs.addElement(instances);
    undoArgs.addElement(connects);
    // The offset used for this paste is recorded so that undoing it can reproduce the same
    // positions.
    undoArgs.addElement(new Integer(offset));
    selectedWindow().modelPane().doAction("paste",undoArgs);
    currentModel().log("PASTE","Paste from "+clipboard.getString("model-id")+
			   " :: "+clipboard.getString("model-name")+
			   " :: "+clipboard.getString("model-author")+
		       " instances="+instances);
    updateWidgets();
    return instances;
  }
}
