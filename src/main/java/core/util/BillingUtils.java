/*
 * Static helpers for the feedback mail: one trims an id and can upper-case it in the root locale,
 * the other can capitalise the first letter of the device manufacturer.
 */
package core.util;

import android.os.Build;

import java.util.Locale;

/**
 * Formats the values that go into the feedback mail.
 */
public class BillingUtils
{
    public static String formatId(String id, boolean upperCase)
    {
        id = id.trim();

        return upperCase ? id.toUpperCase(Locale.ROOT) : id;
    }

    public static String getManufacturer(boolean capitalize)
    {
        String manufacturer = Build.MANUFACTURER;

        if (capitalize && !manufacturer.isEmpty())
        {
            manufacturer = manufacturer.substring(0, 1).toUpperCase(Locale.ROOT) + manufacturer.substring(1);
        }

        return manufacturer;
    }
}
