/*
 * Tests path lookup and version comparison. MiscUtils.getByPath walks dot-separated keys and [n]
 * list indexes, returning null where the path cannot be followed. Utilities.drillJSONObject gives
 * null for a key used on an array. compareVersions compares numeric parts and puts null lowest.
 */
package io.talvodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class MiscUtilsTest {

    @Test
    public void getByPathWalksObjectsAndArrays() throws Exception {
        JSONObject config = new JSONObject("{\"a\": {\"list\": [{\"c\": 5}, 7], \"n\": 3}}");

        // "a.list[0].c" walks object a, element 0 of list, then key c, here 5.
        assertEquals(5, MiscUtils.getByPath(config, "a.list[0].c"));
        assertEquals(7, MiscUtils.getByPath(config, ".a.list[1]"));
        // Indexes past the end and negative indexes give null.
        assertNull(MiscUtils.getByPath(config, "a.list[2]"));
        assertNull(MiscUtils.getByPath(config, "a.list[-1]"));
        // A key or an index applied to a number gives null, as does a missing key in the middle of
        // the path.
        assertNull(MiscUtils.getByPath(config, "a.n.x"));
        assertNull(MiscUtils.getByPath(config, "a.n[0]"));
        assertNull(MiscUtils.getByPath(config, "a.missing.x"));
        // An empty path gives null, not the whole object.
        assertNull(MiscUtils.getByPath(config, ""));
    }

    @Test
    public void drillJSONObjectGivesNullForAKeyOnAnArray() throws Exception {
        JSONObject config = new JSONObject("{\"a\": {\"list\": [{\"c\": 5}]}}");

        assertEquals(5, Utilities.drillJSONObject(config, "a.list[0].c"));
        // Using key c on the list itself gives null.
        assertNull(Utilities.drillJSONObject(config, "a.list.c"));
    }

    @Test
    public void compareVersionsComparesNumericParts() {
        assertEquals(0, MiscUtils.compareVersions("0.4.0", "0.4.0"));
        // Parts are compared as numbers, so 4 is less than 10.
        assertEquals(-1, MiscUtils.compareVersions("0.4.0", "0.10.0"));
        assertEquals(1, MiscUtils.compareVersions("1.0", "0.9.9"));
        // Only the parts both versions have are compared, so "1.2" equals "1.2.3".
        assertEquals(0, MiscUtils.compareVersions("1.2", "1.2.3"));
        // A null version ranks below any real one.
        assertEquals(1, MiscUtils.compareVersions("0.4.0", null));
        assertEquals(-1, MiscUtils.compareVersions(null, "0.4.0"));
    }
}
