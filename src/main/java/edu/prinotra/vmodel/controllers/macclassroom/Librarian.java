package edu.prinotra.vmodel.controllers.macclassroom;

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
import java.util.Vector;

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

public class Librarian extends JPanel implements VModelConstants, ChangeListener, TreeSelectionListener, MouseListener
{

	protected JToolBar toolbar = new JToolBar();
	
	/**
	 * Button to select the Library
	 */
	protected JToggleButton libraryButton =  new JToggleButton("Library", ImageCache.getImage("iconmodelopen.gif"));
	public JToggleButton libraryButton() { return libraryButton; } 
	
	/**
	 * Tabbed Pane to display the contents of the library
	 */
	protected static JTabbedPane libraryTabPanel = new JTabbedPane();
	static public JTabbedPane libraryTabPanel() {return libraryTabPanel;}
	static public JTabbedPane libraryTabPanel(JTabbedPane j) {libraryTabPanel = j; return j;}
	
	/**
	 * Scroll Pane to allow the Tree to scroll
	 */
	protected JScrollPane libraryScrollPanel = new JScrollPane();
	public JScrollPane libraryScrollPanel() {return libraryScrollPanel;}
	public JScrollPane libraryScrollPanel(JScrollPane j) {libraryScrollPanel = j; return j;}
	
	/**
	 * Tree to display the contents of our library
	 */
	protected static JTree libraryJTree = new JTree();
	static public JTree libraryJTree() {return libraryJTree;}
	static public JTree libraryJTree(JTree j) {libraryJTree = j; return j;}
	
	/**
	 * Panel to hold the library buttons
	 */
	protected JPanel libraryButtonPanel = new JPanel(new BorderLayout());
	public JPanel libraryButtonPanel() {return libraryButtonPanel;}
	public JPanel libraryButtonPanel(JPanel j) {libraryButtonPanel = j; return j;}
	
	/**
	 * Panel to hold the top row of buttons in the library button panel
	 */
	protected JPanel libraryButtonPanelTop = new JPanel(new GridBagLayout());
	public JPanel libraryButtonPanelTop() {return libraryButtonPanelTop;}
	public JPanel libraryButtonPanelTop(JPanel j) {libraryButtonPanelTop = j; return j;}

	/**
	 * Panel to hold the bottom row of buttons in the library button panel
	 */
	protected JPanel libraryButtonPanelBottom = new JPanel(new GridBagLayout());
	public JPanel libraryButtonPanelBottom() {return libraryButtonPanelBottom;}
	public JPanel libraryButtonPanelBottom(JPanel j) {libraryButtonPanelBottom = j; return j;}

		
	/**
	 * Button to edit the selected model or entity
	 */
	protected static JButton libraryEditButton = new JButton("Edit Selected");
	static public JButton libraryEditButton() {return libraryEditButton;}
	public JButton libraryEditButton(JButton j) {libraryEditButton = j; return j;}
	
	/**
	 * Button to create a new entity
	 */
	protected JButton libraryNewEntityButton = new JButton("New Entity");
	public JButton libraryNewEntityButton() {return libraryNewEntityButton;}
	public JButton libraryNewEntityButton(JButton j) {libraryNewEntityButton = j; return j;}
	
	/**
	 * Button to create a new process
	 */
	protected JButton libraryNewProcessButton = new JButton("New Process");
	public JButton libraryNewProcessButton() {return libraryNewProcessButton;}
	public JButton libraryNewProcessButton(JButton j) {libraryNewProcessButton = j; return j;}
	
	/**
	 * Button to create a new model
	 */
	protected JButton libraryNewModelButton = new JButton("New Model");
	public JButton libraryNewModelButton() {return libraryNewModelButton;}
	public JButton libraryNewModelButton(JButton j) {libraryNewModelButton = j; return j;}
	
	/**
	 * Renderer for the tree that displays the icons for the library objects
	 */
	protected static OntologyRenderer libraryRenderer = new OntologyRenderer(); 
	static public OntologyRenderer libraryRenderer() {return libraryRenderer;}
	static public OntologyRenderer libraryRenderer(OntologyRenderer l) {libraryRenderer = l; return l;}
	
	/**
	 * The ontology associated with the tree being displayed
	 */
	protected static Ontology selectedOntology = null;
	static public Ontology selectedOntology() {return selectedOntology;}
	public Ontology selectedOntology(Ontology o) {selectedOntology = o; return o;}
	
	

	/**
	 * This casts the global VModel controller to this package's Controller, so it fails if a
	 * different controller type is installed.
	 */
	static public Controller controller() 
	{
		Controller result = null;
		result = (Controller)VModel.controller();
		return result;
	}
	
	
	/**
	 * The selected Definition
	 */
	protected static Definition selectedDefinition = null;
	static public Definition selectedDefinition() {return selectedDefinition;}
	/**
	 * The controller is told about the new selection first, then the edit button is enabled only
	 * for a non-null definition, and finally the static field is stored.
	 */
	static public Definition selectedDefinition(Definition e) {
		
		// This throws if no controller is set, because controller() can return null.
		controller().selectedDefinition(e);
		
		/*
		 * if e is not null, enable the edit button
		 */
		if (e != null) {libraryEditButton().setEnabled(true);}
		/*
		 * if e is null, disable the edit button
		 */
		else {libraryEditButton().setEnabled(false);}
		selectedDefinition = e; 
		return e;
	}
	
	/**
	 * Flag to activate sound
	 */
	protected boolean sound = false;
	public boolean sound() {return sound;}
	public boolean sound(boolean b) {sound = b; return b;}
	
	public void playButtonSound()
	{
		// Sounds play only when the sound flag is on, and it is off by default.
		if (sound()) {SoundCache.playSound("Kachunk.au");}
	}
	
	public void playTabSound()
	{
		if (sound()) {SoundCache.playSound("click1.au");}
	}
	
	/**
	 * Keep all the ontologies in one big list
	 */
	static public Ontology uberlibrary = null;
	/**
	 * The shared ontology is created lazily on first use. Every tree added through add() also
	 * registers its ontology here.
	 */
	static public Ontology uberlibrary() {if (uberlibrary == null) {uberlibrary = new Ontology();} return uberlibrary;}
	
	/**
	 * Configure a tree
	 * @param o
	 * @return JTree
	 */
	public JTree add(Ontology o)
	{
		JScrollPane pane = new JScrollPane();
		JTree tree = new JTree();
		tree.setCellRenderer(libraryRenderer());
		tree.setModel(o);
		tree.setRootVisible(false);
		tree.setScrollsOnExpand(false);
		tree.setEditable(false);
		tree.setShowsRootHandles(true);
		// Single selection matches the rest of the class, which reads only one path and one node
		// from each event.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		pane.setViewportView(tree);
		libraryTabPanel().add(pane,o.name());
		uberlibrary().add(o);
		expandTree(tree);
		return tree;
	}
	
	/**
	 * Expand the tree to fully show it
	 * @param tree
	 */
    public static void expandTree( JTree tree)
    {
    	if (tree != null) {
    		int row = 0;
    		int rowCount = tree.getRowCount();
    		// Expanding a row adds its children as new rows below it, so the row count grows while
    		// we expand. Each pass expands only the rows found by the previous pass, and the loop
    		// stops when a pass adds no new rows. For example, 3 top rows expanding to 7 rows
    		// means the next pass expands rows 3 to 6.
    		while (row < rowCount) {
    			int i = 0;
    			for (i= row; i < rowCount; i++) {
    				tree.expandRow(i);
    			}
    			row = rowCount;
    			rowCount = tree.getRowCount();
    		}
    	}
    }
        
	
	static public Librarian self = null;
	static public Librarian self() {return self;}
	static public Librarian self(Librarian s) {self = s; return s;}
	
	/*
	 * Do whatever button used to respond to selection
	 */
	public void doButton()
	{
		libraryButton().doClick();
	}
	
	
	/** 
	 * The tree that we are currently displaying
	 */
	static protected JTree selectedTree = null;
	static public JTree selectedTree() {return selectedTree;}
	public JTree selectedTree(JTree t) {selectedTree = t; return t;}
	
    /**
     * Called when the selected tab changes
     */
    public void stateChanged(ChangeEvent e) 
    {
        // This assumes each tab holds a JScrollPane whose view is a JTree, which is how add()
        // builds tabs. Any other kind of tab component will cause a ClassCastException.
        JTabbedPane tabs = (JTabbedPane)e.getSource();
       /*
        * Get the selected tab.  
        * It should be a scroll pane.
        */
        JScrollPane scroll = (JScrollPane)tabs.getSelectedComponent();
        if (scroll != null) {
        	/*
        	 * ask the scroll pane for tree
        	 */
        	JTree tree = (JTree)scroll.getViewport().getView();
        	/*
        	 * Get the model and make sure it is an ontology
        	 */
        	TreeModel model = (TreeModel)tree.getModel();
        	// selectedTree is updated only for trees backed by an Ontology. If the model is
        	// anything else, the ontology is cleared but the previously selected tree is kept.
        	if (model instanceof Ontology) {
        		playTabSound();
        		selectedTree(tree);
        		selectedOntology((Ontology)model);
        	}
        	else {selectedOntology(null);}
        }
        else {selectedOntology(null);}
        
	}

    
    /**
	 * Called when a new thing is selected in a tree
	 */
	public void valueChanged(TreeSelectionEvent e) 
	{	      
        /*
         * get the tree that we selected something in
         * and the current selection
         */
		JTree tree = (JTree)e.getSource();
        TreePath path = (TreePath)e.getPath();
        
        /*
         * find the last component in that path
         */
        TreeNode node = (TreeNode)path.getPathComponent(path.getPathCount() - 1);
        
        /*
         * Get the model associated with this selectedTree
         */
        TreeModel model = (TreeModel)tree.getModel();
        boolean flag = true;
        if (model instanceof Ontology) {
        	Ontology ontology = (Ontology)model;
        	/**
        	 * If node is a definition...
        	 */
        	if (node != null && node instanceof Definition && ! (selectedDefinition() == node)) {
        		/*
        		 * if it is a model, don't select it here
        		 */
        		if (((Definition)node).typep("MODEL")) {flag = false;}
        		if (flag) {
        			/*
        			 * deselect any entity in the model pane
        			 */
        			if (controller() != null) {
        				if (controller().selectedWindow() != null) {
        					if (controller().selectedWindow().modelPane() != null) {
        						controller().selectedWindow().modelPane().deselectAll();
        					}
        				}
        			}
        			selectedDefinition((Definition)node);	        			    
        			/*
        			 * Load the status bar with the help for this definition
        			 */
        			VModelStatusBar.showText(((Definition)node).documentation());
        		}
              
        	}
        	else {
        		selectedDefinition(null);
        		
        		/*
        		 * Load the status bar with the help for this definition
        		 */
        		if (node instanceof Ontology) {
        			VModelStatusBar.showText(((Ontology)node).documentation());
        		}
        		
        	}
     	}
	}

	/*
	 * Make a menu for display when a right click happens on the given JTree and path
	 */
	public JPopupMenu makepopmenu(TreeNode n, TreePath p, JTree jt)
	{ 
		// The node is copied into a final local so the anonymous listeners can capture it.
		final TreeNode node = n; 
		JPopupMenu result = new JPopupMenu(node.toString());
		/*
		 * if the node is a category, then offer to open the help page
		 */
		if (node instanceof Ontology.Category) {
			final Ontology.Category def = (Ontology.Category)node;
			
			/*
			 * help item
			 */
			JMenuItem help = new JMenuItem("Help");
			help.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					try
					{
						// Do the work in its own thread rather than on the event dispatch thread.
			    		Thread t = new Thread()
			    		{
			    			public void run()
			    			{
								controller().browser().setTitle("VModel Help: "+def.name());
								controller().browser().setSize(700,300);
								controller().browser().gotoPage(QRGutils.QRGroot() +"resources/help/", def.helpURL());
			    			}
			    		};
			    		
			    		t.start();
					}
					catch (Exception exc) {}
				}
			});
			result.add(help);
		
		}
		// A node can get both "Open Model" and "Help" items, because these checks are independent
		// ifs and not else-ifs.
		if (node instanceof Model ||
				(node instanceof Definition &&
				((Definition)node).getString("NAME").equalsIgnoreCase(((Definition)node).getString("FILE"))))	{
			final Definition def = (Definition)node;
			/*
			 * open model item
			 */
			JMenuItem help = new JMenuItem("Open Model");
			help.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					try
					{
						
			    		Thread t = new Thread()
			    		{
			    			public void run()
			    			{
			    				/*
			   			        * Make a new model in the editor window
			   			        */
			    				Model mdl = controller().makeModel();
			    				mdl.plist(mdl.copyKeyValuePairs(def).plist());
			    				mdl.connections(new Vector());
			    				mdl.connectors(new Vector());
			    				mdl.removeKey("CHILDINSTANCES"); 
			    				mdl.removeKey("PARENTINSTANCES"); 
			    				mdl.removeKey("INPUTS"); 
			    				mdl.removeKey("OUTPUTS"); 
			    				mdl.removeKey("CAUSALINPUTS"); 
			    				mdl.removeKey("CAUSALOUTPUTS");
			    				controller().addDefinition(mdl, def);
			    				mdl.set("SAVEDONCE",true);
			    				
			    				
			    			}
			    		};
			    		
			    		// run here, on the event thread, as File>Open does: the new ModelFrame reads
			    		// the name and target after the saved keys are copied in
			    		t.run();
					}
					catch (Exception exc) {}
				}
			});
			result.add(help);
		
		}
		/*
		 * if the node is a definition, then offer to open the help page
		 */
		if (node instanceof Definition) {
			final Definition def = (Definition)node;
			
			/*
			 * Help item, if not suppressed
			 */
			if (!def.getBoolean("NOONTHELP")) {
				JMenuItem help = new JMenuItem("Help");
				help.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						try
						{
							Thread t = new Thread()
				    		{
				    			public void run()
				    			{
									controller().browser().setTitle("VModel Help: "+def.name());
									controller().browser().setSize(700,300);
									controller().browser().gotoPage(QRGutils.QRGroot() +"resources/help/", def.helpURL());
				    			}
				    		};
				    		
				    		t.start();
						}
						catch (Exception exc) {}
					}
				});
				result.add(help);
			}
					
			/*
			 * delete item, if deletable
			 */
			if (def.getBoolean("ONTDELETABLE")) {
				final TreePath selpath = p;
				final JTree seltree = jt;
				JMenuItem help = new JMenuItem("Delete");
				help.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						try
						{
							Thread t = new Thread()
				    		{
				    			public void run()
				    			{
				    				// The catalog is chosen by the first matching type, in order.
				    				// Any Definition that is not a process, substance, multiple
				    				// thing, thing, model or attribute falls to myEntities, so the
				    				// myLibrary branch is reached only if def is not a Definition.
				    				Ontology ontology = null;
				    	        	/*
      		    	        	 * based on the type of the def, figure out what catalog we want to edit
      		    	        	 */
      		    	            if (def.typep("PROCESS")) {ontology = ((MacClassroom)controller()).myProcesses();}
      		    	            else if (def.typep("SUBSTANCE")) {ontology =((MacClassroom) controller()).mySubstances();}
      		    	            else if (def.typep("MULTIPLETHING")) {ontology = ((MacClassroom)controller()).myMultipleThings();}
      		    	            else if (def.typep("THING")) {ontology = ((MacClassroom)controller()).myThings();}
      		    	            else if (def.typep("MODEL")) {ontology = ((MacClassroom)controller()).myModels();}
      		    	            else if (def.typep("ATTRIBUTE")) {ontology = ((MacClassroom)controller()).myAttributes();}
      		    	            else if (def instanceof Definition) {ontology = ((MacClassroom)controller()).myEntities();}
      		    	            else {ontology = ((MacClassroom)controller()).myLibrary();}
      		    	            // A group is filed on myEntities whatever the type of its first element.
      		    	            if (((MacClassroom)controller()).myEntities().elements().contains(def)) {ontology = ((MacClassroom)controller()).myEntities();}
      		    	            // The definition is removed from both the shared library and its
      		    	            // own catalog before the views are reloaded. The trees are then
      		    	            // re-expanded because a reload collapses them.
      		    	            if (ontology != null) {
      		    	            	uberlibrary().remove(def);
    	    	            		ontology.remove(def);
   		    	            		seltree.removeSelectionPath(selpath);
      		    	            	uberlibrary().reload(ontology);
          	    	            	expandTree(selectedTree());
         	    	            	((MacClassroom)controller()).myLibrary().reload(ontology);
          	    	            	expandTree(selectedTree());
          	    	            	expandTree(libraryJTree());
      		    	            }
      		    	            else {QRGutils.debug("Librarian.makepopmenu","cat="+ontology);}

				    			}
				    		};
				    		
				    		t.start();
						}
						catch (Exception exc) {}
					}
				});
				result.add(help);

			}
		
		}
		return result;
	
	}
	
	
	/**
	 * When the mouse button is pressed on our tree											
	 */
	public void mousePressed(final MouseEvent e)
	{
		JTree tree = (JTree)e.getSource();
        // The row and path are read from selectedTree(), not from the tree that sent the event.
        // The two differ only if the click lands on a tree other than the one whose tab was last
        // selected.
        int selRow = selectedTree().getRowForLocation(e.getX(), e.getY());
        TreePath selPath = selectedTree().getPathForLocation(e.getX(), e.getY());
        // Mouse-pressed is handled here instead of waiting for the selection listener, so a right
        // click also moves the selection before the popup menu is built for that node.
        tree.setSelectionPath(selPath);
	
        /*
         * get the selected node
         */
		final TreeNode node = (TreeNode)(((JTree)e.getSource()).getLastSelectedPathComponent());
		/**
		 * if the click was on a row of the tree and was a single click
		 */
		if (selRow != -1) {
			if(e.getClickCount() == 1) {
				/*
				 * if the click was on a node that is defined as a legal place to click
				 */
				if (node != null) {
					if ( QRGutils.isRightClick(e) ){
						makepopmenu(node, selPath, tree).show(tree,e.getX(), e.getY());
					}
					/*
					 * if the thing the user selected is a model or a model at top level, 
					 * offer to open it
					 */
					else if (node instanceof Model ||
							(node instanceof Definition &&
							((Definition)node).getString("NAME").equalsIgnoreCase(((Definition)node).getString("FILE"))))						{
						/*
						 * Load the status bar with the notes for this definition
						 */
						VModelStatusBar.showText(((Definition)node).getString("NOTES"));
						int choice = JOptionPane.showConfirmDialog(null,"Do you want to open "+ ((Definition)node).name()+ "?");
						if (choice == JOptionPane.YES_OPTION) {
				            /*
				             * Make a new model in the editor window
				             */
							Model result = controller().makeModel();
							// The model starts as a copy of the library definition's key-value
							// pairs. The connections, connectors and instance and input/output
							// keys are then cleared, so the opened copy shares no wiring with the
							// library entry.
							result.plist(result.copyKeyValuePairs((Definition)node).plist());
							result.connections(new Vector());
							result.connectors(new Vector());
							result.removeKey("CHILDINSTANCES"); 
							result.removeKey("PARENTINSTANCES"); 
							result.removeKey("INPUTS"); 
							result.removeKey("OUTPUTS"); 
							result.removeKey("CAUSALINPUTS"); 
							result.removeKey("CAUSALOUTPUTS"); 
							controller().addDefinition(result, (Definition)node);
							// SAVEDONCE is set only after addDefinition, so the flag lands on the
							// model after it has been placed in the editor.
							result.set("SAVEDONCE",true);
							selectedDefinition((Definition)node);
							// The tree selection is cleared after opening, so pressing the same
							// row again runs this path once more.
							selectedTree().clearSelection();
						}

						/*
						 * else treat the selected node 
						 * as a regular library item
						 */
						else {
							/*
							 * deselect any entity in the model pane
							 */
							if (controller() != null) {
								if (controller().selectedWindow() != null) {
									if (controller().selectedWindow().modelPane() != null) {
										controller().selectedWindow().modelPane().deselectAll();
									}
								}
							}
							selectedDefinition((Definition)node);	        			    

							/*
							 * Load the status bar with the help for this definition
							 */
							VModelStatusBar.showText(((Definition)node).documentation());

						}

					}
				}
		    }
			else if (e.getClickCount() == 2) {}
			else {e.getClickCount();}
		}

	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Renderer for the Ontology JTrees.  
	 * It displays icons for the ontology objects in the tree
	 */
	public static class OntologyRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * Get the icon for an ontology object.
		 * Definitions will use the icon associated with the definition, if any.
		 */
		public Component getTreeCellRendererComponent (JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// The default renderer sets the label and colors first, and the icon and tooltip are
			// then overridden by node kind.
			Component result = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof Ontology)
			{
				String iconName = ((Ontology)value).icon();
				// An empty icon name keeps the default folder icon. Otherwise the icon is chosen
				// by the expanded state, and it is applied only if the image was found.
				if (!iconName.equals(""))
				{
					iconName = ((Ontology)value).icon(expanded);
					ImageIcon iconImage = ImageCache.getImage(iconName);
					if (iconImage != null) {
						setIcon(ImageCache.getImage(iconName));
					}
				}
				setToolTipText(null);
			}
			else if (value instanceof Definition)
			{
				Definition element = (Definition)value;
				setToolTipText(element.type());
				setIcon(ImageCache.getImage(element.icon()));
			}
			else
			{
				setToolTipText(null);
			}
			return result;
		}
	}
	
	/**
	 * Build the Librarian Panel
	 */
	public Librarian()
	{
		super(new BorderLayout());
		/*
		 * Save ourself
		 */
		self(this);
		
		libraryButton().setBackground(QRGconstants.DARKGREY);
		setBackground(QRGconstants.DARKERGREY);
		libraryButtonPanel().setBackground(QRGconstants.DARKERGREY);
	
		
		/*
		 * Set the icons in the buttons
		 */
		libraryEditButton().setIcon(ImageCache.getImage("edit.gif"));
		libraryNewEntityButton().setIcon(ImageCache.getImage("newEntity.gif"));
		libraryNewProcessButton().setIcon(ImageCache.getImage("newProcess.gif"));
		libraryNewModelButton().setIcon(ImageCache.getImage("newModel.gif"));
		
		/*
		 * Organize the buttons
		 */
		libraryButtonPanelTop().add(libraryEditButton());
		libraryButtonPanelTop().add(libraryNewModelButton());
		libraryButtonPanelBottom().add(libraryNewProcessButton());
		libraryButtonPanelBottom().add(libraryNewEntityButton());
		
		/*
		 * Organize the button panels into the button panel
		 */
		libraryButtonPanel().add(libraryButtonPanelTop(),BorderLayout.NORTH);
		libraryButtonPanel().add(libraryButtonPanelBottom(),BorderLayout.SOUTH);
	
		
		/*
		 * Set up the tabbed pane
		 */
		libraryTabPanel().addChangeListener(this);
		add(libraryTabPanel(),BorderLayout.CENTER);
		
		/*
		 * disable button at startup
		 */
		libraryEditButton().setEnabled(false);
		
	}
	
	public Librarian(boolean sound)
	{
		this();
		// Sound is set after the no-argument constructor, which leaves it false.
		sound(sound);
	}
	
}
