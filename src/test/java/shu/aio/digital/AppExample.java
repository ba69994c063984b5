/*
 * Runs a demonstration under Robolectric that prints what the app shows. It launches the settings
 * screen from a launcher intent, prints the screen's title and its preference tree, and names the
 * first activity that the screen started. It then posts a battery level of 85 and lets the
 * provider accept a peer agent. Finally it sends the request d and prints what the peer got back.
 */
package shu.aio.digital;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Run with `mvn -q test -Dtest=AppExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample
{
    @Test
    public void run()
    {
        // The launcher starts the settings screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        System.out.println("Title: " + settings.getTitle());
        print(settings.getPreferenceScreen(), "  ");
        System.out.println("Started: " + shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The accessory framework makes the agent, and a watch connects and asks for data.
        Context context = RuntimeEnvironment.getApplication();
        ProviderService agent = new ProviderService(context);
        // The broadcast is sticky, so the level stays available to whoever reads the battery state
        // later, not only to receivers already registered.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 85));
        SAPeerAgent watch = new SAPeerAgent("2.0", "R800");
        agent.onServiceConnectionRequested(watch);
        watch.send(0, "d".getBytes());
        System.out.println("Watch received: " + watch.getReceived());
    }

    /**
     * Recurses into nested groups, adding two spaces of indent for each level.
     */
    private static void print(PreferenceGroup group, String indent)
    {
        for (int i = 0; i < group.getPreferenceCount(); i++)
        {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getKey() + " | " + preference.getTitle() + " | " + preference.getSummary());
            if (preference instanceof PreferenceGroup)
            {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
