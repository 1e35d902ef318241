/*
 * Covers the reply paths of pullConfig and what happens to them. A one-shot listener is called
 * once, and a pull made while a fetch is running is dropped. A new reply stays inactive until
 * forceRefreshConfig unless dynamic refresh is on. A failed reload reports its error but leaves
 * the active config in place.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ReloadTest extends ServerTestSupport {

    @Test
    public void oneShotListenerGetsOneReplyAndAPullDuringAFetchIsDropped() throws Exception {
        Talvodex talvodex = initAndLoad();
        List<HashMap<String, Object>> first = new ArrayList<>();
        List<HashMap<String, Object>> dropped = new ArrayList<>();
        List<HashMap<String, Object>> second = new ArrayList<>();

        talvodex.pullConfig((error, config, features) -> first.add(config));
        // The state switches to ConfigLoadingInProgress as soon as the pull starts, before any
        // reply arrives.
        assertEquals(LoadState.ConfigLoadingInProgress, talvodex.getConfigState());
        // This pull comes while the first fetch is still running, so it is dropped, and its
        // listener never fires (checked below).
        talvodex.pullConfig((error, config, features) -> dropped.add(config));
        await(() -> !first.isEmpty());
        assertEquals("hello", first.get(0).get("greeting"));

        talvodex.pullConfig((error, config, features) -> second.add(config));
        await(() -> !second.isEmpty());
        // The later pull did not call the first one-shot listener again.
        assertEquals(1, first.size());
        assertTrue(dropped.isEmpty());
    }

    @Test
    public void aReplyBecomesActiveOnForceRefreshOrAtOnceWithDynamicRefresh() throws Exception {
        Talvodex talvodex = initAndLoad();
        writeAppFile(APP_ID, "{\"devKey\": \"test-dev-key\", \"config\": {\"greeting\": \"second\"}}");
        ConfigResponse loaded = talvodex.mLatestTalvodexConfigResponse;
        // A pull without a listener stores the new reply, but reads keep answering from the active
        // config until forceRefreshConfig swaps it in.
        talvodex.pullConfig();
        await(() -> talvodex.mLatestTalvodexConfigResponse != loaded);
        assertEquals("hello", talvodex.getConfigValue("greeting"));
        talvodex.forceRefreshConfig();
        assertEquals("second", talvodex.getConfigValue("greeting"));

        List<HashMap<String, Object>> replies = new ArrayList<>();
        // The listener set here is called for later replies.
        talvodex.setListener((error, config, features) -> replies.add(config));
        // With dynamic refresh on, the next reply becomes active at once and the state ends as
        // ConfigLoadedFromServer.
        talvodex.setDynamicallyRefreshConfig(true);
        assertTrue(talvodex.willDynamicallyRefreshConfig());
        writeAppFile(APP_ID, "{\"devKey\": \"test-dev-key\", \"config\": {\"greeting\": \"third\"}}");
        talvodex.pullConfig();
        await(() -> !replies.isEmpty());
        assertEquals("third", talvodex.getConfigValue("greeting"));
        assertEquals("third", replies.get(0).get("greeting"));
        assertEquals(LoadState.ConfigLoadedFromServer, talvodex.getConfigState());
    }

    @Test
    public void aFailedReloadKeepsTheActiveConfig() throws Exception {
        List<Error> errors = new ArrayList<>();
        Talvodex.init(context, DEV_KEY, APP_ID, (error, config, features) -> errors.add(error));
        Talvodex talvodex = Talvodex.sharedInstance();
        await(() -> talvodex.getConfigState() == LoadState.ConfigLoadedFromServer);

        // With the server stopped, the next fetch fails.
        server.stop();
        List<Error> oneShot = new ArrayList<>();
        talvodex.pullConfig((error, config, features) -> oneShot.add(error));
        await(() -> !oneShot.isEmpty());
        assertNotNull(oneShot.get(0));
        // The one-shot listener and the listener given to init both received the same single
        // error.
        assertEquals(oneShot, errors);
        assertEquals(LoadState.ConfigFailedLoadingFromServer, talvodex.getConfigState());
        // The state shows the failure, but the config loaded earlier still answers reads.
        assertEquals("hello", talvodex.getConfigValue("greeting"));
    }
}
