/*
 * Delegates to the element's annotate method and does nothing else.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$40 implements Runnable {

  private final PeerElement peer;

  PeerElement$40(PeerElement peer) { this.peer = peer; }

  public void run() { peer.annotate(); }
}
