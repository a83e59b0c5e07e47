/*
 * Runnable that resets the element's predicted state to UNKNOWN, then calls the element's
 * update(false, false, true).
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$20
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$20(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().predictedState("UNKNOWN");
    element.update(false, false, true);
  }
}
