/*
 * Plays raw sound resources through one shared SoundPool with up to 10 streams. The pool's sample
 * IDs are cached per resource ID. The first play of a resource loads it and plays it when loading
 * completes. Later plays use the cached ID and run through an AsyncTask.
 */
package com.elvator.rmbread.ocr.share;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.SparseIntArray;

public class SoundPlayer {
	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray soundIds = new SparseIntArray();

	private static SoundPlayer instance;

	/**
	 * Only the context passed on the first call is kept; later contexts are ignored.
	 */
	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	public SoundPlayer(Context context) {
		this.context = context;
		// maxStreams=10, 允许多个音效同时播放
		this.soundPool = new SoundPool(10, android.media.AudioManager.STREAM_MUSIC, 0);
	}

	public void playSound(int resId) {
		playSoundWithVolume(resId, 1.0f, 1.0f);
	}

	public void playSoundWithVolume(int resId, final float leftVolume, final float rightVolume) {
		if (resId == 0) {
			return;
		}
		// SparseIntArray returns 0 for a missing key, so 0 means the resource has not been loaded
		// yet.
		int id = soundIds.get(resId);
		if (id != 0) {
			// 从缓存中直接播放
			new PlayTask(soundPool, id, leftVolume, rightVolume).execute();
		} else {
			// 异步加载并播放
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					if (sampleId != 0) {
						new PlayTask(soundPool, sampleId, leftVolume, rightVolume).execute();
					}
				}
			});
			soundIds.put(resId, soundPool.load(context, resId, 1));
		}
	}

	private static class PlayTask extends AsyncTask<Void, Integer, Boolean> {
		private SoundPool pool;
		private int soundId;
		private float leftVolume;
		private float rightVolume;

		public PlayTask(SoundPool pool, int soundId, float leftVolume, float rightVolume) {
			this.pool = pool;
			this.soundId = soundId;
			this.leftVolume = leftVolume;
			this.rightVolume = rightVolume;
		}

		@Override
		protected Boolean doInBackground(Void... nothings) {
			// Plays at priority 0, with no loop and normal rate; a stream ID of 0 means playback
			// failed.
			int streamId = this.pool.play(this.soundId, leftVolume, rightVolume, 0, 0, 1.0f);
			return streamId != 0;
		}
	}
}
