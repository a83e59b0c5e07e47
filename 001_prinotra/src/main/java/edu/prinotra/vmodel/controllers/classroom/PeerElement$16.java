/*
 * Sets the instance's predicted state to CONSTANT, then calls updatePeer on the element so its
 * display follows the change.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$16 implements Runnable {
    private final PeerElement element;

    PeerElement$16(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().predictedState("CONSTANT");
        this.element.updatePeer();
    }
}
