/*
 * Menu action that starts a PeerElement$50 thread to put the element's instance into the model's
 * library off the calling thread; any exception from starting it is ignored.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Store this element in the reuse library.
 */
final class PeerElement$49 implements ActionListener {

  private final PeerElement peer;

  PeerElement$49(PeerElement peer) { this.peer = peer; }

  public void actionPerformed(ActionEvent e) {
    try {
      Thread t = new PeerElement$50(peer);
      t.start();
    } catch (Exception ev) {
      ;
    }
  }
}
