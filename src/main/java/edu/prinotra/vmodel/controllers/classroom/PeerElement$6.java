/*
 * Panel with the given layout whose insets are always one pixel on every side.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGpanel;

import java.awt.Insets;
import java.awt.LayoutManager;

final class PeerElement$6 extends QRGpanel {
    PeerElement$6(LayoutManager layout) {
        super(layout);
    }

    public Insets getInsets() {
        return new Insets(1, 1, 1, 1);
    }
}
