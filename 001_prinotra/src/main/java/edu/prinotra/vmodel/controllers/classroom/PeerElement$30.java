/*
 * Records DOMINANT as the instance's initial state, with USERASSUMPTION as the reason, and updates
 * the model's peers; the simulation reruns first only when the model is in MODE 2.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$30 implements Runnable {
    private final PeerElement element;

    PeerElement$30(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.instance().initialState("DOMINANT");
        this.element.instance().initialReason("USERASSUMPTION");
        // In any other mode the simulation is skipped, but the peers below are still refreshed.
        if (this.element.model().getInt("MODE") == 2) {
            this.element.controller().simulate(this.element.model());
        }
        this.element.controller().updatePeers(this.element.model());
    }
}
