/*
 * A ProgressBar subclass built only from a Context, adding no behaviour of its own.
 */
package com.welmedex.kfc.utility;

import android.content.Context;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
    }

}
