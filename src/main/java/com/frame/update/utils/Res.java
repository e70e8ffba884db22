/*
 * Looks up layout and view IDs by resource name at run time; getIdentifier returns 0 when no
 * resource has that name.
 */
package com.frame.update.utils;

import android.content.Context;

/**
 * 按名字取应用的资源ID
 */
public class Res {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
