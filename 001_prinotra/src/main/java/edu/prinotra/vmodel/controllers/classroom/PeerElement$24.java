/*
 * Records CONSTANT as the instance's initial state, with USERASSUMPTION as the reason, then reruns
 * the controller's simulation on the model before updating the model's peers.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$24 implements Runnable {
    private final PeerElement element;

    PeerElement$24(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().initialState("CONSTANT");
        this.element.instance().initialReason("USERASSUMPTION");
        this.element.controller().simulate(this.element.model());
        this.element.controller().updatePeers(this.element.model());
    }
}
