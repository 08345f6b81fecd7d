// Stand-in for RestVolley's RestVolleyCallback (shrunk name a_2): the answer of a web request, on the main thread.
package com.hujiang.restvolley.webapi;

import java.util.Map;

public abstract class a_2 {

    /** Failure: HTTP status (0 when no answer came), error text, headers, from cache, cost in ms, log id. */
    public abstract void a(int httpStatus, Object response, Map<String, String> headers, boolean isFromCache, long costMillis, String logId);

    /** Success (2xx): HTTP status, body text, headers, from cache, cost in ms, log id. */
    public abstract void b(int httpStatus, Object response, Map<String, String> headers, boolean isFromCache, long costMillis, String logId);
}
