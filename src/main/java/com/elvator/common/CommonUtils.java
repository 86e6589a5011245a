package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {
	private final static String deviceModel;

	public static Context appContext;
	/** 记录全局长手势超时（单位：毫秒） */
	public static int longGestureDuration = 500;
	/** 判定为点按的最大偏移（单位：像素） */
	public static int smallMoveThreshold;
	/** 判定为纵向滑动的最短距离（单位：像素） */
	public static int largeMoveThreshold;
	/** 横向扫屏时纵向允许的最大偏移（单位：像素） */
	public static int swipeMinLength;
	/** 纵向扫屏时横向允许的最大偏移（单位：像素）*/
	public static int swipeMaxLength;
	/** 横向扫屏的最短距离（单位：像素） */
	public static int swipeThresholdX;

	/** 屏幕高度的2/5 */
	public static int halfScreenHeight;

	/** 手势首尾两点的时间差，用于判定是否长按 */
	public static long timeSpan;

	/**
	 * 初始化函数
	 * @param ctx - 全局Context
	 */
	public static void init(Context ctx) {
		appContext = ctx;

		SystemUtils.emptyHook(appContext);
	}

	public interface Marker {
	}

	public static String getLetterOrdinal(Context ctx, char chr) {
		if (chr < 'a' || chr > 'z') {
			if (chr < 'A' || chr > 'Z') {
				return "";
			} else {
				return ctx.getString(StringResourceIds.letters_index_w, chr - 'A' + 1);
			}
		} else {
			return ctx.getString(StringResourceIds.letters_index_w, chr - 'a' + 1);
		}
	}

	public static String describeChar(Context ctx, char chr, boolean bPrefix,
			boolean nej, boolean bChinese) {
		String[] symDesc = {ctx.getString(StringResourceIds.comma), ctx.getString(StringResourceIds.question_mark_1), ctx.getString(StringResourceIds.underline), ctx.getString(StringResourceIds.space),
				ctx.getString(StringResourceIds.exclamation_mark), ctx.getString(StringResourceIds.dot), "@", ctx.getString(StringResourceIds.percent_sign), ctx.getString(StringResourceIds.colon),
				ctx.getString(StringResourceIds.closing_parenthesis), ctx.getString(StringResourceIds.next_page), ctx.getString(StringResourceIds.opening_parenthesis),ctx.getString(StringResourceIds.star),
				ctx.getString(StringResourceIds.double_quotes), ctx.getString(StringResourceIds.convert), ctx.getString(StringResourceIds.single_dan_quot) , ctx.getString(StringResourceIds.pound_no), ctx.getString(StringResourceIds.open_brace),
				ctx.getString(StringResourceIds.closing_bracket), ctx.getString(StringResourceIds.rmb_symbol), ctx.getString(StringResourceIds.dont)};

		String[] asciab = {ctx.getString(StringResourceIds.plus), ctx.getString(StringResourceIds.right_slash), ctx.getString(StringResourceIds.vertical_bar), ctx.getString(StringResourceIds.ampersand),
				ctx.getString(StringResourceIds.equal_sign), ctx.getString(StringResourceIds.or), ctx.getString(StringResourceIds.not_sign), ctx.getString(StringResourceIds.short_horizontal),  ctx.getString(StringResourceIds.semicolon),
				ctx.getString(StringResourceIds.right_bracket), ctx.getString(StringResourceIds.previous_page), ctx.getString(StringResourceIds.left_bracket), ctx.getString(StringResourceIds.left_angle_bracket_1),
				ctx.getString(StringResourceIds.dollar_sign), ctx.getString(StringResourceIds.convert), ctx.getString(StringResourceIds.left_slash), ctx.getString(StringResourceIds.right_angle_bracket)};

		String[] fullWidths = {ctx.getString(StringResourceIds.comma), ctx.getString(StringResourceIds.question_mark_1), ctx.getString(StringResourceIds.underline),
				ctx.getString(StringResourceIds.space), ctx.getString(StringResourceIds.exclamation_mark), ctx.getString(StringResourceIds.period), "@", ctx.getString(StringResourceIds.percent_sign),
				ctx.getString(StringResourceIds.colon),  ctx.getString(StringResourceIds.closing_parenthesis), ctx.getString(StringResourceIds.next_page), ctx.getString(StringResourceIds.opening_parenthesis),
				ctx.getString(StringResourceIds.star), ctx.getString(StringResourceIds.open_double_quotati), ctx.getString(StringResourceIds.convert), ctx.getString(StringResourceIds.right_double_quotat),
				ctx.getString(StringResourceIds.pound_no), ctx.getString(StringResourceIds.left_single_dan), ctx.getString(StringResourceIds.right_single_dan), ctx.getString(StringResourceIds.left_bracket), ctx.getString(StringResourceIds.right_bracket)};

		String[] fulls = {ctx.getString(StringResourceIds.plus), ctx.getString(StringResourceIds.multiplication_sign), ctx.getString(StringResourceIds.dont),
				ctx.getString(StringResourceIds.ampersand), ctx.getString(StringResourceIds.equal_sign), ctx.getString(StringResourceIds.diverter), ctx.getString(StringResourceIds.not_sign),
				 ctx.getString(StringResourceIds.bar), ctx.getString(StringResourceIds.semicolon),
				ctx.getString(StringResourceIds.closing_bracket), ctx.getString(StringResourceIds.previous_page), ctx.getString(StringResourceIds.open_brace),
				ctx.getString(StringResourceIds.left_book_name), ctx.getString(StringResourceIds.rmb_symbol),ctx.getString(StringResourceIds.convert), ctx.getString(StringResourceIds.left_slash),
				ctx.getString(StringResourceIds.right_shumin), ctx.getString(StringResourceIds.ellipsis), ctx.getString(StringResourceIds.dash)};

		String[] signbols = { ctx.getString(StringResourceIds.copyright_symbol), ctx.getString(StringResourceIds.registered_trademar), ctx.getString(StringResourceIds.euro_symbol),
				ctx.getString(StringResourceIds.common_currency_sym), ctx.getString(StringResourceIds.trademark_symbols), ctx.getString(StringResourceIds.thousand_semicolon),
				ctx.getString(StringResourceIds.line_feed), ctx.getString(StringResourceIds.yen), ctx.getString(StringResourceIds.non_symbolic),
				ctx.getString(StringResourceIds.break_vertical_bar), ctx.getString(StringResourceIds.micro_symbol), ctx.getString(StringResourceIds.approx),
				ctx.getString(StringResourceIds.not_equal_to), ctx.getString(StringResourceIds.currency_symbol), ctx.getString(StringResourceIds.section_symbol),
				ctx.getString(StringResourceIds.up_arrow), ctx.getString(StringResourceIds.left_arrow), ctx.getString(StringResourceIds.dot_2)};

		String[] cavs = { ctx.getString(StringResourceIds.copyright_symbol), ctx.getString(StringResourceIds.registered_trademar), ctx.getString(StringResourceIds.euro_symbol),
				ctx.getString(StringResourceIds.common_currency_sym), ctx.getString(StringResourceIds.trademark_symbols), ctx.getString(StringResourceIds.thousand_semicolon),
				ctx.getString(StringResourceIds.english_1), ctx.getString(StringResourceIds.enterkey), ctx.getString(StringResourceIds.convert),
				ctx.getString(StringResourceIds.line_feed), ctx.getString(StringResourceIds.delete),
				ctx.getString(StringResourceIds.search), ctx.getString(StringResourceIds.send), ctx.getString(StringResourceIds.move_left),
				ctx.getString(StringResourceIds.move_right), ctx.getString(StringResourceIds.expression_input)};

		String[] chSignbols = {ctx.getString(StringResourceIds.right_angle_left_do), ctx.getString(StringResourceIds.right_right_double), ctx.getString(StringResourceIds.left_hexagon_parent),
				ctx.getString(StringResourceIds.right_hexagon_paren), ctx.getString(StringResourceIds.white_square_left_p), ctx.getString(StringResourceIds.white_square_right), ctx.getString(StringResourceIds.left_angle_bracket),
				ctx.getString(StringResourceIds.right_angle_bracket_1), ctx.getString(StringResourceIds.left_pointing_doubl), ctx.getString(StringResourceIds.right_pointed_doubl),
				ctx.getString(StringResourceIds.left_pointing_singl), ctx.getString(StringResourceIds.right_pointed_singl), ctx.getString(StringResourceIds.reversed_sigh),
				ctx.getString(StringResourceIds.question_mark), ctx.getString(StringResourceIds.accent), ctx.getString(StringResourceIds.acute), ctx.getString(StringResourceIds.full_width_quotatio),
				ctx.getString(StringResourceIds.fullwidth_apostroph), ctx.getString(StringResourceIds.pound_sign), ctx.getString(StringResourceIds.cent_symbol), ctx.getString(StringResourceIds.thai_baht),
				ctx.getString(StringResourceIds.wrong_number), ctx.getString(StringResourceIds.scale), ctx.getString(StringResourceIds.milligrams), ctx.getString(StringResourceIds.kilograms),
				ctx.getString(StringResourceIds.millimeters), ctx.getString(StringResourceIds.cm), ctx.getString(StringResourceIds.kilometers), ctx.getString(StringResourceIds.square_meter), "cc",
				ctx.getString(StringResourceIds.mill), ctx.getString(StringResourceIds.short_dash), ctx.getString(StringResourceIds.square_root), ctx.getString(StringResourceIds.fahrenheit) };

		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (true) {
			if (chr >= 'a' && chr <= 'z') {
				if (bPrefix) {
					builder.append(ctx.getString(StringResourceIds.lowercase)).append(chr).append(nej ? getLetterOrdinal(ctx, chr) : "");
				} else {
					builder.append(chr);
				}
				break;
			}
			if (chr >= 'A' && chr <= 'Z') {
				if (bPrefix) {
					builder.append(ctx.getString(StringResourceIds.upper_case)).append(chr).append(nej ? getLetterOrdinal(ctx, chr) : "");
				} else {
					builder.append(chr);
				}
				break;
			}

			i = 0;
			while (i < asciiPunctuation.length) {
				if (asciiPunctuation[i].charAt(0) == chr) {
					if(bChinese)
					{
						builder.append(symDesc[i]);
					}
					else
					{
						builder.append(chr);
					}
					break;
				} 			
		        i++;
		   }
		   
		   if(i < asciiPunctuation.length) break;
		   
		   i = 0;
		   while(i < asciiSymbols.length)
		   {
				if (asciiSymbols[i].charAt(0) == chr) {
					
					if(bChinese)
					{
						builder.append(asciab[i]);
					}
					else
					{
						builder.append(chr);
					}
					break;
				} 
			
		        i++;
			}

		   if(i < asciiSymbols.length) break;

		   i = 0;
			while (i < fullWidthPunctuation.length) {
				if (fullWidthPunctuation[i].charAt(0) == chr) {
					if (bChinese) {
						builder.append(ctx.getString(StringResourceIds.chinese)).append(fullWidths[i]);
					} else {
						builder.append(chr);
					}
					break;
				}
				i++;
			}

			if(i < fullWidthPunctuation.length) break;
			
			i = 0;
			while(i < fullWidthSymbols.length)
			{
				if (fullWidthSymbols[i].charAt(0) == chr) {

					if(bChinese)
					{
						builder.append(ctx.getString(StringResourceIds.chinese)).append(fulls[i]);
					}
					else
					{
						builder.append(chr);
					}
					break;
				} 
			
		        i++;
			}

			if(i < fullWidthSymbols.length) break;

			i = 0;
			while(i < specialSymbols.length)
			{
				if (specialSymbols[i].charAt(0) == chr) {

					builder.append(signbols[i]);

					break;
				} 
			
		        i++;
			}

			if(i < specialSymbols.length) break;
			
			i = 0;
			while(i < bracketSymbols.length)
			{
				if (bracketSymbols[i].charAt(0) == chr) {

					builder.append(chSignbols[i]);

					break;
				} 
			
		        i++;
			}

			if(i < bracketSymbols.length) break;
			
			i = 0;
			while(i < controlChars.length)
			{
				if(controlChars[i].charAt(0) == chr)
				{
					builder.append(cavs[i]);
					break;
				}
				
				i++;
			}

			if(i < controlChars.length) break;
		   
		   // 只有数字原样返回，其余未知字符返回null
		   if (chr >= '0' && chr <= '9') {
			   builder.append(chr);
			   break;
		   }
		   return null;
		}

		return builder.toString();
	}
	
	public static String describeCharSafe(Context ctx, char chr) {
		String str = describeChar(ctx, chr, false, false, true);
		return str != null ? str : ("" + chr);
	}

	public static String describeCharSpoken(Context ctx, char chr) {
		String str = describeChar(ctx, chr, true, false, true);
		return str != null ? str : ("" + chr);
	}

	public static String describeString(Context ctx, String content) {
		StringBuilder builder = new StringBuilder();
		int nEnd = content.length();
		int i = 0;
		while (true) {
			if (i >= nEnd) {
				break;
			}
			builder.append(describeCharSpoken(ctx, content.charAt(i)));
			i++;
		}
		return builder.toString();
	}

	public static int classifyGesture(List<TouchPoint> tracePoints,
			List<TouchPoint> tp2) {
		return classifyGesture(tracePoints, tp2, false);
	}

	public static int classifyGesture(List<TouchPoint> tracePoints,
			List<TouchPoint> tp2, boolean bEdge) {
		int count = tracePoints.size();
		if (count < 2) {
			return 0;
		}

		if (tp2 != null && tp2.size() != 0) {
			timeSpan = tracePoints.get(count - 1).getTime() - tracePoints.get(0).getTime();

			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = 0;
			int maxY = 0;
			int minEX = Integer.MAX_VALUE;
			int minEY = Integer.MAX_VALUE;
			int maxEX = 0;
			int maxEY = 0;

			for (TouchPoint tp : tracePoints) {
				if (tp.getX() < minX) {
					minX = tp.getX();
				}
				if (tp.getY() < minY) {
					minY = tp.getY();
				}
				if (tp.getX() > maxX) {
					maxX = tp.getX();
				}
				if (tp.getY() > maxY) {
					maxY = tp.getY();
				}
			}

			for (TouchPoint tp : tp2) {
				if (tp.getX() < minEX) {
					minEX = tp.getX();
				}
				if (tp.getY() < minEY) {
					minEY = tp.getY();
				}
				if (tp.getX() > maxEX) {
					maxEX = tp.getX();
				}
				if (tp.getY() > maxEY) {
					maxEY = tp.getY();
				}
			}

			// 长/短按手势
			if (maxX - minX < smallMoveThreshold
					&& maxY - minY < smallMoveThreshold
					&& maxEX - minEX < smallMoveThreshold
					&& maxEY - minEY < smallMoveThreshold) {
				if (timeSpan > longGestureDuration) {
					return 268;
				} else {
					return 266;
				}
			}

			TouchPoint fp0 = tracePoints.get(0);
			TouchPoint lp0 = tracePoints.get(tracePoints.size() - 1);
			TouchPoint fp1 = tp2.get(0);
			TouchPoint lp1 = tp2.get(tp2.size() - 1);

			// 横向滑动手势
			if (maxX - minX > swipeThresholdX
					&& maxEX - minEX > swipeThresholdX
					&& (maxY - minY < maxX - minX)
					&& (maxEY - minEY < maxEX - minEX)) {
				if (lp0.getX() > fp0.getX() && lp1.getX() > fp1.getX()) {
					return 262;
				} else if (lp0.getX() < fp0.getX() && lp1.getX() < fp1.getX()) {
					return 263;
				}
			}

			// 纵向滑动手势

			if (maxY - minY > largeMoveThreshold
					&& maxEY - minEY > largeMoveThreshold
					&& maxX - minX < 150 && maxEX - minEX < 150) {
				if (lp0.getY() > fp0.getY() && lp1.getY() > fp1.getY()) {
					return 265;
				} else if (lp0.getY() < fp0.getY() && lp1.getY() < fp1.getY()) {
					return 264;
				}
			}
		} else {
			long startTime = tracePoints.get(0).getTime();
			long endTime = tracePoints.get(count - 1).getTime();

			timeSpan = endTime - startTime;

			int startX = tracePoints.get(0).getX();
			int endX = tracePoints.get(count - 1).getX();
			int startY = tracePoints.get(0).getY();
			int endY = tracePoints.get(count - 1).getY();

			int minX = Integer.MAX_VALUE;
			int maxX = 0;
			int minY = Integer.MAX_VALUE;
			int maxY = 0;

			for (int i = 0; i < count; ++i) {
				TouchPoint tp = tracePoints.get(i);
				minX = Math.min(tp.getX(), minX);
				maxX = Math.max(tp.getX(), maxX);
				minY = Math.min(tp.getY(), minY);
				maxY = Math.max(tp.getY(), maxY);
			}

			if (timeSpan > longGestureDuration) {		// 长手势
				int nEdge = Math.min(80, SpeakServiceManager.getInstance()
						.getScreenWidth() / 6);
				if (maxY - minY < smallMoveThreshold && maxX - minX < smallMoveThreshold
						&& minX > nEdge
						&& maxX < SpeakServiceManager.getInstance().getScreenWidth()
								- nEdge) {
					return 267;
				} else {
					return 0;
				}
			} else {	// 短手势
				if (maxY - minY < swipeMinLength && maxX - minX > swipeThresholdX && count >= 4) { // 横向扫
					if (startX < endX) { // 右侧扫
						return 257;
					} else { // 左侧扫
						return 258;
					}
				} else
				if (maxY - minY > largeMoveThreshold && maxX - minX < swipeMaxLength && count >= 4) { // 纵向扫
					if (startY < endY) {
						return 260;
					} else {
						return 259;
					}
				} else
				if(maxY - minY < smallMoveThreshold && maxX - minX < smallMoveThreshold && (!bEdge || minY < halfScreenHeight))
				{
					return 261;
				}
			}
		}
		return 0;
	}

	public static void initScreenMetrics(int screenWidth, int screenHeight) {
		swipeThresholdX = Math.min(1*screenWidth/3, 320);	// 相对屏幕宽度
		largeMoveThreshold = Math.min(1*screenHeight/3, 533);	// 相对屏幕高度

		smallMoveThreshold = Math.min(screenWidth/12, 40);	// 单边最大偏移量
		swipeMinLength = Math.min(1*screenWidth/3, 320);	// 相对屏幕宽度
		swipeMaxLength = Math.min(1*screenWidth/3, 320);	// 相对屏幕宽度
		halfScreenHeight = screenHeight*2/5;
		int nSecondThird = screenHeight/3;
	}

	public static void initDisplay(TouchFormActivity ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SpeakServiceManager.getInstance().setScreenSize(dm.widthPixels, dm.heightPixels);
		initScreenMetrics(dm.widthPixels, dm.heightPixels);

		TouchFormActivity.mIsB5530 = getDeviceId().startsWith("samsung_GT-B5330_");
	}

	public static boolean isSpecialDevice() {
		return deviceModel != null
				&& (deviceModel.startsWith("ElvaTor_DM20")
				|| deviceModel.startsWith("ElvaTor_MIWANG")
				|| isKnownDevice());
	}

	public static boolean isKnownDevice()
	{
		return "elvator_DMZX-AL30_DMZX-AL30".equals(deviceModel) || "MEFERI_ME40K_ME40K_ROW".equals(deviceModel);
	}

	public static String formatDurationMs(Context ctx, int dura) {
		StringBuilder builder = new StringBuilder();
		int hr = dura/(1000*60*60);
		if(hr > 0) {
			builder.append(hr).append(ctx.getString(StringResourceIds.hours));
		}

		dura -= hr*(1000*60*60);
		int mt = dura/(1000*60);
		if(mt < 10 && hr > 0)
		{
			builder.append(ctx.getString(StringResourceIds.zero));
		}

		builder.append(mt).append(ctx.getString(StringResourceIds.min));
		dura -= mt*(1000*60);
		int sec = dura/(1000);
		if(sec < 10)
		{
			builder.append(ctx.getString(StringResourceIds.zero));
		}
		builder.append(sec).append(ctx.getString(StringResourceIds.seconds));

		return builder.toString();
	}

	public static String formatTime(Context ctx, int hh, int mm, int ss, boolean closeDate, boolean speak) {
		StringBuilder builder = new StringBuilder();
		boolean bAM = false;

		boolean enLocal = TextUtils.equals(ctx.getResources().getConfiguration().locale.getLanguage(), "en");

		if(enLocal) {
			bAM = hh < 12;

			if(speak) {
				builder.append("[n2]");
			}
		}else if(!DateFormat.is24HourFormat(ctx)){
			// 时段按24小时制的原始小时判断
			int hour24 = hh;
			if(hh <= 12) // 上午
			{
				bAM = true;
			}
			else
			{	// 转换化为12小时
				hh = hh-12;
			}

			if(speak) {
				builder.append("[n2]");
			}

			if (hour24 < 6) {
				builder.append(ctx.getString(StringResourceIds.early_morning));
			} else if (hour24 < 12) {
				builder.append(ctx.getString(StringResourceIds.morning));
			} else if (hour24 < 18) {
				builder.append(ctx.getString(StringResourceIds.afternoon));
			} else {
				builder.append(ctx.getString(StringResourceIds.at_night));
			}
		}

		if(enLocal){
			builder.append((!DateFormat.is24HourFormat(ctx) && hh > 12 ? hh - 12 : hh) + ":" + (mm < 10 ? "0" : "") + mm);
			if(closeDate) {
				builder.append(":" + (ss < 10 ? "0" : "") + ss);
			}
		}else{
			if(mm == 0) {
				builder.append(hh + ctx.getString(StringResourceIds.dot_1));
			} else {
				builder.append(hh + ctx.getString(StringResourceIds.hour_point) + mm + ctx.getString(StringResourceIds.min));
			}

			if(closeDate) {
				builder.append(ss + ctx.getString(StringResourceIds.seconds));
			}
		}

		if(enLocal) {
			if(!DateFormat.is24HourFormat(ctx)) {
				builder.append(bAM?"AM":"PM");
			}
		}

		return builder.toString();
	}

	public static String formatFileSize(Context ctx, long alSize) {
		StringBuilder builder = new StringBuilder();
		if (alSize < 1024) {
			builder.append("[n2]").append(alSize).append(ctx.getString(StringResourceIds.bytes));
		} else if (alSize < 1024 * 1024) {
			builder.append("[n2]").append(String.format("%.2fK", (float) (alSize / 1024.0)));
		} else if (alSize < 1024 * 1024 * 1024){
			builder.append("[n2]").append(String.format(ctx.getString(StringResourceIds.f_megabytes),
					(float) (alSize / 1024 / 1024.0)));
		} else {
			builder.append("[n2]").append(String.format("%.2fG", (float) (alSize / 1024 / 1024 / 1024.0)));
		}

		return builder.toString();
	}

	public static void installApk(Context ctx, File apkFile) {
		if(Build.VERSION.SDK_INT < 24){
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(it);
				return;
			} catch (Throwable localThrowable1) {
				localThrowable1.printStackTrace();
			}
		}

		{
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				String authority = ctx.getPackageName() + ".fileprovider";
				Uri uri = FileProvider.getUriForFile(ctx, authority, apkFile);
				it.setDataAndType(uri, "application/vnd.android.package-archive");
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(it);
				return;
			} catch (Throwable localThrowable1) {
				localThrowable1.printStackTrace();
			}
		}

		{
			try{
				String authority = ctx.getPackageName() + ".fileprovider";
				Uri uri = FileProvider.getUriForFile(ctx, authority, apkFile);
				String ACTION_INSTALL_PACKAGE = (String)Intent.class.getDeclaredField("ACTION_INSTALL_PACKAGES").get(null);
				Intent intent = new Intent(ACTION_INSTALL_PACKAGE).setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				return;
			} catch (Throwable localThrowable2) {
				localThrowable2.printStackTrace();
			}
		}

		{
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(it);
			} catch (Throwable localThrowable2) {
				localThrowable2.printStackTrace();
			}
		}
	}

	public static String getDeviceId() {
		return deviceModel;
	}

	static
	{
		String deviceID = Build.MANUFACTURER;
		deviceID = deviceID + "_" + Build.MODEL;
		deviceID = deviceID + "_" + Build.PRODUCT;

		deviceModel =deviceID;
	}


	public static String[] asciiPunctuation = {",","?","_"," ","!",".","@","%",":",")","N","(","*","\"","S","\'","#","{","}","\u00A5","`" };
	public static String[] asciiSymbols = {"+","\\","|","&","=","^","~","-",";","]","N","[","<","$","S","/",">"};
	public static String[] fullWidthPunctuation = {"，","？","_","　","！","。","＠","％","：","）","N","（","＊","“","S","”","＃","‘","’","【","】"};
	public static String[] fullWidthSymbols = {"＋","×","、","＆","＝","÷","～","－","；","｝","N","｛","《","￥","S","／","》","……","——"};
	public static String[] specialSymbols = {"©","®","€","¤" ,"™" ,"‰","\n", "¥", "¬", "¦" ,"µ" ,"≈" ,"≠", "¤" ,"§","↑" ,"←" ,"·"};
	public static String[] controlChars = {"©","®","€","¤" ,"™" ,"‰","\u0007","\b","\t","\n","\u0010","\u0011","\u0012","\u0013","\u0014","\u0015"};
	public static String[] bracketSymbols = {"『","』","〔","〕","〖","〗","〈","〉","«","»","‹","›","¡","¿","`","´","＂","＇","£","¢","฿","✘","∷",
			"㎎","㎏","㎜","㎝","㎞","㎡","㏄","㏕","–","√","℉"};

	private static String trustedKeyHex = "9e09be9979a3eb52368a3a206a82df42cc02973dc5" +
			"16a30be275710c0e13176e2d22cf85e4aac84203c18495c06ad0ee70764ccd421ca" +
			"f44d00c9db7ce7b5321c3f61ecce7ef6e0da9ef02bb1dbadde8541ac2aeef111d03" +
			"fc9da1ae40437f382dbd49167ffa1e7468686d56fe0748f510c3ae4cb08c4741dd2" +
			"59a4c1392885d58c8161cd95adbda867e6357990837c9ec7e7a740dc2b19e556a30" +
			"d105dc11eeba15844f887b0433e04852bbcb8129ac56cd5441b9ecf9e509a9fe4f2" +
			"fbd62b30b6af05a866ecd6f2b2ebe3d2268d1cf559abb1ef25c300ef8bf3b069d13" +
			"a09603689cbe2f32471274155246d57364460b227f582e0bcb89ce678bb1cf87a7c9";

	private static boolean matchesTrustedKey(PublicKey key) {
		if (key != null) {
			return key.toString().contains(trustedKeyHex);
		}
		return false;
	}

	public static boolean isSignedByTrustedKey(Context ctx, String packageName) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			int i = 0;
			int length = signatures.length;

			while (i < length) {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(bais);
				PublicKey key = cert.getPublicKey();
				if (matchesTrustedKey(key)) {
					return true;
				}
				i += 1;
			}
			
			return false;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		} catch (CertificateException e) {
			return false;
		}
	}
	
	public static boolean isPackageInstalled(Context ctx, String packageName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static File getAppDataDir(Context ctx) {
        return support.storage.util.StorageUtils.getAppDataDir(ctx);
	}
	
	public static String formatDateTime(Context context, long dateTime, boolean bSpeecht) {
		Date date = new Date(dateTime);
	    Calendar calendar = Calendar.getInstance();
    	Calendar calendarStartOfTempDay = Calendar.getInstance();
    	
    	calendarStartOfTempDay.setTime(date);
	    
	    if(DateUtils.isToday(dateTime)) {
	    	return formatTime(context, calendarStartOfTempDay.get(Calendar.HOUR_OF_DAY), calendarStartOfTempDay.get(Calendar.MINUTE), calendarStartOfTempDay.get(Calendar.SECOND), true, bSpeecht);
	    }else{
	    	if(date.getYear() == calendar.get(Calendar.YEAR) - 1900){
	    		SimpleDateFormat format = new SimpleDateFormat(context.getString(StringResourceIds.m_month_d_h_point_m));
		    	return format.format(date);
	    	}else{
	    		SimpleDateFormat format = new SimpleDateFormat(context.getString(StringResourceIds.mm_dd_yyyy));
		    	return format.format(date);
	    	}
	    }
	}

	public static String formatMonthDayTime(Context context, long dateTime) {
		Date date = new Date(dateTime);
		return new SimpleDateFormat(context.getString(StringResourceIds.mm_month_dd_hh_poin)).format(date);
	}
	
	public static boolean isNetworkAvailable(Context activity) 
	{
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) 
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
        if (networkInfo != null) 
        { 
        	// 判断当前网络是否可用
            return networkInfo.isAvailable();
        } 
         
        return false;
    }

	
	public static void moveCursorToEnd(EditText et) {
		if (et != null) {
			int length = et.getText().length();
			if (length > 0) {
				et.setSelection(length, length);
			}
		}
	}
	
	public static void playTickEffect(Context context) {
		SpeakServiceManager.getInstance().setOptionFlag(SystemUtils.VibrationEffect.EFFECT_TICK, true);
	}
	
	public static boolean isAccessibilityServiceEnabled(Context context) {
		String settingValue = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return settingValue != null && settingValue.contains("com.elvator.phoneapp");
	}

	public static String detectFileEncoding(File file) {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));

			byte[] buf = new byte[64];
			int nRead = bis.read(buf, 0, buf.length);

			if (nRead >= 3 && buf[0] == (byte) 0xef && buf[1] == (byte) 0xbb && buf[2] == (byte) 0xbf) {
				return "UTF-8";
			} else if (nRead >= 2 && ((buf[0] == (byte) 0xff && buf[1] == (byte) 0xfe) || (buf[0] == (byte) 0xfe && buf[1] == (byte) 0xff))) {
				return "utf-16";
			} else {
				while (nRead > 3) {
					int i = 0;
					// 是否遇到过UTF-8多字节序列
					boolean bAllAsciiOrUTF8 = false;
					while (i < nRead - 3) {
						if ((buf[i] & 0x80) == 0) {    //0xxxxxxx
							i++;
							continue;
						} else if ((buf[i] & 0xF0) == 0xE0 && (buf[i + 1] & 0xC0) == 0x80 && (buf[i + 2] & 0xC0) == 0x80) { //1110xxxx 10xxxxxx 10xxxxxx
							i += 3;
						} else if ((buf[i] & 0xE0) == 0xC0 && (buf[i + 1] & 0xC0) == 0x80) { //110xxxxx 10xxxxxx
							i += 2;
						} else {
							break;
						}
						bAllAsciiOrUTF8 = true;
					}
					if (bAllAsciiOrUTF8) {
						if (i >= nRead - 3) {
							return "utf-8";
						} else {
							break;
						}
					}
					nRead = bis.read(buf, 0, buf.length);
				}

				return "gb2312";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "utf-8";
	}

	public static void logDebug(String tag, String text) {
		Log.d(tag, text);
	}


	public static boolean callPhone(Activity activity, Context context, String callee, int requestCode) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyMgr.getSimState();
		if(simState == TelephonyManager.SIM_STATE_READY || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
			try{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callee));
				if(requestCode >= 0)
				{
					activity.startActivityForResult(intent, requestCode);
				}
				else
				{
					activity.startActivity(intent);
				}
				return true;
			}catch(Exception e) {
				e.printStackTrace();
				SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.phone_call_error));
			}

			SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.phone_card_network));
			return false;
		}else{
			switch(simState){
				case TelephonyManager.SIM_STATE_ABSENT:
					SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.no_sim_card_found));
					Toast.makeText(appContext, context.getString(StringResourceIds.cellphone_card_not), Toast.LENGTH_SHORT).show();
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.need_to_enter_pin_o));
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.need_to_enter_puk_c));
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					SpeakServiceManager.getInstance().speakAsync(context.getString(StringResourceIds.phone_card_network));
					break;
				default:
					break;
			}
			return false;
		}
	}
}
