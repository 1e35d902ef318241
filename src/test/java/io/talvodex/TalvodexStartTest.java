/*
 * Tests start-up. A null devKey throws and leaves no instance. Only the first init builds the
 * shared instance, and later calls keep it. A wrong devKey fails the load and passes the server's
 * message to the listener.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TalvodexStartTest extends ServerTestSupport {

    @Test
    public void initWithNullDevKeyThrowsAndBuildsNoInstance() {
        try {
            Talvodex.init(context, null, APP_ID);
            fail("init accepted a null devKey");
        } catch (NullPointerException e) {
            // The exception message is checked as well, and no instance is left behind.
            assertEquals("devKey must not be null", e.getMessage());
        }
        assertNull(Talvodex.sharedInstance());
    }

    @Test
    public void firstInitBuildsTheInstanceAndLoadsTheAppsConfig() throws Exception {
        Talvodex talvodex = initAndLoad();
        // A second init with other keys leaves the existing instance and its config unchanged.
        Talvodex.init(context, "other-key", "other-app");
        assertSame(talvodex, Talvodex.sharedInstance());
        assertEquals("hello", talvodex.getConfigValue("greeting"));
    }

    @Test
    public void wrongDevKeyFailsAndTellsTheListener() throws Exception {
        List<Error> errors = new ArrayList<>();
        Talvodex.init(context, "wrong-key", APP_ID, (error, config, features) -> errors.add(error));
        Talvodex talvodex = Talvodex.sharedInstance();
        await(() -> !errors.isEmpty());
        assertEquals(LoadState.ConfigFailedLoadingFromServer, talvodex.getConfigState());
        // The listener gets the server's own description as the message, and no map is ever
        // loaded.
        assertEquals("Wrong devKey for appId test-app", errors.get(0).getMessage());
        assertNull(talvodex.getConfigMap());
    }
}
