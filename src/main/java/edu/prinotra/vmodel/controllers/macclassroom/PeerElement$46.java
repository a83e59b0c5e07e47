/*
 * Thread that asks the controller to add this element's instance to the library of its model.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$46
  extends Thread
{
  private final PeerElement element;
  
  PeerElement$46(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.controller().addToLibrary(element.model(), element.instance());
  }
}
