/*
 * Launch screen that shows a splash image, asks for storage permissions and, once all are granted,
 * opens the main screen after a 3 second delay. At the same time it scans the local network for
 * SMB hosts through AreaDevicePresent, which reports back through the IAreaDeviceView callbacks.
 * upLocalData records this device's IP. upListData resolves each found host's NetBIOS names on a
 * worker thread and adds new hosts to the SambaDao table or updates their IPs. Until upLocalData
 * has set the local IP, no host is filtered out as this device.
 */
package com.lornelio.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lornelio.player.activity.MainNewActivity;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.SambaDao;
import com.lornelio.player.smb.AreaDeviceBean;
import com.lornelio.player.smb.AreaDevicePresent;
import com.lornelio.player.smb.IAreaDeviceView;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.ViewUtil;

import java.sql.SQLException;
import java.util.List;

import jcifs.netbios.NbtAddress;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.SmartCallback;

public class LanuchActivity extends BaseActivity implements IAreaDeviceView{
    private ImageView imageView;
    private AreaDevicePresent mPresent;
    /**
     * Saved hosts, reloaded from SambaDao at the start of every upListData call and read by the
     * worker thread.
     */
    List<Samba> mList = null;
    String localIP;
    /**
     * A field rather than a local, so the worker loop resets it to false after each device it
     * checks.
     */
    boolean isSame;
    /**
     * Kept so onDestroy can cancel the pending jump to the main screen.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanuch);
        imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImageNoDiskcache(getApplicationContext(), imageView, R.mipmap.xzgjl);
        // Both calls run on every create, even when the check below finishes a duplicate launch
        // instance.
        checkPermission();
        sambaSearch();

        if (!isTaskRoot()) { //不是任务栈的根时不重复启动
            finish();//销毁当前activity 相当于back键
        }

    }

    private void checkPermission() {
        PermissionManager.with(this)
                .key(2100)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.READ_EXTERNAL_STORAGE)
                .askAgain(true)
                .askAgainCallback(new AskAgainCallback() {
                    @Override
                    public void showRequestPermission(final UserResponse response) {
                        // The dialog passes the user's yes or no back through response, which
                        // tells the library whether to ask again.
                        showDialog(response);
                    }
                })
                .callback(new SmartCallback() {
                    @Override
                    public void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever) {
                        // somePermissionsDeniedForever is not read, so any denial shows the toast
                        // and closes the screen.
                        if (allPermissionsGranted) {
                            //权限获取成功
                            jump2Main();
                        } else {
                            //权限获取失败
                            Toast.makeText(LanuchActivity.this, "必要权限被拒绝,应用无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .ask();

    }

    private void showDialog(final AskAgainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("程序运行需要这些必要的权限，是否再次授予这些权限?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        response.result(true);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        response.result(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to the library, which needs it to deliver the outcome to the
        // callback set in checkPermission.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * 跳转到主页
     */
    public void jump2Main() {
        // Each call makes a new Handler and replaces the field, so onDestroy can only cancel the
        // most recent one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Makes sure startActivity and finish run on the UI thread, whatever looper the
                // handler is bound to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LanuchActivity.this, MainNewActivity.class));
                        finish();
                    }
                });
            }
        }, 3000);
    }


    @Override
    protected void onDestroy() {
        // A screen left before the delay ends starts no main screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Frees the splash image, then clears the root layout's background: setBackground on API
        // 16 and up, the older setBackgroundDrawable below that.
        ViewUtil.releaseImageViewResouce(imageView);
        imageView = null;

        RelativeLayout lr_root = (RelativeLayout) findViewById(R.id.lr_root);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lr_root.setBackground(null);
        } else {
            lr_root.setBackgroundDrawable(null);
        }
        super.onDestroy();

    }

    /**
     * 局域网搜索SAMBA设备
     */
    private void sambaSearch(){
        mPresent = new AreaDevicePresent(this, this);

        // Asks the presenter to scan three times; results come back through upLocalData and
        // upListData.
        for (int i = 0; i < 3; i++) {
            mPresent.initOtherDevice();
        }
    }

    @Override
    public void upLocalData(AreaDeviceBean localBean) {
        // upListData uses this to skip this device's own address.
        localIP = localBean.getIp();//局域网IP;
    }

    @Override
    public void upListData(boolean isChange, int numDevice, final List<AreaDeviceBean> list) {

        try {
            // If the query throws, mList keeps its earlier value.
            mList = SambaDao.getInstance().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only a changed device list triggers name lookups and database writes; otherwise only the
        // saved list is reloaded.
        if (isChange) {
            // NetBIOS lookups block on the network, so they run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < list.size(); i++) {
                        final Samba serverBean = new Samba();

                        AreaDeviceBean area = list.get(i);
                        try {
                            // Resolves the host's NetBIOS names from its IP; if the lookup throws,
                            // the catch below skips only this device and the loop goes on.
                            NbtAddress nbtAddress = NbtAddress.getByName(area.getIp());
                            serverBean.serverIp = area.getIp();
                            serverBean.firstCalledName = nbtAddress.firstCalledName();
                            serverBean.nextCalledName = nbtAddress.nextCalledName();
                            serverBean.path = "";

                            // Keeps only hosts that have a second name, are not this device, and
                            // whose second name is neither LOCALHOST nor WORKGROUP.
                            if (serverBean.nextCalledName != null && !serverBean.serverIp.equals(localIP) && !serverBean.nextCalledName.equals("LOCALHOST") && !serverBean.nextCalledName.equals("WORKGROUP")) {
                                if (mList.size() > 0) {
                                    // Stops at the first saved entry that matches by name or by
                                    // IP, so isSame ends true if any entry matches. Example: saved
                                    // {name A, ip .5} and found {name B, ip .5} gives true through
                                    // the IP check.
                                    for (int j = 0; j < mList.size(); j++) {

                                        if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)) {
                                            isSame = true;
                                            break;
                                        } else if (mList.get(j).serverIp.equals(serverBean.serverIp)) {
                                            isSame = true;
                                            break;
                                        } else {
                                            isSame = false;
                                        }

                                    }
                                    Log.e("smb_down_is", "" + isSame);
                                    // A host that matches no saved entry is inserted as a new row.
                                    if (!isSame) {
                                        SambaDao.getInstance().add(serverBean);
                                    } else {
                                        // 同名设备的IP有变化时更新已保存的IP
                                        for (int j = 0; j < mList.size(); j++) {
                                            // Only a name match can update a row; for the IP-only
                                            // match in the example above nothing is written. Found
                                            // {name A, ip .7} against saved {A, .5} rewrites that
                                            // row's IP to .7.
                                            if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)) {

                                                if (!mList.get(j).serverIp.equals(serverBean.serverIp)) {
                                                    Log.e("smb_down_update_list", mList.get(j).serverIp);
                                                    Log.e("smb_down_update_bean", serverBean.serverIp);
                                                    Samba ben = mList.get(j);
                                                    ben.serverIp = serverBean.serverIp;
                                                    SambaDao.getInstance().update(ben);
                                                }

                                            }
                                        }
                                    }

                                    // Reset so the next device starts from false.
                                    isSame = false;
                                } else {
                                    // With nothing saved yet, every host that passes the filter is
                                    // inserted without comparison.
                                    SambaDao.getInstance().add(serverBean);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

        }

    }
}
