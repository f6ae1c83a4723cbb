/*
 * Static helpers for OkHttp requests: wrap a JSON string as a request body under a given or
 * default UTF-8 JSON media type, and turn a map into a URL query string.
 */
package com.framework.common_lib.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpUtils {

  public static RequestBody jsonToRequestBody(String jsonStr) {
    return jsonToRequestBody(jsonStr, "application/json; charset=utf-8");
  }

  public static RequestBody jsonToRequestBody(String jsonStr, String mediaType) {
    // OkHttp's parse returns null for a malformed media type string, giving a body with no content
    // type.
    MediaType JSON = MediaType.parse(mediaType);
    return RequestBody.Companion.create(jsonStr, JSON);
  }

  public static String mapToQueryParams(Map<String, String> params) {
    // Returning "" rather than "?" lets callers append the result to any URL unconditionally.
    if (params == null || params.isEmpty()) {
      return "";
    }
    String queryStr = "?";
    // {a=1,b=2} yields "?a=1&b=2", in map iteration order; keys and values are URL-encoded (UTF-8).
    for (Map.Entry<String, String> paramEntry : params.entrySet()) {
      try {
        queryStr = queryStr + URLEncoder.encode(paramEntry.getKey(), "UTF-8") + "=" + URLEncoder.encode(paramEntry.getValue(), "UTF-8") + "&";
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e); // every Java platform has UTF-8
      }
    }
    // drop the trailing '&'
    return queryStr.substring(0, queryStr.length() - 1);
  }

}
