/*
 * Names the dominant colour in the centre of a preview frame. Each pixel of a central square is
 * converted from YUV to RGB with shift-based fixed-point arithmetic, then to hue, saturation and
 * value. The pixel is counted under the first ColorRange containing it, and the range with the
 * highest count gives the returned string. The single shared instance reuses one count array,
 * hence the synchronized method.
 */
package com.elvator.rmbread;

import com.elvator.rmbread.kc.R;

import java.util.Arrays;

public class ColorDetector {
	private static final ColorDetector instance = new ColorDetector();
	private final ColorDetector.ColorRange[] colorRanges;
	private final int[] colorCounts;

	private ColorDetector() {
		this.colorRanges = ColorRange.values();
		this.colorCounts = new int[this.colorRanges.length];
	}

	public static final ColorDetector getInstance() {
		return instance;
	}

	// 统计画面中央区域各像素的颜色，返回出现最多的颜色名称
	public synchronized String detectColor(byte[] data, int width, int height) {
		int[] counts = this.colorCounts;
		Arrays.fill(counts, 0);
		// The box side is a fifth of the shorter edge, centred: for 640x480 it is 96, left 272 and
		// top 192. The inclusive bounds below then take rows 192 to 288 and columns 272 to 368.
		int boxHeight = Math.min(width, height) / 5;
		int boxWidth = Math.min(width, height) / 5;
		int left = width / 2 - boxWidth / 2;
		int top = height / 2 - boxHeight / 2;

		for (int row = 0; row != height; row++) {
			for (int col = 0; col != width; col++) {
				if (row >= top && row <= top + boxHeight && col >= left && col <= left + boxWidth) {
					int y = data[row * width + col * 1] & 255;
					int frameSize = height * width;
					// Chroma follows the width*height luma plane as interleaved byte pairs, one
					// pair per 2x2 block. Pixel row 3, column 5 of a 640-wide frame reads offset
					// frameSize + 640 + 4.
					int chroma1 = (data[row / 2 * width + frameSize + col / 2 * 2] & 255) - 128;
					int chroma2 = (data[frameSize + row / 2 * width + col / 2 * 2 + 1] & 255) - 128;
					// Each coefficient is a sum of shifts, e.g. 1 + 1/2 + 1/4 + 1/64 ≈ 1.77 on
					// chroma1 for red; every channel is clamped to 0..255.
					int red = Math.max(Math.min(y + chroma1 + (chroma1 >> 1) + (chroma1 >> 2) + (chroma1 >> 6), 255), 0);
					int green = Math.max(Math.min(y - (chroma1 >> 2) + (chroma1 >> 4) + (chroma1 >> 5) - (chroma2 >> 1) + (chroma2 >> 3) + (chroma2 >> 4) + (chroma2 >> 5), 255), 0);
					int blue = Math.max(Math.min(y + chroma2 + (chroma2 >> 2) + (chroma2 >> 3) + (chroma2 >> 5), 255), 0);
					float r = (float)red / 255.0F;
					float g = (float)green / 255.0F;
					float b = (float)blue / 255.0F;
					float max = Math.max(r, Math.max(g, b));
					float min = Math.min(r, Math.min(g, b));
					float hue = 0.0F;
					float saturation = max == 0.0F?0.0F:1.0F - min / max;
					if (max != min) {
						if (max == r && g >= b) {
							hue = (g - b) / (max - min) * 60.0F;
						} else if (max == r && g < b) {
							hue = (g - b) / (max - min) * 60.0F + 360.0F;
						} else if (max == g) {
							hue = (b - r) / (max - min) * 60.0F + 120.0F;
						} else if (max == b) {
							hue = (r - g) / (max - min) * 60.0F + 240.0F;
						}
					}

					float value = max * 100.0F;
					saturation = 100.0F * saturation;

					// Ranges are tried in declaration order, so BLACK, GREY and WHITE, which span
					// every hue, win first. Pure red (hue 0, saturation 100, value 100) fails
					// those three and lands in RED.
					for(int k = 0; k < this.colorRanges.length; ++k) {
						if (this.colorRanges[k].contains((int)hue, (int)saturation, (int)value)) {
							++this.colorCounts[k];
							break;
						}
					}
				}
			}
		}

		// Ties keep the earlier range because only a strictly larger count replaces best; with
		// nothing counted the result is BLACK.
		int best = 0;
		for(int k = 1; k < this.colorRanges.length; ++k) {
			if (this.colorCounts[k] > this.colorCounts[best]) {
				best = k;
			}
		}

		return DMRMBApplication.getInstance().getString(this.colorRanges[best].nameResId);
	}

	private static enum ColorRange {
		BLACK(R.string.black, 0, 360, 0, 100, 0, 25),
		GREY(R.string.grey, 0, 360, 0, 10, 26, 90),
		WHITE(R.string.white, 0, 360, 0, 10, 91, 100),
		RED(R.string.red, 0, 25, 11, 100, 26, 100),
		ORANGE(R.string.orange, 26, 50, 11, 100, 26, 100),
		YELLOW(R.string.yellow, 51, 70, 11, 100, 26, 100),
		GREEN(R.string.green, 71, 100, 11, 100, 26, 100),
		CYAN(R.string.cyan, 101, 180, 11, 100, 26, 100),
		BLUE(R.string.blue, 181, 270, 11, 100, 26, 100),
		VIOLET(R.string.violet, 271, 320, 11, 100, 26, 100),
		PINK(R.string.pink, 321, 335, 11, 100, 26, 100),
		BRICKRED(R.string.bricjred, 336, 345, 11, 100, 26, 100),
		MAGENTA(R.string.meagenta, 346, 360, 11, 100, 26, 100);

		final int hueMin;
		final int hueMax;
		final int saturationMin;
		final int saturationMax;
		final int valueMin;
		final int valueMax;
		final int nameResId;

		private ColorRange(int nameResId, int hueMin, int hueMax, int saturationMin, int saturationMax, int valueMin, int valueMax) {
			this.nameResId = nameResId;
			this.hueMin = hueMin;
			this.hueMax = hueMax;
			this.saturationMin = saturationMin;
			this.saturationMax = saturationMax;
			this.valueMin = valueMin;
			this.valueMax = valueMax;
		}

		public boolean contains(int hue, int saturation, int value) {
			return this.hueMax >= hue && hue >= this.hueMin && this.saturationMax >= saturation && saturation >= this.saturationMin && this.valueMax >= value && value >= this.valueMin;
		}
	}
}
