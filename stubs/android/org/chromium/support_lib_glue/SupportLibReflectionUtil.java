/*
 * Stand-in for the system WebView's support-library glue, which Robolectric (the app's host here)
 * lacks. androidx.webkit looks this class up through WebView.getWebViewClassLoader() and calls
 * createWebViewProviderFactory(). The handler it returns answers only what the app calls: the
 * supported features (PROXY_OVERRIDE, under the internal name androidx.webkit asks for) and a proxy controller whose set/clear override records the
 * rules and runs the given listener on the given executor. It routes no traffic.
 */
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;
import java.util.concurrent.Executor;

public final class SupportLibReflectionUtil {
    /** The override in force: {scheme filter, proxy URL} pairs, as androidx.webkit passes them; null when none. */
    public static volatile String[][] proxyRules;

    private SupportLibReflectionUtil() {}

    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler proxyController = (proxy, method, args) -> {
            // setProxyOverride(rules, bypassRules, listener, executor[, reverseBypass]); clearProxyOverride(listener, executor)
            boolean set = method.getName().equals("setProxyOverride");
            if (!set && !method.getName().equals("clearProxyOverride")) throw unsupported(method.getName());
            proxyRules = set ? (String[][]) args[0] : null;
            Runnable listener = (Runnable) args[set ? 2 : 0];
            ((Executor) args[set ? 3 : 1]).execute(listener);
            return null;
        };
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures": return new String[] {"PROXY_OVERRIDE:3"};
                case "getProxyController": return proxyController;
                default: throw unsupported(method.getName());
            }
        };
    }

    private static UnsupportedOperationException unsupported(String name) {
        return new UnsupportedOperationException(name + " is not offered by the WebView stand-in");
    }
}
