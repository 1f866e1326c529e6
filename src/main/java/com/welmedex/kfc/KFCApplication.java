/*
 * Holds app-wide state in one Application object: the promo block, restaurant list, login and cart
 * results, cart, customer, states, and the device location and city name. Each of these is read
 * and replaced through a getter and setter pair. Other code reaches the object through
 * getInstance, which returns the platform-created object once onCreate has stored it. onCreate
 * also starts Firebase, the Facebook SDK and OneSignal, and routes opened notifications to
 * OSNotificationUtility. Nothing here saves these fields, so they last only as long as the
 * process.
 */
package com.welmedex.kfc;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.welmedex.kfc.model.Cart;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.PromoBlock;
import com.welmedex.kfc.model.Restaurant;
import com.welmedex.kfc.model.States;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.OSNotificationUtility;

import java.util.List;

public class KFCApplication extends Application {

    private static final String TAG = KFCApplication.class.getSimpleName();

    /**
     * Set in onCreate to the platform's object; a getInstance call made before that fills it with
     * a bare object, which onCreate then replaces.
     */
    private static KFCApplication instance;

    private PromoBlock promoBlock;
    private List<Restaurant> restaurantList;

    private LoginResult loginResult;
    private CartResult cartResult;
    private Cart cart;

    private Customer currentCustomer;
    private States actualStates;
    private Location myCurrentLocation = null;
    private String locationCityName = null;

    /**
     * Returns the stored instance: the platform's application object, stored in onCreate. If none
     * is stored yet, one is created with the constructor below.
     */
    public static KFCApplication getInstance() {

        if (instance == null){
            instance = new KFCApplication();
        }
        return instance;
    }

    public KFCApplication() {
        // loginResult starts as a non-null value holding false and three nulls, so callers can
        // read it before any login; the cart fields and states start null.
        loginResult = new LoginResult(false,null,null,null);
        cartResult = null;
        cart = null;
        actualStates = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any object getInstance created earlier, so from here on every caller shares the
        // platform's instance.
        instance = this;
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(KeyUtility.ONESIGNAL_APP_ID);
        // When a notification is opened, its additional data is passed to OSNotificationUtility
        // with the application as context.
        OneSignal.setNotificationOpenedHandler(result -> OSNotificationUtility.openNotification(this, result.getNotification().getAdditionalData()));
    }

    public Context getContext()  {
        return getApplicationContext();
    }

    public PromoBlock getPromoBlock() {
        return promoBlock;
    }

    public void setPromoBlock(PromoBlock promoBlock) {
        this.promoBlock = promoBlock;
    }

    public Location getMyCurrentLocation() {
        return myCurrentLocation;
    }

    public void setMyCurrentLocation(Location myCurrentLocation) {
        this.myCurrentLocation = myCurrentLocation;
    }

    public List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    public void setRestaurantList(List<Restaurant> restaurantList) {
        this.restaurantList = restaurantList;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public CartResult getCartResult() {
        return cartResult;
    }

    public void setCartResult(CartResult cartResult) {
        this.cartResult = cartResult;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    public void setCurrentCustomer(Customer currentCustomer) {
        this.currentCustomer = currentCustomer;
    }

    public States getActualStates() {
        return actualStates;
    }

    public void setActualStates(States actualStates) {
        this.actualStates = actualStates;
    }

    public String getLocationCityName() {
        return locationCityName;
    }

    public void setLocationCityName(String locationCityName) {
        this.locationCityName = locationCityName;
    }
}
