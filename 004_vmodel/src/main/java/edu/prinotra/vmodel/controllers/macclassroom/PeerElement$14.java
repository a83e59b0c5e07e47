/*
 * Runnable that sets the element's predicted state to INCREASING, then calls the element's
 * update(false, false, true).
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$14
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$14(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().predictedState("INCREASING");
    element.update(false, false, true);
  }
}
