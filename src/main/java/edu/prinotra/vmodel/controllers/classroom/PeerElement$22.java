/*
 * Sets the wrapped element's predicted state to DECREASING, then refreshes its peer.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$22 implements Runnable {

  private final PeerElement peer;

  PeerElement$22(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().predictedState("DECREASING");
    peer.updatePeer();
  }
}
