/*
 * Thread that lets the user pick the element's skin colour. The dialog starts from the current
 * SKINCOLOR, or from green when that is the BLACK constant object. A cancelled dialog returns null
 * and changes nothing.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.utils.QRGconstants;

import java.awt.Color;

import javax.swing.JColorChooser;

final class PeerElement$44
  extends Thread
{
  private final PeerElement element;
  
  PeerElement$44(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Color c = element.getColor("SKINCOLOR");
    if (c == QRGconstants.BLACK) c = QRGconstants.GREEN;
    c = JColorChooser.showDialog(null, "Select Skin Color", c);
    if (c != null) {
      element.set("SKINCOLOR", c.getRGB());
      element.controller().selectedWindow().modelPane().repaint();
    }
  }
}
