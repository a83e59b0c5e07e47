/*
 * Port panel drawn as an arrow whose connection point sits at the tail. ORIENTATION 1 points the
 * arrow down with the point at the top centre, and 2 points it left with the point at the right
 * middle. 3 points it up with the point at the bottom centre, and any other value points it right
 * with the point at the left middle. localpaint also stores that same point, and paint and print
 * both draw the arrow over what the superclass draws.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

final class PeerElement$59
  extends PeerElement.PortPanel
{
  private final PeerElement element;
  
  PeerElement$59(PeerElement peerelement1, PeerElement peerelement)
  {
    // The second argument encloses the PortPanel superclass; the first is the element whose
    // instance and scale drive the drawing.
    peerelement.super();
    element = peerelement1;
  }
  
  public Point connectPoint()
  {
    int w0 = 0;int w2 = getSize().width;
    int w1 = w2 / 2;int h0 = 0;int h2 = getSize().height;
    int h1 = h2 / 2;
    switch (element.instance().getInt("ORIENTATION")) {
    case 1: 
      connectPoint.setLocation(w1, h0);
      break;
    case 2: 
      connectPoint.setLocation(w2, h1);
      break;
    case 3: 
      element.scaled(1.5D, element.altscale);
      connectPoint.setLocation(w1, h2);
      break;
    default: 
      connectPoint.setLocation(w0, h1);
    }
    
    return connectPoint;
  }
  

  public void localpaint(Graphics g)
  {
    Polygon p = null;
    int w0 = 0;int w2 = getSize().width;
    int w1 = w2 / 2;int h0 = 0;int h2 = getSize().height;
    int h1 = h2 / 2;
    switch (element.instance().getInt("ORIENTATION")) {
    case 1: 
      int s15 = element.scaled(1.5D, element.altscale);
      p = new Polygon(new int[] { w1, w1 - s15, w1 - s15, w1 - h1, w1, w1 + h1, w1 + element.scaled(2, element.altscale), w1 + element.scaled(2, element.altscale), w1 }, new int[] { h0, h0, h1, h1, h2, h1, h1, h0, h0 }, 9);
      

      connectPoint.setLocation(w1, h0);
      break;
    case 2: 
      s15 = element.scaled(1.5D, element.altscale);
      p = new Polygon(new int[] { w2, w2, w1, w1, w0, w1, w1, w2, w2 }, new int[] { h1, h1 - s15, h1 - s15, h1 - w1, h1, h1 + w1, h1 + element.scaled(2, element.altscale), h1 + element.scaled(2, element.altscale), h1 }, 9);
      


      connectPoint.setLocation(w2, h1);
      break;
    case 3: 
      s15 = element.scaled(1.5D, element.altscale);
      p = new Polygon(new int[] { w1, w1 - s15, w1 - s15, w1 - h1, w1, w1 + h1, w1 + element.scaled(2, element.altscale), w1 + element.scaled(2, element.altscale), w1 }, new int[] { h2, h2, h1, h1, h0, h1, h1, h2, h2 }, 9);
      


      connectPoint.setLocation(w1, h2);
      break;
    default: 
      s15 = element.scaled(1.5D, element.altscale);
      // The shaft runs from the left edge to the centre, between h1 - s15 and h1 + scaled(2). The
      // head runs from (w1, h1 - w1) through the tip (w2, h1). For a 20 by 20 panel the head goes
      // from (10,0) through (20,10) to (10,20).
      p = new Polygon(new int[] { w0, w0, w1, w1, w2, w1, w1, w0, w0 }, new int[] { h1, h1 - s15, h1 - s15, h1 - w1, h1, h1 + w1, h1 + element.scaled(2, element.altscale), h1 + element.scaled(2, element.altscale), h1 }, 9);
      


      connectPoint.setLocation(w0, h1);
    }
    
    g.setColor(element.getEntityColor());
    g.fillPolygon(p);
    // A selected element gets a red outline over the fill.
    if (element.selected()) {
      g.setColor(QRGconstants.RED);
      g.drawPolygon(p);
    }
  }
  

  public void paint(Graphics g)
  {
    super.paint(g);
    localpaint(g);
  }
  
  public void print(Graphics g) {
    super.print(g);
    localpaint(g);
  }
}
