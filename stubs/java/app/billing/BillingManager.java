// Stand-in for the app's Play billing module (the store is not reachable here): it finds no purchase,
// so it answers unpaid. Only a test's own call to setPremiumForTest makes it answer premium.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import core.util.BillingHelper;

public class BillingManager
{
    public interface DataUpdater
    {
        void update();

        Context getContext();
    }

    private static boolean premium;

    public String price = "";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataUpdater updater;

    private BillingManager(DataUpdater updater)
    {
        this.updater = updater;
    }

    public static BillingManager getInstance(DataUpdater updater)
    {
        BillingManager manager = new BillingManager(updater);
        manager.queryPurchases(updater.getContext());
        return manager;
    }

    /**
     * Finds no purchase, and tells the updater on the main thread unless disposed by then.
     */
    public void queryPurchases(Context context)
    {
        handler.post(() ->
        {
            if (updater != null)
            {
                updater.update();
            }
        });
    }

    public void dispose()
    {
        updater = null;
    }

    public boolean launchPurchaseFlow(Activity activity)
    {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public static boolean isPremium(Context context)
    {
        return premium;
    }

    public static boolean isPremiumSub(Context context)
    {
        return false;
    }

    public static boolean isTrialValid(Context context, BillingHelper billing)
    {
        return false;
    }

    /**
     * For tests alone: nothing in the app sets premium.
     */
    public static void setPremiumForTest(boolean isPremium)
    {
        premium = isPremium;
    }
}
