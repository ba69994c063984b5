/*
 * Provider agent for the accessory framework. It accepts incoming service connections from peer
 * agents, keeps the accepted socket as the shared ServiceConnection.Instance and routes each
 * received message to a DataProcessor. The constructor loads and refreshes the billing helper,
 * creates the DataProcessor and initializes the accessory SDK. When a peer requests a connection,
 * its profile version and product id are saved through the billing helper, which is then released.
 * A connection response of 1280 is retried after a one-second wait, and error code 0x801 in
 * onError triggers a fresh SDK initialization.
 */
package shu.aio.digital;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import core.util.BillingHelper;
import core.util.Logger;

public class ProviderService extends SAAgentV2
{
    /**
     * Socket class handed to the agent framework, which instantiates it for each new connection.
     */
    private static final Class<ServiceConnection> SASOCKET_CLASS = ServiceConnection.class;

    /**
     * Handler bound to the thread that constructs the service; the showToast helpers post through
     * it so toasts run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Attached to each accepted socket in onServiceConnectionResponse; the data is forwarded to
     * mDataProcessor and the channel id is dropped.
     */
    private ServiceConnection.OnReceiveDataListener onReceiveDataListener = (channel, data) -> onDataReceived(channel, data);
    private ServiceConnection.OnDisconnectListener onDisconnectListener = () -> Logger.log("Connection.onDisconnect()");

    private BillingHelper billing;
    private Context context;
    private DataReceiver mDataProcessor;

    public ProviderService(Context context)
    {
        super("aioDigital", context, SASOCKET_CLASS);
        Logger.log("ProviderService()");

        this.context = context;

        billing = BillingHelper.getInstance(context);
        // Loaded and refreshed here, then saved and released at the first accepted connection
        // request; later requests obtain a new instance.
        billing.load();
        billing.refresh();

        mDataProcessor = new DataProcessor(context);

        initAccessory();
    }

    private void initAccessory()
    {
        Logger.log("Provider.initAccessory()");
        SA accessory = new SA();

        try
        {
            // SsdkUnsupportedException and any other Exception are logged and swallowed, so
            // construction carries on even without a usable SDK.
            accessory.initialize(context);
        }
        catch (SsdkUnsupportedException e)
        {
            Logger.log("Provider.initAccessory() ERROR: " + e.getMessage());
            Logger.logThrowable(e);
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e) == true)
            {
            }
        }
        catch (Exception e)
        {
            Logger.log("Provider.initAccessory() ERROR1: " + e.getMessage());
            Logger.logThrowable(e);
        }
    }

    private void onDataReceived(int channelId, byte[] data)
    {
        mDataProcessor.process(data);
    }

    private void toastMessage(CharSequence msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs a message matched to the exception type. It returns false only for
     * LIBRARY_UPDATE_IS_RECOMMENDED and true otherwise, including for unknown types.
     */
    private boolean processUnsupportedException(
            SsdkUnsupportedException e)
    {
        Logger.error("Provider.processUnsupportedException(...)");
        boolean isExceptionHandled = true;
        switch (e.getType())
        {
            case SsdkUnsupportedException.VENDOR_NOT_SUPPORTED:
            case SsdkUnsupportedException.DEVICE_NOT_SUPPORTED:
                break;
            case SsdkUnsupportedException.LIBRARY_NOT_INSTALLED:
                Logger.error("You need to install Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED:
                Logger.error("You need to update Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED:
                Logger.error("We recommend that you update your Samsung Accessory SDK before using this application.");
                isExceptionHandled = false;
                break;
            default:
                break;
        }

        return isExceptionHandled;
    }

    private void toastResource(int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    private void showToast(CharSequence msg)
    {
        mHandler.post(() -> toastMessage(msg));
    }

    @SuppressWarnings("unused")
    private void showToast(int resId)
    {
        mHandler.post(() -> toastResource(resId));
    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken token, int error)
    {
        Logger.log("Provider.onAuthenticationResponse: error = " + Logger.codeToString(error));
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode)
    {
        Logger.error("Provider.onError: error = " + Logger.codeToString(errorCode) + ", message = '" + errorMessage + "'");
        super.onError(peerAgent, errorMessage, errorCode);

        // For this one error code the SDK is initialized again; other errors are only logged.
        if(errorCode == 0x801)
        {
            initAccessory();
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result)
    {
        Logger.log("Provider.onFindPeerAgentsResponse: result = " + Logger.codeToString(result));

        // Only a zero result with a non-null peer list leads to connection requests, one per peer
        // found.
        if ((result == 0) && (peerAgents != null))
        {
            for (SAPeerAgent peerAgent : peerAgents)
            {
                requestServiceConnection(peerAgent);
            }
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent)
    {
        Logger.log("Provider.onServiceConnectionRequested: PeerAgent - " + ((peerAgent == null) ? "null" : "connection accepted"));

        if (peerAgent != null)
        {
            // The peer is accepted before its details are stored. The billing helper is then saved
            // and released right away, so it is not kept open between requests.
            acceptServiceConnectionRequest(peerAgent);

            // billing is null after the first request, so a fresh helper is obtained here on each
            // later one.
            if(billing == null)
            {
                billing = BillingHelper.getInstance(context);
            }

            billing.setPeerInfo(peerAgent.getProfileVersion(), peerAgent.getAccessory().getProductId());

            billing.save();
            billing.release();
            billing = null;
        }

    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result)
    {
        Logger.log("Provider.onServiceConnectionResponse: result = " + Logger.codeToString(result));

        if (result == 0)
        {
            if (socket != null)
            {
                // The framework builds the socket from SASOCKET_CLASS, so the cast holds; storing
                // it makes this socket the target of DataProcessor replies and replaces any
                // earlier one.
                ServiceConnection.Instance = (ServiceConnection) socket;
                ServiceConnection.Instance.setOnReceiveDataListener(onReceiveDataListener);
                ServiceConnection.Instance.setOnDisconnectListener(onDisconnectListener);
            }
        }
        else if (result == 1280)
        {
            // wait a second, then repeat the connection request
            try
            {
                // wait needs this object's monitor and serves here as a one-second pause before
                // retrying.
                synchronized (this)
                {
                    wait(1000);
                }
            }
            catch (InterruptedException e)
            {
                Logger.logThrowable(e);
                e.printStackTrace();
            }
            // The request is retried even if the wait was interrupted, and each further 1280
            // result repeats the cycle.
            requestServiceConnection(peerAgent);
        }
    }

}
