// Stand-in for the Samsung Accessory SDK's agent (not on any registry here): a connection made with a
// peer is an instance of the agent's socket class, linked straight to that peer.
package com.samsung.android.sdk.accessory;

import android.content.Context;

public abstract class SAAgentV2
{
    private final Class<? extends SASocket> socketClass;

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass)
    {
        this.socketClass = socketClass;
    }

    public void requestServiceConnection(SAPeerAgent peerAgent)
    {
        connect(peerAgent);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent)
    {
        connect(peerAgent);
    }

    /**
     * Unlike the Accessory SDK, which answers later through its framework, the response comes at
     * once on the caller's thread, always with result 0, and the name and context are ignored.
     */
    private void connect(SAPeerAgent peerAgent)
    {
        SASocket socket;
        try
        {
            socket = socketClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("The socket class cannot be made", e);
        }
        socket.connect(peerAgent);

        onServiceConnectionResponse(peerAgent, socket, 0);
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken token, int error)
    {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode)
    {
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result)
    {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent)
    {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result)
    {
    }
}
