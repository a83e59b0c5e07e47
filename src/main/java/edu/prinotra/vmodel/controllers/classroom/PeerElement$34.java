/*
 * Sets the element's initial state to DOMINANT by user assumption; the simulation reruns only when
 * the model's MODE is 2, but peers always update.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$34 implements Runnable {

  private final PeerElement peer;

  PeerElement$34(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().initialState("DOMINANT");
    peer.instance().initialReason("USERASSUMPTION");
    if (peer.model().getInt("MODE") == 2)
      peer.controller().runSimulation(peer.model());
    peer.controller().updatePeers(peer.model());
  }
}
