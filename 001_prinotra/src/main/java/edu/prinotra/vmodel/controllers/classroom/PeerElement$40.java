/*
 * Thread that sets the element's SKINNED flag to true, then repaints the selected window's model
 * pane so the change shows.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$40 extends Thread {
    private final PeerElement element;

    PeerElement$40(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.set("SKINNED", true);
        this.element.controller().selectedWindow().modelPane().repaint();
    }
}
