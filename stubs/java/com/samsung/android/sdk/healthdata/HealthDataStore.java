// Stand-in for the Samsung Health SDK's data store (not on any registry here): it connects when the
// Samsung Health app is installed, and reports on the main thread.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore
{
    public interface ConnectionListener
    {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final Context context;
    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only the installed package is checked, where the Samsung Health SDK binds to its service and
     * can fail for other reasons.
     */
    public void connectService()
    {
        boolean installed;
        try
        {
            context.getPackageManager().getPackageInfo("com.sec.android.app.shealth", 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }

        final boolean connected = installed;
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (connected)
            {
                listener.onConnected();
            }
            else
            {
                listener.onConnectionFailed(new HealthConnectionErrorResult());
            }
        });
    }

    public void disconnectService()
    {
    }
}
