package com.norderen.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return com.dornebex.util.ResourceUtil.getLayoutId(context, name);
    }

    /** 控件 id */
    public static int getResourceId(Context context, String name) {
        return com.dornebex.util.ResourceUtil.getId(context, name);
    }
}
