/*
 * Thread that turns the element's SKINNED setting off and then repaints the selected window's
 * model pane.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$42
  extends Thread
{
  private final PeerElement element;
  
  PeerElement$42(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.set("SKINNED", false);
    element.controller().selectedWindow().modelPane().repaint();
  }
}
