/*
 * Base for simple screens: a subclass calls showPlainPage or showWebPage from onCreate, which sets
 * the layout and then sets up the shared toolbar. The order matters, because initToolbar finds the
 * back button and the title by id and must run after setContentView. Both layouts must therefore
 * contain main_toolbar_iv_left and toolbar_title.
 */
package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

/**
 * Screens that show only a title with a back button (activity_plain_page), or that and a web page
 * (activity_web_page).
 */
public abstract class TitleBackActivity extends BaseActivity {

    protected void showPlainPage(CharSequence title) {
        setContentView(R.layout.activity_plain_page);
        initToolbar(title);
    }

    protected void showWebPage(CharSequence title, String url) {
        setContentView(R.layout.activity_web_page);
        initToolbar(title);
        WebView webView = findViewById(R.id.web_view);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void initToolbar(CharSequence title) {
        // Colours the status bar like the toolbar background and switches it to light mode.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        // The icon_back text on the button is drawn with the icon font loaded from the app's
        // assets.
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this screen and sets no result.
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }
}
