/*
 * Runnable that flips the element itself, then passes "flip" and a one-item selection holding it
 * to the model pane's doAction.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$52
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$52(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector selectionVector = new Vector();
    selectionVector.addElement(element.self());
    element.flip();
    element.controller().selectedWindow().modelPane().doAction("flip", selectionVector);
  }
}
