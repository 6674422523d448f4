/*
 * Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder), which the registry does not serve.
 * Only the members the app calls, written from its calls: a bottom sheet dialog with a title, a divider and a
 * list of items with icons; a tap hands the item on to the listener and closes the sheet.
 */
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    public BottomSheetMenuDialog(Context context, int theme) {
        super(context, theme);
    }
}
