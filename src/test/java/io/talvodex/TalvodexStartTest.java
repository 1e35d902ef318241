package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalvodexStartTest {

    @Test
    public void initWithNullDevKeyThrowsAndBuildsNoInstance() {
        try {
            Talvodex.init(RuntimeEnvironment.getApplication(), null, "app");
            fail("init accepted a null devKey");
        } catch (NullPointerException e) {
            assertEquals("devKey must not be null", e.getMessage());
        }
        assertNull(Talvodex.sharedInstance());
    }
}
