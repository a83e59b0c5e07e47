/*
 * Runnable that reverses the element itself, then passes "reverse" and a one-item selection
 * holding it to the model pane's doAction.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$48
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$48(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector selectionVector = new Vector();
    selectionVector.addElement(element.self());
    element.reverse();
    element.controller().selectedWindow().modelPane().doAction("reverse", selectionVector);
  }
}
