/*
 * Thread body that turns the element's SKINNED flag on, then repaints the selected window's model
 * pane.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$44 extends Thread {

  private final PeerElement peer;

  PeerElement$44(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.set("SKINNED", true);
    peer.controller().selectedWindow().modelPane().repaint();
  }
}
