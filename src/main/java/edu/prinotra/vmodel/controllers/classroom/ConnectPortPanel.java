/*
 * Draws a connection port as an arrow filled with the owner's entity colour, outlined red while
 * the owner is selected, and reports where a link attaches. The ORIENTATION of the owner's
 * instance picks the direction: 1 points down, 3 up, 2 left, any other value right. The connection
 * point sits at the arrow's tail, in the middle of the edge the shaft leaves from.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

final class ConnectPortPanel extends PeerElement.PortPanel {

    /**
     * Computes the same point that localpaint sets, so it is correct before the first paint; the
     * inherited Point is changed in place and returned itself, not a copy.
     */
    public Point connectPoint() {
        int w0 = 0;
        int w1 = getSize().width;
        int w2 = w1 / 2;
        int h0 = 0;
        int h1 = getSize().height;
        int h2 = h1 / 2;
        switch(owner.instance().getInt("ORIENTATION")) {
            case 1       : {
                connectPoint.setLocation(w2, h0);
                break;
            }
            case 3      : {
                owner.scaled(1.5, owner.altscale);
                connectPoint.setLocation(w2, h1);
                break;
            }
            case 2       : {
                connectPoint.setLocation(w1, h2);
                break;
            }
            default                         : {
                connectPoint.setLocation(w0, h2);
                break;
            }

        }
       return connectPoint;
    }
    public void localpaint(Graphics g) {
        Polygon p = null;
        int w0 = 0;
        int w1 = getSize().width;
        int w2 = w1 / 2;
        int h0 = 0;
        int h1 = getSize().height;
        int h2 = h1 / 2;
        switch(owner.instance().getInt("ORIENTATION")) {
            case 1      : {
                int s15 = owner.scaled(1.5, owner.altscale);
                // The outline has nine vertices: a shaft from the top edge down to mid-height, s15
                // left of centre and scaled(2) right of it, then a head tipping at bottom centre.
                // A 20x20 panel gives head corners (0,10) and (20,10) and a tip at (10,20).
                p = new Polygon(
                    new int[] {w2, w2-s15, w2-s15, w2-h2, w2, w2+h2, w2+owner.scaled(2, owner.altscale), w2+owner.scaled(2, owner.altscale), w2},
                    new int[] { h0, h0, h2, h2, h1, h2, h2, h0, h0}, 9
                );
                connectPoint.setLocation(w2, h0);
                break;
            }
            case 2      : {
                int s15 = owner.scaled(1.5, owner.altscale);
                // The same arrow turned sideways: the shaft leaves the right edge, and the head
                // corners lie w2 above and below the middle, with the tip on the left edge.
                p = new Polygon(
                    new int[] {w1, w1, w2, w2, w0, w2, w2, w1, w1},
                    new int[] { h2, h2 - s15, h2 - s15, h2 - w2, h2, h2+w2, h2+owner.scaled(2, owner.altscale), h2+owner.scaled(2, owner.altscale), h2}, 9
                );
                connectPoint.setLocation(w1, h2);
                break;
            }
            case 3      : {
                int s15 = owner.scaled(1.5, owner.altscale);
                p = new Polygon(
                                new int[] {w2, w2-s15, w2-s15, w2-h2, w2, w2+h2, w2+owner.scaled(2, owner.altscale), w2+owner.scaled(2, owner.altscale), w2},
                                new int[] { h1, h1, h2, h2, h0, h2, h2, h1, h1}, 9
                );
                connectPoint.setLocation(w2, h1);
                break;
            }
            default                         : {
                int s15 = owner.scaled(1.5, owner.altscale);
                p = new Polygon(
                    new int[] {w0, w0, w2, w2, w1, w2, w2, w0, w0},
                    new int[] { h2, h2 - s15, h2 - s15, h2 - w2, h2, h2+w2, h2+owner.scaled(2, owner.altscale), h2+owner.scaled(2, owner.altscale), h2}, 9
                );
                connectPoint.setLocation(w0, h2);
                break;
            }

        }
        g.setColor(owner.getEntityColor());
        g.fillPolygon(p);
        if(owner.selected()) {
            g.setColor(QRGconstants.RED);
            g.drawPolygon(p);
        }
    }

    /**
     * The arrow is drawn after the superclass paints, so it stays on top; print does the same for
     * printed output.
     */
    public void paint(Graphics g) {
        super.paint(g);
        localpaint(g);
    }

    public void print(Graphics g) {
        super.print(g);
        localpaint(g);
    }

    private final PeerElement owner;
    /**
     * PortPanel is an inner class of PeerElement, so pe.super() supplies the enclosing instance it
     * needs; owner is stored separately for orientation, colour, scale and selection.
     */
    ConnectPortPanel(PeerElement owner, PeerElement pe) {
        pe.super();
        this.owner = owner;
    }

    
}
