/*
 * Runnable that links this element to an existing definition by a requires connection. The
 * orientation comes from comparing this element's centre with the x and y of the definition's
 * peer, and the connection is placed halfway between them. Afterwards this element, the definition
 * and the connection are updated, and the definition's peer is selected.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$64
  implements Runnable
{
  private final PeerElement.AddRequiresMenuItem menuItem;
  
  PeerElement$64(PeerElement.AddRequiresMenuItem addrequiresmenuitem)
  {
    menuItem = addrequiresmenuitem;
  }
  
  public void run()
  {
    double x = menuItem.element.self().getLocation().x + menuItem.element.self().getSize().width / 2.0D;
    double y = menuItem.element.self().getLocation().y + menuItem.element.self().getSize().height / 2.0D;
    int radius = 2 * menuItem.element.self().getSize().width;
    int x1 = ((PeerElement)menuItem.definition.peer()).getX();
    int y1 = ((PeerElement)menuItem.definition.peer()).getY();
    
    int orientation = 0;
    
    // E.g. centre (100,100) and peer at (300,120): dx 200 beats dy 20 and x < x1, so the
    // orientation is 0 and the midpoint is (200,110).
    if (Math.abs(y - y1) > Math.abs(x - x1)) {
      if (y > y1) {
        orientation = 3;
      } else
        orientation = 1;
    } else if (x > x1) {
      orientation = 2;
    } else
      orientation = 0;
    Instance bar = ((MacClassroom)menuItem.element.controller()).connect(menuItem.element.model(), BaseOntology.requires, menuItem.element.instance(), menuItem.definition, (int)Math.floor(x + (x1 - x) / 2.0D), (int)Math.floor(y + (y1 - y) / 2.0D), orientation, false);
    

    menuItem.element.self().update(false, false, true);
    menuItem.element.controller().selectedWindow().modelPane().selectOne((PeerElement)menuItem.definition.peer());
    menuItem.definition.update(false, false, true);
    bar.update(false, false, true);
  }
}
