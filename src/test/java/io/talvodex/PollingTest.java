/*
 * Tests the polling timer, which initWithPolling sets to 100 ms through the SDK's own config.
 * Ticks ask the server whether anything changed. A change in user data makes the next tick fetch
 * that user's config.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class PollingTest extends ServerTestSupport {

    @Test
    public void statusPollReloadsOnlyWhenTheServerHasNewConfig() throws Exception {
        Talvodex talvodex = initWithPolling();
        ConfigResponse loaded = talvodex.mLatestTalvodexConfigResponse;

        // Several ticks at 100 ms find nothing new on the server.
        runMainLooper(600);
        // The reply object is still the same one, so none of the ticks fetched.
        assertSame(loaded, talvodex.mLatestTalvodexConfigResponse);

        writeAppFile(APP_ID, "{\"devKey\": \"test-dev-key\", \"config\": {\"greeting\": \"changed\"}}");
        // After the app file changes, a tick loads a new reply. That reply becomes active only at
        // forceRefreshConfig.
        await(() -> talvodex.mLatestTalvodexConfigResponse != loaded);
        talvodex.forceRefreshConfig();
        assertEquals("changed", talvodex.getConfigValue("greeting"));
    }

    @Test
    public void userChangesMakeTheNextTickFetchThatUsersConfig() throws Exception {
        Talvodex talvodex = initWithPolling();
        talvodex.setDynamicallyRefreshConfig(true);

        // With dynamic refresh on, the reply for tier gold is active without a forceRefreshConfig.
        talvodex.setUserContextValue("tier", "gold");
        await(() -> "hello gold".equals(talvodex.getConfigValue("greeting")));
        assertTrue(talvodex.getFeatureFlag("gold-lounge"));

        // The context is emptied first, so the tier no longer takes part in choosing what the
        // server returns for user-7.
        talvodex.setUserContext(new HashMap<>());
        talvodex.setCustomUserId("user-7");
        await(() -> "hello user-7".equals(talvodex.getConfigValue("greeting")));
    }
}
