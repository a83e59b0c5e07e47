/*
 * Action handler that hides the dialog it was given; hiding keeps the dialog object, so it can be
 * shown again later.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class PeerElement$12 implements ActionListener {
    private final JDialog dialog;

    PeerElement$12(JDialog jDialog) {
        this.dialog = jDialog;
    }

    public void actionPerformed(ActionEvent e) {
        this.dialog.setVisible(false);
    }
}
