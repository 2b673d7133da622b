/*
 * Shows one web page inside the app, using the title and URL passed as arguments by newInstance.
 * Links the page opens load in the same WebView. The back key walks back through the page history:
 * the key listener sends message 1 to a Handler, and the handler calls goBack. getTitle returns
 * the title argument as given.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lime.taxi.key.id88.R;

public class BrowserFragment extends BaseFragment {
	/**
	 * These argument keys are shared by newInstance and onCreateView, so both must use the same
	 * names.
	 */
	public static String URL_KEY = "url";
	public static String TITLE_KEY = "title";
	
	private String url, title;
    WebView webView;

	public static BrowserFragment newInstance(String title, String url){
		Bundle args = new Bundle();
		
		args.putString(TITLE_KEY, title);
		args.putString(URL_KEY, url);
		
		BrowserFragment browser = new BrowserFragment();
		browser.setArguments(args);
		
		return browser;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frmbrowser, container, false);
        
        Bundle args = getArguments();
        // Title and url are set only when arguments exist; otherwise they keep their previous
        // values.
        if(args != null){
        	title = args.getString(TITLE_KEY);
        	url = args.getString(URL_KEY);
        }
        

        webView = (WebView) root.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of passing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back steps through the page history while there is history, one page on the
                // key-up. Otherwise it returns false and the back handling goes on as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        handler.sendEmptyMessage(1);
                    // The key-down is consumed too, so it does not reach other back handling while
                    // there is history.
                    return true;
                }
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Sets an 18-point minimum font and fits the page to the screen width using overview mode
        // and a wide viewport. It also turns on built-in pinch zoom and JavaScript.
        webSettings.setMinimumFontSize(18);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(url);

		return root;
	}

	@Override
	public String getTitle() {
		return title;
	}

    // navigates back in the page history outside of the key event
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the code sent by the key listener, triggers navigation; any other
            // message is ignored.
            if(msg.what==1){
                goBack();
            }
        }
    };

    private void goBack(){
        webView.goBack();
    }
}
