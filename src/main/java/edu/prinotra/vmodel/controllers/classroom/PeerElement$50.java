/*
 * Thread body that passes the model and the element's instance to the controller's addToLibrary.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$50 extends Thread {

  private final PeerElement peer;

  PeerElement$50(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.controller().addToLibrary(peer.model(), peer.instance());
  }
}
