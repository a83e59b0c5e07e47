/*
 * Runnable that resets the element's initial state to UNCHANGED with DEFAULTASSUMPTION as its
 * reason. It then re-runs the simulation and refreshes the model's peers.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$28
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$28(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().initialState("UNCHANGED");
    element.instance().initialReason("DEFAULTASSUMPTION");
    element.controller().runSimulation(element.model());
    element.controller().updatePeers(element.model());
  }
}
