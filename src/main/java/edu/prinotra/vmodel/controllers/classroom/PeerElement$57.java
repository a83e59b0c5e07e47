/*
 * Menu action that hands the work to a new PeerElement$58 thread, so the disconnect runs off the
 * calling thread; any exception from starting it is dropped.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Disconnect both ends of a relationship.
 */
final class PeerElement$57 implements ActionListener {

  private final PeerElement peer;

  PeerElement$57(PeerElement peer) { this.peer = peer; }

  public void actionPerformed(ActionEvent e) {
    try {
      Thread t = new PeerElement$58(peer);
      t.start();
    } catch (Exception ev) {
      ;
    }
  }
}
