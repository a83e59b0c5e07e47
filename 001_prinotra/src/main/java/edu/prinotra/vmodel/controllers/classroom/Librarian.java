/*
 * Builds a Swing side panel that shows ontologies as tabbed, fully expanded trees and tracks which
 * ontology and definition the user has picked. add wraps each Ontology in a single-selection JTree
 * inside a scroll-pane tab, and the panel listens to its own trees and tab pane. Tab changes
 * update the selected tree and ontology, tree selection updates the selected definition and the
 * status bar, and mouse presses open popup help menus or offer to open a Model. The tab pane,
 * renderer, edit button, selections and current-model tree are static, so every instance shares
 * them, and self records the last constructed panel. currentWindowFragment swaps in a "Current
 * Model" tab showing a model's local ontology.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Definition;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.Ontology;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Librarian 
  extends JPanel
  implements VModelConstants, ChangeListener, TreeSelectionListener, MouseListener {

  protected JToolBar         toolbar = new JToolBar();
  protected JToggleButton    libraryButton
  = new JToggleButton("Library",ImageCache.getImage("iconmodelopen.gif"));
  public JToggleButton libraryButton() { return this.libraryButton; }
  /**
   * Shared by every instance; each tab must be a JScrollPane whose view is a JTree, because
   * stateChanged casts the selected tab that way.
   */
  protected static   JTabbedPane     libraryTabPanel      
    = new JTabbedPane();
  public static JTabbedPane libraryTabPanel() { return libraryTabPanel; }
  public static JTabbedPane libraryTabPanel(JTabbedPane tabPanel) {
    libraryTabPanel = tabPanel;
    return libraryTabPanel;
  }
  protected          JScrollPane     libraryScrollPanel      = new JScrollPane();
  public  JScrollPane libraryScrollPanel() { return libraryScrollPanel; }
  public  JScrollPane libraryScrollPanel(JScrollPane scrollPanel) {
    libraryScrollPanel = scrollPanel;
    return libraryScrollPanel;
  }
  protected          JTree           libraryJTree      = new JTree();
  public  JTree libraryJTree() { return libraryJTree; }
  public  JTree libraryJTree(JTree tree) {
    libraryJTree = tree;
    return libraryJTree;
  }
  protected          JPanel          libraryButtonPanel      = new JPanel(new BorderLayout());
  public  JPanel libraryButtonPanel() { return libraryButtonPanel; }
  public  JPanel libraryButtonPanel(JPanel panel) {
    libraryButtonPanel = panel;
    return libraryButtonPanel;
  }
  protected          JPanel          libraryButtonPanelTop      = new JPanel(new GridBagLayout());
  public  JPanel libraryButtonPanelTop() { return libraryButtonPanelTop; }
  public  JPanel libraryButtonPanelTop(JPanel topPanel) {
    libraryButtonPanelTop = topPanel;
    return libraryButtonPanelTop;
  }
  protected          JPanel          libraryButtonPanelBottom      = new JPanel(new GridBagLayout());
  public  JPanel libraryButtonPanelBottom() { return libraryButtonPanelBottom; }
  public  JPanel libraryButtonPanelBottom(JPanel bottomPanel) {
    libraryButtonPanelBottom = bottomPanel;
    return libraryButtonPanelBottom;
  }
  /**
   * Static and shared; selectedDefinition enables it only while a definition is selected, and the
   * constructor starts it disabled.
   */
  protected static   JButton         libraryEditButton      
    = new JButton("Edit Selected");
  public static JButton libraryEditButton() { return libraryEditButton; }
  public           JButton         libraryEditButton(JButton editButton) {
    libraryEditButton = editButton;
    return libraryEditButton;
  }
  protected          JButton         libraryNewEntityButton      
    = new JButton("New Entity");
  public           JButton        libraryNewEntityButton() { return libraryNewEntityButton; }
  public           JButton        libraryNewEntityButton(JButton newEntityButton) {
    libraryNewEntityButton = newEntityButton;
    return libraryNewEntityButton;
 }
  protected          JButton         libraryNewProcessButton      
    = new JButton("New Process");
  public           JButton         libraryNewProcessButton() { return libraryNewProcessButton; }
  public JButton libraryNewProcessButton(JButton newProcessButton) {
    libraryNewProcessButton = newProcessButton;
    return libraryNewProcessButton;
  }
  protected          JButton         libraryNewModelButton      
    = new JButton("New Model");
  public JButton libraryNewModelButton() { return libraryNewModelButton; }
  public JButton libraryNewModelButton(JButton newModelButton) {
    libraryNewModelButton = newModelButton;
    return libraryNewModelButton;
  }
  public static class OntologyRenderer
    extends DefaultTreeCellRenderer {

    /**
     * Calls the default renderer first so label text and selection colours are set, then replaces
     * only the icon and tooltip; the same component is reused for every row, so each branch resets
     * the tooltip.
     */
    public Component getTreeCellRendererComponent(JTree tree,
	 					  Object o,
						  boolean sel,
						  boolean expanded,
						  boolean leaf,
						  int row,
						  boolean hasFocus) {
      Component result 
	= super.getTreeCellRendererComponent(tree,o,sel,expanded,leaf,row,hasFocus);
      if(o instanceof Ontology) {
        String iconName = ((Ontology)o).icon();
        // An Ontology with an empty base icon name keeps the default icon; otherwise the
        // expanded-state variant is looked up and applied only if the cache returns an image.
        if(!iconName.equals("")) {
	  iconName = ((Ontology)o).icon(expanded);
          ImageIcon i = ImageCache.getImage(iconName);
          if(i != null) {
	    setIcon(ImageCache.getImage(iconName));
          }
        }
        setToolTipText(null);
      }
      else if(o instanceof Definition) {
	Definition d = (Definition)o;
        // Definitions show their type as a tooltip and always take their own icon.
        setToolTipText(d.type());
	setIcon(ImageCache.getImage(d.icon()));
      }
      else setToolTipText(null);
      return result;
    }
  }

  protected static OntologyRenderer   libraryRenderer      = new OntologyRenderer();
  public static OntologyRenderer libraryRenderer() { return libraryRenderer; }
  public static OntologyRenderer libraryRenderer(OntologyRenderer r) {
    libraryRenderer = r;
    return libraryRenderer;
  }
  /**
   * Static and written by stateChanged; it is null when the selected tab does not hold an Ontology
   * or no tab is selected.
   */
  protected static Ontology         selectedOntology      = null;
  public static Ontology selectedOntology() { return selectedOntology; }
  public Ontology selectedOntology(Ontology o) {
    selectedOntology = o;
    return selectedOntology;
  }

  /**
   * Reads the global controller from VModel each call; a controller of another type throws
   * ClassCastException here.
   */
  public static Controller controller() {
    Controller result = null;
    result = (Controller)VModel.controller();
    return result;
  }
  protected static Definition         selectedDefinition      = null;
  public static Definition selectedDefinition() { return selectedDefinition; }
  /**
   * Tells the controller first, then toggles the edit button, then stores the value; null clears
   * the selection and disables editing. A null controller makes this throw before anything is
   * stored.
   */
  public static Definition selectedDefinition(Definition selected) {
    controller().selectedDefinition(selected);
    if (selected != null)
      libraryEditButton().setEnabled(true);
    else
      libraryEditButton().setEnabled(false);
    selectedDefinition = selected;
    return selectedDefinition;
  }
  protected boolean sound = false;
  public boolean sound() { return sound; }
  public boolean sound(boolean value) {
    sound = value;
    return sound;
  }
  /**
   * Plays only while the sound flag is set, which the boolean constructor can turn on.
   */
  public void playButtonSound() {
    if (sound())
      SoundCache.playSound("Kachunk.au");
  }
  public void playTabSound() {
    if (sound())
      SoundCache.playSound("sonar.au");
  }

  public static Ontology uberlibrary = null;
  /**
   * Created lazily on first use; add registers every tab's ontology in it, so it ends up holding
   * each library added to this panel.
   */
  public static Ontology uberlibrary() {
    if(uberlibrary == null)
      uberlibrary = new Ontology();
    return uberlibrary;
  }
  /**
   * Sets the renderer and model before the tab is added so the tab appears ready, hides the root
   * so top-level children show as roots with handles, and expands only after the model is set
   * because expansion works on existing rows. The tab title is the ontology's name.
   */
  public JTree add(Ontology o) {
    JScrollPane pane = new JScrollPane();
    JTree       tree = new JTree();
    tree.setCellRenderer(libraryRenderer());
    tree.setModel(o);
    tree.setRootVisible(false);
    tree.setScrollsOnExpand(false);
    tree.setEditable(false);
    tree.setShowsRootHandles(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);
    tree.addMouseListener(this);
    pane.setViewportView(tree);
    libraryTabPanel().add(pane,o.name());
    uberlibrary().add(o);
    expandTree(tree);
    return tree;
  }
  // Expands rows level by level until no new rows appear.
  public void expandTree(JTree tree) {
    if(tree != null) {
      int rows = tree.getRowCount();
      int i = 0;
      for(int j = 0; j < rows; j = rows, rows = tree.getRowCount()) {
	for(i = j; i < rows; i++)
	  tree.expandRow(i);
      }
    }
  }
  public static JTree currentWindowTree = null;

  /**
   * Created once and shared; unlike library tabs its root is visible and it is editable, and it
   * has no model until currentWindowFragment sets one.
   */
  public static JTree currentWindowTree() {
    if(currentWindowTree == null) {
      currentWindowTree = new JTree();
      currentWindowTree.setCellRenderer(libraryRenderer());
      currentWindowTree.setRootVisible(true);
      currentWindowTree.setScrollsOnExpand(false);
      currentWindowTree.setEditable(true);
      currentWindowTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
    return currentWindowTree;
  }
  public static JScrollPane  currentWindowScrollPane      = null;

  public static JScrollPane  currentWindowScrollPane() {
    if(currentWindowScrollPane == null) {
      currentWindowScrollPane = new JScrollPane();
      currentWindowScrollPane.setViewportView(currentWindowTree());
    }
    return currentWindowScrollPane;
  }
  public static Model currentWindowFragment = null;
  public static Model currentWindowFragment() { return currentWindowFragment; }
  /**
   * Remembers the selected tab index, drops the previous Current Model tab, then, for a non-null
   * model, builds a fresh scroll pane around the shared tree pointed at the model's local ontology
   * and appends it as the last tab. A null model just removes the tab. Example: tabs A,B,Current
   * with index 2 selected; Current is removed and re-added at index 2, so it stays selected.
   */
  public static Model currentWindowFragment(Model value) {
    int index = libraryTabPanel().getSelectedIndex();
    libraryTabPanel().remove(currentWindowScrollPane());
    currentWindowFragment = value;
    if(currentWindowFragment != null) {
      // Clearing the field makes the getter build a new scroll pane instead of reusing the removed
      // one.
      currentWindowScrollPane = null;
      currentWindowTree().setModel(currentWindowFragment.localOntology());
      currentWindowScrollPane().setViewportView(currentWindowTree());
      libraryTabPanel().add(currentWindowScrollPane(),
			    "Current Model");
      libraryTabPanel().setIconAt(libraryTabPanel().indexOfComponent(currentWindowScrollPane()),ImageCache.getImage(currentWindowFragment.icon()));
      // Clearing first makes the following selection call fire a change even when the index is
      // unchanged, so stateChanged runs again for the new tab.
      libraryTabPanel().getModel().clearSelection();
      // With no prior selection the new tab is shown; otherwise the earlier index is restored.
      if(index < 0) libraryTabPanel().setSelectedComponent(currentWindowScrollPane());
      else libraryTabPanel().setSelectedIndex(index);
    }//if not null
    return currentWindowFragment;
  }//cwf(value)
  /**
   * Set by the constructor, so it refers to the most recently constructed panel.
   */
  public static Librarian  self = null;

  public static Librarian self() { return self;}

  public static Librarian self(Librarian me) {
    self = me;
    return self;
  }
  public void doButton() {
    libraryButton().doClick();
  }
  /**
   * The tree in the last selected Ontology tab; mousePressed uses it to hit-test presses.
   */
  protected static JTree selectedTree = null;

  public static JTree selectedTree() { return selectedTree; }

  public JTree selectedTree(JTree tree) {
    selectedTree = tree;
    return selectedTree;
  }

  /**
   * Only trees whose model is an Ontology update selectedTree, selectedOntology and play the tab
   * sound; any other tab, or none, clears selectedOntology but leaves selectedTree as it was.
   */
  public void stateChanged(ChangeEvent e) {
    JTabbedPane tabs   = (JTabbedPane)e.getSource();
    JScrollPane scroll = (JScrollPane)tabs.getSelectedComponent();
    if(scroll != null) {
      JTree tree = (JTree)scroll.getViewport().getView();
      TreeModel temp = tree.getModel();
      if((temp instanceof Ontology)) {
        playTabSound();
        selectedTree(tree);
        selectedOntology((Ontology)temp);
      }//if
      else selectedOntology(null);
    }//if(scroll not null)
    else selectedOntology(null);
  }
 /**
  * Acts only for trees backed by an Ontology, taking the last element of the event path as the
  * chosen node.
  */
 public void valueChanged(TreeSelectionEvent e) {
   JTree ontologyTree       = (JTree)e.getSource();
   TreePath path           = e.getPath();
   TreeNode selectedNode = (TreeNode)path.getPathComponent(path.getPathCount()-1);
   //first check that this is an ontology tree
   TreeModel model = ontologyTree.getModel();
   boolean valid = true; // model definitions are not selected here
   if(model instanceof Ontology) {
     Ontology ontology = (Ontology)model;
     // A Definition not already selected is taken up unless it is of type MODEL, in which case
     // nothing changes; model opening is left to mousePressed.
     if (selectedNode != null && selectedNode instanceof Definition
	 && selectedDefinition() != selectedNode) {
       if (((Definition)selectedNode).typep("MODEL"))
	 valid = false;
       if (valid) {
	 if (controller() != null && controller().selectedWindow() != null
	     && controller().selectedWindow().modelPane() != null) {
	   // Clears any selection in the open model pane first, so only the library pick stays
	   // highlighted.
	   controller().selectedWindow().modelPane().deselectAll();
	 }
	 selectedDefinition((Definition)selectedNode);
	 VModelStatusBar.showText(((Definition)selectedNode).documentation());
       }
     }
     else {
       // Reached for non-Definition nodes and for the definition already selected; both clear the
       // selection, and an Ontology node shows its documentation.
       selectedDefinition(null);
       if (selectedNode instanceof Ontology)
	 VModelStatusBar.showText(((Ontology)selectedNode).documentation());
     }
  }
 }
 /**
  * The menu is titled with the node's text; the checks are independent, so a node matching more
  * than one gets each matching item in order.
  */
 public JPopupMenu makepopmenu(TreeNode n) {
   TreeNode node = n;
   JPopupMenu result = new JPopupMenu(node.toString());
   if(node instanceof Ontology.Category) {
     final Ontology.Category def = (Ontology.Category)node;
     JMenuItem help = new JMenuItem("Help");
     help.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent ev) {
         ActionEvent e = ev;
         try {
           // The browser is driven from a new thread so the menu action returns at once; it opens
           // the category's help page under the resources/help folder at a 700 by 300 size.
           Thread t =
	     new Thread() {
               public void run() {
		 controller().browser().
                   setTitle("VModel Help: "+def.name());
		 controller().browser().setSize(700,300);
		 controller().browser().
		   gotoPage(QRGutils.QRGroot()+"resources/help/",def.helpURL());
               }
             };
           t.start();
         }//try
         catch(Exception ex) {
         }//catch
       }
     });
     result.add(help);
   }//if(Category)
   if(node instanceof Model) {
     final Definition def = (Definition)node;
     JMenuItem help = new JMenuItem("Open Model");
     help.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent ev) {
         ActionEvent e = ev;
         try {
           Thread t =
	     new Thread() {
               public void run() {
               }
             };
           t.start();
         }//try
         catch(Exception ex) {
         }//catch
       }
     });
     result.add(help);
   }//if(Model)
   if(node instanceof Definition) {
     final Definition def = (Definition)node;
     JMenuItem help = new JMenuItem("Help");
     help.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent ev) {
         ActionEvent e = ev;
         try {
           // Same help action as for categories, using the definition's name and help page.
           Thread t =
	     new Thread() {
               public void run() {
		 controller().browser().
                   setTitle("VModel Help: "+def.name());
		 controller().browser().setSize(700,300);
		 controller().browser().
		   gotoPage(QRGutils.QRGroot()+"resources/help/",def.helpURL());
               }
             };
           t.start();
         }//try
         catch(Exception ex) {
         }//catch
       }
     });
     result.add(help);
   }//if
   return result;
 }
 /**
  * Hit-tests against selectedTree, sets that path on the pressed tree (firing valueChanged), then
  * reads the pressed tree's selection; presses off any row, or with more than one click, do
  * nothing.
  */
 public void mousePressed(MouseEvent e) {
   JTree tree = ((JTree)e.getSource());
   int selRow = selectedTree().getRowForLocation(e.getX(), e.getY());
   TreePath selPath = selectedTree().getPathForLocation(e.getX(), e.getY());
   tree.setSelectionPath(selPath);
   TreeNode node = (TreeNode) ((JTree)e.getSource()).getLastSelectedPathComponent();
   // Only react to presses that land on a row.
   if (selRow != -1) {
     if(e.getClickCount()==1) {
       if(node != null) {
	 // A right click shows the node's popup at the press point, whatever the node type.
	 if(QRGutils.isRightClick(e)) {
	   JPopupMenu pop = makepopmenu(node);
	   pop.show(tree,e.getX(),e.getY());
         }
         else if(node instanceof Model) {
           VModelStatusBar.showText(((Definition)node).getString("NOTES"));
           // The dialog offers Yes, No and Cancel; only Yes opens the model.
           int choice = JOptionPane.showConfirmDialog(null,"Do you want to open "+((Definition)node).name()+"?");
           if(choice == JOptionPane.YES_OPTION) {
	     ((Classroom)controller()).add((Model)node);
	     selectedDefinition((Definition)node);
	     selectedTree().clearSelection();
	   }//if
           else {
	     // No, Cancel or closing the dialog just selects the model's definition and shows its
	     // documentation.
	     if (controller() != null && controller().selectedWindow() != null
		 && controller().selectedWindow().modelPane() != null) {
	       controller().selectedWindow().modelPane().deselectAll();
	     }
	     selectedDefinition((Definition)node);
	     VModelStatusBar.showText(((Definition)node).documentation());
	   }//else
         }//if
       }//if
     }//if
   }//if class selected
  }

 public void mouseEntered(MouseEvent e) {}
 public void mouseExited(MouseEvent e) {}
 public void mouseClicked(MouseEvent e) {}
 public void mouseReleased(MouseEvent e) {}

  /**
   * Registers itself as self and as a selection listener on the shared current-model tree, then
   * sets colours and icons. Edit and New Model go in the top row, New Process and New Entity in
   * the bottom row. Because the tab pane is static, each new instance adds another change listener
   * to the same pane.
   */
  public Librarian() {
    super(new BorderLayout());
    self(this);
    currentWindowTree().addTreeSelectionListener(this);
    libraryButton().setBackground(QRGconstants.DARKGREY);
    setBackground(QRGconstants.DARKERGREY);
    libraryButtonPanel().setBackground(QRGconstants.DARKERGREY);
    libraryEditButton().setIcon(ImageCache.getImage("edit.gif"));
    libraryNewEntityButton().setIcon(ImageCache.getImage("newEntity.gif"));
    libraryNewProcessButton().setIcon(ImageCache.getImage("newProcess.gif"));
    libraryNewModelButton().setIcon(ImageCache.getImage("newModel.gif"));
    libraryButtonPanelTop().add(libraryEditButton());
    libraryButtonPanelTop().add(libraryNewModelButton());
    libraryButtonPanelBottom().add(libraryNewProcessButton());
    libraryButtonPanelBottom().add(libraryNewEntityButton());
    libraryButtonPanel().add(libraryButtonPanelTop(),BorderLayout.NORTH);
    libraryButtonPanel().add(libraryButtonPanelBottom(),BorderLayout.SOUTH);
    libraryTabPanel().addChangeListener(this);
    add(libraryTabPanel(),BorderLayout.CENTER);
    libraryEditButton().setEnabled(false);
  }
  /**
   * Builds the panel as usual, then sets the sound flag that gates button and tab sounds.
   */
  public Librarian(boolean sound) {
    this();
    sound(sound);
  }
}
