/*
 * Panel that paints an element in one of two styles, chosen by whether its instance is of type
 * CAUSES: a rounded pill in the entity colour, or a rectangle whose fill turns RED when the
 * instance has problems. getInsets makes the same type check, so layout and painting agree on the
 * shape.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;

import java.awt.Graphics;
import java.awt.Insets;

final class PeerElement$8 extends QRGpanel {
    private final PeerElement element;

    PeerElement$8(PeerElement peerElement) {
        this.element = peerElement;
    }

    @Override
    public Insets getInsets() {
        if (!this.element.instance().typep("CAUSES")) {
            return new Insets(4, 4, 2, 4);
        }
        // Causes get side insets of a quarter of the height to clear the rounded ends, for example
        // 6 for a 24-pixel-high panel.
        return new Insets(4, getSize().height / 4, 2, getSize().height / 4);
    }

    public void localpaint(Graphics g) {
        // Causes are drawn rounded, everything else as a plain rectangle.
        if (this.element.instance().typep("CAUSES")) {
            g.setColor(this.element.selectColor());
            if (this.element.selected()) {
                g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
            } else if (this.element.hasSelectedAncestor()) {
                if (this.element.model().getInt("MODE") < 2) {
                    g.setColor(QRGconstants.PINK);
                } else {
                    g.setColor(QRGconstants.GREEN);
                }
                g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
            }
            g.setColor(this.element.getEntityColor());
            g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
            return;
        }
        // In both styles the ring is painted only when the element is selected or has a selected
        // ancestor (PINK below MODE 2, GREEN otherwise).
        g.setColor(this.element.selectColor());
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
        // Only the rectangle style checks PROBLEMS; a CAUSES pill always uses the entity colour.
        if (this.element.instance().getVector("PROBLEMS").isEmpty()) {
            g.setColor(this.element.getEntityColor());
        } else {
            g.setColor(QRGconstants.RED);
        }
        g.fillRect(2, 2, getSize().width - 4, getSize().height - 4);
    }

    /**
     * The background is painted first and the children on top.
     */
    @Override
    public void paint(Graphics g) {
        localpaint(g);
        super.paint(g);
    }

    @Override
    public void print(Graphics g) {
        localpaint(g);
        super.print(g);
    }
}
