package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressJobsTest extends AppTest {

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fromProduct() {
        signedIn("maria@example.com", null);
        ItemSetActivity item = start(ItemSetActivity.class, new Intent(context(), ItemSetActivity.class).putExtra("selected_item", "201"));
        advance(500);
        await(() -> true);
        advance(500);
        item.findViewById(R.id.addToCartButton).performClick();
        System.out.println("DIALOG " + texts(dialog().getWindow().getDecorView()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangeAddressActivity change = next(item);
        Spinner city = change.findViewById(R.id.text_change_address_city_spinner);
        advance(500);
        System.out.println("CITIES " + city.getCount());
        ((TextView) change.findViewById(R.id.text_change_address_building_number)).setText("5");
        AutoCompleteTextView street = change.findViewById(R.id.text_change_address_street);
        street.setText("Вит");
    }
}
