/*
 * Detaches only the input end of the element's relationship. The model pane first gets a
 * disconnect action marked INPUT, then the controller reconnects the instance with a null input
 * and its current output.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$56 implements Runnable {
    private final PeerElement element;

    PeerElement$56(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Vector connectionVector = new Vector();
        connectionVector.addElement(this.element.self().instance());
        connectionVector.addElement(this.element.model().findInstance(this.element.self().instance().input()));
        connectionVector.addElement(this.element.model().findInstance(this.element.self().instance().output()));
        connectionVector.addElement("INPUT");
        // Here the disconnect action runs before connect, the reverse of the order used in
        // PeerElement$54.
        this.element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
        this.element.controller().connect(this.element.model(), this.element.self().instance(), null, this.element.model().findInstance(this.element.self().instance().output()));
    }
}
