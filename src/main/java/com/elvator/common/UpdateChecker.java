/*
 * Checks a server at most once a day for a newer build of the host app's package, asks the user to
 * upgrade, then downloads, verifies and installs the APK. checkForUpdate starts a CheckUpdateTask,
 * which posts device and version data, fills the version, size and MD5 fields from the JSON reply
 * and, if the build is newer, resolves downloadUrl with a second request. Its onPostExecute opens
 * DialogActivity with the prompt. startDownload reads downloadUrl, so it only works after a
 * successful check. DownloadTask reports back through downloadHandler, which announces progress,
 * checks the file against the stored size, MD5 and package name, and installs it.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvator.common.ApkParser.ApkInfo;
import com.elvator.common.ApkParser.Md5Utils;

import base.core.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UpdateChecker {
    private Activity activity;
    private String checkUrl = "https://update.example/market/checkupdate.do";
    /**
     * localVersionCode stays -1 until checkForUpdate reads the installed version code;
     * newVersionCode comes from the server reply.
     */
    private int localVersionCode = -1, newVersionCode;
    private String updateDesc, newVersion;
    private String downloadUrl, fileName;
    /**
     * fileMd5 and fileSize come from the server and are compared with the downloaded file when the
     * download completes.
     */
    private String fileMd5;
    private long fileSize;
    private String packageName;
    private SharedPreferences prefs;

    /**
     * The last-check time is kept in the default shared preferences under the key packageName +
     * "LastCheck".
     */
    public UpdateChecker(String fileName, String checkUrl, Activity parent) {
        packageName = parent.getPackageName();
        this.fileName = fileName;
        activity = parent;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Kept so that repeated checkForUpdate calls do not start a second task while one is still
     * pending or running.
     */
    private CheckUpdateTask checkTask = null;

    /**
     * The target is the cache directory under fileName, the same path the completion branch of
     * downloadHandler parses.
     */
    public void startDownload() {
        new DownloadTask(downloadUrl, activity.getCacheDir().getAbsolutePath(), fileName, downloadHandler).start();
        SpeakServiceManager.getInstance().speakAsync(activity.getString(StringResourceIds.start_download));
        downloadPercent = 0;
    }

    /**
     * A check runs only with a network and more than 86,400,000 ms (24 hours) since the stored
     * time. With no stored value lastCheck is 0, so the time test always passes.
     */
    public void checkForUpdate() {
        localVersionCode = SystemUtils.getVersionCode(activity, packageName);
        String strVal = prefs.getString(packageName + "LastCheck", null);
        long lastCheck = strVal == null ? 0 : Long.valueOf(strVal);
        if (CommonUtils.isNetworkAvailable(activity) &&
                System.currentTimeMillis() - lastCheck > 24 * 60 * 60 * 1000) {
            if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
                checkTask = new CheckUpdateTask();
                // Runs the task on a new cached thread pool rather than the shared default
                // executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    checkTask.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    checkTask.execute();
                }
            }
        }
    }

    /**
     * Sends data as a UTF-8 form body and returns the response body, or null for any status other
     * than 200. An IOException reaches the caller, and the connection is closed in finally either
     * way.
     */
    private static String postForm(String urlStr, String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) (new URL(urlStr).openConnection());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] outputByte = data.toString().getBytes("UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(outputByte);
        out.close();

        try {
            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line endings, so the lines are joined with no separator, which
                // is harmless for a JSON body.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                in.close();
                return builder.toString();
            } else {
                return null;
            }
        } finally {
            connection.disconnect();
        }
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            String imeiStr = DeviceInfo.getImei(activity);
            String macStr = SpeakServiceManager.getInstance().getUserName();
            try {
                // The app name is the last dotted segment of the package, so a.b.reader gives
                // reader.
                String app = packageName.substring(packageName.lastIndexOf(".") + 1);
                String version = SystemUtils.getVersionName(activity, packageName);
                String buildKey = CommonUtils.getDeviceId();
                String androidVersion = Build.VERSION.RELEASE;

                String req = "name=" + app + "&version=" + version + "&buildkey=" + buildKey
                        + "&androidversion=" + androidVersion + "&imei=" + imeiStr + "&mac=" + macStr;
                String response = (postForm(checkUrl, req));

                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    // A missing key makes a getter throw a JSONException, which the catch below
                    // turns into false.
                    if (json.getBoolean("success")) {
                        newVersion = json.getString("version");
                        newVersionCode = json.getInt("code");
                        updateDesc = json.getString("desc");
                        fileSize = json.getLong("size");
                        fileMd5 = json.getString("md5");
                        SpeakServiceManager.getInstance().removeExpiredUserKey(activity);
                        // The time is saved only after a successful reply, so a failed check is
                        // retried on the next call.
                        prefs.edit().putString(packageName + "LastCheck",
                                String.valueOf(System.currentTimeMillis())).commit();

                        if (newVersionCode > localVersionCode) {
                            // Waits up to 10 × 20 ms = 200 ms for the remote service to appear. If
                            // it is still null, the setting is read anyway.
                            for (int i = 10; i > 0 && SpeakServiceManager.getInstance().getRemoteService() == null; i--) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (SpeakServiceManager.getInstance().getBooleanSetting("AppUpdateWarnning", true)) {
                                req = "package=" + packageName + "&from=checkUpdate";
                                response = postForm("https://download.example:8080/MarketSite/getfullurl.do", req);
                                if (!TextUtils.isEmpty(response)) {
                                    json = new JSONObject(response);
                                    String filePath = json.getString("filePath"), mirror = json.getString("mirror");
                                    if (filePath != null && filePath.length() > 0) {
                                        // The path is form-encoded, so "apps/x y.apk" becomes
                                        // "apps%2Fx+y.apk" before the mirror prefix is added.
                                        downloadUrl = mirror + URLEncoder.encode(filePath, "utf-8");
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread and uses the fields set in doInBackground. The request code
            // 1000 identifies the reply in the activity's result handler.
            if (result) {
                Intent intent = new Intent(activity, DialogActivity.class);
                intent.putExtra(
                        "PromptString",
                        activity.getString(StringResourceIds.new_version_detecte) + newVersion + ",\n"
                                + updateDesc + activity.getString(StringResourceIds.are_you_sure_upgrade));
                activity.startActivityForResult(intent, 1000);
            }
        }
    }

    private int downloadPercent = 0;
    /**
     * True while a progress message is being spoken; cleared by the speech callback.
     */
    private boolean downloading = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds UpdateChecker, so it
     * must be built on a looper thread. DownloadTask sends what 2 with the percent in arg1, what 1
     * on completion, and what 3 with a reason string in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            File file;
            String path;
            ApkInfo info;
            switch (msg.what) {
                case 2: // 下载进度
                    downloadPercent = msg.arg1;
                    // Progress is spoken only after the previous announcement ends. Updates that
                    // arrive meanwhile only change downloadPercent: if 10, 20 and 30 come while
                    // "10" is playing, 20 and 30 are never spoken.
                    if (!downloading) {
                        downloading = true;
                        SpeakServiceManager.getInstance().speakThen(activity.getString(StringResourceIds.downloaded_persent, downloadPercent),
                                () -> downloading = false);
                    }
                    break;
                case 1: // 下载完成
                    file = new File(activity.getCacheDir(), fileName);
                    path = file.getAbsolutePath();
                    info = ApkInfo.parse(activity, path);
                    String parsedPackageName = info.getPackageName(),
                            parsedMd5 = Md5Utils.getFileMd5(path);
                    long parsedFileSize = info.getFileSize();

                    // All three checks must pass: size within 512 bytes, an exact MD5 match and
                    // the same package. For example, 1,000,000 from the server against 1,000,300
                    // parsed gives a difference of 300, which passes.
                    if (Math.abs(fileSize - parsedFileSize) < 512 && parsedMd5.equals(fileMd5) && packageName.equals(parsedPackageName)) {
                        SpeakServiceManager.getInstance().speakAsync(activity.getString(StringResourceIds.download_successful));
                        CommonUtils.installApk(activity, file);
                    } else {
                        SpeakServiceManager.getInstance().speak(activity.getString(StringResourceIds.download_failed_fi));
                        info.delete();
                    }
                    break;
                case 3: // 下载失败
                    // The reason string is shown in a long toast after the spoken failure message.
                    String reason = (String) msg.obj;
                    SpeakServiceManager.getInstance().speak(activity.getString(StringResourceIds.download_failed_pl));
                    Toast.makeText(activity, "Fail:" + reason, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
