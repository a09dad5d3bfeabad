/*
 * Shows the app's version name and an update entry. Another component reports an available update
 * through setHaveNewVersion, which stores the version and download URL and toggles a tip icon.
 * Pressing the update text opens an update dialog or shows a latest-version toast, depending on
 * that stored flag. Confirming in the dialog starts ApkDownloadService with the URL and calls
 * startDownload on the dialog builder, and dismissing the dialog releases the builder.
 */
package com.lornelio.player.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.dialog.UpdataDialog;
import com.lornelio.player.service.ApkDownloadService;

/**
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the version from the last setHaveNewVersion call. It stays null until then, and the
     * dialog title uses it as it is.
     */
    private String version;
    /**
     * Holds the download URL from the last setHaveNewVersion call, passed to the download service
     * as it is.
     */
    private String apkUrl;
    /**
     * Decides what the update button does. It stays false until setHaveNewVersion reports an
     * update.
     */
    private boolean newVersion = false;
    private RelativeLayout mVersionUpdateLayout;
    private ImageView tipImage;
    private TextView updateButton;
    private TextView title;
    public AboutUsFragment() {
        // Required empty public constructor
    }
    public static AboutUsFragment getNewInstance(){
        return new AboutUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us,container,false);
        tipImage = (ImageView)view.findViewById(R.id.about_us_update_img_tip);
        mVersionUpdateLayout = (RelativeLayout) view.findViewById(R.id.check_version_update_layout);
        updateButton = (TextView) view.findViewById(R.id.about_us_update_tv);
        title = (TextView)view.findViewById(R.id.about_us_update_version) ;
        updateButton.setOnClickListener(this);
        updateButton.requestFocus();
        // If the package info cannot be read, the exception is printed and the title keeps its
        // layout text.
        try {
            // 基础地址为测试地址时标注测试版本
            if ("http://wx.media.example".contains("http://api.media.example")) {
                title.setText("版本:"+getVersonName() + " (测试)");
            } else {
                title.setText("版本:"+getVersonName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 获取当版本号
     */
    private String getVersonName() throws PackageManager.NameNotFoundException {
        //获取packagamaneger的实例
        PackageManager packageManager = getActivity().getPackageManager();
        //getPackageName()是你当额包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        return packInfo.versionName;
    }
    /**
     * Must be called after onCreateView, because tipImage is assigned only there. INVISIBLE,
     * unlike GONE, keeps the icon's space in the layout, so the row does not shift when the flag
     * changes.
     */
    public void setHaveNewVersion(boolean b,String version,String url){
        newVersion = b;
        this.version = version;
        this.apkUrl = url;
        Log.e("newVersion",""+newVersion);
        if (newVersion){
            tipImage.setVisibility(View.VISIBLE);
        }else{
            tipImage.setVisibility(View.INVISIBLE);
        }
    }
   /**
    * The title joins the update prompt with the stored version, and the URL goes to the service
    * under the downloadurl extra. The dismiss listener releases the builder however the dialog
    * closes.
    */
   public void showUpdataDialog() {
        final UpdataDialog.Builder builder = new UpdataDialog.Builder(getActivity());
        builder.setTitle("发现新版本"+version);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), ApkDownloadService.class);
                intent.putExtra("downloadurl", apkUrl);
                getActivity().startService(intent);
                builder.startDownload();
            }
        });
        UpdataDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                builder.release();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_us_update_tv:
                // Only the stored flag decides here, and nothing is checked again on click.
                if (newVersion){
                    showUpdataDialog();
                }else{
                    Toast.makeText(getActivity(),"已经是最新版本了",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
