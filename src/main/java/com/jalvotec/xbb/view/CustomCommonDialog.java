/*
 * Builds a dialog from a fixed layout. The Builder collects a title, a message, and two button
 * texts with their listeners; create inflates the layout and fills it in. Each button goes through
 * bind, which hides the button when its text is null. Otherwise bind calls the button's listener
 * with the dialog and that button's DialogInterface constant. A button never dismisses the dialog
 * by itself, so a listener that should close it has to call dismiss.
 */
package com.jalvotec.xbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvotec.xbb.R;

/**
 * The app's dialog: a title, a message and up to two buttons; a button left unset is not shown.
 */
public class CustomCommonDialog extends Dialog {

    /**
     * Private, so dialogs are made only through the Builder.
     */
    private CustomCommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public CustomCommonDialog create() {
            final CustomCommonDialog dialog = new CustomCommonDialog(mContext);
            // The title feature must be requested before setContentView; requesting it after the
            // content is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_common_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(mMessage);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomCommonDialog dialog, Button button, String text,
                          final OnClickListener listener, final int which) {
            // Only null hides the button: an empty string still shows a blank button, and a
            // listener given with null text is never attached.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button with text but a null listener stays visible and does nothing when
                    // tapped.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
