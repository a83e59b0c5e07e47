/*
 * Port panel that draws a filled arrow whose direction comes from the instance's ORIENTATION, with
 * a shaft from one panel edge to the centre and a triangular head from the centre to the opposite
 * edge. connectPoint is moved while painting, so it reflects the orientation as of the last paint
 * or print.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Polygon;

final class PeerElement$59 extends PeerElement.PortPanel {
    private final PeerElement element;

    PeerElement$59(PeerElement peerElement, PeerElement outer) {
        outer.super();
        this.element = peerElement;
    }

    /**
     * w2 and h2 are the panel's centre: for a 20 by 20 panel both are 10.
     */
    public void localpaint(Graphics g) {
        Polygon p = null;
        int w0 = 0;
        int w1 = getSize().width;
        int w2 = w1 / 2;
        int h0 = 0;
        int h1 = getSize().height;
        int h2 = h1 / 2;
        // Arrow shape pointing along the orientation; the connect point sits at its tail.
        switch (this.element.instance().getInt("ORIENTATION")) {
            // Orientation 1 points down, with the shaft from the top edge to h2 and the head tip
            // at (w2, h1). For 20 by 20, the head's base runs from x 0 to x 20.
            case 1:
                int s15 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w2, w2 - s15, w2 - s15, w2 - h2, w2, w2 + h2, w2 + this.element.scaled(2, this.element.altscale), w2 + this.element.scaled(2, this.element.altscale), w2}, new int[]{h0, h0, h2, h2, h1, h2, h2, h0, h0}, 9);
                this.connectPoint.setLocation(w2, h0);
                break;
            // Orientation 2 points left, with the tip at (w0, h2).
            case 2:
                int s152 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w1, w1, w2, w2, w0, w2, w2, w1, w1}, new int[]{h2, h2 - s152, h2 - s152, h2 - w2, h2, h2 + w2, h2 + this.element.scaled(2, this.element.altscale), h2 + this.element.scaled(2, this.element.altscale), h2}, 9);
                this.connectPoint.setLocation(w1, h2);
                break;
            // Orientation 3 points up, with the tip at (w2, h0).
            case 3:
                int s153 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w2, w2 - s153, w2 - s153, w2 - h2, w2, w2 + h2, w2 + this.element.scaled(2, this.element.altscale), w2 + this.element.scaled(2, this.element.altscale), w2}, new int[]{h1, h1, h2, h2, h0, h2, h2, h1, h1}, 9);
                this.connectPoint.setLocation(w2, h1);
                break;
            // Any other value, including 0, points right, with the tip at (w1, h2).
            default:
                int s154 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w0, w0, w2, w2, w1, w2, w2, w0, w0}, new int[]{h2, h2 - s154, h2 - s154, h2 - w2, h2, h2 + w2, h2 + this.element.scaled(2, this.element.altscale), h2 + this.element.scaled(2, this.element.altscale), h2}, 9);
                this.connectPoint.setLocation(w0, h2);
                break;
        }
        g.setColor(this.element.getEntityColor());
        g.fillPolygon(p);
        // Selection adds a RED outline over the entity-colour fill and does not change the fill.
        if (this.element.selected()) {
            g.setColor(QRGconstants.RED);
            g.drawPolygon(p);
        }
    }

    /**
     * The parent paints first, so the arrow lands on top.
     */
    public void paint(Graphics g) {
        super.paint(g);
        localpaint(g);
    }

    public void print(Graphics g) {
        super.print(g);
        localpaint(g);
    }
}
