/*
 * Hosts the login, registration and forgot-password fragments in one container, and closes with a
 * result once a customer answer arrives. The fragments' callbacks swap the fragment and the
 * toolbar title. customerLoggedIn asks AccountViewModel for the current customer.
 * currentCustomerObserver then stores that customer in KFCApplication, returns the redirect flag
 * to the caller and finishes.
 */
package com.welmedex.kfc.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.fragment.ForgotPassFragment;
import com.welmedex.kfc.view.fragment.LoginFragment;
import com.welmedex.kfc.view.fragment.RegisterFragment;
import com.welmedex.kfc.viewmodel.AccountViewModel;

public class LoginActivity extends BaseActivity implements
        LoginFragment.OnRegisterTextClickedListener,
        RegisterFragment.OnRegisterLoginPageClickedListener,
        ForgotPassFragment.OnForgotLoginPageClickedListener {


    private static final String TAG = LoginActivity.class.getSimpleName();
    private TextView toolbarText;
    private AccountViewModel accountViewModel;
    /**
     * Read from the launching intent and handed back in the result, so the caller knows whether to
     * go on to the home screen.
     */
    private boolean isRedirectToHome = false;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (this.getIntent().getExtras() != null) {
            this.isRedirectToHome = this.getIntent().getExtras().getBoolean("redirect_to_home_screen");
        }
        this.accountViewModel = ViewModelProviders.of(LoginActivity.this).get(AccountViewModel.class);

        Toolbar toolbar = findViewById(R.id.login_toolbar);
        toolbarText = findViewById(R.id.login_toolbar_title);
        toolbarText.setText(R.string.login_in_kfc);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Registered once in onCreate; any customer result, null or not, ends this screen.
        this.accountViewModel.getCurrentCustomerResult().observe(this, this.currentCustomerObserver);
        this.fragmentManager = getSupportFragmentManager();

        LoginFragment fragment = LoginFragment.newInstance();
        // Every fragment switch replaces the same container. The toolbar title is set to match
        // each time. A recreated screen keeps the fragment that it restored.
        if (savedInstanceState == null) {
            this.fragmentManager.beginTransaction().replace(R.id.login_activity_container, fragment).commit();
        }
    }

    /**
     * A null customer stores nothing, but the result is still set and the activity still finishes;
     * the launching intent is reused as the result data.
     */
    private Observer<Customer> currentCustomerObserver = new Observer<Customer>() {
        @Override
        public void onChanged(Customer customer) {
            if (customer != null) {
                KFCApplication.getInstance().setCurrentCustomer(customer);
            }
            Intent data = getIntent();
            data.putExtra("redirect_to_home_screen", isRedirectToHome);
            setResult(KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE, data);
            finish();
        }
    };

    /**
     * Starts the request whose answer closes this screen through currentCustomerObserver.
     */
    public void customerLoggedIn() {
        this.accountViewModel.requestForCurrentCustomer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home, menu);
        menu.findItem(R.id.action_delete_cart).setVisible(false);
        return true;
    }

    /**
     * The call action is consumed here; the up button finishes the activity and still passes on to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_call) {
            this.callKfcSupport();
            return true;
        } else {
            if (id == android.R.id.home) {
                this.finish();

            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The transaction is not added to the back stack, so back from registration leaves the
     * activity rather than returning to login.
     */
    @Override
    public void OnRegisterTextClicked() {
        toolbarText.setText(R.string.login_register_new);
        RegisterFragment registerFragment = RegisterFragment.newInstance();
        this.fragmentManager.beginTransaction().replace(R.id.login_activity_container, registerFragment).commit();
    }

    @Override
    public void OnForgotPasswordClicked() {
        toolbarText.setText(R.string.forgot_pass_in_kfc);
        ForgotPassFragment forgotPassFragment = ForgotPassFragment.newInstance();
        this.fragmentManager.beginTransaction().replace(R.id.login_activity_container, forgotPassFragment).commit();
    }

    @Override
    public void onRegisterLoginPageClicked() {
        toolbarText.setText(R.string.login_in_kfc);
        LoginFragment loginFragment = LoginFragment.newInstance();
        this.fragmentManager.beginTransaction().replace(R.id.login_activity_container, loginFragment).commit();
    }

    @Override
    public void onForgotLoginPageClicked() {
        toolbarText.setText(R.string.login_in_kfc);
        LoginFragment loginFragment = LoginFragment.newInstance();
        this.fragmentManager.beginTransaction().replace(R.id.login_activity_container, loginFragment).commit();
    }
}
