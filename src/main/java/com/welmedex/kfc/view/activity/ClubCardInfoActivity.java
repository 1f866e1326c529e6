/*
 * Shows the club card information screen with an up-enabled toolbar, an underlined link to a
 * static page and a login/register button. onCreate sets up the toolbar, then calls initializeView
 * to fill the view fields, then attaches listeners. It reads the login state from the application
 * instance once and uses it to choose whether the button is visible. The options menu reuses the
 * shared home menu: the call item starts a support call and the up arrow finishes the screen.
 */
package com.welmedex.kfc.view.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;

/**
 * {@code ClubCardInfoActivity} provides basic information about the club card.
 * Clicking the underlined more-info {@link android.widget.TextView} opens the static page with the given id.
 * The login/register button is shown only when the user is not logged in.
 */
public class ClubCardInfoActivity extends BaseActivity {


    private static final String TAG = ClubCardInfoActivity.class.getSimpleName();
    private TextView toolbarText;

    private TextView moreInfoTextView;
    private AppCompatButton loginRegisterButton;

    /**
     * finish() takes this activity off the back stack after starting navigation, so going back
     * from the login screen does not return here.
     */
    private View.OnClickListener loginRegisterCardButtonListener = view -> {
        navigateToLoginScreen(true);
        finish();
    };
    private View.OnClickListener moreInfoTextViewListener = view -> navigateToStaticPage(21);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_card_info);

        Toolbar toolbar = findViewById(R.id.club_card_toolbar);
        toolbarText = findViewById(R.id.club_card_toolbar_title);
        toolbarText.setText(R.string.club_card_info_activity_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // initializeView must run before the next lines because it assigns moreInfoTextView and
        // loginRegisterButton; calling it later would leave those fields null.
        initializeView();
        moreInfoTextView.setOnClickListener(moreInfoTextViewListener);


        // Login state is read only here in onCreate, so logging in while this screen stays open
        // does not change the button until the activity is created again.
        if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
            loginRegisterButton.setVisibility(View.GONE);

        } else {
            loginRegisterButton.setVisibility(View.VISIBLE);
            // The click listener is attached only in the logged-out branch, where the button is
            // visible.
            loginRegisterButton.setOnClickListener(loginRegisterCardButtonListener);
        }

    }

    private void initializeView() {
        moreInfoTextView = findViewById(R.id.card_more_info_link);
        // OR-ing in the underline flag keeps the paint flags the view already has.
        moreInfoTextView.setPaintFlags(moreInfoTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfoTextView.setTextColor(getColor(R.color.colorPrimary));
        loginRegisterButton = findViewById(R.id.card_login_or_register_button);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // The delete-cart entry comes from the shared home menu and is hidden on this screen;
        // returning true lets the menu be shown.
        MenuItem item = menu.findItem(R.id.action_delete_cart);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_call) {
            callKfcSupport();
            return true;
        }

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
