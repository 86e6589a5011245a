package com.elvator.rmbread.ocr.share;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.elvator.support.Log;

/**
 * 媒体库 {@link ContentObserver} 子类，监听系统图片库变化。
 * <p>
 * 工作流程：系统媒体库内容变化
 * → 触发 {@link #onChange} → 调用 {@link PhotoStore#scanImagesAsync} 重新扫描图片。
 */
public class MediaObserver extends ContentObserver {
    /** 上下文，用于调用 {@link PhotoStore#scanImagesAsync}。 */
    private Context ctx;

    /** 扫描完成后的回调 Handler（可为 null）。 */
    private Handler hdl;

    /**
     * @param ctx  上下文
     * @param hdl  扫描完成后的回调 Handler，传 null 则仅静默刷新
     */
    public MediaObserver(Context ctx, Handler hdl) {
        // The handler passed to super chooses the thread for onChange. With null, onChange runs on
        // a binder thread.
        super(hdl);
        this.ctx = ctx;
        this.hdl = hdl;
    }

    /**
     * 静态注册方法 —— 创建 MediaObserver 并注册到媒体库的 ContentUri 上。
     *
     * @param ctx 上下文
     * @return 创建的 MediaObserver 实例
     */
    public static MediaObserver register(Context ctx) {
        // register passes a null handler, so rescans run silently and send no completion message.
        MediaObserver mo = new MediaObserver(ctx, null);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With notifyForDescendants true, changes reported on this URI or any child URI trigger
        // onChange.
        ctx.getContentResolver().registerContentObserver(uri, true, mo);
        return mo;
    }

    /**
     * 媒体库内容变化回调。
     * <p>
     * 调用 {@link PhotoStore#scanImagesAsync} 重新扫描图片，静默模式不弹出对话框。
     *
     * @param selfChange 内容变化是否由当前 ContentProvider 自身引起
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A change that arrives during a running scan is dropped by the scanning flag.
        Log.d("database is changed!------------------------------------------");

        /* 重新扫图片 */
        PhotoStore.scanImagesAsync(ctx, hdl, true);
    }
}
