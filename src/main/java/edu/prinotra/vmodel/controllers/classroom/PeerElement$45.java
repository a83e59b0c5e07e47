/*
 * Action handler that starts a new PeerElement$46 thread for each event, so the library update
 * runs on that thread rather than the caller's.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PeerElement$45 implements ActionListener {
    private final PeerElement element;

    PeerElement$45(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void actionPerformed(ActionEvent ev) {
        ActionEvent e = ev;
        try {
            new PeerElement$46(this.element).start();
        } catch (Exception e2) {
        }
    }
}
