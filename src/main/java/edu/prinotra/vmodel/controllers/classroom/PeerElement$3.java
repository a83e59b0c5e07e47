/*
 * Ends label editing: whenever the component it listens to loses focus, it calls editLabel(false)
 * on the element.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class PeerElement$3 extends FocusAdapter {
    private final PeerElement element;

    PeerElement$3(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void focusLost(FocusEvent e) {
        this.element.editLabel(false);
    }
}
