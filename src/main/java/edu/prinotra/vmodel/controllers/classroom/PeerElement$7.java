/*
 * Panel with the given layout whose only inset is three pixels at the top.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGpanel;

import java.awt.Insets;
import java.awt.LayoutManager;

final class PeerElement$7 extends QRGpanel {
    PeerElement$7(LayoutManager layout) {
        super(layout);
    }

    public Insets getInsets() {
        return new Insets(3, 0, 0, 0);
    }
}
