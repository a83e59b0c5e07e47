/*
 * Menu action that adds an element of the item's definition beside the clicked peer. It joins the
 * peer's instance to the new element by a hidden hasAttribute link, selects the new element and
 * advances the peer's THETA angle.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$62 implements Runnable
{
    private final edu.prinotra.vmodel.controllers.macclassroom.PeerElement.AddElementMenuItem menuItem;

    public void run()
    {
        double theta = menuItem.peer.getDouble("THETA");
        double x = (double)menuItem.peer.self().getLocation().x + (double)menuItem.peer.self().getSize().width / 2D;
        double y = (double)menuItem.peer.self().getLocation().y + (double)menuItem.peer.self().getSize().height / 2D;
        double r = menuItem.peer.self().getSize().width;
        
        // place the new element on a circle around this one, stepping the angle each time
        int x1 = (int)Math.floor(x + Math.sin(theta + 3.9269908169872414D) * r);
        // The angle is theta plus 5π/4. For example, theta 0, width 40 and centre (100,100) give
        // x1 = y1 = floor(100 - 28.28) = 71.
        int y1 = (int)Math.floor(y + Math.cos(theta + 3.9269908169872414D) * r);
        
        int orientation;
        // The larger gap picks the orientation. In the example both gaps are 29, so the horizontal
        // test applies and x > x1 gives 2.
        if(Math.abs(y - y1) > Math.abs(x - x1))
            if(y > y1)
                orientation = 3;
            else
                orientation = 1;
        else
        if(x > x1)
            orientation = 2;
        else
            orientation = 0;
        Instance newInstance = (Instance)menuItem.peer.controller().addDefinition(menuItem.peer.model(), menuItem.definition, x1, y1, true, true).elementAt(0);
        // The link sits at the midpoint of the two points and is created with undoable false.
        Instance link = ((MacClassroom)menuItem.peer.controller()).connect(menuItem.peer.model(), BaseOntology.hasAttribute, menuItem.peer.instance(), newInstance, (int)Math.floor(x + (x1 - x) / 2D), (int)Math.floor(y + (y1 - y) / 2D), orientation, false);
        ((PeerElement)link.peer()).hidden(true);
        ((PeerElement)link.peer()).setVisible(false);
        menuItem.peer.updatePeer();
        menuItem.peer.controller().selectedWindow().modelPane().selectOne((PeerElement)newInstance.peer());
        newInstance.updatePeer();
        link.updatePeer();
        // Each step is π/3.5, so seven additions make one full turn.
        menuItem.peer.set("THETA", theta + 3.1415926535897931D / 3.5D);
    }

     PeerElement$62(final edu.prinotra.vmodel.controllers.macclassroom.PeerElement.AddElementMenuItem menuItem)
    {
        super();
        this.menuItem = menuItem;
    }
}
