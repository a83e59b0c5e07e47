package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

/**
 *  Add the graphical elements for a requires relationship
 *  to the currently active Domain Object.
 */
final class PeerElement$16 implements Runnable {

  private final PeerElement.AddRequiresMenuItem menuItem;

  PeerElement$16(PeerElement.AddRequiresMenuItem menuItem) { this.menuItem = menuItem; }

  /**
   * Connects this element to an existing definition with a requires link. The link is anchored
   * halfway between this element's centre and the definition's location.
   */
  public void run() {
// don't store the position as it may move.
    double x = menuItem.peer.self().getLocation().x + menuItem.peer.self().getSize().width/2.0;
    double y = menuItem.peer.self().getLocation().y + menuItem.peer.self().getSize().height/2.0;
    // radius is computed but never used in this method.
    int radius = menuItem.peer.self().getSize().width * 2;
    int x1 = ((PeerElement) menuItem.definition.peer()).getX();
    int y1 = ((PeerElement) menuItem.definition.peer()).getY();
// pick the orientation from the dominant direction towards the definition.
    int orientation = 0;
    // Same orientation codes as when adding an attribute: 3 above, 1 below, 2 left, 0 right,
    // measured toward the definition.
    if (Math.abs(y-y1) > Math.abs(x-x1))
      orientation = (y > y1) ? 3 : 1;
    else
      orientation = (x > x1) ? 2 : 0;
    Instance link = ((Classroom) menuItem.peer.controller()).connect(menuItem.peer.model(), BaseOntology.requires,
    menuItem.peer.instance(), menuItem.definition,
    (int) Math.floor(x+(x1-x)/2), (int)Math.floor(y+(y1-y)/2), orientation, false);
    menuItem.peer.updatePeer();
    // After connecting, the definition becomes the single selection, not this element.
    menuItem.peer.controller().selectedWindow().modelPane().selectOne(
      (PeerElement) menuItem.definition.peer());
    menuItem.definition.updatePeer();
    link.updatePeer();
  }
}
