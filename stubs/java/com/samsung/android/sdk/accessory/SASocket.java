// Stand-in for the Samsung Accessory SDK's socket (not on any registry here): it sends straight to the
// peer it is connected to.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket
{
    private SAPeerAgent peer;

    protected SASocket(String name)
    {
    }

    void connect(SAPeerAgent peerAgent)
    {
        peer = peerAgent;
        peerAgent.socket = this;
    }

    public boolean isConnected()
    {
        return peer != null;
    }

    /**
     * The SDK sends over the accessory link; here the bytes land in the peer's list as a
     * default-charset string.
     */
    public void send(int channelId, byte[] data) throws IOException
    {
        if (peer == null)
        {
            throw new IOException("Not connected");
        }
        peer.received.add(new String(data));
    }

    public void close()
    {
        if (peer != null)
        {
            peer.socket = null;
            peer = null;
        }
    }

    public abstract void onError(int channelId, String errorString, int error);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
