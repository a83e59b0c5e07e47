/*
 * Runnable that sets the peer instance's predicted state to UNKNOWN, then calls updatePeer on that
 * peer.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$20 implements Runnable
{
    private final PeerElement peer;

    public void run()
    {
        peer.instance().predictedState("UNKNOWN");
        peer.updatePeer();
    }

     PeerElement$20(final PeerElement peer)
    {
        super();
        this.peer = peer;
    }
}
