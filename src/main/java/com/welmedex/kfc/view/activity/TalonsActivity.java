/*
 * Lists the user's talons from TalonsViewModel and applies a chosen one to the cart through
 * CartViewModel. onCreate builds the adapter with this activity as its button listener, looks up
 * the views and registers the two observers. Each onResume shows the loader, requests the talons
 * again and, for a logged-in user, requests the cart; talonsObserver then fills the list or shows
 * the empty text. A talon button press goes to the login screen, to an empty-cart dialog, or to
 * enterPromoCode, and the answer reaches promoCodeObserver, which shows it in a dialog and closes
 * the screen.
 */
package com.welmedex.kfc.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.TalonsCellRecyclerViewAdapter;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.PromoCode;
import com.welmedex.kfc.model.Talons;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.CartViewModel;
import com.welmedex.kfc.viewmodel.TalonsViewModel;

public class TalonsActivity extends BaseActivity implements TalonsCellRecyclerViewAdapter.OnTalonsButtonPressedListener {

	private static final String TAG = TalonsActivity.class.getSimpleName();

	private TextView talonsEmptyList;
	private RecyclerView talonsRecyclerView;
	private TalonsCellRecyclerViewAdapter talonsAdapter;
	private TalonsViewModel talonsViewModel;
	private CartViewModel cartViewModel;
	private ProgressBar progressLoading;
	private TextView toolbarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tallons);

		talonsViewModel = new ViewModelProvider(this).get(TalonsViewModel.class);
		cartViewModel = new ViewModelProvider(this).get(CartViewModel.class);

		// The adapter has to exist before initializeView, which attaches it to the list.
		talonsAdapter = new TalonsCellRecyclerViewAdapter(this,this);

		Toolbar tallonsToolbar = findViewById(R.id.tallons_page_toolbar);
		toolbarText = findViewById(R.id.tallons_page_toolbar_title);
		toolbarText.setText(R.string.title_activity_tallons);

		setSupportActionBar(tallonsToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// The views must be looked up before the observers can fire and before onResume, which
		// uses progressLoading.
		initializeView();
		talonsViewModel.onTalonsResponceSuccess().observe(this, talonsObserver);
		cartViewModel.getPromoCodeResponce().observe(this,promoCodeObserver);
	}

    private Observer<Talons> talonsObserver = new Observer<Talons>() {
        @Override
        public void onChanged(Talons talons) {
			// A null result and an empty list both show the empty text.
			if (talons != null && talons.getTalons().size() > 0) {
				talonsEmptyList.setVisibility(View.GONE);
				talonsRecyclerView.setVisibility(View.VISIBLE);
				talonsAdapter.setTalonList(talons.getTalons());
			} else {
				talonsEmptyList.setVisibility(View.VISIBLE);
				talonsRecyclerView.setVisibility(View.GONE);
			}
			// The loader is hidden in both branches, so it never stays up once a result arrives.
			progressLoading.setVisibility(View.GONE);
        }
    };

	private Observer<PromoCode> promoCodeObserver = new Observer<PromoCode>() {
		@Override
		public void onChanged(PromoCode promoCode) {
			// Both outcomes clear the stored response and close the screen from the dialog's
			// button; only success sets result code 5555 for the caller.
			if (promoCode != null) {
				if (promoCode.getSuccess()) {
					PopDialog.make().with().init(TalonsActivity.this, TalonsActivity.this)
							.body(promoCode.getMessage())
							.when(new PopDialog.OnPositiveClicked() {
								@Override
								public void onClicked(DialogInterface dialog, View v) {
									cartViewModel.removePromoCodeResponce();
									dialog.dismiss();
									setResult(5555);
									finish();
								}
							})
							.show();
				} else {
					PopDialog.make().with().init(TalonsActivity.this, TalonsActivity.this)
							.title("Грешка!")
							.setTitleBackground(R.layout.red_alertdialog_title_bckg)
							.body(promoCode.getMessage())
							.when(new PopDialog.OnPositiveClicked() {
								@Override
								public void onClicked(DialogInterface dialog, View v) {
									cartViewModel.removePromoCodeResponce();
									dialog.dismiss();
									finish();
								}
							})
							.show();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		// This runs every time the screen comes back to the front, so the list is reloaded after
		// returning from another screen.
		progressLoading.setVisibility(View.VISIBLE);
		talonsViewModel.getTalons();
		// The cart request needs the auth token, so it is only sent after a successful login.
		if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
			cartViewModel.getCartRequest(KFCApplication.getInstance().getLoginResult().getAuthToken());
		}
		super.onResume();
	}

	private void initializeView() {
		talonsRecyclerView = findViewById(R.id.talons_recycler_view);
		talonsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		talonsRecyclerView.setAdapter(talonsAdapter);
		talonsEmptyList = findViewById(R.id.text_talons_empty_container);
		progressLoading = findViewById(R.id.talons_page_loading);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		// The home menu is reused here with the delete-cart item hidden.
		menu.findItem(R.id.action_delete_cart).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.action_call:
				callKfcSupport();
				return true;
			// This case has no return, so after finish() the item still goes to
			// super.onOptionsItemSelected.
			case android.R.id.home:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void OnButtonTalonPressed(String promoCode) {
		if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
			if(KFCApplication.getInstance().getCart().getAttributes().getItemCount() < 1) {
				PopDialog.make().with().init(this,this).body(R.string.cart_is_empty_dialog)
						.when(new PopDialog.OnPositiveClicked() {
							@Override
							public void onClicked(DialogInterface dialog, View v) {
								dialog.dismiss();
							}
						}).show();
			} else {
				cartViewModel.enterPromoCode(KFCApplication.getInstance().getLoginResult().getAuthToken(),promoCode);
			}
		} else {
			navigateToLoginScreen(false);
		}
	}

}
