/*
 * Links this element to an existing definition with a requires relationship placed halfway between
 * them, then selects the definition and refreshes the element, the definition and the
 * relationship.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.BaseOntology;
import edu.prinotra.vmodel.Instance;

final class PeerElement$64 implements Runnable {
    private final PeerElement.AddRequiresMenuItem menuItem;

    PeerElement$64(PeerElement.AddRequiresMenuItem addRequiresMenuItem) {
        this.menuItem = addRequiresMenuItem;
    }

    public void run() {
        double x = ((double) this.menuItem.element.self().getLocation().x) + (((double) this.menuItem.element.self().getSize().width) / 2.0d);
        double y = ((double) this.menuItem.element.self().getLocation().y) + (((double) this.menuItem.element.self().getSize().height) / 2.0d);
        int radius = this.menuItem.element.self().getSize().width * 2;
        // The target is the definition peer's top-left corner from getX and getY, while x and y
        // are this element's centre.
        int x1 = ((PeerElement) this.menuItem.definition.peer()).getX();
        int y1 = ((PeerElement) this.menuItem.definition.peer()).getY();
        int orientation = 0;
        // Same axis rule as PeerElement$62: 3 if the target is higher, 1 if lower, 2 if to the
        // left, else 0.
        if (Math.abs(y - ((double) y1)) > Math.abs(x - ((double) x1))) {
            if (y > ((double) y1)) {
                orientation = 3;
            } else {
                orientation = 1;
            }
        } else if (x > ((double) x1)) {
            orientation = 2;
        }
        // Unlike added attributes, this relationship's peer is left visible.
        Instance bar = ((Classroom) this.menuItem.element.controller()).connect(this.menuItem.element.model(), BaseOntology.requires, this.menuItem.element.instance(), this.menuItem.definition, (int) Math.floor(x + (((double) (x1 - x)) / 2.0d)), (int) Math.floor(y + (((double) (y1 - y)) / 2.0d)), orientation, false);
        this.menuItem.element.updatePeer();
        this.menuItem.element.controller().selectedWindow().modelPane().selectOne((PeerElement) this.menuItem.definition.peer());
        this.menuItem.definition.updatePeer();
        bar.updatePeer();
    }
}
