/*
 * Static helpers that read and write OCR settings in the default SharedPreferences: the chosen
 * engine, the first-entry flag and disclaimer acceptance. It also offers a shared date format and
 * a byte-size formatter. Each write goes through apply(), which queues the change instead of
 * committing it before returning.
 */
package com.elvator.rmbread.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.rmbread.ocr.enumrate.EngineType;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

public class OcrSettings {
    private static final String KEY_DISCLAIMER = "DISCLAIMER";
    private static final String KEY_ENGINE_V2 = "ENGINE_SETTING_2020";
    private static final String KEY_FIRST_ENTRY = "first_entry";
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public interface SettingsMarker {
    }
    public static EngineType getEngineType(Context context){
        // The stored value is an EngineType ordinal written by setEngineType; anything 2 or above
        // is replaced by 0, so only the first two constants can come back.
        int i = getPreferences(context).getInt(KEY_ENGINE_V2, 0);
        if(i >= 2){
            i = 0;
        }
        return EngineType.values()[i];
    }
    public static String formatSize(long size){
        // Below 1000 the raw count is shown. The thresholds are decimal but the divisors are 1024
        // and 1,024,000, e.g. 1500 gives 1.46 printed as "1.5K", and 2,048,000 gives "2M".
        if(size < 1_000){
            return size + "B";
        }
        if(size < 1_000_000){
            return MessageFormat.format("{0,number,#.#K}", ((double)size / 1024));
        }
        return MessageFormat.format("{0,number,#.#M}", ((double)size / 1_024_000));
    }
    public static void setEngineType(Context context, EngineType type){
        getPreferences(context).edit().putInt(KEY_ENGINE_V2, type.ordinal()).apply();
    }

    public static void setFirstEntry(Context context, boolean value){
        getPreferences(context).edit().putBoolean(KEY_FIRST_ENTRY, value).apply();
    }

    public static int getVersion(Context context) {
        return 1;
    }

    public static void setDisclaimerAccepted(Context context, boolean accepted) {
        getPreferences(context).edit().putBoolean(KEY_DISCLAIMER, accepted).apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads true until setFirstEntry stores false.
     */
    public static boolean isFirstEntry(Context context){
        return getPreferences(context).getBoolean(KEY_FIRST_ENTRY, true);
    }

    public static boolean isDisclaimerAccepted(Context context) {
        // Reads false until setDisclaimerAccepted stores true.
        return getPreferences(context).getBoolean(KEY_DISCLAIMER, false);
    }
}
