/*
 * Sets the instance's predicted state to INCREASING, then calls updatePeer on the element so its
 * display follows the change.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$14 implements Runnable {
    private final PeerElement element;

    PeerElement$14(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().predictedState("INCREASING");
        this.element.updatePeer();
    }
}
