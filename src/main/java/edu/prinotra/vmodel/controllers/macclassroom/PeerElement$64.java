/*
 * Menu action that links the clicked peer's instance to the menu item's existing definition by a
 * requires relation, placed at the midpoint between the peer's centre and the target's position.
 * It then selects the target and calls updatePeer on the peer, the target and the link.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$64 implements Runnable
{
    private final edu.prinotra.vmodel.controllers.macclassroom.PeerElement.AddRequiresMenuItem menuItem;

    public void run()
    {
        double x = (double)menuItem.peer.self().getLocation().x + (double)menuItem.peer.self().getSize().width / 2D;
        double y = (double)menuItem.peer.self().getLocation().y + (double)menuItem.peer.self().getSize().height / 2D;
        int r = menuItem.peer.self().getSize().width * 2;
        // The target point is the target peer's top-left corner from getX and getY, not its
        // centre.
        int x1 = ((PeerElement)menuItem.definition.peer()).getX();
        int y1 = ((PeerElement)menuItem.definition.peer()).getY();
        int orientation;
        // The larger of the vertical and horizontal gaps chooses the orientation, and ties go to
        // the horizontal test.
        if(Math.abs(y - (double)y1) > Math.abs(x - (double)x1))
            if(y > (double)y1)
                orientation = 3;
            else
                orientation = 1;
        else
        if(x > (double)x1)
            orientation = 2;
        else
            orientation = 0;
        Instance link = ((MacClassroom)menuItem.peer.controller()).connect(menuItem.peer.model(), BaseOntology.requires, menuItem.peer.instance(), menuItem.definition, (int)Math.floor(x + (x1 - x) / 2D), (int)Math.floor(y + (y1 - y) / 2D), orientation, false);
        menuItem.peer.updatePeer();
        menuItem.peer.controller().selectedWindow().modelPane().selectOne((PeerElement)menuItem.definition.peer());
        menuItem.definition.updatePeer();
        link.updatePeer();
    }

     PeerElement$64(final edu.prinotra.vmodel.controllers.macclassroom.PeerElement.AddRequiresMenuItem menuItem)
    {
        super();
        this.menuItem = menuItem;
    }
}
