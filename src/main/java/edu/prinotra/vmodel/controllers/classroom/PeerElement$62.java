/*
 * Detaches the output end of the element's relationship: it records an OUTPUT disconnect action on
 * the model pane holding the link and its current input and output instances, then reconnects the
 * link to its existing input with no output.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$62 implements Runnable {

  private final PeerElement peer;

  PeerElement$62(PeerElement peer) { this.peer = peer; }

  public void run() {
    Vector connectionVector = new Vector();
    connectionVector.addElement(peer.self().instance());
    connectionVector.addElement(peer.model().findInstance(peer.self().instance().input()));
    connectionVector.addElement(peer.model().findInstance(peer.self().instance().output()));
    connectionVector.addElement("OUTPUT");
// first disconnect to maybe reconnect correctly
    peer.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
// then reconnect
    peer.controller().connect(peer.model(), peer.self().instance(),
    peer.model().findInstance(peer.self().instance().input()), null);
  }
}
