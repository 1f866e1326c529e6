/*
 * Shows the products of one promotional block in a list under a toolbar with an Up button. The
 * block is read from the application singleton, and its id is passed to the view model. The view
 * model's LiveData response then supplies the title and up to two products, which the adapter
 * shows.
 */
package com.welmedex.kfc.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.PromoItemAdapter;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.PromoBlock;
import com.welmedex.kfc.model.PromoBlockIndex;
import com.welmedex.kfc.viewmodel.PromoItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class PromoItemActivity extends BaseActivity {

    private static final String TAG = PromoItemActivity.class.getSimpleName();

    private ListView listView;
    private TextView promoTitle;
    private TextView toolbarText;
    private List<PromoBlockIndex.Product> attributes = new ArrayList<>();

    private PromoItemViewModel promoItemViewModel;
    private PromoBlock currentPromoBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_item);

        Toolbar toolbar = findViewById(R.id.basic_toolbar);
        toolbarText = findViewById(R.id.basic_toolbar_title);
        toolbarText.setText(R.string.title_activity_promo);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        promoItemViewModel = ViewModelProviders.of(this).get(PromoItemViewModel.class);
        // currentPromoBlock must be non-null here, because its id is read below without a check.
        currentPromoBlock = KFCApplication.getInstance().getPromoBlock();
        listView = findViewById(R.id.promo_item_list_view);
        promoTitle = findViewById(R.id.text_promo_item_title);

        // Each emission appends the non-null first and second products to attributes, sets the
        // title and builds a fresh adapter over the whole list.
        promoItemViewModel.getPromoBlock(currentPromoBlock.getId()).observe(this, new Observer<PromoBlockIndex>() {
            @Override
            public void onChanged(PromoBlockIndex promoBlockResponse) {
                if (promoBlockResponse.getAttributes().getProduct() != null) {
                    attributes.add(promoBlockResponse.getAttributes().getProduct());
                }
                if (promoBlockResponse.getAttributes().getSecondProduct() != null) {
                    attributes.add(promoBlockResponse.getAttributes().getSecondProduct());
                }
                promoTitle.setText(promoBlockResponse.getAttributes().getTitle());

                PromoItemAdapter adapter = new PromoItemAdapter(PromoItemActivity.this, attributes);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // The shared home menu is reused, with its delete-cart item hidden on this screen.
        menu.findItem(R.id.action_delete_cart).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_call:
                return true;
            // Up closes this screen. The event still reaches the superclass, because this case
            // breaks instead of returning.
            case android.R.id.home:  //button back
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
