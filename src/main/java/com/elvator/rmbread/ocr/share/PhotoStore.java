package com.elvator.rmbread.ocr.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrFileItem;
import com.elvator.support.Fusion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统媒体库（MediaStore）图片查询工具类。
 * <p>
 * 功能一：一次性查询所有图片，返回 {@link List<OcrFileItem>}。
 * <br>
 * 功能二：按文件夹分类扫描图片，结果写入 {@link #imagesByFolder}。
 * <p>
 * <b>线程安全</b>：{@link #scanImagesAsync} 内部使用标志 {@code scanning} 防止并发扫描；
 * {@link #imagesByFolder} 在扫描线程完成前不安全读；
 * 扫描完成后通过 {@link Handler} 通知。
 */
public class PhotoStore {

    /** 日期格式化器：yyyy-MM-dd HH:mm:ss */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** 扫描得到的图片数据，key = 文件夹名，value = 该文件夹下的图片列表 */
    public static HashMap<String, List<OcrFileItem>> imagesByFolder;

    /** 防止并发扫描的标志位：true 表示当前正在扫描中 */
    private static boolean scanning = false;

    /** 扫描进行中到来的调用方，扫描完成时一并通知 */
    private static final List<Handler> waitingHandlers = new ArrayList<Handler>();

    /**
     * 查询系统媒体库中所有图片（按修改时间正序）。
     * <p>
     * 查询条件：MIME_TYPE 为 image/jpeg 或 image/png。
     * 每行记录为一个 {@link OcrFileItem}，包含路径、文件名和日期，大小记为 0。
     * <p>
     * 耗时操作，建议在子线程中调用。
     *
     * @param ctx 上下文
     * @return 图片列表（正序，第一张为最旧）
     */
    public static List<OcrFileItem> queryImages(Context ctx) {
        List<OcrFileItem> entries = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only JPEG and PNG rows are selected, ordered by DATE_MODIFIED ascending. The date stored
        // is DATE_ADDED, in seconds, and size is always 0.
        Cursor cur = ctx.getContentResolver().query(uri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED);
        // A null or empty cursor returns an empty list.
        if (cur == null || cur.getCount() == 0) {
            return entries;
        }
        while (cur.moveToNext()) {
            String path = cur.getString(
                    cur.getColumnIndex(MediaStore.Images.Media.DATA));
            String displayName = cur.getString(
                    cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String createDate = cur.getString(
                    cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            entries.add(new OcrFileItem(path, displayName, createDate, 0));
        }
        cur.close();
        return entries;
    }

    /**
     * 异步扫描图片并显示加载对话框。
     * <p>
     * 回调 handler.sendEmptyMessage(0) 表示扫描完成，调用方应在 handler.handleMessage() 中刷新 UI。
     * <p>
     * 若 imagesByFolder 已有数据且 handler 非空，直接发送完成消息，不弹出对话框。
     *
     * @param ctx    上下文
     * @param handler 扫描完成后的回调（完成时发送 sendEmptyMessage(0)）
     */
    public static void scanImages(Context ctx, final Handler handler) {
        // This is a non-silent scan. If results are already cached, only the completion message is
        // sent.
        scanImagesAsync(ctx, handler, false);
    }

    /**
     * 异步扫描图片。
     *
     * @param ctx       上下文
     * @param handler   扫描完成后的回调（完成时发送 sendEmptyMessage(0)）
     * @param silent    true 表示静默刷新（不显示加载对话框），false 表示需要时显示进度框
     */
    public static synchronized void scanImagesAsync(final Context ctx, final Handler handler, boolean silent) {
        /* 防止并发扫描 */
        if (scanning) {
            // A call made during a running scan is notified when that scan completes.
            if (handler != null && !waitingHandlers.contains(handler)) {
                waitingHandlers.add(handler);
            }
            return;
        }
        // The class lock covers this check-and-set. The worker thread clears the flag under the
        // same lock.
        scanning = true;

        ProgressDialog pd = null;
        if (!silent) {
            /* 已有扫描结果时直接通知完成 */
            if (imagesByFolder != null && imagesByFolder.size() > 0 && handler != null) {
                // Cached results are reused only in non-silent mode. Silent calls always rescan.
                scanning = false;
                handler.sendEmptyMessage(0);
                return;
            }
            pd = ProgressDialog.show(ctx, null,
                    ctx.getString(R.string.string_load_image));
        }

        // The map is replaced before the worker fills it, so readers during a scan see a partial
        // map.
        imagesByFolder = new HashMap<String, List<OcrFileItem>>();
        final ProgressDialog fpd = pd;

        /* 耗时操作放子线程，完成后通过 Handler 通知 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a plain thread. The completion message reaches the handler's own
                // Looper.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cur = ctx.getContentResolver().query(uri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                if (cur == null) {
                    // A null cursor clears the flag and sends the completion message.
                    if (fpd != null) {
                        fpd.cancel();
                    }
                    finishScan(handler);
                    return;
                }

                while (cur.moveToNext()) {
                    /* 通过路径获取父文件夹名作为分类键 */
                    String path = cur.getString(
                            cur.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Images are grouped by parent directory name. For example,
                    // /sdcard/DCIM/Camera/a.jpg goes under "Camera".
                    String folder = folderKeyOf(new File(path).getParentFile().getName());

                    String name = cur.getString(
                            cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String date = cur.getString(
                            cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    long size = cur.getLong(
                            cur.getColumnIndex(MediaStore.Images.Media.SIZE));

                    if (!imagesByFolder.containsKey(folder)) {
                        ArrayList<OcrFileItem> entries = new ArrayList<OcrFileItem>();
                        entries.add(new OcrFileItem(path, name, date, size));
                        imagesByFolder.put(folder, entries);
                    } else {
                        imagesByFolder.get(folder).add(
                                new OcrFileItem(path, name, date, size));
                    }
                }

                if (fpd != null) {
                    fpd.cancel();
                }
                finishScan(handler);
                cur.close();
            }
        }).start();
    }

    private static void finishScan(Handler handler) {
        synchronized (PhotoStore.class) {
            scanning = false;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            for (Handler h : waitingHandlers) {
                if (h != handler) {
                    h.sendEmptyMessage(0);
                }
            }
            waitingHandlers.clear();
        }
    }

    /**
     * 将文件夹名规范为统一键（空串转为 "Empty"）。
     *
     * @param name 原始文件夹名
     * @return 规范化后的键
     */
    private static String folderKeyOf(String name) {
        // An empty or null folder name maps to the "Empty" key.
        return Fusion.isEmpty(name) ? "Empty" : name;
    }
}
