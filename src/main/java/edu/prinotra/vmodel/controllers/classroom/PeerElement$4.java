/*
 * Rounded pill panel whose inner fill shows problem status instead of the entity colour: BLUE when
 * the instance's PROBLEMS vector is empty, DARKRED otherwise.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;

import java.awt.Graphics;
import java.awt.Insets;

final class PeerElement$4 extends QRGpanel {
    private final PeerElement element;

    PeerElement$4(PeerElement peerElement) {
        this.element = peerElement;
    }

    public Insets getInsets() {
        return new Insets(4, getSize().height / 2, 2, getSize().height / 2);
    }

    public void localpaint(Graphics g) {
        // The selection ring here is always RED, not the element's select colour. A selected
        // ancestor gives PINK below MODE 2 and GREEN otherwise.
        if (this.element.selected()) {
            g.setColor(QRGconstants.RED);
            g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
        } else if (this.element.hasSelectedAncestor()) {
            if (this.element.model().getInt("MODE") < 2) {
                g.setColor(QRGconstants.PINK);
            } else {
                g.setColor(QRGconstants.GREEN);
            }
            g.fillRoundRect(0, 0, getSize().width, getSize().height, getSize().height, getSize().height);
        }
        // getVector must return a vector here, because isEmpty is called on it directly.
        if (this.element.instance().getVector("PROBLEMS").isEmpty()) {
            g.setColor(QRGconstants.BLUE);
        } else {
            g.setColor(QRGconstants.DARKRED);
        }
        g.fillRoundRect(2, 2, getSize().width - 4, getSize().height - 4, getSize().height - 4, getSize().height - 4);
    }

    /**
     * The fill is drawn first and the children after, so any labels stay visible.
     */
    public void paint(Graphics g) {
        localpaint(g);
        super.paint(g);
    }

    public void print(Graphics g) {
        localpaint(g);
        super.print(g);
    }
}
