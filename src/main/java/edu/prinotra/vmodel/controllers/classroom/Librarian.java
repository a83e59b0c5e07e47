/*
 * Shows each ontology as a tab holding a JTree and tracks what the user has picked in the trees.
 * add builds a tree that uses the ontology itself as its model, registers this panel as the tree's
 * selection and mouse listener, puts the tree in a new tab and also records the ontology in the
 * shared uberlibrary. Tab changes set selectedTree and selectedOntology, while tree selection and
 * mouse presses set selectedDefinition, which is passed on to the controller and enables or
 * disables the edit button. Most state is static, so every instance shares it, and self points at
 * the latest instance built. mousePressed finds rows through selectedTree, so it relies on
 * stateChanged having run for the visible tab.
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
import edu.prinotra.vmodel.controllers.common.SoundCache;
import edu.prinotra.vmodel.controllers.common.VModelStatusBar;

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

/**
  Librarian provides access to Ontologies and user-created knowledge bases within VModel via a main
library, browsable via a JTabbedPane holding one JTree per ontology.
*/
public class Librarian extends JPanel implements VModelConstants,
  ChangeListener, TreeSelectionListener, MouseListener {

  /// Toolbar.

  protected JToolBar toolbar = new JToolBar ();

  /// Button for displaying the library.

  protected JToggleButton libraryButton = new JToggleButton
    ("Library", ImageCache.getImage ("iconmodelopen.gif"));

  public JToggleButton libraryButton () { return libraryButton; }

  
  /// The tabbedpane contains one scrollpane per ontology.

  protected static JTabbedPane libraryTabPanel = new JTabbedPane ();

  /**
   * Static, so every Librarian shares one tabbed pane, and each constructor call adds its instance
   * as a change listener on it.
   */
  public static JTabbedPane libraryTabPanel () { return libraryTabPanel; }

  public static JTabbedPane libraryTabPanel (JTabbedPane j) {
    return libraryTabPanel = j;
    }


  ///
  /// The scrollpane contains the single JTree for an ontology.
  ///

  protected JScrollPane libraryScrollPanel = new JScrollPane ();
  
  public JScrollPane libraryScrollPanel () { return libraryScrollPanel; }
  
  public JScrollPane libraryScrollPanel (JScrollPane j) {
    return libraryScrollPanel = j;
    }


  /// JTree for the library.

  protected static JTree libraryJTree = new JTree ();

  public static JTree libraryJTree () { return libraryJTree; }

  /**
   * add builds its own trees and never sets this field; the Delete popup action still re-expands
   * whatever tree this holds.
   */
  public static JTree libraryJTree (JTree j) {
    return libraryJTree = j;
    }


  ///
  /// The panel to contain the top and bottom rows of buttons.
  ///

  protected JPanel libraryButtonPanel = new JPanel (new BorderLayout ());

  public JPanel libraryButtonPanel () { return libraryButtonPanel; }

  public JPanel libraryButtonPanel (JPanel j) {
    return libraryButtonPanel = j;
    }


  ///
  /// The button panel, part I.  Contains one row of buttons.
  ///
  protected JPanel libraryButtonPanelTop = new JPanel (new GridBagLayout ());

  public JPanel libraryButtonPanelTop () { return libraryButtonPanelTop; }

  public JPanel libraryButtonPanelTop (JPanel j) {
    return libraryButtonPanelTop = j;
    }


  ///
  /// The button panel, part II.  Contains one row of buttons .
  ///

  protected JPanel libraryButtonPanelBottom = 
    new JPanel (new GridBagLayout ());

  public JPanel libraryButtonPanelBottom () { 
    return libraryButtonPanelBottom; 
    }

  public JPanel libraryButtonPanelBottom (JPanel j) {
    return libraryButtonPanelBottom = j;
    }


  ///
  /// The JButton to edit the selected definition.
  ///

  protected static JButton libraryEditButton = new JButton ("Edit Selected");

  public static JButton libraryEditButton () { return libraryEditButton; }

  /**
   * Replaces the shared static button; selectedDefinition enables or disables whichever button
   * this returns at that moment.
   */
  public JButton libraryEditButton (JButton j) {
    return libraryEditButton = j;
    }


  /// The JButton to add an entity to the library.

  protected JButton libraryNewEntityButton = new JButton ("New Entity");

  public JButton libraryNewEntityButton () { return libraryNewEntityButton; }

  public JButton libraryNewEntityButton (JButton j) {
    return libraryNewEntityButton = j;
    }


  /// The JButton to add a process to the library.

  protected JButton libraryNewProcessButton = new JButton ("New Process");

  public JButton libraryNewProcessButton () { return libraryNewProcessButton; }

  public JButton libraryNewProcessButton (JButton j) {
    return libraryNewProcessButton = j;
    }


  /// The JButton to add a model to the library.

  protected JButton libraryNewModelButton = new JButton ("New Model");

  public JButton libraryNewModelButton () { return libraryNewModelButton; }

  public JButton libraryNewModelButton (JButton j) {
    return libraryNewModelButton = j;
    }


  /// The widget which displays each Definition in a tree.

  protected static OntologyRenderer libraryRenderer = new OntologyRenderer ();

  public static OntologyRenderer libraryRenderer () { return libraryRenderer; }

  public static OntologyRenderer libraryRenderer (OntologyRenderer l) {
    return libraryRenderer = l;
    }


  /// What ontology we are currently drawing.

  protected static Ontology selectedOntology = null;

  public static Ontology selectedOntology () { return selectedOntology; }

  /**
   * Normally set by stateChanged: the tab's Ontology when its tree is backed by one, otherwise
   * null.
   */
  public Ontology selectedOntology (Ontology o) {
    return selectedOntology = o;
    }

  
  
  /// The VModel controller that is currently running this application.

  public static Controller controller () { 
    // Casting a null controller yields null, which is why valueChanged and mousePressed check the
    // result before using it.
    Controller result = null;
    result = (Controller) VModel.controller (); 
    return result;
    }


  /// The currently selected definition; the edit button is enabled only when one is set.

  protected static Definition selectedDefinition = null;

  public static Definition selectedDefinition () { 
    return selectedDefinition; 
    }

  public static Definition selectedDefinition (Definition e) {
    // Passes the choice to the controller first, then enables Edit Selected only for a non-null
    // definition; passing null disables it.
    controller ().selectedDefinition (e);
    if (e != null) {
      libraryEditButton ().setEnabled (true);
      }
    else {
      libraryEditButton ().setEnabled (false);
      }
    return selectedDefinition = e;
    }


  /// Whether to play sounds or not

  protected boolean sound = false;
    
  public boolean sound () { return sound; }
    
  public boolean sound (boolean b) { return sound = b; }
  
  
  /**
   * Plays only when the sound flag is true; it is false unless the Librarian(boolean) constructor
   * sets it.
   */
  public void playButtonSound () { if (sound ()) SoundCache.playSound ("Kachunk.au"); }
  
  
  public void playTabSound () { if (sound ())  SoundCache.playSound ("sonar.au"); }
  
  
  ///// GLOBAL LIBRARY FUNCTIONS
  
  /// A big ontology of all ontologies.
  
  public static Ontology uberlibrary = null;
  
  public static Ontology uberlibrary () {
    // Created lazily on first use, because instanceof is false for null; later calls return the
    // same ontology.
    if (!(uberlibrary instanceof Ontology)) uberlibrary = new Ontology ();
    return uberlibrary;
    }
  

  /// Draw a Library in the tabbedpane.
  //-- We return the tree just in case different behavior required.

  public JTree add (Ontology o) {
    JScrollPane pane = new JScrollPane ();
    JTree  tree = new JTree ();
    tree.setCellRenderer (libraryRenderer ());
    // The Ontology itself serves as the TreeModel, so the tree reads nodes and change events
    // straight from it.
    tree.setModel (o);
    // With the root hidden, root handles keep the top-level nodes collapsible.
    tree.setRootVisible (false);
    tree.setScrollsOnExpand (false);
    tree.setEditable (false);
    tree.setShowsRootHandles (true);
    // Single selection means valueChanged and the popup menu only ever deal with one path.
    tree.getSelectionModel ().setSelectionMode 
      (TreeSelectionModel.SINGLE_TREE_SELECTION);  
    tree.addTreeSelectionListener (this);
    tree.addMouseListener (this);
    pane.setViewportView (tree);
    // The tab's component is the scroll pane, titled with the ontology's name; stateChanged
    // unwraps it through the viewport to reach the tree.
    libraryTabPanel ().add (pane, o.name ());
    // Every ontology shown in a tab is also added to the shared uberlibrary, which the Delete
    // action later updates.
    uberlibrary ().add (o);
    expandTree (tree);
    return tree;
    }
  
  /// Expand every row, including rows that appear as parents are expanded.

  public static void expandTree (JTree tree) {
    if (tree == null) return;
    int rows = tree.getRowCount ();
    // Each pass expands the rows between the previous count and the current one, then recounts,
    // stopping when a pass adds no rows. For example, two rows A and B: pass one expands A, so a1
    // and a2 appear and B moves to index 3. Pass two expands indices 2 and 3, and so on. Expanding
    // row i only inserts rows below i, so visiting indices in rising order reaches every row once.
    for (int level = 0; level < rows; level = rows, rows = tree.getRowCount ()) {
      for (int i = level; i < rows; i++) {
        tree.expandRow (i);
        }
      }
    }

  
  /**
   * Set by each constructor, so this is the most recently built Librarian.
   */
  public static Librarian self = null;
  
  public static Librarian self (Librarian s) { return self = s; }
  
  public static Librarian self () { return self; }
  

  /// Click the library button.

  public void doButton () {
    // doClick fires the toggle button's listeners as if the user had pressed it.
    libraryButton ().doClick ();
    }
  

  /// Currently selected tree 
  
  protected static JTree selectedTree = null;
  
  public static JTree selectedTree () { return selectedTree; }
  
  public JTree selectedTree (JTree t) { return selectedTree = t; }
  
  
  ///// METHODS FROM INTERFACE ChangeListener
  
  /// Play a clicking noise if user clicks on a tab, and select its tree and ontology.
  
  public void stateChanged (ChangeEvent e) {
    JTabbedPane tabs = (JTabbedPane) e.getSource ();
    // The cast holds for tabs made by add; with no tabs the selected component is null.
    JScrollPane scroll = (JScrollPane) tabs.getSelectedComponent (); 
    if (scroll != null) {
      JTree tree = (JTree) scroll.getViewport ().getView ();
      TreeModel model = tree.getModel ();
      // Only a tree backed by an Ontology becomes selectedTree. Otherwise just the ontology is
      // cleared and the previous selectedTree remains.
      if (model instanceof Ontology) {
        playTabSound ();
        selectedTree (tree);
        selectedOntology ((Ontology) model);
        }
      else selectedOntology (null);
      }
    else selectedOntology (null);
    }  


  ///// METHODS FROM INTERFACE TreeSelectionListener
  
  /// Allow user to select an entity.

  public void valueChanged (TreeSelectionEvent e) {
    JTree tree = (JTree) e.getSource ();
    TreePath path = e.getPath ();
    // getPath returns the first path the event reports, which may be a path that was just
    // deselected; its last element is the node used below.
    TreeNode node = (TreeNode) path.getPathComponent (path.getPathCount () - 1);
    TreeModel model = tree.getModel ();
    boolean flag = true; /// false when the node is a model
    if (model instanceof Ontology) {
      Ontology ontology = (Ontology) model;
      // Reached only for a Definition that is not already the selection.
      if ( (node != null) && (node instanceof Definition) &&
                              (selectedDefinition () != node)) {
        // A MODEL-typed definition leaves flag false, so the selection and status bar stay
        // unchanged here; mousePressed deals with opening models.
        if (((Definition) node).typep ("MODEL")) {
          flag = false;
          }
          
        if (flag == true) {
          // Clears any selection in the selected window's model pane before the library selection
          // is set, checking each step because any of them can be null.
          if (controller () != null) {
            if (controller ().selectedWindow () != null) {
              if (controller ().selectedWindow ().modelPane () != null)
                controller ().selectedWindow ().modelPane ().deselectAll ();
              }
            }
          selectedDefinition ((Definition) node);
          VModelStatusBar.showText (((Definition) node).documentation ());
          }
        }
      else {
        // Also reached when the node is the definition already selected, so choosing it again
        // clears the selection; an Ontology node shows its documentation.
        selectedDefinition (null);
        if (node instanceof Ontology) {
        	VModelStatusBar.showText (((Ontology) node).documentation ());
        	}
        }
      }
    }
  
  
  ///// METHODS FROM INTERFACE MouseListener
  
  
  /// Build the popup menu for a node of a tree library.
    
  public JPopupMenu makepopmenu (TreeNode n, TreePath p, JTree jt) {
    TreeNode node = n;
    // The menu is labelled with the node's toString. Items are added by node kind, and a node can
    // match more than one test below.
    JPopupMenu result = new JPopupMenu (node.toString ());
    // For a Category, Help picks the help surface from the parent's kind. Attribute is tested
    // first, then Substance, then Thing, with ONTOLOGYSURFACE as the fallback.
    if (node instanceof Ontology.Category) {
      final Ontology.Category def = (Ontology.Category) node;
      JMenuItem help = new JMenuItem ("Help");
      help.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent ev) {
          ActionEvent e = ev; 
          try {
            // The help dialog opens on a new thread, and any exception it throws is caught and
            // ignored.
            Thread t = new Thread () {
              public void run () {
                try {
                  TreeNode oo = def.getParent ();
                  if (oo instanceof Ontology.Attribute)
                     controller ().doHelpDialog ("Ontology", "ATTRIBUTESURFACE", null, null, 
                                   "Attribute of " + def.name ());
                  else if (oo instanceof Ontology.Substance)
                     controller ().doHelpDialog ("Ontology", "SUBSTANCESURFACE", null, null, 
                                   "Substance of " + def.name ());
                   else if (oo instanceof Ontology.Thing)
                     controller ().doHelpDialog ("Ontology", "THINGSURFACE", null, null, 
                                   "Thing of " + def.name ());
                  else 
                    controller ().doHelpDialog ("Ontology", "ONTOLOGYSURFACE", null, null, 
                                  "Ontology for " + def.name ());
                  }
                catch (Exception e) {
                  }
                }
              };
            t.start ();
            }
          catch (Exception e1) { }
          }
        });
      result.add (help);
      }
    if (node instanceof Model) {
      final Definition def = (Definition) node;
      JMenuItem help = new JMenuItem ("Open Model");
      help.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent ev) {
          ActionEvent e = ev; 
          try {
            Thread t = new Thread () {
              public void run () {
                }
              };
            t.start ();
            }
          catch (Exception e1) { }
          }
        });
      result.add (help);
      }
    if (node instanceof Definition) {
      final Definition def = (Definition) node;
      // Help is offered unless the definition's NOONTHELP flag is set; Delete further down depends
      // on ONTDELETABLE.
      if (!def.getBoolean ("NOONTHELP")) {
        JMenuItem help = new JMenuItem ("Help");
        help.addActionListener (new ActionListener () { 
          public void actionPerformed (ActionEvent ev) {
            ActionEvent e = ev; 
            try {
              Thread t = new Thread () {
                public void run () {
                  try { 
                    // Matches exact classes, so a subclass of Entity, Process or Attribute falls
                    // to MODELDEFINITION and its LIBPATH rather than ONTOLOGYFILENAME.
                    if ((def.getClass () == Ontology.Entity.class) || 
                        (def.getClass () == Ontology.Process.class) ||
                        (def.getClass () == Ontology.Attribute.class))
                      controller ().doHelpDialog ("Ontology", "ONTOLOGYDEFINITION", def, 
                        def.getString ("ONTOLOGYFILENAME"), def.name ());
                    else controller ().doHelpDialog ("Ontology", "MODELDEFINITION", def, 
                      def.getString ("LIBPATH"), def.name ());
                    }
                  catch (Exception e) {
                    }
                  }
                };
              t.start ();
              }
            catch (Exception e1) { }
            }
          });
        
        result.add (help);
        }
      if (def.getBoolean ("ONTDELETABLE")) {
        // The path and tree are copied into finals so the delete thread can use them after
        // makepopmenu returns.
        final TreePath selpath = p;
        final JTree seltree = jt;
        JMenuItem help = new JMenuItem ("Delete");
        help.addActionListener (new ActionListener () { 
          public void actionPerformed (ActionEvent ev) {
            ActionEvent e = ev; 
            try {
              Thread t = new Thread () {
                public void run () {
                  Ontology ontology = null;
                  // Types are tested in this order and the first match wins. For example, a
                  // definition for which typep is true for both THING and ENTITY goes to myThings,
                  // and one matching none goes to myLibrary.
                  if (def.typep ("PROCESS")) {
                    ontology = ((Classroom) controller ()).myProcesses ();
                    }
                  else {
                    if (def.typep ("SUBSTANCE"))
                      ontology = ((Classroom) controller ()).mySubstances ();
                    else {
                      if (def.typep ("MULTIPLETHING"))
                        ontology = ((Classroom) controller ()).myMultipleThings ();
                      else {
                        if (def.typep ("THING"))
                          ontology = ((Classroom) controller ()).myThings ();
                        else {
                          if (def.typep ("ENTITY"))
                            ontology = ((Classroom) controller ()).myEntities ();
                          else {
                            if (def.typep ("MODEL"))
                              ontology = ((Classroom) controller ()).myModels ();
                            else {
                              if (def.typep ("ATTRIBUTE"))
                                ontology = ((Classroom) controller ()).myAttributes ();
                          /// ADD any new ontology here...
                              else ontology = ((Classroom) controller ()).myLibrary ();
                              }
                            }
                          }
                        }
                      }
                    }
                    
                  // ontology can only be null here if the chosen Classroom accessor returned null.
                  if (ontology != null) {
                    // The definition leaves both the uberlibrary and its own ontology, its path is
                    // dropped from the tree's selection, and the uberlibrary and myLibrary are
                    // reloaded with the trees re-expanded after each reload.
                    uberlibrary ().remove (def);
                    ontology.remove (def);
                    seltree.removeSelectionPath (selpath);
                    uberlibrary ().reload (ontology);
                    expandTree (selectedTree ());
                    ((Classroom) controller ()).myLibrary ().reload (ontology);
                    expandTree (selectedTree ());
                    expandTree (libraryJTree ());
                    }
                  else QRGutils.debug ("Librarian.makepopmenu", "cat=" + ontology);
                  }
                };
              t.start ();
              }
            catch (Exception e1) { }
            }
          });
        
        result.add (help);
        }
      }
    return result;
    }

  /// Right click shows the popup menu; left click on a model offers to open it.

  public void mousePressed (MouseEvent e) {
    JTree tree = (JTree) e.getSource ();
    // Row and path are looked up in selectedTree rather than in the event's source; both are the
    // same tree when the tab under the pointer is the selected one.
    int selRow = selectedTree().getRowForLocation (e.getX (), e.getY ());
    TreePath selPath = selectedTree().getPathForLocation (e.getX (), e.getY ());
    // Setting the path fires valueChanged before the rest of this method runs; a click on empty
    // space passes null and clears the selection.
    tree.setSelectionPath (selPath);
    TreeNode node = (TreeNode) ((JTree) e.getSource ()).getLastSelectedPathComponent ();
    // getRowForLocation returns -1 when no row is under the pointer, and only single presses are
    // handled.
    if (selRow != -1) {
      if (e.getClickCount () == 1) {
        if (node != null) {
          if (QRGutils.isRightClick (e)) 
            makepopmenu (node, selPath, tree).show (tree, e.getX (), e.getY ());
          else {
            // A saved model in My Models is a definition that knows its file.
            if (node instanceof Model || (node instanceof Definition && !((Definition) node).getString ("LIBPATH").equals (""))) {
              VModelStatusBar.showText (((Definition) node).getString ("NOTES"));
              int choice = JOptionPane.showConfirmDialog (null, 
                "Do you want to open " + ((Definition) node).name () + "?"); 
              // showConfirmDialog returns YES_OPTION, which equals OK_OPTION (both 0), so Yes
              // opens; No and Cancel fall to the else branch.
              if (choice == JOptionPane.OK_OPTION) {
                // A Model object is added to the controller directly, while other definitions are
                // loaded from their LIBPATH file; the tree selection is cleared afterwards.
                if (node instanceof Model) ((Classroom) controller ()).add ((Model) node);
                else ((Classroom) controller ()).load (((Definition) node).getString ("LIBPATH"));
                selectedDefinition ((Definition) node);
                selectedTree ().clearSelection ();
                }
              else {
                // Declining acts like a plain selection: the model pane selection is cleared, the
                // definition is selected and its documentation is shown.
                if (controller () != null) {
                  if (controller ().selectedWindow () != null) {
                    if (controller ().selectedWindow ().modelPane () != null)
                      controller ().selectedWindow ().modelPane ().deselectAll ();
                    }
                  } 
                selectedDefinition ((Definition) node);
                VModelStatusBar.showText (((Definition) node).documentation ());
                }
              }
            }
          }
        }
      }
    }
  
  /**
   * These MouseListener methods do nothing; all mouse handling happens in mousePressed.
   */
  public void mouseEntered (MouseEvent e) {
    }
  
  public void mouseExited (MouseEvent e) {
    }

  public void mouseClicked (MouseEvent e) {
    }   
  
  public void mouseReleased (MouseEvent e) {
    }

  public Librarian () {
    super (new BorderLayout ());
    // Registers this instance as self before any other setup, so code reached through the static
    // accessors can find it.
    self (this);
    
    // Border colors
    libraryButton ().setBackground (QRGconstants.DARKGREY);
    setBackground (QRGconstants.DARKERGREY);
    libraryButtonPanel ().setBackground (QRGconstants.DARKERGREY);
   
    libraryEditButton ().setIcon (ImageCache.getImage ("edit.gif"));
    libraryNewEntityButton ().setIcon (ImageCache.getImage ("newEntity.gif"));
    libraryNewProcessButton ().setIcon (ImageCache.getImage ("newProcess.gif"));
    libraryNewModelButton ().setIcon (ImageCache.getImage ("newModel.gif"));
    
    
    // Edit Selected and New Model form the top row, and New Process and New Entity the bottom row,
    // inside libraryButtonPanel.
    libraryButtonPanelTop ().add (libraryEditButton ());
    libraryButtonPanelTop ().add (libraryNewModelButton ());
    libraryButtonPanelBottom ().add (libraryNewProcessButton ());
    libraryButtonPanelBottom ().add (libraryNewEntityButton ());
    libraryButtonPanel ().add (libraryButtonPanelTop (), BorderLayout.NORTH);
    libraryButtonPanel ().add (libraryButtonPanelBottom (), 
      BorderLayout.SOUTH);
    libraryTabPanel ().addChangeListener (this);
    add (libraryTabPanel (), BorderLayout.CENTER);
    // Edit Selected starts disabled until selectedDefinition receives a non-null definition.
    libraryEditButton ().setEnabled (false);
    }
    

  public Librarian (boolean sound) {
    this ();
    // Sound is set after the main constructor has run, so only this constructor turns sounds on.
    sound (sound);
    }
    
    
  ///// INNER CLASS OntologyRenderer to draw Ontologies and Definitions with their icons.

  public static class OntologyRenderer extends DefaultTreeCellRenderer { 
    
    public Component getTreeCellRendererComponent (JTree tree, 
                                                   Object value,
                                                   boolean selected, 
                                                   boolean expanded,
                                                   boolean leaf, int row,
                                                   boolean hasFocus) { 
    // One renderer component is reused for every row, so each branch below resets the tooltip and,
    // where it applies, the icon.
    Component result = super.getTreeCellRendererComponent
      (tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof Ontology) {
      String iconName = ((Ontology) value).icon ();
      // An empty icon name keeps the default icon; otherwise icon(expanded) chooses the variant
      // for the current state, and a null from the cache also leaves the default.
      if (!iconName.equals ("")) {
        iconName = ((Ontology) value).icon (expanded);
        ImageIcon iconImage = ImageCache.getImage (iconName);
        if (iconImage != null) setIcon (ImageCache.getImage (iconName));
        }
    
      setToolTipText (null);
      } 
    else if (value instanceof Definition) {	
      Definition element = (Definition) value; 
      // A Definition shows its type as the tooltip and its own icon from the cache.
      setToolTipText (element.type ());
      setIcon (ImageCache.getImage (element.icon ()));
      }
    else {
      setToolTipText (null);
      }  
    // The result is the renderer set up by super, with the icon and tooltip changes above applied
    // to it.
    return result;
    }
  }

  }
