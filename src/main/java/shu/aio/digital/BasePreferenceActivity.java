/*
 * Base class for the app's preference screens. It loads a shared billing helper in onCreate and
 * releases it in onDestroy, and it offers helpers to open URIs, send a feedback mail and prompt
 * about battery optimization. checkBatteryOptimizationAsync starts a worker thread running
 * requestBatteryOptimization. When no power service is available, or the settings request cannot
 * be launched, that thread prepares its own Looper, shows a dialog and blocks in Looper.loop. The
 * loop ends when the dialog's dismiss listener or onDestroy quits it through batteryLooper. The
 * public billing field is read by subclasses and by sendFeedbackEmail, so it must not be used
 * after onDestroy sets it to null.
 */
package shu.aio.digital;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import app.billing.BillingManager;

import core.util.BillingHelper;
import core.util.BillingUtils;
import core.util.Logger;

public abstract class BasePreferenceActivity extends PreferenceActivity
{
    /**
     * Set in onCreate and cleared in onDestroy; subclasses may read it only between those two
     * points.
     */
    public BillingHelper billing;
    /**
     * Looper of the worker thread currently blocked behind a battery dialog; volatile because it
     * is written on that thread and read in onDestroy on the main thread.
     */
    private volatile Looper batteryLooper;



    private void ignoreDialog(DialogInterface dialog, int which)
    {

    }


    /**
     * Both arguments are string resource ids: message is the dialog text, and uri names the
     * resource holding the address that the Open button passes to openUriFromResource. It must run
     * on a thread with a prepared Looper, since that looper is captured below and quit on dismiss
     * so the blocked Looper.loop() in requestBatteryOptimization can return.
     */
    private void showBatteryDialog(int message, final int uri)
    {
        Logger.log("AlertDialogUri: " + getString(uri));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNegativeButton(R.string.later, (dialog, which) -> Logger.log("Later"));

        alertDialogBuilder.setPositiveButton(R.string.open,
                (dialog, which) -> openUriFromDialog(uri, dialog, which));

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The worker thread's looper quits once the dialog is gone, or at onDestroy.
        final Looper looper = Looper.myLooper();
        batteryLooper = looper;
        alertDialog.setOnDismissListener(dialog -> looper.quitSafely());

        alertDialog.show();
    }

    /**
     * Adapter with the dialog click signature; the dialog and button arguments are not used.
     */
    private void openUriFromDialog(int uri, DialogInterface dialog, int which)
    {
        openUriFromResource(uri);
    }

    /**
     * Runs on a worker thread. Looper.prepare/loop give that thread a looper for the dialog, and
     * loop() does not return until the looper quits, when the dialog is dismissed or at onDestroy.
     */
    private void requestBatteryOptimization()
    {
        // When pm is null, the stop_optimizing dialog is shown instead of launching the system
        // request.
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        if (pm == null)
        {
            Looper.prepare();
            showBatteryDialog(R.string.stop_optimizing_battery_usage, R.string.stop_optimizing_uri);
            Looper.loop();

            return;
        }

        final PackageManager pkgManager = getPackageManager();

        // The own package comes first, then five more; they are checked in order, and the loop
        // stops at the first one that holds the permission and is not yet exempt.
        String [] packages =
        {
                getPackageName(),
                "com.samsung.android.app.watchmanager",
                "com.samsung.accessory",
                "com.samsung.android.geargplugin",
                "com.samsung.android.gearpplugin",
                "com.samsung.android.gearrplugin"
        };

        for(String pkg : packages)
        {
            if (isPackageInstalled(pkg))
            {
                // checkPermission reports whether the named package holds
                // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS; only such packages are sent the system
                // exemption request.
                int result = pkgManager.checkPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg);

                if (result == PackageManager.PERMISSION_GRANTED && !pm.isIgnoringBatteryOptimizations(pkg))
                {
                    try
                    {
                        // The package: URI selects which app the system exemption prompt is about.
                        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException | NullPointerException e)
                    {
                        Logger.logException("aioDigital", e);

                        // Reached only when the system request cannot be launched; the same dialog
                        // as in the null power manager case is shown instead.
                        Looper.prepare();
                        showBatteryDialog(R.string.stop_optimizing_battery_usage, R.string.stop_optimizing_uri);
                        Looper.loop();
                    }

                    // At most one package is handled per call, whether or not the request
                    // launched.
                    return;
                }
            }
        }
    }

    /**
     * Builds a mailto URI whose subject packs the app name, version, device, OS release, a
     * formatted product id and the user id. It is prefixed with a marker picked by subscription,
     * premium or trial status, checked in that order. Example: a premium user without a
     * subscription gets the single-marker prefix.
     */
    private void sendFeedbackEmail(DialogInterface dialog, int which)
    {
        String versionName;
        try
        {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // An unknown package leaves the version blank rather than aborting the mail.
            versionName = "";
        }

        String id = BillingUtils.formatId(billing.getString("productId"), true);
        String device = BillingUtils.getManufacturer(false) + " ("+ Build.MODEL+")";

        String uri = "mailto:" + "feedback@mail.example" + "?subject=";
        uri += BillingManager.isPremiumSub(this) ? "\u2022\u2022 " : BillingManager.isPremium(this) ? "\u2022 " : BillingManager.isTrialValid(this, null) ? "- " : "";
        // The user id is shortened by removing the GPA. and .SUB fragments before it goes into the
        // subject.
        uri += getResources().getString(R.string.app_name) + " \u2022 " + versionName + " \u2022 " + device + " \u2022 " + Build.VERSION.RELEASE + " \u2022 " + id + " \u2022 " + billing.getString("userId").replace("GPA.", "").replace(".SUB", "");

        openUri(uri);
    }

    void checkBatteryOptimizationAsync()
    {
        // Runs off the main thread so the package checks and a possibly blocking Looper.loop() do
        // not stall the UI.
        new Thread(this::requestBatteryOptimization).start();
    }

    /**
     * Returns true when the package manager knows the name; NameNotFoundException is the only
     * negative signal.
     */
    boolean isPackageInstalled(String packagename)
    {
        try
        {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

        return true;
    }


    /**
     * Returns false instead of throwing when starting the ACTION_VIEW intent fails, so callers can
     * pass the result on as a click-handled value.
     */
    boolean openUri(String uri)
    {
        Logger.log("openUri(" + uri + ")");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        try
        {
            startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException | NullPointerException e)
        {
            Logger.logException("aioDigital", e);

            return false;
        }
    }

    boolean openUriFromResource(int uriId)
    {
        return openUri(getString(uriId));
    }


    /**
     * Shows the confirmation only when a product id is stored: OK leads to sendFeedbackEmail, and
     * Cancel does nothing. It returns true in every case, so a preference click listener treats
     * the click as consumed.
     */
    boolean showMailReportDialog()
    {
        if(!billing.getString("productId").isEmpty())
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(R.string.checkMailReportMessage);

            alertDialogBuilder.setPositiveButton("OK", (dialog, which) ->
            {
                sendFeedbackEmail(dialog, which);
            });
            alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) ->
            {
                ignoreDialog(dialog, which);
            });

            alertDialogBuilder.show();
        }

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        billing = BillingHelper.getInstance(this);
        // load() must run before subclasses read values such as productId, which
        // SettingsActivity.onCreate does through updateUi right after super.onCreate.
        billing.load();
    }

    @Override
    protected void onDestroy()
    {
        if(billing != null)
        {
            billing.release();

            billing = null;
        }

        if(batteryLooper != null)
        {
            // Ends a battery dialog loop that is still running so its worker thread can finish.
            batteryLooper.quitSafely();
        }

        super.onDestroy();
    }


    void showToast(String message)
    {
        Logger.log("showToast: " + message);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
