/*
 * Runnable that sets the element's predicted state to CONSTANT and then calls the element's
 * update(false, false, true).
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$16
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$16(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().predictedState("CONSTANT");
    element.update(false, false, true);
  }
}
