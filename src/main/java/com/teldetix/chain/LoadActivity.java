/*
 * Splash screen that asks the server for the latest version and then either waits three seconds
 * and moves on, or offers an optional or forced update that can download and install a new
 * package. onCreate wires the install dialog and starts app_version. Its callback either schedules
 * the shared TimerTask on the shared Timer or shows messageDialog, whose Yes button runs
 * downLoadApk. DownloadTask writes the package under AppConfig.DOWNLOAD_PATH while updating
 * progressDialog, then shows installDialog, whose Yes button checks signatures before opening the
 * file. blockBack follows these stages, so the back key is swallowed while the check, a forced
 * update or a download is pending.
 */
package com.teldetix.chain;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.AppVersion;
import com.teldetix.chain.util.AppConfig;
import com.teldetix.chain.util.CheckPermission;
import com.teldetix.chain.util.FileUtil;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.TextProgressDialog;
import com.teldetix.chain.view.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class LoadActivity extends Activity {
    /**
     * Shows the update offer; its title, message and listeners are set per reply inside
     * app_version.
     */
    private MessageDialog messageDialog;
    private MessageDialog installDialog;
    /**
     * Set true before the version request and false in both callbacks.
     */
    private boolean isloading = false;
    /**
     * Starts true, so back is ignored until the version check answers; onKeyDown consumes back
     * while it is set.
     */
    private boolean blockBack = true;
    /**
     * Set when a dialog button is pressed, so the optional-update dismiss listener does not
     * schedule the timer a second time after No already did.
     */
    private boolean is_but = false;
    /**
     * volatile because the cancel button sets it on the UI thread while doInBackground polls it on
     * a worker thread after every read.
     */
    private volatile boolean isCancel = false;
    private DownloadTask mDownloadTask;
    private TextProgressDialog progressDialog;
    private String tag = LoadActivity.class.getName();
    /**
     * Seconds before the splash moves on; multiplied by 1000 for Timer.schedule, so 3 gives a 3000
     * ms delay.
     */
    private int secend = 3;
    /**
     * One Timer is used by every schedule call in this class; onDestroy cancels it.
     */
    private Timer timer = new Timer();

    /**
     * 用来获取权限
     */
    private final static int REQUEST_CODE = 1000;
    /**
     * Passed both to the check in onResume and to PermissionActivity, so the two always ask about
     * the same three permissions.
     */
    static final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储写入权限
            Manifest.permission.READ_EXTERNAL_STORAGE,//file权限
            Manifest.permission.READ_PHONE_STATE//读取手机的权限
    };

    private CheckPermission checkPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        MyApplication.getInstance().addActivity(this);
        checkPermission = new CheckPermission(this);
        messageDialog = new MessageDialog(this, R.style.selectDialog);
        installDialog = new MessageDialog(this, R.style.selectDialog);
        installDialog.setMessage(" 安装文件已经下载完成,是否现在进行安装?");
        // Installation goes ahead only if the downloaded file exists and its signatures equal the
        // installed app's; otherwise the dialog just closes and the splash stays open.
        installDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.cancel();
                File file = new File(AppConfig.DOWNLOAD_PATH + "tielian.apk");
                if (file.exists() && hasSameSignature(file)) {
                    FileUtil.openFile(LoadActivity.this, AppConfig.DOWNLOAD_PATH + "tielian.apk");
                    LoadActivity.this.finish();
                }
            }
        });
        installDialog.setNoLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.cancel();
                LoadActivity.this.finish();
            }
        });
        // The request starts before the first onResume, so the version check runs even while the
        // permission screen is shown.
        isloading = true;
        app_version();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PermissionActivity; whenever
        // permissionSet returns true, the permission screen is launched again with REQUEST_CODE.
        if (checkPermission.permissionSet(PERMISSION)) {
            startPermissionActivity();
        }
    }

    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
    }

    /**
     * @return 安装包是否与当前应用使用相同的签名
     */
    private boolean hasSameSignature(File apk) {
        // Reads signatures of both the archive and the running package with GET_SIGNATURES. A
        // missing archive, or a null or empty signature array, yields false. Arrays.equals then
        // requires the same count and each Signature equal in order.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查版本更新
     */
    private void app_version() {
        // Posts with this class's name as the tag; the two callbacks below decide where the splash
        // goes next.
        OkHttpClientManager.getInstance().postAsyn("/api/common/app_version",
                new OkHttpClientManager.ResultCallback<AppVersion>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        MsgUtil.showToast(LoadActivity.this, res.msg);
                        // Server code 4011 opens the login screen; the splash itself stays, with
                        // back released just after.
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(LoadActivity.this, LoginActivity.class));
                        }
                        blockBack = false;
                    }

                    @Override
                    public void onResponse(final AppVersion response) {
                        isloading = false;
                        // A non-200 reply only shows its message and frees the back key; no timer
                        // is scheduled, so the splash waits for the user.
                        if (!response.sc.equals("200")) {
                            blockBack = false;
                            MsgUtil.showToast(LoadActivity.this, response.msg);
                        } else {
                            // Both version codes are parsed as floats: installed 12 against server
                            // "13" gives 12.0 < 13.0 and shows the dialog, while an equal or lower
                            // server code goes straight to the timed wait.
                            if (Float.parseFloat(getVersionCode()) < Float.parseFloat(response.data.versionCode)) {//是新版本，更新
                                messageDialog.setTitle(response.data.title);
                                messageDialog.setMessage(response.data.content);
                                // Forced update: the dialog cannot be cancelled, blockBack keeps
                                // back blocked, and No closes the splash.
                                if (response.data.isUpdate.equals("1")) {//强制更新
                                    blockBack = true;
                                    messageDialog.setCancelable(false);
                                    messageDialog.setNoLister(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            is_but = true;
                                            messageDialog.cancel();
                                            LoadActivity.this.finish();
                                        }
                                    });
                                } else {
                                    // Optional update: back works again, and declining or
                                    // dismissing continues to the normal timed wait.
                                    blockBack = false;
                                    messageDialog.setNoLister(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            is_but = true;
                                            messageDialog.cancel();
                                            // Declining waits the usual 3000 ms, then task opens
                                            // the next screen.
                                            timer.schedule(task, secend * 1000);
                                        }
                                    });
                                    // Covers closing the dialog without a button, such as by back:
                                    // is_but is still false, so the timer is scheduled here. After
                                    // a button press it is true, which skips a second schedule.
                                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (!is_but) {
                                                messageDialog.cancel();
                                                timer.schedule(task, secend * 1000);
                                            }
                                        }
                                    });
                                }
                                // Yes is set for both kinds of update and starts the download from
                                // response.data.url.
                                messageDialog.setYesLister(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        is_but = true;
                                        messageDialog.cancel();
                                        downLoadApk(response.data.url);
                                    }
                                });
                                messageDialog.show();
                            } else {//已是最新，等待
                                timer.schedule(task, secend * 1000);
                            }
                        }
                    }
                }, tag);
    }

    /**
     * @return 当前应用的版本号
     */
    private String getVersionCode() {
        String version = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * TimerTask 实现等待
     */
    TimerTask task = new TimerTask() {
        // Runs on the Timer's background thread. It starts WelcomeActivity when
        // ShareUtils.isFirstUse returns true, else MainHomeActivity, then finishes the splash.
        public void run() {
            if (ShareUtils.isFirstUse(LoadActivity.this)) {
                startActivity(new Intent(LoadActivity.this, WelcomeActivity.class));
            } else {
                startActivity(new Intent(LoadActivity.this, MainHomeActivity.class));
            }
            finish();
        }
    };

    /**
     * 下载
     */
    public void downLoadApk(String url) {
        // Back stays blocked for the whole download; the dialog's cancel button is the way out.
        blockBack = true;
        createProgressDialog();
        mDownloadTask = new DownloadTask();
        // Only a non-empty URL starts the task; with null or empty the progress dialog stays at 0
        // until cancelled.
        if (url != null && !"".equals(url)) {
            mDownloadTask.execute(url);
            isCancel = false;
        }
    }

    private void createProgressDialog() {
        progressDialog = new TextProgressDialog(LoadActivity.this);
        progressDialog.setTitle("正在下载软件中...");
        progressDialog.setProgress(0);
        // Cancelling interrupts the task and sets isCancel so the copy loop stops at its next
        // chunk, then closes the splash.
        progressDialog.setButton2("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                }
                isCancel = true;
                LoadActivity.this.finish();
            }
        });
        // Not cancelable, so back cannot dismiss the dialog while the download keeps running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            URL url;
            int size = 0;
            int count = 0;
            try {
                try {
                    url = new URL(params[0]);
                    HttpURLConnection httpConnGet = (HttpURLConnection) url.openConnection();
                    httpConnGet.setRequestMethod("GET");
                    httpConnGet.setConnectTimeout(40000);
                    httpConnGet.setReadTimeout(40000);
                    httpConnGet.setRequestProperty("Accept", "*");

                    InputStream is = httpConnGet.getInputStream();
                    size = httpConnGet.getContentLength();
                    // The maximum is in KiB: a 5,242,880-byte body gives 5120, matching the count
                    // >> 10 values published below. An unknown length of -1 gives -1 >> 10 = -1.
                    progressDialog.setMax(size >> 10);

                    if (FileUtil.isHasSdcard()) {
                        // Required space is whole MiB plus one, so 5,242,880 bytes asks for 6.
                        // When that space is missing, or there is no SD card, the method returns
                        // with count still 0, so result stays null.
                        if (!FileUtil.isAvaiableSpace(httpConnGet.getContentLength() / 1024 / 1024 + 1)) {
                            if (size > 0 && count >= size) {
                                result = "sucess";
                            }
                            return result;
                        }
                    } else {
                        if (size > 0 && count >= size) {
                            result = "sucess";
                        }
                        return result;
                    }

                    File dirs = new File(AppConfig.DOWNLOAD_PATH);
                    if (!dirs.exists()) {
                        // Creates the download folder only when it is absent, before the file is
                        // opened for writing.
                        FileUtil.createSDDir("tielian/download");
                    }
                    File file = new File(AppConfig.DOWNLOAD_PATH, "tielian.apk");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so an earlier package is
                    // overwritten from byte 0.
                    OutputStream os = new FileOutputStream(file);
                    int len = 0;
                    byte[] arr = new byte[1024];
                    // Copies up to 1 KiB per read. It stops early when cancelled or when the file
                    // vanishes after the first chunk, and publishes the running total in KiB.
                    while ((len = is.read(arr)) != -1) {
                        if (isCancel) {
                            break;
                        }
                        if (count > 0 && !file.exists()) {
                            break;
                        }
                        os.write(arr, 0, len);
                        count += len;
                        publishProgress(count >> 10);
                    }
                    is.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Success means at least Content-Length bytes were written; an unknown length (-1
                // or 0) or a short read leaves result null. A return inside finally overrides any
                // earlier return from the try block.
                if (size > 0 && count >= size) {
                    result = "sucess";
                    return result;
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the bar is moved here rather than from doInBackground.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a full download closes the progress dialog and offers installation; any other
            // result titles it as failed. A cancelled
            // task never reaches here, because AsyncTask calls onCancelled instead.
            super.onPostExecute(result);
            // The literal "sucess" must match the spelling set in doInBackground exactly.
            if (result != null && result.equals("sucess")) {
                progressDialog.cancel();
                installDialog.show();
            } else {
                // A failed download says so; the dialog's button still closes the splash.
                progressDialog.setTitle("下载失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel drops a pending task, so it cannot start another screen after the splash is
        // destroyed.
        super.onDestroy();
        // The timer's thread ends with the splash.
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true, consuming the back key, while blockBack is set.
            return blockBack ? blockBack : super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // resultCode 1 from the permission screen closes the splash; any other result leaves
            // it running.
            if (resultCode == 1) {
                finish();
            }
        }
    }
}
