package edu.prinotra.vmodel.controllers.classroom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.LineBorder;

// Line border that only takes up room on the left and right sides.
final class PeerElement$1 extends LineBorder {
    PeerElement$1(Color color, int thickness) {
        super(color, thickness);
    }

    /**
     * The top and bottom insets are always zero, so the border adds width but never height.
     */
    public Insets getBorderInsets(Component c) {
        int radius = getThickness();
        return new Insets(0, radius, 0, radius);
    }

    /**
     * Only left and right are written; top and bottom keep whatever the caller passed in.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        int radius = getThickness();
        insets.right = radius;
        insets.left = radius;
        return insets;
    }
}
