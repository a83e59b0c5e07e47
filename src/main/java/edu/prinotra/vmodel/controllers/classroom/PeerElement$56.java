/*
 * Flips the element, then sends a flip action for it to the selected window's model pane in a
 * one-item selection vector.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.util.Vector;

final class PeerElement$56 implements Runnable {

  private final PeerElement peer;

  PeerElement$56(PeerElement peer) { this.peer = peer; }

  public void run() {
    Vector selectionVector = new Vector();
    selectionVector.addElement(peer.self());
    peer.flip();
    peer.controller().selectedWindow().modelPane().doAction("flip", selectionVector);
  }
}
