/*
 * Shows a pushed message read from the launching intent's title, body, payload and payloadtype
 * extras, either as plain title and body text or in a WebView with JavaScript enabled. Without
 * extras, the layout is left as inflated.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.id88.R;

@SuppressWarnings("deprecation")
public class frmFcmMessage extends Activity {

    LinearLayout contentLayout;
    TextView titleText;
    TextView bodyText;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frmfcmmessage);

        contentLayout = findViewById(R.id.llText);
        titleText = findViewById(R.id.tvTitle);
        bodyText = findViewById(R.id.tvBody);
        webView = findViewById(R.id.webView);
        // Enabled before any content is loaded, so both URL and HTML payloads can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            String title = b.getString("title");
            String body = b.getString("body");
            String payload = b.getString("payload");
            String payloadType = b.getString("payloadtype");

            // payload type 0 shows plain text, 2 opens the payload as a URL, 1 shows it as base64-encoded HTML
            if (payloadType == null || "".equals(payloadType) || String.valueOf(0).equals(payloadType)) {
                contentLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                titleText.setText(title);
                bodyText.setText(body);
            } else {
                contentLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Any other numeric type leaves the WebView visible but with nothing loaded.
                if (Integer.parseInt(payloadType) == 2)
                    webView.loadUrl(payload);
                if (Integer.parseInt(payloadType) == 1)
                    webView.loadData(payload, "text/html; charset=utf-8", "base64");
            }
        }
    }

    /**
     * Finishes the activity, which closes the message screen.
     */
    public void onClickBtnCansel(View v) {
        finish();
    }

}
