/*
 * Runnable that sets the element's initial state to INCREASING as a user assumption, then re-runs
 * the model's simulation and refreshes its peers.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$22
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$22(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().initialState("INCREASING");
    element.instance().initialReason("USERASSUMPTION");
    element.controller().runSimulation(element.model());
    element.controller().updatePeers(element.model());
  }
}
