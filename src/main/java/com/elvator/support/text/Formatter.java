/*
 * Turns millisecond timestamps and byte counts into display text: the long date follows the
 * device's date settings, the short form uses a fixed pattern, and date-time and size go to
 * CommonUtils.
 */
package com.elvator.support.text;

import android.content.Context;

import com.elvator.common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for sizes, dates and times as the lists show and speak them.
 */
public class Formatter {
	public static String formatDate(Context context, long ms) {
		return android.text.format.DateFormat.getLongDateFormat(context).format(new Date(ms));
	}

	public static String formatDateTime(Context context, long ms) {
		return CommonUtils.formatDateTime(context, ms, true);
	}

	public static String formatShortDateTime(long ms) {
		// Each call builds a new SimpleDateFormat, a class that is not thread-safe. For example, 0
		// ms in a UTC time zone gives "1970-01-01 00:00".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
	}

	public static String formatSize(Context context, long bytes) {
		return CommonUtils.formatFileSize(context, bytes);
	}
}
