/*
 * Stand-in for xUtils3's org.xutils.x, which no registry here serves: only what MyApplication calls,
 * x.Ext.init(Application), which keeps the application for the library.
 */
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;

    private x() {
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
