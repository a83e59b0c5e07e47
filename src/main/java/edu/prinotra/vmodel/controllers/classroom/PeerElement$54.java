/*
 * Twists the element, then sends a twist action for it to the selected window's model pane in a
 * one-item selection vector.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$54 implements Runnable {

  private final PeerElement peer;

  PeerElement$54(PeerElement peer) { this.peer = peer; }

  public void run() {
    Vector selectionVector = new Vector();
    selectionVector.addElement(peer.self());
    peer.twist();
    peer.controller().selectedWindow().modelPane().doAction("twist", selectionVector);
  }
}
