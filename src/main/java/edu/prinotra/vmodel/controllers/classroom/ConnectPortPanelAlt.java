/*
 * Draws the same orientation-driven arrows as ConnectPortPanel, with the same fill and red
 * selection outline, but places the connection point at the arrow's tip instead of its tail.
 * ORIENTATION 1 gives bottom centre, 3 top centre, 2 the middle of the left edge, and any other
 * value the middle of the right edge.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

final class ConnectPortPanelAlt extends PeerElement.PortPanel {

    /**
     * Sets the same points as localpaint, so the point is correct before any paint; the inherited
     * Point is updated in place and returned itself.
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
                connectPoint.setLocation(w2, h1);
                break;
            }
            case 2      : {
                connectPoint.setLocation(w0, h2);
                break;
            }
            case 3       : {
                connectPoint.setLocation(w2, h0);
                break;
            }
            default                         : {
                connectPoint.setLocation(w1, h2);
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
            case 1       : {
                int s15 = owner.scaled(1.5, owner.altscale);
                // A downward arrow: the shaft runs from the top edge to mid-height, and the head
                // spreads h2 to each side of centre, ending at its tip (w2,h1), where the
                // connection point goes.
                p = new Polygon(
                    new int[] {w2, w2-s15, w2-s15, w2-h2, w2, w2+h2, w2+owner.scaled(2, owner.altscale), w2+owner.scaled(2, owner.altscale), w2},
                    new int[] { h0, h0, h2, h2, h1, h2, h2, h0, h0}, 9
                );
                connectPoint.setLocation(w2, h1);
                break;
            }
            case 2      : {
                int s15 = owner.scaled(1.5, owner.altscale);
                // A leftward arrow leaving the right edge; for a 30x20 panel the head corners come
                // out at (15,-5) and (15,25), and the tip, which is the connection point, is
                // (0,10).
                p = new Polygon(
                    new int[] {w1, w1, w2, w2, w0, w2, w2, w1, w1},
                    new int[] { h2, h2 - s15, h2 - s15, h2 - w2, h2, h2+w2, h2+owner.scaled(2, owner.altscale), h2+owner.scaled(2, owner.altscale), h2}, 9
                );
                connectPoint.setLocation(w0, h2);
                break;
            }
            case 3      : {
                int s15 = owner.scaled(1.5, owner.altscale);
                p = new Polygon(
                                new int[] {w2, w2-s15, w2-s15, w2-h2, w2, w2+h2, w2+owner.scaled(2, owner.altscale), w2+owner.scaled(2, owner.altscale), w2},
                                new int[] { h1, h1, h2, h2, h0, h2, h2, h1, h1}, 9
                );
                connectPoint.setLocation(w2, h0);
                break;
            }
            default                         : {
                int s15 = owner.scaled(1.5, owner.altscale);
                p = new Polygon(
                    new int[] {w0, w0, w2, w2, w1, w2, w2, w0, w0},
                    new int[] { h2, h2 - s15, h2 - s15, h2 - w2, h2, h2+w2, h2+owner.scaled(2, owner.altscale), h2+owner.scaled(2, owner.altscale), h2}, 9
                );
                connectPoint.setLocation(w1, h2);
                break;
            }

        }
        // The polygon is filled first, then outlined in red only for a selected owner, so the
        // outline lies over the fill.
        g.setColor(owner.getEntityColor());
        g.fillPolygon(p);
        if(owner.selected()) {
            g.setColor(QRGconstants.RED);
            g.drawPolygon(p);
        }
    }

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
     * pe.super() binds the inner PortPanel superclass to the PeerElement pe, while owner supplies
     * orientation, scale, colour and selection.
     */
    ConnectPortPanelAlt(PeerElement owner, PeerElement pe) {
        pe.super();
        this.owner = owner;
    }

    
}
