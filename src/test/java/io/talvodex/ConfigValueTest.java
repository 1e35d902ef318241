/*
 * Reads values out of a config that ServerTestSupport loads from the local ConfigServer. It covers
 * both path forms, list indexes, fallbacks, the raw map and feature flags. It also checks what a
 * read gives when no config was ever loaded.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ConfigValueTest extends ServerTestSupport {

    @Test
    public void readsPathsInBothFormsWithFallbacks() throws Exception {
        Talvodex talvodex = initAndLoad();

        assertEquals("NL", talvodex.getConfigValue("location.country"));
        assertEquals("NL", talvodex.getConfigValue(".location.country"));
        // In "a.b[1]", [1] picks the second element of list b, here 2. A leading dot changes
        // nothing.
        assertEquals(2, talvodex.getConfigValue("a.b[1]"));
        assertEquals(2, talvodex.getConfigValue(".a.b[1]"));
        // A path that goes on past a list gives null instead of throwing.
        assertNull(talvodex.getConfigValue("a.b.c"));
        assertEquals("fallback", talvodex.getConfigValue("location.city", "fallback"));
        // The raw map keeps nested objects as maps and arrays as Java lists.
        assertEquals(Arrays.asList(1, 2, 3), ((Map<?, ?>) talvodex.getConfigMap().get("a")).get("b"));
    }

    @Test
    public void featureFlagsComeFromTheFeaturesList() throws Exception {
        Talvodex talvodex = initAndLoad();

        assertEquals(Arrays.asList("search", "dark-mode"), talvodex.getFeaturesList());
        assertTrue(talvodex.getFeatureFlag("search"));
        assertFalse(talvodex.getFeatureFlag("gold-lounge"));
        assertTrue(talvodex.getFeatureFlag("gold-lounge", true));
        // A null flag name gives the default that was passed in.
        assertFalse(talvodex.getFeatureFlag(null, false));
    }

    @Test
    public void noConfigGivesNullEvenWithAFallback() throws Exception {
        // The file written to dataDir is found before any file in the later folders. Its devKey
        // differs from DEV_KEY, so the first fetch fails.
        writeAppFile(APP_ID, "{\"devKey\": \"other\"}");
        Talvodex.init(context, DEV_KEY, APP_ID);
        Talvodex talvodex = Talvodex.sharedInstance();
        await(() -> talvodex.getConfigState() == LoadState.ConfigFailedLoadingFromServer);
        // With no config at all, the fallback is ignored and the result is null.
        assertNull(talvodex.getConfigValue("location.country", "fallback"));
    }
}
