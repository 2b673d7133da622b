/*
 * Hosts one WebView across view re-creations by retaining the fragment instance and reattaching
 * the same WebView to each new container. Page loads keep a progress dialog with id -2 shown until
 * progress reaches 100. Every link navigation passes handleUrl: URLs containing "_blank" end in
 * onBlankPage or onErrorPage for the subclass, and the rest load in this WebView. postForm lets
 * subclasses open a page with an HTTP POST of form fields.
 */
package lime.taxi.key.lib.ngui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

import lime.taxi.key.id88.R;

public abstract class WebPageFragment extends BaseFragment {

    FrameLayout container;
    WebView webView = null;

    Handler handler = new Handler();

    WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            logger.info("onPageStarted url=" + url);
            super.onPageStarted(webview, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.info("shouldOverrideUrlLoading url=" + url);

            // Returning true in every case keeps navigation in this client: handled URLs are not
            // loaded at all, others load into the same view.
            if (!handleUrl(url))
                view.loadUrl(url);

            return true;
        }

        public void onPageFinished(WebView v, String url) {
            super.onPageFinished(v, url);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frmregistercard, container, false);
        this.container = (FrameLayout) v.findViewById(R.id.flWebContainer);

        // Built only once; the retained instance keeps the field across configuration changes, so
        // the loaded page survives them.
        if (webView == null) {
            webView = new WebView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(lp);
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Dialog changes are skipped while the fragment is not started.
                    if (!isStarted())
                        return;

                    // Repeated calls below 100 all request the same dialog id, -2, which the call
                    // at 100 dismisses.
                    if (progress < 100) {
                        showProgressDialog(-2, null);
                    }
                    if (progress == 100) {
                        dismissProgressDialog(-2);
                    }

                }

            });

            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
        }
        // A view can have only one parent, so onDestroyView must remove the WebView before the
        // next onCreateView adds it again.
        this.container.addView(webView);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps webView, handler and webClient alive while the activity is re-created.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        container.removeView(webView);
        super.onDestroyView();
    }

    /**
     * Called when the page navigates to a URL containing "_blank" but not "_error".
     */
    abstract protected void onBlankPage();

    /**
     * Called when the page navigates to a URL containing both "_blank" and "_error".
     */
    abstract protected void onErrorPage();

    private boolean handleUrl(String url) {
        // Without an activity the URL counts as not handled and so is loaded normally.
        if (getActivity() == null)
            return false;

        // These are substring checks anywhere in the URL, so a query value containing _blank also
        // counts.
        if (url.contains("_blank")) {
            if (url.contains("_error"))
                onErrorPage();
            else
                onBlankPage();

            return true;
        }

        return false;
    }

    protected static void postForm(WebView view, String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        // Builds a page whose body submits its single form on load, so loading it posts params to
        // url. The url, keys and values are HTML-escaped, e.g. a value a&b is written as a&amp;b.
        sb.append("<html><head></head>");
        sb.append("<body onload='form1.submit()'>");
        sb.append(String.format("<form id='form1' action='%s' method='%s'>", TextUtils.htmlEncode(url), "post"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(String.format("<input name='%s' type='hidden' value='%s' />", TextUtils.htmlEncode(param.getKey()), TextUtils.htmlEncode(param.getValue())));
        }
        sb.append("</form></body></html>");

        view.loadData(sb.toString(), "text/html", "UTF-8");
    }


    /**
     * Pops the back stack unless the view is already destroyed.
     */
    protected void checkLoaded() {
        if (isViewDestroyed())
            return;

        popBackStack();
    }
}
