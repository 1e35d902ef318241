/*
 * Shows what survives the end of a process. A new init first offers the stored reply's map and
 * features, and the stored customUserId goes with the first fetch. A separate test saves and loads
 * a reply directly and checks that storage is keyed by devKey and appId.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class StorageTest extends ServerTestSupport {

    @Test
    public void aNewProcessStartsFromTheStoredReplyAndUserData() throws Exception {
        Talvodex first = initAndLoad();
        first.setCustomUserId("user-7");
        // Fetching with the new customUserId. The wait ends once the user-7 reply is the active
        // config.
        first.pullConfig((error, config, features) -> { });
        await(() -> "hello user-7".equals(first.getConfigValue("greeting")));
        // Only the singletons are forgotten; storage stays, as in a new process.
        endProcess();

        Talvodex.init(context, DEV_KEY, APP_ID);
        Talvodex talvodex = Talvodex.sharedInstance();
        // Right after init, the map and features come from the stored reply.
        assertEquals("hello user-7", talvodex.getConfigMap().get("greeting"));
        assertEquals(Arrays.asList("search", "dark-mode"), talvodex.getFeaturesList());
        // getConfigValue gives null because the stored reply does not make a config active.
        assertNull(talvodex.getConfigValue("greeting"));

        // The stored customUserId goes with the new process's first fetch.
        await(() -> talvodex.getConfigState() == LoadState.ConfigLoadedFromServer);
        assertEquals("hello user-7", talvodex.getConfigValue("greeting"));
    }

    @Test
    public void storedResponseKeepsMapAndFeaturesPerDevKeyAndAppId() throws Exception {
        ConfigResponse response = new ConfigResponse(new JSONObject("{\"header\": {\"statusCode\": 200},"
                + " \"response\": {\"config\": {\"a\": {\"b\": [1, 2]}}, \"features\": [\"x\"]}}"));
        // Saving reports success as true.
        assertEquals(true, TalvodexStorage.saveConfigResponse(context, response, "key", "app"));

        ConfigResponse loaded = TalvodexStorage.loadConfigResponse(context, "key", "app");
        assertEquals(response.configMap, loaded.configMap);
        assertEquals(Arrays.asList("x"), loaded.features);
        // The loaded reply keeps configMap and features but not the config JSON.
        assertNull(loaded.config);
        // Another app id under the same devKey has nothing stored.
        assertNull(TalvodexStorage.loadConfigResponse(context, "key", "other-app"));
    }
}
