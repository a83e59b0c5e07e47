/*
 * Runnable that detaches only the output end of the element's connection. It first hands the
 * instance, its input and output instances and "OUTPUT" to the model pane's "disconnect" action.
 * It then reconnects the instance with its input looked up again and a null output.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$58
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$58(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector connectionVector = new Vector();
    connectionVector.addElement(element.self().instance());
    connectionVector.addElement(element.model().findInstance(element.self().instance().input()));
    connectionVector.addElement(element.model().findInstance(element.self().instance().output()));
    connectionVector.addElement("OUTPUT");
    
    element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
    element.controller().connect(element.model(), element.self().instance(), element.model().findInstance(element.self().instance().input()), null);
  }
}
