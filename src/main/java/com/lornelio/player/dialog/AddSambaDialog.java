package com.lornelio.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lornelio.player.R;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.db.MainStartBeanDao;

import java.sql.SQLException;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * The context passed in must be an Activity, because it is cast to one to get the window manager,
 * to post to the UI thread, and to set the result and finish.
 */
public class AddSambaDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    EditText et_ip, et_dir, et_username, et_pwd, et_shortcut;
    /**
     * Trimmed copies of the field contents, refreshed on every OK press before addShare is called.
     */
    String str_ip, str_dir, str_username, str_pwd, str_shortcut;
 /**
  * Set by the duplicate scan in addShare and true when a saved entry has the same URL. It starts
  * true, but it is read only after the scan has assigned it, and the scan runs only when at least
  * one entry exists.
  */
 boolean isExist=true;
    /**
     * Inflates the form, gives each of the five fields a 32-by-32 left icon and centres the
     * window. Because the constructor ends by calling show(), creating the dialog also displays
     * it. Touching outside or pressing back cancels it.
     */
    public AddSambaDialog(Context context) {
        super(context, R.style.UpdataDialog);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_samba, null);
        view.requestFocus();
        et_ip = (EditText) view.findViewById(R.id.dialog_et_ip);
        et_dir = (EditText) view.findViewById(R.id.dialog_et_dir);
        et_username = (EditText) view.findViewById(R.id.dialog_et_username);
        et_pwd = (EditText) view.findViewById(R.id.dialog_et_pwd);
        et_shortcut = (EditText) view.findViewById(R.id.dialog_et_shutdown);
        FrameLayout bt_cancel = (FrameLayout) view.findViewById(R.id.dialog_add_samba_bt_cancle);
        FrameLayout bt_ok = (FrameLayout) view.findViewById(R.id.dialog_add_samba_bt_ok);
        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dialog_ip);
        drawable.setBounds(0, 0, 32, 32);//第一个0是距左边距离，第二个0是距上边距离，32分别是长宽
        et_ip.setCompoundDrawables(drawable,null,null,null);//只放左边

        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.icon_dialog_dir);
        drawable1.setBounds(0, 0, 32, 32);//第一个0是距左边距离，第二个0是距上边距离，32分别是长宽
        et_dir.setCompoundDrawables(drawable1, null, null, null);//只放左边

        Drawable drawable2 = context.getResources().getDrawable(R.mipmap.icon_dialog_user_name);
        drawable2.setBounds(0, 0, 32, 32);//第一个0是距左边距离，第二个0是距上边距离，32分别是长宽
        et_username.setCompoundDrawables(drawable2, null, null, null);//只放左边

        Drawable drawable3 = context.getResources().getDrawable(R.mipmap.icon_dialog_pwd);
        drawable3.setBounds(0, 0, 32, 32);//第一个0是距左边距离，第二个0是距上边距离，32分别是长宽
        et_pwd.setCompoundDrawables(drawable3, null, null, null);//只放左边

        Drawable drawable4 = context.getResources().getDrawable(R.mipmap.icon_dialog_shutdown);
        drawable4.setBounds(0, 0, 32, 32);//第一个0是距左边距离，第二个0是距上边距离，32分别是长宽
        et_shortcut.setCompoundDrawables(drawable4, null, null, null);//只放左边

        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.3); // 宽度为屏幕宽度的30%
        dialogWindow.setAttributes(lp);

        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_add_samba_bt_ok:
                // All five values are trimmed, so a field that holds only spaces counts as empty.
                str_ip = et_ip.getText().toString().trim();
                str_dir = et_dir.getText().toString().trim();
                str_username = et_username.getText().toString().trim();
                str_pwd = et_pwd.getText().toString().trim();
                str_shortcut = et_shortcut.getText().toString().trim();
                // If any field is empty, the press is ignored with no message and the dialog stays
                // open.
                if (!str_ip.isEmpty() && !str_dir.isEmpty() && !str_username.isEmpty() && !str_pwd.isEmpty() && !str_shortcut.isEmpty()) {
                    addShare(str_ip, str_dir, str_username, str_pwd, str_shortcut);
                }
                break;
            case R.id.dialog_add_samba_bt_cancle:
                cancel();
                break;
        }
    }

    /**
     * Normalises the directory and builds the URL, then does the network probe and the database
     * work on a new thread so the UI thread does not block. The toasts are sent back with
     * runOnUiThread. When entries already exist, the save and close are sent back the same way.
     */
    public void addShare(final String ip, final String dirs, final String username, final String password, final String shortcut) {
        String dir;
        if (!dirs.endsWith("/")) {
            dir = dirs + "/";
        } else {
            dir = dirs;
        }
        // The credentials are part of the URL, and this same string is stored as the entry's path
        // and used as the duplicate key.
        final String url = "smb://" + username + ":" + password + "@" + ip + "/" + dir;
        try {
            // A malformed URL fails here and lands in the outer catch.
            final SmbFile shareDir = new SmbFile(url);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The directory check and the listing run on the worker thread. An
                            // SmbException here shows the retry toast on the UI thread. If the URL
                            // is not a directory, nothing is saved and no message is shown.
                            SmbFile[] smbFileArr = shareDir.isDirectory() ? shareDir.listFiles() : null;
                            if (smbFileArr != null) {
                                try {
                                    // The entry stores the full URL as its path, the ip on its
                                    // own, type 2, and the shortcut with an SMB: prefix, so Movies
                                    // becomes SMB:Movies.
                                    final MainStartBean mainStartBean = new MainStartBean();
                                    mainStartBean.path = url;
                                    mainStartBean.type = 2;
                                    mainStartBean.ip = ip;
                                    mainStartBean.name = "SMB:" + shortcut;
                                    // All saved entries are loaded so duplicates can be found by
                                    // exact path string. A SQLException here is only printed, and
                                    // the dialog stays open with no message.
                                    final List<MainStartBean> mListMain = MainStartBeanDao.getInstance().queryForAll();

                                    // When entries exist, the check runs here and the save happens
                                    // on the UI thread. When there are none, the else branch below
                                    // saves at once on this worker thread.
                                    if (mListMain.size() != 0) {
                                        // The loop stops at the first matching path with isExist
                                        // true. If no path matches, every pass sets it false, so
                                        // it ends false. The same directory typed with or without
                                        // a trailing slash gives the same URL and is caught, but a
                                        // different user name or password gives a different string
                                        // and is not.
                                        for (int i = 0; i < mListMain.size(); i++) {
                                            if (mainStartBean.path.equals(mListMain.get(i).path)) {
                                                isExist = true;
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A SQLException from the add is only printed, and
                                                // the dialog stays open.
                                                if (!isExist) {
                                                    try {
                                                        MainStartBeanDao.getInstance().add(mainStartBean);
                                                        // On success, closes the dialog, returns
                                                        // Activity.RESULT_OK to the caller and finishes
                                                        // the host activity.
                                                        cancel();
                                                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                                                        ((Activity) mContext).finish();
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // A duplicate path leaves the dialog open with an
                                                    // already-exists toast, so the user can edit the
                                                    // fields.
                                                    Toast.makeText(mContext, "已存在", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        // With no saved entries there is nothing to compare, so
                                        // the entry is added at once, and the cancel, setResult
                                        // and finish calls are made from this worker thread.
                                        MainStartBeanDao.getInstance().add(mainStartBean);
                                        cancel();
                                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                                        ((Activity) mContext).finish();

                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }


                            }
                        } catch (SmbException e) {
                            // Only an SmbException from the probe reaches this handler. Its toast
                            // is posted to the UI thread because this code runs on the worker
                            // thread.
                            e.printStackTrace();
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "连接失败，请重试！", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
        } catch (Exception smbe) {
            // A URL that cannot be built shows the same retry toast as a failed listing.
            smbe.printStackTrace();
            Toast.makeText(mContext, "连接失败，请重试！", Toast.LENGTH_LONG).show();
        }
    }


}
