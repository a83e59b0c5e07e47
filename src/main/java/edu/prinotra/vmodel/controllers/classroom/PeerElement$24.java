/*
 * Sets the wrapped element's predicted state to UNKNOWN, then refreshes its peer.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$24 implements Runnable {

  private final PeerElement peer;

  PeerElement$24(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().predictedState("UNKNOWN");
    peer.updatePeer();
  }
}
