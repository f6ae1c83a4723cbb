package com.framework.common_lib.net.http;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpUtils {

  public static RequestBody jsonToRequestBody(String jsonStr) {
    return jsonToRequestBody(jsonStr, "application/json; charset=utf-8");
  }

  public static RequestBody jsonToRequestBody(String jsonStr, String mediaType) {
    // An unparseable media type yields null, so the body is sent without a content type.
    MediaType JSON = MediaType.parse(mediaType);
    return RequestBody.Companion.create(jsonStr, JSON);
  }

  public static String mapToQueryParams(Map<String, String> params) {
    // Null or empty returns "" rather than a lone "?".
    if (params == null || params.isEmpty()) {
      return "";
    }
    String queryStr = "?";
    // {a=1,b=2} yields "?a=1&b=2", in map iteration order.
    for (Map.Entry<String, String> paramEntry : params.entrySet()) {
      queryStr = queryStr + paramEntry.getKey() + "=" + paramEntry.getValue() + "&";
    }
    // drop the trailing '&'
    return queryStr.substring(0, queryStr.length() - 1);
  }

}
