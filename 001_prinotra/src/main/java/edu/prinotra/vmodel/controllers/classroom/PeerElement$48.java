/*
 * Reverses the element, then hands the model pane a reverse action whose selection vector holds
 * only the element's self().
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$48 implements Runnable {
    private final PeerElement element;

    PeerElement$48(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Vector selectionVector = new Vector();
        selectionVector.addElement(this.element.self());
        this.element.reverse();
        this.element.controller().selectedWindow().modelPane().doAction("reverse", selectionVector);
    }
}
