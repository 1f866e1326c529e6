package com.welmedex.kfc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.stub.StubServer;
import com.welmedex.kfc.view.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20, J21, J24: the profile tabs of a signed-in customer. */
public class ProfileJobsTest extends AppTest {

    private HomeActivity profile(String email, int tab) {
        signedIn(email, "1");
        HomeActivity home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_account);
        advance(500);
        ((TabLayout) home.findViewById(R.id.child_profile_tabs)).getTabAt(tab).view.performClick();
        advance(500);
        return home;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeDeletes() {
        HomeActivity home = profile("ivan@example.com", 1);
        StubServer.User user = server.findUser("ivan@example.com");
        LoginResult l = com.welmedex.kfc.KFCApplication.getInstance().getLoginResult();
        api("POST", "/addresses", l.getAuthToken(), "{\"delivery_address\":{\"first_name\":\"Иван\",\"last_name\":\"Петров\","
                    + "\"phone\":\"0888123456\",\"state_id\":\"2\",\"street\":\"Марица\",\"street_number\":\"3\"}}");
        home.findViewById(R.id.profile_add_new_address_button).performClick();
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        ((TabLayout) home.findViewById(R.id.child_profile_tabs)).getTabAt(0).view.performClick();
        advance(500);
        ((TabLayout) home.findViewById(R.id.child_profile_tabs)).getTabAt(1).view.performClick();
        advance(500);
        RecyclerView list = home.findViewById(R.id.address_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        advance(100);
        System.out.println("LIST " + texts(list) + " " + list.getWidth() + " " + list.getChildCount());
        swipe(list, 1);
        System.out.println("DIALOG " + texts(dialog().getWindow().getDecorView()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> user.addresses.size() == 1);
        AlertDialog d = dialog();
        advance(1000); await(() -> true); advance(1000);
        System.out.println("DIALOGX " + (dialog() == d) + texts(dialog().getWindow().getDecorView()) + texts(list));
        System.out.println("DIALOG2 " + texts(dialog().getWindow().getDecorView()));
        swipe(list, 0);
        System.out.println("DIALOG3 " + texts(dialog().getWindow().getDecorView()));
    }

    private void swipe(RecyclerView list, int pos) {
        View row = list.getChildAt(pos);
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x - k * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        advance(1000);
    }

    @Test
    public void xclubCard() throws Exception {
        HomeActivity home = profile("petar@example.com", 2);
        View add = home.findViewById(R.id.profile_add_new_club_cart_button);
        await(() -> add.isShown());
        add.performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.clubcard_name)).setText("Петър");
        ((EditText) d.findViewById(R.id.clubcard_family)).setText("Петров");
        ((EditText) d.findViewById(R.id.clubcard_phone)).setText("0888123456");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> dialog() != d);
        System.out.println("DIALOG " + texts(dialog().getWindow().getDecorView()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImageView qr = home.findViewById(R.id.image_qr_code);
        await(() -> qr.getDrawable() != null);
        System.out.println("CARD " + texts(home.findViewById(R.id.haveClubCardLayout)));
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        System.out.println("QR " + new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
    }
}
