/*
 * Runnable that sets the element's predicted state to DECREASING, then calls the element's
 * update(false, false, true) on it.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$18
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$18(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().predictedState("DECREASING");
    element.update(false, false, true);
  }
}
