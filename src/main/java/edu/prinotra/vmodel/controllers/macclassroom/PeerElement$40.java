/*
 * Thread that turns the element's SKINNED setting on and then repaints the selected window's model
 * pane.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$40
  extends Thread
{
  private final PeerElement element;
  
  PeerElement$40(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.set("SKINNED", true);
    element.controller().selectedWindow().modelPane().repaint();
  }
}
