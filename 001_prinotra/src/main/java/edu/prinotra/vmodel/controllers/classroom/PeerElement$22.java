/*
 * Records INCREASING as the instance's initial state, with USERASSUMPTION as the reason, then
 * reruns the controller's simulation on the model before updating the model's peers from it.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$22 implements Runnable {
    private final PeerElement element;

    PeerElement$22(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().initialState("INCREASING");
        this.element.instance().initialReason("USERASSUMPTION");
        this.element.controller().simulate(this.element.model());
        this.element.controller().updatePeers(this.element.model());
    }
}
