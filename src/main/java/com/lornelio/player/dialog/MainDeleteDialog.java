package com.lornelio.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lornelio.player.R;

/**
 * Asks whether to delete the focused SMB shortcut. Like AddSambaDialog it shows itself on
 * construction. OK calls the listener and closes; cancel only closes.
 */
public class MainDeleteDialog extends Dialog implements View.OnClickListener {
    private OnDeleteSMB mOnDeleteSMB;

    public MainDeleteDialog(Context context) {
        super(context, R.style.UpdataDialog);
        setContentView(R.layout.dialog_main_delete);
        Button bt_ok = (Button) findViewById(R.id.dialog_main_delete_ok);
        Button bt_cancel = (Button) findViewById(R.id.dialog_main_delete_cancel);
        bt_ok.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        show();
    }

    public void setOnDeleteSMBLisenter(OnDeleteSMB onDeleteSMB) {
        mOnDeleteSMB = onDeleteSMB;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_main_delete_ok:
                // The listener is set after construction, before the user can click.
                mOnDeleteSMB.onDeleteSMB();
                dismiss();
                break;
            case R.id.dialog_main_delete_cancel:
                dismiss();
                break;
        }
    }

    public interface OnDeleteSMB {
        void onDeleteSMB();
    }
}
