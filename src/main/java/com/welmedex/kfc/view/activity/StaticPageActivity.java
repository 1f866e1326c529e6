/*
 * Shows one HTML static page, chosen by the static_page_id extra, which defaults to 1 when
 * missing. The view model is asked for the page, and then its response LiveData is observed. When
 * a response arrives, its title goes into the toolbar, its HTML content is rendered into a text
 * view and the loading bar is hidden.
 */
package com.welmedex.kfc.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.StaticPagesContent;
import com.welmedex.kfc.viewmodel.StaticPagesViewModel;

public class StaticPageActivity extends BaseActivity {

    private static final String TAG = StaticPageActivity.class.getSimpleName();
    private StaticPagesViewModel staticPageViewModel;
    private TextView textStaticPageContent;
    private ProgressBar staticPageProgressBar;
    private int staticPageId;
    private TextView toolbarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        staticPageId = getIntent().getIntExtra("static_page_id", 1);

        staticPageViewModel = ViewModelProviders.of(this).get(StaticPagesViewModel.class);
        // If the response is published before the observer below is attached, LiveData still hands
        // its latest value to that observer once it becomes active.
        staticPageViewModel.getStaticPage(staticPageId);

        Toolbar toolbar = findViewById(R.id.static_page_toolbar);
        toolbarText = findViewById(R.id.static_page_toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initializeView();
        staticPageViewModel.onStaticPageResponceSuccess().observe(this, staticPageObserver);

    }

    private void initializeView() {
        textStaticPageContent = findViewById(R.id.text_static_page_content);
        staticPageProgressBar = findViewById(R.id.static_page_loading);
        // The bar stays visible from creation until the first response, which is the only place it
        // is hidden.
        staticPageProgressBar.setVisibility(View.VISIBLE);
    }

    private Observer<StaticPagesContent> staticPageObserver = new Observer<StaticPagesContent>() {
        @Override
        public void onChanged(StaticPagesContent staticPageResponse) {
            // The response must carry data and attributes, because they are read without null
            // checks. Html.fromHtml turns the markup into styled text, so tags show as formatting
            // rather than raw text.
            toolbarText.setText(staticPageResponse.getData().getAttributes().getTitle());
            String htmlContent = staticPageResponse.getData().getAttributes().getContent();
            textStaticPageContent.setText(Html.fromHtml(htmlContent));
            staticPageProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // The shared home menu is reused, with the delete-cart item hidden on this screen.
        menu.findItem(R.id.action_delete_cart).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The call item starts the inherited support call and consumes the event. Up finishes
            // the screen and then falls through to the superclass.
            case R.id.action_call:
                callKfcSupport();
                return true;
            case android.R.id.home:  //button back
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
