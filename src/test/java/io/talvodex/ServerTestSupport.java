package io.talvodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.talvodex.stubs.ConfigServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the config server stand-in for each test on a new folder, then src/test/resources/server
 * and stubs/data, and afterwards drops the SDK's singletons as the end of a process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {

    static final String DEV_KEY = "test-dev-key";
    static final String APP_ID = "test-app";

    final Context context = RuntimeEnvironment.getApplication();
    File dataDir;
    ConfigServer server;

    @Before
    public void startServer() throws Exception {
        dataDir = Files.createTempDirectory("talvodex-server").toFile();
        server = new ConfigServer(dataDir, new File("src/test/resources/server"), new File("stubs/data"));
        System.setProperty("talvodex.baseUrl", server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        endProcess();
        server.stop();
        System.clearProperty("talvodex.baseUrl");
        Logger.setLevel(LogLevel.VERBOSE);
    }

    /**
     * Stops the instance's timer and forgets both singletons; storage stays.
     */
    static void endProcess() throws Exception {
        Talvodex talvodex = Talvodex.sharedInstance();
        if (talvodex != null) {
            Method stop = Talvodex.class.getDeclaredMethod("stopPollingTimer");
            stop.setAccessible(true);
            stop.invoke(talvodex);
        }
        setStatic(Talvodex.class, "mInstance");
        setStatic(TalvodexSdk.class, "instance");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, where Volley delivers its answers, until done or 10 seconds pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper for the given time, as an app's main thread would.
     */
    static void runMainLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void writeAppFile(String appId, String json) throws Exception {
        Files.write(new File(dataDir, appId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves the SDK's own config with a short pollingInterval.android and lets TalvodexSdk load it
     * before Talvodex starts, so that Talvodex polls at that interval from its first reply on.
     */
    Talvodex initWithPolling() throws Exception {
        writeAppFile("YOUR_APP_ID", "{\"devKey\": \"YOUR_DEV_KEY\", \"config\": {\"SDKVersion\": "
                + "{\"android\": \"0.4.0\"}, \"pollingInterval\": {\"android\": 100}}}");
        TalvodexSdk.init(context);
        await(() -> TalvodexSdk.getInstance().remoteConfig != null);
        return initAndLoad();
    }

    Talvodex initAndLoad() throws InterruptedException {
        Talvodex.init(context, DEV_KEY, APP_ID);
        Talvodex talvodex = Talvodex.sharedInstance();
        await(() -> talvodex.getConfigState() == LoadState.ConfigLoadedFromServer);
        return talvodex;
    }
}
