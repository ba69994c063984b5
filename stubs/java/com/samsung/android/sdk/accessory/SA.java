// Stand-in for the Samsung Accessory SDK's entry point (not on any registry here).
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA
{
    /**
     * Fails as LIBRARY_NOT_INSTALLED unless the accessory service package is installed.
     */
    public void initialize(Context context) throws SsdkUnsupportedException
    {
        try
        {
            // Only this package is checked; the Samsung SDK also refuses devices from other
            // vendors.
            context.getPackageManager().getPackageInfo("com.samsung.accessory", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new SsdkUnsupportedException("Samsung Accessory service is not installed",
                    SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
        }
    }
}
