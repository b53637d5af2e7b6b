/*
 * Shows an offer page in a full-screen WebView built in code, started with a URL and optional
 * query data in its Intent extras. onCreate sets the orientation, builds the final URL and wires
 * the clients; onResume loads that URL each time, and the first page to finish afterwards clears
 * the WebView history. The inner client sends store links and custom browser links out of the
 * WebView and keeps other links inside it. It shows a progress dialog while a page loads, and
 * switches to a bundled timeout page if loading runs past ten seconds. The chrome client, the page
 * client and onStop all share the one progress dialog.
 */
package jp.co.belvevo.rewardsdk.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

public class BelvevoShowOfferActivity extends Activity {

    /**
     * Intent extra keys read by onCreate and filled by BelvevoRewardUtil.openURLWithWebView; the
     * URL is required, the other two are optional.
     */
    public static final String PARAM_KEY_REQUEST_URL = "request_url";
    public static final String PARAM_KEY_POST_DATA = "post_data";
    public static final String PARAM_KEY_ORIENTATION = "screen_orientation";
    
    /**
     * Matched anywhere in a link by shouldOverrideUrlLoading, not only at its start.
     */
    private static final String MARKET_PREFIX = "market://";
    /**
     * Links with this scheme are rewritten to http and handed to the external browser.
     */
    private static final String BELVEVO_BROWSER_PREFIX = "zucksbrowser://";
    private static final String HTTP_PREFIX = "http://";

    WebView mWebView;
    ProgressDialog mProgressDialog;
    private String mIndexUrl;
    /**
     * True from each onResume until the next page finishes; that finish then wipes the back
     * history so the index page is the oldest entry.
     */
    private boolean mSetFirstPage = true;
    /**
     * Stays portrait when the Intent has no orientation extra.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        /**
         * もし、Intentに必要なパラメータがもっていなければ、Activityを終了する
         */
        if (!intent.hasExtra(PARAM_KEY_REQUEST_URL)) {
            finish();
        }


        /**
         * Activityの画面向きを設定する
         */
        if (intent.hasExtra(PARAM_KEY_ORIENTATION)) {
            // Codes from the caller: 1 portrait, 2 landscape, 3 follow the sensor; any other
            // value, including the -1 fallback, gives portrait.
            switch (intent.getIntExtra(PARAM_KEY_ORIENTATION, -1)) {
                case 1:
                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;

                case 2:
                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;

                case 3:
                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                    break;

                default:
                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } 

        setRequestedOrientation(screenOrientation);
        
        String url = intent.getStringExtra(PARAM_KEY_REQUEST_URL);
        String data = "";
        if (intent.hasExtra(PARAM_KEY_POST_DATA)) {
            data = intent.getStringExtra(PARAM_KEY_POST_DATA);
        }


        
        mWebView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebView.getSettings().setJavaScriptEnabled(true);
  

        // For example, url "u" with data "a=1" loads "u?a=1"; an empty value leaves the URL
        // unchanged.
        if (!data.equals("")) {
            url += "?" + data;
        }

        
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnKeyListener(new View.OnKeyListener() {
    
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                // Only key-down is handled. When Back is pressed and the WebView has history, it
                // steps back and consumes the event; otherwise returning false lets the activity's
                // default Back handling run.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
            
        });
        
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100, while the window progress bar runs from 0
                // to 10000, so 42 becomes 4200 and the dialog shows "Loading....42%".
                mProgressDialog.setMessage(getProgressMessage(progress));
                setProgress(progress * 100);
            }
        });

        // The dialog is created and shown here, before any page loads; the chrome and page clients
        // only update, reshow or dismiss it.
        mProgressDialog = ProgressDialog.show(this, "", getProgressMessage(0));
        mIndexUrl = url;

        setContentView(mWebView);

    
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the index URL on every resume, including a return from the store or the browser,
        // and re-arms the history clear for the next finished page.
        mWebView.loadUrl(mIndexUrl);
        mSetFirstPage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the dialog and halts loading while the activity is not visible; onPageStarted
        // shows the dialog again on the next load.
        mProgressDialog.dismiss();
        mWebView.stopLoading();

    }
    
    private String getProgressMessage(int progress) {
        return "Loading...." + progress + "%";
    }    

    public class MyWebViewClient extends WebViewClient {
    
        /**
         * Set when a load starts and cleared when a page finishes; the timer thread reads it after
         * its sleep to decide whether to show the timeout page.
         */
        private boolean timeout;
        private Thread thread = null;

        private int times;
    
        public MyWebViewClient() {
            times = 0;
            timeout = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Returning true for every URL keeps all navigation under this method. Store links
            // open in the store app, browser-scheme links leave the app, and the rest load in the
            // same WebView.
            if (url.indexOf(MARKET_PREFIX) != -1) {
                Log.d("jp.co.belvevo.rewardsdk.android", "Go GooglePlay: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (url.indexOf(BELVEVO_BROWSER_PREFIX) != -1) {
                String httpUrl = url.replace(BELVEVO_BROWSER_PREFIX, HTTP_PREFIX);
                BelvevoRewardUtil.openURLWithBrowser(BelvevoShowOfferActivity.this, httpUrl);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (times <= 1) {
                timeout = true;
                Log.d("jp.co.belvevo.rewardsdk.android", "Start Loading Url: " + url);
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                // Shows the timeout page if loading has not finished after 10 seconds
                thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // An interrupt from onPageFinished only ends the sleep early; the flag
                            // check below still decides, and a finished page has already cleared
                            // the flag.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            //_ignore
                        }
                        if (timeout) {
                            Log.d("jp.co.belvevo.rewardsdk.android", "Loading timeout");
                            // WebView may only be used on the UI thread, so stopping the load and
                            // opening the bundled timeout page is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.stopLoading();
                                    mWebView.loadUrl("file:///android_asset/belvevo_reward_sdk_show_offer_timeout.html");
                                }
                            });
                        }
                    }
                };
                thread.start();
            }

        }


        @Override
        public void onPageFinished(WebView view, String url) {
            if (mSetFirstPage) {
                // Runs once per resume, on the first finished page, so Back from later pages
                // cannot go past the index page.
                mWebView.clearHistory();
                mSetFirstPage = false;
            }
            mProgressDialog.dismiss();

            timeout = false;
            // Wakes a pending timer so it ends without loading the timeout page.
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }

            Log.d("jp.co.belvevo.rewardsdk.android", "End Loading Url: " + url);
        }
   
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("jp.co.belvevo.rewardsdk.android", "onReceivedError Loading Url: ");  
            
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("jp.co.belvevo.rewardsdk.android", "Error Loading Url: ");
            // Cancelling rejects the certificate, so the page with the SSL error is not loaded.
            handler.cancel();
        }
   
     }
}
