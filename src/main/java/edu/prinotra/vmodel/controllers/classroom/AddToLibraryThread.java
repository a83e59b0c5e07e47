/*
 * Adds the owning peer's instance to the library on its own thread, then logs each child instance
 * with its parents.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Instance;

import java.util.Enumeration;

final class AddToLibraryThread extends Thread {

    public void run() {
        owner.controller().addToLibrary(owner.model(), owner.instance());
        for (Enumeration e = owner.instance().childInstances().elements(); e.hasMoreElements(); ) {
            Instance child = (Instance)e.nextElement();
            QRGutils.debug("PeerElement.menuitemSubtype", "child=" + child.name() + " parent=" + child.parentInstances());
        }
    }

    final private PeerElement owner;
    AddToLibraryThread(PeerElement owner) {
        this.owner = owner;
    }
    
}
