/*
 * Thread that sets the element's SKINNED flag to false, then repaints the selected window's model
 * pane so the change shows.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$42 extends Thread {
    private final PeerElement element;

    PeerElement$42(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.set("SKINNED", false);
        this.element.controller().selectedWindow().modelPane().repaint();
    }
}
