/*
 * Stand-in for the OAID library's com.github.gzuliyujiang.oaid.DeviceIdentifier, used because
 * that library is not served by any registry here. Written only from the project's callers
 * (com.k70369.vpn.data.local.OaidInitializer and AndroidUserIdentityStore). It behaves like a
 * device without OAID support: no OAID is ever reported, so the app falls back to its own id.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    private static volatile Application application;

    private DeviceIdentifier() {}

    /** Remembers the application; nothing else is needed without an OAID provider. */
    public static void register(Application app) {
        application = app;
    }

    /**
     * The device's OAID. This stand-in has no OAID provider, so it returns an empty string, as a
     * device without OAID support does; the caller treats a blank value as "no OAID".
     */
    public static String getOAID(Context context) {
        return "";
    }
}
