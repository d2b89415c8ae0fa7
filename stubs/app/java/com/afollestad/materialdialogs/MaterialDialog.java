/*
 * Stand-in for the material-dialogs library (its AAR needs support libraries that are not served
 * here): a plain Dialog around a custom view, made by a Builder, with only what the app calls.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {

    private MaterialDialog(Builder builder) {
        super(builder.context);
        View view = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        if (builder.wrapInScroll) {
            ScrollView scrollView = new ScrollView(builder.context);
            scrollView.addView(view);
            view = scrollView;
        }
        setContentView(view);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public static class Builder {
        private final Context context;
        private int layoutRes;
        private boolean wrapInScroll;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            this.layoutRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        /** The dialog has no action buttons of its own, so there is nothing for this to dismiss. */
        public Builder autoDismiss(boolean autoDismiss) {
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
