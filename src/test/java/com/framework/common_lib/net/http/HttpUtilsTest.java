/*
 * Checks HttpUtils' request helpers: the media type and content that jsonToRequestBody produces,
 * and the query string built by mapToQueryParams.
 */
package com.framework.common_lib.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;

public class HttpUtilsTest {

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, which is the text the server
     * would receive.
     */
    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void jsonBodyCarriesItsMediaType() throws Exception {
        RequestBody body = HttpUtils.jsonToRequestBody("{\"phone\":\"13800000001\"}");
        assertEquals("application/json; charset=utf-8", body.contentType().toString());
        assertEquals("{\"phone\":\"13800000001\"}", text(body));

        // A media type string that can't be parsed gives a body with no content type rather than
        // an exception.
        RequestBody untyped = HttpUtils.jsonToRequestBody("{}", "not a media type");
        assertNull(untyped.contentType());
        assertEquals("{}", text(untyped));
    }

    @Test
    public void queryParamsJoinInMapOrder() {
        // Both null and an empty map give an empty string, with no leading question mark.
        assertEquals("", HttpUtils.mapToQueryParams(null));
        // LinkedHashMap keeps insertion order, so a comes before b.
        Map<String, String> params = new LinkedHashMap<>();
        assertEquals("", HttpUtils.mapToQueryParams(params));
        params.put("a", "1");
        assertEquals("?a=1", HttpUtils.mapToQueryParams(params));
        params.put("b", "2");
        assertEquals("?a=1&b=2", HttpUtils.mapToQueryParams(params));
    }
}
