/*
 * Helpers for turning a bitmap into Base64 text and for sending plain text through the system
 * share chooser. Checked IOExceptions are rethrown unchecked by sneakyThrow, and a failed share is
 * reported by speech.
 */
package com.elvator.rmbread.ocr.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareUtil {
    // 更改bitmap到字符串
    public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        // A null bitmap returns null without encoding.
        String result = null;
        ByteArrayOutputStream baos = null;

        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                // Quality 80 applies to lossy formats such as JPEG; PNG ignores it.
                bitmap.compress(format, 80, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // compressed bytes.
                result = Base64.encode(baos.toByteArray());
            } catch (IOException e) {
                throw sneakyThrow(e);
            } finally {
                // A second flush and close on a byte stream is harmless.
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
        }


        return result;
    }

    public static void shareText(Activity ctx, String str) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, str);
            intent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(intent, ctx.getString(R.string.string_select_share));
            ctx.startActivity(shareIntent);
        } catch (Exception e) {
            // Any exception, such as no activity able to handle the intent, is turned into a
            // spoken error instead of a crash.
            SpeakServiceManager.getInstance().speak(ctx.getString(R.string.string_select_share_error));
        }
    }

    // 不声明受检异常而直接重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked throwable is thrown without a throws
        // clause; the RuntimeException return type is never produced and only lets callers write
        // throw.
        throw (T) thrown;
    }
}
