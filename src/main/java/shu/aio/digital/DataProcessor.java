/*
 * Answers data requests arriving from the connected peer and ends a pending premium check. The
 * constructor obtains the billing helper. If a premium check is needed, it creates a
 * BillingManager on a new thread with this object as its DataUpdater; otherwise it releases the
 * helper at once. process answers a request of exactly "d" with two messages, the premium flag and
 * the battery level, sent over ServiceConnection.Instance. update, reached through the DataUpdater
 * interface, marks the helper updated and releases both the helper and the manager.
 */
package shu.aio.digital;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import core.util.BillingHelper;
import core.util.Logger;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingManager;

public class DataProcessor implements DataReceiver, BillingManager.DataUpdater
{
    private Context context;
    private BillingHelper billing;
    private BillingManager premiumManager;

    public DataProcessor(Context context)
    {
        Logger.log("DataProcessor()");

        this.context = context;
        this.billing = BillingHelper.getInstance(context);

        if(this.billing.needsPremiumCheck())
        {
            new Thread(this::loadPremium).start();
        }
        else
        {
            billing.release();

            billing = null;
        }
    }

    private void loadPremium()
    {
        // Runs on the constructor's worker thread; premiumManager is assigned there and later read
        // in update().
        premiumManager = BillingManager.getInstance(this);
    }

    @SuppressWarnings("SameParameterValue")
    private static byte getBatteryLevel(Context context)
    {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // Example: a level of 57 is sent to the peer as b57; a missing extra gives 0.
        return (byte)level;
    }

    @Override
    public void process(byte[] data)
    {
        Logger.log("Data.processData(...)");

        // The request is decoded with the platform charset and matched as a whole string; anything
        // other than "d" is ignored.
        if(new String(data).equals("d"))
        {
            if(ServiceConnection.Instance != null)
            {
                List<String> replies = new ArrayList<>(2);

                replies.add("p" + (BillingManager.isPremium(context) ? '1' : '0'));
                replies.add("b" + getBatteryLevel(context));

                // Both replies go out in one call, premium first, then battery.
                ServiceConnection.Instance.sendMessages(replies);
            }
        }
    }

    @Override
    public void update()
    {
        Logger.log("Data.updateData()");

        if(billing != null)
        {
            billing.markUpdated();

            billing.release();
            billing = null;
        }

        if(premiumManager != null)
        {
            premiumManager.dispose();
            premiumManager = null;
        }
    }

    @Override
    public Context getContext()
    {
        Logger.log("Data.getContext()");
        return this.context;
    }
}
