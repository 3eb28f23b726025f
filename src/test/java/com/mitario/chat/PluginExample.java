package com.mitario.chat;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cordova plug-in example (not a test): starts MainActivity, takes -Dplugin from its own
 * PluginManager and calls execute(-Daction, -Dargs) as the JavaScript bridge would, each call with a
 * CallbackContext of its own, printing every result that reaches the web view. Several calls:
 * -Daction=a,b with -Dargs='[..];[..]'.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        // Calls start only once the activity has loaded a URL.
        Host.settle(() -> Host.loadedUrl(activity) != null);
        CordovaPlugin plugin = Host.plugins(activity).getPlugin(System.getProperty("plugin", "SJReadAgreeManager"));
        String[] actions = System.getProperty("action", "checkClick").split(",");
        String[] args = System.getProperty("args", "[{}]").split(";");
        // Every result handed to add is printed before it is stored, so results arriving later are
        // still shown.
        List<PluginResult> reached = new ArrayList<>() {
            @Override
            public boolean add(PluginResult result) {
                System.out.println("  result: " + PluginResult.StatusMessages[result.getStatus()] + " "
                        + result.getMessage() + (result.getKeepCallback() ? " (keepCallback)" : ""));
                return super.add(result);
            }
        };
        for (int i = 0; i < actions.length; i++) {
            // With fewer args than actions the last args entry is reused; -Daction=a,b,c with
            // -Dargs='[1];[2]' gives c [2].
            String arg = args[Math.min(i, args.length - 1)];
            System.out.println(plugin.getServiceName() + "." + actions[i] + " " + arg);
            // An action that throws is printed, and the remaining actions still run.
            try {
                System.out.println("  execute returned " + plugin.execute(actions[i], new JSONArray(arg),
                        new Host.Results(activity, reached)));
            } catch (Exception e) {
                System.out.println("  threw " + e);
            }
            // The 500 ms pause between calls gives later results time to print under their own
            // call.
            Host.pause(500);
        }
    }
}
