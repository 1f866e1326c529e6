/*
 * Lets the user swipe an address row to the left to delete it, and paints a red strip with a
 * delete icon in the space the row uncovers. Dragging is turned off, and a finished swipe does not
 * delete by itself. onSwiped asks the adapter whether the row is the default address, then shows
 * either a confirm dialog or a refusal dialog. Each cancel or refusal path calls
 * notifyDataSetChanged so the row is drawn back in place. The adapter's context must be an
 * Activity, because it is cast to one for each dialog.
 */
package com.welmedex.kfc.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.AddressCellRecyclerViewAdapter;
import com.welmedex.kfc.utility.PopDialog;

public class SwipeController extends ItemTouchHelper.SimpleCallback {
    private static final String TAG = SwipeController.class.getSimpleName();

    /**
     * When true, the next convertToAbsoluteDirection call reports no direction and then clears the
     * flag, so each setting works only once.
     */
    private boolean swipeBack = false;
    private Drawable icon;
    private AddressCellRecyclerViewAdapter adapter;
    private final ColorDrawable background;

    public SwipeController(AddressCellRecyclerViewAdapter adapter) {
        // Drag flags of 0 turn off moving, and the swipe flags allow only LEFT.
        super(0, ItemTouchHelper.LEFT);
        this.adapter = adapter;

        icon = ContextCompat.getDrawable(adapter.getContext(),
                R.drawable.ic_delete_toolbar);

        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {

        // Captured now so the dialog's later click handlers act on the row that was swiped.
        final int position = viewHolder.getAdapterPosition();

        // The default address may not be removed, so it gets an OK-only dialog instead.
        if (!adapter.isDefaultAddress(position)) {
            PopDialog.make().with()
                    .init(adapter.getContext(), (Activity) adapter.getContext())
                    .body(adapter.getContext().getString(R.string.delete_address_from_list_string))
                    .when(R.string.exit_app_positive, new PopDialog.OnPositiveClicked() {
                        @Override
                        public void onClicked(DialogInterface dialogInterface, View view) {
                            adapter.deleteItem(position);
                            dialogInterface.dismiss();
                        }
                    }).when(R.string.exit_app_negative, new PopDialog.OnNegativeClicked() {
                @Override
                public void onClicked(DialogInterface dialogInterface, View view) {
                    // Cancelling redraws the list so the row that was swiped away comes back.
                    adapter.notifyDataSetChanged();
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            PopDialog.make().with()
                    .init(adapter.getContext(), (Activity) adapter.getContext())
                    .body(adapter.getContext().getString(R.string.not_allow_delete_address_from_list_string))
                    .when(R.string.pop_dialog_ok, new PopDialog.OnPositiveClicked() {
                        @Override
                        public void onClicked(DialogInterface dialogInterface, View view) {
                            adapter.notifyDataSetChanged();
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = viewHolder.itemView;
        // The icon is centred vertically, and the same gap is reused as its distance from the
        // right edge. Example: a row height of 120 and an icon of 48 give a gap of 36, so the icon
        // spans right-84 to right-36.
        int iconMarginVertical = (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = viewHolder.itemView.getTop() + (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMarginVertical - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMarginVertical;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The strip runs from the row's shifted right edge, plus 20 pixels more to the left so
            // it tucks under the row, to the original right edge. Example: right 1080 and dX -150
            // give a left of 910.
            background.setBounds(itemView.getRight() + ((int) dX) - 20,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // Empty bounds make the background draw nothing when the row is not shifted left.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        icon.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 tells ItemTouchHelper the gesture has no swipe direction.
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
