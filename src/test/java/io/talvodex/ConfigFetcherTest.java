/*
 * Checks three pieces of reply handling with no server involved: ConfigFetcher.parseHeader,
 * ConfigResponse.isValid and ConfigErrorListener. Replies are built from literal JSON, and a
 * Volley ServerError wraps a hand-made NetworkResponse. Each test calls the class under test
 * directly and asserts on the message or result it gives back.
 */
package io.talvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {

    /**
     * No request is ever sent through this fetcher; the tests use it only for parsing and as the
     * owner of the listeners.
     */
    private final ConfigFetcher fetcher = new ConfigFetcher(RuntimeEnvironment.getApplication(), "key", "app");
    /**
     * The callback in the third test writes both fields on each call, so after each
     * onErrorResponse they hold what that call delivered.
     */
    private ConfigResponse receivedResponse;
    private ConfigError receivedError;

    @Test
    public void parseHeaderReportsMissingHeadersAndInternalErrors() throws Exception {
        assertEquals("Could not receive response from server", fetcher.parseHeader(null).getMessage());
        assertEquals("Could not receive response from server",
                fetcher.parseHeader(new JSONObject("{\"response\": {}}")).getMessage());
        // A header with no internalError gives null, which means no error. A null object or a
        // missing header gives the fixed message. Otherwise internalError.description becomes the
        // message.
        assertNull(fetcher.parseHeader(new JSONObject("{\"header\": {\"statusCode\": 200}}")));
        assertEquals("Unknown appId", fetcher.parseHeader(new JSONObject(
                "{\"header\": {\"internalError\": {\"description\": \"Unknown appId\"}}}")).getMessage());
    }

    @Test
    public void onlyAResponseWithAnErrorFreeHeaderIsValid() throws Exception {
        assertTrue(new ConfigResponse(new JSONObject("{\"header\": {\"statusCode\": 200}}")).isValid());
        assertFalse(new ConfigResponse(new JSONObject("{\"response\": {}}")).isValid());
        assertFalse(new ConfigResponse(new JSONObject(
                "{\"header\": {\"internalError\": {\"description\": \"Unknown appId\"}}}")).isValid());
    }

    @Test
    public void anErrorStatusIsReadFromItsBodyOrReportedAsTheTransportError() {
        ConfigCallback callback = (response, error) -> {
            receivedResponse = response;
            receivedError = error;
        };
        // One callback sits behind both listeners, so whichever path the error takes, its outcome
        // lands in the same two fields.
        ConfigErrorListener listener =
                new ConfigErrorListener(fetcher, new ConfigResponseListener(fetcher, callback), callback);

        listener.onErrorResponse(serverError(
                "{\"header\": {\"statusCode\": 404, \"internalError\": {\"description\": \"Unknown appId\"}}}"));
        assertEquals("Unknown appId", receivedError.getMessage());

        // A body that is not JSON produces no response. The callback gets a ConfigError whose
        // cause is the Volley error object itself.
        ServerError notJson = serverError("<html>Bad gateway</html>");
        listener.onErrorResponse(notJson);
        assertNull(receivedResponse);
        assertSame(notJson, receivedError.getCause());
    }

    /**
     * The transport status is always 502 here. This shows that in the first case the message comes
     * from the body's internalError and not from the HTTP status.
     */
    private static ServerError serverError(String body) {
        return new ServerError(new NetworkResponse(502, body.getBytes(StandardCharsets.UTF_8),
                Collections.emptyMap(), false));
    }
}
