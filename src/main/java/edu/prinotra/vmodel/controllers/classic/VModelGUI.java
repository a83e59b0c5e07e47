/*
 * Builds and runs the main window of the modeling tool, making each menu, toolbar, button, file
 * chooser and dialog on first use through paired getter and setter methods, and wiring most menu
 * items to start a worker thread that is handed this object. It keeps the state that the editing
 * methods share: the list of open models, the selected model, the clipboard of cloned elements, a
 * cache of loaded icons and the offsets for placing new model frames. Every mode switch goes
 * through modeChange, which rescores relationship connections, passes the mode to the ontology
 * peers and enables or disables controls to match. The constructor must run its steps in order:
 * frame, splash, images, login, ontology peers, toolbars, panels, menubar, status bar and finally
 * a first model.
 */
package edu.prinotra.vmodel.controllers.classic;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.RotateFilter;
import edu.prinotra.vmodel.controllers.common.TIFF;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeModel;

/**
 * Listens for model events, main window events and key presses, and owns all the window's widgets;
 * the constructor registers it with VModelEvent and sets it as the gui of the system object, which
 * button key listeners depend on.
 */
public class VModelGUI implements VModelConstants, WindowConstants, SwingConstants, VModelEvent.VModelEventListener, KeyListener, WindowListener {
		
  	/**
  	 * Popup entry for one relationship element. Choosing it reruns the model's connect checks on
  	 * that relationship and explains in a dialog which endpoint fails and what it would accept.
  	 */
  	public static class CoachMenuItem extends JMenuItem implements ActionListener {
		/**
		 * Window whose selected model performs the connect checks and whose browser shows the help
		 * page.
		 */
		private final VModelGUI gui;
		
		VModelElement relationship = null;
		String rlabel = "";
		
		public void actionPerformed(ActionEvent e) {
		  	// The shown label is the popup text, which already includes the failing endpoint
		  	// labels joined with "->".
		  	String message = new StringBuffer("The connection between ").append(rlabel).append(" does not work becuase:\r\n\r\n").toString();
		  	String[] buttons = null;
		  	
		  	relationship.getString("LABEL");
		  	String sLabel = "";
		  	String dLabel = "";
		  	boolean flag = false;
		  	
		  	// Runs only when an input exists and the model rejects it; the explanation quotes the
		  	// input object's ALLOWED-OUTPUTS, the relationship kinds it may feed into.
		  	if ((relationship.input() != null) && (!gui.selectedModel().checkConnectableInput(relationship, relationship.input()))) {
		  		// Records that at least one side failed, which decides between the explanation and
		  		// the all-clear message below.
		  		flag = true;
		  		message += new StringBuffer("Objects of type ").append(relationship.input().getString("TYPE")).append(" cannot be connected as input to a ").append(relationship.getString("LABEL")).append(" relationship.\r\n").toString();
		  		message += new StringBuffer("Because ").append(relationship.getString("LABEL")).append(" is a ").append(relationship.getString("CATEGORY")).append(".\r\n").toString();
		  		message += new StringBuffer("And objects of type ").append(relationship.input().getString("TYPE")).append(" can only be connected as input to\r\n").toString();
		  		message += new StringBuffer("relationships of type(s): ").append(relationship.input().getString("ALLOWED-OUTPUTS")).append(".\r\n\r\n").toString();
		  	}
		  	
		  	// Mirror of the input check for the output side, quoting the output object's
		  	// ALLOWED-INPUTS instead.
		  	if ((relationship.output() != null) && (!gui.selectedModel().checkConnectableOutput(relationship, relationship.output()))) {
		  		flag = true;
		  		message += new StringBuffer("Objects of type ").append(relationship.output().getString("TYPE")).append(" cannot be connected as output from a ").append(relationship.getString("LABEL")).append(" relationship.\r\n").toString();
		  		message += new StringBuffer("Because ").append(relationship.getString("LABEL")).append(" is a ").append(relationship.getString("CATEGORY")).append(".\r\n").toString();
		  		message += new StringBuffer("And objects of type ").append(relationship.output().getString("TYPE")).append(" can only be connected as output\r\n").toString();
		  		message += new StringBuffer("from relationships of type(s): ").append(relationship.output().getString("ALLOWED-INPUTS")).append(".\r\n\r\n").toString();
		  	}
		  	
			// Button 0 opens help and button 1 is OK, so a dialog result of 0 means the user asked
			// for help.
			buttons = new String[]{new StringBuffer("View help information on ").append(relationship.getString("TYPE")).append(" relationships.").toString(), "OK"};
		  	if (flag) {
		  		// The window's single shared browser is reused, resized to 700 by 300, centered
		  		// and pointed at the page named by the relationship's HELP-LINK under
		  		// resources2/help/.
		  		if (JOptionPane.showOptionDialog(null, message, "VModel Coach", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, gui.getImage("professor-coach.jpg"), buttons, null) == 0) {
		  		  	gui.browser().setTitle("VModel Coach");
					gui.browser().setSize(700, 300);
					gui.browser().setLocation(QRGutils.center(gui.browser().getSize()));
					gui.browser().gotoPage(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/help/").toString(), relationship.getString("HELP-LINK"));
		  		}
		  	}
		  	else {
				// Reached when neither endpoint fails, including a relationship with no input and
				// no output.
				JOptionPane.showMessageDialog(null, "No worries, Mate.", "VModel Coach", JOptionPane.ERROR_MESSAGE, gui.getImage("professor-coach.jpg"));
		  	}
		}
		
		/**
		 * Registers itself as its own action listener, so a click runs actionPerformed with the
		 * relationship and label given here.
		 */
		public CoachMenuItem(VModelGUI gui, String label, VModelElement r) {
			super(label);
			
			this.gui = gui;
			
			relationship = null;
			rlabel = "";
			
			addActionListener(this);
			relationship = r;
			rlabel = label;
		}
	}
  
  	/**
  	 * Panel that tiles the shared background image over its whole area and then paints its
  	 * children again so they sit above the tiles.
  	 */
  	public static class BackgroundPanel extends JPanel {
		private final VModelGUI gui;
		
		public BackgroundPanel(VModelGUI gui) {
			super();
			this.gui = gui;
		}
		
		public BackgroundPanel(VModelGUI gui, LayoutManager l) {
			super(l);
			this.gui = gui;
		}
		
		public void paint(Graphics g) {
			super.paint(g);
			// Tiling example: a 100 by 80 icon on a 250 by 200 panel is drawn at x 0, 100, 200 and
			// y 0, 80, 160, nine copies with the last row and column clipped. ImageIcon reports a
			// negative size while dimensions are unknown, which skips tiling.
			if (gui.backgroundImage() != null) {
				int width = gui.backgroundImage().getIconWidth();
				int height = gui.backgroundImage().getIconHeight();
				if ((width >= 0) && (height >= 0)) {
					for (int x = 0; x < getSize().width; x += width) {
					  	for (int y = 0; y < getSize().height; y += height) {
					  		gui.backgroundImage().paintIcon(this, g, x, y);
					  	}
					}
				}
			}
			
			// super.paint has already drawn the children, but the tiles were painted over them, so
			// they are drawn a second time on top.
			paintChildren(g);
		}
	}
	
  	/**
  	 * Desktop that holds the internal model frames and tiles the background image behind them in
  	 * the same way as BackgroundPanel.
  	 */
  	public static class ModelsDesktopPane extends JDesktopPane {
  		private final VModelGUI gui;
  		
  		public ModelsDesktopPane(VModelGUI gui) {
  			super();
  			this.gui = gui;
  		}
  		
  		public void paint(Graphics g) {
  			super.paint(g);
			if (gui.backgroundImage() != null) {
				int width = gui.backgroundImage().getIconWidth();
				int height = gui.backgroundImage().getIconHeight();
				if ((width >= 0) && (height >= 0)) {
					for (int x = 0; x < getSize().width; x += width) {
					  	for (int y = 0; y < getSize().height; y += height) {
					  		gui.backgroundImage().paintIcon(this, g, x, y);
					  	}
					}
				}
			}
			
			paintChildren(g);
  		}
  	}
  
  	/**
  	 * Owning application object; when running as an applet inside the browser it is also used as
  	 * the frame.
  	 */
  	protected VModel system = null;
  
  	public VModel system() {return system;}
  	
  	public VModel system(VModel s) {
  		system = s;
  		return s;
  	}
  
  	/**
  	 * Either the applet (the system object) or a new JFrame, chosen in the constructor;
  	 * getContentPane and its siblings cast it according to the same applet test.
  	 */
  	protected Container frame = null;
  	
  	public Container frame() {return frame;}
  	
  	public Container frame(Container f) {
  		frame = f;
  		return f;
  	}
  	
  	protected JLabel statusbar = null;
  	
  	/**
  	 * Created on first call with memory totals (total, then free bytes) taken at that moment; the
  	 * text is not refreshed afterwards. The frame must already be set, because the label is added
  	 * to the South of the content pane.
  	 */
  	public JLabel statusbar() {
  		if (statusbar == null) {
			statusbar(new JLabel(new StringBuffer("VModel v0.54 Copyright 2002 Example University, Alex Sample  MEM:").append(Runtime.getRuntime().totalMemory()).append("/").append(Runtime.getRuntime().freeMemory()).toString()));
			statusbar.setBorder(new LineBorder(QRGconstants.GREY, 2));
	  		getContentPane().add(statusbar, "South");
	  		statusbar.setVisible(true);
	  		getContentPane().validate();
  	  	}
  	  	
  	  	return statusbar;
  	}
  	
  	public JLabel statusbar(JLabel s) {
  		statusbar = s;
  		return s;
  	}
  	
  	/**
  	 * Read from the FRAME-CONTAINMENT preference in the constructor. When true, or when the applet
  	 * appears in the browser, models are internal frames on the desktop and the library sits in a
  	 * split pane; otherwise each model and the library get separate windows.
  	 */
  	protected boolean frameContainment = false;
  	
  	public boolean frameContainment() {return frameContainment;}
  	
  	public boolean frameContainment(boolean c) {
  		frameContainment = c;
  		return c;
  	}
  	
  	/**
  	 * Made once by showSplash: a panel on the applet's layered pane for applets, a JWindow
  	 * otherwise.
  	 */
  	protected Container VModelGUISplash = null;
  	
  	public Container VModelGUISplash() {return VModelGUISplash;}
  	
  	public Container VModelGUISplash(Container c) {
  		VModelGUISplash = c;
  		return c;
  	}
  	
  	protected PrintPreviewDialog printPreview = null;
  	
  	public PrintPreviewDialog printPreview() {return printPreview;}
  	
  	public PrintPreviewDialog printPreview(PrintPreviewDialog p) {
  		printPreview = p;
  		return p;
  	}
  	
  	protected ModelOverviewDialog modelOverview = null;
  	
  	public ModelOverviewDialog modelOverview() {return modelOverview;}
  	
  	public ModelOverviewDialog modelOverview(ModelOverviewDialog p) {
  		modelOverview = p;
  		return p;
  	}
  	
  	/**
  	 * Icon cache of VModelAttribute entries whose tag is the file name and whose value is the
  	 * ImageIcon, searched in order by findImage.
  	 */
  	protected Vector images = null;
  	
  	public Vector images() {
  		if (images == null) {
  			images = new Vector();
    	}
    	
    	return images;
  	}
  	
  	public Vector images(Vector i) {
  		images = i;
  		return i;
  	}
  	
  	protected Image icon = null;
  	
  	public Image icon() {return icon;}
  	
  	public Image icon(Image i) {
  		icon = i;
  		return i;
  	}
  	
  	protected ImageIcon backgroundImage = null;
  	
  	public ImageIcon backgroundImage() {return backgroundImage;}
  	
  	public ImageIcon backgroundImage(ImageIcon i) {
  		backgroundImage = i;
  		return i;
  	}
  	
  	/**
  	 * Holds clones of copied or cut elements; copy and cut set it to null so the next clipboard()
  	 * call starts an empty vector.
  	 */
  	protected Vector clipboard = null;
  	
  	public Vector clipboard() {
  		if (clipboard == null) {
  			clipboard(new Vector());
    	}
    	
    	return clipboard;
  	}
  	
  	public Vector clipboard(Vector c) {
  		clipboard = c;
  		return c;
  	}
  	
  	/**
  	 * Open models in the order they were made; closeModelAux selects the last one after removing a
  	 * selected model.
  	 */
  	protected Vector models = null;
  	
  	public Vector models() {
  		if (models == null) {
			models = new Vector();
    	}
    	
    	return models;
  	}
  	
  	public Vector models(Vector m) {
  		models = m;
  		return m;
  	}
  	
  	protected JFileChooser fileDialog = null;
  	
  	/**
  	 * One chooser shared by save, open and all exports, so each caller resets dialog type, title,
  	 * approve text, filter and selected file before showing it. Files and directories can be
  	 * chosen, one at a time, with hidden files filtered out.
  	 */
  	public JFileChooser fileDialog() {
  		if (fileDialog == null) {
			fileDialog(new VModelFileChooser(this));
			fileDialog.setFileHidingEnabled(true);
			fileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    	  	fileDialog.setMultiSelectionEnabled(false);
  	  	}
  	  	
  	  	return fileDialog;
  	}
  	
  	public JFileChooser fileDialog(JFileChooser f) {
  		fileDialog = f;
  		return f;
  	}
  	
  	protected VModelFileFilter modelFileFilter = null;
  	
  	public VModelFileFilter modelFileFilter() {
  		// The filters are kept after creation so the chooser receives the same instance on each
  		// call.
  		if (modelFileFilter == null) {
  			modelFileFilter(new VModelFileFilter("vmf", "VModel File"));
	  	}
  	  	
  	  	return modelFileFilter;
  	}
  	
  	public VModelFileFilter modelFileFilter(VModelFileFilter f) {
  		modelFileFilter = f;
  		return f;
  	}
  	
  	protected VModelFileFilter jpgFileFilter = null;
  	
  	public VModelFileFilter jpgFileFilter() {
  		if (jpgFileFilter == null) {
  			jpgFileFilter(new VModelFileFilter("jpg", "JPEG File"));
	  	}
  	  	
  	  	return jpgFileFilter;
  	}
  	
  	public VModelFileFilter jpgFileFilter(VModelFileFilter f) {
  		jpgFileFilter = f;
  		return f;
  	}
  	
  	protected VModelFileFilter tifFileFilter = null;
  	
  	public VModelFileFilter tifFileFilter() {
  		if (tifFileFilter == null) {
			tifFileFilter(new VModelFileFilter("tif", "TIFF File"));
	  	}
  	  	
  	  	return tifFileFilter;
  	}
  	
  	public VModelFileFilter tifFileFilter(VModelFileFilter f) {
  		tifFileFilter = f;
  		return f;
  	}
  	
  	protected VModelFileFilter htmlFileFilter = null;
  	
  	public VModelFileFilter htmlFileFilter() {
  		if (htmlFileFilter == null) {
  			htmlFileFilter(new VModelFileFilter("html", "HTML File"));
	  	}
  	  	
  	  	return htmlFileFilter;
  	}
  	
  	public VModelFileFilter htmlFileFilter(VModelFileFilter f) {
  		htmlFileFilter = f;
  		return f;
  	}
  	
  	protected VModelFileFilter cmlFileFilter = null;
  	
  	public VModelFileFilter cmlFileFilter() {
  		if (cmlFileFilter == null) {
  			cmlFileFilter(new VModelFileFilter("cml", "Compositional Modeling Language File"));
	  	}
  	  	
  	  	return cmlFileFilter;
  	}
  	
  	public VModelFileFilter cmlFileFilter(VModelFileFilter f) {
  		cmlFileFilter = f;
  		return f;
  	}
  	
  	/**
  	 * Model whose frame was last selected; set by select, cleared when the last model closes, and
  	 * checked for null by most actions and key shortcuts.
  	 */
  	protected VModelModel selectedModel = null;
  	
  	public VModelModel selectedModel() {return selectedModel;}
  	
  	public VModelModel selectedModel(VModelModel s) {
  		selectedModel = s;
  		return s;
  	}
  	
  	protected ModelsDesktopPane modelsDesktop = null;
  	
  	public ModelsDesktopPane modelsDesktop() {
  		if (modelsDesktop == null) {
  			modelsDesktop(new ModelsDesktopPane(this));
    	}
    	
    	return modelsDesktop;
  	}
  	
  	public ModelsDesktopPane modelsDesktop(ModelsDesktopPane m) {
  		modelsDesktop = m;
  		return m;
  	}
  
  	/**
  	 * Root panel placed in the center of the content pane; outsidePanel and insidePanel nest
  	 * inside it on top of its tiled background.
  	 */
  	protected BackgroundPanel backgroundPane = null;  
  
  	public BackgroundPanel backgroundPane() {
  		if (backgroundPane == null) {
  			backgroundPane(new BackgroundPanel(this, new BorderLayout()));
	  	}
  	  	
  	  	return backgroundPane;
  	}
  
  	public BackgroundPanel backgroundPane(BackgroundPanel b) {
  		backgroundPane = b;
  		return b;
  	}
  
  	/**
  	 * Holds the toolbar row in the North and insidePanel in the center.
  	 */
  	protected JPanel outsidePanel = null;
  	
  	public JPanel outsidePanel() {
  		if (outsidePanel == null) {
  			outsidePanel(new JPanel(new BorderLayout()));
    	}
    	
    	return outsidePanel;
  	}
  	
  	public JPanel outsidePanel(JPanel o) {
  		outsidePanel = o;
  		return o;
  	}
  	
  	/**
  	 * Holds the full ontology toolbar in the North and, in the center, either the models desktop
  	 * alone or the split pane, as showModelLibrary switches them.
  	 */
  	protected JPanel insidePanel = null;
  	
  	public JPanel insidePanel() {
  		if (insidePanel == null) {
  			insidePanel(new JPanel(new BorderLayout()));
    	}
    	
    	return insidePanel;
  	}
  	
  	public JPanel insidePanel(JPanel i) {
  		insidePanel = i;
  		return i;
  	}
  	
  	/**
  	 * Separate window for the ontology tabs, created only when frame containment is off; in
  	 * contained or in-browser mode it stays null.
  	 */
  	protected JFrame ontologyFrame = null;
  	
  	public JFrame ontologyFrame() {return ontologyFrame;}
  	
  	public JFrame ontologyFrame(JFrame o) {
  		ontologyFrame = o;
  	  	return o;
  	}
  	
  	/**
  	 * Created only in contained or in-browser mode, with the ontology tabs on the left and the
  	 * models desktop on the right.
  	 */
  	protected JSplitPane splitpane = null;
  	
  	public JSplitPane splitpane() {return splitpane;}
  	
  	public JSplitPane splitpane(JSplitPane i) {
  		splitpane = i;
  		return i;
  	}
  	
  	/**
  	 * Single browser window shared by coach help and the HTML export preview.
  	 */
  	protected HTMLbrowser browser = null;
  	
  	public HTMLbrowser browser() {
  		if (browser == null) {
			browser(new HTMLbrowser());
		}
		
		return browser;
  	}
  	
  	public HTMLbrowser browser(HTMLbrowser b) {
  		browser = b;
  		return b;
  	}
  	
  	protected VModelPreferencesDialog preferencesDialog = null;
  	
  	public VModelPreferencesDialog preferencesDialog() {
  		if (preferencesDialog == null) {
			preferencesDialog(new VModelPreferencesDialog(this));
		}
		
		return preferencesDialog;
  	}
  	
  	public VModelPreferencesDialog preferencesDialog(VModelPreferencesDialog b) {
  		preferencesDialog = b;
  		return b;
  	}
  	
  	protected EMailDialog eMailDialog = null;
  	
  	public EMailDialog eMailDialog() {
  		if (eMailDialog == null) {
			eMailDialog(new EMailDialog(this));
		}
		
		return eMailDialog;
  	}
  	
  	public EMailDialog eMailDialog(EMailDialog b) {
  		eMailDialog = b;
  		return b;
  	}
  	
  	/**
  	 * Filled by makeToolbars; its one-row grid is rebuilt there and again on each mode change.
  	 */
  	protected JToolBar modeToolbar = null;
  	
  	public JToolBar modeToolbar() {
  		if (modeToolbar == null) {
  			modeToolbar(new JToolBar());
  	  	}
  	  	
  	  	return modeToolbar;
  	}
  	
  	public JToolBar modeToolbar(JToolBar t) {
  		modeToolbar = t;
  		return t;
  	}
  	
  	protected JToolBar coachToolbar = null;
  	
  	public JToolBar coachToolbar() {
  		if (coachToolbar == null) {
  			coachToolbar(new JToolBar());
  	  	}
  	  	
  	  	return coachToolbar;
  	}
  	
  	public JToolBar coachToolbar(JToolBar t) {
  		coachToolbar = t;
  		return t;
  	}
  	
  	protected JToolBar editToolbar = null;
  	
  	public JToolBar editToolbar() {
  		if (editToolbar == null) {
			editToolbar(new JToolBar());
    	}
    	
    	return editToolbar;
  	}
  	
  	public JToolBar editToolbar(JToolBar t) {
  		editToolbar = t;
  	  	return t;
  	}
  
  	protected JButton problemMode = null;
  
  	public JButton problemMode() {
  		if (problemMode == null) {
			// The key listener is system().gui(), which the constructor sets to this window, so
			// shortcuts keep working while the button has focus; system must be set before first
			// use. Clicking enters PROBLEM mode.
			problemMode(new JButton("Problem Statement", getImage("prob-statement.jpg")));
			problemMode.setToolTipText("Problem Statement Mode");
			problemMode.addKeyListener(system().gui());
			problemMode.addActionListener(new ActionListener() {
	  				public void actionPerformed(ActionEvent e) {
			  			modeChange("PROBLEM");
	  				}
	  			});
		}
		
		return problemMode;
  	}
  
  	public JButton problemMode(JButton b) {
  		problemMode = b;
  		return b;
  	}
  
  	protected JButton buildMode = null;
  
  	public JButton buildMode() {
  		if (buildMode == null) {
			// Same setup as the problem button, but clicking enters BUILD mode.
			buildMode(new JButton("Build Model", getImage("model-mode.jpg")));
			buildMode.addKeyListener(system().gui());
			buildMode.setToolTipText("Build Model Mode");
			buildMode.addActionListener(new ActionListener() {
	  				public void actionPerformed(ActionEvent e) {
			  			modeChange("BUILD");
	  				}
	  			});
		}
		
		return buildMode;
  	}
  
  	public JButton buildMode(JButton b) {
  		buildMode = b;
  		return b;
  	}
 	
 	protected JButton selectButton = null;
 	
 	public JButton selectButton() {
 		if (selectButton == null) {
 			// Clearing the static selected tree and ontology of VModelPeerOntology ends any
 			// pending choice of an ontology item, as the Escape key does.
 			selectButton(new JButton(getImage("hand.gif")));
 			selectButton.setToolTipText("Select items.");
 			selectButton.addKeyListener(system().gui());
 			selectButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					  	VModelPeerOntology.selectedTree(null);
					    VModelPeerOntology.selectedOntology(null);
  					}
  				});
		}
		
		return selectButton;
 	}
 	
 	public JButton selectButton(JButton b) {
 		selectButton = b;
 		return b;
 	}
  
  	protected JButton groupButton = null;
  
  	public JButton groupButton() {
  		if (groupButton == null) {
  			// The action relies on a selected model with a model peer; modeChange enables the
  			// button only in BUILD mode.
  			groupButton(new JButton(getImage("group.jpg")));
  			groupButton.setToolTipText("Group selected items.");
  			groupButton.addKeyListener(system().gui());
  			groupButton.addActionListener(new ActionListener() {
 					public void actionPerformed(ActionEvent e) {
					  	((VModelPeerModel)selectedModel().modelElement().peer()).groupSelected();
					}
  				});
  		}
  	  	
  	  	return groupButton;
  	}
  
  	public JButton groupButton(JButton b) {
  		groupButton = b;
  		return b;
  	}
  
  	protected JButton deleteButton = null;
  
  	public JButton deleteButton() {
  		if (deleteButton == null) {
  				// The delete, cut, copy and paste buttons call the edit methods directly on the
  				// event thread after checking for a selected model, whereas the matching menu
  				// items start threads.
  				deleteButton(new JButton(getImage("delete.jpg")));
	  			deleteButton.setToolTipText("Delete selected items.");
	  			deleteButton.addKeyListener(system().gui());
	  			deleteButton.addActionListener(new ActionListener() {
	  					public void actionPerformed(ActionEvent e) {
	  						if (selectedModel() != null) {
												delete();      
	  						}
	  					}
	  				});
  		}
  	  	
  	  	return deleteButton;
  	}
  
  	public JButton deleteButton(JButton b) {
  		deleteButton = b;
  		return b;
  	}
  
  	protected JButton cutButton = null;
  
  	public JButton cutButton() {
  		if (cutButton == null) {
  				cutButton(new JButton(getImage("cut.gif")));
	  			cutButton.setToolTipText("Cut selected items.");
	  			cutButton.addKeyListener(system().gui());
	  			cutButton.addActionListener(new ActionListener() {
	  					public void actionPerformed(ActionEvent e) {
	  						if (selectedModel() != null) {
												cut();      
	  						}
	  					}
	  				});
  		}
  	  	
  	  	return cutButton;
  	}
  
  	public JButton cutButton(JButton b) {
  		cutButton = b;
  		return b;
  	}
  
  	protected JButton copyButton = null;
  
  	public JButton copyButton() {
  		if (copyButton == null) {
  				copyButton(new JButton(getImage("copy.gif")));
	  			copyButton.setToolTipText("Copy selected items.");
	  			copyButton.addKeyListener(system().gui());
	  			copyButton.addActionListener(new ActionListener() {
	  					public void actionPerformed(ActionEvent e) {
	  						if (selectedModel() != null) {
												copy();      
	  						}
	  					}
	  				});
  		}
  	  	
  	  	return copyButton;
  	}
  
  	public JButton copyButton(JButton b) {
  		copyButton = b;
  		return b;
  	}
  
  	protected JButton pasteButton = null;
  
  	public JButton pasteButton() {
  		if (pasteButton == null) {
  				pasteButton(new JButton(getImage("paste.gif")));
	  			pasteButton.setToolTipText("Paste selected items.");
	  			pasteButton.addKeyListener(system().gui());
	  			pasteButton.addActionListener(new ActionListener() {
	  					public void actionPerformed(ActionEvent e) {
	  						if (selectedModel() != null) {
												paste();      
	  						}
	  					}
	  				});
  		}
  	  	
  	  	return pasteButton;
  	}
  
  	public JButton pasteButton(JButton b) {
  		pasteButton = b;
  		return b;
  	}
  
  	protected JButton coachButton = null;
  
  	/**
 	 * @pre: Tie-in button for coach.
 	 */
 
  	public JButton coachButton() {
  		if (coachButton == null) {
  				// Pressing it opens the coach popup; grammarCheckAux changes its icon and
  				// background to show the share of relationships whose connections pass.
  				coachButton(new JButton(getImage("smiley-coach.gif")));
	  			coachButton.setToolTipText("Build mode coach.");
	  			coachButton.addKeyListener(system().gui());
	  			coachButton.addActionListener(new ActionListener() {
	  					public void actionPerformed(ActionEvent e) {
	  						grammarCheck();
	  					}
	  				});
  		}
  	  	
  	  	return coachButton;
  	}
  
  	public JButton coachButton(JButton b) {
  		coachButton = b;
  		return b;
  	}
  
  /*******************************************************************************************************
  * grammarCheck - This code handles the VModel coach or grammar checker.
 *
  *******************************************************************************************************/
  
  	/**
 	 * @pre: VModel grammar checker utility.
 	 *
 	 *******************************************************************************************************/
 
  	public void grammarCheck() {
  	  	// Lists every relationship in the selected model in a popup, marking each as passing or
  	  	// failing its connect checks; with no selected model nothing happens.
  	  	if (selectedModel() != null) {
  	  		//=================================================================================================
 				// INITIALIZE
  	  			//=================================================================================================
  	  		
  	  		VModelElement element = null;
  	  		VModelPeerRelationship relationshipPeer = null;
  	  		
  	  		// count numbers the relationships found, errcount those with a failing side.
  	  		int count = 0,
  	  		    errcount = 0;
  	  		
  	  		// Every relationship gets an entry, passing or not, so the popup is the full list.
  	  		JPopupMenu popupMenu = new JPopupMenu("VModel Coach");
  	  		JMenuItem menuItem = null;
  	  		
  	  		boolean check = false,
  	  		       icheck = false;
  	  		
  	  		String label = "";
  	  		
  	  		//=================================================================================================
					// CHECK EACH RELATIONSHIP
  	  			//=================================================================================================
  	  		
  			for (int i = 0; i < selectedModel().allElements().size(); i++) {
  				// allElements is read fresh on each pass, covering elements at every level of the
  				// model.
  				element = (VModelElement)selectedModel().allElements().elementAt(i);
  				if (element.typep("RELATIONSHIP")) {
  					relationshipPeer = (VModelPeerRelationship)element.peer();
  				  	// check starts true and each side ANDs its result in; a side with no endpoint
  				  	// counts as passing.
  				  	check = true;
  				  	icheck = true;
  				  	
  				  	// Label example with input "Rain", relationship "causes" and output "Flood":
  				  	// only the input failing gives "Rain->causes", only the output
  				  	// "causes->Flood", both "Rain->causes->Flood", neither just "causes".
  				  	label = "";
  					if (element.input() != null) {
  						icheck = selectedModel().checkConnectableInput(element, element.input());
  						check &= icheck;
  						if (!icheck) {
  							label += new StringBuffer(String.valueOf(element.input().getString("LABEL"))).append("->").toString();
  						}
  					}
  					label += new StringBuffer(String.valueOf(element.getString("LABEL"))).toString();
  					if (element.output() != null) {
  						icheck = selectedModel().checkConnectableOutput(element, element.output());
  						check &= icheck;
  						if (!icheck) {
  							label += new StringBuffer("->").append(element.output().getString("LABEL")).toString();
  						}
  					}
  					
  					//========================================================================================
 						// BUILD POPUP MENU
   	  					//========================================================================================
   	  					
  					menuItem = new CoachMenuItem(this, label, element);
  					// Smiley icon for a relationship with both sides passing, puzzle icon and one
  					// more error otherwise.
  					if (check) {
  						menuItem.setIcon(getImage("smiley-coach-small.gif"));
  					}
  					else {
  						menuItem.setIcon(getImage("puzzle-coach-small.gif"));
  						errcount++;
  				  	}
  					
  					popupMenu.add(menuItem);
  					
  					count++;
  				}
  			}
  			
  			//=================================================================================================
				// PRESENT INFORMATION
  	  			//=================================================================================================
  	  		
 		if ((count == 0) || (errcount == 0)) {
				// Shown both when the model has no relationships and when all of them pass.
				JOptionPane.showMessageDialog(null, "No worries, Mate.", "VModel Coach", JOptionPane.ERROR_MESSAGE, getImage("professor-coach.jpg"));
 		}
 		else {
 				// The popup opens at the top-left corner of the selected model's frame.
 				popupMenu.show((Component)selectedModel().peer(), 0, 0);
 		}  	  		
  	  	}
  	}
  
    /**
     * @pre: Produces a coach menu item for a relationship.
     *
     *******************************************************************************************************/
 
  	public CoachMenuItem makeCoachMenuItem(String l, VModelElement r) {
  		// Factory that ties a new coach entry to this window.
  		return new CoachMenuItem(this, l, r);
  	}
  	
  	/**
 	 * @pre: VModel grammar checker utility.
 	 *      This algorithm sets the coach icon and color to an easily understood alert.
 	 *
 	 *******************************************************************************************************/
 
  	public void grammarCheckAux() {
  	  	// Scores the selected model as the share of relationships whose connections pass and shows
  	  	// the score on the coach button's icon and color, without opening any list.
  	  	if (selectedModel() != null) {
  	  		//=================================================================================================
 				// INITIALIZE
  	  			//=================================================================================================
  	  		
  	  		VModelElement element = null;
  	  		VModelPeerRelationship relationshipPeer = null;
  	  		
  	  		double count = 0.0,
  	  		       errcount = 0.0;
  	  		
  	  		double score = 0.0;
  	  		
  	  		boolean check = false;
  	  		
  	  		String label = "";
  	  		
  	  		//=================================================================================================
					// CHECK EACH RELATIONSHIP
  	  			//=================================================================================================
  	  		
  			for (int i = 0; i < selectedModel().allElements().size(); i++) {
  				element = (VModelElement)selectedModel().allElements().elementAt(i);
  				if (element.typep("RELATIONSHIP")) {
  					relationshipPeer = (VModelPeerRelationship)element.peer();
  				  	check = true;
  				  	
  				  	if (element.input() != null) {
  						// Same check as grammarCheck: a missing endpoint does not count against
  						// the relationship.
  						check &= selectedModel().checkConnectableInput(element, element.input());
  					}
  					label += new StringBuffer(String.valueOf(element.getString("LABEL"))).toString();
  					if (element.output() != null) {
  						check &= selectedModel().checkConnectableOutput(element, element.output());
  					}
  					if (!check) {
  						errcount += 1.0;
  					}
  					
  					count += 1.0;
  				}
  			}
  			
  			//=================================================================================================
				// PRESENT INFORMATION
  	  			//=================================================================================================
  	  		
  			if (count == 0.0) {
  				// A model with no relationships scores 1.0 and shows the smiley.
  				score = 1.0;
  			}
  			else {
  				// Example: 4 relationships with 1 failing give (4 - 1) / 4 = 0.75.
  				score = (count - errcount) / count;
  			}
 		
 		// All passing gives 1.0 and the smiley; past 100 relationships one failure can also exceed
 		// 0.99, since 199 of 200 gives 0.995.
 		if (score > 0.99) {
			coachButton().setIcon(getImage("smiley-coach.jpg"));
 		}
 		else if (score > 0.00) {
			// Any score above zero that does not exceed 0.99 shows the puzzle; only a score of
			// exactly zero, every relationship failing, shows the frown.
			coachButton().setIcon(getImage("puzzle-coach.jpg"));
		}
 		else {
			coachButton().setIcon(getImage("frowny-coach.jpg"));
 		}
 		
 		// Red rises and green and blue fall as the score drops: 1.0 gives (128, 128, 128), 0.75
 		// gives (159, 96, 96), 0.0 gives (255, 1, 1).
 		coachButton().setBackground(new Color((int)Math.floor(128.0 + (1.0 - score) * 127.0),
 		                                      (int)Math.floor(128.0 - (1.0 - score) * 127.0),
 		                                      (int)Math.floor(128.0 - (1.0 - score) * 127.0)));
 	}
  }
  
  	/**
 	 * @pre: Collection of colors that groups cycle through.
 	 */
 
  	protected int groupColorIndex = -1;
  	
  	/**
  	 * 31 colors handed out in order by groupColor.
  	 */
  	protected Color[] groupColors = {QRGconstants.GREEN, QRGconstants.YELLOW, QRGconstants.PURPLE, QRGconstants.DARKRED, QRGconstants.LIGHTPINK,
  	                                 QRGconstants.ORANGE, QRGconstants.CYAN, QRGconstants.LAVENDER, QRGconstants.YUCKYPUCE, QRGconstants.NUTBROWN,
  	                                 QRGconstants.GRASSGREEN, QRGconstants.ROYALBLUE, QRGconstants.DARKYELLOW, QRGconstants.MAGENTA, QRGconstants.PLUM, 
  	                                 QRGconstants.DARKGRASSGREEN, QRGconstants.DARKYUCKYPUCE, QRGconstants.GREENBROWN, QRGconstants.BRIGHTGREEN, QRGconstants.LIGHTYELLOW, 
  	                                 QRGconstants.SKYBLUE, QRGconstants.DARKPINK, QRGconstants.DARKGREEN, QRGconstants.DARKLAVENDER, QRGconstants.REDBROWN, 
  	                                 QRGconstants.DARKGOLD, QRGconstants.MEDIUMGREEN, QRGconstants.DARKSKYBLUE, QRGconstants.LIGHTBROWN, QRGconstants.LIGHTBLUE, 
  	                                 QRGconstants.REDORANGE};
 	
  	/**
  	 * Starting from -1 means the first call returns index 0; after the 31st color the index wraps
  	 * back to 0.
  	 */
  	public Color groupColor() {
  	  	groupColorIndex++;
  	  	if (groupColorIndex >= groupColors.length) {
  	  		groupColorIndex = 0;
    	}
    	
    	return groupColors[groupColorIndex];
  	}
  
  	/**
 	 * @pre: Main menubar.
 	 */
 
  	protected JMenuBar menubar = null;
  
  	public JMenuBar menubar() {
  		if (menubar == null) {
  				menubar(new JMenuBar());
  		}
  	  	
  	  	return menubar;
  	}
  
  	public JMenuBar menubar(JMenuBar m) {
  		menubar = m;
  		return m;
  	}
  	
    /**
 	 * Output: Remember to handle errors and not leave hanging threads.
 	 */
 
  	protected JMenu menuFile = null;
  	
  	public JMenu menuFile() {
  		if (menuFile == null) {
  			menuFile = new JMenu("File");
  		}
  		
  		return menuFile;
  	}
  	
  	public JMenu menuFile(JMenu m) {
  		menuFile = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileNew = null;
  	
  	/**
  	 * The File menu items follow one pattern: made once, and each click starts a thread handed
  	 * this window; an exception from making or starting the thread is dropped silently.
  	 */
  	public JMenuItem menuFileNew() {
  		if (menuFileNew == null) {
  			menuFileNew = new JMenuItem("New Model", getImage("new.gif"));
  			menuFileNew.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new MakeModelThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileNew;
  	}
  	
  	public JMenuItem menuFileNew(JMenuItem m) {
  		menuFileNew = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileOpen = null;
  	
  	public JMenuItem menuFileOpen() {
  		if (menuFileOpen == null) {
  			menuFileOpen = new JMenuItem("Open Model File", getImage("open.gif"));
  			menuFileOpen.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new LoadModelThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileOpen;
  	}
  	
  	public JMenuItem menuFileOpen(JMenuItem m) {
  		menuFileOpen = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileSave = null;
  	
  	public JMenuItem menuFileSave() {
  		if (menuFileSave == null) {
  			menuFileSave = new JMenuItem("Save Model File", getImage("save.gif"));
  			menuFileSave.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new SaveThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileSave;
  	}
  	
  	public JMenuItem menuFileSave(JMenuItem m) {
  		menuFileSave = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileSaveAs = null;
  	
  	/**
  	 * Starts UnpromptedSaveThread with this window.
  	 */
  	public JMenuItem menuFileSaveAs() {
  		if (menuFileSaveAs == null) {
  			menuFileSaveAs = new JMenuItem("Save Model File As");
  			menuFileSaveAs.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new UnpromptedSaveThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileSaveAs;
  	}
  	
  	public JMenuItem menuFileSaveAs(JMenuItem m) {
  		menuFileSaveAs = m;
  		return m;
  	}
  	
  	protected JMenu menuFileExport = null;
  	
  	public JMenu menuFileExport() {
  		if (menuFileExport == null) {
  			menuFileExport = new JMenu("Export");
  		}
  		
  		return menuFileExport;
  	}
  	
  	public JMenu menuFileExport(JMenu m) {
  		menuFileExport = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileExportJPG = null;
  	
  	/**
  	 * Starts SaveJpegThread with this window.
  	 */
  	public JMenuItem menuFileExportJPG() {
  		if (menuFileExportJPG == null) {
  			menuFileExportJPG = new JMenuItem("Export to JPEG");
  			menuFileExportJPG.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new SaveJpegThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileExportJPG;
  	}
  	
  	public JMenuItem menuFileExportJPG(JMenuItem m) {
  		menuFileExportJPG = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileExportTIF = null;
  	
  	/**
  	 * Starts SaveTiffThread with this window.
  	 */
  	public JMenuItem menuFileExportTIF() {
  		if (menuFileExportTIF == null) {
  			menuFileExportTIF = new JMenuItem("Export to TIFF");
  			menuFileExportTIF.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new SaveTiffThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileExportTIF;
  	}
  	
  	public JMenuItem menuFileExportTIF(JMenuItem m) {
  		menuFileExportTIF = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileExportHTML = null;
  	
  	/**
  	 * Starts SaveHtmlThread with this window.
  	 */
  	public JMenuItem menuFileExportHTML() {
  		if (menuFileExportHTML == null) {
  			menuFileExportHTML = new JMenuItem("Export to HTML");
  			menuFileExportHTML.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new SaveHtmlThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileExportHTML;
  	}
  	
  	public JMenuItem menuFileExportHTML(JMenuItem m) {
  		menuFileExportHTML = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileClose = null;
  	
  	/**
  	 * Starts CloseSelectedModelThread with this window.
  	 */
  	public JMenuItem menuFileClose() {
  		if (menuFileClose == null) {
  			menuFileClose = new JMenuItem("Close");
  			menuFileClose.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CloseSelectedModelThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileClose;
  	}
  	
  	public JMenuItem menuFileClose(JMenuItem m) {
  		menuFileClose = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileCloseAll = null;
  	
  	public JMenuItem menuFileCloseAll() {
  		if (menuFileCloseAll == null) {
  			menuFileCloseAll = new JMenuItem("Close All");
  			menuFileCloseAll.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CloseAllModelsThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileCloseAll;
  	}
  	
  	public JMenuItem menuFileCloseAll(JMenuItem m) {
  		menuFileCloseAll = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFilePrintPreview = null;
  	
  	public JMenuItem menuFilePrintPreview() {
  		if (menuFilePrintPreview == null) {
  			menuFilePrintPreview = new JMenuItem("Print Preview", getImage("preview.gif"));
  			menuFilePrintPreview.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new PrintPreviewThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFilePrintPreview;
  	}
  	
  	public JMenuItem menuFilePrintPreview(JMenuItem m) {
  		menuFilePrintPreview = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFilePrint = null;
  	
  	public JMenuItem menuFilePrint() {
  		if (menuFilePrint == null) {
  			menuFilePrint = new JMenuItem("Print", getImage("print.gif"));
  			menuFilePrint.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new PrintModelThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFilePrint;
  	}
  	
  	public JMenuItem menuFilePrint(JMenuItem m) {
  		menuFilePrint = m;
  		return m;
  	}
  	
  	protected JMenuItem menuFileExit = null;
  	
  	/**
  	 * Exit goes through CloseThread rather than calling close directly.
  	 */
  	public JMenuItem menuFileExit() {
  		if (menuFileExit == null) {
  			menuFileExit = new JMenuItem("Exit");
  			menuFileExit.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CloseThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuFileExit;
  	}
  	
  	public JMenuItem menuFileExit(JMenuItem m) {
  		menuFileExit = m;
  		return m;
  	}
    	
    /**
 	 * Output: Remember to handle errors and not leave hanging threads.
 	 */
 
  	protected JMenu menuEdit = null;
  	
  	public JMenu menuEdit() {
  		if (menuEdit == null) {
  			menuEdit = new JMenu("Edit");
  		}
  		
  		return menuEdit;
  	}
  	
  	public JMenu menuEdit(JMenu m) {
  		menuEdit = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditSelectAll = null;
  	
  	/**
  	 * The Edit menu items follow the same thread-per-click pattern as the File menu.
  	 */
  	public JMenuItem menuEditSelectAll() {
  		if (menuEditSelectAll == null) {
  			menuEditSelectAll = new JMenuItem("Select All");
  			menuEditSelectAll.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new SelectAllThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditSelectAll;
  	}
  	
  	public JMenuItem menuEditSelectAll(JMenuItem m) {
  		menuEditSelectAll = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditCut = null;
  	
  	public JMenuItem menuEditCut() {
  		if (menuEditCut == null) {
  			menuEditCut = new JMenuItem("Cut", getImage("cut.gif"));
  			menuEditCut.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CutThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditCut;
  	}
  	
  	public JMenuItem menuEditCut(JMenuItem m) {
  		menuEditCut = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditCopy = null;
  	
  	public JMenuItem menuEditCopy() {
  		if (menuEditCopy == null) {
  			menuEditCopy = new JMenuItem("Copy", getImage("copy.gif"));
  			menuEditCopy.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CopyThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditCopy;
  	}
  	
  	public JMenuItem menuEditCopy(JMenuItem m) {
  		menuEditCopy = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditPaste = null;
  	
  	public JMenuItem menuEditPaste() {
  		if (menuEditPaste == null) {
  			menuEditPaste = new JMenuItem("Paste", getImage("paste.gif"));
  			menuEditPaste.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new PasteThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditPaste;
  	}
  	
  	public JMenuItem menuEditPaste(JMenuItem m) {
  		menuEditPaste = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditGroup = null;
  	
  	public JMenuItem menuEditGroup() {
  		if (menuEditGroup == null) {
  			menuEditGroup = new JMenuItem("Group", getImage("group.jpg"));
  			menuEditGroup.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new GroupSelectedThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditGroup;
  	}
  	
  	public JMenuItem menuEditGroup(JMenuItem m) {
  		menuEditGroup = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEditPreferences = null;
  	
  	public JMenuItem menuEditPreferences() {
  		if (menuEditPreferences == null) {
  			menuEditPreferences = new JMenuItem("Preferences");
  			menuEditPreferences.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new PreferencesThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuEditPreferences;
  	}
  	
  	public JMenuItem menuEditPreferences(JMenuItem m) {
  		menuEditPreferences = m;
  		return m;
  	}
  	
    /**
 	 * Output: Remember to handle errors and not leave hanging threads.
 	 */
 
  	protected JMenu menuView = null;
  	
  	public JMenu menuView() {
  		if (menuView == null) {
  			menuView = new JMenu("View");
  		}
  		
  		return menuView;
  	}
  	
  	public JMenu menuView(JMenu m) {
  		menuView = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewCascade = null;
  	
  	/**
  	 * Placed in one ButtonGroup with the tile item by makeMenubar, so only one of the two shows as
  	 * selected.
  	 */
  	public JRadioButtonMenuItem menuViewCascade() {
  		if (menuViewCascade == null) {
  			menuViewCascade = new JRadioButtonMenuItem("Cascade Model Windows");
  			menuViewCascade.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new CascadeModelFramesThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuViewCascade;
  	}
  	
  	public JRadioButtonMenuItem menuViewCascade(JRadioButtonMenuItem m) {
  		menuViewCascade = m;
  		return m;
  	}
  	
  	protected JRadioButtonMenuItem menuViewTile = null;
  	
  	public JRadioButtonMenuItem menuViewTile() {
  		if (menuViewTile == null) {
  			menuViewTile = new JRadioButtonMenuItem("Tile Model Windows");
  			menuViewTile.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new TileModelFramesThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuViewTile;
  	}
  	
  	public JRadioButtonMenuItem menuViewTile(JRadioButtonMenuItem m) {
  		menuViewTile = m;
  		return m;
  	}
    
  	protected JCheckBoxMenuItem menuViewProblem = null;
  	
  	public JCheckBoxMenuItem menuViewProblem() {
  		if (menuViewProblem == null) {
  			menuViewProblem = new JCheckBoxMenuItem("Show Problem Statement");
  			// The click event itself is handed to ProblemStatementThread; modeChange also sets
  			// this checkbox's state on entering BUILD mode.
  			menuViewProblem.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
					  	ActionEvent evnt = e;
						try {
						  	Thread t = new ProblemStatementThread(evnt, VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuViewProblem;
  	}
  	
  	public JCheckBoxMenuItem menuViewProblem(JCheckBoxMenuItem m) {
  		menuViewProblem = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewAll = null;
  	
  	public JRadioButtonMenuItem menuViewAll() {
  		if (menuViewAll == null) {
  			menuViewAll = new JRadioButtonMenuItem("View All Maps");
  		}
  		
  		return menuViewAll;
  	}
  	
  	public JRadioButtonMenuItem menuViewAll(JRadioButtonMenuItem m) {
  		menuViewAll = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewCausal = null;
  	
  	public JRadioButtonMenuItem menuViewCausal() {
  		if (menuViewCausal == null) {
  			menuViewCausal = new JRadioButtonMenuItem("Highlight Causes");
  		}
  		
  		return menuViewCausal;
  	}
  	
  	public JRadioButtonMenuItem menuViewCausal(JRadioButtonMenuItem m) {
  		menuViewCausal = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewSituation = null;
  	
  	public JRadioButtonMenuItem menuViewSituation() {
  		if (menuViewSituation == null) {
  			menuViewSituation = new JRadioButtonMenuItem("Highlight Objects & Describers");
  		}
  		
  		return menuViewSituation;
  	}
  	
  	public JRadioButtonMenuItem menuViewSituation(JRadioButtonMenuItem m) {
  		menuViewSituation = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewEvidence = null;
  	
  	public JRadioButtonMenuItem menuViewEvidence() {
  		if (menuViewEvidence == null) {
  			menuViewEvidence = new JRadioButtonMenuItem("Highlight Justify Map");
  		}
  		
  		return menuViewEvidence;
  	}
  	
  	public JRadioButtonMenuItem menuViewEvidence(JRadioButtonMenuItem m) {
  		menuViewEvidence = m;
  		return m;
  	}
    
  	protected JRadioButtonMenuItem menuViewButJustify = null;
  	
  	public JRadioButtonMenuItem menuViewButJustify() {
  		if (menuViewButJustify == null) {
  			menuViewButJustify = new JRadioButtonMenuItem("Hide Justify Map");
  		}
  		
  		return menuViewButJustify;
  	}
  	
  	public JRadioButtonMenuItem menuViewButJustify(JRadioButtonMenuItem m) {
  		menuViewButJustify = m;
  		return m;
  	}
    	
    /**
 	 * Output: Remember to handle errors and not leave hanging threads.
 	 */
 
  	protected JMenu menuWindow = null;
  	
  	public JMenu menuWindow() {
  		if (menuWindow == null) {
  			menuWindow = new JMenu("Window");
  		}
  		
  		return menuWindow;
  	}
  	
  	public JMenu menuWindow(JMenu m) {
  		menuWindow = m;
  		return m;
  	}
  	
  	protected JMenu menuWindowModels = null;
  	
  	/**
  	 * Submenu with one entry per open model; select marks a model's entry and closeModelAux
  	 * removes it.
  	 */
  	public JMenu menuWindowModels() {
  		if (menuWindowModels == null) {
  			menuWindowModels(new JMenu("Models"));
  		}
  		
  		return menuWindowModels;
  	}
  	
  	public JMenu menuWindowModels(JMenu m) {
  		menuWindowModels = m;
  		return m;
  	}
  	
  	protected ButtonGroup menuWindowModelsGroup = null;
  	
  	public ButtonGroup menuWindowModelsGroup() {
  		if (menuWindowModelsGroup == null) {
  			menuWindowModelsGroup(new ButtonGroup());
  		}
  		
  		return menuWindowModelsGroup;
  	}
  	
  	public ButtonGroup menuWindowModelsGroup(ButtonGroup m) {
  		menuWindowModelsGroup = m;
  		return m;
  	}
  	
  	protected JCheckBoxMenuItem menuWindowLibrary = null;
  	
  	/**
  	 * Its label is switched between Show and Hide by showModelLibrary, and the constructor syncs
  	 * its checked state with SHOW-MODEL-LIBRARY.
  	 */
  	public JCheckBoxMenuItem menuWindowLibrary() {
  		if (menuWindowLibrary == null) {
  			menuWindowLibrary = new JCheckBoxMenuItem("Show Model Library");
  			menuWindowLibrary.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new ShowModelLibraryThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
					}
				});
  		}
  		
  		return menuWindowLibrary;
  	}
  	
  	public JCheckBoxMenuItem menuWindowLibrary(JCheckBoxMenuItem m) {
  		menuWindowLibrary = m;
  		return m;
  	}
  	
  	protected JMenuItem menuWindowModelOverview = null;
  	
  	public JMenuItem menuWindowModelOverview() {
  		if (menuWindowModelOverview == null) {
  			menuWindowModelOverview = new JMenuItem("Model Overview", getImage("preview.gif"));
  			menuWindowModelOverview.addActionListener(new ActionListener() {
			  		public void actionPerformed(ActionEvent e) {
						try {
						  	Thread t = new ModelOverviewThread(VModelGUI.this);
							t.start();
						} catch (Exception e1) {
						}
			  		}
			  	});
  		}
  		
  		return menuWindowModelOverview;
  	}
  	
  	public JMenuItem menuWindowModelOverview(JMenuItem m) {
  		menuWindowModelOverview = m;
  		return m;
  	}
    
  	protected JMenu menuHelp = null;
  	
    /**
 	 * Output: Remember to handle errors and not leave hanging threads.
 	 */
 
  	public JMenu menuHelp() {
  		if (menuHelp == null) {
  			menuHelp = new JMenu("Help");
  		}
  		
  		return menuHelp;
  	}
  	
  	public JMenu menuHelp(JMenu m) {
  		menuHelp = m;
  		return m;
  	}
  	
  	protected JMenuItem menuHelpIndex = null;
  	
  	public JMenuItem menuHelpIndex() {
  		if (menuHelpIndex == null) {
  			menuHelpIndex = new JMenuItem("Index");
  			menuHelpIndex.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
					  	Thread t = new HelpThread(VModelGUI.this);
						t.start();
					} catch (Exception e1) {
					}
				}
   			});
  		}
  		
  		return menuHelpIndex;
  	}
  	
  	public JMenuItem menuHelpIndex(JMenuItem m) {
  		menuHelpIndex = m;
  		return m;
  	}
  	
  	protected JMenuItem menuEMailCoach = null;
  	
  	public JMenuItem menuEMailCoach() {
  		if (menuEMailCoach == null) {
  			menuEMailCoach = new JMenuItem("eMail Doctor V.");
  			menuEMailCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
					  	Thread t = new EMailThread(VModelGUI.this);
						t.start();
					} catch (Exception e1) {
					}
				}
   			});
  		}
  		
  		return menuEMailCoach;
  	}
  	
  	public JMenuItem menuEMailCoach(JMenuItem m) {
  		menuEMailCoach = m;
  		return m;
  	}
  	
  	protected JMenuItem menuGrammarCoach = null;
  	
  	public JMenuItem menuGrammarCoach() {
  		if (menuGrammarCoach == null) {
  			menuGrammarCoach = new JMenuItem("VModel Coach");
  			menuGrammarCoach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
					  	Thread t = new GrammarCheckThread(VModelGUI.this);
						t.start();
					} catch (Exception e1) {
					}
				}
   			});
  		}
  		
  		return menuGrammarCoach;
  	}
  	
  	public JMenuItem menuGrammarCoach(JMenuItem m) {
  		menuGrammarCoach = m;
  		return m;
  	}
  	
  	protected JMenuItem menuHelpAbout = null;
  	
  	public JMenuItem menuHelpAbout() {
  		if (menuHelpAbout == null) {
  			menuHelpAbout = new JMenuItem("About");
  			menuHelpAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
					  	Thread t = new AboutThread(VModelGUI.this);
						t.start();
					} catch (Exception e1) {
					}
				}
   			});
  		}
  		
  		return menuHelpAbout;
  	}
  	
  	public JMenuItem menuHelpAbout(JMenuItem m) {
  		menuHelpAbout = m;
  		return m;
  	}
  	
  	//=================================================================================================
	// GENERAL UTILITY METHODS
	//=================================================================================================
  	
  	public void initFrame() {}
  	
  	/**
  	 * When the frame is the system object itself, in the browser, its visibility is left alone.
  	 */
  	public void showFrame(boolean v) {
  		if (frame() != system()) {
  			frame().setVisible(v);
  		}
  	}
  	
  	/**
  	 * Shows or hides the ontology library. In contained or in-browser mode the center of
  	 * insidePanel swaps between the desktop alone and the split pane, with the divider restored
  	 * from TREE-WIDTH; otherwise the separate ontology window is shown or hidden.
  	 */
  	public void showModelLibrary(boolean b) {
  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  		  	if (b) {
				// The desktop is taken off its current parent before being placed into the other
				// container, since a component has one parent.
				insidePanel().remove(modelsDesktop());
				splitpane().setRightComponent(modelsDesktop());
				splitpane().setDividerLocation(preferences().getInt("GUI", "TREE-WIDTH"));
				insidePanel().add(splitpane(), BorderLayout.CENTER);
				insidePanel().validate();
			}
			else {
				splitpane().remove(modelsDesktop());
				insidePanel().remove(splitpane());
				insidePanel().add(modelsDesktop(), BorderLayout.CENTER);
				insidePanel().validate();
			}
		}
		else {
	  		ontologyFrame().setVisible(b);
		}
		
		// The menu label always names the opposite action to the current state.
		if (b) {
			menuWindowLibrary().setLabel("Hide Model Library");
		}
		else {
			menuWindowLibrary().setLabel("Show Model Library");
		}
  	}
  	
    /**
 	 * Abstract: Returns the content pane of the applet or of the frame.
 	 *
 	 *******************************************************************************************************/
 
  	public Container getContentPane() {
  		Container result = null;
  		
  		// Uses the same applet-in-browser test as the constructor, so the cast matches the type
  		// the frame was given.
  		if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
			result = ((JApplet)frame()).getContentPane();
		}
		else {
			result = ((JFrame)frame()).getContentPane();
		}
		
		return result;
  	}
  	
  	public JLayeredPane getLayeredPane() {
  		JLayeredPane result = null;
  		
  		if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
			result = ((JApplet)frame()).getLayeredPane();
		}
		else {
			result = ((JFrame)frame()).getLayeredPane();
		}
		
		return result;
  	}
  	
  	public JRootPane getRootPane() {
  		JRootPane result = null;
  		
  		if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
			result = ((JApplet)frame()).getRootPane();
		}
		else {
			result = ((JFrame)frame()).getRootPane();
		}
		
		return result;
  	}
  	
  	public Component getGlassPane() {
  		Component result = null;
  		
  		if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
			result = ((JApplet)frame()).getGlassPane();
		}
		else {
			result = ((JFrame)frame()).getGlassPane();
		}
		
		return result;
  	}
  	
    /**
 	 * Abstract; Post: Returns status bar text upon logical success or failure.
 	 *
 	 *******************************************************************************************************/
 
  	public String statusbar(String s) {
  	  	// Returns the text read back from the label, which makes the status bar first if needed.
  	  	statusbar().setText(s);
  	  	return statusbar().getText();
  	}
  	
    /**
 	 * Abstract; Post: Returns status bar visibility upon logical success or failure.
 	 *
 	 *******************************************************************************************************/
 
  	public boolean statusbar(boolean b) {
  	  	statusbar().setVisible(b);
		// Revalidating the content pane lets the South area grow or shrink with the bar's
		// visibility.
		getContentPane().validate();
  	  	return b;
  	}
  	
    /**
 	 * Abstract; Post: Returns splash panel on success.
 	 *         The splash screen is a global screen for all model systems.
 	 *
 	 *******************************************************************************************************/
 
  	public Container showSplash(boolean b) {
  		// Size of the application splash window in pixels.
  		int w = 302,
  		    h = 202;
  			
		String iconPath = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/icons/").toString();
		
		ImageIcon image = null;
		JPanel pane = null;
		JLabel label = null;
  		
  		// Built only on the first call; later calls just change its visibility.
  		if (VModelGUISplash() == null) {
  			if (QRGutils.isApplet()) {
  				pane = new JPanel(new BorderLayout());
  				pane.setBackground(VModelConstants.SPLASH);
  				
  				image = QRGutils.getImageIcon(new StringBuffer(String.valueOf(iconPath)).append("VModelSplash.gif").toString());
  			  	// A missing image only produces a warning; the label is still made, with no icon.
  			  	if (image == null) {
  			  		QRGutils.warn("Splash Screen", "File not Found: VmodelSplash.gif");
  			  	}
  			  	
  				label = new JLabel(image);
  				
  				VModelGUISplash(pane);
  				pane.add(label, BorderLayout.CENTER);
  				pane.setLocation(0, 0);
  				// The applet splash panel covers the applet's whole content pane and is added to
  				// the layered pane at index 0.
  				pane.setSize(((JApplet)QRGutils.applet()).getContentPane().getSize());
			  	((JApplet)QRGutils.applet()).getLayeredPane().add(pane, 0);
			  	frame().validate();
			}
			else {
				VModelGUISplash(new JWindow());
				
				image = QRGutils.getImageIcon(new StringBuffer(String.valueOf(iconPath)).append("VModelSplash.gif").toString());
  				if (image == null) {
  					QRGutils.warn("Splash Screen", "File not Found: VmodelSplash.gif");
  				}
  			  	
				label = new JLabel(image);
				
				((JWindow)VModelGUISplash()).getContentPane().setLayout(new GridLayout(1, 1));
				((JWindow)VModelGUISplash()).getContentPane().add(label);
				
  				// Example on a 1024 by 768 screen: x = (1024 - 302) / 2 = 361 and y = (384 - 202)
  				// / 2 = 91, so the window is centered across and sits in the upper half.
  				QRGutils.calcScreenSize();
				 
  				((JWindow)VModelGUISplash()).setLocation((QRGutils.screenDimensions.getSize().width - w) / 2,
  				                                         ((QRGutils.screenDimensions.getSize().height / 2) - h) / 2);
				((JWindow)VModelGUISplash()).setSize(w, h);
			}
  			label.setVisible(true);
  		}
  		
  		// Visible when asked, and also kept visible for any applet not appearing in the browser,
  		// even when b is false.
  		VModelGUISplash().setVisible(b || (QRGutils.isApplet() && !preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")));
  		
  		VModelGUISplash().validate();
  		VModelGUISplash().repaint();
  		frame().validate();
  		frame().repaint();
  		
  		return VModelGUISplash();
  	}
  
  	/**
 	 * @pre: Button highlighter utility.
 	 *
 	 *******************************************************************************************************/
 
  	public void hilite(JButton button) {
  		// Clears both mode buttons first so at most one is yellow; null leaves both cleared.
  		problemMode().setBackground(null);
  		buildMode().setBackground(null);
  		
  		if (button != null) {
			button.setBackground(QRGconstants.YELLOW);
  		}
  	}
  
  	/**
 	 * Abstract:This method is for building toolbars in the Frame.
 	 *
 	 *******************************************************************************************************/
 
  	public void makeToolbars() {
		// mode toolbar initialization
		
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(problemMode());
		modeGroup.add(buildMode());
		
		modeToolbar().add(problemMode());
		modeToolbar().add(buildMode());
		// A one-row grid with as many columns as buttons gives each button the same width.
		modeToolbar().setLayout(new GridLayout(1, modeToolbar().getComponentCount()));
		
		// edit toolbar initialization
  		
		editToolbar().add(groupButton());
		editToolbar().add(deleteButton());
		editToolbar().add(cutButton());
		editToolbar().add(copyButton());
		editToolbar().add(pasteButton());
		editToolbar().setLayout(new GridLayout(1, editToolbar().getComponentCount()));
		
		// coach toolbar initialization
  		
		coachToolbar().add(coachButton());
		coachToolbar().setLayout(new GridLayout(1, coachToolbar().getComponentCount()));
  	}
  	
  	/**
 	 * Abstract:This method is for building menus in the Frame.
 	 *
 	 *******************************************************************************************************/
 
  	public void makeMenubar() {
  		// Applets get no open, save, export, print preview, print or preferences items.
  		boolean flag = QRGutils.isApplet();
  		
  		// main menu
  		
  		menubar().add(menuFile());
  		
  		// main file menu
		
  		menuFile().add(menuFileNew());
  		 
  		if (!flag) {
			menuFile().add(menuFileOpen());
			menuFile().addSeparator();
			menuFile().add(menuFileSave());
			menuFile().add(menuFileSaveAs());
			menuFile().add(menuFileExport());
			menuFileExport().add(menuFileExportJPG());
			menuFileExport().add(menuFileExportHTML());
			menuFileExport().addSeparator();
			menuFileExport().add(menuFileExportTIF());
  		}
  		
  		menuFile().addSeparator();
  		menuFile().add(menuFileClose());
  		menuFile().add(menuFileCloseAll());
  		
  		if (!flag) {
  			menuFile().addSeparator();
  			menuFile().add(menuFilePrintPreview());
  			menuFile().add(menuFilePrint());
  		}
  		
  		menuFile().addSeparator();
		menuFile().add(menuFileExit());
  		
  		// main edit menu
  		
  		menubar().add(menuEdit());
  		
  		menuEdit().add(menuEditSelectAll());
  		menuEdit().addSeparator();
  		menuEdit().add(menuEditCut());
  		menuEdit().add(menuEditCopy());
  		menuEdit().add(menuEditPaste());
  		menuEdit().add(menuEditGroup());
  		
  		if (!flag) {
  			menuEdit().addSeparator();
  			menuEdit().add(menuEditPreferences());
  		}
  		
  		menubar().add(menuView());
  		
  		menuView().add(menuViewProblem());
  		
  		// main window menu
  		
  		menubar().add(menuWindow());
  		
  		// Grouping the two radio items makes choosing one clear the other.
  		ButtonGroup tileGroup = new ButtonGroup();
  		tileGroup.add(menuViewCascade());
  		tileGroup.add(menuViewTile());
  		
  		menuWindow().add(menuViewCascade());
  		menuWindow().add(menuViewTile());
  		
  		menuWindow().addSeparator();
  	  	menuWindow().add(menuWindowLibrary());
  	  	
  	  	menuWindow().addSeparator();
  		menuWindow().add(menuWindowModelOverview());
  		
  		menuWindow().addSeparator();
  		menuWindow().add(menuWindowModels());
  		
  		// main help menu
  		
  		menubar().add(menuHelp());
  		
  		menuHelp().add(menuHelpIndex());
  		menuHelp().add(menuGrammarCoach());
  		menuHelp().addSeparator();
  		menuHelp().add(menuEMailCoach());
  		menuHelp().addSeparator();
  		menuHelp().add(menuHelpAbout());
  	}
  	
  	//=================================================================================================
	// IMAGE ACCESS UTILITY METHODS
	//=================================================================================================
  	
    /**
 	 * Abstract: Locate image in the images vector.
 	 *
 	 * @param: filename -- The tag(label) for the image element.
 	 *
 	 * @return: The attribute containing the image reference.
 	 *
 	 *******************************************************************************************************/
 
  	public VModelAttribute findImage(String filename) {
  		// Case-insensitive lookup by file name; attribute is reset to null after each non-match,
  		// so the loop ends with null when nothing matches.
  		VModelAttribute attribute = null;
  		
  		for (int i = 0; i < images().size(); i++) {
  			attribute = (VModelAttribute)images().elementAt(i);
  		  	if (attribute.tag().equalsIgnoreCase(filename)) {
  		  		break;
  	  		}
  	  		
  	  		attribute = null;
  	  	}
  	  	
  	  	return attribute;
  	}
  	
    /**
 	 * Abstract: Load image into the images vector.
 	 *
 	 * @param: filename -- The resource path and filename for a generic image file.
 	 *
 	 * @return: A value representing the imaged file.
 	 *
 	 *******************************************************************************************************/
 
  	public ImageIcon loadImage(String filename) {
  		// Icons are looked up under resources2/icons/ below the program root.
  		String imagePath = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/icons/").append(filename).toString();
  		
  		VModelAttribute cachedImage = findImage(filename);
	  		
  		ImageIcon result = null;
  		  
  		// Outside applets a file that is not on disk and not cached is only logged and yields
  		// null; applets skip the disk check.
  		if (!QRGutils.isApplet() && (cachedImage == null) && !new File(imagePath).exists()) {
  			QRGutils.debug("loadImage", new StringBuffer("File Not Found: ").append(imagePath).toString());
	  	}
  		else {
  		  	// A successful load is cached, adding a new entry or replacing the cached value; a
  		  	// failed load falls back to the cached icon if there is one.
  		  	result = QRGutils.getImageIcon(imagePath);
  		  	if (result != null) {
  		  		if (cachedImage == null) {
  		  			images().addElement(new VModelAttribute(filename, result));
	  	  		}
  		  		else {
  		  			cachedImage.value(result);
	  	  		}
	  	  	}
  	  		else if (cachedImage != null) {
  	  			result = (ImageIcon)cachedImage.value();
	  	  	}
	  	}
  	  	
  	  	return result;
  	}
  	
    /**
 	 * Abstract: Access an image element from the images vector.
 	 *
 	 * @param: filename -- The resource path and filename for a generic image file.
 	 *
 	 * @return: A value representing the imaged file.
 	 *
 	 *******************************************************************************************************/
 
  	public ImageIcon getImage(String filename) {
  		// Returns the cached icon when present and loads only on a miss, whereas loadImage always
  		// reloads.
  		ImageIcon result = null;
  	  	VModelAttribute attribute = findImage(filename);
  	  	
  	  	if (attribute == null) {
  	  		result = loadImage(filename);
  	  	}
  	  	else {
  	  		result = (ImageIcon)attribute.value();
  	  	}
  	  	
  	  	return result;
  	}
  	
  	/**
 	 * Abstract: Load images into the images vector.
 	 *
 	 *******************************************************************************************************/
 
  	public void loadImages() {
  		// The window icon is loaded directly and not cached; the background image comes from the
  		// BACKGROUND-IMAGE preference through the cache.
  		icon(QRGutils.getImage(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append("resources2/icons/").append("vmodel.gif").toString()));
  		
  		Object bgImage = preferences().getString("GUI", "BACKGROUND-IMAGE");
  		if (bgImage != null) {
			backgroundImage(getImage((String)bgImage));
  		}
  		
  		// Preloading fills the cache so later getImage calls for these names do not reload them.
  		loadImage("back.gif");
  		loadImage("new.gif");
  		loadImage("open.gif");
  		loadImage("save.gif");
  		loadImage("print.gif");
  		loadImage("preview.gif");
  		loadImage("hand.gif");
  		loadImage("cut.gif");
  		loadImage("copy.gif");
  		loadImage("paste.gif");
  		loadImage("explain-on.jpg");
  		loadImage("explain-off.jpg");
  		loadImage("exp-arrow.jpg");
  		loadImage("dynamicbox-off.jpg");
  		loadImage("describe-on.jpg");
  		loadImage("describe-off.jpg");
  		loadImage("des-arrow.jpg");
  		loadImage("situationbox-off.jpg");
  		loadImage("justify-on.jpg");
  		loadImage("justify-off.jpg");
  		loadImage("just-arrow.jpg");
  		loadImage("evidentiarybox-off.jpg");
  		loadImage("vmodel.gif");
  		loadImage("vmodelabout.gif");
  		loadImage("vmodelsplash.gif");
  		loadImage("background.jpg");
  		loadImage("smiley-coach.gif");
  		loadImage("smiley-coach2.gif");
  	}
  	
  	/**
 	 * Abstract: Prepare and save the diagram.
 	 *
 	 *******************************************************************************************************/
 
  	public int save() {
  	  	// Prepares the model and its root element for writing, then saves, prompting for a file
  	  	// only if the model was never saved.
  	  	selectedModel().savePrep();
  		selectedModel().savePrepAux(selectedModel().modelElement());
  	  	return save(selectedModel().getBoolean("SAVEDONCE"));
  	}
  	
  	/**
 	 * Abstract: Save the model, asking for a file with the fileDialog() if it was never saved.
 	 *
 	 *******************************************************************************************************/
 
  	public int save(boolean savedB4) {
  	  	// First save: the shared chooser is set up for saving, with a name taken from LABEL and
  	  	// the user's models folder as the default.
  	  	if (!savedB4) {
  	  		fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
			fileDialog.setDialogTitle("Save VModel File");
			fileDialog.setApproveButtonText("Save");
			
	  		String filename = selectedModel().getString("LABEL");
			// The label goes through replaceExtension with "vmf" unless it already ends with
			// ".VMF" in any case.
			if (!filename.toUpperCase().endsWith(".VMF")) {
	  			filename = QRGutils.replaceExtension(filename, "vmf");
	  		}
	  	  	
			String dir = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append(QRGutils.QRGuserpath()).append("models/").toString();
			String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
			
	  		File file = new File(filepath);
			
			Image pic = null;
	  	  	int result = 0;
	  	  	boolean loop = true;
	  	  	
			fileDialog().setFileFilter(modelFileFilter());
	  		fileDialog().setSelectedFile(file);
	  		fileDialog().setCurrentDirectory(file);
	  		fileDialog().rescanCurrentDirectory();
	  		
	  		// A null approve text keeps the "Save" text set above.
	  		result = fileDialog().showDialog(frame(), null);
			
			if (result == JFileChooser.APPROVE_OPTION) {
				file = fileDialog.getSelectedFile();
		  		filename = file.getName();
		  	 	
		  		// An unnamed choice returns focus to the model frame and reports -1, as a cancel
		  		// does below.
		  		if (filename == null) {
				  	((Component)selectedModel().peer()).requestFocus();
					return -1;
		    	}
				   
				// The chosen name always gets the vmf extension, and the path is rebuilt from its
				// parent folder joined with "/".
				filename = QRGutils.addExtension(filename, "vmf");
				    
				dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();
				filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
				   
				((VModelFrame)selectedModel().peer()).setTitle(filename);
				
				// LABEL, FILEPATH, FILE and PATH are all updated before writing, so later saves
				// reuse FILE without asking.
				selectedModel().set("LABEL", filename);
				selectedModel().set("FILEPATH", filepath);
				
				selectedModel().set("FILE", filename);
				selectedModel().set("PATH", dir);
				  
				return save(filename);
			  	}
			
			return -1;
  	  	}
  	  	
  	  	// A model saved before is written again under its stored FILE with no dialog.
  	  	return save(selectedModel().getString("FILE"));
    }
    
    /**
 	 * Abstract: Save the model under the given file name.
 	 *
 	 *******************************************************************************************************/
 
  	public int save(String filename) {
		// Marks the model saved before writing and clears the frame's dirty flag afterwards; it
		// returns 0 in every case.
		boolean saved = selectedModel().getBoolean("SAVEDONCE");
		
		int result = -1;
		
		selectedModel().set("SAVEDONCE", true);
		selectedModel().save(filename);
		
		((VModelFrame)selectedModel().peer()).dirty(false);
	  	
	  	result = 0;
	  	
	  	return result;
    }
  	
  	/**
 	 * Abstract: Delete the selected elements without copying them to the clipboard.
 	 *******************************************************************************************************/
 
  	public void delete() {
  		// Removes the selected elements and their descendants without touching the clipboard. All
  		// three passes run from the last index down, so a removed entry cannot shift the entries
  		// still to be visited.
  		VModelPeerElement elmp = null;
  		VModelElement elm = null;
  		          
  		// Get rid of any elements with ancestors.
  		  
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			// Pass one deselects any element whose ancestor is also selected, because the
  			// ancestor's removal already recurses into it.
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if ((elmp != null) && elmp.isAncestorSelected()) {
  		  		elmp.selected(false);
  	  	  	}
  	  	}	
  	  		
  		// Collapse snapshots of the cluster.
  		
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			// Pass two collapses each remaining selected element with contractAll before removal.
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if (elmp != null) {
  		  		elm = elmp.peer();
  		  		if (elm != null) {
  		  			elmp.contractAll(elm);
  	  	        }
  	  	    }
  	  	}
  		
  		// Remove the cluster.
  		
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			// Pass three deselects each element and removes it and its subtree through cutAux.
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if (elmp != null) {
  		  		elm = elmp.peer();
  		  		if (elm != null) {
  		  			elmp.selected(false);
  		  			cutAux(elm);
  	  	        }
  	  	    }
  	  	}
  	  	
  	  	((VModelFrame)selectedModel().peer()).repaint();
  	}
  	
  	/**
 	 * Abstract: Copy the selected elements and all their children to the clipboard.
 	 *
 	 *******************************************************************************************************/
 
  	public void copy() {
  		// Clones the top-level selected elements into a fresh clipboard and deselects them,
  		// leaving the model unchanged.
  		clipboard(null);
  		
  		VModelPeerElement elmp = null;
  		VModelElement elm = null;
  		          
  		// Get rid of any elements with ancestors.
  		  
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if ((elmp != null) && elmp.isAncestorSelected()) {
  		  		elmp.selected(false);
  	  	  	}
  	  	}	
  	  		
  		// Copy the cluster and deselect it.
  		
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if (elmp != null) {
  		  		elm = elmp.peer();
  	  	    }
  		  		
  		  	if (elm != null) {
  		  		if (elmp != null) {
	  		  		elmp.selected(false);
  		  		}
  		  		
  			  	clipboard().addElement(elm.clone());
  	  	    }
  	  	}
  	  	
  	  	((VModelFrame)selectedModel().peer()).repaint();
  	}
  	
  	/**
 	 * Abstract: Cut the selected elements and all their children to the clipboard.
 	 *
 	 *******************************************************************************************************/
 
  	public void cut() {
  		// Like delete, but each element is cloned into a fresh clipboard right after being
  		// collapsed, so the clones hold the collapsed state.
  		clipboard(null);
  		
  		VModelPeerElement elmp = null;
  		VModelElement elm = null;
  		          
  		// Get rid of any elements with ancestors.
  		  
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if ((elmp != null) && elmp.isAncestorSelected()) {
  		  		elmp.selected(false);
  	  	  	}
  	  	}	
  	  		
  		// Collapse snapshots of the cluster.
  		
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if (elmp != null) {
  		  		elm = elmp.peer();
  		  		if (elm != null) {
	  		  		elmp.contractAll(elm);
  		  			clipboard().addElement(elm.clone());
	  	  	    }
  	  	    }
  	  	}
  		
  		// Copy the cluster and remove it.
  		
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if (elmp != null) {
  		  		elm = elmp.peer();
  		  		if (elm != null) {
  		  			elmp.selected(false);
  		  			cutAux(elm);
  	  	        }
  	  	    }
  	  	}
  	  	
  	  	((VModelFrame)selectedModel().peer()).repaint();
  	}
  	
  	/**
 	 * Abstract:This method removes an element and all its children.
 	 *
 	 *******************************************************************************************************/
 
  	public void cutAux(VModelElement element) {
  		// Removes children first, depth-first from the last index, then the element itself from
  		// the model, its peer from its Swing parent, and finally the element's link to its peer.
  		VModelElement child = null;
  		VModelPeerElement peer = null;
  		  
  		for (int i = element.elements().size() - 1; i >= 0; i--) {
  			// Rechecks the size on each pass because recursive removals can shrink this element's
  			// child list.
  			if ((element.elements().size() > 0) && (element.elements().size() > i)) {
  				child = (VModelElement)element.elements().elementAt(i);
  		  		if (child != null) {
  		  			cutAux(child);
	  	  	        }
  	  	        }
  	  	}
  		  	
  		peer = (VModelPeerElement)element.peer();
	  	selectedModel().remove(element);
	  		
	  	if ((peer != null) && (peer.getParent() != null)) {
	  		peer.getParent().remove(peer);
	  	}
		
		element.peer(null);
  	}
  	
  	/**
 	 * Abstract:This method copies an element and all its children.
 	 *
 	 *******************************************************************************************************/
 
  	public VModelElement cloneElement(VModelElement e) {
  		// Deep copy: the source's attributes and cloned children go into a new element with the
  		// same tag. KEY gets the new element's own id while ID is copied from the source.
  		VModelElement result = new VModelElement(e.tag());
  			
  		// savePrep runs on the source before its attributes are copied.
  		e.savePrep();
  			
  		result.copyAttributes(e);
  		copyElements(e, result);
  		  	
  		result.set("KEY", result.id());
  		result.set("ID", e.get("ID"));
  		  
  		// The clone points at the source's parent, but this method does not add it to that
  		// parent's children.
  		result.parent(e.parent());
  		  	
  		return result;
  	}
  	
  	/**
 	 * Abstract: Clone each child element of e and add the clone to r.
 	 *
 	 *******************************************************************************************************/
 
  	public void copyElements(VModelElement e, VModelElement r) {
  		// Initialize
  			
  		VModelElement child = null,
  		              childClone = null;
  		
  		// Copy the elements
  			
  		for (int i = 0; i < e.elements().size(); i++) {
  			// Each child is cloned through cloneElement, so the whole subtree is copied
  			// recursively.
  			child = (VModelElement)e.elements().elementAt(i);
  			
  			childClone = cloneElement(child);
  			
  			r.add(childClone);
  		}
  	}
  	
  	/**
 	 * Abstract: Paste the clipboard into a new cluster object.
 	 *
 	 *******************************************************************************************************/
 
  	public void paste() {
  		// Pastes fresh clones of the clipboard as one group and leaves them selected; cloning
  		// again on each paste lets the same clipboard be pasted many times.
  		VModelElement cluster = new VModelElement("GROUP");
  			
  		VModelPeerElement elmp = null;
  		VModelElement elm = null,
  		              pastedElement = null;
  		          
  		// Deselect the current selection.
  		  
  		for (int i = ((VModelFrame)selectedModel().peer()).selectedElements().size() - 1; i >= 0; i--) {
  			// Every currently selected element is deselected first, so only the pasted elements
  			// end up selected.
  			elmp = (VModelPeerElement)((VModelFrame)selectedModel().peer()).selectedElements().elementAt(i);
  		  	if ((elmp != null)) {
  		  		elmp.selected(false);
  	  	    }
  	  	}
  		
  		// Copy the clipboard cluster.
  		
  		for (int i = clipboard().size() - 1; i >= 0; i--) {
  			elm = (VModelElement)clipboard().elementAt(i);
  			pastedElement = cloneElement(elm);
  			
  			cluster.add(pastedElement);
  			  	
  			pastedElement.set("ID", elm.get("ID"));
  			// Clones land 5 pixels right and down from the clipboard copy, which also moves 5
  			// pixels, so repeated pastes step along: from XOFFSET 100 the first paste lands at
  			// 105, the next at 110.
  			pastedElement.set("XOFFSET", 5 + elm.getInt("XOFFSET"));
  			pastedElement.set("YOFFSET", 5 + elm.getInt("YOFFSET"));
  			
  			elm.set("XOFFSET", elm.getInt("XOFFSET") + 5);
  			elm.set("YOFFSET", elm.getInt("YOFFSET") + 5);
  		}
  		
  		// Create and initialize the new group object.
  		
  		selectedModel().groupInit(cluster);
  		
  		// Each pasted element gets a view on the model's CAD pane before the pass below reads its
  		// peer.
  		for (int i = cluster.elements().size() - 1; i >= 0; i--) {
  			elm = (VModelElement)cluster.elements().elementAt(i);
  			((VModelPeerModel)selectedModel().modelElement().peer()).cadPane().addVModelElement(elm);
  	  	}
  		
  		// Elements without a peer are skipped; the rest are shown, sized to their preferred size
  		// and selected.
  		for (int i = cluster.elements().size() - 1; i >= 0; i--) {
  			elm = (VModelElement)cluster.elements().elementAt(i);
  			elmp = (VModelPeerElement)elm.peer();
  		  	if (elmp != null) {
  		  		elmp.validate();
	  			elmp.setVisible(true);
	  			elmp.setSize(elmp.getPreferredSize().width, elmp.getPreferredSize().height);
  	  			elmp.selected(true);
  	  		}
  		}
  		
  		// Takes the temporary GROUP wrapper out of the model's element list, if groupInit put it
  		// there; the pasted elements stay.
  		selectedModel().allElements().removeElement(cluster);
  		
  		((VModelPeerModel)selectedModel().modelElement().peer()).validate();
  		((VModelPeerModel)selectedModel().modelElement().peer()).repaint();
  		((JComponent)selectedModel().peer()).repaint();
  	}
  	
  	/**
 	 * @pre: Tracks location of the next internal frame.
 	 *
 	 *******************************************************************************************************/
 
  	protected int nextX = 0;
  	
  	/**
  	 * Offset of the next new model frame; makeModel resets both offsets to 0 when no model is
  	 * open.
  	 */
  	public int nextX() {return nextX;}
  	public int nextX(int n) {
  		nextX = n;
  		return n;
  	}
  	
  	protected int nextY = 0;
  	
  	public int nextY() {return nextY;}
  	public int nextY(int n) {
  		nextY = n;
  		return n;
  	}
  	
  	/**
 	 * Abstract: Create a new empty model.
 	 *
 	 *******************************************************************************************************/
 
  	public void makeModel() {
  		// A new model starts in mode 100, PROBLEM, with its problem statement shown.
  		VModelModel model = new VModelModel(system);
  		
  		model.modelElement().set("MODEL_MODE", 100);
  		model.modelElement().set("SHOW-PROBLEM-STATEMENT", true);  // Problem statement shows by default with a new model.
  		makeModel(model);
  	}
  	
  	/**
 	 * Abstract: Create a frame for the given model.
 	 *
 	 *******************************************************************************************************/
 
  	public void makeModel(VModelModel model) {
  		// Gives a model a frame, registers it and selects it. Author and e-mail come from the
  		// user's preferences.
  		VModelFrame modelFrame = null;
  		VModelElement modelElement = model.modelElement();
  		
  		model.log(true);
  			
  		modelElement.set("AUTHOR", preferences().getString("NAME"));
  		modelElement.set("EMAIL", preferences().getString("EMAIL"));
  		
  		if (models().isEmpty()) {
  			nextX(0);
  			nextY(0);
  		}
  		
  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			// Create a new window for the model with a small offset.
  		  		
  			int mw = modelsDesktop().getSize().width / 2;
  			int mh = modelsDesktop().getSize().height / 2;
  			
  			modelFrame = new VModelInternalFrame(this, model, nextX(), nextY(), mw, mh);
  		  	
  			// Offsets step by 20 and wrap: with an 800 by 600 desktop (mw 400) x runs 0, 20, ...,
  			// 400, and the next step reaches 420, which wraps to 20.
  			nextX(nextX() + 20);
			if (nextX() > mw) {
				nextX(nextX() - mw);
		  	}
			
			nextY(nextY() + 20);
			if (nextY() > mh) {
				nextY(nextY() - mh);
			}
  		  		
			modelsDesktop().add((Component)modelFrame);
			models().addElement(model);
			
			if (preferences().getBoolean("GUI", "MAXIMIZE-NEW-MODELS")) {
				try {
					modelFrame.setMaximum(true);
				} catch (Exception e) {
				}
				
				// On Macintosh the maximized frame is also reshaped to the full desktop size.
				if (QRGutils.detectPlatform() == MACINTOSH) {
			  		modelFrame.reshape(0, 0, mw * 2, mh * 2);
			  	}
			}
		}
		else {
			// Create a new window for the model with a small offset.
		  		
			int xoffset = (ontologyFrame().isVisible() ? ontologyFrame().getSize().width : 0) + 15,
			    yoffset = frame().getSize().height + 33;
			// Separate windows fill the screen area right of the ontology window plus 15 and below
			// the main frame plus 33: the whole area when MAXIMIZE-NEW-MODELS is set, otherwise
			// half of it with the same cascading offsets.
			int mw = (QRGutils.screenDimensions().width - xoffset) / 2;
  			int mh = (QRGutils.screenDimensions().height - yoffset) / 2;
  			
  			if (preferences().getBoolean("GUI", "MAXIMIZE-NEW-MODELS")) {
	  			modelFrame = new VModelExternalModelFrame(this, model, xoffset, yoffset, mw * 2, mh * 2);
	  		}
	  		else {
	  			modelFrame = new VModelExternalModelFrame(this, model, xoffset + nextX(), yoffset + nextY(), mw, mh);
  		  	
	  			nextX(nextX() + 20);
				if (nextX() > mw) {
					nextX(nextX() - mw);
				}
			
				nextY(nextY() + 20);
				if (nextY() > mh) {
					nextY(nextY() - mh);
				}
			}
	  		
	  		models().addElement(model);
		}
		
		modelFrame.setVisible(true);
		
  		modelsDesktop().moveToFront((Component)modelFrame);
  		
  		// select(model) reads model.peer(), so the peer must be set before it.
  		model.peer(modelFrame);
		
  		select(model);
  	}
  	
 	public void select(VModelModel model) {
 		select((VModelFrame)model.peer());
 	}
 	
  	/**
  	 * Deselects the previous internal frame, ignoring any vetoed change, shows the new one, makes
  	 * its model the selected model and applies that model's stored MODEL_MODE.
  	 */
  	public void select(VModelFrame modelFrame) {
  	  	if ((selectedModel() != null) && (selectedModel().peer() instanceof JInternalFrame)) {
  	  		try {
				((JInternalFrame)selectedModel().peer()).setSelected(false);
			} catch (Exception e) {
			}
	  	}
	  	
	  	modelFrame.setVisible(true);
  	  	modelFrame.show();
  	  	
  	  	selectedModel(modelFrame.peer());
  	  	modeChange(selectedModel().modelElement().getInt("MODEL_MODE"));
  	  	
  	  	// Marks this model's entry in the Window menu as selected.
  	  	modelFrame.menuitem().setSelected(true);
  	  	
  	  	modelsDesktop().moveToFront((Component)modelFrame);
  	}
  	
  	/**
 	 * Abstract: Process mode changes in this method.
 	 *
 	 *******************************************************************************************************/
 
  	public void modeChange(int mode) {
  		// Numeric modes stored in MODEL_MODE: 100 PROBLEM, 101 BUILD, 102 ANALYZE, 103 JUSTIFY; 0
  		// is treated as 100 and any other number as no mode.
  		switch (mode) {
			case 0:
				modeChange(100);
				break;
				
			case 100:
				modeChange("PROBLEM");
				break;
				
			case 101:
				modeChange("BUILD");
				break;
				
			case 102:
				modeChange("ANALYZE");
				break;
				
			case 103:
				modeChange("JUSTIFY");
				break;
				
			default:
				modeChange(null);
				break;
  	  	}
  	}
  	
  	public void modeChange(String mode) {
  		// Rescoring first keeps the coach button current whichever branch follows.
  		grammarCheckAux(); // We always check the grammar on any mode change.
  		 
  		// Null, an empty string and "NULL_MODE" all mean no mode: every ontology peer is told so
  		// and no mode button is lit.
  		if ((mode == null) || mode.equals("") || mode.equalsIgnoreCase("NULL_MODE")) {
  			mode = "NULL_MODE";
  				
  			for (int i = 0; i < system().ontology().ontologies().size(); i++) {
  				((VModelPeerOntology)((VModelElement)system().ontology().ontologies().elementAt(i)).peer()).modeChange(mode);
  		  	}
  		  	
  	  		hilite(null);
  		}
  		else {
  				// Update the problem statement when the model mode moves off of PROBLEM mode...
  					
  			((VModelPeerModel)selectedModel().modelElement().peer()).updateProblemStatement();
  				
  				// If the model mode is in PROBLEM mode and trying to move AWAY from PROBLEM mode, the problem statement must be valid.
  					
  			if ((selectedModel().modelElement().getInt("MODEL_MODE") == 100) && !mode.equalsIgnoreCase("PROBLEM")) {
  				// Get the current model's problem statement.
  				
  				String s = selectedModel().modelElement().getString("PROBLEM_STATEMENT");
	  			
  				// Verify that it has been set before allowing model mode to change to other modes.
		  			
	  			if ((s == null) || s.equalsIgnoreCase("???") || s.equalsIgnoreCase("")) {
	  				JOptionPane.showMessageDialog(null, "You have not entered a Problem Statement.", "OK", JOptionPane.ERROR_MESSAGE);
  						
	  				mode = "PROBLEM";
				}
  			}
  					
  			for (int i = 0; i < system().ontology().ontologies().size(); i++)
  				((VModelPeerOntology)((VModelElement)system().ontology().ontologies().elementAt(i)).peer()).modeChange(mode);
  		  	
  		  	// Only PROBLEM and BUILD change MODEL_MODE and the display; ANALYZE and JUSTIFY are
  		  	// only passed to the ontology peers.
  		  	if (mode.equalsIgnoreCase("PROBLEM")) {
  			  	hilite(problemMode());
  				
				if (selectedModel() != null) {
				  	// PROBLEM stores 100, sets display mode 100 and hides the frame's problem
				  	// statement.
				  	selectedModel().modelElement().set("MODEL_MODE", 100);
				  	((VModelPeer)selectedModel().modelElement().peer()).displayMode(100);
					
					if (selectedModel().peer() != null) {
						((VModelFrame)selectedModel().peer()).hideProblemStatement();
					}
				}
			}
  	  		else if (mode.equalsIgnoreCase("BUILD")) {
  		  		hilite(buildMode());
  		  		
  				if (selectedModel() != null) {
					// BUILD stores 101, sets display mode 5, then shows or hides the statement
					// from the model's SHOW-PROBLEM-STATEMENT and syncs the View checkbox with the
					// result.
					selectedModel().modelElement().set("MODEL_MODE", 101);
		  			((VModelPeer)selectedModel().modelElement().peer()).displayMode(5);
		  			
					if (selectedModel().peer() != null) {
						menuViewProblem().setState(((VModelFrame)selectedModel().peer()).showProblemStatement(selectedModel().getBoolean("SHOW-PROBLEM-STATEMENT")));
					}
		  		}
		  	}
		}
		
  		// The one-row grids are rebuilt so each toolbar's column count matches the components it
  		// now holds.
  		VModelPeerOntology.toolbarTopOntologies().setLayout(new GridLayout(1, VModelPeerOntology.toolbarTopOntologies().getComponentCount()));
  		VModelPeerOntology.toolbarTopOntologies().validate();
  		
  		VModelPeerOntology.toolbarOntologies().setLayout(new GridLayout(1, VModelPeerOntology.toolbarOntologies().getComponentCount()));
  	  	VModelPeerOntology.toolbarOntologies().validate();
  	  	
  	  	modeToolbar().setLayout(new GridLayout(1, modeToolbar().getComponentCount()));
  	  	modeToolbar().validate();
		modeToolbar().getParent().validate();
		// Validating two levels up relays out the whole toolbar panel, not just the mode toolbar.
		modeToolbar().getParent().getParent().validate();  // The toolbar panel is the Parent().getParent().
		
		editToolbar().setLayout(new GridLayout(1, editToolbar().getComponentCount()));
  	  	editToolbar().validate();
		
		coachToolbar().setLayout(new GridLayout(1, coachToolbar().getComponentCount()));
  	  	coachToolbar().validate();
		
		// Mode buttons, file items, layout items and the Models submenu work in any mode but
		// NULL_MODE; selection and editing controls only in BUILD; coach, overview and e-mail
		// items need a selected model.
		problemMode().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		buildMode().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		
		selectButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
		groupButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
  		deleteButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
  		cutButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
  		copyButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
		pasteButton().setEnabled(mode.equalsIgnoreCase("BUILD"));
		
		coachButton().setEnabled(selectedModel() != null);
  		
  		menuFileSave().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFileSaveAs().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFileExport().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFileClose().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFileCloseAll().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFilePrint().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		menuFilePrintPreview().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		
  		menuEditSelectAll().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	menuEditCut().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	menuEditCopy().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	menuEditPaste().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	menuEditGroup().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	
  	  	menuView().setEnabled(mode.equalsIgnoreCase("BUILD"));
  	  	
  	  	menuViewCascade().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  	  	menuViewTile().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
  		
		menuWindowModels().setEnabled(!mode.equalsIgnoreCase("NULL_MODE"));
		menuWindowModelOverview().setEnabled(selectedModel() != null);
		
		menuGrammarCoach().setEnabled(selectedModel() != null);
  	  	menuEMailCoach().setEnabled(selectedModel() != null);
  	}
  	
  	/**
 	 * Abstract: Load a model, and also a new VModelElement can be supplied.
 	 *
 	 *******************************************************************************************************/
 
  	public VModelModel loadModel() {
  		// Asks for a model file in the user's models folder and loads it; a cancel returns null.
  		fileDialog().setDialogType(JFileChooser.OPEN_DIALOG);
		fileDialog().setDialogTitle("Open VModel File");
		fileDialog.setApproveButtonText("Open");
		
		String filename = "",
		       dir = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append(QRGutils.QRGuserpath()).append("models/").toString();
		
		String filepath = new StringBuffer(String.valueOf(dir)).append(filename).toString();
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
				// The vmf extension is added to the chosen name, and the folder path ends in "/"
				// before loading.
				filename = QRGutils.addExtension(filename, "vmf");
  					
				dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();
  					
				return loadModel(dir, filename);
	  		}
  		}
		
		return null;
  	}
  	
  	/**
  	 * The static system link on VModelModel is set before loading. FILE elements are read from
  	 * FULLFILEPATH; any other element is wrapped in a new model.
  	 */
  	public VModelModel loadModel(VModelElement e) {
  		VModelModel result = null;
  		
  		// 1) Load an existing model into a VModelModel engine.
  		
  		VModelModel.system(system());
  		
  		if (e.typep("FILE")) {
  			result = VModelModel.loadModel(e.getString("FULLFILEPATH"));
  		}
  		else {
  			result = new VModelModel(system(), e);
  		}
  		
  		// 2) If the model loads correctly create a frame for it.
  		
  		if (result != null) {
  			// A loaded model counts as saved before, so a later save writes it without asking for
  			// a file.
  			result.set("SAVEDONCE", true);
  			
			makeModel(result);
  		}
  		
  		return result;
  	}
  	
  	/**
  	 * Loads the model at dir followed by filename and, when that succeeds, gives it a frame.
  	 */
  	public VModelModel loadModel(String dir, String filename) {
  		VModelModel result = null;
  		
  		// 1) Load an existing model into a VModelModel engine.
  		
  		VModelModel.system(system());
  		result = VModelModel.loadModel(new StringBuffer(String.valueOf(dir)).append(filename).toString());
  		
  		// 2) If the model loads correctly create a frame for it.
  		
  		if (result != null) {
  			result.set("SAVEDONCE", true);
  			
			makeModel(result);
  		}
  		
  		return result;
  	}
  	
  	/**
  	 * Contained mode takes the desktop's internal frames; otherwise the array is built from each
  	 * open model's peer window.
  	 */
  	public void cascadeModelFrames() {
  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
	  		cascadeModelFrames(modelsDesktop().getAllFrames());
	  	}
	  	else {
	  		Container[] frames = new Container[models().size()];
	  		
	  		for (int i = 0; i < models().size(); i++) {
	  			frames[i] = (Container)((VModelModel)models().elementAt(i)).peer();
	  		}
	  		
	  		cascadeModelFrames(frames);
	  	}
  	}
  	
  	public void tileModelFrames() {
	  	if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			tileModelFrames(modelsDesktop().getAllFrames());
	  	}
	  	else {
	  		Container[] frames = new Container[models().size()];
	  		
	  		for (int i = 0; i < models().size(); i++) {
	  			frames[i] = (Container)((VModelModel)models().elementAt(i)).peer();
	  		}
	  		
	  		tileModelFrames(frames);
	  	}
  	}
  	
  	/**
 	 * Abstract: Tile the model frames.
 	 *
 	 *******************************************************************************************************/
 
  	public void tileModelFrames(Container[] frames) {
  		// Lays the frames that are not iconified out in a grid of columns filled top to bottom,
  		// using the desktop in contained mode or the screen area right of the ontology window and
  		// below the main frame.
  		int counter = 0,
  		    rows = 0,
  			cols = 0,
  			extra = 0,
  			width = 0,
  			height = 0,
  			r = 0,
  			c = 0,
  			xoffset = 0,
  			yoffset = 0,
  			length = frames.length,
  		    desktopheight = 0;
  		
  		// Count displayed frames.
  		
  		for (int i = 0; i < length; i++) {
  			if (!(((VModelFrame)frames[i]).isIcon())) {
  			  	counter++;
	  	  	}
	  	}
  		
  		// Calculate desired frame size.
  		
  		if (counter == 0) {
  			// With every frame iconified there is nothing to lay out.
  			return;
  		}
  		
  		// rows = floor(sqrt(n)) and cols = n / rows; when that grid is not full, n is raised by
  		// one and both are recomputed. Example: 5 frames give 2 by 2 with 1 extra, so 6 is used,
  		// giving 2 rows by 3 columns.
  		rows = (int)Math.sqrt(counter);
  		// At least one frame is visible here, so rows is at least 1.
  		cols = (int)(counter / rows);
  		extra = counter - (rows * cols);
  		  			
  		if (extra != 0) {
			counter++;
		  			
			rows = (int)Math.sqrt(counter);
	  		cols = (int)(counter / rows);
	  		extra = counter - (rows * cols);
  		}
  		
  		// Calculate each frame dimension.
  		
  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			width = (int)(modelsDesktop().getWidth() / cols);
  			desktopheight = modelsDesktop().getHeight();
  			height = (int)(desktopheight / rows);
	  	}
	  	else {
	  		xoffset = (ontologyFrame().isVisible() ? ontologyFrame().getSize().width : 0) + 10;
			yoffset = frame().getSize().height + 40;
			
			width = (int)((QRGutils.screenDimensions().width - xoffset) / cols);
  			desktopheight = QRGutils.screenDimensions().height - yoffset;
  			height = (int)(desktopheight / rows);
	  	}
	  	
  		// Reshape each frame dimension.
  		
  		for (int j = 0; j < length; j++) {
  			if (!(((VModelFrame)frames[j]).isIcon())) {
  				try {
  			  		// A maximized internal frame is unmaximized first so the new bounds take
  			  		// effect.
  			  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			  			((VModelFrame)frames[j]).setMaximum(false);
  			  			
	  			  		((VModelFrame)frames[j]).reshape(c * width,
	  				                                 r * height,
	  				                                 width,
	  				                                 height);
	  				}
	  				else {
		  				((VModelFrame)frames[j]).reshape(xoffset + (c * width),
		  				                                 yoffset + (r * height),
		  				                                 width,
		  				                                 height);
	  				}
	  				
	  				// Frames go down a column, then to the next. From column cols - extra onward
	  				// one more row is used and heights shrink; for 10 frames (3 by 3, extra 2) the
	  				// columns hold 3, 4 and 3 frames.
	  				r++;
	  				
	  				if (r == rows) {
	  	  		    	r = 0;
	  	  		    	c++;
	  	  		    	
	  	  		    	if (c == (cols - extra)) {
							rows++;
							
							height = (int)(desktopheight / rows);
						}
	  	  		    }
  				}
	  			catch (Exception pve) {
	  				// A failure on one frame is printed and the loop goes on to the next frame.
	  				pve.printStackTrace();
	  			}
  	  		}
  	  	}
  	  		
  	  	// The selected model's frame is brought forward after the layout.
  	  	if (selectedModel() != null) {
  	  		((VModelFrame)selectedModel().peer()).show();
	  	}
 	}
  	
  	/**
 	 * Abstract: Cascade the model frames.
 	 *
 	 *******************************************************************************************************/
 
  	public void cascadeModelFrames(Container[] frames) {
		// Each frame gets half the available width and height, starting at (10, 10) and stepping
		// 20 down and right; with width 400, x runs 10, 30, ..., 390, and the next step reaches
		// 410, which wraps to 10.
		int fDistance = 20,
		    x = 10,
    	    y = 10,
    	    width = 0,
 		    height = 0,
			xoffset = 0,
			yoffset = 0,
			desktopheight = 0;
		
    	// In contained mode the offsets stay 0, so both reshape branches below place frames the
    	// same way.
    	if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			width = (int)(modelsDesktop().getWidth() / 2);
  			desktopheight = modelsDesktop().getHeight();
  			height = (int)(desktopheight / 2);
	  	}
	  	else {
	  		xoffset = (ontologyFrame().isVisible() ? ontologyFrame().getSize().width : 0) + 10;
			yoffset = frame().getSize().height + 30;
			
  	  		width = (int)((QRGutils.screenDimensions().width - xoffset) / 2);
  			desktopheight = QRGutils.screenDimensions().height - yoffset;
  			height = (int)(desktopheight / 2);
	  	}
    	
	  	// Frames are visited from last to first.
	  	for (int i = frames.length - 1; i >= 0; i--) {
	  			if (!(((VModelFrame)frames[i]).isIcon())) {	// Cannot modify icon frames.
	  			try {
  			  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  			  			((VModelFrame)frames[i]).setMaximum(false);
  			  			
	  			  		((VModelFrame)frames[i]).reshape(xoffset + x,
	  			  		                                 yoffset + y,
	  			  		                                 width,
	  			  		                                 height);
	  				}
	  				else {
		  				((VModelFrame)frames[i]).reshape(xoffset + x,
		  				                                 yoffset + y,
		  				                                 width,
		  				                                 height);
	  				}
			  		 	
			  		x += fDistance;
				  	y += fDistance;

					//wrap around at the desktop edge
   				if (x > width) {
	   				x -= width;
		  		}
		  		
		  		if (y > height) {
			   		y -= height;
			   	}		  		
	  			}
	  			catch (Exception pve) {
	  				pve.printStackTrace();
	  			}
	  		}
  		}
  			
  		if (selectedModel() != null) {
  			((VModelFrame)selectedModel().peer()).show();
  		}
  	}
  	
  	/**
  	 * AWT save dialog made by the constructor only when the frame is a JFrame; it stays null
  	 * otherwise.
  	 */
  	public FileDialog filedlg = null;
  	
  	/**
 	 * Abstract: Export a JPG or TIFF, type is the type of file: "JPEG" or "TIFF"
 	 *
 	 *******************************************************************************************************/
 
  	public void saveImage(String type) {
		// The offscreen image matches the full size of the model pane, not only its visible part.
		Dimension size = ((VModelPeerModel)selectedModel().modelElement().peer()).cadPane().modelPane().getSize();
		Image img = ((VModelPeerModel)selectedModel().modelElement().peer()).createImage(size.width, size.height);
		Graphics ig = img.getGraphics(); 
		
		// The default name comes from the model label with a jpg or tif extension, in the user's
		// models folder.
		String name = selectedModel().getString("LABEL"),
		              dir = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append(QRGutils.QRGuserpath()).append("models/").toString();
		
		// A type matching "JPEG" takes the jpg path; every other type is exported as TIFF.
		if (type == "JPEG") {
			if (!name.toUpperCase().endsWith(".JPG")) {
	 			name = QRGutils.replaceExtension(name, "jpg");
	 		}
	 	}
	 	else {
	 		if (!name.toUpperCase().endsWith(".TIF")) {
	 			name = QRGutils.replaceExtension(name, "tif");
	 		}
	 	}
	 	
	 	String filepath = new StringBuffer(String.valueOf(dir)).append(name).toString();
	 	
		File file = new File(filepath);
		int result = 0;
		 	
		ig.setClip(0, 0, size.width, size.height);
			
	 	fileDialog().setDialogType(JFileChooser.SAVE_DIALOG);
		fileDialog.setApproveButtonText("Export");
	 	
	 	if (type == "JPEG") {
			fileDialog.setDialogTitle("Export VModel JPG Image File");
	 	  	fileDialog().setFileFilter(jpgFileFilter());
	 	}
	 	else {
			fileDialog.setDialogTitle("Export VModel TIF Image File");
	 	 	fileDialog().setFileFilter(tifFileFilter());
	 	}
	 	
	  	fileDialog().setSelectedFile(file);
	  	fileDialog().setCurrentDirectory(file);
	  	fileDialog().rescanCurrentDirectory();
	  	
	  	result = fileDialog().showDialog(frame(), null);
			
		if (result == JFileChooser.APPROVE_OPTION) {
	  		file = fileDialog().getSelectedFile();
		  	name = file.getName();
		  	 
		  	dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();
		  	
		  	// The model frame is painted into the image only after the user approves, and the
		  	// chosen name is forced to the matching extension again.
		  	if (name != null) {
			  	((VModelFrame)selectedModel().peer()).print(ig);
			  	
			  	if (type == "JPEG") {
		  			if (!name.toUpperCase().endsWith(".JPG")) {
		  				name = QRGutils.replaceExtension(name, "jpg");
		  			}
		  			  	
					saveJPEG(img, new StringBuffer(String.valueOf(dir)).append(name).toString());
		  	  	}
		  	  	else {
		  	  		TIFF tiff = new TIFF();
					
		  	  		if (!name.toUpperCase().endsWith(".TIF")) {
		  	  			name = QRGutils.replaceExtension(name, "tif");
		  	  		}
		  	  		
		  	  		tiff.encode(img,
		  	  		            new StringBuffer(String.valueOf(dir)).append(name).toString(),
		  	  		            1);
		  	  	}
			}
		}
  	}
  	
  	/**
 	 * Abstract: Export as a JPEG file
 	 *
 	 *******************************************************************************************************/
  
  	public void saveJPEG(Image pic, String filepath) {
  	  	// Writes the image as a JPEG at quality 90 through the Jimi library; any failure is
  	  	// reported as a warning and the file may be missing.
  	  	try {
  		  	JPGOptions fo = new JPGOptions();
  		  	fo.setQuality(90);

  		  	JimiWriter jw = Jimi.createJimiWriter(filepath);
  		  	jw.setSource(pic);
			
			if (fo != null) {
  		 		jw.setOptions(fo);	
  		  	}
			
			jw.putImage(filepath);
  	  	} catch (Exception e) {
  	  		QRGutils.warn("VModelGUI.saveJPEG", "IOException in saveJPEG()");
  	  	}
 	}
 
 	/**
 	 * Abstract: Export an HTML page that displays the model.
 	 *
 	 *******************************************************************************************************/
  
  	public void saveHTML() {
		// Unlike saveImage, the picture covers only the visible extent of the model view.
		Dimension size = ((VModelPeerModel)selectedModel().modelElement().peer()).cadPane().view().getExtentSize();
		Image img = ((VModelPeerModel)selectedModel().modelElement().peer()).createImage(size.width, size.height);
		Graphics ig = img.getGraphics(); 
		
		String name = selectedModel().getString("LABEL"),
		              dir = new StringBuffer(String.valueOf(QRGutils.QRGroot())).append(QRGutils.QRGuserpath()).append("models/").toString();
		
		if (!name.toUpperCase().endsWith(".HTML")) {
	 		name = QRGutils.replaceExtension(name, "html");
		}
	 	
	 	String filepath = new StringBuffer(String.valueOf(dir)).append(name).toString();
	 	
		File file = new File(filepath);
		int result = 0;
		 	
		ig.setClip(0, 0, size.width, size.height);
			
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
		  	
		  	dir = new StringBuffer(String.valueOf(file.getParent())).append("/").toString();
		  	
		  	if (name != null) {
			  	((VModelFrame)selectedModel().peer()).print(ig);
			  	
		  		// The chosen name is switched to a jpg extension for the picture, then back to
		  		// html for the page, so both share a base name and the page refers to the picture
		  		// by bare name, which works only while both files stay in the same folder.
		  		if (!name.toUpperCase().endsWith(".JPG")) {
	 				name = QRGutils.replaceExtension(name, "jpg");
				}
				
				saveJPEG(img, new StringBuffer(String.valueOf(dir)).append(name).toString());
				
				try {
					String jpgname = name;
					
					name = QRGutils.replaceExtension(name, "html");
					
					FileWriter fw = new FileWriter(new StringBuffer(String.valueOf(dir)).append(name).toString());
					PrintWriter pw = new PrintWriter(fw);
					
					pw.println("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">");
					pw.println("<HTML>");
					pw.println(" <HEAD>");
					pw.println(new StringBuffer("  <META NAME=\"Author\" CONTENT=\"").append(preferences().getString("NAME")).append("\">").toString());
					pw.println(new StringBuffer("  <META NAME=\"Description\" CONTENT=\"").append(selectedModel().get("DESCRIPTION")).append("\">").toString());
					pw.println("  <META NAME=\"KeyWords\" CONTENT=\"VModel, QRG, Example University\">");
					pw.println(new StringBuffer("  <TITLE>VModel ").append(name).append("</TITLE>").toString());
					pw.println(" </HEAD>");
					pw.println(" <BODY TEXT=\"#000000\" BGCOLOR=\"#A0B0C0\">");
					pw.println("   <CENTER>");
					pw.println(new StringBuffer("    The following VModel was built by ").append(preferences().getString("NAME")).append("<BR>").toString());
					pw.println(new StringBuffer("    <IMG SRC=\"").append(jpgname).append("\" ALT=\"Picture of a VModel design.\" BORDER=\"2\"><BR><BR>").toString());
					pw.println("   <TABLE WIDTH=\"50%\">");
					pw.println(new StringBuffer("    <TR><TD ALIGN=\"RIGHT\"><B>MODEL:</B></TD><TD>").append(selectedModel().label()).append("</TD></TR>").toString());
					pw.println(new StringBuffer("    <TR><TD ALIGN=\"RIGHT\"><B>AUTHOR:</B></TD><TD> ").append(preferences().getString("NAME")).append("</TD></TR>").toString());
					pw.println(new StringBuffer("    <TR><TD ALIGN=\"RIGHT\"><B>DESCRIPTION:</B></TD><TD><P ALIGN=\"JUSTIFY\">").append(selectedModel().get("DESCRIPTION")).append("</P></TD></TR>").toString());
					pw.println(new StringBuffer("    <TR><TD ALIGN=\"RIGHT\"><B>Problem Statement:</B></TD><TD><P ALIGN=\"JUSTIFY\">").append(selectedModel().problemStatement()).append("</P></TD></TR>").toString());
					pw.println("   </TABLE><BR><BR>");
					pw.println("   </CENTER>");
					pw.println(" </BODY>");
					pw.close();
					fw.close();
					
				 	// The finished page opens in the shared browser at 800 by 600, centered.
				 	browser().setTitle("VModel ");
					browser().setSize(800, 600);
					browser().setLocation(QRGutils.center(browser().getSize()));
					browser().gotoPage(dir, name);
				} catch(Exception e) {
					QRGutils.debug("VModelGUI", new StringBuffer("saveHTML Error: \n").append(e).toString());
					e.printStackTrace();
				}
			}
		}
  	}
	
	//=================================================================================================
	// PRINTING
	//=================================================================================================
	
	/**
 	 * Abstract: Print the selected model, followed by a page with its problem statement.
 	 *******************************************************************************************************/
 
  	public void printModel() {
  	  	// Prints the selected model in 1024 by 768 tiles, each rotated a quarter turn onto a page
  	  	// with a header, then one more page with the problem statement.
  	  	PrintJob pjob = null;
  	  	Graphics pg = null;
  		
  		if (selectedModel() != null) {
  	  	  	pjob = Toolkit.getDefaultToolkit().getPrintJob((JFrame)frame(), selectedModel().label(), null);
  	  	}
  	  	
  		// A null job, from a cancelled print dialog or no selected model, prints nothing.
  		if (pjob != null) {
			// rotation filter
			  	
  			ImageFilter filter = new RotateFilter(Math.PI / 2.0);
  			ImageProducer producer = null;
			Image rotatedImage = null;
  				
			Dimension size = ((VModelPeerModel)selectedModel().modelElement().peer()).cadPane().modelPane().getSize();
  			int width = size.width,
  			    height = size.height,
  			    pageNumber = 0;
  		 
  			Image img = ((VModelPeerModel)selectedModel().modelElement().peer()).createImage(1024, 768);
  			Image txt = ((VModelPeerModel)selectedModel().modelElement().peer()).createImage(1024, 32);
  			  
  			Graphics ig = img.getGraphics(), tg = txt.getGraphics();
  			  
  			// For each page, copy the model's graphics to the image, rotate the image and finally copy the image to the page out graphics.
  			
  			for (int h = 0; h < height; h += 768) {
  				// Page count example: a 2000 by 1000 model gives tiles at w 0 and 1024 and h 0 and
  				// 768, so 4 model pages and the statement on page 5.
  				for (int w = 0; w < width; w += 1024) {
  					pageNumber++;
  		  				// Copy the model graphics to the image frame's graphics.
  		  				 
				  	ig.setColor(QRGconstants.WHITE);
				  	// Whitening the buffer before each tile keeps the previous tile from showing
				  	// through.
				  	ig.fillRect(-5, -5, 1029, 805); // Leave a little border to prevent the model from running into the edges of the image.
  					  	
				  	// After translating by (-w, -h), the clip at (w, h) is this tile's area in
				  	// model coordinates and falls on the buffer's own 1024 by 768 area.
				  	ig.translate(-w, -h); // Translate to the section of the model that needs to be printed.
				  	
  					ig.setClip(w, h, 1024, 768); // Clip the graphics so it will not go off of our image.
  					
					((VModelFrame)selectedModel().peer()).print(ig); // Copy the support frame's graphics content to the image frame.
					
					// Rotate the image frame's image content.
					
					producer = new FilteredImageSource(img.getSource(), filter);
					// The rotated picture comes from passing the buffer through RotateFilter with
					// an angle of pi/2.
					rotatedImage = system().createImage(producer);
					 
					// Copy the rotated image to the page's graphics.
					
					pg = pjob.getGraphics();
					 
					// White-out a margin and print a header band.
					
					pg.setColor(QRGconstants.WHITE);
					
					pg.fillRect(0, 0, pg.getClipBounds().width + 5, pg.getClipBounds().height + 5);
					
					pg.setColor(QRGconstants.BLACK);
					
					// Header lines at y 8, 16 and 24, then everything else shifts 32 right and
					// down.
					pg.drawString(new StringBuffer("VModel: ").append(selectedModel().label()).toString(), 10, 8);
					pg.drawString(new StringBuffer("Student: ").append(preferences().getString("NAME")).toString(), 10, 16);
					pg.drawString(new StringBuffer("Page: ").append(pageNumber).toString(), 10, 24);
					
					pg.translate(32, 32);
					 
					// Cross hatch.
					
					pg.drawLine(0, 0, 0, 32);
					pg.drawLine(0, 0, 32, 0);
						
					pg.drawLine(768, 0, 768, 32);
					pg.drawLine(768, 0, 736, 0);
						
					pg.drawLine(0, 1024, 0, 992);
					pg.drawLine(0, 1024, 32, 1024);
				
					pg.drawLine(768, 1024, 768, 992);
					pg.drawLine(768, 1024, 736, 1024);
					
					pg.setColor(QRGconstants.WHITE);
					
					// The clip keeps the tile 2 pixels inside the corner marks.
					pg.setClip(2, 2, 764, 1020);
					
					pg.drawImage(rotatedImage, 0, 0, null);  // Notice we can copy directly to the page's currently set graphics context.
					
					// Each page's graphics is disposed before the next getGraphics call so the
					// next page starts.
					pg.dispose();
					
					// Restore the image frame's graphics to their default configuration.
					
					ig.translate(w, h);
				}
			}
						
			// Print the problem statement on a final page.
			
			pageNumber++;
			
			pg = pjob.getGraphics();
					 
			// White-out a margin and print a header band.
					
			pg.setColor(QRGconstants.WHITE);
			
			pg.fillRect(0, 0, pg.getClipBounds().width + 5, pg.getClipBounds().height + 5);
			
			pg.setColor(QRGconstants.BLACK);
			
			pg.drawString(new StringBuffer("VModel: ").append(selectedModel().label()).toString(), 10, 8);
			pg.drawString(new StringBuffer("Student: ").append(preferences().getString("NAME")).toString(), 10, 16);
			pg.drawString(new StringBuffer("Page: ").append(pageNumber).toString(), 10, 24);
			
			pg.drawString("Problem Statement: ", 10, 40);
			
			JTextPane ps = new JTextPane();
			
			// The text pane is sized to the page less a 10 pixel side margin and the 48 pixel
			// header.
			ps.setSize(pg.getClipBounds().width - 20, pg.getClipBounds().height - 48);
			ps.setText(selectedModel().problemStatement());
			
			pg.translate(10, 48);
			
			ps.print(pg);
			
			pg.dispose();
			
			// Ending the job releases it once the last page is done.
			pjob.end();
		}
  	}
  	
	//=================================================================================================
	// ONTOLOGY METHODS
	//=================================================================================================

	/**
 	 * Abstract: Create peers for the VModel ontologies.
 	 *
 	 *******************************************************************************************************/
 
  	public void makeOntologyPeers() {
		// Makes one peer per ontology of the system; this method does not keep the new objects.
		for (int i = 0; i < system().ontology().ontologies().size(); i++)
  			new VModelPeerOntology(system(), this, (VModelElement)system().ontology().ontologies().elementAt(i));
	}
	
	//=================================================================================================
	// PREFERENCES ACCESS METHODS
	//=================================================================================================

	/**
 	 * Access: Access preferences variables.
 	 *
 	 *******************************************************************************************************/
 
  	public VModelPreferences preferences() {return system().preferences();}
  	
  	/**
 	 * Access: Access local preferences variables.
 	 *
 	 *******************************************************************************************************/
 
  	public VModelElement localPreferences() {
		preferences();
		
		return VModelPreferences.localPreferences();
	}
  	
  	/**
 	 * Abstract: Set value for preferences variables.
 	 *
 	 *******************************************************************************************************/
  	
  	public Object set(String tag, Object value) {
  		// Writes to the system preferences when present and always to the local preferences,
  		// returning the local result; without local preferences nothing is written and only a
  		// debug message appears.
  		Object result = null;
  		
  		if (localPreferences() != null) {
  			if (preferences() != null) {
  				result = preferences().set(tag, value);
  			}
  			
  	  		result = localPreferences().set(tag, value);
  		}
  		else {
  			QRGutils.debug("PREFERENCES", "Variable localPreferences()= null.");
  	  	}
  	  	
  	  	return result;
  	}
  	
  	public Object set(String tag, int value) {return set(tag, String.valueOf(value));}
  	
  	public Object set(String tag, boolean value) {return set(tag, String.valueOf(value));}
  	
  	public Object set(String tag, double value) {return set(tag, String.valueOf(value));}
  	
  	/**
  	 * Colors are stored as their packed RGB integer, so red (0xFFFF0000) is saved as "-65536".
  	 */
  	public Object set(String tag, Color value) {return set(tag, String.valueOf(value.getRGB()));}
  	
  	/**
  	 * Same as the single-tag set but addressed by element tag and attribute tag.
  	 */
  	public Object set(String etag, String atag, Object value) {
  		Object result = null;
  		
  		if (localPreferences() != null) {
  			if (preferences() != null) {
  				result = preferences().set(etag, atag, value);
  			}
  			
  	  		result = localPreferences().set(etag, atag, value);
  		}
  		else {
  			QRGutils.debug("PREFERENCES", "Variable preferences()= null.");
  	  	}
  	  	
  	  	return result;
  	}
  	
	public Object set(String etag, String atag, int value) {return set(etag, atag, String.valueOf(value));}
	
	public Object set(String etag, String atag, double value) {return set(etag, atag, String.valueOf(value));}
	
	public Object set(String etag, String atag, boolean value) {return set(etag, atag, String.valueOf(value));}
	
	public Object set(String etag, String atag, Color value) {return set(etag, atag, String.valueOf(value.getRGB()));}
	
	//=================================================================================================
	// SHUTDOWNS
	//=================================================================================================

	/**
 	 * Abstract: Close all models and quit unless the user cancels.
 	 *
 	 *******************************************************************************************************/
 
  	public void close() {
  	  	int n = 0;
  		
  	  	// Quits with code 0 only if no unsaved model was kept open.
  	  	if (closeAllModels() != -1) {
  	  		system().quit(n);
  	  	}
  	}
  	
    /**
 	 * Abstract: Close every model; returns -1 if the user cancels.
 	 *******************************************************************************************************/
 
  	public int closeAllModels() {
  	  	// Closes models from last to first, selecting each so its save prompt matches the visible
  	  	// model. The first refusal stops the loop and returns -1, leaving the rest open.
  	  	int n = 0;
  	  	
  	  	VModelModel model = null;
  	  	
  	  	for (int i = models().size() - 1; i >= 0; i--) {
  	  		model = (VModelModel)models().elementAt(i);
  	  		
  	  		select(model);
  	  		
  	  		if (closeModel(model) == -1) {
  	  			return -1;
  	  	  	}
  	  	}
  	  	
  	  	return 0;
  	}
  	
    /**
 	 * Abstract: Close a model, asking first if it has unsaved changes; returns -1 if the user cancels.
 	 *
 	 *******************************************************************************************************/
 
  	public int closeModel(VModelModel model) {
  	  	int result = 0;
  		
  		// Only dirty models ask; answering Yes (0) closes, any other answer returns -1.
  		if (model.dirty()) {
  		  	boolean continuep = JOptionPane.showConfirmDialog(null,
  		  	                                                  new StringBuffer("The model, ").append(model.getString("LABEL")).append(", has not been saved.\n ").append("Do you want to close it anyway?").toString(),
  		  	                                                  "Alert! Model Not Saved.",
  		  	                                                  JOptionPane.YES_NO_OPTION) == 0;
  		  	
  	    	if (!continuep) {
  	    		result = -1;
	  	    }
	  	}
	  		
	  	if (result == 0) {
	  		closeModelAux(model);
  		 }
  			
  	  	return result;
  	}
  	
    /**
 	 * Abstract: Remove a model and its frame, then select another model.
 	 *
 	 *******************************************************************************************************/
 
  	public int closeModelAux(VModelModel model) {
  	  	// Removes the model from the list and the Window menu and closes its frame; it always
  	  	// returns 0.
  	  	int result = 0;
	 
  	  	// Local cleanup
  		  
  		models().removeElement(model);
  		
  		menuWindowModels().remove(((VModelFrame)model.peer()).menuitem());
  		  
  		((VModelFrame)model.peer()).close();
  		((VModelFrame)model.peer()).dispose();	
  		
  		// Selection is cleared before the mode change, so modeChange takes its no-model path and
  		// disables model actions. When ALLOW-EMPTY-DESKTOP is false a fresh model replaces the
  		// last one closed.
  		if (models().isEmpty()) {
		  	selectedModel(null);
				  	
		  	modeChange(null);
			  	
		  	if (!preferences().getBoolean("GUI", "ALLOW-EMPTY-DESKTOP")) {
		  		makeModel();
			}
		}
		else if (model == selectedModel()) {
		  	// Closing the selected model selects the most recently opened model still open.
		  	select((VModelModel)models().elementAt(models().size() - 1));
	  	}
  		  
  		return result;
	 }
  	
	//=================================================================================================
	// VMODEL EVENT PROCESSING
	//=================================================================================================

	/**
 	 * Abstract: Update the user interface for VModel events.
 	 *
 	 *******************************************************************************************************/
 
  	public boolean event(VModelEvent e) {		
  		// Handles model events by ID; each branch runs only with a selected model, and the method
  		// returns true in every case.
  		if ((e.eventID() == "addToOntology") && (selectedModel() != null)) {
  			boolean flag = true;
  			  			
  			VModelPeerOntology existingPeer = null;
  			VModelElement addedElement = (VModelElement)e.argument2();
  			  			
  			// If a peer ontology already has this TYPE (library entries, all TYPE FILE: and this
  			// file) it is pointed at the new element. A new tree node is made only when none matches.
  			for (int i = 0; i < VModelPeerOntology.allPeerOntologies().size(); i++) {
  				existingPeer = (VModelPeerOntology)VModelPeerOntology.allPeerOntologies().elementAt(i);
  			  	if (existingPeer.peer().getString("TYPE").equalsIgnoreCase(addedElement.getString("TYPE"))
  			  			&& existingPeer.peer().getString("FULLFILEPATH").equals(addedElement.getString("FULLFILEPATH"))) {
  			  		existingPeer.peer(addedElement);
  			  			
					flag = false;
					break;
  			  	}
  			}
  			  			
  			if (flag) {
  	  			// model <> relationships <> category <> ontology
  	  		  			  	  			
  			  	VModelElement m = (VModelElement)e.argument2();
  			  	// The grandparent's peer owns the tree that is reloaded; the new node hangs under
  			  	// argument1's peer and is expanded so it shows.
  			  	VModelElement p = m.parent();
  			  	VModelElement s = p.parent();
  		  			  		
  		  		VModelPeerOntology q = (VModelPeerOntology)p.peer();
  		  		VModelPeerOntology r = (VModelPeerOntology)s.peer();
  		  			
				VModelPeerOntology newPeer = new VModelPeerOntology(system(), this, (VModelElement)e.argument2(), (VModelPeerOntology)((VModelElement)e.argument1()).peer());
				
				((DefaultTreeModel)r.tree().getModel()).reload();
  	  			newPeer.expandNode(r.tree(), newPeer.treenode());
			}
					  			
			return true;
		}
		else if ((e.eventID() == "removeFromOntology") && (selectedModel() != null)) {
			QRGutils.debug("VModelGUI", "event REMOVE_FROM_ONTOLOGY");
  	  		
  			// The removed peer's selection path is cleared before the tree model reloads.
  			VModelPeerOntology removedPeer = (VModelPeerOntology)((VModelElement)e.argument1()).peer();
			
			removedPeer.tree().removeSelectionPath(removedPeer.treepath());
			((DefaultTreeModel)removedPeer.tree().getModel()).reload();
		}
		else if ((e.eventID() == "autoAddToGroup") && (selectedModel() != null)) {
			// Assign the element's EXTENDED flag to true when it is added to a group automatically
					  		
	    	VModelElement element = (VModelElement)e.argument2();
	    	VModelElement group = (VModelElement)e.argument1();
				
	    	VModelPeerElement lmnt = (VModelPeerElement)element.peer();
	    	VModelPeerElement grp = (VModelPeerElement)group.peer();
				
			//===============================================================
 			// AUTOMATIC EXTENDING OF NEW GROUP
 			//===============================================================
 		  					
 			if (selectedModel().modelElement() != group) {
 				// An element auto-added to any group except the model's root group is marked
 				// EXTENDED, and the group is marked SKINNED with extended elements, switched to
 				// display mode 2 and resized to its preferred size.
 				element.set("EXTENDED", "TRUE");
	    	  			
	  			group.set("SKINNED", "TRUE");
	  			group.set("HAS-EXTENDED-ELEMENTS", "TRUE");
	  				  			
				if (grp != null) {
					grp.displayMode(2);
					grp.setSize(grp.getPreferredSize().width, grp.getPreferredSize().height);
				}
				  				
				((VModelPeerModel)selectedModel().modelElement().peer()).validate();
			}
		}
  		else if ((e.eventID() == "disconnect") && (selectedModel() != null)) {
  			// The disconnect events redo the relationship's markers on its own model's CAD pane,
  			// then rescore the coach.
  			VModelElement relationship = (VModelElement)e.argument1();  // This is the relationship being disconnected.
  		  	VModelPeerRelationship relationshipPeer = (VModelPeerRelationship)relationship.peer();
  		  	
  		  	((VModelPeerModel)relationshipPeer.model().modelElement().peer()).cadPane().markerize(relationshipPeer); // Update the sockets.
  		  	
  			grammarCheckAux();
  		}
  		else if ((e.eventID() == "disconnectInput") && (selectedModel() != null)) {
  			VModelElement relationship = (VModelElement)e.argument1();  // This is the relationship supplying the connected input.
  			VModelElement input = (VModelElement)e.argument2();  // This is the object supplying connected input.
  		  	VModelPeerRelationship relationshipPeer = (VModelPeerRelationship)relationship.peer();
  		  	
  		  	((VModelPeerModel)relationshipPeer.model().modelElement().peer()).cadPane().markerize(relationshipPeer); // Update the sockets.
  		  	
  	  		grammarCheckAux();
  		}
  		else if ((e.eventID() == "disconnectOutput") && (selectedModel() != null)) {
  			VModelElement relationship = (VModelElement)e.argument1();  // This is the relationship connected to the output.
  			VModelElement output = (VModelElement)e.argument2();  // This is the object connected to the output.
  		  	VModelPeerRelationship relationshipPeer = (VModelPeerRelationship)relationship.peer();
  		  	
  		  	((VModelPeerModel)relationshipPeer.model().modelElement().peer()).cadPane().markerize(relationshipPeer); // Update the sockets.
  		  	
  			grammarCheckAux();
  		}
  		else if ((e.eventID() == "connect") && (selectedModel() != null)) {
  			// The connect events only rescore the coach.
  			grammarCheckAux();
  		}
  		else if ((e.eventID() == "connectInput") && (selectedModel() != null)) {
  			grammarCheckAux();
  		}
  		else if ((e.eventID() == "connectOutput") && (selectedModel() != null)) {
  			grammarCheckAux();
  		}
  		else if ((e.eventID() == "removeObject") && (selectedModel() != null)) {
  			// The remove events take the removed item's view out of its Swing container, then
  			// rescore.
  			VModelElement object = (VModelElement)e.argument1();
  			VModelPeerElement objectPeer = (VModelPeerElement)object.peer();
  			  			
		  	if ((objectPeer != null) && (objectPeer.getParent() != null)) {
	  			objectPeer.getParent().remove(objectPeer);
	  	  	}
	  	  			
	  		QRGutils.debug("VModelGUI", "event event=REMOVE_OBJECT");
	  			
  			grammarCheckAux();
  		}
		else if ((e.eventID() == "removeGroup") && (selectedModel() != null)) {
			VModelElement group = (VModelElement)e.argument1();
			VModelPeerElement groupPeer = (VModelPeerElement)group.peer();
		  			
			if ((groupPeer != null) && (groupPeer.getParent() != null)) {
				groupPeer.getParent().remove(groupPeer);
		  	}
			  		
			QRGutils.debug("VModelGUI", "event event=REMOVE_GROUP");
				
			grammarCheckAux();
		}
		else if ((e.eventID() == "removeAttribute") && (selectedModel() != null)) {
			VModelElement attribute = (VModelElement)e.argument1();
			VModelPeerElement attributePeer = (VModelPeerElement)attribute.peer();
		  			
			if ((attributePeer != null) && (attributePeer.getParent() != null)) {
				attributePeer.getParent().remove(attributePeer);
		  	}
			  		
			QRGutils.debug("VModelGUI", "event event=REMOVE_ATTRIBUTE");
				
			grammarCheckAux();
	  	}
		else if ((e.eventID() == "removeRelationship") && (selectedModel() != null)) {
			VModelElement relationship = (VModelElement)e.argument1();
			VModelPeerRelationship relationshipPeer = (VModelPeerRelationship)relationship.peer();
		  			
			// A relationship also loses its input and output markers, each only when it has a
			// parent.
			if (relationshipPeer != null) {
				if ((relationshipPeer.inputMarker() != null) && (relationshipPeer.inputMarker().getParent() != null)) {
					relationshipPeer.inputMarker().getParent().remove(relationshipPeer.inputMarker());
			  	}
			  			
				if ((relationshipPeer.outputMarker() != null) && (relationshipPeer.outputMarker().getParent() != null)) {
					relationshipPeer.outputMarker().getParent().remove(relationshipPeer.outputMarker());
			  	}
			  		
				if (relationshipPeer.getParent() != null) {
					relationshipPeer.getParent().remove(relationshipPeer);
			  	}
			}
				
			grammarCheckAux();
		}
  			
  		return true;
  	}
	
	//=================================================================================================
	// WINDOW CLOSE EVENT LISTENER IMPLEMENTATION
	//=================================================================================================

	/**
 	 * Listener: Quit the program on close of the main window.
 	 *
 	 *******************************************************************************************************/
 
  	public void windowOpened(WindowEvent e) {}
  	
  	/**
  	 * Closing the window runs close, which can cancel; the constructor sets DO_NOTHING_ON_CLOSE so
  	 * the window stays open unless close quits.
  	 */
  	public void windowClosing(WindowEvent e) {close();}
  	
  	public void windowClosed(WindowEvent e) {}
	
	public void windowIconified(WindowEvent e) {}
	
	public void windowDeiconified(WindowEvent e) {}
	
	public void windowActivated(WindowEvent e) {}
	
	public void windowDeactivated(WindowEvent e) {}
	
	//=================================================================================================
	// KEY EVENT LISTENER IMPLEMENTATION
	//=================================================================================================

	/**
 	 * Listener: Support keyboard commands.
 	 *
 	 *******************************************************************************************************/
 
    public void keyTyped(KeyEvent e) {
		// We do not care when a key is just typed by a human.
    }
    
    /**
     * Shortcuts accept Meta or Ctrl. Modifiers must match exactly, so Ctrl+W closes one model
     * while Shift+Ctrl (1 + 2 = 3) with W closes all, and Ctrl+Shift+N does nothing.
     */
    public void keyPressed(KeyEvent e) {
		int kcode = e.getKeyCode();
		int kmod = e.getModifiers();
			
		if ((kcode == KeyEvent.VK_N) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
  	  		makeModel();
  	  	}
  	  		
  	  	if ((kcode == KeyEvent.VK_O) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
  	  		loadModel();
  	  	}
  	  		
  	  	if ((kcode == KeyEvent.VK_W) && (selectedModel() != null) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
  	  		closeModel(selectedModel());
  	  	}
  	  		
  	  	if ((kcode == KeyEvent.VK_W) && ((kmod == (KeyEvent.SHIFT_MASK + KeyEvent.META_MASK)) || (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK)))) {
  	  		closeAllModels();
  	  	}
  	  		
  	  	if ((kcode == KeyEvent.VK_S) && (selectedModel() != null) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
  	  		save();
  	  	}
  	  		
  	  	if ((kcode == KeyEvent.VK_P) && ((kmod == (KeyEvent.SHIFT_MASK + KeyEvent.META_MASK)) || (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK)))) {
			// The preview dialog exists only after the constructor has made it.
			printPreview().show();
	  	}
	  		
	  	if ((kcode == KeyEvent.VK_P) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
	  		printModel();
		}
			
		if ((kcode == KeyEvent.VK_Q) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
			close();
		}
			
		// Backspace and Delete remove the selection with or without modifiers.
		if (((kcode == KeyEvent.VK_BACK_SPACE) || (kcode == KeyEvent.VK_DELETE)) && (selectedModel() != null)) {
	  		delete();
		}
			
		if ((kcode == KeyEvent.VK_X) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
	  		cut();
		}
			
		if ((kcode == KeyEvent.VK_C) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
	  		copy();
		}
  	  		
  	  	if ((kcode == KeyEvent.VK_V) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
	  		paste();
		}
		
		// Z, R, comma, period and G combinations only write a debug line.
		if ((kcode == KeyEvent.VK_Z) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
			QRGutils.debug("KEYPRESSED", new StringBuffer("Z + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	} 
		  		
		if ((kcode == KeyEvent.VK_R) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK))) {
			QRGutils.debug("KEYPRESSED", new StringBuffer("R + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	} 
  		
  	  	if ((kcode == KeyEvent.VK_Z) && ((kmod == (KeyEvent.SHIFT_MASK + KeyEvent.META_MASK)) || (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK)))) {
			QRGutils.debug("KEYPRESSED", new StringBuffer("Z + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	} 
  	  	
  	  	if (kcode == KeyEvent.VK_ESCAPE) {
  	  		VModelPeerOntology.selectedTree(null);
  	  		VModelPeerOntology.selectedOntology(null);
  	  	}
  	  	
  		if ((kcode == KeyEvent.VK_A) && ((kmod == (KeyEvent.SHIFT_MASK + KeyEvent.META_MASK)) || (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK))) && (selectedModel() != null)) {
	  		VModelPeerElement.selectAll(selectedModel());
		}
		
  		if ((kcode == KeyEvent.VK_A) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
	  		VModelPeerElement.selectAll(selectedModel());
		}
		
		if ((kcode == KeyEvent.VK_1) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
			// Ctrl+1 and Ctrl+2 click the mode buttons, so they behave like a mouse click.
			problemMode().doClick();
  		}
  		
		if ((kcode == KeyEvent.VK_2) && ((kmod == KeyEvent.META_MASK) || (kmod == KeyEvent.CTRL_MASK)) && (selectedModel() != null)) {
			buildMode().doClick();
  		}
  		
  		if ((kcode == KeyEvent.VK_COMMA) && (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.ALT_MASK))) {
  			QRGutils.debug("KEYPRESSED", new StringBuffer("',' + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	}
  		
  	  	if ((kcode == KeyEvent.VK_PERIOD) && (kmod == (KeyEvent.SHIFT_MASK + KeyEvent.ALT_MASK))) {
			QRGutils.debug("KEYPRESSED", new StringBuffer("'.' + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	} 
		  		
		if ((kcode == KeyEvent.VK_G) && (kmod == KeyEvent.ALT_MASK)) {
			QRGutils.debug("KEYPRESSED", new StringBuffer("G + ").append(KeyEvent.getKeyModifiersText(kmod)).toString());
  	  	} 
		  		
		// Every key press is consumed, handled or not.
		e.consume();
    }
    
    public void keyReleased(KeyEvent e) {}

	//=================================================================================================
	// CONSTRUCTOR
	//=================================================================================================
	
  	public VModelGUI(VModel system) {
  		// Builds the whole window. The system is linked first, because the buttons read
  		// system().gui() and all preference access goes through the system.
  		int x = 0,
  		    y = 0,
  			width = 0,
  		 	height = 0;
  		
  		String title = "";
  		
  		system(system);
  		system().gui(this);
  			
  		// Lists all JVM system properties on standard output.
  		System.getProperties().list(System.out);
  		 	
 	  	QRGutils.debug("VModelGUI", new StringBuffer("VModelGUI path=").append((new File(System.getProperty("java.home"))).getParent()).toString());
  	  	
  	  	// In the browser the applet is the frame; otherwise a new JFrame is made, with a title
  	  	// that includes memory totals.
  	  	if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
  	  		frame(system());
  	  	}
  	  	else {
			frame(new JFrame(new StringBuffer("VModel v0.54 Copyright 2002 Example University, Alex Sample  ").append(Runtime.getRuntime().totalMemory()).append("/").append(Runtime.getRuntime().freeMemory()).toString()));
  	  	}
  	  		
  	  	getContentPane().setBackground(VModelConstants.SPLASH);
  		
  		getContentPane().setLayout(new BorderLayout());
  		
  		// The splash appears as soon as the content pane exists and stays up until the last step.
  		showSplash(true);
  		
  		loadImages();
		  			
  		VModelEvent.addListener(this);
  			
		// The login runs before frameContainment and the title are read from the preferences.
		new VModelLogin(system());
						
		frameContainment(preferences().getBoolean("GUI", "FRAME-CONTAINMENT"));
			 			
		if (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER")) {
			((JApplet)frame()).getContentPane().add(backgroundPane(), BorderLayout.CENTER);
		}
		else {
			title = (String)preferences().get("GUI", "TITLE");
							
			if (title == null) {
				// Default title: the user's name, in square brackets for a super user, saved back
				// as the GUI TITLE preference.
				title = new StringBuffer("VModel v0.54, Logged In: ").append(system().superUser() ? "[": "").append(preferences().getString("NAME")).append(system().superUser() ? "]": "").toString();
					
				set("GUI", "TITLE", title);
			}
					
			((JFrame)frame()).setTitle(title);
				
			x = preferences().getInt("GUI", "X");
			y = preferences().getInt("GUI", "Y");
			width = preferences().getInt("GUI", "WIDTH");
			height = preferences().getInt("GUI", "HEIGHT");
				
			// Saved bounds are clamped to the screen and written back. On a 1280 wide screen, x
			// 1000 with width 600 overflows (1600 > 1280), so width becomes 280.
			if ((x < 0) || (x > QRGutils.screenDimensions().width)) {
				x = 0;
				set("GUI", "X", x);
			}
					
			if ((y < 0) || (y > QRGutils.screenDimensions().height)) {
					y = 0;
					set("GUI", "Y", y);
				}
				
			if ((width <= 50) || ((x + width) > QRGutils.screenDimensions().width)) {
			  	width = QRGutils.screenDimensions().width - x; 
				set("GUI", "WIDTH", width);
			}
					
			if ((height <= 50) || ((y + height) > QRGutils.screenDimensions().height)) {
			  	height = QRGutils.screenDimensions().height - y;
				set("GUI", "HEIGHT", height);
			}
					
			frame().setLocation(x, y);
			frame().setSize(width, height);
  			frame().addKeyListener(this);
  			((JFrame)frame()).addWindowListener(this);
  			((JFrame)frame()).setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  	  			
	  		((JFrame)frame()).setIconImage(icon);
	  			
			((JFrame)frame()).getContentPane().add(backgroundPane(), BorderLayout.CENTER);
  			// The wizard image is added as the chooser's side panel except in applets.
  			if (!QRGutils.isApplet()) {
  				fileDialog().setAccessory(new JLabel(getImage("wizard.gif")));
			}
		}
		  
		// The ontology must exist before its peers, which fill the ontology toolbars used just
		// below.
		system().ontology(new VModelOntology(system()));
		  	
		makeOntologyPeers();
			
		makeToolbars();
	  		
		outsidePanel().setOpaque(false);
		backgroundPane().add(outsidePanel(), BorderLayout.CENTER);
		
		insidePanel().setOpaque(false);
		outsidePanel().add(insidePanel(), BorderLayout.CENTER);
		
		VModelPeerOntology.toolbarTopOntologies().setLayout(new GridLayout(1, VModelPeerOntology.toolbarTopOntologies().getComponentCount()));
  	  	VModelPeerOntology.toolbarTopOntologies().validate();
  		
	  	JPanel toolbarPane = new JPanel(new BorderLayout());
	  		
  		JPanel vmodeltoolsPane = new JPanel(new BorderLayout());
  		vmodeltoolsPane.add(modeToolbar(), BorderLayout.WEST);
  		vmodeltoolsPane.add(VModelPeerOntology.toolbarTopOntologies(), BorderLayout.EAST);
  		// The compact top ontology toolbar shows when EXPANDED-ONTOLOGY-TOOLBAR is false and the
  		// full one when it is true, so only one of them is visible.
  		VModelPeerOntology.toolbarTopOntologies().setVisible(!preferences().getBoolean("GUI", "EXPANDED-ONTOLOGY-TOOLBAR"));
  		
  		toolbarPane.add(vmodeltoolsPane, BorderLayout.WEST);
  		toolbarPane.add(editToolbar(), BorderLayout.CENTER);
  		toolbarPane.add(coachToolbar(), BorderLayout.EAST);
  		
  		outsidePanel.add(toolbarPane, BorderLayout.NORTH);
		  	
  		VModelPeerOntology.toolbarOntologies().setLayout(new GridLayout(1, VModelPeerOntology.toolbarOntologies().getComponentCount()));
  	  	VModelPeerOntology.toolbarOntologies().validate();
  		
  		insidePanel.add(VModelPeerOntology.toolbarOntologies(), BorderLayout.NORTH);
  		VModelPeerOntology.toolbarOntologies().setVisible(preferences().getBoolean("GUI", "EXPANDED-ONTOLOGY-TOOLBAR"));
  		
  	  	// Initialize the workspaces.
  		  
  		modelsDesktop().setOpaque(false);
  		
  	  	// Contained or in-browser mode puts the ontology tabs and the desktop side by side in a
  	  	// split pane; otherwise the tabs get their own window.
  	  	if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  	  		splitpane(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
  	  				                 VModelPeerOntology.tabpane(),
  	  				                 modelsDesktop()));
				  				                 
  	  		splitpane().setOpaque(false);
  	  		
  	  		splitpane().setOneTouchExpandable(true);
  		  		splitpane().setDividerSize(10);
  		  		splitpane().setDividerLocation(preferences().getInt("GUI", "TREE-WIDTH"));
  		  		
  		  		insidePanel().add(splitpane(), BorderLayout.CENTER);
  		}
  		else { 
  		  	// Initialize ontology.
  			
	  		ontologyFrame(new JFrame("VModel Ontology"));
  	  		ontologyFrame().getContentPane().add(VModelPeerOntology.tabpane());
  	  		ontologyFrame().addKeyListener(this);
  		}
  			
  		makeMenubar();
  		
  		// The menubar goes on whichever type the frame is.
  		if (frame() instanceof JFrame) {
			((JFrame)frame()).setJMenuBar(menubar());
		}
		else {
			((JApplet)frame()).setJMenuBar(menubar());
		}
  		
  		// Makes the status bar and adds it to the South of the content pane.
  		statusbar();
  		
  		System.gc();
  		
  		// Starting in NULL_MODE is safe here because no model is selected yet.
  		modeChange(null);
  		
  		showFrame(true);
  		
  		if (frameContainment() || (QRGutils.isApplet() && preferences().getBoolean("GUI", "APPEAR-IN-BROWSER"))) {
  	  	}
  	  	else {
  	  		// The ontology window uses its saved position, or sits at the left edge below the main
  	  		// frame; without a saved position it also fills the screen height below the main
  	  		// frame.
  	  		if ((preferences().get("GUI", "TREE-X") != null) && (preferences().get("GUI", "TREE-Y") != null)) {
				ontologyFrame().setLocation(preferences().getInt("GUI", "TREE-X"), preferences().getInt("GUI", "TREE-Y"));
			}
	  		else {
		  	  	ontologyFrame().setLocation(0, frame().getLocation().y + frame().getPreferredSize().height + 33);
			}
			
	  		if (preferences().get("GUI", "TREE-X") == null) {
  	  		  	ontologyFrame().setSize(preferences().getInt("GUI", "TREE-WIDTH"),
  	  		  	                        QRGutils.screenDimensions().height - 33 - frame().getLocation().y - frame().getPreferredSize().height);
	  	  	}
	  		else {
	  	  		ontologyFrame().setSize(preferences().getInt("GUI", "TREE-WIDTH"), preferences().getInt("GUI", "TREE-HEIGHT"));
	  	  	}
	  	  		
	  		ontologyFrame().setVisible(true);
	  		
	  	  	// In separate-window mode the main frame spans the screen width at its preferred
	  	  	// height and cannot be resized.
	  	  	if (frame() instanceof JFrame) {
				((JFrame)frame()).setSize(QRGutils.screenDimensions().width,
				                          ((JFrame)frame()).getPreferredSize().height);
	  	  		
			
				((JFrame)frame()).setResizable(false);
			}
	  	}
  			
	  	// Library visibility and its checkbox both come from SHOW-MODEL-LIBRARY.
	  	showModelLibrary(preferences().getBoolean("GUI", "SHOW-MODEL-LIBRARY"));
	  	menuWindowLibrary().setState(preferences().getBoolean("GUI", "SHOW-MODEL-LIBRARY"));
  		
  		printPreview(new PrintPreviewDialog(this));
  		modelOverview(new ModelOverviewDialog(this));
  		
  		// A first model is made only when an empty desktop is not allowed.
  		if (!preferences().getBoolean("GUI", "ALLOW-EMPTY-DESKTOP")) {
	  		makeModel();
  		}
  		
  		if (frame() instanceof JFrame) {
	  		filedlg = new FileDialog((JFrame)frame(), "Save Your Model as a JPEG Image", FileDialog.SAVE);
			filedlg.setDirectory(new StringBuffer(String.valueOf(QRGutils.QRGroot())).append(QRGutils.QRGuserpath()).append("models/").toString());
  		}
  		
  		// For an applet outside the browser showSplash keeps the splash visible even here.
  		showSplash(false);
  	}
}
