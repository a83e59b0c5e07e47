/*
 * Runnable that sets the peer instance's predicted state to INCREASING, then calls updatePeer on
 * that peer.
 */
package edu.prinotra.vmodel.controllers.macclassroom;

final class PeerElement$14 implements Runnable
{
    private final PeerElement peer;

    public void run()
    {
        peer.instance().predictedState("INCREASING");
        peer.updatePeer();
    }

     PeerElement$14(final PeerElement peer)
    {
        super();
        this.peer = peer;
    }
}
