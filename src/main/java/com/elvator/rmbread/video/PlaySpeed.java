/*
 * Playback speed choices, each pairing a label string resource with a rate multiplier from 0.2 to
 * 3.0, where NORMAL is 1.0. The slow values are declared before the fast ones, so ordinal order
 * isn't speed order; for example SLOW_4 (0.2) comes before FAST_1 (1.5).
 */
package com.elvator.rmbread.video;

import com.elvator.rmbread.kc.R;

public enum PlaySpeed {
    NORMAL(R.string.string_play_speed_1, 1.0f),
    SLOW_1(R.string.string_play_speed_2, 0.8f),
    SLOW_2(R.string.string_play_speed_3, 0.6f),
    SLOW_3(R.string.string_play_speed_4, 0.4f),
    SLOW_4(R.string.string_play_speed_5, 0.2f),
    FAST_1(R.string.string_play_speed_6, 1.5f),
    FAST_2(R.string.string_play_speed_7, 2.0f),
    FAST_3(R.string.string_play_speed_8, 2.5f),
    FAST_4(R.string.string_play_speed_9, 3.0f);
    
    private final int stringResId;
	private final float speed;

	PlaySpeed(int stringResId, float speed) {
		this.stringResId = stringResId;
		this.speed = speed;
	}
	
	public int getStringResId() {
		return stringResId;
	}
	
	public float getSpeed() {
		return speed;
	}
}
