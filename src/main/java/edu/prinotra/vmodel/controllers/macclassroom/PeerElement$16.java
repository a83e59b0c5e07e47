/*
 * Runnable that sets the peer instance's predicted state to CONSTANT, then calls updatePeer on
 * that peer.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$16 implements Runnable
{
    private final PeerElement peer;

    public void run()
    {
        peer.instance().predictedState("CONSTANT");
        peer.updatePeer();
    }

     PeerElement$16(final PeerElement peer)
    {
        super();
        this.peer = peer;
    }
}
