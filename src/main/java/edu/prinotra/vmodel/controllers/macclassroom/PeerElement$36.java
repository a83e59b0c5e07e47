/*
 * Runnable that, when run, asks the captured peer element to annotate itself.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$36
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$36(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.annotate();
  }
}
