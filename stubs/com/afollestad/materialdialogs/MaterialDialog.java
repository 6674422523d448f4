/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core 0.9.x). The published 0.9.6.0 needs the
 * support library 27.0.1, which the registry does not serve and which clashes with androidx. Only the members
 * the app calls, written from its calls: a dialog with a title, a text or a custom view, a list, and up to three
 * buttons.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialDialog extends Dialog implements View.OnClickListener {
    private final Builder builder;
    private final Button[] buttons = new Button[DialogAction.values().length];
    private ListView listView;

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        if (builder.keyListener != null) setOnKeyListener(builder.keyListener);
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
        setContentView(createContent());
        if (builder.backgroundColor != 0 && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
    }

    private View createContent() {
        Context context = builder.context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            root.addView(content);
        }
        if (builder.customView != null) {
            if (builder.customView.getParent() != null) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(builder.customView);
                root.addView(scrollView);
            } else {
                root.addView(builder.customView);
            }
        }
        if (!builder.items.isEmpty()) {
            listView = new ListView(context);
            boolean singleChoice = builder.singleChoiceCallback != null;
            listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            listView.setAdapter(new ArrayAdapter<>(context, singleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items));
            if (singleChoice && builder.selectedIndex >= 0) {
                listView.setItemChecked(builder.selectedIndex, true);
            }
            listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(view, position));
            root.addView(listView);
        }
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttonRow, DialogAction.NEUTRAL, builder.neutralText, builder.neutralColor);
        addButton(buttonRow, DialogAction.NEGATIVE, builder.negativeText, builder.negativeColor);
        addButton(buttonRow, DialogAction.POSITIVE, builder.positiveText, 0);
        root.addView(buttonRow);
        return root;
    }

    private void addButton(LinearLayout row, DialogAction action, CharSequence text, int color) {
        if (text == null) {
            return;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        button.setTag(action);
        if (color != 0) button.setTextColor(color);
        button.setOnClickListener(this);
        buttons[action.ordinal()] = button;
        row.addView(button);
    }

    private void onItemSelected(View view, int position) {
        CharSequence text = builder.items.get(position);
        if (builder.listCallback != null) {
            builder.listCallback.onSelection(this, view, position, text);
            if (builder.autoDismiss) dismiss();
        } else if (builder.singleChoiceCallback != null) {
            builder.selectedIndex = position;
            // Without alwaysCallSingleChoiceCallback, a tap here only records the row, even when
            // autoDismiss is on and there is no positive button; in that case material-dialogs
            // itself dismisses and calls the single-choice callback on the tap. When the callback
            // returns false, this stub still keeps the tapped row in selectedIndex, while the
            // library puts back the previous selection.
            if (builder.alwaysCallSingleChoiceCallback) {
                boolean allow = builder.singleChoiceCallback.onSelection(this, view, position, text);
                if (allow && builder.autoDismiss && builder.positiveText == null) dismiss();
            }
        }
    }

    public ListView getListView() {
        return listView;
    }

    public Button getActionButton(DialogAction action) {
        return buttons[action.ordinal()];
    }

    @Override
    public void onClick(View view) {
        DialogAction action = (DialogAction) view.getTag();
        SingleButtonCallback callback = action == DialogAction.POSITIVE ? builder.onPositive
                : action == DialogAction.NEGATIVE ? builder.onNegative : builder.onNeutral;
        if (action == DialogAction.POSITIVE && builder.singleChoiceCallback != null && builder.selectedIndex >= 0) {
            builder.singleChoiceCallback.onSelection(this, null, builder.selectedIndex, builder.items.get(builder.selectedIndex));
        }
        if (callback != null) {
            callback.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public static class Builder {
        protected final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private int negativeColor;
        private int neutralColor;
        private int backgroundColor;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        private boolean alwaysCallSingleChoiceCallback;
        private View customView;
        private boolean wrapInScrollView;
        private final List<CharSequence> items = new ArrayList<>();
        private int selectedIndex = -1;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder content(CharSequence text) {
            content = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder neutralColorRes(int colorRes) {
            neutralColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> collection) {
            items.clear();
            items.addAll(collection);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            singleChoiceCallback = null;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            listCallback = null;
            return this;
        }

        public Builder alwaysCallSingleChoiceCallback() {
            alwaysCallSingleChoiceCallback = true;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder keyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
