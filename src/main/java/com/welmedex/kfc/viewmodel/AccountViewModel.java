/*
 * Backs the account screens by checking the registration form and passing customer and
 * subscription calls to an AccountRepository that each instance creates for itself. The form
 * result goes into a LiveData of LoginFormState. Each request method reads the auth token from the
 * application's login result when it is called and returns nothing. Results come back through the
 * LiveData that the repository getters expose, not through return values.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.Subscriber;
import com.welmedex.kfc.repository.AccountRepository;

public class AccountViewModel extends AndroidViewModel {
    private static final String TAG = AccountViewModel.class.getSimpleName();
    /**
     * Holds only the latest check result. It is written with setValue, so registerDataChanged must
     * run on the main thread.
     */
    private MutableLiveData<LoginFormState> accountFormState = new MutableLiveData<>();
    private AccountRepository accountRepository;


    public AccountViewModel(@NonNull Application application) {
        super(application);

        accountRepository = new AccountRepository(application);
    }

    public LiveData<LoginFormState> getAccountFormState() {
        return accountFormState;
    }

    /**
     * Returns the repository's LiveData as it is; this class never writes to it.
     */
    public LiveData<Customer> getCurrentCustomerResult() {
        return accountRepository.getCustomerDetails();
    }

    public LiveData<Subscriber> getSubscribeResult() {
        return accountRepository.getSubscribeDetails();
    }

    public void requestForCurrentCustomer() {
        accountRepository.getCurrentCustomerDetails(KFCApplication.getInstance().getLoginResult().getAuthToken());
    }

    public void getSubscribeRequest() {
        accountRepository.getSubscribtion(KFCApplication.getInstance().getLoginResult().getAuthToken());
    }

    /**
     * Wraps the given fields under a "user" key before sending them with the current token, so
     * {"name":"A"} becomes {"user":{"name":"A"}}.
     */
    public void setCurrentCustomerDetails(JsonObject customerDetails) {
        JsonObject requestBody = new JsonObject();
        requestBody.add("user", customerDetails);
        accountRepository.setCurrentCustomerDetails(KFCApplication.getInstance().getLoginResult().getAuthToken(), requestBody);
    }

    /**
     * Only the first failing check is reported, in the order email, password, confirmation. Each
     * error state fills one of the first three slots with a string resource and leaves the rest
     * null, and full success uses the boolean constructor.
     */
    public void registerDataChanged(String email, String pass, String passCofirm) {
        if (!isAccountEmailValid(email)) {
            accountFormState.setValue(new LoginFormState(R.string.invalid_username, null, null, null));
        } else if (!isAccountPasswordValid(pass)) {
            accountFormState.setValue(new LoginFormState(null, R.string.invalid_password, null, null));
        } else if (!isPasswordMatch(pass, passCofirm)) {
            accountFormState.setValue(new LoginFormState(null, null, R.string.invalid_password_match, null));
        } else {
            accountFormState.setValue(new LoginFormState(true));
        }
    }

    //Check if there is a valid user name
    private boolean isAccountEmailValid(String username) {
        if (username == null) {
            return false;
        }
        // Input containing "@" must match the platform email pattern. Without "@" any non-blank
        // string passes, so a plain username is accepted too.
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    //Check if there is a valid password
    private boolean isAccountPasswordValid(String password) {
        if (password == null || password.trim().isEmpty()) {
            return true;
        }
        // The trimmed length must be at least 6; for example, " abcde " trims to 5 characters and
        // fails.
        return password.trim().length() > 0 && password.trim().length() > 5;
    }

    //Check if both passwords match
    private boolean isPasswordMatch(String pass, String passConfirm) {
        // Compares exactly, so case and surrounding spaces both count.
        return pass.equals(passConfirm);
    }

    /**
     * Builds {"subscriber":{"opt_in":checked}} and sends it with the current token.
     */
    public void setSubscribe(boolean checked) {
        JsonObject subscribeEmail = new JsonObject();
        JsonObject request = new JsonObject();
        subscribeEmail.addProperty("opt_in", checked);
        request.add("subscriber", subscribeEmail);
        accountRepository.setSubscribe(KFCApplication.getInstance().getLoginResult().getAuthToken(), request);
    }
}
