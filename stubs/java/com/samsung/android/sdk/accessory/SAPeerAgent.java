// Stand-in for the Samsung Accessory SDK's peer agent (not on any registry here): it plays the watch,
// keeping what its socket sent it, sending bytes to that socket and dropping the connection.
package com.samsung.android.sdk.accessory;

import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent
{
    public static class Accessory
    {
        private final String productId;

        Accessory(String productId)
        {
            this.productId = productId;
        }

        public String getProductId()
        {
            return productId;
        }
    }

    private final String profileVersion;
    private final Accessory accessory;
    final List<String> received = new ArrayList<>();
    SASocket socket;

    public SAPeerAgent(String profileVersion, String productId)
    {
        this.profileVersion = profileVersion;
        this.accessory = new Accessory(productId);
    }

    public String getProfileVersion()
    {
        return profileVersion;
    }

    public Accessory getAccessory()
    {
        return accessory;
    }

    /**
     * What the connected socket sent, one string a message.
     */
    public List<String> getReceived()
    {
        return received;
    }

    public boolean isConnected()
    {
        return socket != null;
    }

    /**
     * Sends the bytes to the connected socket, as the watch would; false when none is connected.
     */
    public boolean send(int channelId, byte[] data)
    {
        if (socket == null)
        {
            return false;
        }
        socket.onReceive(channelId, data);
        return true;
    }

    public void dropConnection(int reason)
    {
        if (socket != null)
        {
            socket.onServiceConnectionLost(reason);
        }
    }
}
