/*
 * Runnable that adds a new attribute element next to this one. It places the element on a circle
 * around this element's centre, with a radius equal to this element's width, and creates it from
 * the menu item's definition. It joins the two with a hidden hasAttribute connection at their
 * midpoint and selects the new element. It then advances THETA so the next element lands
 * elsewhere.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$62
  implements Runnable
{
  private final PeerElement.AddElementMenuItem menuItem;
  
  PeerElement$62(PeerElement.AddElementMenuItem addelementmenuitem)
  {
    menuItem = addelementmenuitem;
  }
  
  public void run()
  {
    double theta = menuItem.element.getDouble("THETA");
    double x = menuItem.element.self().getLocation().x + menuItem.element.self().getSize().width / 2.0D;
    double y = menuItem.element.self().getLocation().y + menuItem.element.self().getSize().height / 2.0D;
    double radius = menuItem.element.self().getSize().width;
    // place the new element around this one, offset by 5*pi/4 from the current angle
    int x1 = (int)Math.floor(x + Math.sin(theta + 3.9269908169872414D) * radius);
    int y1 = (int)Math.floor(y + Math.cos(theta + 3.9269908169872414D) * radius);
    
    int orientation = 0;
    
    // Orientation follows the dominant direction to the new spot, and vertical wins only when
    // strictly larger. E.g. theta 0, centre (100,100) and width 40 give x1 = y1 = 71, which is a
    // tie, so x > x1 picks 2 and the connection sits at (85,85).
    if (Math.abs(y - y1) > Math.abs(x - x1)) {
      if (y > y1) {
        orientation = 3;
      } else
        orientation = 1;
    } else if (x > x1) {
      orientation = 2;
    } else
      orientation = 0;
    Instance foo = (Instance)menuItem.element.controller().addDefinition(menuItem.element.model(), menuItem.definition, x1, y1, true, true).elementAt(0);
    
    Instance bar = ((MacClassroom)menuItem.element.controller()).connect(menuItem.element.model(), BaseOntology.hasAttribute, menuItem.element.instance(), foo, (int)Math.floor(x + (x1 - x) / 2.0D), (int)Math.floor(y + (y1 - y) / 2.0D), orientation, false);
    
    ((PeerElement)bar.peer()).hidden(true);
    ((PeerElement)bar.peer()).setVisible(false);
    menuItem.element.self().update(false, false, true);
    menuItem.element.controller().selectedWindow().modelPane().selectOne((PeerElement)foo.peer());
    foo.update(false, false, true);
    bar.update(false, false, true);
    
    // advance the angle by 2*pi/7 for the next added element
    menuItem.element.set("THETA", theta + 0.8975979010256552D);
  }
}
