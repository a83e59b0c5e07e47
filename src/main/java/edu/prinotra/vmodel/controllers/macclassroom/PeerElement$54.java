/*
 * Thread that fully disconnects a relationship element and leaves other instance types untouched.
 * It detaches both ends by calling connect with two nulls. The model pane then gets a "disconnect"
 * action naming the relationship, its two ends and "BOTH".
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$54
  extends Thread
{
  private final PeerElement element;
  
  PeerElement$54(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector connectionVector;
    if (element.instance().typep("RELATIONSHIP")) {
      connectionVector = new Vector();
      connectionVector.addElement(element.self().instance());
      connectionVector.addElement(element.model().findInstance(element.instance().input()));
      connectionVector.addElement(element.model().findInstance(element.instance().output()));
      connectionVector.addElement("BOTH");
      // The ends were already looked up into the vector above, before this call.
      element.controller().connect(element.model(), element.self().instance(), null, null);
      element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
    }
  }
}
