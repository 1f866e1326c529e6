/*
 * Base activity that hosts one WebView from the embedded web view layout and hands subclasses
 * protected helpers to load URLs, HTML and scripts, set clients and settings, set the title and
 * show or hide a loader. onCreate must run before any helper, because it looks up the view, its
 * settings and the toolbar. Toolbar navigation and the home menu item both go through goBack,
 * which subclasses may override. The home button asks in a dialog first and then calls
 * loadHomeActivity, which starts HomeActivity and finishes this screen.
 */
package com.welmedex.kfc.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welmedex.kfc.R;
import com.welmedex.kfc.utility.PopDialog;

public class WebViewActivity extends AppCompatActivity {

	private WebView webView;
	private WebSettings webSettings;
	private ProgressBar progressBar;
	private Toolbar toolbar;
	private ImageButton homeBtn;
	private TextView toolbarText;
	private String actionBarTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_embedded_webview);
		webView = findViewById(R.id.embedded_web_view);
		toolbar = findViewById(R.id.webview_toolbar);
		toolbarText = findViewById(R.id.webViewToolbarText);
		homeBtn = findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupLoadHome();
			}
		});

		webSettings = webView.getSettings();
		setupToolbar();
	}

	protected void loadUrl(final String URL) {
		webView.loadUrl(URL);
	}

	protected void loadHtmlData(final String HTML) {
		webView.loadData(HTML, "text/html", "UTF-8");
	}

	protected void loadDataWithBaseUrl(final String BASE_URL, final String HTML) {
		webView.loadDataWithBaseURL(BASE_URL, HTML, "text/html", "utf-8", null);
	}

	protected WebView getWebView() {
		return webView;
	}

	protected WebSettings getSettings() {
		return webSettings;
	}

	protected void setWebViewClient(WebViewClient webViewClient) {
		this.webView.setWebViewClient(webViewClient);
	}

	/**
	 * Posting runs the load on the view's UI thread after the current work; the string goes to
	 * loadUrl unchanged, so it must be a URL WebView will run as a script, such as a "javascript:"
	 * URL.
	 */
	protected void loadJs(final String JAVASCRIPT) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(JAVASCRIPT);
			}
		});
	}

	protected void acceptCookies() {
		CookieManager.getInstance().setAcceptCookie(true);
	}

	protected void setWebChromeClient(WebChromeClient webChromeClient) {
		this.webView.setWebChromeClient(webChromeClient);
	}

	protected void showProgressLoading() {
		// The bar is looked up here, not in onCreate, so hideProgressLoading needs a prior
		// showProgressLoading call or it throws a NullPointerException.
		progressBar = findViewById(R.id.progress_loader);
		progressBar.setVisibility(View.VISIBLE);
	}
	protected void hideProgressLoading() {
		progressBar.setVisibility(View.GONE);
	}

	protected void setupToolbar() {
		// The support action bar is hidden and the toolbar is not set as the action bar; only its
		// navigation icon is wired, to goBack.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		toolbar.setNavigationOnClickListener(view -> goBack());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// After goBack the item is still passed on to super.onOptionsItemSelected.
			goBack();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void goBack() {
		// With no web history nothing happens, and the activity stays open.
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	private void popupLoadHome() {
		PopDialog.make().with().init(this, this)
				.body("Искате ли да се върнете в главното меню?")
				.when(new PopDialog.OnPositiveClicked() {
					@Override
					public void onClicked(DialogInterface dialog, View v) {
						loadHomeActivity();
						dialog.dismiss();
					}
				})
				.when(new PopDialog.OnNegativeClicked() {
					@Override
					public void onClicked(DialogInterface dialog, View v) {
						dialog.dismiss();
					}
				})
				.show();
	}

	protected void setToolbarTitle(String title) {
		toolbarText.setText(title);
	}

	protected void loadHomeActivity() {
		Intent homeActivityIntent = new Intent(WebViewActivity.this, HomeActivity.class);
		startActivity(homeActivityIntent);
		// Finishing keeps this web screen off the back stack, so back from home does not return to
		// it.
		finish();
	}
}
