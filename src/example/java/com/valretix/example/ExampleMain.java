package com.valretix.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example host app under Robolectric. Arguments: banner block ids (comma-separated),
 * the folder that the stub server serves (config_N.json and creatives), a shortcut name.
 */
public class ExampleMain {

    public static void main(String[] args) {
        // Robolectric loads the app in its own class loader: the arguments go through a property.
        System.setProperty("example.args", String.join("\n", args));
        Result result = new JUnitCore().run(ExampleApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
