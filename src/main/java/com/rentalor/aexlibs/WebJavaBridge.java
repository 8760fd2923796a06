/*
 * Routes an action a web page asks for to a plugin class found by its simple name.
 * runJavaBridgeAction tries each package prefix in turn and gets the instance from pluginManager.
 * It calls onExecute only when that instance implements OnJavaBridgePlugin. Every other outcome
 * returns JSON with success false and a message naming the plugin. Plugins are built once per
 * name, with a constructor taking a Context, and then shared by all callers.
 */
package com.rentalor.aexlibs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the actions that web pages ask of the device plugins.
 */
public class WebJavaBridge {
    // Where a plugin named by a page or a driver is looked up, in this order.
    private static final String[] PLUGIN_PACKAGES = {"com.rentalor.plugins.", "com.rentalor.devices."};

    public interface OnJavaBridgePlugin {
        JSONObject onExecute(String action, JSONObject args, String callbackId);
    }

    public interface OnJavaBridgeListener {
        void onDeviceEvent(int code, String args);

        void onSendJavaScript(String jscode);
    }

    // Keeps one instance of each plugin, by name, so every caller shares it.
    public static class pluginManager {
        private static final Map<String, pluginInfo> mPlugins = new HashMap<String, pluginInfo>();

        public static class pluginInfo {
            public String name;
            public Object plugin;
        }

        /**
         * Synchronized, so two callers asking for the same name at once can't build two instances.
         * The cache key is the name alone, so for a name already held the class passed in is
         * ignored.
         */
        public static synchronized pluginInfo getPlugin(Context ctx, String name, Class<?> clss) {
            pluginInfo info = mPlugins.get(name);
            if (info == null) {
                try {
                    info = new pluginInfo();
                    info.name = name;
                    // The class needs a public constructor taking a Context. If it has none, or
                    // the constructor throws, the result is null and nothing is cached, so a later
                    // call tries again.
                    info.plugin = clss.getConstructor(Context.class).newInstance(ctx);
                    mPlugins.put(name, info);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
            return info;
        }
    }

    public static JSONObject runJavaBridgeAction(Context ctx, String plugin, String action, JSONObject args, String callbackId) {
        pluginManager.pluginInfo info = null;
        // For plugin "kkserial" the first try is com.rentalor.plugins.kkserial. A missing class
        // moves on to the com.rentalor.devices. prefix.
        for (String pkg : PLUGIN_PACKAGES) {
            try {
                info = pluginManager.getPlugin(ctx, plugin, Class.forName(pkg + plugin));
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (info != null)
                break;
        }
        if (info != null && info.plugin instanceof OnJavaBridgePlugin) {
            return ((OnJavaBridgePlugin) info.plugin).onExecute(action, args, callbackId);
        }
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("message", "no plugin " + plugin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
