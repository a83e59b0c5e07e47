/*
 * Runnable that sets the peer instance's predicted state to DECREASING, then calls updatePeer on
 * that peer.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$18 implements Runnable
{
    private final PeerElement peer;

    public void run()
    {
        peer.instance().predictedState("DECREASING");
        peer.updatePeer();
    }

     PeerElement$18(final PeerElement peer)
    {
        super();
        this.peer = peer;
    }
}
