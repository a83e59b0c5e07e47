/*
 * Runnable that, when run, pops up a 700 by 300 browser showing the attached peer element's help
 * URL, titled with its LABEL string.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.vmodel.controllers.common.HTMLbrowser;

import java.awt.Dimension;

final class PeerElementHelpAction implements Runnable {

    private final PeerElement peerElement;

    public void run() {
        HTMLbrowser.popupBrowser(
                new StringBuffer("VModel Help: ").append(peerElement.getString("LABEL")).toString(),
                 peerElement.helpURL(), 
                 new Dimension(700, 300) ); 
    }

    /**
     * Only stores the element; its label and help URL are read when run is called.
     */
    PeerElementHelpAction(final PeerElement attachedPeerElement) {
        peerElement = attachedPeerElement;
    }        
}
