/*
 * Opens a 700 by 300 help browser window titled "VModel Help: " followed by the element's LABEL,
 * showing the element's help URL.
 */
package edu.prinotra.vmodel.controllers.classroom;

import java.awt.Dimension;

final class PeerElement$38 implements Runnable {
    private final PeerElement element;

    PeerElement$38(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        HTMLbrowser.popupBrowser(new StringBuffer("VModel Help: ").append(this.element.getString("LABEL")).toString(), this.element.helpURL(), new Dimension(700, 300));
    }
}
