/*
 * Sets the element's initial state to CONSTANT with reason USERASSUMPTION, reruns the model's
 * simulation, then updates the model's peers.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$28 implements Runnable {

  private final PeerElement peer;

  PeerElement$28(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().initialState("CONSTANT");
    peer.instance().initialReason("USERASSUMPTION");
    peer.controller().runSimulation(peer.model());
    peer.controller().updatePeers(peer.model());
  }
}
