/*
 * Panel that paints a rectangle in the entity colour, inset 2 pixels inside a selection ring, with
 * its children drawn on top.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

final class PeerElement$11 extends QRGpanel {
    private final PeerElement element;

    PeerElement$11(PeerElement peerElement) {
        this.element = peerElement;
    }

    public Insets getInsets() {
        return new Insets(4, 4, 2, 4);
    }

    public void localpaint(Graphics g) {
        g.setColor(this.element.selectColor());
        // Selection gives a ring in the select colour; a selected ancestor gives PINK below MODE 2
        // and GREEN otherwise; with neither, the ring area is left unpainted.
        if (this.element.selected()) {
            g.fillRect(0, 0, getSize().width, getSize().height);
        } else if (this.element.hasSelectedAncestor()) {
            if (this.element.model().getInt("MODE") < 2) {
                g.setColor(QRGconstants.PINK);
            } else {
                g.setColor(QRGconstants.GREEN);
            }
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
        g.setColor(this.element.getEntityColor());
        g.fillRect(2, 2, getSize().width - 4, getSize().height - 4);
    }

    public void paint(Graphics g) {
        localpaint(g);
        super.paint(g);
    }

    public void print(Graphics g) {
        localpaint(g);
        super.print(g);
    }

    /**
     * Always reports BLACK as the background, whatever background was set.
     */
    public Color getBackground() {
        return QRGconstants.BLACK;
    }
}
