/*
 * Resets the instance's initial state to UNKNOWN with DEFAULTASSUMPTION as the reason, then reruns
 * the controller's simulation on the model before updating the model's peers from it.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$28 implements Runnable {
    private final PeerElement element;

    PeerElement$28(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().initialState("UNKNOWN");
        this.element.instance().initialReason("DEFAULTASSUMPTION");
        this.element.controller().simulate(this.element.model());
        this.element.controller().updatePeers(this.element.model());
    }
}
