/*
 * Sends cart, checkout and promo code requests through the REST service built by ServiceGenerator,
 * and publishes each outcome to LiveData fields that callers observe through the getters. Each
 * request is enqueued asynchronously. A success sets the matching LiveData. A 401 asks the
 * inherited refreshAuthToken for a new token and reissues the same method with it. Other codes
 * publish an error object, parsed from the error body or from a JSON string resource. Most cart
 * calls share cartResponce: getCurrentCartRequest fills it, and the delete, quantity, remove and
 * promo calls then patch its totals and line items in place, so with nothing loaded those patches
 * are skipped.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Cart;
import com.welmedex.kfc.model.CartResponce;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.PromoCode;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartRepository extends BaseRepository {

    private static final String TAG = CartRepository.class.getSimpleName();

    /**
     * Read only for the server_error_string resource, which the error branches fall back to when a
     * reply has no error body.
     */
    private Application application;
    /**
     * Latest add-to-cart outcome, holding either the server's result or a parsed error object.
     */
    private MutableLiveData<CartResult> cartResult = new MutableLiveData<>();
    /**
     * Shared state for checkout, cart fetch, delete, quantity and remove calls, and patched by the
     * promo code calls; several of them change the held object in place and set it again so
     * observers run.
     */
    private MutableLiveData<CartResponce> cartResponce = new MutableLiveData<>();
    private MutableLiveData<Cart> cartNotFull = new MutableLiveData<>();
    /**
     * Carries promo code messages, both the fixed confirmations built here and parsed errors;
     * cleared with removePromoCodeResponce.
     */
    private MutableLiveData<PromoCode> promoCodeResponce = new MutableLiveData<>();

    public CartRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<CartResult> getCartResult() {
        return cartResult;
    }

    public MutableLiveData<CartResponce> getCartResponce() {
        return cartResponce;
    }

    public MutableLiveData<PromoCode> getPromoCodeResponce() {
        return promoCodeResponce;
    }

    /**
     * Add to cart request
     *
     * Make a server call for each individual item
     * **/
    public void addToCart(final String authToken, final JsonObject cart){
        final KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<CartResult> call = kfcRestClient.addToCart(authToken, cart);
        call.enqueue(new Callback<CartResult>() {
            @Override
            public void onResponse(Call<CartResult> call, Response<CartResult> response) {
                if (response.isSuccessful()){
                    CartResult cartResp = response.body();

                    // Stored on the application singleton before the LiveData is set, so anything
                    // reading the singleton inside an observer callback already sees the new
                    // result.
                    KFCApplication.getInstance().setCartResult(cartResp);
                    cartResult.setValue(cartResp);
                } else if (response.code() == 401){
                    // A 401 starts a token refresh; on success the same request is sent again with
                    // the new token and the unchanged cart payload.
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            addToCart(loginResult.getAuthToken(), cart);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            // When the refresh fails, cartResult is left as it was and the
                            // inherited helper is asked to show the login screen, with false as
                            // its argument.
                            navigateToLoginScreen(false);
                        }
                    });
                } else {
                    Gson gson = new Gson();
                    CartResult error = null;
                    if (response.errorBody() != null) {
                        // The inherited errorBody helper converts the error body into the
                        // requested type, and that object is published exactly as a success would
                        // be.
                        error = errorBody(response, CartResult.class);
                        cartResult.setValue(error);
                    } else {
                        // Without an error body, the server_error_string resource is parsed as
                        // JSON into a CartResult, so that resource must stay valid JSON for this
                        // type.
                        error = gson.fromJson(application.getString(R.string.server_error_string), CartResult.class);
                        cartResult.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResult> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }


    /**
     * Send checkout request for the given order
     * @param authToken         - user logged in token
     * @param orderParameter    - initialize order object
     * **/
    public void checkoutOrder(final String authToken, final JsonObject orderParameter){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<CartResponce> call = kfcRestClient.checkOutOrder(authToken, orderParameter);
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce cart = response.body();
                    cartResponce.setValue(cart);
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            // The retry keeps the original order body and only swaps in the
                            // refreshed token.
                            checkoutOrder(loginResult.getAuthToken(), orderParameter);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            // A failed refresh is reported on cartResponce as a new object that
                            // holds only the refresh result's success flag and message, replacing
                            // any cart already loaded there.
                            CartResponce cartResponce = new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    CartResponce error = null;
                    if (response.errorBody() != null) {
                        error = errorBody(response, CartResponce.class);
                        cartResponce.setValue(error);
                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), CartResponce.class);
                        cartResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
                t.printStackTrace();
            }
        });
    }

    /**
     * Send checkout request without order parameters
     *
     * @param authToken         - user logged in token
     * **/
    public void checkoutOrder(final String authToken){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        // Same flow as the overload above, but the request has no order body; a 401 retry also
        // goes back to this overload.
        Call<CartResponce> call = kfcRestClient.checkOutOrder(authToken);
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce cart = response.body();
                    cartResponce.setValue(cart);
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            checkoutOrder(loginResult.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            CartResponce cartResponce = new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    CartResponce error = null;
                    if (response.errorBody() != null) {
                        error = errorBody(response, CartResponce.class);
                        cartResponce.setValue(error);
                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), CartResponce.class);
                        cartResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Clear the message and success flag of the current cart response
     * **/
    public void resetCartMessages(){
        // Requires a loaded cartResponce, since getValue() is used without a check. Only the
        // message and success flag are cleared and the cart itself is kept; setting the same
        // object again makes observers run with the cleared fields.
        CartResponce value = cartResponce.getValue();
        value.setMessage(null);
        value.setSuccess(null);
        cartResponce.setValue(value);
    }

    /**
     * Make a request to get all current items in cart
     *
     * @param  authToken        - user successfully logged token
     * @param city              - get city chosen by user
     * **/
    public void getCurrentCartRequest(final String authToken, final String city){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        // The city is passed through the inherited translateCityToEn before sending, and the retry
        // after a refresh passes the untranslated city again, so it is converted once per attempt.
        Call<CartResponce> call = kfcRestClient.getCart(authToken, translateCityToEn(city));
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce cart = response.body();

                    // The cart part is also stored on the application singleton; a successful
                    // reply must have a body here, because getCart() is called on it directly.
                    KFCApplication.getInstance().setCart(cart.getCart());
                    cartResponce.setValue(cart);
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            getCurrentCartRequest(loginResult.getAuthToken(), city);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            CartResponce cartResponce= new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();

                    // Unlike the other error branches, this one is wrapped so that any exception
                    // while converting the error or reading the resource is ignored and
                    // cartResponce keeps its previous value.
                    try {
                        CartResponce error = null;
                        if (response.errorBody() != null) {
                            error = errorBody(response, CartResponce.class);
                            cartResponce.setValue(error);
                        } else {
                            error = gson.fromJson(application.getString(R.string.server_error_string), CartResponce.class);
                            cartResponce.setValue(error);
                        }
                    }catch (Exception e){
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     *
     * Cancel all current items in cart
     *
     * **/
    public void deleteAllCartOrders(final String authToken){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<CartResponce> call = kfcRestClient.deleteAllCartOrders(authToken);
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce responseSuccess = response.body();
                    try {
                        // Only the totals, coupon code, line items, item count and free-delivery
                        // flag of the reply are copied into the held cart. If nothing is held yet,
                        // the merge throws, the exception is ignored and observers get no update.
                        cartResponce.setValue(mergeResponceObject(cartResponce.getValue(), responseSuccess));
                    }catch (Exception e){
                    }
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            // Retried with the fresh token; the delete request needs no other
                            // parameters.
                            deleteAllCartOrders(loginResult.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            CartResponce cartResponce= new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    CartResponce error = null;
                    if (response.errorBody() != null) {
                        error = errorBody(response, CartResponce.class);
                        cartResponce.setValue(error);
                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), CartResponce.class);
                        cartResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Set individual product from cart quantity
     * **/
    public void setCartItemQuantity(final String authToken, final JsonObject paramObj){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<CartResponce> call = kfcRestClient.quantityInteraction(authToken, paramObj);
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce responseSuccess = response.body();
                    try {
                        // Same in-place merge as in deleteAllCartOrders, so the held cart's fields
                        // outside those eight, and the response message, survive a quantity
                        // change.
                        cartResponce.setValue(mergeResponceObject(cartResponce.getValue(), responseSuccess));
                    }catch (Exception e){
                    }
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            // The retry resends the same quantity parameters, so the change is
                            // applied once, by whichever attempt succeeds.
                            setCartItemQuantity(loginResult.getAuthToken(), paramObj);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            CartResponce cartResponce = new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();

                    CartResponce error = null;

                    if (response.errorBody() != null) {
                        error = errorBody(response, CartResponce.class);
                        cartResponce.setValue(error);
                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), CartResponce.class);
                        cartResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Remove individual products from cart
     * **/
    public void removeCartItem(final String authToken, final JsonObject paramObj){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<CartResponce> call = kfcRestClient.cartItemRemove(authToken, paramObj);
        call.enqueue(new Callback<CartResponce>() {
            @Override
            public void onResponse(Call<CartResponce> call, Response<CartResponce> response) {
                if (response.isSuccessful()){
                    CartResponce responseSuccess = response.body();
                    try {
                        cartResponce.setValue(mergeResponceObject(cartResponce.getValue(), responseSuccess));
                    }catch (Exception e){
                    }
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            removeCartItem(loginResult.getAuthToken(), paramObj);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            CartResponce cartResponce = new CartResponce(loginResult.isSuccess(), loginResult.getMessage());
                            CartRepository.this.cartResponce.setValue(cartResponce);
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    // Stays null unless the error body turns out to be a JSON primitive.
                    String error = null;

                    if (response.errorBody() != null) {
                        // The error body is a single JSON string, or an object like the other cart
                        // calls' errors, which is published as it is.
                        JsonElement body = errorBody(response, JsonElement.class);
                        // An object body is treated like the other cart errors and published
                        // directly, and the return skips the single-message fallback below.
                        if (body.isJsonObject()) {
                            cartResponce.setValue(gson.fromJson(body, CartResponce.class));
                            return;
                        }
                        // A primitive gives its text, so a body of 42 gives "42"; an array or a
                        // JSON null leaves error null.
                        error = body.isJsonPrimitive() ? body.getAsString() : null;
                    }
                    // Unlike the other methods, the resource string is used here as plain error
                    // text and is not parsed as JSON. Example: a body of "Out of stock" gives the
                    // error list ["Out of stock"], and a missing body gives the resource text as
                    // the only entry.
                    String finalError = error == null ? application.getString(R.string.server_error_string) : error;
                    List<String> errorList = new ArrayList<>();
                    errorList.add(finalError);
                    // This fallback always has success false, a fixed short title and an error
                    // list with exactly one entry.
                    CartResponce resp = new CartResponce(false, "Грешка");
                    resp.setErrors(errorList);
                    cartResponce.setValue(resp);
                }
            }

            @Override
            public void onFailure(Call<CartResponce> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }
    /**
     * Set needed values from the second CartResponce object to the first, but without changing the second object
     * @param firstCartResponce - objects which will merge with the second object
     * @param secondCartResponce  - object from which values will be taken and change nothing
     *
     * @return first object with changed values
     * **/
    private CartResponce mergeResponceObject(CartResponce firstCartResponce, CartResponce secondCartResponce){
        // Both arguments must hold a cart with attributes, or a NullPointerException is thrown,
        // which every caller catches. Eight attribute fields come from the second object. The
        // first object is changed and returned, and everything else in it keeps its value: its
        // message, its success flag and its other cart attributes.
        firstCartResponce.getCart().getAttributes().setTotal(secondCartResponce.getCart().getAttributes().getTotal());
        firstCartResponce.getCart().getAttributes().setAdjustmentTotal(secondCartResponce.getCart().getAttributes().getAdjustmentTotal());
        firstCartResponce.getCart().getAttributes().setShipmentTotal(secondCartResponce.getCart().getAttributes().getShipmentTotal());
        firstCartResponce.getCart().getAttributes().setNavCouponCode(secondCartResponce.getCart().getAttributes().getNavCouponCode());
        firstCartResponce.getCart().getAttributes().setItemTotal(secondCartResponce.getCart().getAttributes().getItemTotal());

        firstCartResponce.getCart().getAttributes().setLineItems(secondCartResponce.getCart().getAttributes().getLineItems());
        firstCartResponce.getCart().getAttributes().setItemCount(secondCartResponce.getCart().getAttributes().getItemCount());
        firstCartResponce.getCart().getAttributes().setFreeDelivery(secondCartResponce.getCart().getAttributes().getFreeDelivery());
        return firstCartResponce;
    }

    /**
     * Set needed values from the Cart object to the CartResponce, but without changing the Cart object
     * @param firstCartResponce - objects which will merge with the second object
     * @param cart  - object from which values will be taken and change nothing
     *
     * @return first object with changed values
     * **/
    private CartResponce mergeResponceObject(CartResponce firstCartResponce, Cart cart){
        // Copies the same eight fields as the overload above, read directly from a Cart rather
        // than from a response wrapper.
        firstCartResponce.getCart().getAttributes().setTotal(cart.getAttributes().getTotal());
        firstCartResponce.getCart().getAttributes().setAdjustmentTotal(cart.getAttributes().getAdjustmentTotal());
        firstCartResponce.getCart().getAttributes().setShipmentTotal(cart.getAttributes().getShipmentTotal());
        firstCartResponce.getCart().getAttributes().setNavCouponCode(cart.getAttributes().getNavCouponCode());
        firstCartResponce.getCart().getAttributes().setItemTotal(cart.getAttributes().getItemTotal());

        firstCartResponce.getCart().getAttributes().setLineItems(cart.getAttributes().getLineItems());
        firstCartResponce.getCart().getAttributes().setItemCount(cart.getAttributes().getItemCount());
        firstCartResponce.getCart().getAttributes().setFreeDelivery(cart.getAttributes().getFreeDelivery());
        return firstCartResponce;
    }
    /**
     * Add promo code from user to the order
     * @param authToken - user auth token
     * @param paramObj contains the string promo code
     *
     * **/
    public void promoCodeRequest(final String authToken, final JsonObject paramObj){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<PromoCode> call = kfcRestClient.sendPromoCode(authToken, paramObj);
        call.enqueue(new Callback<PromoCode>() {
            @Override
            public void onResponse(Call<PromoCode> call, Response<PromoCode> response) {
                if (response.isSuccessful()){
                    PromoCode responseSuccess = response.body();

                    // The confirmation is a fixed message built locally; any message the reply
                    // itself carries is not used here.
                    PromoCode successCode = new PromoCode(true, "Кодът е приет успешно! Благодарим ви.");

                    try {
                        // The cart is patched only when one is loaded. The confirmation below is
                        // published in both cases, after the cart, so cart observers update first.
                        if (cartResponce.getValue() != null) {
                            cartResponce.setValue(mergeResponceObject(cartResponce.getValue(), responseSuccess.getData()));
                        }
                    }catch (Exception e){
                    }

                    promoCodeResponce.setValue(successCode);
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            promoCodeRequest(loginResult.getAuthToken(), paramObj);
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            // A failed refresh is reported as a promo code message built from the
                            // refresh result's success flag and message, and the cart is left
                            // untouched.
                            promoCodeResponce.setValue(new PromoCode(loginResult.isSuccess(), loginResult.getMessage()));
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    PromoCode error = null;

                    if (response.errorBody() != null) {
                        // Errors from the server, such as a rejected code, are published on
                        // promoCodeResponce and never change the held cart.
                        error = errorBody(response, PromoCode.class);
                        promoCodeResponce.setValue(error);
                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), PromoCode.class);
                        promoCodeResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PromoCode> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Removes the applied coupon. On success the reply's cart data is merged into the held cart
     * and a fixed removal message is published; errors and refresh failures follow the same paths
     * as promoCodeRequest.
     */
    public void promoCodeRemove(final String authToken){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<PromoCode> call = kfcRestClient.removePromoCodeCoupon(authToken);
        call.enqueue(new Callback<PromoCode>() {
            @Override
            public void onResponse(Call<PromoCode> call, Response<PromoCode> response) {
                if (response.isSuccessful()){
                    PromoCode responseSuccess = response.body();

                    PromoCode successCode = new PromoCode(true, "Кодът е изтрит успешно!");
                    try {
                        // With nothing loaded in cartResponce, the merge throws and the exception
                        // is ignored; the removal message is still published.
                        cartResponce.setValue(mergeResponceObject(cartResponce.getValue(), responseSuccess.getData()));
                    }catch (Exception e){
                    }

                    promoCodeResponce.setValue(successCode);
                } else if (response.code() == 401){
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult loginResult) {
                            promoCodeRemove(loginResult.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult loginResult) {
                            // As in promoCodeRequest, the refresh result's flag and message become
                            // the promo code message.
                            promoCodeResponce.setValue(new PromoCode(loginResult.isSuccess(), loginResult.getMessage()));
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    PromoCode error = null;

                    if (response.errorBody() != null) {
                        error = errorBody(response, PromoCode.class);
                        promoCodeResponce.setValue(error);

                    } else {
                        error = gson.fromJson(application.getString(R.string.server_error_string), PromoCode.class);
                        promoCodeResponce.setValue(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PromoCode> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Clears the last promo code message so that observers attaching later, which LiveData would
     * otherwise give the latest value, do not receive it again; observers must handle the null
     * this delivers.
     */
    public void removePromoCodeResponce(){
        promoCodeResponce.setValue(null);
    }
}
