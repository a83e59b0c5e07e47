/*
 * Disconnects a relationship element from both ends and records a disconnect action on the model
 * pane; elements not typed RELATIONSHIP are left alone.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$58 extends Thread {

  private final PeerElement peer;

  PeerElement$58(PeerElement peer) { this.peer = peer; }

  public void run() {
    if (peer.instance().typep("RELATIONSHIP")) {
      // The action vector holds the link, its input and output instances looked up before the
      // connect call, and the marker BOTH.
      Vector connectionVector = new Vector();
      connectionVector.addElement(peer.self().instance());
      connectionVector.addElement(peer.model().findInstance(peer.instance().input()));
      connectionVector.addElement(peer.model().findInstance(peer.instance().output()));
      connectionVector.addElement("BOTH");
      peer.controller().connect(peer.model(), peer.self().instance(), null, null);
      peer.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
    }
  }
}
