package com.elvator.support.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvator.cloud.CloudServerStandIn;
import com.elvator.support.SupportTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AsyncDialogsTest extends SupportTest {
    private static final String CLIP_URL = "https://cloud.example:8080/cloudapi/api/cloud/addorupdateclip.do";
    private final CloudServerStandIn server = new CloudServerStandIn();
    /**
     * Callbacks append here, and the tests wait on its size because the callbacks run only after
     * the background work ends.
     */
    private final List<String> outcome = new ArrayList<>();
    private Activity activity;

    @Before
    public void startServer() throws IOException {
        server.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void taskResultDecidesAndProgressIsSpoken() throws Exception {
        // Holds doInBackground after setPercent(50) until the test releases it, so the dialog is
        // still showing when the percent is checked.
        CountDownLatch release = new CountDownLatch(1);
        AsyncTaskDialog.open(activity, "照片", "整理照片", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                dialog.setPercent(50);
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return -1;
                }
                return 200;
            }

            @Override
            public boolean onSuccess() {
                outcome.add("success");
                return false;
            }
        });
        AsyncTaskDialog dialog = latestDialog();
        assertTrue(spoke("正在整理照片"));
        // Gives the background thread time to reach setPercent(50) before the touch, so the
        // repeated announcement can carry the percent.
        Thread.sleep(50);
        idle();
        long t = SystemClock.uptimeMillis();
        // The test expects a touch on the dialog to repeat the progress with the percent appended.
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(spoke("正在整理照片，50%"));
        release.countDown();
        // Releasing the latch lets the task return 200, and the outcome is read only once the
        // dialog has closed.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(List.of("success"), outcome);
        assertTrue(spoke("整理照片成功"));

        AsyncTaskDialog.open(activity, "照片", "整理视频", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                return 500;
            }

            @Override
            public boolean onFail(int resultCode) {
                outcome.add("fail " + resultCode);
                return false;
            }
        });
        // No dialog reference is kept here, so the test waits on the second outcome entry instead.
        waitUntil(() -> outcome.size() == 2);
        assertEquals("fail 500", outcome.get(1));
        assertTrue(spoke("整理视频失败"));
    }

    private AsyncPostDialog.IAsyncPostTask clipTask() {
        return new AsyncPostDialog.IAsyncPostTask() {
            public int handleResponse(String body) {
                return com.alibaba.fastjson.JSON.parseObject(body, com.elvator.push.ApiResponse.class).getCode();
            }

            public boolean onSuccess() {
                outcome.add("success");
                return false;
            }

            public boolean onFail() {
                outcome.add("fail");
                return false;
            }
        };
    }

    @Test
    public void postSendsFormAndReplyCodeDecides() throws Exception {
        AsyncPostDialog post = new AsyncPostDialog(activity, null, "同步到云剪贴板");
        post.setHeader("content", "你好");
        post.setHeader("type", "CLIP");
        post.setHeader("token", "t1");
        post.request(CLIP_URL, clipTask());
        waitUntil(() -> outcome.size() == 1);
        assertEquals("你好", server.clips.values().iterator().next().content);
        assertTrue(spoke("同步到云剪贴板成功"));

        AsyncPostDialog refused = new AsyncPostDialog(activity, null, "更新");
        refused.setHeader("content", "你好");
        refused.request(CLIP_URL, clipTask());
        waitUntil(() -> outcome.size() == 2);
        assertEquals(List.of("success", "fail"), outcome);
        assertTrue(spoke("更新失败，网络请求失败"));
    }

    @Test
    public void uploadThenDownloadTheSameBytes() throws Exception {
        File file = new File(activity.getFilesDir(), "data.bin");
        byte[] data = new byte[3000];
        // Casting wraps every 256 values (300 becomes 44), so a shifted or cut-short copy fails
        // the byte comparison.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        AsyncUploadDialog up = new AsyncUploadDialog(activity, "便签", "便签云备份");
        up.setHeader("token", "t1");
        up.setHeader("type", "1");
        up.upload("https://cloud.example:8080/mcloud/apisync/backup.do", file, new AsyncUploadDialog.DefaultAsyncUploadTask());
        waitUntil(() -> spoke("便签云备份成功"));
        assertArrayEquals(data, server.backups.get(1).data);

        List<File> got = new ArrayList<>();
        AsyncDownloadDialog down = new AsyncDownloadDialog(activity, "便签", "恢复便签");
        down.setHeader("token", "t1");
        // Id 1 and token t1 match the stored backup, so restore.do returns its bytes.
        down.setHeader("id", "1");
        down.download("https://cloud.example:8080/mcloud/apisync/restore.do", "sync", new AsyncDownloadDialog.DefaultAsyncDownloadTask() {
            @Override
            public boolean onSuccess(File f) {
                got.add(f);
                return false;
            }
        });
        waitUntil(() -> spoke("恢复便签成功"));
        assertArrayEquals(data, Files.readAllBytes(got.get(0).toPath()));

        AsyncDownloadDialog missing = new AsyncDownloadDialog(activity, "便签", "恢复旧便签");
        missing.setHeader("token", "t1");
        missing.setHeader("id", "9");
        missing.download("https://cloud.example:8080/mcloud/apisync/restore.do", "sync", new AsyncDownloadDialog.DefaultAsyncDownloadTask());
        waitUntil(() -> spoke("恢复旧便签失败，网络请求失败"));
    }
}
