/*
 * On its own thread, adds the element's instance to the controller's library for its model, then
 * refreshes the element's labels.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$46 extends Thread {
    private final PeerElement element;

    PeerElement$46(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.controller().addToLibrary(this.element.model(), this.element.instance());
        this.element.updateLabels();
    }
}
