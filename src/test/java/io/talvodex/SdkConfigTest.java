/*
 * Tests the SDK's own config, served under YOUR_APP_ID. The SDK reads numeric settings from it and
 * logs an update banner under tag TalvodexSDK.Logger when a newer version is served. LogLevel.NONE
 * suppresses that banner.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkConfigTest extends ServerTestSupport {

    /**
     * Gathers the messages Robolectric's ShadowLog recorded for the SDK's log tag.
     */
    private static List<String> banners() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalvodexSDK.Logger")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void serveSdkVersion(String version) throws Exception {
        // Also serves pollingInterval.android as 1234, which the first test reads back by path.
        writeAppFile("YOUR_APP_ID", "{\"devKey\": \"YOUR_DEV_KEY\", \"config\": {\"SDKVersion\": "
                + "{\"android\": \"" + version + "\"}, \"pollingInterval\": {\"android\": 1234}}}");
    }

    @Test
    public void sdkFetchesItsOwnConfigAndReportsANewerVersion() throws Exception {
        serveSdkVersion("0.5.0");
        Talvodex.init(context, DEV_KEY, APP_ID);
        // init of Talvodex also starts the SDK's own fetch, and remoteConfig is set when that
        // fetch completes.
        await(() -> TalvodexSdk.getInstance().remoteConfig != null);

        assertEquals(1234, TalvodexSdk.getInstance().getInt("pollingInterval.android"));
        // The served version 0.5.0 leads to this banner, which names that version.
        assertTrue(banners().contains("Please update the TalvodexSDK to the latest version (0.5.0)"));
    }

    @Test
    public void logLevelNoneSilencesTheBanner() throws Exception {
        serveSdkVersion("0.4.0");
        Talvodex.init(context, DEV_KEY, APP_ID);
        // The level is set right after init, before the SDK config arrives, so it is already in
        // force when the version check logs.
        Talvodex.sharedInstance().setLogLevel(LogLevel.NONE);
        await(() -> TalvodexSdk.getInstance().remoteConfig != null);

        assertEquals(new ArrayList<String>(), banners());
    }
}
