/*
 * Sets the wrapped element's predicted state to INCREASING, then refreshes its peer.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$18 implements Runnable {

  private final PeerElement peer;

  PeerElement$18(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().predictedState("INCREASING");
    peer.updatePeer();
  }
}
