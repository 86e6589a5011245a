/*
 * Processes preview frames on the decoding thread, choosing per frame by the activity's mode
 * field. The choices are to read a barcode, name the colour, measure light, count bright pixels or
 * skip the frame. Each analysis reports back through activity.sendDecodeSucceeded with an integer
 * argument and may read or write shared activity fields such as menuEnabled, menuIndex and
 * restartDelay.
 */
package com.elvator.rmbread;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.elvator.common.CommonUtils;
import com.elvator.rmbread.kc.R;

import java.util.ArrayList;

final class DecodeHandler2 extends Handler {
	private final MultiFormatReader reader;
	private final CaptureActivity activity;
	private boolean running;
	/**
	 * -1 until the first light measurement, afterwards 0 to 10 from toLightLevel.
	 */
	private int lightLevel;

	private String measureLightLevel(int level) {
		return level == 0?this.activity.getString(R.string.string_very_much_black):this.activity.getString(R.string.string_light_level) + level;
	}

	private void dispatchFrame(byte[] frame, int width, int height) {
		Log.e("Util_", "[decode]=========width:" + width + " height:" + height); // 宽高
		int mode = this.activity.mode;
		// Modes 1 and 2 name the colour, 3 measures light, 4 counts bright pixels, and 5 and 6
		// read barcodes. Mode 7 only clears menuEnabled, and any other value does nothing.
		if (mode == 0){
			if (this.activity.menuEnabled) {
				this.ignoreFrameWithFlag(frame, width, height);
				this.activity.menuEnabled = false;
			} else {
				this.ignoreFrame(frame, width, height);
			}
		}else if (mode != 1 && mode != 2) {
			if (mode == 3) {
				this.measureLightLevel(frame, width, height);
			} else if (mode == 4) {
				this.adjustExposure(frame, width, height);
			} else if (mode == 5 || mode == 6) {
				this.decodeBarcode(frame, width, height, mode);
			} else if (mode == 7 && this.activity.menuEnabled) { // 启用菜单
				this.activity.menuEnabled = false;
			}
		} else {
			this.decodeColorName(frame, width, height);
		}
	}

	private void decodeBarcode(byte[] frame, int width, int height, int mode) {
		this.activity.onUserActivity();
		PlanarYUVLuminanceSource source = this.activity.getCameraManager().createLuminanceSource(frame, width, height);
		Result result = null;
		// 条码解码
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

			try {
				result = this.reader.decode(bitmap);
			} catch (NotFoundException e) {
			} finally {
				this.reader.reset();
			}
		}

		if (result != null) {
			String barcode = result.toString();
			String title;
			if ((title = MainActivity.helper.queryTitle(barcode)) != null) {
				if (mode == 6) {
					DMRMBApplication.getInstance().speak(this.activity.getString(R.string.string_barcode_to_1) + title);
				} else {
					DMRMBApplication.getInstance().speak("[p300]" + title);
				}
			} else {
				// In mode 6 an unknown barcode opens BarcodeNameCompose with request code 1 and
				// returns without calling sendDecodeSucceeded.
				if (mode == 6) {
					Intent intent;
					(intent = new Intent(this.activity, BarcodeNameCompose.class)).putExtra("barcode", barcode);
					this.activity.startActivityForResult(intent, 1);
					return;
				}

				DMRMBApplication.getInstance().speak(this.activity.getString(R.string.string_barcode_to_2));
			}

			this.activity.sendDecodeSucceeded(1000);
		} else {
			this.activity.sendDecodeSucceeded(0);
		}
	}

	/**
	 * Maps a 0..100 percent to 0..10: below 5 gives 0, otherwise it rounds up after subtracting 5.
	 * For example 5 gives 0, 6 and 15 give 1, 16 gives 2, and 100 gives 10.
	 */
	private int toLightLevel(int percent) {
		return percent < 5?0:(percent - 5 + 9) / 10;
	}

	private void decodeColorName(byte[] frame, int width, int height) {
		String colorName = ColorDetector.getInstance().detectColor(frame, width, height);
		DMRMBApplication.getInstance().speak(colorName);
		Toast.makeText(this.activity, colorName, Toast.LENGTH_SHORT).show();
		this.activity.sendDecodeSucceeded(2000);
	}

	// 统计接近白色的像素数，据此设置自动重启的间隔
	private void adjustExposure(byte[] frame, int width, int height) {
		int brightCount = 0;

		for(int row = 0; row != height; ++row) {
			for(int col = 0; col != width; ++col) {
				// Uses the same shift-based conversion as ColorDetector, but over the whole frame;
				// a pixel is bright only when all three channels exceed 250.
				if (row >= 0 && row <= height && col >= 0 && col <= width) {
					int y = frame[row * width + col * 1] & 255;
					int uvIndex = height * width + row / 2 * width + col / 2 * 2;
					int chroma1 = (frame[uvIndex] & 255) - 128;
					int chroma2 = (frame[uvIndex + 1] & 255) - 128;
					int red = Math.max(Math.min(y + chroma1 + (chroma1 >> 1) + (chroma1 >> 2) + (chroma1 >> 6), 255), 0);
					int green = Math.max(Math.min(y - (chroma1 >> 2) + (chroma1 >> 4) + (chroma1 >> 5) - (chroma2 >> 1) + (chroma2 >> 3) + (chroma2 >> 4) + (chroma2 >> 5), 255), 0);
					int blue = Math.max(Math.min(y + chroma2 + (chroma2 >> 2) + (chroma2 >> 3) + (chroma2 >> 5), 255), 0);
					if (Math.min(red, Math.min(green, blue)) > 250) {
						++brightCount;
					}
				}
			}
		}

		// More bright pixels give a shorter restartDelay, from 50 above 6400 pixels to 2000 at 900
		// or fewer, and the auto restart is rescheduled with it.
		if (brightCount > 6400) {
			this.activity.restartDelay = 50;
		} else if (brightCount > 2500) {
			this.activity.restartDelay = 1000;
		} else if (brightCount > 900) {
			this.activity.restartDelay = 1500;
		} else {
			this.activity.restartDelay = 2000;
		}

		this.activity.rescheduleAutoRestart();
		this.activity.sendDecodeSucceeded(1000);
	}

	private void measureLightLevel(byte[] frame, int width, int height) {
		double lightnessSum = 0.0D;

		for(int row = 0; row != height; ++row) {
			for(int col = 0; col != width; ++col) {
				if (row >= 0 && row <= height && col >= 0 && col <= width) {
					int y = frame[row * width + col * 1] & 255;
					int uvIndex = height * width + row / 2 * width + col / 2 * 2;
					int chroma1 = (frame[uvIndex] & 255) - 128;
					int chroma2 = (frame[uvIndex + 1] & 255) - 128;
					int red = Math.max(Math.min(y + chroma1 + (chroma1 >> 1) + (chroma1 >> 2) + (chroma1 >> 6), 255), 0);
					int green = Math.max(Math.min(y - (chroma1 >> 2) + (chroma1 >> 4) + (chroma1 >> 5) - (chroma2 >> 1) + (chroma2 >> 3) + (chroma2 >> 4) + (chroma2 >> 5), 255), 0);
					int blue = Math.max(Math.min(y + chroma2 + (chroma2 >> 2) + (chroma2 >> 3) + (chroma2 >> 5), 255), 0);
					int max = Math.max(red, Math.max(green, blue));
					int min = Math.min(red, Math.min(green, blue));
					// Lightness is the integer-halved sum of the largest and smallest channel,
					// scaled to 0..1 and averaged over all pixels into a percent. A uniform grey
					// of 128 gives 50 and then level 5.
					lightnessSum += (double)((float)((max + min) / 2) / 255.0F);
				}
			}
		}

		this.lightLevel = this.toLightLevel((int) (lightnessSum / (double) (width * height) * 100.0D));
		int menuIndex = this.activity.menuIndex;
		// While menuIndex is below 1 the reading is not spoken and menuIndex advances; later the
		// level is spoken and the result sent only after speech finishes.
		if (menuIndex < 1) {
			this.activity.menuIndex = menuIndex + 1;
			this.activity.sendDecodeSucceeded(1000);
		} else {
			DMRMBApplication.getInstance().speakWithCallback(this.measureLightLevel(this.lightLevel), new Runnable() {
				@Override
				public void run() {
					DecodeHandler2.this.activity.sendDecodeSucceeded(1000);
				}
			});
		}

		CommonUtils.logDebug("UtilDebug", "value:" + this.measureLightLevel(this.lightLevel));
	}

	private void ignoreFrameWithFlag(byte[] frame, int width, int height){

	}

	private void ignoreFrame(byte[] frame, int width, int height){

	}

	DecodeHandler2(CaptureActivity activity) {
		this.running = true;
		this.lightLevel = -1;
		new ArrayList<>();
		this.reader = new MultiFormatReader();
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		// Once quit has cleared running, later messages are ignored even if still queued; a decode
		// message carries the frame in obj and its width and height in arg1 and arg2.
		if (this.running) {
			switch (message.what) {
			case R.id.decode:
				this.dispatchFrame((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				this.running = false;
				Looper.myLooper().quit();
			}

		}
	}
}
