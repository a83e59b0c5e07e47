/*
 * Twists the element, then hands the model pane a twist action whose selection vector holds only
 * the element's self().
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$50 implements Runnable {
    private final PeerElement element;

    PeerElement$50(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Vector selectionVector = new Vector();
        selectionVector.addElement(this.element.self());
        this.element.twist();
        this.element.controller().selectedWindow().modelPane().doAction("twist", selectionVector);
    }
}
