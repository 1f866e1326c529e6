/*
 * Shows the survey page named by the "surveyUrl" extra in the inherited web view and watches its
 * navigation for an incentive code. When a page whose URL holds the code finishes loading, the
 * client pulls the code out and starts HomeActivity with it, or goes home without it if the code
 * is empty. The pdfLoaded flag is shared by the client, loadPdf and goBack: loadPdf sets it when
 * it routes a PDF link, and goBack clears it so the next PDF link is routed again. onCreate sets
 * the client before loadUrl so that the first page is watched too.
 */
package com.welmedex.kfc.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmedex.kfc.R;

public class SurveyActivity extends WebViewActivity {

	private String url;
	private boolean pdfLoaded = false;
	private String INCENTIVE_CODE_PARAM = "IncentiveCode=";

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The view is hidden as soon as a link with the code parameter is requested, and
			// onPageFinished then leaves this screen, so the page is not shown again.
			if (request.getUrl().toString().contains(INCENTIVE_CODE_PARAM)) {
				getWebView().setVisibility(View.INVISIBLE);
			}
			// The first PDF link is loaded through the Google Docs viewer in place of the link
			// itself. Any other link, and a PDF link after it, the WebView loads itself.
			if (request.getUrl().toString().endsWith(".pdf") && !pdfLoaded) {
				loadPdf(request.getUrl().toString());
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressLoading();
            // This test has no '=', so a URL that holds the name without a value still takes this
            // branch; the parser then returns "" and the user goes home with no extra.
            if (url.contains("IncentiveCode")) {
                getWebView().stopLoading();
                String incentiveCode = getIncentiveCodeFromUrl(url);
                if(incentiveCode.isEmpty() ) {
                    loadHomeActivity();
                    return;
                }
                Intent homeActivityIntent = new Intent(SurveyActivity.this, HomeActivity.class);
                homeActivityIntent.putExtra("kfc_incentive_code", incentiveCode);
                startActivity(homeActivityIntent);
                finish();
            }
		}

        // Takes the value after the last "IncentiveCode=" up to the next '&'
        private String getIncentiveCodeFromUrl(String url) {
            int paramIndex = url.lastIndexOf(INCENTIVE_CODE_PARAM);
            if (paramIndex < 0) {
                return "";
            }
            // Every ')' after the parameter is removed, not only a trailing one, e.g.
            // "…?IncentiveCode=AB12)&b=2" gives "AB12&b=2", which is cut to "AB12" below.
            String code = url.substring(paramIndex).replace(INCENTIVE_CODE_PARAM, "").replace(")","");
			if (code.contains("&")) {
                return code.substring(0, code.indexOf("&"));
            }
			return code;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, only the base layout is set up, so no client is attached and nothing
		// loads.
		if (!getIntent().hasExtra("surveyUrl")) return;

		showProgressLoading();
		setToolbarTitle(getString(R.string.survey_toolbar_text));
		setupWebView();
		setWebViewClient(webViewClient);
		url = getIntent().getStringExtra("surveyUrl");
		loadUrl(url);
	}

	private void setupWebView() {
		getSettings().setUseWideViewPort(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultFontSize(18);
	}

	private void loadPdf(final String PDF_URL) {
		if (!pdfLoaded) {
			pdfLoaded = true;
			// Uri.encode keeps the PDF URL's own '?' and '&' inside the viewer's url parameter.
			loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(PDF_URL));
		}
	}

	private void openIncentiveScreen(String code) {
		loadUrl("https://shop.example/incentives?IncentiveCode=123456");
	}

	@Override
	protected void goBack() {
		super.goBack();
		// Clearing the flag after going back lets a later PDF link go through the viewer again.
		pdfLoaded = false;
	}

	@Override
	public void onBackPressed() {
	    // The back key only steps back through web history, so it never closes this activity.
	    goBack();
	}

}
