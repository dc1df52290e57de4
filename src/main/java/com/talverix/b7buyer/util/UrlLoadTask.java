/*
 * AsyncTask that passes its first argument through doInBackground unchanged, then on the main
 * thread loads it as a URL into the WebView. The argument must be a String, since onPostExecute
 * casts it.
 */
package com.talverix.b7buyer.util;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.talverix.b7core.StringUtils;

public class UrlLoadTask extends AsyncTask {

    private WebView webView;

    public UrlLoadTask(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return params[0];
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (!StringUtils.isEmpty(webView)) {
            webView.loadUrl((String) o);
        }
    }
}
