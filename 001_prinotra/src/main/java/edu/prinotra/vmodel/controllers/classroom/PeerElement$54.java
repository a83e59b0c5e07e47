/*
 * Thread that, for RELATIONSHIP instances only, detaches both ends: it calls the controller's
 * connect with a null input and a null output, then passes a disconnect action to the model pane.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$54 extends Thread {
    private final PeerElement element;

    PeerElement$54(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        if (this.element.instance().typep("RELATIONSHIP")) {
            // The vector is filled before connect runs, so it holds the relationship's ends as
            // they were, followed by the BOTH marker.
            Vector connectionVector = new Vector();
            connectionVector.addElement(this.element.self().instance());
            connectionVector.addElement(this.element.model().findInstance(this.element.instance().input()));
            connectionVector.addElement(this.element.model().findInstance(this.element.instance().output()));
            connectionVector.addElement("BOTH");
            this.element.controller().connect(this.element.model(), this.element.self().instance(), null, null);
            this.element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
        }
    }
}
