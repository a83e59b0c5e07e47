package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.controllers.common.HTMLbrowser;

import java.awt.Dimension;

/**
 *  Show the help page for this element in a popup browser window.
 */
final class PeerElement$42 implements Runnable {

  private final PeerElement peer;

  PeerElement$42(PeerElement peer) { this.peer = peer; }

  public void run() {
    // The window title is the element's name prefixed with "VModel Help: ". The popup is a fixed
    // 700 by 300 pixels.
    HTMLbrowser.popupBrowser(new StringBuffer("VModel Help: ").append(
      peer.name()).toString(),
      peer.helpURL(),
      new Dimension(700, 300));
  }
}
