/*
 * Adds a new attribute element around this one. It places a new instance of the menu item's
 * definition on a circle about the element's centre, joins the two with a hidden hasAttribute
 * relationship at the midpoint, selects the new element and advances THETA.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$62 implements Runnable {
    private final PeerElement.AddElementMenuItem menuItem;

    PeerElement$62(PeerElement.AddElementMenuItem addElementMenuItem) {
        this.menuItem = addElementMenuItem;
    }

    public void run() {
        double theta = this.menuItem.element.getDouble("THETA");
        double x = ((double) this.menuItem.element.self().getLocation().x) + (((double) this.menuItem.element.self().getSize().width) / 2.0d);
        double y = ((double) this.menuItem.element.self().getLocation().y) + (((double) this.menuItem.element.self().getSize().height) / 2.0d);
        int radius = this.menuItem.element.self().getSize().width * 2;
        // The radius is twice the width, sin drives x and cos drives y, so THETA 0 lands straight
        // below. For an element at (100,100) sized 40 by 20: centre (120,110), radius 80, new
        // point (120,190).
        int x1 = (int) Math.floor(x + (Math.sin(theta) * ((double) radius)));
        int y1 = (int) Math.floor(y + (Math.cos(theta) * ((double) radius)));
        int orientation = 0;
        // The larger offset picks the axis: 3 when the new point is higher, 1 when lower, 2 when
        // to the left, else 0. The example above gives 1, a downward arrow.
        if (Math.abs(y - ((double) y1)) > Math.abs(x - ((double) x1))) {
            if (y > ((double) y1)) {
                orientation = 3;
            } else {
                orientation = 1;
            }
        } else if (x > ((double) x1)) {
            orientation = 2;
        }
        // addDefinition returns a vector, and its first entry is taken as the new instance.
        Instance foo = (Instance) this.menuItem.element.controller().addDefinition(this.menuItem.element.model(), this.menuItem.definition, x1, y1, true, true).elementAt(0);
        // The relationship is placed halfway between the two centres, (120,150) in the example;
        // the controller must be a Classroom for the cast.
        Instance bar = ((Classroom) this.menuItem.element.controller()).connect(this.menuItem.element.model(), BaseOntology.hasAttribute, this.menuItem.element.instance(), foo, (int) Math.floor(x + (((double) (x1 - x)) / 2.0d)), (int) Math.floor(y + (((double) (y1 - y)) / 2.0d)), orientation, false);
        ((PeerElement) bar.peer()).hidden(true);
        ((PeerElement) bar.peer()).setVisible(false);
        // Peers are refreshed after selection so the new element and its relationship draw in
        // their final state.
        this.menuItem.element.updatePeer();
        this.menuItem.element.controller().selectedWindow().modelPane().selectOne((PeerElement) foo.peer());
        foo.updatePeer();
        bar.updatePeer();
        // Next attribute goes a seventh of a turn further around.
        this.menuItem.element.set("THETA", theta + 0.8975979010256552d);
    }
}
