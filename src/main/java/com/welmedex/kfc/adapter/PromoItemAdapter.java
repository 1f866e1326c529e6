/*
 * Backs an AdapterView of promotional products from the list passed to the constructor. Each row
 * shows the product name and an image loaded by Glide with an Authorization header. Tapping a row
 * opens ItemSetActivity for a result, passing the product id. The context must be an Activity,
 * because the click handler casts it in order to start an activity for a result.
 */
package com.welmedex.kfc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.PromoBlockIndex;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.activity.ItemSetActivity;

import java.util.List;

import okhttp3.Credentials;

public class PromoItemAdapter extends BaseAdapter {

    private static final String TAG = PromoItemAdapter.class.getSimpleName();
    private Context context;
    /**
     * These two fields are reassigned on every getView call and hold only the views of the most
     * recently bound row.
     */
    private ImageView promoImage;
    private TextView promoName;
    private List<PromoBlockIndex.Product> promoBlockAttributes;
    String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");

    public PromoItemAdapter(Context context, List<PromoBlockIndex.Product> promoBlockAttributes) {
        this.context = context;
        this.promoBlockAttributes = promoBlockAttributes;
    }

    @Override
    public int getCount() {
        return promoBlockAttributes.size();
    }

    @Override
    public Object getItem(int i) {
        return promoBlockAttributes.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The product id string is parsed as a long, so ids must be numeric text. Any other id
        // throws NumberFormatException.
        return Long.parseLong(promoBlockAttributes.get(position).getProductData().getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the AdapterView offers one, and a new one is inflated only
        // otherwise. The child views are looked up again in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_item_view, parent, false);
        }
        promoImage = convertView.findViewById(R.id.item_image_item);
        promoName = convertView.findViewById(R.id.text_promo_product_name);
        final PromoBlockIndex.ProductData productData = promoBlockAttributes.get(position).getProductData();

        promoName.setText(productData.getAttributes().getName());

        GlideUrl glideUrl = new GlideUrl(productData.getLinks().getImage(),
                new LazyHeaders.Builder().addHeader("Authorization", credentials).build());

        Glide.with(context).load(glideUrl).fitCenter().into(promoImage);


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editorIntent = new Intent(context, ItemSetActivity.class);
                // The result comes back to the activity's onActivityResult with the KeyUtility
                // request code, which identifies it as the answer to this launch.
                editorIntent.putExtra("selected_item", productData.getId());
                ((Activity) context).startActivityForResult(editorIntent, KeyUtility.KEY_REQUEST_FOR_ITEMSET_ACTIVITY_CODE);
            }
        });
        return convertView;
    }
}
