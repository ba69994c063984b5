/*
 * Main settings screen. It builds preferences from R.xml.preference, wires clicks for links,
 * intro, feedback mail, purchase and health permission, and updates titles and premium items from
 * the billing state. onCreate runs updateUi before the intro check; initPreferences wires the
 * remaining handlers at once if the intro was seen, or otherwise when the intro started with
 * request code 4202 returns. Billing results arrive through update(), which reruns updateUi on the
 * main thread, and purchase results arrive with request code 10001. onResume queries purchases
 * and, once the intro is done, starts the battery optimization check.
 */
package shu.aio.digital;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import core.util.Logger;

import java.util.Collections;
import java.util.Map;

import app.billing.BillingManager;

public class SettingsActivity extends BasePreferenceActivity implements BillingManager.DataUpdater
{
    /**
     * Created at the end of onCreate and disposed in onDestroy; onResume and request code 10001
     * dereference it directly, so it must exist by then.
     */
    private BillingManager premium;
    /**
     * Created in updateUi only for premium users while the health item is disabled; disconnected
     * in onDestroy.
     */
    private HealthDataStore healthStore;

    private boolean openBabyMonitor(Preference preference)
    {
        return openUriFromResource(R.string.baby_monitor_uri);
    }


    private void initPreferencesNow()
    {
        initPreferences();
    }

    private boolean openIntro(Preference preference)
    {
        return IntroActivity.startIntro(this);
    }


    private void updateUiOnMainThread()
    {
        updateUi();
    }

    private boolean requestHealthPermission(Preference preference)
    {
        HealthPermissionManager.PermissionKey key;
        // Requests one read permission against the store created in updateUi; this listener is
        // registered only after that store exists.
        key = new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);
        HealthPermissionManager manager = new HealthPermissionManager(healthStore);

        try
        {
            HealthResultHolder<HealthPermissionManager.PermissionResult> result = manager.requestPermissions(Collections.singleton(key), this);

            // Set a listener
            result.setResultListener(permissionResult ->
            {
                Logger.info("Permission callback is received.");
                Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = permissionResult.getResultMap();

                resultMap.containsValue(Boolean.FALSE);
            });
        }
        catch (Exception e)
        {
            Logger.logThrowable(e);
        }
        // Reports the click as handled even when the request throws.
        return true;
    }

    private boolean purchasePremium(Preference preference)
    {
        return premium.launchPurchaseFlow(this);
    }

    /**
     * Called on the main thread from initPreferencesAsync. "policy" and "email" must exist in
     * R.xml.preference, since they are dereferenced without a check.
     */
    private void initPreferences()
    {
        Logger.log("SettingsActivity.initPreferences()");

        findPreference("policy").setOnPreferenceClickListener(this::openPolicy);


        PreferenceCategory feedbackCategory = (PreferenceCategory)findPreference("bugsfeedbackmore");

        findPreference("email").setOnPreferenceClickListener(this::openEmail);

        Preference preference = findPreference("camera_one");
        if(preference != null)
        {
            preference.setOnPreferenceClickListener(this::openCameraOne);
        }


        preference = findPreference("baby_monitor");
        if(preference != null)
        {
            String brand = Build.BRAND;
            // The baby monitor entry stays only on devices whose Build.BRAND exactly matches one
            // of two case-sensitive values; elsewhere it is removed from the feedback category.
            if(brand.equals("samsung") || brand.equals("Verizon"))
            {
                preference.setOnPreferenceClickListener(this::openBabyMonitor);
            }
            else
            {
                feedbackCategory.removePreference(preference);
            }
        }
    }

    private void initPreferencesAsync()
    {
        runOnUiThread(this::initPreferencesNow);
    }

    private boolean openPolicy(Preference preference)
    {
        return openUriFromResource(R.string.policy_uri);
    }

    private boolean openEmail(Preference preference)
    {
        return showMailReportDialog();
    }

    private boolean openCameraOne(Preference preference)
    {
        return openUriFromResource(R.string.camera_one_uri);
    }


    /**
     * Refreshes billing data and applies it. Premium users get the title suffix, a non-clickable
     * settings item, removal of the comparison item and the health setup; other users get the
     * purchase item, with the price when it is known.
     */
    public synchronized void updateUi()
    {
        Logger.log("SettingsActivity.updateUi()");

        billing.refresh();

        Preference get_premium = findPreference("get_premium");
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        boolean isPremium = BillingManager.isPremium(this);

        String title = getString(R.string.app_name);
        title += isPremium ? " " + getString(R.string.premium) : "";
        setTitle(title);

        if(isPremium)
        {
            // The white-dot icon replaces an existing icon only, so an item declared without an
            // icon stays without one.
            if(get_premium.getIcon() != null)
            {
                get_premium.setIcon(R.drawable.appintro_indicator_dot_white);
            }

            get_premium.setTitle(null);
            get_premium.setSummary(R.string.settings);
            get_premium.setSelectable(false);
            get_premium.setOnPreferenceClickListener(null);

            findPreference("show_info").setSummary(R.string.show_info_summary);

            Preference vs = findPreference("free_vs_premium");
            if(vs != null)
            {
                preferenceScreen.removePreference(vs);
            }

            Preference health = findPreference("health");
            // Health setup runs only while the item is still disabled, so once onConnected enables
            // it, later updateUi calls do not set it up again.
            if(health != null && !health.isEnabled() && isPackageInstalled("com.sec.android.app.shealth"))
            {
                // A store from an earlier call that has not connected is let go first.
                if(healthStore != null)
                {
                    healthStore.disconnectService();
                }

                healthStore = new HealthDataStore(this, new HealthDataStore.ConnectionListener()
                {
                    @Override
                    public void onConnected()
                    {
                        showToast("Health data service is connected");
                        findPreference("health").setEnabled(true);
                    }

                    @Override
                    public void onConnectionFailed(HealthConnectionErrorResult error)
                    {
                        showToast("Health data service is not available");
                    }

                    @Override
                    public void onDisconnected()
                    {
                        showToast("Health data service is disconnected");
                        // Reconnects only while the activity is not finishing.
                        if (!isFinishing())
                        {
                            healthStore.connectService();
                        }
                    }
                });

                healthStore.connectService();

                health.setOnPreferenceClickListener(this::requestHealthPermission);
            }
        }
        else if (get_premium != null)
        {
            get_premium.setIcon(R.drawable.play256);
            // Example: with a loaded price the title reads the get_premium text followed by the
            // price in parentheses; a missing manager or an empty price falls back to the plain
            // title.
            if(premium != null && !premium.price.isEmpty())
            {
                get_premium.setTitle(getString(R.string.get_premium) + " (" + premium.price + ")");
            }
            else
            {
                get_premium.setTitle(R.string.get_premium);
            }
            get_premium.setSummary(R.string.get_premium_summary);

            // Purchase is wired only when a product id is stored, so the item does nothing before
            // billing data arrives.
            if(!billing.getString("productId").isEmpty())
            {
                get_premium.setOnPreferenceClickListener(this::purchasePremium);
            }
        }
    }

    @Override
    public void update()
    {
        Logger.log("SettingsActivity.updateData()");

        // BasePreferenceActivity.onDestroy clears billing, so billing callbacks that arrive after
        // destruction are ignored.
        if(billing == null)
        {
            return;
        }

        runOnUiThread(this::updateUiOnMainThread);
    }

    @Override
    public Context getContext()
    {
        Logger.log("SettingsActivity.getContext()");
        return this;
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case 4202:
                initPreferencesAsync();
                break;

            case 10001:
                // A false return from handleActivityResult passes the result on to the superclass.
                if (!premium.handleActivityResult(requestCode, resultCode, data))
                {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else
                {
                    Logger.log("onActivityResult handled by IABUtil.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.log("SettingsActivity.onCreate()");

        // Preferences must be loaded before updateUi, which looks items up by key.
        addPreferencesFromResource(R.xml.preference);

        Preference preference = findPreference("show_info");
        preference.setOnPreferenceClickListener(this::openIntro);

        // Runs before premium is created, so the first pass always shows the title without a
        // price.
        updateUi();

        if (IntroActivity.wasIntroduced(this))
        {
            initPreferencesAsync();
        }
        else
        {
            IntroActivity.startIntroForResult(this);
        }

        premium = BillingManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        Logger.log("SettingsActivity.onDestroy()");

        if (premium != null)
        {
            premium.dispose();

            premium = null;
        }

        if(healthStore != null)
        {
            // Releases the health connection set up in updateUi.
            healthStore.disconnectService();
        }

        Logger.log("SettingsActivity.onDestroy() super");

        super.onDestroy();

        Logger.log("SettingsActivity.Destroyed");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Logger.log("SettingsActivity.onResume()");

        premium.queryPurchases(this);

        // The battery prompt waits until the intro is done, so on a first run the intro's
        // background slide comes first.
        if(IntroActivity.wasIntroduced(this))
        {
            checkBatteryOptimizationAsync();
        }
    }
}
