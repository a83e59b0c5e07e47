/*
 * Reverses the element, then sends a reverse action for it to the selected window's model pane in
 * a one-item selection vector.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$52 implements Runnable {

  private final PeerElement peer;

  PeerElement$52(PeerElement peer) { this.peer = peer; }

  public void run() {
    Vector selectionVector = new Vector();
    selectionVector.addElement(peer.self());
    peer.reverse();
    peer.controller().selectedWindow().modelPane().doAction("reverse", selectionVector);
  }
}
