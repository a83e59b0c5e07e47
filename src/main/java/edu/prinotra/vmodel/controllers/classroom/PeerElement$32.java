/*
 * Sets the element's initial state to UNCHANGED with reason DEFAULTASSUMPTION, reruns the model's
 * simulation, then updates the model's peers.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$32 implements Runnable {

  private final PeerElement peer;

  PeerElement$32(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().initialState("UNCHANGED");
    peer.instance().initialReason("DEFAULTASSUMPTION");
    peer.controller().runSimulation(peer.model());
    peer.controller().updatePeers(peer.model());
  }
}
