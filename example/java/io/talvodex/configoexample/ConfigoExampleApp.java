package io.talvodex.configoexample;

import android.app.Application;
import android.os.Looper;

import io.talvodex.LoadState;
import io.talvodex.Talvodex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The example app: it starts Talvodex when Android starts it, then asks once for a fresh config.
 */
public class ConfigoExampleApp extends Application {

    static final String DEV_KEY = "configo-example-key";
    static final String APP_ID = "configo-example";

    /**
     * Set once the one-shot reply has been printed.
     */
    volatile boolean printed;

    @Override
    public void onCreate() {
        super.onCreate();
        Talvodex.init(getApplicationContext(), DEV_KEY, APP_ID, (error, config, features) ->
                System.out.println("Talvodex listener: " + (error != null ? error.getMessage() : config)));

        // init has started the first fetch, and a pullConfig made meanwhile is dropped, so the
        // one-shot pull waits until the main thread is idle with that fetch done.
        Looper.myQueue().addIdleHandler(() -> {
            Talvodex talvodex = Talvodex.sharedInstance();
            if (talvodex.getConfigState() == LoadState.ConfigLoadingInProgress) {
                return true;
            }
            talvodex.pullConfig(this::printReply);
            return false;
        });
    }

    private void printReply(Error error, HashMap<String, Object> config, ArrayList<String> features) {
        Talvodex talvodex = Talvodex.sharedInstance();
        System.out.println("error: " + (error != null ? error.getMessage() : "none"));
        System.out.println("state: " + talvodex.getConfigState());
        System.out.println("welcome.title: " + talvodex.getConfigValue("welcome.title"));
        System.out.println(".welcome.colors[1]: " + talvodex.getConfigValue(".welcome.colors[1]"));
        System.out.println("checkout.maxItems: " + talvodex.getConfigValue("checkout.maxItems", 5));
        System.out.println("feature new-checkout: " + talvodex.getFeatureFlag("new-checkout"));
        System.out.println("feature beta: " + talvodex.getFeatureFlag("beta"));
        System.out.println("features: " + talvodex.getFeaturesList());
        printed = true;
    }
}
