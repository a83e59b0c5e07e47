package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>A model in the VModel is a complete representation of a system's
 * structure and behavior.  This class specifies the "frame"
 * that contains a model when it is "clicked" upon in the Project outline.</p>
 */
public class VModelExternalModelFrame extends JFrame implements VModelConstants, VModelFrame, WindowListener, DocumentListener {

  ////////////////////////////////////////////////////////////////////////////////
  // Instance Variables (required by VModelFrame)
  ////////////////////////////////////////////////////////////////////////////////
  //
    //// system
    /**
     * The VModel system from which the frame was created.
     */
    protected VModel system = null;
    public VModel system() { return system; }
    public VModel system(VModel newSystem) {
	system = newSystem;
	return newSystem;
    }


    //// gui
    /**
     * The VModelGUI from which the frame was created.
     */
    protected VModelGUI gui = null;
    public VModelGUI gui() { return gui; }
    public VModelGUI gui(VModelGUI newGui) {
        gui = newGui;
	return newGui;
    }


    //// peer
    /**
     * The VModelModel that this external model is a peer to.
     */
    protected VModelModel peer = null;
    public VModelModel peer() { return peer; }
    public VModelModel peer(VModelModel newPeer) {
	peer = newPeer;
	return newPeer;
    }


    //// menuitem
    /**
     * The menu item associated to this pane.
     */
    protected JRadioButtonMenuItem menuitem = null;
    public JRadioButtonMenuItem menuitem() { return menuitem; }
    public JRadioButtonMenuItem menuitem(JRadioButtonMenuItem newItem) {
        menuitem = newItem;
	return newItem;
    }


    //// selectedOntology
    /**
     * The Ontology currently selected in this model's frame.
     */
    protected Object selectedOntology = null;
    public Object selectedOntology() { return selectedOntology; }
    public Object selectedOntology(Object ontology) {
        selectedOntology = ontology;
	return ontology;
    }


    //// modelPeer
    /**
     * The pane for containing the External Model PeerModel.
     */
     protected VModelPeerModel modelPeer = null;
     public VModelPeerModel modelPeer() { return modelPeer; }
     public VModelPeerModel modelPeer(VModelPeerModel newModelPeer) {
         modelPeer = newModelPeer;
         return newModelPeer;
     }


    //// selectedElements
    /**
     * The collection of selected elements in this model's frame.
     */
    protected Vector selectedElements = null;
    public Vector selectedElements() {
        if (selectedElements == null) selectedElements(new Vector());
	return selectedElements;
    }
    public Vector selectedElements(Vector elements) {
        selectedElements = elements;
	return elements;
    }


  ////////////////////////////////////////////////////////////////////////////////
  // Method Definitions (required by VModelFrame)
  ////////////////////////////////////////////////////////////////////////////////
  //
    public void repaint() {
        super.repaint();
    }


    public boolean isIcon() { return false; }

    public void setIcon(boolean icon) throws PropertyVetoException { }


    public void select(boolean selected) {
        // Needs the menu item, which the constructor creates before the frame is shown.
        menuitem().setSelected(selected);
	if (selected) this.show();
    }


    public int close() {
        int result = -1;
        this.dispose();
        // Always reports 0 once dispose returns.
        result = 0;
        return result;
    }


    public int getX() {
        // Reads the position from getLocation, in screen coordinates for this top-level frame.
        return getLocation().x;
    }


    public int getY() {
        return getLocation().y;
    }

    public Dimension getSize() {
        return super.getSize();
    }


    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        // Invalidating before validating forces the content to lay out again at the new size.
        invalidate();
        validate();
    }


    public void setTitle(String title) {
        super.setTitle(title);
    }


    // problem statement
    public JTextArea problemtext = null;
    public JScrollPane scrollproblemtext = null;
    public boolean problemstatementupdateFlag = false;
    public String originalProblemStatement = "";


    /**
     * Needs the constructor to have built the scroll pane first, or this throws.
     */
    public boolean showProblemStatement() { return scrollproblemtext.isVisible(); }

    public boolean showProblemStatement(boolean state) {
	// The listener is detached while the text is reloaded, so showing or hiding the statement
	// does not mark the model dirty.
	problemtext.getDocument().removeDocumentListener(this);
	problemtext.setText(peer().problemStatement());
	problemtext.getDocument().addDocumentListener(this);
        scrollproblemtext.setVisible(state);
	// Stores the visibility in the model so it can be restored later.
	peer().set("SHOW-PROBLEM-STATEMENT", state);
        validate();
	return state;
    }


    public void hideProblemStatement() {
        scrollproblemtext.setVisible(false);
	validate();
    }


    public boolean dirty() { return peer().dirty(); }

    public boolean dirty(boolean dirt) {
	if (dirt) {
	    if (!peer().dirty()) {
		// The asterisk is added only when the model goes from clean to dirty, so repeated edits
		// never stack up asterisks.
		this.setTitle("*" + peer().modelElement().getString("LABEL"));
	    }
	}
	else this.setTitle(peer().modelElement().getString("LABEL"));
	// The title changes above read the old dirty state, so they must happen before the model's
	// flag is updated here.
	return peer.dirty(dirt);
    }


    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }


    public void show() {
	super.show();
    }

    public void setMaximum(boolean maximum) throws PropertyVetoException {
    }


    public void dispose() {
        super.dispose();
    }

    public void validate() {
	super.validate();
    }


    public void print(Graphics g) {
	VModelElement modelelement = peer().modelElement();
	// Assumes the model element's peer is a VModelPeerModel; any other peer type throws
	// ClassCastException.
	VModelPeerModel modelpeer = (VModelPeerModel) modelelement.peer();
	VModelPeerElement child = null;
	VModelCAD cad = modelpeer.cadPane();
	JPanel pane = cad.componentpane;


	JComponent panel = null;
	boolean opaque = false;
	Color color = null;
	// Paints a white background first so the printed area does not keep whatever the Graphics held
	// before.
	g.setColor(QRGconstants.WHITE);
	g.fillRect(0, 0, pane.getSize().width, pane.getSize().height);

	pane.print(g);



	// Loop through the Components in the cad
	for (int i = 0; i < pane.getComponentCount(); i++) {

	    // Get info about the child in the CAD panel
	    child = (VModelPeerElement) pane.getComponent(i);
	    // Every child of the CAD pane is cast to VModelPeerElement; any other kind of component
	    // makes printing throw.
	    int x = child.getX();
	    int y = child.getY();
	    int w = child.getSize().width;
	    int h = child.getSize().height;

	    // Set the g settings for composite elements
	    g.setClip(x, y, w, h);
	    // Prints the pane again, clipped to this child's bounds, so the area under the child is
	    // redrawn before the child is drawn on top.
	    pane.print(g);
	    // The child prints in its own coordinates, so the origin moves to its corner and the clip
	    // is reset to 0,0 to match.
	    g.translate(x, y);
	    g.setClip(0, 0, w, h);

	    // Save settings of child
	    color = child.getBackground();
	    opaque = child.isOpaque();

	    child.printAll(g);

	    // Undoes the translation so the next child's x and y are taken from the pane's origin
	    // again.
	    g.translate(-x, -y);
	}
    }

  ////////////////////////////////////////////////////////////////////////////////
  // Interface Definitions for WindowListener
  ////////////////////////////////////////////////////////////////////////////////
  //
      //// windowOpened()
      /**
       * Signals a window has been opened
       */
      public void windowOpened(WindowEvent e) {
      }

      //// windowClosing()
      /**
       * Signals a window is being closed and should be disposed of
       */
      public void windowClosing(WindowEvent e) {
          // The close decision is left to the GUI, which can check for unsaved changes; the frame
          // itself does nothing on close.
          gui().closeModel(peer());
      }

      //// windowClosed()
      /**
       * Signals that a window has been closed
       */
      public void windowClosed(WindowEvent e) {
      }

      //// windowIconified()
      /**
       * Signals the window has been iconfied
       */
      public void windowIconified(WindowEvent e) { }

      //// windowDeiconified()
      /**
       * Signals a window's deiconification
       */
      public void windowDeiconified(WindowEvent e) { }

      //// windowActivated()
      /**
       * Signals the window has just entered an activated state.
       */
    public void windowActivated(WindowEvent e) {
        if (QRGutils.detectPlatform() == MACINTOSH) {
            // Selects this frame only when the GUI does not already have its model selected, which
            // avoids selecting it again.
            if (gui().selectedModel() != ((VModelExternalModelFrame) e.getSource()).peer()) gui().select(this);

        }
    }

      //// windowDeactivated()
      /**
       * Signals that the window has been deactivated
       */
      public void windowDeactivated(WindowEvent e) { }


  ////////////////////////////////////////////////////////////////////////////////
  // Method Definitions
  ////////////////////////////////////////////////////////////////////////////////
  //
      //// constructor
      /**
       * Constructor for the VModelFrame for an external model.
       *
       * @param gui		the VModelGUI creating the model frame
       * @param model		the VModelModel shown in the model frame
       * @param x		the x-position of the model frame
       * @param y		the y-positon of the model frame
       * @param width		the width of the model frame
       * @param height		the height of the model frame
       */
      public VModelExternalModelFrame(VModelGUI gui, VModelModel model, int x, int y, int width, int height) {
	  super();
	  // Set the instance variables
	  gui(gui);
	  // The GUI must be set first, since the system is read from it.
	  system(gui().system());
	  // hook up the model peer
	  peer(model);

	  // Size the window
	  setLocation(x, y);
          // Location and size are set before the content is added; the frame is shown only at the
          // end of construction.
          setSize(width, height);

	  // Set the title of the window
	  this.setTitle(peer().modelElement().getString("LABEL"));
          // Create the menu item
          menuitem(new ModelFrameMenuItem(gui(), this, this.getTitle(),  gui().getImage(peer().modelElement().getString("GRAPHIC"))));
	  // Key presses in this frame go to the GUI, as they do in the other model frames.
	  addKeyListener(gui());

      //// Set up the modelframe
      //
          // Register as window listener
          this.addWindowListener(this);
          // Tell the window not to dispose of itself because the
	  // gui().closeModel() method needs to check for saved changes
	  this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
          // Create the window contents
          this.getContentPane().setLayout(new BorderLayout());
          // Add the peer to the content page
	  modelPeer(new VModelPeerModel(gui(), peer(), peer().modelElement()));

          // The peer pane is shown in display mode 5.
          modelPeer().displayMode(5);
	  this.getContentPane().add(modelPeer(), BorderLayout.CENTER);


	  // problem statement
	  problemtext= new JTextArea(peer().problemStatement());
	  problemtext.setLineWrap(true);
	  problemtext.setWrapStyleWord(true);
	  problemtext.setRows(4);
	  // The listener is attached after the text is filled in, so the initial text does not mark
	  // the model dirty.
	  problemtext.getDocument().addDocumentListener(this);
	  problemtext.setBackground(gui().preferences().getColor("COLOR"));
	  // Horizontal scrolling is turned off because lines wrap at word boundaries.
	  scrollproblemtext = new JScrollPane(problemtext, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	  scrollproblemtext.setBorder(new TitledBorder(new LineBorder(Color.black, 2), "Problem Statement"));
	  scrollproblemtext.setOpaque(true);
	  scrollproblemtext.setBackground(gui().preferences().getColor("COLOR"));
	  // The problem statement sits above the model pane and starts out visible.
	  this.getContentPane().add(scrollproblemtext, BorderLayout.NORTH);
	  // Show the frame
          this.show();
    }


  ///////////////////////////////////////////////////////////////////////////////
  ////  DocumentListener Defintions
  ///////////////////////////////////////////////////////////////////////////////

      /**
       * Notifies this DocumentListener of an insertion of information into the document model.
       */
      public void insertUpdate(DocumentEvent dee) {
	  // Each insertion, removal or attribute change copies the whole text into the model.
	  textUpdate();
      }

      /**
       * Notifies this DocumentListener of a removal of information from the document model.
       */
      public void removeUpdate(DocumentEvent dee) {
	  textUpdate();
      }

      /**
       * Notifies this DocumentListener of an attribute change in the document model.
       */
      public void changedUpdate(DocumentEvent dee) {
	  textUpdate();
      }

      /***
        * Store the edited problem statement in the model and mark it dirty.
        */
      public void textUpdate() {
	  // The full text replaces the model's statement on every keystroke, then the frame is marked
	  // dirty.
	  peer().problemStatement(problemtext.getText());
	  dirty(true);
      }
}
