/*
 * Dialog-style screen that shows the update notes passed in its intent and, when the user accepts,
 * downloads the APK into the cache directory and opens the package installer. onCreate binds the
 * views, reads the extras, wires the buttons and may ask for storage write permission, closing if
 * it is refused. While a download runs, the choice buttons are swapped for a progress bar and size
 * text, and a failure swaps them back. The static forced-update flag in UpdateConfig hides the
 * cancel button and makes back presses and finished downloads notify the registered
 * DialogButtonListener.
 */
package com.frame.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.frame.H;
import com.frame.common.utils.StorageUtils;
import com.frame.common.view.NumberProgressBar;
import com.frame.update.callback.DownloadApkCallback;
import com.frame.update.utils.Res;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class SCBCUpdateDialogActivity extends Activity {
    /**
     * apK地址
     */
    public static String APK_URL               = "apK_url";
    /**
     * 更新说明
     */
    public static String UPDATE_RECORD         = "btn_ok_focus";

    private TextView mTvUpdateContent;
    private CheckBox mCheckBox;
    private Button   mBtnOk;
    private Button   mBtnCancel;
    private TextView mTvUpdateTitle;
    /**
     * Holds the OK and cancel buttons; hidden while a download runs.
     */
    private ViewGroup mChooseGroup;
    /**
     * Holds the progress bar and size text; shown only while a download runs.
     */
    private ViewGroup mDownloadGroup;
    private NumberProgressBar mUpdateProgress;
    private TextView mUpdateDownloadSize;
    private String mAppUrl;
    private String mAppUpdateRecord;
    private DialogButtonListener mDialogButtonListener;

    private static final String TAG = "UpdateDialogActivity";
    /**
     * Matched in doNext so that results for other permission requests are ignored.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and each view id are looked up by name through Res, so the layout must define
        // every one of these names.
        setContentView(Res.layout(this, "sbcb_update_dialog"));
        mTvUpdateContent = (TextView) findViewById(Res.id(this, "scbc_update_content"));
        mTvUpdateTitle = (TextView) findViewById(Res.id(this, "scbc_update_title"));
        mCheckBox = (CheckBox) findViewById(Res.id(this, "scbc_update_id_check"));
        mBtnOk = (Button) findViewById(Res.id(this, "scbc_update_id_ok"));
        mBtnCancel = (Button) findViewById(Res.id(this, "scbc_update_id_cancel"));
        mUpdateProgress = (NumberProgressBar) findViewById(
            Res.id(this, "scbc_update_progress"));
        mDownloadGroup = (ViewGroup) findViewById(Res.id(this, "scbc_update_group1"));
        mChooseGroup = (ViewGroup) findViewById(Res.id(this, "scbc_update_group2"));
        mUpdateDownloadSize = (TextView) findViewById(Res.id(this, "scbc_update_downloadSize"));
        initConfig();
        initListener();
        mBtnOk.requestFocus();


        // Runtime permissions exist only from Android 6.0, and checkV4 makes sure the
        // support-library method is present before it is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&checkV4()){
            //检查是否有写内存卡权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }

    }





    /**
     * 检查android V4包
     *
     * @return 是否存在
     */
    private boolean checkV4() {
        // Reflection lookup; either exception means the class or method is absent, and the method
        // then returns false.
        try {
            Class<?> aClass = Class.forName("android.support.v4.content.ContextCompat");
            aClass.getDeclaredMethod("checkSelfPermission", Context.class, String.class);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }



    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * An empty result array, which Android delivers when the request is interrupted, counts as a
     * denial and closes the dialog.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        Intent intent = getIntent();
        // Both extras are written under these same constants by CheckUpdateHelp, so the keys must
        // stay in step with it.
        if (intent != null) {
            mAppUrl = intent.getStringExtra(APK_URL);
            mAppUpdateRecord = intent.getStringExtra(UPDATE_RECORD);
            mTvUpdateContent.setText(mAppUpdateRecord);
        }
    }

    private void initListener() {
        // Fetched once per dialog, taking whatever listener the manager holds at that moment.
        mDialogButtonListener = H.getUpdateManger().getDialogButtonListener();
        mBtnOk.requestFocus();
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mandatoryUpdate(mAppUrl);
            }
        });
        // The cancel button is changed only when the layout shows it initially; a layout that
        // hides it keeps it hidden in both modes.
        int visible = mBtnCancel.getVisibility();
        if (visible==View.VISIBLE){
            if (UpdateConfig.isFroceUpdate){//强制更新/升级
                mBtnCancel.setVisibility(View.GONE);
            }else {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

        }
    }

    /**
     * 强制升级
     */
    private void mandatoryUpdate(String url) {
        if (TextUtils.isEmpty(url)){
            Toast.makeText(this,"更新出错",Toast.LENGTH_SHORT).show();
        }else {
            // The file name is the last path segment, so a URL ending in /files/app-v2.apk is
            // saved as app-v2.apk.
            final String appName = url.substring(url.lastIndexOf("/") + 1);
            DownloadManger.getInstance()
                .download(url,new DownloadApkCallback(StorageUtils.getCacheDirectory(this).getAbsolutePath(), appName){

                    @Override
                    public void onBefore() {
                        UpdateConfig.setState(2);
                        // Switches the dialog from the choice buttons to the progress view before
                        // the transfer starts.
                        mTvUpdateTitle.setText("正在下载");
                        mChooseGroup.setVisibility(View.GONE);
                        mDownloadGroup.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        UpdateConfig.setState(0);
                        // The installer is opened first, then the dialog closes; for forced
                        // updates the listener is told afterwards.
                        installAPk(file);
                        finish();
                        //停止监听
                        if (UpdateConfig.isFroceUpdate){
                            mDialogButtonListener.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        UpdateConfig.setState(0);
                        // Posts the view changes to the UI thread instead of touching the views
                        // directly in this callback, and restores the choice buttons so the user
                        // can retry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 Toast.makeText(SCBCUpdateDialogActivity.this, "更新出错", Toast.LENGTH_SHORT).show();
                                mChooseGroup.setVisibility(View.VISIBLE);
                                mDownloadGroup.setVisibility(View.GONE);
                                mTvUpdateTitle.setText("发现新版本");
                            }
                        });
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        // Sizes are formatted for display, giving text such as 1.2 MB/5.0 MB.
                        String downloadLength = Formatter.formatFileSize(getApplicationContext(), currentSize);
                        String totalLength = Formatter.formatFileSize(getApplicationContext(), totalSize);
                        mUpdateDownloadSize.setText(downloadLength + "/" + totalLength);
                        mUpdateProgress.setMax(100);
                        // progress is a fraction, so 0.42 becomes 42 on the 0 to 100 bar.
                        mUpdateProgress.setProgress((int) (progress * 100));
                    }
                });
        }

    }

    /**
     * Back press still works in forced mode, but the listener is told first, before the dialog
     * closes.
     */
    @Override
    public void onBackPressed() {
        //停止监听
        if ( UpdateConfig.isFroceUpdate){
            mDialogButtonListener.cancel();
        }
        super.onBackPressed();
    }

    /**
     * 下载完成后自动安装apk
     */
    private void installAPk(File apkFile) {
        // chmod is started and not waited for, and a failure to start it is only logged; the
        // installer intent is sent either way.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            //修改apk权限
            String[] command = { "chmod", "777", apkFile.toString() };
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file URI and the package-archive MIME type make the system open the installer for
        // the downloaded APK.
        intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
