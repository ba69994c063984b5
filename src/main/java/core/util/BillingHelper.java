/*
 * Caches the string values of a private preferences file named billing in memory and shares one
 * cache across the process. getInstance creates it on first use and counts each caller. release
 * drops the shared reference only when that count returns to zero, so the next caller gets a fresh
 * cache reloaded from disk. Setters change only the map; save writes the whole map back.
 */
package core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored billing and peer values, in their own preferences file. One helper is shared by all
 * its holders; the last release drops it.
 */
public class BillingHelper
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static BillingHelper instance;
    private static int holders;

    private final SharedPreferences preferences;
    private final Map<String, String> values = new HashMap<>();

    private BillingHelper(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
        load();
    }

    public static synchronized BillingHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BillingHelper(context);
        }
        holders++;

        return instance;
    }

    public void release()
    {
        synchronized (BillingHelper.class)
        {
            // A helper that is no longer the shared instance leaves the count alone. An extra
            // release keeps the count at zero rather than negative.
            if (instance == this && --holders <= 0)
            {
                holders = 0;
                instance = null;
            }
        }
    }

    public synchronized void load()
    {
        values.clear();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet())
        {
            // Every stored type becomes text, so a non-string entry reads back through getString
            // in its String.valueOf form, and save later writes it back as a string.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void refresh()
    {
        load();
    }

    public synchronized void save()
    {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public synchronized String getString(String key)
    {
        String value = values.get(key);

        return value == null ? "" : value;
    }

    public synchronized void setPeerInfo(String profileVersion, String productId)
    {
        values.put("profileVersion", profileVersion);
        values.put("productId", productId);
    }

    public boolean needsPremiumCheck()
    {
        String checked = getString("premiumChecked");

        // Empty means no check was ever stamped. Otherwise a check is due once a full day has
        // passed: stamped at 1000 with the clock at 86401000, the difference is exactly DAY, so
        // the result is true.
        return checked.isEmpty() || System.currentTimeMillis() - Long.parseLong(checked) >= DAY;
    }

    public void markUpdated()
    {
        synchronized (this)
        {
            values.put("premiumChecked", String.valueOf(System.currentTimeMillis()));
        }
        save();
    }
}
