/*
 * Background service that downloads the APK whose URL arrives in its start intent, opens the
 * package installer when the download completes, then stops itself. There are two completion
 * paths: the DownloadApkCallback success handler installs the returned file, and a receiver for
 * the system download-complete broadcast installs a file in the external download folder named
 * after the package. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.frame.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.frame.H;
import com.frame.common.utils.LogUtil;
import com.frame.update.callback.DownloadApkCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class SCBCUpdateDownloadService extends Service {

    /**应用名称*/
    public static String APP_NAME = "app_name";
    /**apk地址*/
    private String url;
    private  String mApkFileName;
    private long enqueue;
    private DownloadManager dm;

    private static final String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String appName="";

    @Override
    public void onCreate() {
        super.onCreate();
        // Fires on any DownloadManager completion broadcast; the file it opens depends on
        // mApkFileName, which is set in onStartCommand.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(Environment.getExternalStorageDirectory() + "/download/" + mApkFileName);

                LogUtil.v(file.getAbsolutePath()+"");
                intent1.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
                startActivity(intent1);
                stopSelf();
            }
        };
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE)); // 注册广播
    }

    BroadcastReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Takes the last package-name segment, so a package a.b.demo gives demo.apk.
        mApkFileName = H.app().getPackageName().substring(H.app().getPackageName().lastIndexOf(".") + 1) + ".apk";
        // START_STICKY lets the system recreate the service with a null intent; then the URL is
        // null and nothing is downloaded.
        url = intent == null ? null : intent.getStringExtra(SCBCUpdateDialogActivity.APK_URL);
        if (!TextUtils.isEmpty(url)){
           // The last URL path segment names the downloaded file, for example /files/app-v2.apk
           // gives app-v2.apk.
           appName = url.substring(url.lastIndexOf("/")+ 1);
            DownloadManger.getInstance()
                .download(url,  new DownloadApkCallback(appName) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                        startActivity(intent1);
                        stopSelf();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        stopSelf();
                    }
                });
        }


        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered after destruction is
        // reported as leaked.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public CharSequence getAppName() {
        PackageManager packageManager = getApplicationContext()
            .getPackageManager();
        return packageManager.getApplicationLabel(getApplicationContext().getApplicationInfo());
    }
}
