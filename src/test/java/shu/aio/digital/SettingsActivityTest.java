/*
 * Drives the settings screen under Robolectric from a launcher intent, with static state reset
 * before each test. It covers the first start, which opens the intro for a result and holds back
 * click handlers until that result arrives, and the battery prompt after the intro. It also covers
 * the link entries and the brand-dependent baby monitor entry, and the mail and purchase entries
 * that need a stored product id. Finally it covers the premium layout, the health entry that
 * depends on an installed app, and the two-part row that reports its bound view.
 */
package shu.aio.digital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.billing.BillingManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    @Before
    public void reset()
    {
        // The shared reset keeps the billing helper, the connection and the test premium flag from
        // leaking in from other test classes.
        ProviderServiceTest.reset();
    }

    private static ActivityController<SettingsActivity> launch()
    {
        // setup runs create, start, postCreate, resume and visible, so the activity's start-up
        // work has begun when it returns.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private static void introduced()
    {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("was_introduced", true).commit();
    }

    /** Stores a product id as the watch agent does when a watch connects. */
    private static void watchConnected()
    {
        // The id carries spaces and lower case, while the mail test expects R800, so the id is
        // trimmed and upper-cased before it is used.
        new ProviderService(RuntimeEnvironment.getApplication()).onServiceConnectionRequested(new SAPeerAgent("2.0", " r800 "));
    }

    private static boolean click(Activity activity, String key)
    {
        Preference preference = ((SettingsActivity) activity).findPreference(key);
        // Calls the listener directly and returns its result; a preference without a listener
        // makes this throw.
        return preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException
    {
        // The next screen may be started by work that finishes later, so it is polled for rather
        // than read once.
        return ProviderServiceTest.await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsOfferAndStartsIntroThenSetsClicks() throws Exception
    {
        SettingsActivity activity = launch().get();
        Preference getPremium = activity.findPreference("get_premium");

        assertEquals("aio Digital", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.get_premium), getPremium.getTitle());
        assertEquals(activity.getString(R.string.get_premium_summary), getPremium.getSummary());
        assertEquals(R.drawable.play256, shadowOf(getPremium.getIcon()).getCreatedFromResId());

        // The intro is started for a result with request code 4202.
        assertEquals(4202, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // Gives background start-up work time, to show that no battery prompt comes while the
        // intro is open.
        Thread.sleep(100);
        assertNull("no battery prompt before the intro is done", shadowOf(activity).getNextStartedActivity());
        assertNull(activity.findPreference("policy").getOnPreferenceClickListener());

        // Any result from the intro, even a cancelled one, completes start-up, and only now do the
        // click listeners appear.
        shadowOf(activity).receiveResult(intro, Activity.RESULT_CANCELED, null);
        for (String key : new String[] {"policy", "email", "camera_one"})
        {
            assertNotNull(key, activity.findPreference(key).getOnPreferenceClickListener());
        }
    }

    @Test
    public void introducedStartSetsClicksAndPromptsForBattery() throws Exception
    {
        introduced();
        SettingsActivity activity = launch().get();

        // Once introduced, the first started screen is the request to ignore battery optimisation
        // for this package, and no other screen follows it.
        Intent prompt = awaitStarted(activity);
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, prompt.getAction());
        assertEquals("package:shu.aio.digital", prompt.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertNotNull(activity.findPreference("email").getOnPreferenceClickListener());

        // show_info opens the intro again.
        assertTrue(click(activity, "show_info"));
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirUrisAndBabyMonitorOnlyOnSamsungOrVerizon() throws Exception
    {
        // The brand is set by reflection. The baby monitor entry shows for the lowercase brand
        // samsung but not for Samsung, so the brand check is case-sensitive.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        introduced();
        SettingsActivity activity = launch().get();
        // Takes the battery prompt off the queue so that later reads see only the link intents.
        awaitStarted(activity);

        int[] uris = {R.string.policy_uri, R.string.camera_one_uri, R.string.baby_monitor_uri};
        String[] keys = {"policy", "camera_one", "baby_monitor"};
        // Each link opens ACTION_VIEW on its own string resource.
        for (int i = 0; i < keys.length; i++)
        {
            assertTrue(click(activity, keys[i]));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(activity.getString(uris[i]), view.getDataString());
        }

        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Samsung");
        // A fresh screen is launched because the brand is read at start-up.
        activity = launch().get();
        awaitStarted(activity);
        assertNull(activity.findPreference("baby_monitor"));
        assertNotNull(activity.findPreference("camera_one"));
    }

    @Test
    public void feedbackMailNeedsProductIdAndOpensOnOk() throws Exception
    {
        introduced();
        SettingsActivity activity = launch().get();
        awaitStarted(activity);
        // Without a stored product id the click counts as handled, but no dialog opens.
        assertTrue(click(activity, "email"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        watchConnected();
        // Connecting a watch stores the product id, and a new screen is launched to read it.
        activity = launch().get();
        awaitStarted(activity);
        assertTrue(click(activity, "email"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.checkMailReportMessage), shadowOf(dialog).getMessage().toString());

        // The negative button starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, "email");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The subject joins the app name, version, manufacturer with model, Android release and
        // product id, separated by bullets, and ends with a final separator followed by nothing.
        String mail = shadowOf(activity).getNextStartedActivity().getDataString();
        assertEquals("mailto:feedback@mail.example?subject=aio Digital \u2022 1.0 \u2022 " + Build.MANUFACTURER + " (" + Build.MODEL
                + ") \u2022 " + Build.VERSION.RELEASE + " \u2022 R800 \u2022 ", mail);
    }

    @Test
    public void purchaseNeedsProductIdAndUpdatesFollowTheManager() throws Exception
    {
        ActivityController<SettingsActivity> controller = launch();
        SettingsActivity activity = controller.get();
        // Without a product id the premium entry has no click handler at all.
        assertNull(activity.findPreference("get_premium").getOnPreferenceClickListener());

        watchConnected();
        controller = launch();
        activity = controller.get();
        // With a product id the listener returns false, and a result with code 10001 must be
        // accepted without error.
        assertFalse(click(activity, "get_premium"));
        activity.onActivityResult(10001, Activity.RESULT_OK, null);

        BillingManager.setPremiumForTest(true);
        // update called off the main thread does not change the title at once; the change lands
        // only when the main looper runs.
        Thread manager = new Thread(activity::update);
        manager.start();
        manager.join();
        assertEquals("aio Digital", activity.getTitle().toString());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("aio Digital Premium", activity.getTitle().toString());

        // After destroy, an update no longer changes the title.
        controller.destroy();
        BillingManager.setPremiumForTest(false);
        activity.update();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("aio Digital Premium", activity.getTitle().toString());
    }

    @Test
    public void premiumScreenAndHealthWithSamsungHealth()
    {
        // Premium set before launch gives the premium title, an untitled and unselectable premium
        // entry with the settings summary and another icon, and removes free_vs_premium.
        BillingManager.setPremiumForTest(true);
        SettingsActivity activity = launch().get();
        Preference getPremium = activity.findPreference("get_premium");

        assertEquals("aio Digital Premium", activity.getTitle().toString());
        assertNull(getPremium.getTitle());
        assertEquals(activity.getString(R.string.settings), getPremium.getSummary());
        assertEquals(R.drawable.appintro_indicator_dot_white, shadowOf(getPremium.getIcon()).getCreatedFromResId());
        assertFalse(getPremium.isSelectable());
        assertEquals(activity.getString(R.string.show_info_summary), activity.findPreference("show_info").getSummary());
        assertNull(activity.findPreference("free_vs_premium"));
        // The health entry's state is applied on the main looper, so the check idles first; the
        // entry stays disabled until the health package is installed.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.findPreference("health").isEnabled());

        ProviderServiceTest.install("com.sec.android.app.shealth");
        activity = launch().get();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.findPreference("health").isEnabled());

        // The click leads to a permission callback, which is detected through its log line.
        assertTrue(click(activity, "health"));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("aioDigital").stream().anyMatch(l -> l.msg.equals("Permission callback is received.")));
    }

    @Test
    public void twoInOneLineHandsItsBoundRowToTheListener()
    {
        SettingsActivity activity = launch().get();
        TwoInOneLine row = new TwoInOneLine(activity, null);
        row.setTitle("Left");
        row.setSummary("Right");
        activity.getPreferenceScreen().addPreference(row);
        View[] bound = new View[1];
        // The listener receives the view that getView builds and binds.
        row.bindCompleteListener = view -> bound[0] = view;

        // A null convertView makes getView build a new row inside the given parent.
        View view = row.getView(null, new LinearLayout(activity));

        assertSame(view, bound[0]);
        assertEquals("Left", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Right", ((TextView) view.findViewById(android.R.id.summary)).getText().toString());
    }
}
