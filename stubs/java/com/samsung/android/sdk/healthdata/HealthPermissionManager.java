// Stand-in for the Samsung Health SDK's permission manager (not on any registry here): no Health app
// runs here to grant a permission, so each asked key comes back not granted.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager
{
    public enum PermissionType
    {
        READ
    }

    public static class PermissionKey
    {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType)
        {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }
    }

    public static class PermissionResult
    {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap)
        {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap()
        {
            return resultMap;
        }
    }

    public HealthPermissionManager(HealthDataStore store)
    {
    }

    /**
     * The SDK shows its permission screen on the activity and reports the user's choices; here the
     * activity is ignored and every key maps to false.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity)
    {
        Map<PermissionKey, Boolean> resultMap = new HashMap<>();
        for (PermissionKey key : keys)
        {
            resultMap.put(key, Boolean.FALSE);
        }

        return new HealthResultHolder<>(new PermissionResult(resultMap));
    }
}
