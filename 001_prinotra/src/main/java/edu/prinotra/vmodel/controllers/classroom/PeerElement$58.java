/*
 * Detaches only the output end of the element's relationship. The model pane first gets a
 * disconnect action marked OUTPUT, then the controller reconnects the instance with its current
 * input and a null output.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$58 implements Runnable {
    private final PeerElement element;

    PeerElement$58(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        Vector connectionVector = new Vector();
        connectionVector.addElement(this.element.self().instance());
        connectionVector.addElement(this.element.model().findInstance(this.element.self().instance().input()));
        connectionVector.addElement(this.element.model().findInstance(this.element.self().instance().output()));
        connectionVector.addElement("OUTPUT");
        // Here the disconnect action runs before connect, the reverse of the order used in
        // PeerElement$54.
        this.element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
        this.element.controller().connect(this.element.model(), this.element.self().instance(), this.element.model().findInstance(this.element.self().instance().input()), null);
    }
}
