/*
 * Static editor helpers that share no state except lastClickTime, which isFastClick reads and
 * updates to throttle taps. The other helpers each work alone. One copies a content Uri into a
 * folder on external storage. One puts text on the clipboard and then speaks a confirmation,
 * followed by the text and its length, through SpeakServiceManager. One asks the remote
 * SpeakService whether it is speaking, and one counts lines around a cursor offset.
 */
package com.elvator.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import speech.remote.SpeakService;

import com.elvator.common.SystemUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorUtils {
    /**
     * Starts at -1000, so the very first call sees a gap of at least 1000 ms from any
     * elapsedRealtime value and is accepted.
     */
    static long lastClickTime = -1000;

    /**
     * True when called again within 500 ms of the last accepted call; the caller then ignores the
     * tap, so a double tap does not open a screen or a list twice.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        // Only accepted calls move the timestamp, so a stream of rejected taps does not stretch
        // the 500 ms window.
        lastClickTime = now;
        return false;
    }

    public static File copyUriToFile(Context context, Uri uri, String fileName) {
        FileOutputStream fos = null;
        InputStream fis = null;
        try {
            // The target folder sits at the external storage root, is named by a string resource,
            // and is created with its parents when absent; a file of the same name in it is
            // overwritten.
            File floder = new File(Environment.getExternalStorageDirectory(), context.getString(EditorStringIds.alert_notes_super_e));
            if (!floder.exists()) {
                floder.mkdirs();
            }
            File fileToWrite = new File(floder, fileName);
            // Opening the output stream creates or truncates the file first, so the exists/length
            // check that follows sees the new, empty file, and the stream is copied whole whatever
            // its available() reports.
            fos = new FileOutputStream(fileToWrite);
            fis = context.getContentResolver().openInputStream(uri);
            if(!fileToWrite.exists() || fileToWrite.length() == 0) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
            return fileToWrite;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any failure, including a Uri that cannot be opened or a write error, is printed and ends
        // here in null, after the finally block has closed both streams.
        return null;
    }

    public static void copyTextToClipboard(Context context, CharSequence text, boolean append) {
        String content = text.toString();
        // The append flag picks both the SystemUtils call and which confirmation string is spoken.
        if(append) {
            SystemUtils.copyToClipboard(content, context);
        } else {
            SystemUtils.setClipboardText(content, context);
        }
        // speakThen speaks the confirmation first; the callback then reads the text itself,
        // formatted into content_with_len together with its character count.
        SpeakServiceManager.getInstance().speakThen(
                context.getString(append ? EditorStringIds.append_copied : EditorStringIds.copied),
                () -> Fusion.syncTTS(context.getString(EditorStringIds.content_with_len, text, text.length())));
    }

    public static boolean isRemoteReady() {
        SpeakService remoteService = SpeakServiceManager.getInstance().getRemoteService();
        if (remoteService != null) {
            try {
                // The result is isSpeaking itself; when there is no remote service, or the call
                // throws RemoteException, the method falls through to true.
                return remoteService.isSpeaking();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // Returns the total number of lines and the 1-based number of the line containing pos.
    public static int[] getLineAndColumn(CharSequence text, int pos) {
        if (TextUtils.isEmpty(text)) {
            return new int[]{0, 0};
        }
        int line = 0;
        int col = 0;
        Matcher matcher = Pattern.compile("\n").matcher(text);
        while (matcher.find()) {
            line++;
            if (pos >= matcher.end()) {
                col = line;
            }
        }
        // A text ending in a newline adds no empty last line, so "ab\n" counts as 1 line.
        if (text.charAt(text.length() - 1) != '\n') {
            line++;
        }
        if (col == 0) {
            col = 1;
        } else {
            col++;
        }
        return new int[]{line, col};
    }
}
