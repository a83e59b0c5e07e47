/*
 * Sets the wrapped element's predicted state to CONSTANT, then refreshes its peer.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$20 implements Runnable {

  private final PeerElement peer;

  PeerElement$20(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.instance().predictedState("CONSTANT");
    peer.updatePeer();
  }
}
