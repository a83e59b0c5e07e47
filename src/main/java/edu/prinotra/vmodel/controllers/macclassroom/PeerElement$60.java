/*
 * Port panel drawn with the same arrows as PeerElement$59 but with the connection point at the
 * tip. ORIENTATION 1 puts it at the bottom centre, 2 at the left middle, 3 at the top centre, and
 * any other value at the right middle. localpaint stores the same point while painting, so
 * connectPoint and the drawing agree, and paint and print draw the arrow over the superclass
 * drawing.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

final class PeerElement$60
  extends PeerElement.PortPanel
{
  private final PeerElement element;
  
  PeerElement$60(PeerElement peerelement1, PeerElement peerelement)
  {
    peerelement.super();
    element = peerelement1;
  }
  
  public Point connectPoint()
  {
    int w0 = 0;int w2 = getSize().width;
    int w1 = w2 / 2;int h0 = 0;int h2 = getSize().height;
    int h1 = h2 / 2;
    // Returns the shared connectPoint object itself, which later calls and painting overwrite in
    // place.
    switch (element.instance().getInt("ORIENTATION")) {
    case 1: 
      connectPoint.setLocation(w1, h2);
      break;
    case 2: 
      connectPoint.setLocation(w0, h1);
      break;
    case 3: 
      connectPoint.setLocation(w1, h0);
      break;
    default: 
      connectPoint.setLocation(w2, h1);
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
      // The shaft runs from the top edge down to h1, and the head spreads h1 either side of the
      // centre line to end at the tip (w1, h2).
      p = new Polygon(new int[] { w1, w1 - s15, w1 - s15, w1 - h1, w1, w1 + h1, w1 + element.scaled(2, element.altscale), w1 + element.scaled(2, element.altscale), w1 }, new int[] { h0, h0, h1, h1, h2, h1, h1, h0, h0 }, 9);
      

      connectPoint.setLocation(w1, h2);
      break;
    case 2: 
      s15 = element.scaled(1.5D, element.altscale);
      // Mirror of the default arrow: the tip is at the left edge (w0, h1), which is where this
      // panel connects.
      p = new Polygon(new int[] { w2, w2, w1, w1, w0, w1, w1, w2, w2 }, new int[] { h1, h1 - s15, h1 - s15, h1 - w1, h1, h1 + w1, h1 + element.scaled(2, element.altscale), h1 + element.scaled(2, element.altscale), h1 }, 9);
      


      connectPoint.setLocation(w0, h1);
      break;
    case 3: 
      s15 = element.scaled(1.5D, element.altscale);
      p = new Polygon(new int[] { w1, w1 - s15, w1 - s15, w1 - h1, w1, w1 + h1, w1 + element.scaled(2, element.altscale), w1 + element.scaled(2, element.altscale), w1 }, new int[] { h2, h2, h1, h1, h0, h1, h1, h2, h2 }, 9);
      


      connectPoint.setLocation(w1, h0);
      break;
    default: 
      s15 = element.scaled(1.5D, element.altscale);
      p = new Polygon(new int[] { w0, w0, w1, w1, w2, w1, w1, w0, w0 }, new int[] { h1, h1 - s15, h1 - s15, h1 - w1, h1, h1 + w1, h1 + element.scaled(2, element.altscale), h1 + element.scaled(2, element.altscale), h1 }, 9);
      


      connectPoint.setLocation(w2, h1);
    }
    
    // Filled in the element's entity colour, with a red outline added when the element is
    // selected.
    g.setColor(element.getEntityColor());
    g.fillPolygon(p);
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
