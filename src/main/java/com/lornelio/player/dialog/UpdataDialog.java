package com.lornelio.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornelio.player.R;

/**
 * Update dialog: a title and one positive button. Built with {@link Builder}; after
 * {@link Builder#startDownload()} it shows that the download runs and the button is disabled.
 */
public class UpdataDialog extends Dialog {

    public UpdataDialog(Context context) {
        super(context, R.style.UpdataDialog);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private UpdataDialog dialog;
        private View layout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public UpdataDialog create() {
            dialog = new UpdataDialog(context);
            layout = LayoutInflater.from(context).inflate(R.layout.dialog_updata, null);
            ((TextView) layout.findViewById(R.id.dialog_updata_title)).setText(title);
            Button bt_ok = (Button) layout.findViewById(R.id.dialog_updata_ok);
            bt_ok.setText(positiveButtonText);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Called on the main thread once the download service has been started.
         */
        public void startDownload() {
            layout.findViewById(R.id.dialog_updata_progress).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.dialog_updata_state).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.dialog_updata_ok).setEnabled(false);
        }

        /**
         * Drops the context, dialog, views and listener, so the dismissed dialog holds nothing.
         */
        public void release() {
            context = null;
            dialog = null;
            layout = null;
            positiveButtonClickListener = null;
        }
    }
}
