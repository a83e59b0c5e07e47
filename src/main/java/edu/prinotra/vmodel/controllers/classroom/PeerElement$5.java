/*
 * Panel with the given layout whose insets are always zero, so children reach every edge.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGpanel;

import java.awt.Insets;
import java.awt.LayoutManager;

final class PeerElement$5 extends QRGpanel {
    PeerElement$5(LayoutManager layout) {
        super(layout);
    }

    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }
}
