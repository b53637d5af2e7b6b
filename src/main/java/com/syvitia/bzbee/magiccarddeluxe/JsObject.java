package com.syvitia.bzbee.magiccarddeluxe;

import android.webkit.JavascriptInterface;

//bridge class for Javascript in webview to Android layer

public class JsObject {

    //methods exposed to Javascript must carry this annotation

    @JavascriptInterface
    public void closeWeb() {

        HandlerMisc.getInstance().closeWeb();

    }

    /**
     * Script in the page can call this, and the URL is passed on unchanged.
     */
    @JavascriptInterface
    public void openInBrowser(String strUrl) {

        HandlerMisc.getInstance().navigateToUrl(strUrl);

    }

}
