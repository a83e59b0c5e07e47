/*
 * Runnable that sets the initial state to NEGLIGABLE as a user assumption. The simulation is
 * re-run only when the model's MODE is 2, but the peers are refreshed in every mode.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$34
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$34(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    element.instance().initialState("NEGLIGABLE");
    element.instance().initialReason("USERASSUMPTION");
    if (element.model().getInt("MODE") == 2) {
      element.controller().runSimulation(element.model());
    }
    element.controller().updatePeers(element.model());
  }
}
