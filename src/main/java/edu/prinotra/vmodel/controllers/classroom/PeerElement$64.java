/*
 * Paints a port as the same filled arrow that PeerElement$63 draws for each ORIENTATION, but
 * attaches links at the arrow's tip, on the side opposite the tail. connectPoint and localpaint
 * both write that tip position into one shared connectPoint object, so whichever ran last has left
 * it matching the current size and orientation.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

// Port widget painted as an arrow shaped polygon,
// connecting on the side opposite the orientation.
final class PeerElement$64 extends PeerElement.PortPanel {

  private final PeerElement peer;

  PeerElement$64(PeerElement peer, PeerElement owner) { owner.super(); this.peer = peer; }

  /**
   * Recomputes the tip from the current panel size and returns the shared Point itself, so holders
   * of an earlier result see it change.
   */
  public Point connectPoint() {
    int w0 = 0;
    int w1 = getSize().width;
    int w2 = w1/2;
    int h0 = 0;
    int h1 = getSize().height;
    int h2 = h1/2;
    // Orientation 1 attaches at bottom centre, 2 at left middle, 3 at top centre, and 0 or any
    // other value at right middle.
    switch (peer.instance().getInt("ORIENTATION")) {
      case 1:
        connectPoint.setLocation(w2, h1);
        break;
      case 2:
        connectPoint.setLocation(w0, h2);
        break;
      case 3:
        connectPoint.setLocation(w2, h0);
        break;
      default:
        connectPoint.setLocation(w1, h2);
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
        // Declared once for the whole switch; later cases only assign s15, so this int declaration
        // must stay in the first case.
        int s15 = peer.scaled(1.5, peer.altscale);
        // For a 40 by 20 panel in orientation 1, w2 is 20 and h2 is 10, so the head spans x 10 to
        // 30 at y 10 and the tip, the attach point, is (20, 20).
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
          h0,
        }, 9);
        connectPoint.setLocation(w2, h1);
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
        connectPoint.setLocation(w0, h2);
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
        connectPoint.setLocation(w2, h0);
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
        connectPoint.setLocation(w1, h2);
        break;
    }
    // The polygon is filled with the element's entity color whether or not it is selected.
    g.setColor(peer.getEntityColor());
    g.fillPolygon(p);
// outline the selected shape in red
    if (peer.selected()) {
      g.setColor(QRGconstants.RED);
      g.drawPolygon(p);
    }
  }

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
