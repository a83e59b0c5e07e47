package edu.prinotra.vmodel.controllers.classic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JRadioButtonMenuItem;

/**
 * <p>A model in the VModel is a complete representation of a system's
 * structure and behavior.  This interface specifies the "frame"
 * that contains a model when it is "clicked" upon in the Project outline.</p>
 */

public interface VModelFrame {

  ////////////////////////////////////////////////////////////////////////////////
  // Instance Variables
  ////////////////////////////////////////////////////////////////////////////////
  //
    //// system
    /**
     * The VModel system from which the frame was created.
     */
    VModel system = null;
    /**
     * Fields declared in an interface are implicitly public static final constants and are always
     * null; each implementing class keeps its own state behind these accessors.
     */
    public VModel system();
    public VModel system(VModel newSystem);


    //// peer
    /**
     * The VModelModel that this external model is a peer to.
     */
    VModelModel peer = null;
    /**
     * Setters return the value they were given, as every accessor pair in this package does.
     */
    public VModelModel peer();
    public VModelModel peer(VModelModel newPeer);


    //// menuitem
    /**
     * The menu item associated to this pane.
     */
     JRadioButtonMenuItem menuitem = null;
     public JRadioButtonMenuItem menuitem();
     public JRadioButtonMenuItem menuitem(JRadioButtonMenuItem newItem);


    //// selectedOntology
    /**
     * The Ontology currently selected in this model's frame.
     */
     Object selectedOntology = null;
     public Object selectedOntology();
     public Object selectedOntology(Object ontology);


    //// modelPeer
    /**
     * The pane for containing the External Model PeerModel.
     */
    VModelPeerModel modelPeer = null;
    public VModelPeerModel modelPeer();
    public VModelPeerModel modelPeer(VModelPeerModel newModelPeer);


    //// selectedElements
    /**
     * The collection of selected elements in this model's frame.
     */
     Vector selectedElements = null;
     public Vector selectedElements();
     public Vector selectedElements(Vector elements);


  ////////////////////////////////////////////////////////////////////////////////
  // Method Definitions
  ////////////////////////////////////////////////////////////////////////////////
  //
      //// print()
      /**
       * Print the model.
       */
      public void print(Graphics g);
      /**
       * External model frames are top-level windows and always report false here.
       */
      public boolean isIcon();

      public void setIcon(boolean icon) throws PropertyVetoException;

      public void select(boolean selected);

      /**
       * Implementations return an int status; the external model frame always returns 0 after
       * disposing.
       */
      public int close();
      public void dispose();

      public int getX();
      public int getY();

      public Dimension getSize();

      public void setTitle(String title);
      
  ///////////////////////////////////////////////////////
  // Method for Problem Statement
      public boolean showProblemStatement();
      public boolean showProblemStatement(boolean state);

      public void hideProblemStatement();
      public boolean dirty();
      /**
       * Implementations update the window title to show the dirty state and then pass the flag on
       * to the model.
       */
      public boolean dirty(boolean dirt);


      /**
       * The external model frame ignores this call.
       */
      public void setMaximum(boolean maximum) throws PropertyVetoException;


  ////
  ////// Window method definitions
  ////
      public void setVisible(boolean visible);
      /**
       * These match the window methods of AWT and Swing, so a JFrame subclass meets them through
       * its inherited methods.
       */
      public void show();
      public void validate();
      public void reshape(int x, int y, int width, int height);
      public void repaint();
}
