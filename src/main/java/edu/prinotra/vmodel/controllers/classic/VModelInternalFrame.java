/*
 * Swing internal frame that displays one VModelModel, with a VModelPeerModel editing view in the
 * centre and an editable problem-statement text area in a titled scroll pane above it. The frame
 * is its own listener for internal-frame, component and document events; edits to the problem text
 * are written back to the model and mark it dirty, which puts an asterisk before the title.
 * Closing goes through doDefaultCloseAction, which branches by platform, and through setClosed,
 * which can veto closing an unsaved model; internalFrameClosing then hands cleanup to VModelGUI.
 * Each frame also owns a radio menu item that select keeps in step.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Implements VModelFrame, the type ProblemStatementThread casts the selected model's peer to
 * before toggling the problem statement.
 */
public class VModelInternalFrame extends JInternalFrame 
implements VModelConstants, 
VModelFrame,
		       InternalFrameListener, 
		       ComponentListener,
		       DocumentListener {


    // protected instance control variables
    protected VModel system = null;
    /**
     * Each field here has a getter and a one-argument setter that stores the value and returns it,
     * so the constructor can set and read fields inline.
     */
    public VModel system() { return system;}
    public VModel system(VModel s) { system = s; return s;}
    
    protected VModelGUI gui = null;
    public VModelGUI gui() { return gui;}
    public VModelGUI gui(VModelGUI g) { gui = g; return g;}
    
    /**
     * The model shown by this frame; most methods dereference it without a null check, and the
     * constructor always sets it, creating a new model when none is passed.
     */
    protected VModelModel peer = null;
    public VModelModel peer() { return peer;}
    public VModelModel peer(VModelModel p) { peer = p; return p;}
    
    protected JRadioButtonMenuItem menuitem = null;
    public JRadioButtonMenuItem menuitem() { return menuitem;}
    public JRadioButtonMenuItem menuitem(JRadioButtonMenuItem m) { menuitem = m; return m;}
    
    protected Object selectedOntology = null;
    public Object selectedOntology() { return selectedOntology;}
    public Object selectedOntology(Object o) { selectedOntology = o; return o;}
    
    /**
     * Editing view built in the constructor and added to the centre of the content pane.
     */
    protected VModelPeerModel modelPeer = null;
    public VModelPeerModel modelPeer() { return modelPeer;}
    public VModelPeerModel modelPeer(VModelPeerModel m) { modelPeer = m; return m;}
    
    protected Vector selectedElements = null;
    /**
     * Creates an empty Vector on first use, so this getter never returns null, even after
     * selectedElements(null).
     */
    public Vector selectedElements() {
    	if (selectedElements==null)
    		selectedElements(new Vector());
    	return selectedElements;
       	}
    public Vector selectedElements(Vector v)
    	{ selectedElements = v; return v;}
    
    
   
    
    
    public void repaint() { super.repaint();}
    
    
    /**
     * Revalidates after every bounds change so the model view and problem statement are laid out
     * for the new size; setTitle relies on this.
     */
    public void reshape(int x,int y,int w ,int h){
    	   super.reshape(x,y,w,h);
    	   invalidate();
    	   validate();
    } 
   	   
    /**
     * Same revalidation after maximising or restoring; a veto from the superclass propagates
     * before the layout is touched.
     */
    public void setMaximum(boolean b) throws PropertyVetoException{	
    	   super.setMaximum(b);
    	   invalidate();
    	   validate();
    	}
    
    
    public void setVisible(boolean b) {
    	super.setVisible(b);
    	}
    	
    public void show() 
    	{
    	super.show();
    	}

 	/**
 	 * Always reports not iconified, and setIcon below ignores requests, so this frame never turns
 	 * into an icon.
 	 */
 	public boolean isIcon() { return false;} 

    
    public void setIcon(boolean s) throws PropertyVetoException {
    	}
    	
     	    	    	
  	/**
  	 * Mirrors selection onto the window menu item, then shows the frame when selected or asks the
  	 * desktop manager to deactivate it otherwise; the cast needs the parent to be a JDesktopPane.
  	 */
  	public void select(boolean b) {  	          
	    QRGutils.debug("VModelInternalFrame", new StringBuffer("select b=").append(b).toString());
	    menuitem().setSelected(b);
	    if (b) {
		show();
	    }
	    else {
	      ((JDesktopPane) getParent()).getDesktopManager().deactivateFrame(this);
	    }
  	}

    /**
     * Disposes the frame and returns 0; the starting value of -1 is overwritten before any return.
     */
    public int close() { 
    	int result = -1;
      	dispose();
      	result=0;
      return result;
    }//end methods - close    

  	    	

    public void dispose() {
	super.dispose();		
    }
    public int getX() { return super.getX();}
    public int getY() { return super.getY();}
    public Dimension getSize() { return super.getSize();}
    
     /**
      * Reshapes to the current bounds after a title change, which through the reshape override
      * revalidates the frame.
      */
     public void setTitle(String title) {
	super.setTitle(title);
	reshape(getX(), getY(), getSize().width, getSize().height);
    }

  	public void validate() { super.validate(); }

        
     // Problem Statement methods and variables
     
     public JTextArea problemtext = null;
     /**
      * Scroll pane placed at North; its visibility is the shown or hidden state of the problem
      * statement.
      */
     public JScrollPane scrollproblemtext = null;
     public boolean problemstatementupdateFlag = false;
     public String originalProblemStatement = "";

     /**
      * Reads the state from the scroll pane's visibility, so it needs the constructor to have
      * built that pane.
      */
     public boolean showProblemStatement() { return scrollproblemtext.isVisible();}
     
     
     /**
      * Reloads the text from the model, sets visibility, records the state on the model under
      * SHOW-PROBLEM-STATEMENT, and returns the state passed in.
      */
     public boolean showProblemStatement(boolean state) {
     	//update problem statement text
     	problemtext.getDocument().removeDocumentListener(this);
     	// The document listener is removed just before and added back just after, so this reload
     	// does not reach textUpdate and mark the model dirty.
     	problemtext.setText(peer().problemStatement());
     	problemtext.getDocument().addDocumentListener(this);
     	
     	//show/hide problem statement
     	scrollproblemtext.setVisible(state);
     	peer().set("SHOW-PROBLEM-STATEMENT", state);
     	
     	//reshape internal frame
     	validate();
     	
     	return state;
     	
     	}//end method - showproblemstatement(boolean)

    /**
     * Unlike showProblemStatement(false), this hides the pane without reloading the text or
     * recording the state on the model.
     */
    public void hideProblemStatement() {
     	//hide problem statement
     	scrollproblemtext.setVisible(false);
     	
     	//reshape internal frame
     	validate();
    } 
   
     
     public boolean dirty() { return peer().dirty(); }
     /**
      * Retitles before updating the model: marking dirty adds the * prefix only on the
      * clean-to-dirty change, so repeated edits do not stack asterisks, while clearing always
      * restores the plain LABEL. Example: with LABEL Pump, the first edit gives *Pump, later edits
      * keep *Pump, and dirty(false) gives Pump again.
      */
     public boolean dirty(boolean dirt) {
     	String label = null;
     	if (dirt) {
     		if (!peer().dirty()) {
     			label = peer().modelElement().getString("LABEL");
     			setTitle(new StringBuffer("*").append(label).toString());
     		}
     	}
     	else {
     		setTitle(peer().modelElement().getString("LABEL"));
     	}

	     // The check above reads the model's previous state, so this update has to come last.
	     return peer.dirty(dirt);
     }
    public void savePrep() {
    }//end method - saveprep()
    
    	   
    /**
     * Paints white over the size of the CAD component pane and prints the pane, then for each
     * child reprints the pane clipped to the child's bounds and prints the child translated to its
     * own origin, so every element is drawn over the background at its position.
     */
    public void print(Graphics g) {
    	 VModelElement modelelement = peer().modelElement();
    	 VModelPeerModel modelpeer = (VModelPeerModel) modelelement.peer();
    	 VModelPeerElement child = null;

    	 //get parent pane 
    	 VModelCAD cad = modelpeer.cadPane();
    	 JPanel pane = cad.componentpane;
    
    		
    	 //paint white background
    	 JComponent panel = null;
    	 boolean opaque = false;
    	 Color color = null;
    	 g.setColor(QRGconstants.WHITE);
	 g.fillRect(0,0,pane.getSize().width,pane.getSize().height);
	 pane.print(g);


      // loop through components
       for (int i=0;i<pane.getComponentCount();i++) {
      	// The cast needs every component of the pane to be a VModelPeerElement, or printing stops
      	// with a ClassCastException.
      	child = (VModelPeerElement) pane.getComponent(i);
	// Example: a child at (40,25) sized 100 by 60 is first clipped to that rectangle in pane
	// coordinates, then after translating by (40,25) clipped to (0,0,100,60) in its own
	// coordinates.
	int x = child.getX();
	int y = child.getY();
	int w = child.getSize().width;
	int h = child.getSize().height;
	//clip to the element's bounds
	g.setClip(x,y,w,h);
     	pane.print(g);

	// translate to the element's origin
 	g.translate(x,y);
     	// The clip is set in the child's own coordinates after the translation; the translation is
     	// undone after printAll, so the next child's x and y, which are pane coordinates, land
     	// correctly.
     	g.setClip(0,0,w,h);
	color = child.getBackground();
     	opaque = child.isOpaque();

	//print element to graphics
	child.printAll(g);       
     	
     	//translate back
	g.translate(-x,-y);

       }//end for-loop
    }//end method - print()
    
	
    /**
     * On Macintosh, DO_NOTHING and HIDE both go through setClosed(true), so the unsaved-model
     * check can veto, and DISPOSE also disposes; a veto silently skips the rest. Elsewhere it
     * first fires INTERNAL_FRAME_CLOSING, which reaches internalFrameClosing, then acts on the
     * close operation. The constructor sets DO_NOTHING_ON_CLOSE, so by default Macintosh closes
     * through setClosed while other platforms only fire the closing event.
     */
    public void doDefaultCloseAction() {
	if (QRGutils.detectPlatform()==MACINTOSH) {
	switch(getDefaultCloseOperation()) {
	case DO_NOTHING_ON_CLOSE:
	case HIDE_ON_CLOSE:
	    try {
		setClosed(true);
	    }
	    catch (PropertyVetoException pve) {}
	    break;
	case DISPOSE_ON_CLOSE:
	    try {
		setClosed(true);
		dispose();
	    }
	    catch (PropertyVetoException pve) {}
	    break;
	}
	}
	else {
        fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSING);
          switch(getDefaultCloseOperation()) {
          case DO_NOTHING_ON_CLOSE:
              break;
          case HIDE_ON_CLOSE:
              setVisible(false);
              if (isSelected()) {
		  try {
		      setSelected(false);
		   }
                  catch (PropertyVetoException e) {}
                  }
              break;
          case DISPOSE_ON_CLOSE:
	      try {
                  // This path fires the vetoable change and sets isClosed directly instead of
                  // calling setClosed, so the unsaved-model prompt in setClosed is not shown here.
                  fireVetoableChange(IS_CLOSED_PROPERTY,
				     Boolean.FALSE,
				     Boolean.TRUE);
		  isClosed = true;
		  firePropertyChange(IS_CLOSED_PROPERTY,
				             Boolean.FALSE, 
				             Boolean.TRUE);
		  dispose();
	      } 
	      catch (PropertyVetoException pve) {}
		  break;
	}}
    } //end method - doDefaultCloseAction
    
    
    // vetoes closing an unsaved model unless the user confirms
    public void setClosed(boolean b) throws PropertyVetoException {
      // Because of short-circuiting, the dialog appears only when the model is dirty; any answer
      // but Yes, including dismissing the dialog, throws the veto and leaves the frame open.
      if ((peer().dirty()) && (JOptionPane.showConfirmDialog(null, new StringBuffer("The model, ").append(peer().getString("LABEL")).append(", has not been saved.\n Do you want to close it anyway?").toString(), "Alert! Model Not Saved.", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)) 
	 throw new PropertyVetoException("sorry", new PropertyChangeEvent(this,"sorry",this,this));
	else
	  super.setClosed(b); 
    }//end methods - setclosed
    
    


	//InternalFrameListener methods
    public void internalFrameOpened(InternalFrameEvent e) {
    	}

    /**
     * On Windows, the auxiliary cleanup runs only when gui.closeModel returns 0; on any other
     * platform closeModelAux runs directly.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
      if (QRGutils.detectPlatform()==WINDOWS) {
	  if (gui().closeModel(peer())==0)
	      gui().closeModelAux(peer());
      }
      else
	  gui().closeModelAux(peer());
    } 

    public void internalFrameClosed(InternalFrameEvent e) {}

    public void internalFrameIconified(InternalFrameEvent e) {}

    public void internalFrameDeiconified(InternalFrameEvent e) {}

    public void internalFrameActivated(InternalFrameEvent e) {
	// only select when this frame's model is not already the selected one
	if (gui().selectedModel()!=((VModelInternalFrame) e.getSource()).peer()) {
	    gui().select(this);
	}
    }// end method - internalFrameActivated()
    
    public void internalFrameDeactivated(InternalFrameEvent e) {}



    //ComponentListener methods         
    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentResized(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}

	
    /**
     * Order matters: gui is set first because system comes from it, the peer falls back to a new
     * VModelModel on that system, and the model element is read only once the peer exists. A
     * missing image falls back to vmodel2.gif and is written back to the model so later reads
     * agree.
     */
    public VModelInternalFrame(VModelGUI gui, VModelModel model, int x, int y, int width, int height) {           
      super("", true, true, true, true);
      ImageIcon image = null;
      VModelElement modelElement = null;

      //setup initial variables
      gui(gui);
      system(gui().system());
      peer(model);
      if (peer() == null)
        peer(new VModelModel(system()));
 
      
      modelElement = peer().modelElement();
       
      //set image icon to model
      image = gui().getImage(modelElement.getString("IMAGE"));
      if (image==null) {
        image = gui().getImage("vmodel2.gif");
        modelElement.set("IMAGE", "vmodel2.gif");
      }       
      
      //pass attributes to base class
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      setLocation(x, y);
      setSize(width,height);
      
      setFrameIcon(gui().getImage("vmodel.gif"));
      setTitle(peer().modelElement().getString("LABEL"));
      setClosable(true);


      // Built after setTitle, so the menu item takes the model's label as its text.
      menuitem(new ModelFrameMenuItem(gui, this, getTitle(), image));
      
      addInternalFrameListener(this);
      addKeyListener(gui());
      addComponentListener(this);	 
      
      //create model peer
      modelPeer(new VModelPeerModel(gui(), peer(), peer().modelElement()));
      modelPeer().displayMode(5);	      
      getContentPane().add(modelPeer(), "Center");	    

      //add problem statement
      problemtext = new JTextArea(peer().problemStatement());
      problemtext.setLineWrap(true);
      problemtext.setWrapStyleWord(true);	
      problemtext.setRows(4);
      // From here on, any edit to the text marks the model dirty through textUpdate.
      problemtext.getDocument().addDocumentListener(this);
      problemtext.setBackground(gui().preferences().getColor("COLOR"));      

      scrollproblemtext = new JScrollPane(problemtext, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollproblemtext.setBorder(new TitledBorder(new LineBorder(Color.black, 2), "Problem Statement"));
      scrollproblemtext.setOpaque(true);
      scrollproblemtext.setBackground(gui().preferences().getColor("COLOR"));
      getContentPane().add(scrollproblemtext, "North");

      show();

    }//end constructor     




    public void insertUpdate(DocumentEvent e) {
      //dirt overall
      textUpdate();
    }//end method - insertUpdate


    public void removeUpdate(DocumentEvent e) {
      //dirt overall
      textUpdate();	
    }//end method - removeUpdate

    public void changedUpdate(DocumentEvent e) {
      //dirt overall
      textUpdate();
    }//end method - changedUpdate   

    /**
     * Copies the whole text into the model on every change, then marks it dirty; dirty(true)
     * retitles only on the first change, so a run of keystrokes adds one asterisk.
     */
    public void textUpdate() {
      //dirt overall
      peer().problemStatement(problemtext.getText());
      dirty(true);
    }//end method - textUpdate     



 
 
}//end class
