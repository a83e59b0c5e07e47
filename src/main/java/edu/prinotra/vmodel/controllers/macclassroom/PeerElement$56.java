/*
 * Runnable that detaches only the input end of the element's connection. It first hands the
 * instance, its input and output instances and "INPUT" to the model pane's "disconnect" action. It
 * then reconnects the instance with a null input and its output looked up again.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import java.util.Vector;

final class PeerElement$56
  implements Runnable
{
  private final PeerElement element;
  
  PeerElement$56(PeerElement peerelement)
  {
    element = peerelement;
  }
  
  public void run()
  {
    Vector connectionVector = new Vector();
    connectionVector.addElement(element.self().instance());
    connectionVector.addElement(element.model().findInstance(element.self().instance().input()));
    connectionVector.addElement(element.model().findInstance(element.self().instance().output()));
    connectionVector.addElement("INPUT");
    
    element.controller().selectedWindow().modelPane().doAction("disconnect", connectionVector);
    element.controller().connect(element.model(), element.self().instance(), null, element.model().findInstance(element.self().instance().output()));
  }
}
