// Stand-in for Volley's JsonObjectRequest (shrunk name com.b.a.a.m).
package com.b.a.a;

import com.b.a.n;
import com.b.a.p;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request whose response body (and optional request body) is a JSON object.
 */
public class m extends n<JSONObject> {

    private final JSONObject body;
    private final p.b_2<JSONObject> listener;

    /** method: 0 GET, 1 POST, 2 PUT, 3 DELETE. */
    public m(int method, String url, JSONObject body, p.b_2<JSONObject> listener,
             p.a_2 errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parse(byte[] data) throws Exception {
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    protected void deliver(JSONObject response) {
        listener.a(response);
    }
}
