/*
 * Menu action that starts a new PeerElement$48 thread, so the skin color chooser runs off the
 * calling thread; any exception from starting it is swallowed.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PeerElement$47 implements ActionListener {

  private final PeerElement peer;

  PeerElement$47(PeerElement peer) { this.peer = peer; }

  public void actionPerformed(ActionEvent e) {
    try {
      Thread t = new PeerElement$48(peer);
      t.start();
    } catch (Exception ev) {
      ;
    }
  }
}
