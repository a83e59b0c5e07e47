/*
 * Port panel drawing the same arrows as PeerElement$59, case for case, keyed on the instance's
 * ORIENTATION; only where connectPoint goes differs. connectPoint is set while painting, so it
 * reflects the orientation as of the last paint or print.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Graphics;
import java.awt.Polygon;

final class PeerElement$60 extends PeerElement.PortPanel {
    private final PeerElement element;

    PeerElement$60(PeerElement peerElement, PeerElement outer) {
        outer.super();
        this.element = peerElement;
    }

    public void localpaint(Graphics g) {
        Polygon p = null;
        int w0 = 0;
        int w1 = getSize().width;
        int w2 = w1 / 2;
        int h0 = 0;
        int h1 = getSize().height;
        int h2 = h1 / 2;
        // Arrow shape pointing along the orientation; the connect point sits at its tip.
        switch (this.element.instance().getInt("ORIENTATION")) {
            // Orientation 1 points down, with connectPoint at the bottom centre (w2, h1), which is
            // (10, 20) in a 20 by 20 panel.
            case 1:
                int s15 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w2, w2 - s15, w2 - s15, w2 - h2, w2, w2 + h2, w2 + this.element.scaled(2, this.element.altscale), w2 + this.element.scaled(2, this.element.altscale), w2}, new int[]{h0, h0, h2, h2, h1, h2, h2, h0, h0}, 9);
                this.connectPoint.setLocation(w2, h1);
                break;
            // Orientation 2 points left, with connectPoint at the left middle (w0, h2).
            case 2:
                int s152 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w1, w1, w2, w2, w0, w2, w2, w1, w1}, new int[]{h2, h2 - s152, h2 - s152, h2 - w2, h2, h2 + w2, h2 + this.element.scaled(2, this.element.altscale), h2 + this.element.scaled(2, this.element.altscale), h2}, 9);
                this.connectPoint.setLocation(w0, h2);
                break;
            // Orientation 3 points up, with connectPoint at the top centre (w2, h0).
            case 3:
                int s153 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w2, w2 - s153, w2 - s153, w2 - h2, w2, w2 + h2, w2 + this.element.scaled(2, this.element.altscale), w2 + this.element.scaled(2, this.element.altscale), w2}, new int[]{h1, h1, h2, h2, h0, h2, h2, h1, h1}, 9);
                this.connectPoint.setLocation(w2, h0);
                break;
            // Any other value, including 0, points right, with connectPoint at the right middle
            // (w1, h2).
            default:
                int s154 = this.element.scaled(1.5d, this.element.altscale);
                p = new Polygon(new int[]{w0, w0, w2, w2, w1, w2, w2, w0, w0}, new int[]{h2, h2 - s154, h2 - s154, h2 - w2, h2, h2 + w2, h2 + this.element.scaled(2, this.element.altscale), h2 + this.element.scaled(2, this.element.altscale), h2}, 9);
                this.connectPoint.setLocation(w1, h2);
                break;
        }
        g.setColor(this.element.getEntityColor());
        g.fillPolygon(p);
        // Selection only adds a RED outline; the fill stays the entity colour.
        if (this.element.selected()) {
            g.setColor(QRGconstants.RED);
            g.drawPolygon(p);
        }
    }

    /**
     * The parent paints first, so the arrow is drawn over it.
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
