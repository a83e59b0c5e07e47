/*
 * Opens a skin color chooser for the element and, unless the dialog is cancelled, stores the
 * picked RGB value and repaints the model pane.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Color;

import javax.swing.JColorChooser;

final class PeerElement$48 extends Thread {

  private final PeerElement peer;

  PeerElement$48(PeerElement peer) { this.peer = peer; }

  public void run() {
    Color c = peer.getColor("SKINCOLOR");
    // A stored color identical to QRGconstants.BLACK makes the chooser start on GREEN.
    if (c == QRGconstants.BLACK) c = QRGconstants.GREEN;
    Color newc = JColorChooser.showDialog(null, "Select Skin Color", c);
    if (newc != null) {
      peer.set("SKINCOLOR", newc.getRGB());
      peer.controller().selectedWindow().modelPane().repaint();
    }
  }
}
