/*
 * Sets the instance's predicted state to UNKNOWN, then calls updatePeer on the element so its
 * display follows the change.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$20 implements Runnable {
    private final PeerElement element;

    PeerElement$20(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().predictedState("UNKNOWN");
        this.element.updatePeer();
    }
}
