/*
 * Wraps each element of an ontology hierarchy in Swing views: a toolbar button, a menu or menu
 * item, a tree node and a right-click popup. The four-argument constructor recurses over the
 * element's elements, creating one child object per element and linking it through add, so tree
 * nodes, tree paths and menus mirror the element hierarchy. Top-level objects also own a JTree
 * placed in a tab of a static tabbed pane, plus a button on the top toolbar. Static fields hold
 * one selection shared by every tree. modeChange walks the hierarchy, enabling, showing or hiding
 * each view according to the element's MODE string.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as its own ActionListener for buttons and leaf menu items, and as MouseListener for its
 * tree; only mousePressed does any work.
 */
public class VModelPeerOntology implements VModelConstants, MouseListener, ActionListener {
  protected VModel system = null;
  /**
   * Accessors follow one pattern throughout: the no-argument form reads, and the one-argument form
   * assigns and returns the value, which allows chained calls such as
   * this.menuitem(...).addActionListener(this).
   */
  public VModel system () { return this.system; }
  public VModel system (VModel s) { this.system = s; return this.system; }
  
  protected VModelGUI gui = null;
  public VModelGUI gui () { return this.gui; }
  public VModelGUI gui (VModelGUI g) { this.gui = g; return this.gui; }
  
  /**
   * The element this object presents; the four-argument constructor also sets the element's
   * back-reference to this object.
   */
  protected VModelElement peer = null;
  public VModelElement peer () { return this.peer; }
  public VModelElement peer (VModelElement p) { this.peer = p; return this.peer; }
  
  /**
   * Built at the end of the four-argument constructor; it always holds Help, preceded by Open as
   * Model for MODEL and GROUP elements.
   */
  protected JPopupMenu ontologyRightClickMenu = null;
  public JPopupMenu ontologyRightClickMenu() { return ontologyRightClickMenu; }
  public JPopupMenu ontologyRightClickMenu(JPopupMenu m) { ontologyRightClickMenu = m; return ontologyRightClickMenu; }
  
  protected String label = null;
  /**
   * Computed once and cached: ALIAS first, then LABEL, then TYPE, skipping null or empty values.
   * Example: ALIAS "" and LABEL "???" yields TYPE. Without a peer the cache holds "???". Later
   * element changes are not seen unless label(null) resets the cache.
   */
  public String label () {
    if (this.label == null) {
      if (this.peer() != null) {
        this.label = this.peer().getString("ALIAS");
        if (this.label == null || this.label.equals("")) {
          this.label = (String)this.peer().get("LABEL");
          // "???" counts as no label, so the TYPE fallback below applies.
          if (this.label != null && this.label.equalsIgnoreCase("???"))
            this.label = null;
        }
        if (this.label == null || this.label.equals(""))
          this.label = this.peer().getString("TYPE");
      } else this.label("???");
    }
    return this.label;
  }
  public String label (String l) { this.label = l; return this.label; }
  
  protected ImageIcon image = null;
  public ImageIcon image () { return this.image; }
  public ImageIcon image (ImageIcon i) { this.image = i; return this.image; }
  
  /**
   * Text and icon come from the owner's label and image at construction time, so the owner's image
   * must be set first. Key events are forwarded to the GUI object.
   */
  public static class PeerButton extends JButton {
    protected VModelPeerOntology data;
    public VModelPeerOntology data () { return this.data; }
    public VModelPeerOntology data (VModelPeerOntology d) { this.data = d; return this.data; }
    
    public PeerButton (VModelPeerOntology data) {
      super (data.label(), data.image());
      this.data = null;
      this.data (data);
      this.addKeyListener(data.system().gui());
      return;
    }
  } // PeerButton subclass
  
  protected PeerButton button = null;
  public PeerButton button () { return this.button; }
  public PeerButton button (PeerButton b) { this.button = b; return this.button; }

  /**
   * Used for elements that end up with children, so makeMenu can nest submenus into it; no action
   * listener is attached to it.
   */
  public static class PeerMenu extends JMenu {
    protected VModelPeerOntology data;
    public VModelPeerOntology data () { return this.data; }
    public VModelPeerOntology data (VModelPeerOntology d) { this.data = d; return this.data; }

    public PeerMenu (VModelPeerOntology data) {
      super (data.label());
      this.data = null;
      this.data(data);
      this.setIcon(data.image());
      return;
    }
    
  } // PeerMenu subclass
  
  /**
   * Used for leaf elements; the four-argument constructor registers the owner as its action
   * listener.
   */
  public static class PeerMenuItem extends JMenuItem {
    protected VModelPeerOntology data;
    public VModelPeerOntology data () { return this.data; }
    public VModelPeerOntology data (VModelPeerOntology d) { this.data = d; return this.data; }

    public PeerMenuItem (VModelPeerOntology data) {
      super (data.label(), data.image());
      this.data = null;
      this.data(data);
      return;
    }
    
  } // PeerMenuItem subclass
  
  protected JMenuItem menuitem = null;
  public JMenuItem menuitem () { return this.menuitem; }
  public JMenuItem menuitem (JMenuItem m) { this.menuitem = m; return this.menuitem; }

  /**
   * The node's user object is the label string, so the tree shows the label text; data gives the
   * renderer and mouse handler access to the owner.
   */
  public static class PeerTreeNode extends DefaultMutableTreeNode {
    protected VModelPeerOntology data;
    public VModelPeerOntology data () { return this.data; }
    public VModelPeerOntology data (VModelPeerOntology d) { this.data = d; return this.data; }

    public PeerTreeNode (VModelPeerOntology data) {
      super (data.label());
      this.data = null;
      this.data(data);
      return;
    }
    
  } // PeerTreeNode subclass
    
  /**
   * Inner rather than static so it can reach the outer object's GUI for the fallback icon. It
   * casts every value to PeerTreeNode, so only such nodes may be placed in these trees.
   */
  public class PeerTreeRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, hasFocus);
      PeerTreeNode node = (PeerTreeNode)value;
      String tag = node.data().peer().tag;
      ImageIcon graphicIcon = node.data().image();
      this.setToolTipText(node.data().peer().getString("TYPE"));
      // Elements without their own image fall back to the default vmodel2.gif icon.
      if (graphicIcon != null) {
        this.setIcon(graphicIcon);
      } else this.setIcon(VModelPeerOntology.this.system().gui().getImage("vmodel2.gif"));
      return this;
    }
  } // PeerTreeRenderer subclass
  
  protected PeerTreeNode treenode = null;
  public PeerTreeNode treenode () { return this.treenode; }
  public PeerTreeNode treenode (PeerTreeNode n) { this.treenode = n; return this.treenode; }
  
  /**
   * Null marks a top-level ontology; this decides the toolbar in modeChange and whether the tree
   * path starts a new root.
   */
  protected VModelPeerOntology parent = null;
  public VModelPeerOntology parent () { return this.parent; }
  public VModelPeerOntology parent (VModelPeerOntology p) { this.parent = p; return this.parent; }
  
  /**
   * Created lazily; holds the child objects in the same order as the element's elements.
   */
  protected Vector children = null;
  public Vector children () { if (this.children==null) this.children(new Vector()); return this.children; }
  public Vector children (Vector c) { this.children = c; return this.children; }
  
  // FOR CONVENIENCE, USE A PREDEFINED VECTOR TO HOLD ALL THE PEER ONTOLOGIES
  protected static Vector allPeerOntologies = null;
  /**
   * The two-argument constructor appends every instance here, children included; nothing shown
   * removes entries.
   */
  public static Vector allPeerOntologies () { if (allPeerOntologies==null) allPeerOntologies(new Vector()); return allPeerOntologies; }
  public static Vector allPeerOntologies(Vector a) { allPeerOntologies = a; return allPeerOntologies; }
  
  /**
   * Children copy their parent's reference in the four-argument constructor.
   */
  protected JTree tree = null;
  public JTree tree () { return this.tree; }
  public JTree tree (JTree t) { this.tree = t; return this.tree; }
  
  protected DefaultTreeModel treemodel = null;
  public DefaultTreeModel treemodel () { return this.treemodel; }
  public DefaultTreeModel treemodel (DefaultTreeModel t) { this.treemodel = t; return this.treemodel; }
  
  /**
   * A root's path is just its own node; add gives each child its parent's path plus the child
   * node. A missing path can be filled in later by mousePressed.
   */
  protected TreePath treepath = null;
  public TreePath treepath () { return this.treepath; }
  public TreePath treepath (TreePath t) { this.treepath = t; return this.treepath; }
  
  protected JScrollPane treepane = null;
  public JScrollPane treepane () { return this.treepane; }
  public JScrollPane treepane (JScrollPane t) { this.treepane = t; return this.treepane; }
  
  /**
   * Stays -1 for children; only the three-argument constructor gives an object a tab, and
   * modeChange skips the tab while this is -1.
   */
  protected int tabindex = -1;
  public int tabindex () { return this.tabindex; }
  public int tabindex (int t) { this.tabindex = t; return this.tabindex; }
  
  protected static JTabbedPane tabpane = null;
  /**
   * One tabbed pane is shared by all top-level ontologies, one tab each.
   */
  public static JTabbedPane tabpane () { if (tabpane==null) tabpane(new JTabbedPane()); return tabpane; }
  public static JTabbedPane tabpane (JTabbedPane t) { tabpane = t; return tabpane; }

  // NOW MAINTAIN DATA STRUCTURES FOR CONVENIENCE FOR POPUP MENU AND SELECTIONS
  protected static VModelElement selectedOntology = null;
  public static VModelElement selectedOntology () { return selectedOntology; }
  public static VModelElement selectedOntology (VModelElement o) { selectedOntology = o; return selectedOntology; }
  
  protected static VModelPeerOntology selectedPeer = null;
  public static VModelPeerOntology selectedPeer () { return selectedPeer; }
  /**
   * The lookup runs only when a different non-null peer is chosen. A non-FILE peer selects its own
   * element. A FILE peer is matched by tag and LABEL in the objects, groups and models libraries,
   * in that order, and the first hit wins. Null clears both selections.
   */
  public static VModelPeerOntology selectedPeer (VModelPeerOntology p) {
    // A PEER TAGGED FILE IS RESOLVED TO THE MATCHING ELEMENT IN THE LIBRARY ONTOLOGIES
    VModelElement e = null;
    VModelElement t = null;
    VModelElement ontology = null;
    if (p != null && selectedPeer != p) {
      e = p.peer();
      // e is overwritten by lookup results, while t keeps the original element for the tag and
      // LABEL used in each search.
      t = p.peer();
      if (e.typep("FILE")) {
        ontology = VModelOntology.find("OBJECTS-ONTOLOGY-LIBRARY");
        // If the objects library is not found, e still holds the file element, which is not null,
        // so the groups and models libraries are not searched and the file itself becomes the
        // selected ontology.
        if (ontology != null) e = VModelOntology.find(ontology, t.tag(), t.getString("LABEL"));
        if (e == null) { // FILE IN MY OBJECTS LIBRARY TAKES PRIORITY ...
          ontology = VModelOntology.find("GROUPS-ONTOLOGY-LIBRARY");
          if (ontology != null) e = VModelOntology.find(ontology, t.tag(), t.getString("LABEL")); // IN GROUP LIBRARY
        }
        if (e == null) {
          ontology = VModelOntology.find("MODELS-ONTOLOGY-LIBRARY");
          if (ontology != null) e = VModelOntology.find(ontology, t.tag(), t.getString("LABEL")); // IN MODELS LIBRARY
        }
      }
      selectedOntology(e);
    }
    if (p == null) selectedOntology(null);
    selectedPeer = p;
    return selectedPeer;
  } // END selectedPeer(VModelPeerOntology p)
  
  protected static JTree selectedTree = null;
  public static JTree selectedTree () { return selectedTree; }
  public static JTree selectedTree (JTree t) {
    // Selecting a tree also selects the peer of its last selected node. Switching to a different
    // tree clears the previous tree's selection, so at most one tree shows a selection.
    if (t != null && t.getLastSelectedPathComponent() != null)
      selectedPeer(((PeerTreeNode)t.getLastSelectedPathComponent()).data());
    if (t == null) selectedPeer(null);
    if (selectedTree != null && selectedTree != t) selectedTree.clearSelection();
    selectedTree = t;
    return selectedTree;
  }
  
  protected static JToolBar toolbarOntologies = null;
  /**
   * Holds the buttons of child elements typed ONTOLOGY.
   */
  public static JToolBar toolbarOntologies () { if (toolbarOntologies==null) toolbarOntologies(new JToolBar()); return toolbarOntologies; }
  public static JToolBar toolbarOntologies (JToolBar t) { toolbarOntologies = t; return toolbarOntologies; }
    
  protected static JToolBar toolbarTopOntologies = null;
  /**
   * Holds the buttons of top-level ontologies.
   */
  public static JToolBar toolbarTopOntologies () {
    if (toolbarTopOntologies==null) toolbarTopOntologies(new JToolBar());
    return toolbarTopOntologies;
  }
  public static JToolBar toolbarTopOntologies (JToolBar t) { toolbarTopOntologies = t; return toolbarTopOntologies; }
    
  // THIS FUNCTION IS CALLED AS PART OF THE MODE CHANGE FROM THE HIGHER LEVEL CALLER
  public void modeChange (String mode) {
    // The flag decides, for this object, whether its tab is enabled, its button is shown, and
    // whether the button is added to or removed from its toolbar.
    boolean flag = this.isMode(mode);
    if (this.tabindex() > -1) this.tabpane().setEnabledAt(this.tabindex(), flag);
    if (this.button() != null) {
      this.button().setEnabled(flag);
      this.button().setVisible(flag);
      if (this.parent() == null) {
        if (flag) this.toolbarTopOntologies().add(this.button());
        else this.toolbarTopOntologies().remove(this.button());
      } else {
    	// Only ONTOLOGY children ever have a toolbar place; other children's buttons are just
    	// enabled or hidden.
    	if (this.peer().typep("ONTOLOGY")) {
    		if (flag) this.toolbarOntologies().add(this.button());
    		else this.toolbarOntologies().remove(this.button());
    }
      }
    }
    if (this.menuitem() != null) this.menuitem().setEnabled(flag);
    if (this.tree() != null) this.tree().setEnabled(flag);
    // Runs whatever the flag is, so a mode change always clears the global selection if it rests
    // on this peer.
    if (this == this.selectedPeer()) this.selectedTree(null);
    for (int i = 0; i < this.children().size(); i++) {
      ((VModelPeerOntology)this.children().elementAt(i)).modeChange(mode);
    }
    // Only the root revalidates the two toolbars, once after the whole subtree has changed them.
    if (this.parent() == null) {
      this.toolbarOntologies().invalidate();
      this.toolbarOntologies().validate();
      this.toolbarTopOntologies().invalidate();
      this.toolbarTopOntologies().validate();
    }
  } // END modeChange(String mode)

  // SLOWLY, BUILD THE ENTIRE HIERARCHY TO BE NAVIGATED BY THE ONTOLOGY POPUP MENU AND TREE
  public void add (VModelPeerOntology child) {
    // The child's tree node must already exist; the four-argument constructor creates it before
    // calling here. The child's path extends this object's path, so a parent without a path leaves
    // its children without one.
    this.children().addElement(child);
    if (this.treenode() != null) this.treenode().add(child.treenode());
    if (this.treepath() != null) child.treepath(this.treepath().pathByAddingChild(child.treenode()));
    return;
  }

  // THIS IS THE FUNCTION THAT ACTUALLY QUESTIONS THE PEER ONTOLOGY
  // TO SEE IF IT SHOULD BE ACTIVE IN THE GIVEN MODE ...
  public boolean isMode (String mode) {
    boolean result = false;
    // Plain substring tests on MODE, which must not be null. Example: MODE "BUILD RUN" with mode
    // "RUN" gives true, and any MODE containing "ALL" matches every mode.
    String modes = this.peer().getString("MODE");
    result = ((modes.indexOf(mode) > -1) || (modes.indexOf("ALL") > -1));
    return result;
  }
  
  public void expandTree(JTree tree) {
    if (tree != null) {
      int rows = tree.getRowCount();
      int i = 0;
      // KEEP EXPANDING UNTIL NO NEW ROWS APPEAR
      for (int back = 0; back < rows; back = rows, rows = tree.getRowCount()) {
        for (i = back; i < rows; i++) tree.expandRow(i);
      }
      return;
    }
  }

  public void expandNode(JTree tree, PeerTreeNode node) {
    if (tree != null) {
      // Opens two levels only, the node and each direct child, using the tree paths stored on the
      // owners.
      tree.expandPath(node.data().treepath());
      for (int i = 0; i < node.data().children().size(); i++) {
        tree.expandPath(((VModelPeerOntology)node.data().children().elementAt(i)).treepath());
      }
      return;
    }
  }
  
  // RECURSIVELY MAKE THE POPUP MENU
  public JMenuItem makeMenu () {
    // On a PeerMenu, add dispatches to JMenu.add, which puts the child's item into the submenu;
    // leaves have no children, so they return their own item unchanged.
    for (int i = 0; i < this.children().size(); i++) {
      this.menuitem().add(((VModelPeerOntology)this.children().elementAt(i)).makeMenu());
    }
    return this.menuitem();
  }
    
  public void popupMenu () {
    try {
      // The popup is built and shown on the calling thread, the Swing event thread.
      Thread t = new Thread() {
        public void run () {
          JPopupMenu menu = new JPopupMenu(VModelPeerOntology.this.label());
          for (int i = 0; i < VModelPeerOntology.this.children().size(); i++) {
            menu.add(((VModelPeerOntology)VModelPeerOntology.this.children().elementAt(i)).makeMenu());
          }
          // The popup lists the children's menus and opens at the top-left corner of this object's
          // button.
          menu.show(VModelPeerOntology.this.button(), 0, 0);
        }
      };
      t.run();
    } catch (Exception e) {QRGutils.debug("VModelPeerOntology", ("popupMenu e="+e)); e.printStackTrace();}
  }
  
  public void actionPerformed(ActionEvent ev) {
	final ActionEvent e = ev;
    try {
      Thread t = new Thread() {
        public void run () {
          // A button opens the popup of the object that owns the button, found through the
          // button's data.
          if (e.getSource() instanceof PeerButton) {
            ((PeerButton)e.getSource()).data().popupMenu();
          } else if (e.getSource() instanceof PeerMenuItem) {
            PeerMenuItem node = (PeerMenuItem)e.getSource();
            if (node.data() != null) QRGutils.debug("VModelPeerOntology", ("actionPerformed e="+node.data().peer().tag()));
            if (node != null) {
              if (node.data() != null) {
            	  // Only a MODEL tag asks for confirmation and, on Yes, loads the element as a
            	  // model.
            	  if (node.data().peer().tag().equalsIgnoreCase("MODEL")) {
                	  int choice = JOptionPane.showConfirmDialog(VModelPeerOntology.this.system().gui().frame(), "Do you want to open "+node.data().label()+"?");
                	  if (choice == JOptionPane.YES_OPTION) {
                		  VModelPeerOntology.this.system().gui().loadModel(node.data().peer());
                	  }

                  }
              }
              // ONTOLOGY items only navigate; any other item clears the tree selection, becomes
              // the global selected peer and shows its label and DESCRIPTION in the status bar.
              if (node.data() != null && !node.data().peer().tag().equalsIgnoreCase("ONTOLOGY")) {
                if (VModelPeerOntology.selectedTree() != null) VModelPeerOntology.selectedTree().clearSelection();
                VModelPeerOntology.selectedPeer(node.data());
                VModelPeerOntology.this.system().gui().statusbar(node.data().label()+": "+node.data().peer().get("DESCRIPTION"));
              }
            }
          }
        }
      };
      t.run();
    } catch (Exception ex) {QRGutils.debug("VModelPeerOntology", ("popupMenu e="+ex)); ex.printStackTrace();}
  }  
  
  public void mouseClicked (MouseEvent e) {}
  public void mouseEntered (MouseEvent e) {}
  public void mouseExited (MouseEvent e) {}
  public void mousePressed (MouseEvent e) {
	// The listener is registered only on the top-level object's own tree, so the field and the
	// event source are the same JTree here.
	int selRow = tree.getRowForLocation(e.getX(), e.getY());
	TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
	JTree tree = (JTree)e.getSource();
    // A press outside any row passes a null path, which clears the selection, and selRow is then
    // -1, so nothing else runs.
    tree.setSelectionPath(selPath);
	PeerTreeNode node = (PeerTreeNode)((JTree)e.getSource()).getLastSelectedPathComponent();
	
    if(selRow != -1) {
      if(e.getClickCount() == 1) {
        if(node != null) {
          // A right click shows the node's own popup; the branches below still run for the same
          // press.
          if (QRGutils.isRightClick(e)) {
        	  QRGutils.debug("VModelPeerOntology", "peer="+node.data().peer());
        	  node.data().ontologyRightClickMenu().show(tree, e.getX(), e.getY());
          }
          // ONTOLOGY rows toggle open or closed and never stay selected; other rows become the
          // global selection through selectedTree.
          if (node.data().peer().tag().equalsIgnoreCase("ONTOLOGY")) {
            if(((JTree)e.getSource()).isCollapsed(selRow))
              this.expandNode((JTree)e.getSource(), node);
            else ((JTree)e.getSource()).collapsePath(selPath);
            this.system().gui().statusbar(node.data().label()+": "+node.data().peer().get("DESCRIPTION"));
            ((JTree)e.getSource()).clearSelection();
          } else {
            VModelPeerOntology.selectedTree((JTree)e.getSource());
            ((JTree)e.getSource()).expandPath(selPath);
            this.system().gui().statusbar(node.data().label()+": "+node.data().peer().get("DESCRIPTION"));
          }
          // For ONTOLOGY rows the selection was just cleared, so this stores null.
          if (node.data().treepath() == null) node.data().treepath(this.tree().getSelectionPath());
        }
      }
      else if(e.getClickCount() == 2) {
        // double-click: nothing to do
      }
    }
  }
  public void mouseReleased (MouseEvent e) {}
  
  // EVERYTHING BEGINS WITH THE SYSTEM AND GUI ...
  public VModelPeerOntology (VModel system, VModelGUI gui) {
    this.system(system);
    this.gui(gui);
    // Every instance, at any depth, passes through here and is registered.
    VModelPeerOntology.allPeerOntologies().addElement(this);
    return;
  }
  
  // THIS IS THE TOP LEVEL CONSTRUCTOR FOR EACH OF THE ONTOLOGY IMAGES
  public VModelPeerOntology (VModel system, VModelGUI gui, VModelElement peer) {
    // The whole subtree is built first; the tree is created afterwards, so descendants copied a
    // null tree reference in their constructor.
    this(system, gui, peer, null);
    // With asksAllowsChildren set to true, the leaf icon depends on getAllowsChildren, which
    // DefaultMutableTreeNode leaves true, so every node is drawn as a folder.
    this.treemodel (new DefaultTreeModel(this.treenode(), true));
    this.tree (new JTree(this.treemodel()));
    this.tree().setCellRenderer(new PeerTreeRenderer());
    this.tree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // THIS NEEDS TO BE A SCROLL PANE
    this.treepane (new JScrollPane(this.tree()));
    this.treepane().addKeyListener(this.system().gui());
    this.treepane().setOpaque(false);
    this.tree().addMouseListener(this);
    this.tree().addKeyListener(this.system().gui());
    // The root node is hidden, so the root's children form the top rows of the tree.
    this.tree().setRootVisible(false);
    // The tab title uses the element's LABEL, not the cached label().
    if (this.image() == null)
      this.tabpane().add(this.peer().getString("LABEL"), this.treepane());
    else this.tabpane().addTab(this.peer().getString("LABEL"), this.image(), this.treepane());
    this.tabpane().addKeyListener(this.system().gui());
    // NOW THAT THE TAB PANE HAS THE TREE PANEL ON IT, CAN GET THE TABINDEX
    this.tabindex(this.tabpane().indexOfComponent(treepane()));
    // The preferred COLOR, or blue when none is set, marks both the button and the tab title of MY
    // LIBRARY.
    if (this.label().equalsIgnoreCase("MY LIBRARY")) {
      // USE THE PREFERRED COLOR IF ONE IS SET
      if (this.system().preferences().get("COLOR") != null) {
        this.button().setBackground(this.system().preferences().getColor("COLOR"));
        this.tabpane().setForegroundAt(this.tabindex(), this.system().preferences().getColor("COLOR"));
      } else {
        this.button().setBackground(QRGconstants.BLUE);
        this.tabpane().setForegroundAt(this.tabindex(), QRGconstants.BLUE);
      }
    }
    // The button becomes icon-only, 30 pixels wide at its preferred height, with the label moved
    // to the tooltip.
    this.button().setText(null); this.button().setToolTipText(this.label());
    this.button().setSize(30, this.button().getPreferredSize().height);
    this.button().setPreferredSize(this.button().getSize());
    this.toolbarTopOntologies().add(this.button());
    return;
  } // END VModelPeerOntology(VModel system, VModelGUI gui, VModelElement peer)

  // THIS IS THE ACTUAL CONSTRUCTOR THAT BUILDS BOTH INTERNAL AND CHILD ONTOLOGY IMAGES
  public VModelPeerOntology (VModel system, VModelGUI gui, VModelElement peer, VModelPeerOntology parent) {
    this (system, gui);
    // Links the element and this object both ways, so either can be reached from the other.
    this.peer(peer); this.peer().peer(this);
    this.parent(parent);
    // The child is appended to the parent's children by parent().add(this) below.
    if (this.peer() != null) {
      if (this.peer().get("GRAPHIC")!=null)
        this.image(this.system().gui().getImage(this.peer().getString("GRAPHIC")));
      else this.image(this.system().gui().getImage("vmodel2.gif"));
      // The image must be set before the button, the tree node and the menu item are made, because
      // their constructors read it.
      this.button(new PeerButton(this));
      this.button().addActionListener(this);
      this.treenode (new PeerTreeNode(this));
      // NOW THE TREEPATH FOR THE NEW NODE NEEDS TO BE BUILT ...
      if (this.parent() == null) this.treepath(new TreePath(this.treenode()));
      else {
        // Joining the parent before the recursion below gives this node its path before its own
        // children extend it.
        this.parent().add(this);
        // During construction of a hierarchy under the three-argument constructor, the root's tree
        // does not exist yet, so this copies null.
        this.tree(this.parent().tree());
        // Child ontologies get the same icon-only button as top-level ones; MY OBJECTS, MY GROUPS
        // and MY MODELS also take the preferred COLOR, or blue.
        if (this.peer().typep("ONTOLOGY")) { // ONLY DO THIS FOR THE POP UP BUTTONS - ONTOLOGIES - MY OBJECTS ETC.
          this.button().setText(null); this.button().setToolTipText(this.label());
          this.button().setSize(30, this.button().getPreferredSize().height);
          this.button().setPreferredSize(this.button().getSize());
          // Set colors for these
          if (this.label().equalsIgnoreCase("MY OBJECTS") || this.label().equalsIgnoreCase("MY GROUPS") || this.label().equalsIgnoreCase("MY MODELS")) {
            if (this.system().preferences().get("COLOR") != null)
              this.button().setBackground(this.system().preferences().getColor("COLOR"));
            else this.button().setBackground(QRGconstants.BLUE);
          }
          this.toolbarOntologies().add(this.button());
        }
      }
      for (int i = 0; i < this.peer().elements().size(); i++) {
        // Each child constructor adds itself to this object through parent().add, so the result is
        // not kept here.
        new VModelPeerOntology(this.system(), this.gui(), ((VModelElement)this.peer().elements().elementAt(i)), this);
      }
      // The menu kind can only be chosen after the recursion, once the number of children is
      // known; only leaves get this object as their action listener.
      if (this.children().size() != 0) this.menuitem (new PeerMenu(this));
      else this.menuitem(new PeerMenuItem(this)).addActionListener(this);
      
      // lastly the right click menu; models and groups can also be opened as a model
      this.ontologyRightClickMenu(new JPopupMenu(this.label()));
      if (this.peer().typep("MODEL") || this.peer().typep("GROUP")) {
    	  JMenuItem loadMenuItem = new JMenuItem("Open as Model");
    	  loadMenuItem.addActionListener(new ActionListener() {
    		  public void actionPerformed(ActionEvent ev) {
    			    final ActionEvent e = ev;
    			    try {
    			      Thread t = new Thread() {
    			        public void run () {
    			   	    	 VModelPeerOntology.this.gui().loadModel(VModelPeerOntology.this.peer());
    			        }
    			      };
    			      // start runs the load on a new thread, unlike the direct run calls in
    			      // popupMenu and actionPerformed.
    			      t.start();
    			    } catch (Exception exe) {  
    			    }
    			  }  

}); // SUBCLASS ACTION LISTENER POP UP MENU
          this.ontologyRightClickMenu().add(loadMenuItem);
      }

      // AND THEN HELP
      JMenuItem help = new JMenuItem("Help");
      help.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent ev) {
			    final ActionEvent e = ev;
			    try {
			      Thread t = new Thread() {
			        public void run () {
			        	VModelPeerOntology.this.gui().browser().setTitle("VModel Help: "+VModelPeerOntology.this.label());
						VModelPeerOntology.this.gui().browser().setSize(700, 300);
						// Opens the element's HELP-LINK page under the resources2/help/ folder of
						// the QRG root, in the GUI's browser sized 700 by 300.
						VModelPeerOntology.this.gui().browser().gotoPage (QRGutils.QRGroot() + "resources2/help/", VModelPeerOntology.this.peer().getString("HELP-LINK"));
			        }
			      };
			      t.start();
			    } catch (Exception exe) {  
			    }
			  }  

}); // SUBCLASS ACTION LISTENER POP UP MENU
          this.ontologyRightClickMenu().add(help);
  }
    return;
  }
  
} // VModelPeerOntology
