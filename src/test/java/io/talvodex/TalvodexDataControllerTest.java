/*
 * Tests the user data that TalvodexDataController puts into each request and its
 * changed-since-last-save flag. Building a request and then saving clears the flag. Each real
 * change to the context or customUserId sets it again. The request JSON carries the udid,
 * customUserId, userContext and deviceDetails.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalvodexDataControllerTest {

    private final TalvodexDataController controller =
            new TalvodexDataController(RuntimeEnvironment.getApplication(), "key", "app");

    /**
     * Building a request and then saving is what marks the current details as sent.
     */
    private void fetchAndSave() {
        controller.getTalvodexDataForRequest();
        controller.saveTalvodexData("key", "app");
    }

    @Test
    public void detailsChangedUntilASavedFetchAndAfterEachUserChange() {
        // A fresh controller has never saved, so its details count as changed.
        assertTrue(controller.detailsChanged());
        fetchAndSave();
        assertFalse(controller.detailsChanged());

        controller.setUserContextValue("tier", "gold");
        assertTrue(controller.detailsChanged());
        fetchAndSave();
        // Setting the same value, or a context map equal to the saved one, is not a change.
        controller.setUserContextValue("tier", "gold");
        HashMap<String, Object> same = new HashMap<>();
        same.put("tier", "gold");
        controller.setUserContext(same);
        assertFalse(controller.detailsChanged());

        // Replacing the gold context with null is a change.
        controller.setUserContext(null);
        assertTrue(controller.detailsChanged());
        fetchAndSave();

        // setCustomUserId returns whether the id differs from the current one: true for the first
        // "user-7", false when it is set again.
        assertTrue(controller.setCustomUserId("user-7"));
        assertTrue(controller.detailsChanged());
        fetchAndSave();
        assertFalse(controller.setCustomUserId("user-7"));
        assertFalse(controller.detailsChanged());
    }

    @Test
    public void requestCarriesUdidDeviceDetailsAndUserData() throws Exception {
        controller.setCustomUserId("user-7");
        controller.setUserContextValue("tier", "gold");
        JSONObject request = controller.getTalvodexDataForRequest();

        assertEquals(controller.getUdid(), request.getString("udid"));
        assertEquals("user-7", request.getString("customUserId"));
        assertEquals("gold", request.getJSONObject("userContext").getString("tier"));
        // deviceDetails holds at least the app name, here "Talvodex".
        assertEquals("Talvodex", request.getJSONObject("deviceDetails").getString("appName"));
        // A second controller on the same context and keys gives the same udid.
        assertEquals(new TalvodexDataController(RuntimeEnvironment.getApplication(), "key", "app")
                .getTalvodexDataForRequest().getString("udid"), request.getString("udid"));
    }
}
