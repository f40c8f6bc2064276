/*
 * A plain Dialog whose content comes from menu_luckwind, set in the constructor so it is ready to
 * show as soon as it is built with the given theme.
 */
package com.elneren.chat.messenger.luckwind;

import android.app.Dialog;
import android.content.Context;

import com.elneren.chat.messenger.R;

/** Shows the wind while the luck wind ad is on its way. */
public class LuckWindDialog extends Dialog {

    public LuckWindDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.menu_luckwind);
    }
}
