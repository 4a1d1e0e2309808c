/*
 * Shows the page at the "url" extra in a WebView created in code, with the title taken from the
 * "titleurl" extra. The layout and its progress bar stay on screen for a fixed delay while the
 * page loads off screen, and then the content view is replaced by the WebView. Load errors appear
 * as a toast only when the msgerrodebug resource is "On".
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Webview extends Activity {

    String msgerrodebug = "";

    ProgressBar progressbar;

    private WebView myWebView;
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the WebView is shown; the switch happens after 3000 ms whether
     * or not loading has finished.
     */
    int timer = 3000;

    String url = "";
    String title = "";
    String tempotoast = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.msgerrodebug = getResources().getString(R.string.msgerrodebug);
        setContentView(R.layout.webview);
        Log.d("WSX ACTITIVY", "********************* WEBVIEW");

        //PROGRESS BAR
        this.progressbar = ((ProgressBar) findViewById(R.id.loadingBar));
        this.progressbar.setVisibility(ProgressBar.VISIBLE);

        // recupera a URL que vem da activity anterior
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("titleurl");
        // Sets the toast length for load errors: "longo" gives a long toast and any other value a
        // short one.
        tempotoast = getIntent().getStringExtra("tempotoast");
        Log.d("WSX : ", url);

        setTitle(title);

        //Create a new WebView instance
        myWebView = new WebView(this);
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setSupportZoom(true);

        final Activity activity = this;

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if ((msgerrodebug.equals("On"))) {
                    if (tempotoast.equals("longo")) {
                        Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Newer callback that forwards to the older signature, so both paths share the same
            // toast handling.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });

        // Load the url in the WebView; it is shown once the timer expires
        myWebView.loadUrl(url);
        // Runs on the main thread once timer has elapsed, hiding the bar and swapping in the
        // WebView.
        mHandler.postDelayed( new Runnable() {
            public void run() {progressbar.setVisibility(View.GONE);
                setContentView(myWebView);
            }
        }, timer);
    }
}
