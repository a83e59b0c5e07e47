/*
 * Sets the instance's predicted state to DECREASING, then calls updatePeer on the element so its
 * display follows the change.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$18 implements Runnable {
    private final PeerElement element;

    PeerElement$18(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().predictedState("DECREASING");
        this.element.updatePeer();
    }
}
