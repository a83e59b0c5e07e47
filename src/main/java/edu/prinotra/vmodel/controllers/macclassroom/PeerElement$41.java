/*
 * Action listener that starts a new PeerElement$42 thread for the element on each action. An
 * exception while creating or starting that thread is discarded.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PeerElement$41
  implements ActionListener
{
  private final PeerElement element;
  
  PeerElement$41(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    try {
      Thread t = new PeerElement$42(element);
      t.start();
    }
    catch (Exception ex) {}
  }
}
