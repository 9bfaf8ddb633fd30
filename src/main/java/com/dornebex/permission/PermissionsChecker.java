/*
 * Reports whether any of a set of runtime permissions is currently denied to the app.
 */
package com.dornebex.permission;

import android.content.Context;

public class PermissionsChecker
{
    private final Context mContext;

    public PermissionsChecker(Context mContext)
    {
        this.mContext = mContext.getApplicationContext();
    }

    private boolean lacksPermission(String permission)
    {
        return android.content.pm.PackageManager.PERMISSION_DENIED == mContext.checkSelfPermission(permission);
    }

    /**
     * Returns true at the first denied permission. With no arguments it returns false.
     */
    public boolean lacksPermissions(String... permissions)
    {
        for (String permission : permissions)
        {
            if (lacksPermission(permission))
            {
                return true;
            }
        }
        return false;
    }
}
