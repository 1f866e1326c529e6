/*
 * Fluent builder around an AppCompat AlertDialog. make() creates a new instance and stores it in a
 * static field. init() must follow, to set the Context and Activity and create the
 * AlertDialog.Builder. Title, body, layout and when() calls then configure the builder, and show()
 * adds buttons for the handlers set, then creates and shows the dialog. Each chained method
 * returns the static instance rather than this, so two chains built at once both write to
 * whichever make() ran last; getAppContext and dismissInstance act on that same instance.
 */
package com.welmedex.kfc.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welmedex.kfc.R;

public class PopDialog {
    private static final String TAG = PopDialog.class.getSimpleName();
    /**
     * Replaced by each make() call; chained setters and the static helpers all work on this
     * object.
     */
    private static PopDialog instance;
    private android.view.View layoutView;
    private Activity activity;
    private Context appContext;
    private Context context;
    private AlertDialog alertDialog;
    /**
     * Kept so that setTitleBackground can copy the title into its custom layout.
     */
    private CharSequence customTitleText;

    private int neutralButton;
    private OnNeutralClicked neutralClicked;

    private int yesButton;
    private OnPositiveClicked positiveClicked;

    private int noButton;
    private OnNegativeClicked negativeClicked;

    private View popDialogView;

    protected PopDialog() {
        this.alertDialog = null;
    }

    /**
     * synchronized guards only this assignment; the chained calls that follow are not guarded.
     */
    public static synchronized PopDialog make() {
        instance = new PopDialog();
        return instance;
    }

    /**
     * The context given to init of the dialog being built, or null before any make().
     */
    public static Context getAppContext() {
        return instance == null ? null : instance.getContext();
    }

    private AlertDialog.Builder builder = null;

    public PopDialog init(Context appContext, Activity activity) {
        this.appContext = appContext;
        this.activity = activity;
        // The builder is themed from appContext, while activity is used only to inflate layouts
        // and resolve title text.
        this.builder = new AlertDialog.Builder(this.appContext);
        return instance;
    }

    private Context getContext() {
        return this.appContext;
    }

    /**
     * Throws NullPointerException if make() never ran or show() hasn't been called yet, because
     * alertDialog stays null until createDialog.
     */
    public static void dismissInstance() {
        instance.alertDialog.dismiss();
    }


    public PopDialog with() {
        return instance;
    }

    /*
     *
     *  BELOW is Title Settings
     *
     */

    public PopDialog title(int titleRes) {
        // Stores the resolved text as well, so a later setTitleBackground can show it.
        this.customTitleText = this.activity.getText(titleRes);
        this.builder.setTitle(titleRes);
        return instance;
    }

    /**
     * This overload leaves customTitleText unchanged, so a later setTitleBackground shows the text
     * from an earlier title call, or nothing.
     */
    public PopDialog title(android.view.View customTitle) {
        this.builder.setCustomTitle(customTitle);
        return instance;
    }

    public PopDialog icon(Drawable icon) {
        this.builder.setIcon(icon);
        return instance;
    }

    /**
     * Callback for show(View): it receives the view inflated by layout() before the dialog is
     * built, or null if layout() wasn't called.
     */
    public interface View {
        void prepare(android.view.View layoutView);
    }

    /**
     * Has the same effect as setCancelable.
     */
    @SuppressWarnings("")
    public PopDialog cancelable(boolean cancelable) {
        this.builder.setCancelable(cancelable);
        return instance;
    }

    public PopDialog icon(int icon) {
        this.builder.setIcon(icon);
        return instance;
    }

    public PopDialog title(CharSequence title) {
        this.customTitleText = title;
        this.builder.setTitle(title);
        return instance;
    }

    public PopDialog setCancelable(boolean cancelable) {
        this.builder.setCancelable(cancelable);
        return instance;
    }

    /**
     * Call this after title(CharSequence) or title(int), since it copies customTitleText at call
     * time. The layout must contain a TextView with id customAlertTitle, or setText throws
     * NullPointerException. It replaces any title set earlier with the inflated view.
     */
    public PopDialog setTitleBackground(int layoutRes) {
        android.view.View v = this.activity.getLayoutInflater().inflate(layoutRes, null);
        TextView titleTextView = v.findViewById(R.id.customAlertTitle);
        titleTextView.setText(this.customTitleText);
        this.builder.setCustomTitle(v);
        return instance;
    }

    /*
     *
     *  ABOVE is Title Settings
     *   ------------------------------------
     *   BELOW is Body Settings
     *
     */


    public PopDialog body(int bodyRes) {
        this.builder.setMessage(bodyRes);
        return instance;
    }

    /**
     * Unlike layout(), this doesn't record the view in layoutView, so click handlers and
     * show(View) receive the layout() view or null.
     */
    public PopDialog body(android.view.View bodyView) {
        this.builder.setView(bodyView);
        return instance;
    }

    public PopDialog body(CharSequence bodyString) {
        this.builder.setMessage(bodyString);
        return instance;
    }

    /**
     * The inflated view is kept in layoutView, and each button handler receives it, so handlers
     * can read input fields from it.
     */
    public PopDialog layout(int layoutRes) {
        layoutView = this.activity.getLayoutInflater().inflate(layoutRes, null);
        this.builder.setView(layoutView);
        return instance;
    }

    /*
     *
     *  ABOVE is Body Settings
     * ------------------------------------
     *   BELOW is Buttons Settings
     *
     */

    private interface Clickable {
        /**
         * The three sub-interfaces share this signature but are distinct types, which lets when()
         * be overloaded by button kind.
         */
        void onClicked(DialogInterface dialog, android.view.View layoutView);
    }

    public interface OnNeutralClicked extends Clickable {
    }

    public interface OnNegativeClicked extends Clickable {
    }

    public interface OnPositiveClicked extends Clickable {
    }

    /**
     * Leaves any label set by an earlier when(int, ...) call; a label still at 0 gets the default
     * in createDialog.
     */
    public PopDialog when(OnPositiveClicked positiveClicked) {
        this.positiveClicked = positiveClicked;
        return instance;
    }

    public PopDialog when(OnNeutralClicked neutralClicked) {
        this.neutralClicked = neutralClicked;
        return instance;
    }

    public PopDialog when(OnNegativeClicked negativeClicked) {
        this.negativeClicked = negativeClicked;
        return instance;
    }

    /**
     * yesButton is a string resource id; 0 (unset) selects R.string.pop_dialog_ok in createDialog.
     */
    public PopDialog when(int yesButton, OnPositiveClicked positiveClicked) {
        this.positiveClicked = positiveClicked;
        this.yesButton = yesButton;
        return instance;
    }

    public PopDialog when(int neutralButton, OnNeutralClicked neutralClicked) {
        this.neutralClicked = neutralClicked;
        this.neutralButton = neutralButton;
        return instance;
    }

    public PopDialog when(int noButton, OnNegativeClicked negativeClicked) {
        this.negativeClicked = negativeClicked;
        this.noButton = noButton;
        return instance;
    }

    /*
     *
     *  ABOVE is Buttons Settings
     * ------------------------------------
     *   BELOW is Initialisation
     *
     */

    private void createDialog() {
        // Buttons are added only for the handlers that were set, so a dialog with no when() calls
        // has no buttons. A label of 0 picks the default: for example, noButton 0 gives
        // R.string.pop_dialog_cancel.
        if (this.positiveClicked != null) {
            int stringRes = (this.yesButton == 0) ? R.string.pop_dialog_ok : this.yesButton;
            this.builder.setPositiveButton(stringRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PopDialog.this.positiveClicked.onClicked(dialog, layoutView);
                }
            });
        }

        if (this.negativeClicked != null) {
            int stringRes = (this.noButton == 0) ? R.string.pop_dialog_cancel : this.noButton;
            this.builder.setNegativeButton(stringRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PopDialog.this.negativeClicked.onClicked(dialog, layoutView);
                }
            });
        }

        if (this.neutralClicked != null) {
            int stringRes = (this.neutralButton == 0) ? R.string.pop_dialog_neutral : this.neutralButton;
            this.builder.setNeutralButton(stringRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PopDialog.this.neutralClicked.onClicked(dialog, layoutView);
                }
            });
        }

        // Calling show() twice builds and shows a second dialog from the same builder, and
        // alertDialog then refers only to the newer one.
        this.alertDialog = this.builder.create();
        this.alertDialog.show();
    }

    public AlertDialog show() {
        this.createDialog();
        return alertDialog;
    }

    public AlertDialog show(View handle) {
        // prepare runs before the buttons are set and the dialog is created, so it can fill the
        // inflated layout before the dialog first appears.
        handle.prepare(layoutView);
        this.createDialog();
        return alertDialog;
    }

}
