package io.talvodex.configoexample;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.talvodex.stubs.ConfigServer;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The host of the example run: Robolectric plays Android and starts ConfigoExampleApp, against the
 * config server stand-in serving example/ and stubs/data. The server starts before the app, since
 * the app fetches as soon as it starts. Run by `mvn -B -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigoExampleApp.class)
public class ExampleRun {

    private static ConfigServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ConfigServer(new File("example"), new File("stubs/data"));
        System.setProperty("talvodex.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void runTheApp() throws InterruptedException {
        ConfigoExampleApp app = (ConfigoExampleApp) RuntimeEnvironment.getApplication();
        // Android's main loop, where the SDK's replies arrive, for at most 20 seconds.
        for (int i = 0; i < 2000 && !app.printed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!app.printed) {
            throw new AssertionError("the example app printed no reply");
        }
    }
}
