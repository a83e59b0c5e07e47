package edu.prinotra.vmodel.controllers.classic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The CAD view, implemented using Swing as a scrollable
 * layered pane placed in a JViewport - so scrollbars work.
 * The layers are a background panel, a page ruler panel and
 * the component panel holding the diagram elements.
 *
 */

public class VModelCAD extends JScrollPane implements VModelConstants, ComponentListener {

  /**
   * Inner class rendering a pale grid or page lines behind the components.
   *
   */
  
  static public class PageRulersPanel extends VModelPanel implements VModelConstants {
  
    private final VModelCAD cad;

    public void paint(Graphics g) {
      super.paint(g);
      int my = getSize().height;
      int mx = getSize().width;

      int page = 1;
      
      // A group view draws a white 10-pixel grid. Any other view draws page borders every 1024 by
      // 768 pixels, with numbered labels.
      if (cad.peer().tag().equalsIgnoreCase("GROUP")) {
      
        g.setColor(QRGconstants.WHITE);

        for (int j=0; j < cad.modelheight; j=j+10) {
          g.drawLine(0,j,mx,j);
        }

        for (int i=0; i < cad.modelwidth; i=i+10) {
          g.drawLine(i,0,i,my);
        }

        return;
        
      } else {
      
        g.setColor(new Color(180,250,250));

        for (int j=0; j < cad.modelheight; j=j+768) {
          g.drawLine(0,j,mx,j);
          }

          for (int i=0; i < cad.modelwidth; i=i+1024) {
            g.drawLine(i,0,i,my);
          }

          g.setColor(new Color(130,250,250));

          for (int j=0; j < cad.modelheight; j=j+768) {
            // Pages are numbered row by row, left to right: with a model two pages wide, the
            // second row begins at page 3.
            for (int i=0; i < cad.modelwidth; i=i+1024) {
              g.drawString(new StringBuffer("Page: ").append(page++).toString(), i+20,j+20);
          }
        }
      }
    }

  
    public PageRulersPanel(VModelCAD cad, VModelGUI gui) {
      super(gui);
      this.cad = cad;
    }


  } // end of class PageRulersPanel


  /**
   * Inner class holding every diagram element peer, handling the
   * mouse events for selecting and placing them.
   *
   */
  
  static public class ComponentPanel extends VModelPanel implements VModelConstants, MouseListener, MouseMotionListener {
  
    private final VModelCAD cad;

    public int clickx;
    public int clicky;
    public int dragx;
    public int dragy;
    public boolean dragging;
  
    public ComponentPanel(VModelCAD cad, VModelGUI gui) {
    
      super(gui);
    
      this.cad = cad;

      clickx = 0;
      clicky = 0;
      dragx = 0;
      dragy = 0;
      dragging = false;
      
      setOpaque(false);

      setLayout(null);

      this.addMouseListener(this);
      this.addMouseMotionListener(this);

/**
 * Add a peer for every element of the model. Peers of elements that
 * are not direct children of this view are hidden unless extended.
 */

      VModelElement element = null;
      Component elementPeer = null;
      // The model's own element gets no peer. Elements that are not direct children of this view's
      // element are added but hidden unless they are EXTENDED.
      for (int i=0; i < cad.model().allElements().size(); i++) {
        element = (VModelElement) cad.model().allElements().elementAt(i);
        if (element != cad.model().modelElement()) {
          elementPeer = cad.makePeer(element);
          if (elementPeer != null) {
            elementPeer.setSize(elementPeer.getPreferredSize().width, elementPeer.getPreferredSize().height);
            add(elementPeer);
            elementPeer.validate();
            if ((element.parent() != cad.peer()) && (!element.getBoolean("EXTENDED")))
              elementPeer.setVisible(false);      
          }
        }
      }
          
    } // end of constructor

    public boolean isFocusCycleRoot() {
      return true;
    }
    
/**
 * Find the group color of an element or null. The color is taken from
 * the "GROUPCOLOR" attribute of the nearest visible skinned ancestor.
 */    
    
   public Color getGroupColor(VModelElement e) {

     Color result = null;
     
     if (e == cad.model().modelElement()) {
       result = QRGconstants.GREEN;
     } else if ((e.peer() != null) && ((VModelPeerElement) e.peer()).isVisible() && e.getBoolean("SKINNED")) {
       result = e.getColor("GROUPCOLOR");
     } else if ((e.parent() != null)) {
       result = getGroupColor(e.parent());
     }
     return result;
      
   } // end of getGroupColor
    
/**
 * Return true if the element or one of its ancestors has a visible
 * peer and is skinned, false otherwise.
 */

   public boolean isSkinned(VModelElement e) {

     boolean result = false;

     if (e == cad.model().modelElement()) {
       result = false;
     } else if ((e.peer() != null) && ((VModelPeerElement) e.peer()).isVisible() && e.getBoolean("SKINNED")) {
        result = true;
     } else if (e.parent() != null) {
       result = isSkinned(e.parent());
     }
     return result;
       
   } // end of isSkinned

/**
 * Draw the group skins, the variable and bound markings and the
 * relationship lines behind the components.
 *
 */


    public void print(Graphics g) {
    
/**
 * Find the VModelPeerElement that matches each VModelElement, then
 * draw a box in the group color around skinned components and the
 * lines that connect them.
 *
 * VModelElement.ORIENTATION = NORTH || SOUTH || EAST || WEST
 * VModelElement.BOUND = boolean
 * VModelElement.VARIABLE = boolean
 */

      VModelPeerElement elementPeer = null;
      VModelPeerElement inputPeer = null;
      VModelPeerElement outputPeer = null;
      VModelElement element = null;
      VModelElement inputElement = null;
      VModelElement outputElement = null;
      VModelPeerMarker inputMarker = null;
      VModelPeerMarker outputMarker = null;
      int inx = 0;
      int iny = 0;
      int outx = 0;
      int outy = 0;
      int x1 = 0;
      int y1 = 0;
      int x2 = 0;
      int y2 = 0;
      int fx = 0;
      int fy = 0;
      int fw = 0;
      int fh = 0;
      int fx2 = 0;
      int fy2 = 0;
      boolean skinned = false;
      Color gcolor = QRGconstants.GREEN;
      Color vcolor = QRGconstants.GOLD;
      Color bcolor = QRGconstants.SLATEGREY;

      // gcolor was just set to green, so this test never changes it. The real fallback to green
      // happens inside the loop.
      if (gcolor == QRGconstants.BLACK) {
        gcolor = QRGconstants.GREEN;
      }
      
      boolean isV = false;
      boolean isB = false;
      Polygon poly = null;


/**
 * Find each element, and find the visible peer. Find all of the bindings
 * for that element and find the nearest visible peer for each binding
 * element, searching from the element towards the top.
 */

      for (int i=0; i < cad.model().allElements().size(); i++) {

        element = (VModelElement) cad.model().allElements().elementAt(i);
        elementPeer=null;
        if (element != cad.model().modelElement()) {
          elementPeer = (VModelPeerElement) element.peer();
        }

        if (elementPeer == null) {continue;}

        gcolor = getGroupColor(element);
        if ((gcolor == null) || (gcolor == QRGconstants.BLACK)) {
          gcolor = QRGconstants.GREEN;
        }

        fx = elementPeer.getLocation().x;
        fy = elementPeer.getLocation().y;
        fw = elementPeer.getSize().width;
        fh = elementPeer.getSize().height;
        fx2 = fx+fw;
        fy2 = fy+fh;
        skinned = isSkinned(element);

        // The skin is a 3-pixel margin drawn behind the component. Describers get rounded corners.
        if (skinned && elementPeer.isVisible()) {
          x1 = fx-3;
          y1 = fy-3;
          x2 = fw+6;
          y2 = fh+6;
          g.setColor(gcolor);
          if (elementPeer instanceof VModelPeerDescriber) {
            g.fillRoundRect(x1,y1,x2,y2,50,50);
          } else {
            g.fillRect(x1,y1,x2,y2);
          }
        }

        isV = element.getBoolean("VARIABLE");
        isB = element.getBoolean("BOUND");

        // Draw a nice diamond around each bound or variable object

        if (isV || isB) {

          // The diamond extends 5 pixels past the peer on each side. Its four points are the
          // midpoints of that enlarged box.
          x1 = fx-5;              // left X
          y1 = fy-5;              // top Y
          x2 = fw+10;             // width
          y2 = fh+10;             // height

          if (elementPeer.isVisible()) {

            poly = new Polygon();
            poly.addPoint(x1+(x2/2),y1);
            poly.addPoint(x1,       y1+(y2/2));
            poly.addPoint(x1+(x2/2),y1+y2);
            poly.addPoint(x1+x2,    y1+(y2/2));

            if (isV) {
              g.setColor(vcolor);
            } else {
              g.setColor(bcolor);
            }
            g.fillPolygon(poly);

            if (isV) {
              g.setColor(bcolor);
            } else {
              g.setColor(vcolor);
            }
            g.drawPolygon(poly);

            // Draw a line from each binding to this element
            
            if (isB) {
              try {
                for (int b=0; b<element.bindings().size(); b++) {
                  inputElement = (VModelElement) element.bindings().elementAt(b);
                  if (inputElement != null) {
                    inx = fx+(fw/2);
                    iny = fy+(fh/2);
                      inputPeer = (VModelPeerElement) inputElement.peer();
                      // The climb up from a binding stops at this view's element, so inputPeer may still
                      // be hidden or null when the loop ends. The check that follows covers the
                      // null case.
                      while ((inputPeer == null) || (!inputPeer.isVisible())) {
                        inputElement = inputElement.parent();
                        if (inputElement == cad.peer()) break;
                        inputPeer = (VModelPeerElement) inputElement.peer();
                      }
                      if (inputPeer != null) {
                        x1 = inputPeer.getLocation().x + (inputPeer.getSize().width / 2);
                        y1 = inputPeer.getLocation().y + (inputPeer.getSize().height / 2);
                      g.setColor(bcolor);
                      g.drawLine(x1-2,y1,inx-2,iny);
                      g.drawLine(x1+2,y1,inx+2,iny);
                      g.drawLine(x1,y1-2,inx,iny-2);
                      g.drawLine(x1,y1+2,inx,iny+2);
                      g.drawLine(x1-3,y1,inx-3,iny);
                      g.drawLine(x1+3,y1,inx+3,iny);
                      g.drawLine(x1,y1-3,inx,iny-3);
                      g.drawLine(x1,y1+3,inx,iny+3);
                      g.setColor(vcolor);
                      g.drawLine(x1,y1,inx,iny);
                      g.drawLine(x1-1,y1,inx-1,iny);
                      g.drawLine(x1+1,y1,inx+1,iny);
                      g.drawLine(x1,y1-1,inx,iny-1);
                      g.drawLine(x1,y1+1,inx,iny+1);

                    }

                  }

                } // end of loop over bindings

              } catch (Exception e) {};

            }
          }

        } // end of if isV || isB

      } // end of outer for loop


/**
 * For every relationship with a peer, draw the line to its input and
 * its output (or their markers, or their nearest visible ancestors).
 *
 */


    for (int i=0; i < cad.model().allElements().size(); i++) {

      element = (VModelElement) cad.model().allElements().elementAt(i);
      elementPeer = null;
      if (element != cad.model().modelElement()) {
        elementPeer = (VModelPeerElement) element.peer();
      }

      // only relationships are connected

      if (elementPeer != null && (elementPeer instanceof VModelPeerRelationship)) {
       
        VModelElement ancestor = element;
        Container ancestorPeer = elementPeer;
      
        // A relationship whose own peer is hidden is anchored to its nearest visible ancestor
        // instead.
        while ((ancestorPeer == null) || (!ancestorPeer.isVisible())) {
          ancestor = ancestor.parent();
          if ((ancestor == null) || (ancestor == cad.peer())) break;
          ancestorPeer = (VModelPeerElement) ancestor.peer();
        }

        if (ancestorPeer != null) {

          gcolor = getGroupColor(element);
          if ((gcolor == null) || (gcolor == QRGconstants.BLACK)) {
            gcolor = QRGconstants.GREEN;
          }
  
        fx = ancestorPeer.getLocation().x;
        fy = ancestorPeer.getLocation().y;
        fw = ancestorPeer.getSize().width;
        fh = ancestorPeer.getSize().height;
        fx2 = fx+fw;
        fy2 = fy+fh;
        skinned = isSkinned(element);

        g.setColor(element.getColor("COLOR"));

        try {

          inputElement = element.input();
          outputElement = element.output();

          inputMarker = ((VModelPeerRelationship) elementPeer).inputMarker();
          outputMarker = ((VModelPeerRelationship) elementPeer).outputMarker();

          // The line's endpoints depend on ORIENTATION. An input at NORTH sits on the bottom edge
          // and its output on the top edge, so the line runs upward. If the peer is hidden, both
          // ends sit at the centre.
          if (!elementPeer.isVisible()) {
            inx = fx+(fw/2);
            iny = fy+(fh/2);
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("NORTH")) {
            inx = fx+(fw/2);
            iny = fy2;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("SOUTH")) {
            inx = fx+(fw/2);
            iny = fy;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("EAST")) {
            iny = fy+(fh/2);
            inx = fx;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("WEST")) {
            iny = fy+(fh/2);
            inx = fx2;
          }

          if (inputMarker != null) {

            inputPeer = inputMarker;
            while ((inputPeer == null) || (!inputPeer.isVisible())) { 
              inputElement = inputElement.parent();
              if (inputElement == cad.peer()) break;
              inputPeer = (VModelPeerElement) inputElement.peer();
            }

            if (inputPeer != null) {
              // Nothing is drawn when the climb reached this view's element or stopped on a hidden
              // peer.
              if (inputPeer.peer() == cad.peer()) {
              } else if (!inputPeer.isVisible()) {
              } else {

                x1 = inputPeer.getLocation().x + (inputPeer.getSize().width / 2);
                y1 = inputPeer.getLocation().y + (inputPeer.getSize().height / 2);
                
                Color skinColor = null;
                if (element.getBoolean("EXTENDED") && skinned) skinColor = gcolor;   
                drawConnectingLine(g,x1,y1,inx,iny,element.getColor("COLOR"), skinColor);

              }

            }
          }

          if (inputElement != null) {

            inputPeer = (VModelPeerElement) inputElement.peer();
            while ((inputPeer == null) || (!inputPeer.isVisible())) {
              inputElement = inputElement.parent();
              if (inputElement == cad.peer()) break;
              inputPeer = (VModelPeerElement) inputElement.peer();
            }

            if (inputPeer != null) {
              if (inputPeer.peer() == cad.peer()) {
              } else if (!inputPeer.isVisible()) {
              } else {

                x1 = inputPeer.getLocation().x + (inputPeer.getSize().width / 2);
                y1 = inputPeer.getLocation().y + (inputPeer.getSize().height / 2);
                
                Color skinColor = null;
                if (element.getBoolean("EXTENDED") && skinned) skinColor = gcolor;                  
                drawConnectingLine(g,x1,y1,inx,iny,element.getColor("COLOR"), skinColor);

              }

            }

          }

          if (!elementPeer.isVisible()) {
            outx = fx+(fw/2);
            outy = fy+(fh/2);
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("NORTH")) {
            outx = fx+(fw/2);
            outy = fy;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("SOUTH")) {
            outx = fx+(fw/2);
            outy = fy2;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("EAST")) {
            outy = fy+(fh/2);
            outx = fx2;
          } else if (element.getString("ORIENTATION").equalsIgnoreCase("WEST")) {
            outy = fy+(fh/2);
            outx = fx;
          }

        if (outputMarker != null) {

          outputPeer = outputMarker;
          // Unlike the input side, this climb ignores visibility, and a marker is never null here,
          // so the loop body never runs.
          while (outputPeer == null) {
            outputElement = outputElement.parent();
            outputPeer = (VModelPeerElement) outputElement.peer();
          }
          if (outputPeer != null) {
            x1 = outputPeer.getLocation().x + (outputPeer.getSize().width / 2);
            y1 = outputPeer.getLocation().y + (outputPeer.getSize().height / 2);

            Color skinColor = null;
            if (element.getBoolean("EXTENDED") && skinned) skinColor = gcolor;
            drawConnectingLine(g,x1,y1,outx,outy,element.getColor("COLOR"), skinColor);

          }
        }

        if (outputElement != null) {

          outputPeer = (VModelPeerElement) outputElement.peer();
          while ((outputPeer == null) || (!outputPeer.isVisible())) {
            outputElement = outputElement.parent();
            if (outputElement == cad.peer()) break;
            outputPeer = (VModelPeerElement) outputElement.peer();
          }

          if (outputPeer != null) {
            if (!outputPeer.isVisible()) {
            } else {

              x1 = outputPeer.getLocation().x + (outputPeer.getSize().width / 2);
              y1 = outputPeer.getLocation().y + (outputPeer.getSize().height / 2);

              Color skinColor = null;
              if (element.getBoolean("EXTENDED") && skinned) skinColor = gcolor;
              drawConnectingLine(g,x1,y1,outx,outy,element.getColor("COLOR"), skinColor);
            
            }
          }

        }

        // The core of the relationship is drawn in the colour set from COLOR, which the calls to
        // drawConnectingLine have since replaced with their own line colour.
        if (elementPeer.isVisible()) {
          g.drawLine(inx,iny,outx,outy);
          g.drawLine(inx-1,iny,outx-1,outy);
          g.drawLine(inx+1,iny,outx+1,outy);
          g.drawLine(inx,iny-1,outx,outy-1);
          g.drawLine(inx,iny+1,outx,outy+1);
        }

        if (elementPeer.isVisible()) {
          // A red line under the relationship marks one that checkConnectable rejects.
          if (!cad.model().checkConnectable(element)) {
            g.setColor(QRGconstants.RED);
            int x = elementPeer.getLocation().x;
            int y = elementPeer.getLocation().y;
            int w = elementPeer.getSize().width;
            int h = elementPeer.getSize().height;
            g.drawLine(x,y+h,x+w,y+h);
          }
        }

          } catch (Exception e) {};

        }

      }
    }
      
  } // end of print method for the ComponentPanel


    /**
     * Draw a line between two arbitrary points, with a possible grouplight colour
     * behind it.
     */
    
    public void drawConnectingLine(Graphics g, int x1, int y1, int x2, int y2, Color lineColor, Color skinColor) {

        if (skinColor != null) {
          g.setColor(skinColor);
          g.drawLine(x1-2,y1,x2-2,y2);
          g.drawLine(x1+2,y1,x2+2,y2);
          g.drawLine(x1,y1-2,x2,y2-2);
          g.drawLine(x1,y1+2,x2,y2+2);
          g.drawLine(x1-3,y1,x2-3,y2);
          g.drawLine(x1+3,y1,x2+3,y2);
          g.drawLine(x1,y1-3,x2,y2-3);
          g.drawLine(x1,y1+3,x2,y2+3);
        }

        g.setColor(lineColor);
        g.drawLine(x1,y1,x2,y2);
        g.drawLine(x1-1,y1,x2-1,y2);
        g.drawLine(x1+1,y1,x2+1,y2);
        g.drawLine(x1,y1-1,x2,y2-1);
        g.drawLine(x1,y1+1,x2,y2+1);

    }
        

    /**
     * Override paint to draw the connections, then the components,
     * then the selection box while dragging.
     */
    
    public void paint(Graphics g) {
    
      // Connections are drawn first so the components paint over them. The selection box is drawn
      // last so it appears on top.
      print(g);
      super.paint(g);
      if (dragging) stretch(g);

    } // end of paint


    /**
     * Draw the selection box.
     */
    
    public void stretch(Graphics g) {

      int x1,x2,y1,y2;
      x1 = Math.min(clickx,dragx);
      x2 = Math.max(clickx,dragx);
      y1 = Math.min(clicky,dragy);
      y2 = Math.max(clicky,dragy);
      g.setColor(Color.red);

      // The rectangle is XOR-drawn against the background colour. Opacity is switched on only
      // briefly and then put back.
      boolean o = isOpaque();
      if (!o) setOpaque(true);
      g.setXORMode(getBackground());
      g.drawRect(x1,y1,x2-x1,y2-y1);
      setOpaque(o);
      
    } // end of stretch


    

    /**
     * Compute the selection box.
     */
    
    public Rectangle dragRectangle() {

      int x1,x2,y1,y2;
      x1 = Math.min(clickx,dragx);
      x2 = Math.max(clickx,dragx);
      y1 = Math.min(clicky,dragy);
      y2 = Math.max(clicky,dragy);
      return new Rectangle(x1,y1,x2-x1,y2-y1);
      
    } // end of dragRectangle
    
    
    /**
     * Deselect all components, starting from the first component
     * in the pane.
     */
    
    public void deselectAll() {
        // Deselection is passed to the first child, which is expected to deselect all its
        // siblings. An empty pane does nothing.
        if (getComponentCount() > 0) {
          ((VModelPeerElement) getComponent(0)).deselectAll();
        }
    } // end method deselectAll
    
    
    /**
     * If the mouse enters the component pane consume the event.
     */
    public void mouseEntered(MouseEvent e) {
      e.consume();
    }
    
    
    /**
     * If the mouse exits the component pane consume the event.
     */
    public void mouseExited(MouseEvent e) {
      e.consume();
    }
    
    
    /**
     * If the mouse was pressed, remember our location,
     * deselect all components and consume the event.
     */
    public void mousePressed(MouseEvent e) {
      clickx = e.getX();
      clicky = e.getY();
      deselectAll();
      repaint();
      e.consume();
    } // end method mousepressed


    /**
     * If a drag ends, select every component intersecting the
     * selection box. Without shift the old selection is cleared first.
     */
    public void mouseReleased(MouseEvent e) {
    
      VModelPeerElement comp = null;
      if (dragging) {
        Rectangle r1 = dragRectangle();
        Rectangle r2 = new Rectangle();
        // Holding shift adds to the current selection. The selection uses any overlap with the
        // box, not full containment.
        if (!e.isShiftDown()) deselectAll();
        for (int i=0; i < cad.componentpane().getComponentCount(); i++) {
          comp = (VModelPeerElement) cad.componentpane().getComponent(i);
          r2 = comp.getBounds(r2);
          if (r1.intersects(r2)) comp.selected(true);
        }
        // Only a press followed by a drag selects. A plain press and release leaves the selection
        // empty, because mousePressed already cleared it.
        dragging = false;
        repaint();
      }
      e.consume();
      
    } // end of mouseReleased


    /**
     * If an ontology entry is selected, place a copy of it at
     * the clicked location; otherwise deselect all components.
     */
    public void mouseClicked(MouseEvent e) {

      if (VModelPeerOntology.selectedOntology() != null) {
      
        int x = e.getX();
        int y = e.getY();
    
        VModelElement newElement = gui().cloneElement(VModelPeerOntology.selectedOntology());
    
        // A cloned element that has children is set up as a group before it is placed.
        if (!newElement.elements().isEmpty())
            cad.model().groupInit(newElement);
          
        int oldx = newElement.getInt("XOFFSET");
        int oldy = newElement.getInt("YOFFSET");
        
        // dx and dy are computed but not used further.
        int dx = x - oldx;
        int dy = y - oldy;

        newElement.set("XOFFSET",x);
        newElement.set("YOFFSET",y);

        cad.addVModelElement(newElement);
        
        // Holding shift keeps the ontology entry selected, so the user can place it several times.
        if (!e.isShiftDown())
            VModelPeerOntology.selectedTree(null);

        validate();
        ((Component) cad.model().peer()).repaint();

      } else {
        QRGutils.debug("ComponentPaneMouseListener", "selectedontology is null");
        deselectAll();
      }

      e.consume();

    } // end method mouseClicked
    
    
    /**
     * Consume the event.
     * NB: Mouse moved generates rafts of events.
     */
    public void mouseMoved(MouseEvent e) {
    
      e.consume();

    } // end of mouseMoved


    /**
     * Scroll the view to follow the mouse and update the
     * selection box.
     */
    
    public void mouseDragged(MouseEvent e) {
    
      int x = e.getX();
      int y = e.getY();
      int h = cad.hbar().getValue();
      int v = cad.vbar().getValue();
      int newh = h;
      int newv = v;
     
      // Scrolls just far enough to keep the pointer in view, clamped between 0 and the model size
      // minus the viewport. With a model 2048 wide and a viewport 800 wide, the largest scroll
      // value is 1248.
      if (x > (h+cad.view().getSize().width)) newh=h+(x-(h+cad.view().getSize().width));
      if (y > (v+cad.view().getSize().height)) newv=v+(y-(v+cad.view().getSize().height));
      if (x < h) newh = x;
      if (y < v) newv = y;
      if (newh < 0) newh=0;
      if (newv < 0) newv=0;
      if (newh > (cad.modelwidth() - cad.view().getSize().width)) {
        newh = cad.modelwidth() - cad.view().getSize().width;
      }
      if (newv > (cad.modelheight() - cad.view().getSize().height)) {
        newv = cad.modelheight() - cad.view().getSize().height;
      }
      
      cad.hbar().setValue(newh);
      cad.vbar().setValue(newv);

      dragx = x;
      dragy = y;
      dragging = true;
      repaint();
     
      e.consume();
    
    } // end of mouseDragged


 } // end of class ComponentPanel


  /**
   * CAD pane consists of a background panel, a page ruler panel
   * and a component pane holding the diagram elements. The
   * component pane uses a null layout to position the components.
   *
   */
  
  static public class VModelCADpane extends JLayeredPane implements VModelConstants, ComponentListener {
  
    private final VModelCAD cad;

    protected VModelGUI gui;
  
    public VModelGUI gui() {
      return gui;
    }
    
    public VModelGUI gui(VModelGUI g) {
      gui = g;
      return g;
    }

    public PageRulersPanel pagerulers;

    public VModelPanel background;


    public VModelCADpane(VModelCAD cad, VModelGUI aGui) {

      this.cad = cad;
      
      gui = null;
      pagerulers = null;
      background = null;

      gui(aGui);
      
      setOpaque(false);

      // Calling componentpane() builds the ComponentPanel if it does not exist yet. That
      // constructor adds a peer for every model element, so the model must already be set before
      // this point.
      cad.componentpane().setOpaque(false);
      // Each moveToBack puts the newest layer at the back of its layer. The background is added
      // last and sits on the lower layer 10, so it ends up behind the rulers and the components.
      add(cad.componentpane(),20);
      cad.componentpane().show();
      moveToBack(cad.componentpane());
      
      pagerulers = new PageRulersPanel(cad,gui());
      pagerulers.setOpaque(false);
      add(pagerulers, 20);
      pagerulers.show();
      moveToBack(pagerulers);
                    
      background= new VModelPanel(aGui);
      background.setOpaque(true);
      // This goes through the override below it, which also colours the background panel, so the
      // panel must already exist at this point.
      setBackground(QRGconstants.LIGHTBLUE);
      add(background,10);
      background.show();
      moveToBack(background);

      show();

    } // end of constructor

/**
 * The background panel takes the same color as this pane.
 */

    public void setBackground(Color color) {
      super.setBackground(color);
      background.setBackground(color);
    } // end of setBackground

    public void reshape(int x, int y, int w, int h) {
      super.reshape(x,y,w,h);
      reshaper();
      invalidate();
    }

    public void reshaper() {

        Dimension s = getSize();

        int width  = s.width;
        int height = s.height;

        // The model only grows here; making the pane smaller never shrinks the drawing area.
        cad.modelwidth(Math.max(cad.modelwidth(),width));
        cad.modelheight(Math.max(cad.modelheight(),height));
        
        // The same page rounding as in VModelCAD.reshaper, so the layers always cover whole 768 by
        // 1024 pages.
        if (Math.floor(cad.modelheight()/((double) 768)) != (cad.modelheight()/((double) 768))) {
          cad.modelheight(((int) (Math.floor(cad.modelheight()/((double) 768))+1)*768));
        }

        if (Math.floor(cad.modelwidth()/((double) 1024)) != (cad.modelwidth()/((double) 1024))) {
          cad.modelwidth(((int) (Math.floor(cad.modelwidth()/((double) 1024))+1)*1024));
        }

        // All three layers are sized to the model, so the rulers and the background cover
        // everything the component pane can hold.
        background.setSize(cad.modelwidth(),cad.modelheight());
        background.setPreferredSize(background.getSize());
        background.revalidate();

        pagerulers.setSize(cad.modelwidth(),cad.modelheight());
        pagerulers.setPreferredSize(pagerulers.getSize());
        pagerulers.revalidate();

        cad.componentpane().setSize(cad.modelwidth(),cad.modelheight());
        cad.componentpane().setPreferredSize(cad.componentpane().getSize());
        cad.componentpane().revalidate();

        invalidate();
        
    } // end of reshaper


    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
      reshaper();
    }

    public void componentResized(ComponentEvent e) {
      reshaper();
    }

    public void componentShown(ComponentEvent e) {
    }

 } // end of class VModelCADpane
  
  
  // VModelCAD fields
  
  protected VModelGUI gui = null;

  public VModelGUI gui() {
    return gui;
  }
    
  public VModelGUI gui(VModelGUI g) {
    gui = g;
    return g;
  }

  protected VModelModel model = null;

  public VModelModel model() {
    return model;
  }
    
  public VModelModel model(VModelModel m) {
    model = m;
    return m;
  }

  protected VModelFrame frame = null;

  public VModelFrame frame() {
    return frame;
  }
    
  public VModelFrame frame(VModelFrame f) {
    frame = f;
    return f;
  }

  protected VModelElement peer = null;

  public VModelElement peer() {
    return peer;
  }
    
  public VModelElement peer(VModelElement e) {
    peer = e;
    return e;
  }

  protected JScrollBar hbar = null;

  public JScrollBar hbar() {
    return hbar;
  }
    
  public JScrollBar hbar(JScrollBar s) {
    hbar = s;
    return s;
  }

  protected JScrollBar vbar = null;

  public JScrollBar vbar() {
    return vbar;
  }
    
  public JScrollBar vbar(JScrollBar s) {
    vbar = s;
    return s;
  }

  protected JViewport view = null;

  public JViewport view() {
    if (view == null) {
      view(new JViewport());
    }
    return view;
  }
    
  public JViewport view(JViewport v) {
    view = v;
    return v;
  }

  protected VModelPanel viewPane = null;

  public VModelPanel viewPane() {
    if (viewPane == null) {
      viewPane(new VModelPanel(gui()));
    }
    return viewPane;
  }
    
  public VModelPanel viewPane(VModelPanel v) {
    viewPane = v;
    return v;
  }


  protected VModelCADpane modelPane = null;

  public VModelCADpane modelPane() {
    if (modelPane == null) {
      modelPane(new VModelCADpane(this,gui()));
    }
    return modelPane;
  }
    
  public VModelCADpane modelPane(VModelCADpane c) {
    modelPane = c;
    return c;
  }

  protected int modelheight = 0;

  public int modelheight() {
    return modelheight;
  }
    
  public int modelheight(int i) {
    modelheight=i;
    return i;
  }

  public int modelwidth = 0;

  public int modelwidth() {
    return modelwidth;
  }
    
  public int modelwidth(int i) {
    modelwidth=i;
    return i;
  }

  protected ComponentPanel componentpane = null;

  public ComponentPanel componentpane() {
    if (componentpane == null) {
      componentpane(new ComponentPanel(this,gui()));
    }
    return componentpane;
  }
    
  public ComponentPanel componentpane(ComponentPanel c) {
    componentpane = c;
    return c;
  }


  /**
   * Add a new element to the model and give it a sized peer
   * in the component pane.
   */

  public void addVModelElement(VModelElement newElement) {

    // XOFFSET is read and the result is discarded, and y is never used. Only the tag change,
    // model().add and the peer below have an effect.
    newElement.getInt("XOFFSET");
    int y = newElement.getInt("YOFFSET") - 42;

    // an added model becomes a group within this one

    if (newElement.tag().equalsIgnoreCase("MODEL")) {
      // A whole model added into this one is retagged GROUP, so makePeer builds a group peer for
      // it and the check in PageRulersPanel sees it as a group.
      newElement.tag("GROUP");
    }
      
    model().add(newElement);

    VModelPeerElement elementPeer = makePeer(newElement);
    if (elementPeer != null) {

      elementPeer.setSize(elementPeer.getPreferredSize().width, elementPeer.getPreferredSize().height);
      componentpane().add(elementPeer);
      // Markers must be added after the relationship is sized, because the output marker's x
      // position depends on the relationship's width.
      if (elementPeer instanceof VModelPeerRelationship) {
        markerize((VModelPeerRelationship) elementPeer);
      }
          elementPeer.expandAll(newElement);
    }

  } // end of addVModelElement


  /**
   * Give a relationship an input marker and an output marker for
   * each end that has no element, creating them or showing them again.
   *
   */

  public void markerize(VModelPeerRelationship r) {

    VModelElement p = r.peer();
    int x = p.getInt("XOFFSET");
    int y = p.getInt("YOFFSET");

    int inx = 0;
    int iny = 0;
    
    // A marker is made only for an end with no element. An existing marker is shown again rather
    // than created a second time.
    if (p.input() == null) {
      if (r.inputMarker() == null) {
        // The input marker is placed 42 pixels left of the relationship and clamped at 0, so an
        // element at XOFFSET 30 gets a marker at x 0.
        inx = x-42;
        if (inx < 0) inx = 0;
        iny = y+3;
        if (iny < 0) iny = 0;
        r.inputMarker(new VModelPeerMarker(gui(), model(), p, r, inx, iny));
        componentpane().add(r.inputMarker());
      } else {
        r.inputMarker().setVisible(true);
      }
    }

    if (p.output() == null) {
      if (r.outputMarker() == null) {
        // The output marker is placed 10 pixels past the relationship's right edge, so its current
        // width has to be set already.
        inx = x+r.getSize().width+10;
        if (inx < 0) inx = 0;
        iny = y+3;
        if (iny < 0) iny = 0;
        r.outputMarker(new VModelPeerMarker(gui(), model(), p, r, inx, iny));
        componentpane().add(r.outputMarker());
      } else {
        r.outputMarker().setVisible(true);
      }

    }

  } // end of Markerize


/**
 * The model pane, once created, takes the same color.
 */

  public void setBackground(Color color) {

    super.setBackground(color);

    // The field is checked instead of calling modelPane(), because the getter would build the
    // pane. JScrollPane can call setBackground during its own construction, before gui and model
    // are set.
    if (modelPane != null)
      modelPane().setBackground(color);

  } // end of setBackground


/**
 * Recompute the model size whenever this pane is reshaped.
 *
 */

  public void reshape(int x, int y, int w, int h) {
      super.reshape(x, y, w, h);
      reshaper();
      invalidate();
  } // end of reshape


/**
 * Grow the model size to at least this pane's size, rounded up to whole
 * pages, store it in the peer and size the scroll increments and the
 * model pane to it.
 *
 */

  public void reshaper() {

        Dimension s = getSize();
        int width = s.width;
        int height = s.height;
        
        modelwidth(Math.max(modelwidth,width));
        modelheight(Math.max(modelheight,height));

        // Rounds the height up to a whole number of 768-pixel pages; 800 becomes 1536, while an
        // exact 1536 stays as it is.
        if (Math.floor(modelheight()/((double) 768)) != (modelheight()/((double) 768))) {
            modelheight(((int) (Math.floor(modelheight()/((double) 768))+1)*768));
        }
        
        // Rounds the width up to whole 1024-pixel pages; 1100 becomes 2048.
        if (Math.floor(modelwidth()/((double) 1024)) != (modelwidth()/((double) 1024))) {
            modelwidth(((int) (Math.floor(modelwidth()/((double) 1024))+1)*1024));
        }
        
        // The rounded size is written back to the peer element, so it becomes the starting size
        // the next time a view is built for that element.
        peer().set("MODELWIDTH",modelwidth);
        peer().set("MODELHEIGHT",modelheight);

        // Scroll steps grow with the page count: a 2048-wide model gives a unit step of 10 and a
        // block step of 100. The integer division runs first, so a width under 1024 would give 0.
        hbar().setUnitIncrement(modelwidth()/1024*5);
        hbar().setBlockIncrement(modelwidth/1024*50);

        vbar().setUnitIncrement(modelheight/768*5);
        vbar().setBlockIncrement(modelheight/768*50);

        modelPane().setSize(modelwidth(),modelheight());
        modelPane().setPreferredSize(modelPane().getSize());
        modelPane().revalidate();

        invalidate();

        validate();

  }


  /**
   * An existing peer is reused. HISTORY, SESSION, ACTION and unknown tags get no peer, so callers
   * must handle a null result.
   */
  public VModelPeerElement makePeer(VModelElement element) {

    VModelPeerElement result = null;
    if (element.peer() != null) {
      result = (VModelPeerElement) element.peer();

    } else if (element.typep("RELATIONSHIP")) {
      result = new VModelPeerRelationship(gui(), model(), element);

    } else if (element.typep("ATTRIBUTE") || element.typep("DESCRIBER")) {
      result = new VModelPeerDescriber(gui(), model(), element);

    } else if (element.tag().equalsIgnoreCase("OBJECT")) {
      result = new VModelPeerObject(gui(), model(), element);

    } else if (element.tag().equalsIgnoreCase("GROUP")) {
      result = new VModelPeerGroup(gui(), model(), element);
      
    } else if (element.tag().equalsIgnoreCase("MODEL")) {
      result = new VModelPeerGroup(gui(), model(), element);

    } else if (element.tag().equalsIgnoreCase("HISTORY")) {
      result = null;

    } else if (element.tag().equalsIgnoreCase("SESSION")) {
      result = null;

    } else if (element.tag().equalsIgnoreCase("ACTION")) {
      result = null;

    } else {
      QRGutils.debug("VModelCAD", "makePeer element="+element.tag());
      result = null;
    }
    return result;

  } // end of makePeer


  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
    reshaper();
  }

  public void componentResized(ComponentEvent e) {
    reshaper();
  }

  public void componentShown(ComponentEvent e) {
  }
  
  /**
   * Constructor for the CAD view. The model pane, holding the
   * component pane, is placed in the viewport and Swing takes
   * care of the scroll bars.
   * @param aGui The VModelGUI
   * @param aModel The VModelModel shown in this view
   * @param aElement The VModelElement appropriate to this model
   */

  public VModelCAD(VModelGUI aGui, VModelModel aModel, VModelElement aElement) {

    gui(aGui);
    model(aModel);
    peer(aElement);
    hbar(getHorizontalScrollBar());
    vbar(getVerticalScrollBar());
    
    setOpaque(false);
    
    // The model starts at no less than one page, 1024 by 768, whatever the element holds.
    modelwidth(Math.max(peer().getInt("MODELWIDTH"),1024));
    modelheight(Math.max(peer().getInt("MODELHEIGHT"),768));
    peer().set("MODELWIDTH",modelwidth());
    peer().set("MODELHEIGHT",modelheight());
    
    modelPane().setSize(modelwidth(),modelheight());
    modelPane().setPreferredSize(modelPane().getSize());
    
    modelPane().setOpaque(false);
    viewPane().setOpaque(false);
    view().setOpaque(false);

    viewPane().add(modelPane(), "Center");
    view().setView(viewPane());

    setViewport(view());

/**
 * Give every relationship markers for its missing ends.
 */

      VModelElement element = null;
      // This runs after the component pane has made peers, so every relationship peer exists by
      // the time it gets markers.
      for (int i=0; i < model().allElements().size(); i++) {
        element = (VModelElement) model().allElements().elementAt(i);
        if (element.peer() instanceof VModelPeerRelationship) {
          markerize((VModelPeerRelationship) element.peer());
        }
      }

  }
}
