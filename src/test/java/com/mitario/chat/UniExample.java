package com.mitario.chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The uni-app host example (not a test): does the runtime's part with dcloud_uniplugins.json
 * (PandoraEntry running, its hooksClass called, the module registered as -Dmodule created with
 * mUniSDKInstance on that page), calls each @UniJSMethod of -Dmethod
 * (a,b,...) in order with the JSON options of -Doptions ('{..};{..}') and prints every answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UniExample {

    @Test
    public void run() throws Exception {
        // The defaults are module DuanJuTool and method initSDK with options {}.
        UniModule module = Host.module(System.getProperty("module", "DuanJuTool"));
        String[] methods = System.getProperty("method", "initSDK").split(",");
        String[] options = System.getProperty("options", "{}").split(";");
        for (int i = 0; i < methods.length; i++) {
            // With fewer options than methods the last entry is reused; '{"a":1};{}' gives every
            // method after the first {}.
            String json = options[Math.min(i, options.length - 1)];
            System.out.println(module.getClass().getSimpleName() + "." + methods[i] + " " + json);
            try {
                Host.call(module, methods[i], json, data -> System.out.println("  answer: " + data));
            } catch (Exception e) {
                // When the exception wraps another, the cause is printed instead of the wrapper.
                System.out.println("  threw " + (e.getCause() != null ? e.getCause() : e));
            }
            Host.pause(300);
        }
    }
}
