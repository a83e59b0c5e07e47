/*
 * Flips the element, then hands the model pane a flip action whose selection vector holds only the
 * element's self().
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$52 implements Runnable {
    private final PeerElement element;

    PeerElement$52(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Vector selectionVector = new Vector();
        selectionVector.addElement(this.element.self());
        this.element.flip();
        this.element.controller().selectedWindow().modelPane().doAction("flip", selectionVector);
    }
}
