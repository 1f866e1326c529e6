/*
 * Shows one product, chosen by an id from the launching intent, and lets the user pick a sauce, an
 * addition and, for metered products, a split between two buckets before posting the choice to the
 * cart. onCreate reads the extras, binds views through initializeViews, then wires three view
 * models. The address observer sets hasDefaultAddress, the product observer fills the screen and
 * both adapters, and the cart observer handles the answer to the add request. The add button
 * checks hasDefaultAddress and the login state, and constructCartObject turns the visible
 * selections into the request body. onResume reloads addresses each time, so the flag tracks the
 * latest list.
 */
package com.welmedex.kfc.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.AdditionsCellRecyclerViewAdapter;
import com.welmedex.kfc.adapter.SauceCellRecyclerViewAdapter;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.AddressIndex;
import com.welmedex.kfc.model.AddressResponce;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.Product;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.CartViewModel;
import com.welmedex.kfc.viewmodel.FetchItemViewModel;
import com.welmedex.kfc.viewmodel.ProfileAddressViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

/**
 * The addition adapter reports check changes through onAdditionsItemCheck, which keeps allPrice
 * and the price label in step.
 */
public class ItemSetActivity extends BaseActivity implements AdditionsCellRecyclerViewAdapter.OnAdditionsItemCheckListener {

   private static final String TAG = ItemSetActivity.class.getSimpleName();
   private ProgressBar itemLoading;
   private TextView textSelectSauce;
   private TextView textSelectAddition;
   private ConstraintLayout itemSetHeadLayout;
   private ImageView itemImage;
   private RecyclerView additionsRecyclerView;
   private RecyclerView sauceRecyclerView;
   private TextView textAllPrice;
   private AppCompatButton addToCartButton;
   private FetchItemViewModel fetchItemViewModel;
   private CartViewModel cartViewModel;
   private ProfileAddressViewModel profileAddressViewModel;
   private AdditionsCellRecyclerViewAdapter additionAdapter;
   private SauceCellRecyclerViewAdapter sauceAdapter;
   /**
    * Set by the product observer; constructCartObject and onAdditionsItemCheck both read it, so
    * they depend on a product having arrived first.
    */
   private Product mProduct;
   private JsonObject cartProduct;
   /**
    * Current total shown in textAllPrice; it starts at the product price and moves with addition
    * checks.
    */
   private double allPrice;
   private AppCompatSeekBar receiptSeekBar;
   private RelativeLayout seekBarContainer;
   private RelativeLayout seekBarReceipeContainer;
   private TextView yellowBucketText;
   private TextView redBucketText;
   public LinearLayout personImageLayout;
   public TextView infoReceipe;
   private TextView itemTitle;
   private TextView itemDescription;
   private String itemUrlId = null;
   private FirebaseAnalytics firebaseAnalytics;
   private TextView toolbarText;
   /**
    * OkHttp basic-auth header value, sent as the Authorization header with the product image
    * request.
    */
   private String credentials = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
   private BottomNavigationView bottomNavView;
   /**
    * Bottom navigation items in menu order; the navigation listener reports a tapped tab by its
    * index in this list.
    */
   private final List<MenuItem> items = new ArrayList<>();
   public int itemsCartCount;
   private BadgeDrawable cartBadge;
   /**
    * Becomes true once any loaded address is marked default; the add button uses it to choose
    * between adding and asking for an address.
    */
   private boolean hasDefaultAddress = false;
   /**
    * When true, back first goes to the promo screen.
    */
   private boolean openedFromNotification = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_item_set);

      // Read extra from bundle
      Bundle extras = getIntent().getExtras();
      // Without extras the id stays null, the cart count 0 and the notification flag false.
      if (extras != null) {
         this.itemUrlId = extras.getString("selected_item");
         this.itemsCartCount = extras.getInt("count_items_on_cart", 0);
         this.openedFromNotification = extras.getBoolean("product_opened_from_notification");
      }
      this.fetchItemViewModel = new ViewModelProvider(this).get(FetchItemViewModel.class);
      this.cartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
      this.profileAddressViewModel = new ViewModelProvider(this).get(ProfileAddressViewModel.class);

      Toolbar toolbar = findViewById(R.id.item_set_toolbar);
      toolbarText = findViewById(R.id.item_set_toolbar_title);
      toolbarText.setText(R.string.title_menu);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
      }

      firebaseAnalytics = getFirebaseAnalyticsInstance();
      // Must follow the extras read, because initializeViews uses itemsCartCount to enable and
      // badge the cart tab.
      this.initializeViews();

      // The spinner is hidden only once a non-null product arrives.
      this.itemLoading.setVisibility(View.VISIBLE);
      // The activity is passed twice: once as context and once as the listener for addition price
      // changes.
      additionAdapter = new AdditionsCellRecyclerViewAdapter(ItemSetActivity.this, this);
      sauceAdapter = new SauceCellRecyclerViewAdapter(ItemSetActivity.this);
      profileAddressViewModel.onAddressResponceSuccess().observe(this, new Observer<AddressResponce>() {
         @Override
         public void onChanged(AddressResponce addressResponce) {
            // A null or empty response returns early and leaves hasDefaultAddress as it was; the
            // loop below only ever sets it to true, never back to false.
            if (addressResponce == null) {
               return;
            }
            if (addressResponce.getData().size() == 0) {
               return;
            }

            for (AddressIndex addressIndex : addressResponce.getData()) {
               if (addressIndex.getAttributes().getDefault()) {
                  hasDefaultAddress = addressIndex.getAttributes().getDefault();
               }
            }
         }
      });

      // A non-null product fills the screen; null hides the header and shows an error dialog whose
      // button closes the activity.
      fetchItemViewModel.getSelectedProductItem(this.itemUrlId).observe(this, new Observer<Product>() {
         @Override
         public void onChanged(final Product product) {

            if (product != null) {
               mProduct = product;
               itemSetHeadLayout.setVisibility(View.VISIBLE);

               // Each loaded product is logged to Firebase Analytics as a select-content event
               // carrying its name.
               Bundle bundle = new Bundle();
               bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getAttributes().getName());
               firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

               // The format follows Locale.getDefault(), so a price of 12.5 shows as 12.50 with a
               // dot decimal and 12,50 where a comma is used.
               allPrice = Double.valueOf(product.getAttributes().getPrice());
               textAllPrice.setText(String.format(Locale.getDefault(), "%.2f", allPrice) + " лв.");
               // Glide loads the image with the basic-auth header attached through LazyHeaders and
               // scales it with fitCenter.
               GlideUrl glideUrl = new GlideUrl(product.getLinks().getImage(), new LazyHeaders.Builder()
                       .addHeader("Authorization", credentials)
                       .build());
               Glide
                       .with(ItemSetActivity.this)
                       .load(glideUrl)
                       .fitCenter()
                       .into(itemImage);

               itemLoading.setVisibility(View.GONE);
               itemTitle.setText(product.getAttributes().getName());
               //add picture of person in layout Persons quantity
               int personsQuantity = Integer.valueOf(product.getAttributes().getPersonNumber());
               // One person icon per person in the count, with -6 start and end margins so
               // neighbouring icons overlap; icons are appended without clearing personImageLayout
               // first.
               for (int i = 0; i < personsQuantity; i++) {
                  ImageView imageview = new ImageView(ItemSetActivity.this);
                  imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                  params.setMarginStart(-6);
                  params.setMarginEnd(-6);
                  imageview.setLayoutParams(params);
                  imageview.setImageResource(R.drawable.ic_person);
                  personImageLayout.addView(imageview);

               }
               infoReceipe.setText(product.getAttributes().getBadge());

               itemDescription.setText(product.getAttributes().getDescription());


               // For metered products the max is set and bucketsChangeValue(0, max) runs before
               // the listener is attached, so a max of 10 starts with red at 0 and yellow at 10.
               if (product.getAttributes().getMeter()) {
                  seekBarContainer.setVisibility(View.VISIBLE);
                  seekBarReceipeContainer.setVisibility(View.VISIBLE);
                  final int max = product.getAttributes().getNumberMeter();
                  receiptSeekBar.setMax(max);
                  bucketsChangeValue(0, max);
                  // Each slider move recomputes both labels from the max captured here.
                  receiptSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                     @Override
                     public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        bucketsChangeValue(i, max);
                     }

                     @Override
                     public void onStartTrackingTouch(SeekBar seekBar) {

                     }

                     @Override
                     public void onStopTrackingTouch(SeekBar seekBar) {

                     }
                  });
               } else {
                  seekBarContainer.setVisibility(View.GONE);
                  seekBarReceipeContainer.setVisibility(View.GONE);
               }
               //recycler view
               if (product.getAttributes().getTrimmings().getData().size() > 0) {
                  setTrimmingsList(product.getAttributes().getTrimmings().getData());
               } else {
                  //Not show title if no trimmings
                  textSelectSauce.setVisibility(View.GONE);
               }
               if (product.getAttributes().getAdditions().getAdditionItems().size() > 0) {
                  setAdditionList(product.getAttributes().getAdditions().getAdditionItems());
               } else {
                  //Not show title if no additions
                  textSelectAddition.setVisibility(View.GONE);

               }

            } else {
               itemSetHeadLayout.setVisibility(View.GONE);
               // Not cancelable, so the positive button is the only way out, and it finishes the
               // activity.
               PopDialog.make()
                       .with()
                       .init(ItemSetActivity.this, ItemSetActivity.this)
                       .cancelable(false)
                       .title("Грешка!")
                       .body("Продуктът не е намерен!")
                       .when(new PopDialog.OnPositiveClicked() {
                          @Override
                          public void onClicked(DialogInterface dialogInterface, View view) {
                             dialogInterface.dismiss();
                             ItemSetActivity.this.finish();
                          }
                       })
                       .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                       .show();
            }

         }
      });

      // Two checks give four outcomes. With no default address, a logged-out user goes to login
      // with true and a logged-in user is asked for an address. With a default address, a
      // logged-in user sends the cart request and a logged-out user goes to login with false.
      addToCartButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!hasDefaultAddress) {
               if (!KFCApplication.getInstance().getLoginResult().isSuccess()) {
                  navigateToLoginScreen(true);
               } else {
                  showMissingAddressDialog();
               }
            } else {

               if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
                  // Disabling the button blocks repeat requests; the cart observer enables it
                  // again on error, and on success the activity finishes.
                  ItemSetActivity.this.addToCartButton.setEnabled(false);
                  cartProduct = constructCartObject();
                  cartViewModel.addProductToCart(KFCApplication.getInstance().getLoginResult().getAuthToken(),
                          cartProduct);
               } else {
                  navigateToLoginScreen(false);
               }
            }


         }


         // Cancelable dialog; only its positive button leads on to the address-change screen.
         private void showMissingAddressDialog() {
            PopDialog
                    .make()
                    .when(new PopDialog.OnPositiveClicked() {
                       @Override
                       public void onClicked(DialogInterface dialog, View view) {
                          dialog.dismiss();
                          navigateToChangeAddressScreen();
                       }
                    })
                    .with()
                    .init(ItemSetActivity.this, ItemSetActivity.this)
                    .title("Грешка!")
                    .body("Моля, въведете основен адрес за доставка")
                    .setCancelable(true).show();
         }
      });

      // A null success field counts as added: the screen shows a toast and closes. Otherwise the
      // returned message is shown and the screen stays open, its button enabled again.
      cartViewModel.getCartResult().observe(this, new Observer<CartResult>() {
         @Override
         public void onChanged(CartResult cartResult) {
            if (cartResult.getSuccess() != null) {
               addToCartButton.setEnabled(true);
               PopDialog.make()
                       .with()
                       .init(ItemSetActivity.this, ItemSetActivity.this)
                       .title("Грешка!")
                       .body(cartResult.getMessage())
                       .when(new PopDialog.OnPositiveClicked() {
                          @Override
                          public void onClicked(DialogInterface dialogInterface, View view) {
                             dialogInterface.dismiss();
                          }
                       })
                       .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                       .show();
            } else {
               Toast.makeText(ItemSetActivity.this, R.string.successfully_added_to_cart, Toast.LENGTH_SHORT).show();
               ItemSetActivity.this.finish();
            }
         }
      });


   }

   /**
    * Builds the add-to-cart body: product_id always, then trimming_id, addition_id and the bucket
    * values only for sections visible on screen. Each id is added only if its adapter has a
    * selection, so an unpicked sauce or addition is left out. Example: a metered product with max
    * 10 and the slider at 3 sends hot_value "3" and original_value "7", as strings read from the
    * labels.
    */
   private JsonObject constructCartObject() {
      JsonObject data = new JsonObject();
      data.addProperty("product_id", this.mProduct.getId());
      if (textSelectSauce.getVisibility() == View.VISIBLE) {
         if (sauceAdapter.getSelected() != null) {
            data.addProperty("trimming_id", sauceAdapter.getSelected().getAttributes().getOptionValueId());
         }

      } //not selected, do nothing

      if (textSelectAddition.getVisibility() == View.VISIBLE) {
         if (additionAdapter.getSelected() != null) {
            data.addProperty("addition_id", additionAdapter.getSelected().getItemAttributes().getOptionValueId());
         }
      }

      //Set buckets
      if (seekBarContainer.getVisibility() == View.VISIBLE) {
         data.addProperty("original_value", yellowBucketText.getText().toString());
         data.addProperty("hot_value", redBucketText.getText().toString());
      }
      return data;
   }

   /**
    * Making the title visible is what lets constructCartObject send the chosen trimming. The
    * adapter is attached and refreshed only after its list is set.
    */
   private void setTrimmingsList(List<Product.Sauce> trimmings) {
      textSelectSauce.setVisibility(View.VISIBLE);
      sauceAdapter.setSauceList(trimmings);
      sauceRecyclerView.setAdapter(sauceAdapter);
      sauceAdapter.notifyDataSetChanged();
   }

   /**
    * Same pattern for additions: the visible title lets constructCartObject send addition_id.
    */
   private void setAdditionList(List<Product.AdditionItem> additionItemList) {
      textSelectAddition.setVisibility(View.VISIBLE);
      additionAdapter.setAdditions(additionItemList);
      additionsRecyclerView.setAdapter(additionAdapter);
      additionAdapter.notifyDataSetChanged();
   }

   @Override
   public void onBackPressed() {
      // From a notification, back opens the promo screen and finishes, and the normal back
      // handling still runs after it.
      if (this.openedFromNotification) {
         this.navigateToPromo();
         this.finish();
      }
      super.onBackPressed();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.home, menu);
      menu.findItem(R.id.action_delete_cart).setVisible(false);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == R.id.action_call) {
         callKfcSupport();
         return true;
      } else {
         if (id == android.R.id.home) {
            this.finish();
         }
      }
      return super.onOptionsItemSelected(item);
   }

   private void initializeViews() {
      this.itemSetHeadLayout = findViewById(R.id.item_set_layout);
      this.bottomNavView = findViewById(R.id.bottom_nav_item_set_view);
      // A null tint list keeps the icons in their own colours.
      bottomNavView.setItemIconTintList(null);
      // With an empty cart the cart tab cannot be tapped.
      if (this.itemsCartCount < 1) {
         bottomNavView.getMenu().findItem(R.id.navigation_cart).setEnabled(false);
      }
      // Runs before the listener is attached at the next steps, so selecting the menu tab here
      // does not close the screen.
      bottomNavView.setSelectedItemId(R.id.navigation_menu);
      bottomNavView.getMenu().findItem(R.id.navigation_menu).setIcon(R.drawable.ic_menu_bottom_active);
      bottomNavView.setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);

      // The badge is created hidden and shown only for a positive count, so a count of 3 shows
      // "3".
      bottomNavView.getOrCreateBadge(R.id.navigation_cart);
      this.cartBadge = bottomNavView.getBadge(R.id.navigation_cart);
      cartBadge.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
      this.cartBadge.setVisible(false);
      if (this.itemsCartCount > 0) {
         this.cartBadge.setNumber(this.itemsCartCount);
         this.cartBadge.setVisible(true);
      }

      // Filled in menu order, which the navigation listener relies on when it reports indexes.
      for (int i = 0; i < bottomNavView.getMenu().size(); i++) {
         items.add(bottomNavView.getMenu().getItem(i));
      }


      this.itemImage = findViewById(R.id.itemImageSet);
      this.itemTitle = findViewById(R.id.text_selected_item_title);
      this.itemDescription = findViewById(R.id.text_selected_item_description);
      this.receiptSeekBar = findViewById(R.id.seekBar);
      this.textSelectAddition = findViewById(R.id.text_select_extra_title);
      this.textSelectSauce = findViewById(R.id.text_select_sauce_title);
      this.yellowBucketText = findViewById(R.id.yellow_bucket_text);
      this.redBucketText = findViewById(R.id.red_bucket_text);
      this.seekBarContainer = findViewById(R.id.seekBarContent);
      this.seekBarReceipeContainer = findViewById(R.id.text_receipt);
      // Slider sections start hidden and are shown only for metered products.
      this.seekBarContainer.setVisibility(View.GONE);
      this.seekBarReceipeContainer.setVisibility(View.GONE);
      this.additionsRecyclerView = findViewById(R.id.additionRecyclerViewHorizontalList);
      this.sauceRecyclerView = findViewById(R.id.sauceRecyclerViewHorizontalList);
      // Both option lists scroll horizontally.
      this.additionsRecyclerView.setLayoutManager(new LinearLayoutManager(ItemSetActivity.this, LinearLayoutManager.HORIZONTAL, false));
      this.sauceRecyclerView.setLayoutManager(new LinearLayoutManager(ItemSetActivity.this, LinearLayoutManager.HORIZONTAL, false));
      this.textAllPrice = findViewById(R.id.textAllPrice);
      this.addToCartButton = findViewById(R.id.addToCartButton);

      //Persons quantity and info text
      this.personImageLayout = findViewById(R.id.itemset_persons_quantity);
      this.infoReceipe = findViewById(R.id.text_itemset_info_receipe);


      this.itemLoading = findViewById(R.id.item_page_loading);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Reloading on every resume lets a default address added on another screen take effect when
      // the user comes back.
      profileAddressViewModel.getAddresses();
   }

   /**
    * Tapping any tab closes this screen. The launching intent is reused with the tab's index under
    * "redirect_to_menu_screen", and the caller acts on it. Returning false leaves the tab
    * unselected.
    */
   private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
         Intent data = getIntent();
         data.putExtra("redirect_to_menu_screen", items.indexOf(item));
         setResult(KeyUtility.KEY_REQUEST_FOR_ITEMSET_ACTIVITY_CODE, data);
         finish();
         return false;
      }
   };

   /**
    * Red shows the slider value and yellow the rest of max, so the two always add up to max: 4 of
    * 10 gives red 4 and yellow 6.
    */
   private void bucketsChangeValue(int value, int max) {
      redBucketText.setText(String.valueOf(value));
      yellowBucketText.setText(String.valueOf(max - value));
   }

   @Override
   public void onAdditionsItemCheck(boolean isItemSelected, Double addeedPrice) {
      if (isItemSelected) {
         allPrice = Double.valueOf(mProduct.getAttributes().getPrice());
         allPrice += addeedPrice;
         textAllPrice.setText(String.format(Locale.getDefault(), "%.2f", allPrice) + " лв.");
      } else {
         allPrice -= addeedPrice;
         textAllPrice.setText(String.format(Locale.getDefault(), "%.2f", allPrice) + " лв.");
      }
   }
}
