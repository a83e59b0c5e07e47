package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

/**
 *  Add a domain element with a hasAttribute relationship to this element.
 *  Calculate a reasonable placement for the domain element.
 */
final class PeerElement$14 implements Runnable {

  private final PeerElement.AddElementMenuItem menuItem;

  PeerElement$14(PeerElement.AddElementMenuItem menuItem) { this.menuItem = menuItem; }

  public void run() {
// don't store the position as it may move.
    double theta = menuItem.peer.getDouble("THETA");
    // Take the centre from the current location rather than a stored one, because the element can
    // be dragged.
    double x = menuItem.peer.self().getLocation().x + menuItem.peer.self().getSize().width/2.0;
    double y = menuItem.peer.self().getLocation().y + menuItem.peer.self().getSize().height/2.0;
    double radius = menuItem.peer.self().getSize().width;
    // Math.floor before the int cast rounds toward negative infinity, so negative coordinates do
    // not truncate toward zero.
    int x1 = (int) Math.floor(x + Math.sin(theta + 3.9269908169872414) * radius);
    int y1 = (int) Math.floor(y + Math.cos(theta + 3.9269908169872414) * radius);
// pick the orientation from the dominant direction towards the new element.
    int orientation = 0;
    // Orientation codes: 3 means the new element is above, 1 below, 2 left, 0 right. Ties go to
    // the horizontal codes.
    if (Math.abs(y-y1) > Math.abs(x-x1))
      orientation = (y > y1) ? 3 : 1;
    else
      orientation = (x > x1) ? 2 : 0;
    // Only the first element that addDefinition returns is used as the new domain element.
    Instance newInstance = ((Instance) menuItem.peer.controller().addDefinition(menuItem.peer.model(), menuItem.definition,
          x1, y1, true, true).elementAt(0));
    // The hasAttribute link is anchored at the midpoint between the two centres and then hidden
    // from view.
    Instance link = ((Classroom) menuItem.peer.controller()).connect(menuItem.peer.model(),
      BaseOntology.hasAttribute,
      menuItem.peer.instance(), newInstance,
      (int) Math.floor(x+(x1-x)/2), (int)Math.floor(y+(y1-y)/2), orientation,
      false);
    ((PeerElement) link.peer()).hidden(true);
    ((PeerElement) link.peer()).setVisible(false);
    // Refresh the peers only after the link exists, so both ends draw with it.
    menuItem.peer.updatePeer();
// Select the new Domain Object.
    menuItem.peer.controller().selectedWindow().modelPane().selectOne((PeerElement) newInstance.peer());
    newInstance.updatePeer();
    link.updatePeer();
// go a little bit around.
    menuItem.peer.set("THETA", theta + 0.8975979010256552);
  }
}
