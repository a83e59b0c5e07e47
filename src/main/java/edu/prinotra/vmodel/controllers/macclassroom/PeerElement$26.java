/*
 * Runnable that sets the element's initial state to DECREASING as a user assumption, then re-runs
 * the model's simulation and refreshes its peers.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$26
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$26(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().initialState("DECREASING");
    element.instance().initialReason("USERASSUMPTION");
    element.controller().runSimulation(element.model());
    element.controller().updatePeers(element.model());
  }
}
