/*
 * Panel that paints a rounded pill: a 2-pixel ring showing selection state, then the entity colour
 * inside, drawn behind its children.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;

import java.awt.Graphics;
import java.awt.Insets;

final class PeerElement$10 extends QRGpanel {
    private final PeerElement element;

    PeerElement$10(PeerElement peerElement) {
        this.element = peerElement;
    }

    /**
     * Side insets of half the height keep children clear of the rounded ends, for example 10 on
     * each side for a 20-pixel-high panel.
     */
    public Insets getInsets() {
        return new Insets(4, getSize().height / 2, 2, getSize().height / 2);
    }

    public void localpaint(Graphics g) {
        g.setColor(this.element.selectColor());
        // The ring is the select colour when the element is selected. Otherwise, with a selected
        // ancestor, it is PINK below MODE 2 and GREEN from MODE 2 up; with neither, no ring is
        // painted.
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
        // The inner fill uses an arc of height minus 4, so it stays a full pill inside the ring.
        g.setColor(this.element.getEntityColor());
        g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
    }

    public void paint(Graphics g) {
        localpaint(g);
        super.paint(g);
    }

    public void print(Graphics g) {
        localpaint(g);
        super.print(g);
    }
}
