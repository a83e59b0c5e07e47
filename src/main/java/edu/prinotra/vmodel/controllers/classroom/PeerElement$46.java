/*
 * Thread body that turns the element's SKINNED flag off, then repaints the selected window's model
 * pane.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$46 extends Thread {

  private final PeerElement peer;

  PeerElement$46(PeerElement peer) { this.peer = peer; }

  public void run() {
    peer.set("SKINNED", false);
    peer.controller().selectedWindow().modelPane().repaint();
  }
}
