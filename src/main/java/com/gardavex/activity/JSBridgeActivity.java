/*
 * Demonstrates a two-way JavaScript bridge around a WVJBWebView loading a demo page. Java
 * registers three handlers that page scripts can call by name (testJavaCallback, share and toast),
 * each answering through its ResponseCallback. Java in turn calls the page's testJavascriptHandler
 * once at the end of onCreate and again each time the call button is tapped, showing every answer
 * in a toast. The user agent string gets an app marker appended once.
 */
package com.gardavex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.gardavex.util.ShareUtils;
import com.gardavex.util.ToastUtils;
import com.gwaqw.qhqhw.R;

import jsbridge.WVJBWebView;
import jsbridge.BridgeHandler;
import jsbridge.ResponseCallback;
import jsbridge.BridgeWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeActivity extends AppCompatActivity {
    private WVJBWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_bridge);
        webView = findViewById(R.id.webView);

        webView.loadUrl("https://www.appmaker.example/doc/demo.cshtml");


        // Installs the BridgeWebViewClient subclass defined below, which passes URL handling
        // straight through to the bridge library's client.
        webView.setWebViewClient(new JsBridgeWebViewClient(webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (webView.getSettings() != null) {
            // 添加客户端支持
            String userAgent = webView.getSettings().getUserAgentString();
            if (userAgent != null) {
                // The marker is appended only if absent, so running this setup again never adds it
                // twice.
                if (!userAgent.contains("360123456789101112131415161718192021222324252627282930313233343536373839404142434445464748495051525354555657585960616263646566676869707172737475767778798081828384858687888990919293949596979899100101102103104105106107108109110111112113114115116117118119120121122123124125126127128129130131132133134135136137138139140141142143144145146147148149150151152153154155156157158159160161162163164165166167168169170171172173174175176177178179180181182183184185186187188189190191192193194195196197198199")) {

                    String ua = userAgent + "/LT-APP/360123456789101112131415161718192021222324252627282930313233343536373839404142434445464748495051525354555657585960616263646566676869707172737475767778798081828384858687888990919293949596979899100101102103104105106107108109110111112113114115116117118119120121122123124125126127128129130131132133134135136137138139140141142143144145146147148149150151152153154155156157158159160161162163164165166167168169170171172173174175176177178179180181182183184185186187188189190191192193194195196197198199";
                    webView.getSettings().setUserAgentString(ua);
                }
            }

        }


        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a JSON string to the page's handler; whatever the page answers is shown in
                // a long toast.
                webView.callHandler("testJavascriptHandler", "{\"greetingFromJava\": \"Hi there, JS!\" }", new ResponseCallback() {
                    @Override
                    public void onResult(Object data) {
                        Toast.makeText(JSBridgeActivity.this, "testJavascriptHandler responded: " + data, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Shows what the page sent and replies with a fixed string.
        webView.registerHandler("testJavaCallback", new BridgeHandler() {
            @Override
            public void handle(Object data, ResponseCallback callback) {
                Toast.makeText(JSBridgeActivity.this, "testJavaCallback called:" + data, Toast.LENGTH_LONG).show();
                callback.onResult("Response from testJavaCallback!");
            }
        });


        // Ignores the data sent by the page and always shares the same fixed arguments through the
        // system share type.
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handle(Object data, ResponseCallback callback) {
                ShareUtils.share(JSBridgeActivity.this, "fasf", "fasd", "http://www.baidu.com", ShareUtils.ShareType.SYSTEM);
                callback.onResult("Response from share!");
            }
        });

        // Expects data such as {"s":"hello"}, which toasts "hello". Null data, text that is not a
        // JSON object, or a missing "s" key all leave text empty, since getString throws
        // JSONException and it is caught.
        webView.registerHandler("toast", new BridgeHandler() {
            @Override
            public void handle(Object data, ResponseCallback callback) {
                String text = "";
                if (data != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data.toString());
                        text = json.getString("s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ToastUtils.show(JSBridgeActivity.this, text);
                callback.onResult("Response from share!");
            }
        });


        // Runs right after loadUrl was started, as the "before ready" payload marks; its answer
        // also arrives as a toast.
        webView.callHandler("testJavascriptHandler", "{\"foo\":\"before ready\" }", new ResponseCallback() {
            @Override
            public void onResult(Object data) {
                Toast.makeText(JSBridgeActivity.this, "Java call testJavascriptHandler got response! :" + data, Toast.LENGTH_LONG).show();
            }
        });






    }

    /**
     * Delegates every URL decision unchanged to BridgeWebViewClient.
     */
    public class JsBridgeWebViewClient extends BridgeWebViewClient {

        public JsBridgeWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
