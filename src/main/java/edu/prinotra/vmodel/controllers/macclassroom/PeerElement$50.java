/*
 * Runnable that twists the element itself, then passes "twist" and a one-item selection holding it
 * to the model pane's doAction.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$50
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$50(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector selectionVector = new Vector();
    selectionVector.addElement(element.self());
    element.twist();
    element.controller().selectedWindow().modelPane().doAction("twist", selectionVector);
  }
}
