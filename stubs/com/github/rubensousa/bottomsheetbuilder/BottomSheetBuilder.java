/*
 * Stand-in for BottomSheetBuilder (com.github.rubensousa:bottomsheetbuilder), which the registry does not serve.
 * Only the members the app calls, written from its calls: a bottom sheet dialog with a title, a divider and a
 * list of items with icons; a tap hands the item on to the listener and closes the sheet.
 */
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBuilder {
    public static final int MODE_LIST = 0;

    private final Context context;
    private final int theme;
    private final MenuBuilder menu;
    private final List<Object> rows = new ArrayList<>();
    private int backgroundColor;
    private int itemTextColor;
    private int iconTintColor;
    private int dividerBackground;
    private boolean expandOnStart;
    private String title;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        this.menu = new MenuBuilder(context);
    }

    /**
     * The mode argument is ignored, and the sheet is always built as a vertical list of rows.
     * BottomSheetBuilder itself also offers a grid mode through setMode.
     */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public BottomSheetBuilder setIconTintColor(int color) {
        iconTintColor = color;
        return this;
    }

    public BottomSheetBuilder setDividerBackground(int drawableRes) {
        dividerBackground = drawableRes;
        return this;
    }

    public BottomSheetBuilder expandOnStart(boolean expand) {
        expandOnStart = expand;
        return this;
    }

    public BottomSheetBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetBuilder addDividerItem() {
        rows.add(Boolean.TRUE);
        return this;
    }

    public BottomSheetBuilder addItem(int id, int titleRes, Drawable icon) {
        MenuItem item = menu.add(0, id, menu.size(), titleRes);
        item.setIcon(icon);
        rows.add(item);
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(context, theme);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        if (title != null) {
            root.addView(createText(title, null, padding));
        }
        for (Object row : rows) {
            if (row instanceof MenuItem) {
                MenuItem item = (MenuItem) row;
                TextView view = createText(item.getTitle(), item.getIcon(), padding);
                view.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) listener.onBottomSheetItemClick(item);
                });
                root.addView(view);
            } else {
                View divider = new View(context);
                divider.setBackgroundResource(dividerBackground);
                root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        dialog.setContentView(root);
        if (expandOnStart) {
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }

    private TextView createText(CharSequence text, Drawable icon, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(itemTextColor);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        if (icon != null) {
            Drawable tinted = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(tinted, iconTintColor);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(tinted, null, null, null);
            view.setCompoundDrawablePadding(padding);
        }
        return view;
    }
}
