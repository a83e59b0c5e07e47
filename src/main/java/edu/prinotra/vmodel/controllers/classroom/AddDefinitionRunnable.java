/*
 * Places a new definition instance on a circle around the menu item's peer, links it to that peer
 * with a hidden hasAttribute connection and selects it. The peer's THETA sets the angle and grows
 * by a fixed step after each run, so repeated runs spread instances around the peer.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class AddDefinitionRunnable implements Runnable {

    public void run() {
        double theta = menuItem.peer.getDouble("THETA");
        // The circle is centred on the peer's centre, and the peer's width is the radius; a fixed
        // offset is added to theta before sin and cos are applied.
        double x = menuItem.peer.self().getLocation().x + menuItem.peer.self().getSize().width / (double)2;
        double y = menuItem.peer.self().getLocation().y + menuItem.peer.self().getSize().height / (double)2;
        double radius = menuItem.peer.self().getSize().width;
        int x1 = (int)Math.floor(x + Math.sin(theta + 3.9269908169872414) * radius);
        int y1 = (int)Math.floor(y + Math.cos(theta + 3.9269908169872414) * radius);
        int orientation = 0;
        // The dominant axis of the vector from the centre to the new point picks the orientation;
        // for a centre of (100,100) and a point at (60,90), |dx|=40 beats |dy|=10 and x > x1, so
        // the result is 2.
        if(Math.abs(y - y1) > Math.abs(x - x1)) {
            if(y > y1) {
                orientation = 3;
            } else {
                orientation = 1;
            }
        } else {
            if(x > x1) {
                orientation = 2;
            } else {
                orientation = 0;
            }
        }
        Instance newInstance = (Instance)menuItem.peer.controller().addDefinition(menuItem.peer.model(), menuItem.definition, x1, y1, true, true).elementAt(0);
        // The link sits at the floored midpoint; in that example x = floor(100 + (60-100)/2) = 80.
        Instance link = ((Classroom)menuItem.peer.controller()).connect(menuItem.peer.model(), BaseOntology.hasAttribute, menuItem.peer.instance(), newInstance, (int)Math.floor(x + (x1 - x) / (double)2), (int)Math.floor(y + (y1 - y) / (double)2), orientation, false);
        ((PeerElement)link.peer()).hidden(true);
        ((PeerElement)link.peer()).setVisible(false);
        menuItem.peer.updatePeer();
        menuItem.peer.controller().selectedWindow().modelPane().selectOne((PeerElement)newInstance.peer());
        newInstance.updatePeer();
        link.updatePeer();
        menuItem.peer.set("THETA", theta + 0.8975979010256552);
    }

    final private PeerElement.AddElementMenuItem menuItem;
    AddDefinitionRunnable(PeerElement.AddElementMenuItem menuItem) {
        this.menuItem = menuItem;
    }
    
}
