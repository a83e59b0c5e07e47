/*
 * Paints a port as a filled arrow inside its panel and reports where links attach. The element
 * instance's ORIENTATION sets the direction: 1 points down, 2 left, 3 up, and 0 or any other value
 * right. Both connectPoint and localpaint place the attach point at the arrow's tail, the edge its
 * shaft starts from, and write it into the same connectPoint object.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/* Port widget painted as an arrow shaped polygon,
   connecting on the side given by the orientation.
*/
final class PeerElement$63 extends PeerElement.PortPanel {

  private final PeerElement peer;

  PeerElement$63(PeerElement peer, PeerElement owner) { owner.super(); this.peer = peer; }

  /**
   * Moves the shared connectPoint in place and returns it, so a caller keeping the Point sees
   * later calls and repaints change it.
   */
  public Point connectPoint() {
    int w0 = 0;
    int w1 = getSize().width;
    int w2 = w1/2;
    int h0 = 0;
    int h1 = getSize().height;
    int h2 = h1/2;
    switch (peer.instance().getInt("ORIENTATION")) {
      case 1:
        connectPoint.setLocation(w2, h0);
        break;
      case 2:
        connectPoint.setLocation(w1, h2);
        break;
      case 3:
        peer.scaled(1.5, peer.altscale);
        connectPoint.setLocation(w2, h1);
        break;
      default:
        connectPoint.setLocation(w0, h2);
    }
    return connectPoint;
  }

  public void localpaint(Graphics g) {
    Polygon p = null;
    int w0 = 0;
    int w1 = getSize().width;
    int w2 = w1/2;
    int h0 = 0;
    int h1 = getSize().height;
    int h2 = h1/2;
    switch (peer.instance().getInt("ORIENTATION")) {
      case 1:
        // s15 is scoped to the whole switch, so the later cases only assign it before use and
        // would stop compiling if this int declaration went.
        int s15 = peer.scaled(1.5, peer.altscale);
        // For a 20 by 30 panel, w2 is 10 and h2 is 15: the shaft runs from the top edge to y 15,
        // the head spans x -5 to 25 there, and the tip is at (10, 30).
        p = new Polygon(new int[] {
          w2,
          w2-s15,
          w2-s15,
          w2-h2,
          w2,
          w2+h2,
          w2+peer.scaled(2, peer.altscale),
          w2+peer.scaled(2, peer.altscale),
          w2,
        },
        new int[] {
          h0,
          h0,
          h2,
          h2,
          h1,
          h2,
          h2,
          h0,
          h0
        }, 9);
        connectPoint.setLocation(w2, h0);
        break;
      case 2:
        s15 = peer.scaled(1.5, peer.altscale);
        p = new Polygon(new int[] {
          w1,
          w1,
          w2,
          w2,
          w0,
          w2,
          w2,
          w1,
          w1,
        },
        new int[] {
          h2,
          h2-s15,
          h2-s15,
          h2-w2,
          h2,
          h2+w2,
          h2+peer.scaled(2, peer.altscale),
          h2+peer.scaled(2, peer.altscale),
          h2,
        }, 9);
        connectPoint.setLocation(w1, h2);
        break;
      case 3:
        s15 = peer.scaled(1.5, peer.altscale);
        p = new Polygon(new int[] {
          w2,
          w2-s15,
          w2-s15,
          w2-h2,
          w2,
          w2+h2,
          w2+peer.scaled(2, peer.altscale),
          w2+peer.scaled(2, peer.altscale),
          w2,
        },
        new int[] {
          h1,
          h1,
          h2,
          h2,
          h0,
          h2,
          h2,
          h1,
          h1,
        }, 9);
        connectPoint.setLocation(w2, h1);
        break;
      default:
        s15 = peer.scaled(1.5, peer.altscale);
        p = new Polygon(new int[] {
          w0,
          w0,
          w2,
          w2,
          w1,
          w2,
          w2,
          w0,
          w0,
        },
        new int[] {
          h2,
          h2-s15,
          h2-s15,
          h2-w2,
          h2,
          h2+w2,
          h2+peer.scaled(2, peer.altscale),
          h2+peer.scaled(2, peer.altscale),
          h2,
        }, 9);
        connectPoint.setLocation(w0, h2);
        break;
    }
    // The fill always uses the entity color; selection only adds an outline on top.
    g.setColor(peer.getEntityColor());
    g.fillPolygon(p);
    if (peer.selected()) {
// outline the selected shape in red
      g.setColor(QRGconstants.RED);
      g.drawPolygon(p);
    }
  }

  /**
   * Drawing the arrow after the panel's own painting keeps it on top.
   */
  public void paint(Graphics g) {
    super.paint(g);
    localpaint(g);
  }

  public void print(Graphics g) {
// first print the panel, then the port shape on top.
    super.print(g);
    localpaint(g);
  }
}
