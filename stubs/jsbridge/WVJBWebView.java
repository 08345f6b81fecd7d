// The jsbridge replacement: a WebView with a small JS<->Java bridge. The page calls Java through the
// "WVJBInterface" JavaScript interface (notice(json)); Java calls the page through
// WebViewJavascriptBridge._handleMessageFromJava(json), a script put into each finished page.
// Messages: {"handlerName","data","callbackId"} for a call, {"responseId","responseData"} for an answer.
package jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {

    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var hs={},cbs={},uid=0;function send(m){WVJBInterface.notice(JSON.stringify(m));}"
            + "var b=window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){hs[n]=f;},"
            + "callHandler:function(n,d,cb){if(typeof d=='function'){cb=d;d=null;}var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='js_'+(++uid);cbs[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromJava:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=cbs[m.responseId];delete cbs[m.responseId];if(f)f(m.responseData);return;}"
            + "var h=hs[m.handlerName];if(h)h(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "var q=window.WVJBCallbacks;delete window.WVJBCallbacks;if(q)for(var i=0;i<q.length;i++)q[i](b);"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, ResponseCallback> callbacks = new HashMap<String, ResponseCallback>();
    private final List<JSONObject> waiting = new ArrayList<JSONObject>();
    private boolean ready;
    private int lastId;

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WVJBInterface");
    }

    /** Makes a Java handler callable from the page under this name. */
    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's JS handler; its answer goes to the callback. Waits until the page is ready. */
    public void callHandler(String name, Object data, ResponseCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                String id = "java_" + (++lastId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            return;
        }
        if (ready) {
            send(message);
        } else {
            waiting.add(message);
        }
    }

    /** Entry point of the page's messages (called by JS, on a bridge thread). */
    @JavascriptInterface
    public void notice(final String json) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                receive(json);
            }
        });
    }

    private void receive(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        if (message.has("responseId")) {
            ResponseCallback callback = callbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onResult(value(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        handler.handle(value(message, "data"), new ResponseCallback() {
            @Override
            public void onResult(Object data) {
                if (!message.has("callbackId")) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", message.optString("callbackId"));
                    response.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                send(response);
            }
        });
    }

    private static Object value(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    private void send(final JSONObject message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava("
                        + JSONObject.quote(message.toString()) + ");", null);
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** A new page is loading: calls wait again until it is ready. */
    void pageStarted() {
        ready = false;
    }

    /** The page is loaded: puts the bridge script into it and sends the waiting calls. */
    void pageReady() {
        evaluateJavascript(SCRIPT, null);
        ready = true;
        for (JSONObject message : waiting) {
            send(message);
        }
        waiting.clear();
    }
}
