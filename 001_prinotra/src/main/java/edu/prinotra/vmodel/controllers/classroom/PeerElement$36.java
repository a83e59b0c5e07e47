/*
 * Runnable wrapper that calls annotate() on the element it was built with.
 */
package edu.prinotra.vmodel.controllers.classroom;

final class PeerElement$36 implements Runnable {
    private final PeerElement element;

    PeerElement$36(PeerElement peerElement) {
        this.element = peerElement;
    }

    public void run() {
        this.element.annotate();
    }
}
