/*
 * Lets the user pick the element's SKINCOLOR in a Swing colour chooser and stores the choice as an
 * RGB int.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Color;

import javax.swing.JColorChooser;

final class PeerElement$44 extends Thread {
    private final PeerElement element;

    PeerElement$44(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Color c = this.element.getColor("SKINCOLOR");
        // Only the BLACK constant object itself, compared by reference, makes the chooser open at
        // GREEN.
        if (c == QRGconstants.BLACK) {
            c = QRGconstants.GREEN;
        }
        c = JColorChooser.showDialog(null, "Select Skin Color", c);
        // A cancelled chooser returns null, so nothing is stored and no repaint happens.
        if (c != null) {
            this.element.set("SKINCOLOR", c.getRGB());
            this.element.controller().selectedWindow().modelPane().repaint();
        }
    }
}
