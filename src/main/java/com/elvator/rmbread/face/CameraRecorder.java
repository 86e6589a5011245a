/*
 * Runs one shared camera for a spoken-feedback capture screen, using the legacy
 * android.hardware.Camera API: it opens the device, sets picture and preview sizes, takes photos
 * and records video. Photos come back through pictureCallback, which restarts the preview and then
 * rotates, compresses and saves the image on a background task before notifying
 * completionListener. Video is recorded as numbered segment files, one per start or resume, and
 * pause stops the current segment. mergeVideos joins the segments into one MP4, either for
 * stopRecording or as a temp file. startPreview is the only place that sets context, so it must
 * run after openCamera and before any method that speaks a string resource.
 */
package com.elvator.rmbread.face;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.coremedia.iso.boxes.Container;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.enumrate.ModelCameraDuration;
import com.elvator.rmbread.video.VideoUtils;
import com.elvator.support.Fusion;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraRecorder {
	private Context context;

	private static CameraRecorder instance;
	private Camera camera;
	
	// 播放拍照音效
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

	    //快门按下的回调，在这里我们可以设置类似播放“咔嚓”声之类的操作。默认的就是咔嚓。
	    public void onShutter() {
	    }
	};
	
	// 保存压缩图片
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

	    //对jpeg图像数据的回调,最重要的一个回调
	    public void onPictureTaken(byte[] data, Camera camera) {
			// The camera halts its preview after a capture, so it is restarted here and previewing
			// set again, or takePicture would become a no-op.
			CameraRecorder.this.camera.startPreview();
			previewing = true;
			
			Fusion.syncForceTTS(context.getString(R.string.string_camera_ok));
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, halving the memory of the decoded
			// full-size JPEG.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0 ,data.length ,opts);
			
			// Rotation, compression and saving run off the main thread; onPostExecute reports back
			// on the main thread.
			AsyncTask<Bitmap, Void, Void> compressTask = new AsyncTask<Bitmap, Void, Void>() {
					
				@Override
				protected Void doInBackground(Bitmap... params) {
					Bitmap originBitmap = params[0];
					Matrix matrix = new Matrix();
		            // Front-camera images are flipped so the saved photo matches the mirrored
		            // preview.
		            boolean mirror = cameraFacing == CameraInfo.CAMERA_FACING_FRONT;
		            int dgree = 90;
		            Bitmap rotatedBitmap = originBitmap;
					// Only a non-landscape UI needs a change; a landscape bitmap (width > height)
					// is turned 90° about its centre, e.g. 1920x1080 becomes 1080x1920.
					if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
						if(originBitmap.getWidth() > originBitmap.getHeight()){
					        matrix.setRotate(dgree, originBitmap.getWidth() / 2, originBitmap.getHeight() / 2);
				            if (mirror) {
								// After a 90° turn, flipping the y axis gives the same result as a
								// horizontal mirror applied before the turn.
								matrix.postScale(1, -1);
							}
				            rotatedBitmap = Bitmap.createBitmap(originBitmap, 0,
				            		0, originBitmap.getWidth(), originBitmap.getHeight(),
				                    matrix, true);	
						}else if(mirror){
							// The bitmap is already portrait here, so a front-camera image is only
							// mirrored left to right.
							matrix.postScale(-1, 1);
				            rotatedBitmap = Bitmap.createBitmap(originBitmap, 0,
				            		0, originBitmap.getWidth(), originBitmap.getHeight(),
				                    matrix, true);
						}
					}
					// createBitmap returns a new bitmap when a matrix is applied, so the source is
					// recycled and the new one carried forward.
					if (rotatedBitmap != originBitmap) {
						originBitmap.recycle();
						originBitmap = rotatedBitmap;
					}
			          
			        // compressBitmap returns its argument unchanged for high quality, hence the
			        // identity check before recycling.
			        Bitmap theBitmap = compressBitmap(originBitmap);
			        MediaFileUtil.savePhotoFile(context, theBitmap, faceInfo);
			          
			        if (originBitmap != theBitmap) {
			        	originBitmap.recycle();
					}
			        theBitmap.recycle();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(completionListener != null){
						completionListener.complete();
					}
				}
			};
			// On API 11 and later execute() runs tasks one after another, so the thread pool lets
			// several captures be processed at once.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				compressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
			} else {
				compressTask.execute(bitmap);
			}
	    }
	};
	/**
	 * Notified after startPreview and after each saved photo.
	 */
	private CompleteCallback completionListener;
	
	/**
	 * Set only once the preview is running; takePicture and startVideo do nothing while it is
	 * false.
	 */
	private boolean previewing = false;
	/**
	 * Also passed as the camera id to Camera.open and used as the key for the per-facing size
	 * preferences.
	 */
	private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
	private int pictureWidth;
	int pictureHeight;
	private Parameters parameters;
	private String faceInfo;
	/**
	 * Time of the last accepted toggleVideo call, used for its two-second debounce.
	 */
	private long lastActionTime = 0;
	
	private MediaRecorder recorder;
	private String videoPath;
	private boolean paused;
	private boolean recording;
	/**
	 * Milliseconds recorded in finished segments; the running segment is added by getElapsedTime
	 * and pauseVideo.
	 */
	private long elapsedDuration;
	private long segmentStartTime;
	/**
	 * Segment files in recording order; mergeVideos appends their tracks in this order.
	 */
	private final List<File> segments = new ArrayList<File>();
	
	private CameraRecorder(){
	}
	
	/**
	 * Applies the quality preference by a JPEG round trip: high keeps the bitmap, middle
	 * re-encodes at 50 and any other value at 20, then decodes the bytes back into a new bitmap.
	 */
	private Bitmap compressBitmap(Bitmap theBitmap) {
		String quality = FacePrefs.getPictureQuality(context);
		if(DMRMBApplication.getInstance().getString(R.string.quality_high).equals(quality)){
			return theBitmap;
		}
		int compressQuality;
		if(DMRMBApplication.getInstance().getString(R.string.quality_middle).equals(quality)){
			compressQuality = 50;
		}else{
			compressQuality = 20;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		theBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
		byte[] theBytes = baos.toByteArray();
		theBitmap = BitmapFactory.decodeByteArray(theBytes, 0, theBytes.length);		
		return theBitmap;
	}

	/**
	 * Picks the preview size closest to the screen among those of the wanted shape: ratio 0 means
	 * 16:9, 1 means 4:3.
	 */
	private Size choosePreviewSize(Context context, Camera.Parameters p, final int ratio) {
		// Reads the raw comma-separated list of "WxH" entries from the parameter string, trying
		// the plural key first.
		String previewSizeValueString = p.get("preview-size-values");
		if (previewSizeValueString == null) {
		  previewSizeValueString = p.get("preview-size-value");
		}
		// With no list at all, the screen size itself is returned.
		Size defaultSize = camera.new Size(getDisplayMetrics2(context).widthPixels, getDisplayMetrics2(context).heightPixels);
		if (previewSizeValueString == null) {
			return defaultSize;
		}
		int maxWidth = 0;
		int maxHeight = 0;
		// smallest distance from the screen size found so far
		int dimen = Integer.MAX_VALUE;

		// Entries without an 'x' or with non-numeric parts are skipped.
		for (String previewSize : previewSizeValueString.split(",")) {
			previewSize = previewSize.trim();
			int dimPosition = previewSize.indexOf('x');
			if (dimPosition == -1) {
				continue;
			}
			int newWidth;
			int newHeight;
			int newDimen;
			try {
				newWidth = Integer.parseInt(previewSize.substring(0, dimPosition));
				newHeight = Integer.parseInt(previewSize.substring(dimPosition + 1));
			} catch (NumberFormatException nfe) {
				continue;
			}

			Point defaultPoint = new Point(getDisplayMetrics2(context).widthPixels, getDisplayMetrics2(context).heightPixels);
			// Distance is the sum of width and height differences; on a 1280x720 screen, 1920x1080
			// scores 640 + 360 = 1000 and 1280x720 scores 0.
			newDimen = Math.abs(newWidth - defaultPoint.x) + Math.abs(newHeight - defaultPoint.y);
			if (newDimen == dimen) {
				maxWidth = newWidth;
				maxHeight = newHeight;
				break;
			}

			if (newDimen < dimen) {
				boolean ok = false;
				// Ratios are compared by cross-multiplying, so 1280x720 passes as 16:9 because
				// 1280*9 == 720*16.
				if (ratio == 0) {
					if (newWidth * 9 == newHeight * 16) {
						ok = true;
					}
				} else if (ratio == 1) {
					if (newWidth * 3 == newHeight * 4) {
						ok = true;
					}
				}
				if (ok) {
					maxWidth = newWidth;
					maxHeight = newHeight;
					dimen = newDimen;
				}
			}
		}

		// When no entry has the wanted shape the result is null.
		if (maxWidth <= 0 || maxHeight <= 0) {
			return null;
		}

		Size newSize = camera.new Size(maxWidth, maxHeight);
		return newSize;
	}
	
	/**
	 * Returns the largest-area size that is exactly 16:9 or 4:3, or null when none is.
	 */
	@SuppressWarnings("rawtypes")
	private Camera.Size chooseBestPictureSize(List<Camera.Size> sizes) {
		Camera.Size bestSize = null;
		for (Camera.Size size : sizes) {
			int width = size.width;
			int height = size.height;
			boolean ok = false;
			if (width * 9 == height * 16) {
				ok = true;
			} else if (height * 4 == width * 3) {
				ok = true;
			}
			if (ok) {
				if (bestSize == null
						|| (long) (width * height) > bestSize.width * bestSize.height) {
					bestSize = size;
				}
			}
		}
		return bestSize;
	}
	
	/**
	 * Starts one new segment; called by startVideo and resumeVideo after their spoken prompt.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void startRecording(SurfaceHolder holder) {
		try {
			// A recorder kept from a paused segment is reset to its idle state and reused.
			if (recorder == null) {
				recorder = new MediaRecorder();
			} else {
				recorder.reset();
			}
			// The camera must be unlocked before MediaRecorder can take it over.
			camera.unlock();
			recorder.setCamera(camera);

			// Sources must be set before the output format, and encoders after it, or
			// MediaRecorder throws.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setAudioEncodingBitRate(128000);
			recorder.setAudioSamplingRate(44100);
			recorder.setAudioChannels(2);

			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

			// The hint is written into the file only in a non-landscape UI, using entry 2 for the
			// back camera and 3 for the front.
			if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				int[] duration = ModelCameraDuration.getPreviewDuration();
				if(cameraFacing == CameraInfo.CAMERA_FACING_BACK){
					recorder.setOrientationHint(duration[2]);
				}else{
					recorder.setOrientationHint(duration[3]);
				}
			}
			
			// Video is always 1280x720 at 4,096,000 bit/s, whatever picture size was chosen.
			recorder.setVideoEncodingBitRate(4096000);	
			recorder.setVideoSize(1280, 720);

			// Named from the current count, so a failed start leaves the count and the name
			// unchanged for the next try.
			File segmentFile = createSegmentFile();

			recorder.setOutputFile(segmentFile.getPath());
			recorder.setPreviewDisplay(holder.getSurface());

			recorder.prepare();
			recorder.start();

			recording = true;
			paused = false;
			segmentStartTime = SystemClock.elapsedRealtime();
			// A segment is listed only after start() succeeds.
			segments.add(segmentFile);
			
		} catch (Exception e) {
			// On failure the recorder is reset and the camera relocked so the app can use it again
			// for preview and photos.
			if (recorder != null) {
				recorder.reset();
			}
			try {
				camera.lock();
			} catch (RuntimeException le) {
				le.printStackTrace();
			}
			SpeakServiceManager.getInstance().speakAsync(
					context.getString(R.string.string_camera_video_fail));
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized lazy singleton; the instance is never cleared.
	 */
	public synchronized static CameraRecorder getInstance(){
		if(instance == null){
			instance = new CameraRecorder();
		}
		return instance;
	}
	
	private File createSegmentFile() {
		File tempDir = new File(MediaFileUtil.getVideoTempDir());
		tempDir.mkdirs();
		// Segments are named 0.dmmp4, 1.dmmp4 and so on in the temp directory.
		int segmentIndex = segments.size();
		return new File(tempDir, segmentIndex + ".dmmp4");
	}
	
	@SuppressWarnings("deprecation")
	protected DisplayMetrics getDisplayMetrics2(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		return context.getResources().getDisplayMetrics();
	}
	
	/**
	 * Concatenates the video and audio tracks of all segments, in order, into one MP4 at path.
	 * On an error the file at path is deleted, and path is returned either way.
	 */
	public String mergeVideos(String path) {
		long start = System.currentTimeMillis();

		List<Movie> paths = new ArrayList<Movie>();
		try {
			for (int i = 0; i < segments.size(); i++) {
				if (segments == null || segments.get(i) == null) {
					continue;
				}
				Log.e("Util_", "=====paths.get(i):" + segments.get(i));
				paths.add(MovieCreator.build(segments.get(i).getAbsolutePath()));
			}
			List<Track> videoTracks = new ArrayList<Track>();
			List<Track> sounTracks = new ArrayList<Track>();

			// Tracks are grouped by handler type, so all video tracks and all audio tracks are
			// each appended into one continuous track.
			for (Movie m : paths) {
				for (Track t : m.getTracks()) {
					if ("vide".equals(t.getHandler())) {
						videoTracks.add(t);
					}
					if ("soun".equals(t.getHandler())) {
						sounTracks.add(t);
					}
				}

			}

			Movie res = new Movie();

			if (videoTracks.size() > 0) {
				res.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}
			if (sounTracks.size() > 0) {
				res.addTrack(new AppendTrack(sounTracks.toArray(new Track[sounTracks.size()])));
			}

			Container out = new DefaultMp4Builder().build(res);

			FileChannel fc = new RandomAccessFile(String.format(path), "rw").getChannel();
			out.writeContainer(fc);
			fc.close();
		} catch (Exception e) {
			e.printStackTrace();
			new File(path).delete();
		}
		Log.e("Util_", "merge use time:" + (System.currentTimeMillis() - start));
		return path;

	}
	
	/**
	 * After release, previewing is false and camera is null, so a new openCamera and startPreview
	 * are needed.
	 */
	public void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	public void setCameraFacing(int cameraFacing) {
		this.cameraFacing = cameraFacing;
	}

	/**
	 * Sets pictureWidth and pictureHeight from the stored "WxH" preference for the current facing,
	 * computing and storing it first when none exists.
	 */
	public void applyPictureSize(Camera.Parameters params) {
		String prevSize;
		if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
			prevSize = FacePrefs.getBackPictureSize(context);
		}else {
			prevSize = FacePrefs.getFrontPictureSize(context);
		}
		if (Fusion.isEmpty(prevSize)) {
			List<Size> pictureSizes = params.getSupportedPictureSizes();
			// With no supported picture sizes the preview size is used and nothing is stored.
			if (pictureSizes == null || pictureSizes.size() == 0) {
				pictureWidth = params.getPreviewSize().width;
				pictureHeight = params.getPreviewSize().height;
				return;
			}
			
			Map<Integer, List<String>> sizes;
			if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
				sizes = FacePrefs.getBackAllSizes(context);
			}else {
				sizes = FacePrefs.getFrontAllSizes(context);
			}
			// The list of offered sizes is built only when none is stored yet for this facing.
			if(Fusion.isEmpty(sizes)){
				Map<Integer, List<String>> stringListMap = new HashMap<Integer, List<String>>();
				List<String> sList = new ArrayList<String>();
				for (Size size : pictureSizes) {
					int width = size.width;
					int height = size.height;
					boolean ok = false;
					// Offered sizes must be larger than 800x600 in both dimensions and exactly
					// 16:9 or 4:3.
					if (width >800 && height > 600) {
						if (width * 9 == height * 16) {
							ok = true;
						} else if (height * 4 == width * 3) {
							ok = true;
						}
						if (ok) {
							sList.add(size.width+"x"+size.height);
						}
					}
				}
				stringListMap.put(cameraFacing, sList);
				if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
					FacePrefs.setBackAllSizes(context, stringListMap);
				}else {
					FacePrefs.setFrontAllSizes(context, stringListMap);
				}
			}
			
			// If no size is 16:9 or 4:3, this is null: the first listed size is taken then.
			Camera.Size bestSize = (Size) chooseBestPictureSize(pictureSizes);
			if (bestSize == null) bestSize = pictureSizes.get(0);
			pictureWidth = bestSize.width;
			pictureHeight = bestSize.height;

			if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
				// Stored so later calls take the else branch and parse it.
				FacePrefs.setBackPictureSize(context, pictureWidth + "x" + pictureHeight);
			}else {
				FacePrefs.setFrontPictureSize(context, pictureWidth + "x" + pictureHeight);
			}
		} else {
			// A stored value such as "1920x1080" gives width 1920 and height 1080.
			String[] pix = prevSize.split("x");
			pictureWidth = Integer.parseInt(pix[0]);
			pictureHeight = Integer.parseInt(pix[1]);
		}
	}

	/**
	 * Starts a fresh recording only while previewing: old segments are deleted, the timer is
	 * zeroed and recording begins after the start prompt has been spoken.
	 */
	public void startVideo(final SurfaceHolder holder) {
		if (previewing && camera != null) {
			videoPath = MediaFileUtil.createVideoFile();
			paused = false;
			elapsedDuration = 0;
			for (File segment : segments) {
				segment.delete();
			}
			segments.clear();
			SpeakServiceManager.getInstance().speakThen(
					context.getString(R.string.string_camera_begin_video),
					()->startRecording(holder));
		}
	}

	public void startPreview(SurfaceHolder holder, Context context){
		this.context = context;
		Log.d("OCR", "Enter into this doStartPreview and this model:"+Build.MODEL);
		// Calling this while previewing stops the preview and returns, so the completion listener
		// is not notified on that path; the next call starts it again.
		if(previewing){
			camera.stopPreview();
			previewing = false;
			return;
		}
		
		if(camera != null){
			parameters = camera.getParameters();

			if(parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
				parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.set("jpeg-quality", 90);
		
			// Picture size is chosen first, then a preview size of the same shape; a size of
			// neither 16:9 nor 4:3 leaves the preview size unchanged.
			applyPictureSize(parameters);
			parameters.setPictureSize(pictureWidth, pictureHeight);
			if (pictureWidth * 9 == pictureHeight * 16) {
				Size bestPreviewSize = choosePreviewSize(context, parameters, 0);
				parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
			}else if (pictureWidth * 3 == pictureHeight * 4) {
				Size bestPreviewSize = choosePreviewSize(context, parameters, 1);
				parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
			}
			
			// Entries 0 and 1 of the device table set the on-screen orientation, and 2 and 3 the
			// JPEG rotation, for back and front cameras respectively.
			if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				int[] duration = ModelCameraDuration.getPreviewDuration();
				if(cameraFacing == CameraInfo.CAMERA_FACING_BACK){
					camera.setDisplayOrientation(duration[0]);
					parameters.setRotation(duration[2]);
				}else{
					camera.setDisplayOrientation(duration[1]);
					parameters.setRotation(duration[3]);
				}
			}
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				camera.cancelAutoFocus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			previewing = true;
			// Re-read so adjustZoom works on the values the camera actually accepted.
			parameters = camera.getParameters();
		}
		if(completionListener != null){
			completionListener.complete();
		}
	}
	
	@SuppressLint("NewApi")
	public void openCamera(CameraOpenCallback callback){
		try{
			if (camera == null) {
				camera = android.hardware.Camera.open(cameraFacing);
			}
			if (callback != null) {
				callback.onOpened();
			}
		}catch(RuntimeException e){
			e.printStackTrace();
			Fusion.syncForceTTS(DMRMBApplication.getInstance().getString(R.string.string_camera_open_fail));
		}
		
	}

	public void setCompletionListener(CompleteCallback callback) {
		this.completionListener = callback;
	}

	/**
	 * Ends recording; with delete false the segments are first merged into videoPath and the
	 * result is announced.
	 */
	public void stopRecording(boolean delete) {
		if (recorder != null) {
			// A paused recorder was already stopped in pauseVideo, so stop() is called only on a
			// running one.
			if (recording && !paused) {
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			recorder.release();
			recorder = null;

			if (!delete && videoPath != null) {
				CameraRecorder.getInstance().mergeVideos(videoPath);
				String videoSavePhrase = context.getString(R.string.string_camera_save_fail);
				File videoFile = new File(videoPath);
				// mergeVideos deletes the output on error, so the file's existence is the success
				// test.
				if(videoFile.exists()){
					String videoName = videoFile.getName();
					try {
						// The name passed on is the file name minus its last four characters.
						MediaFileUtil.addVideo(DMRMBApplication.getInstance(), videoName.substring(0, videoName.length() - 4), videoPath);
						SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_ON_TIME, false);
						videoSavePhrase = context.getString(R.string.string_camera_save_success);
					} catch (Exception e) {
					}
				}
				Fusion.syncForceTTS(videoSavePhrase);
			}
		}
		
		// Segments and the temp merge file are removed whether or not the video was kept.
		for (File file : segments) {
			file.delete();
		}
		segments.clear();
		
		// delete the temp file that merged from segments.
		File tempDir = new File(MediaFileUtil.getVideoTempDir());
		File tempFile = new File(tempDir, "temp.dmmp4");
		tempFile.delete();
		
		recording = false;
		paused = false;
		videoPath = null;
	}

	/**
	 * Does nothing unless the preview is running; the result arrives in pictureCallback.
	 */
	public void takePicture() {
		if (previewing && camera != null) {
			boolean soundEnabled = FacePrefs.isPictureSound(context);
			try{
				camera.takePicture(soundEnabled? shutterCallback : null, null, pictureCallback);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	public void setFaceInfo(String faceInfo) {
		this.faceInfo = faceInfo;
	}

	/**
	 * Zooms in or out by one tenth of the range, rounded up, and speaks the new level in steps.
	 */
	public void adjustZoom(boolean inOrOut) {
		if(parameters == null)	return;
		if(!parameters.isZoomSupported()){
			Fusion.syncForceTTS(context.getString(R.string.string_camera_not_support_zoom));
			return;
		}
		int maxZoom = parameters.getMaxZoom();
		// Step is maxZoom/10 rounded up, e.g. maxZoom 25 gives 3.
		int reSet = maxZoom / 10;
		if (maxZoom % 10 != 0) {
			reSet += 1;
		}
		int count = parameters.getZoom();
		if(inOrOut){
			if(count >= maxZoom){
				Fusion.syncTTS(context.getString(R.string.string_camera_max_zoom));
				return;
			}
			// From zoom 6 with step 3, zooming in gives 9 and a spoken level of 9/3 = 3; a partial
			// last step rounds the level up.
			count += reSet;
			int zoom = count / reSet;
			if(count % reSet !=0){
				zoom += 1;
			}
			Fusion.syncTTS(context.getString(R.string.string_camera_zoom)+zoom+context.getString(R.string.string_camera_peil));
		}else{
			if(count <= 0){
				Fusion.syncTTS(context.getString(R.string.string_camera_min_zoom));
				return;
			}
			// Reaching zero or below announces the return to no zoom instead of a level.
			count -= reSet;
			if(count <=0){
				Fusion.syncTTS(context.getString(R.string.string_camera_recovery));
			}else{
				int zoom = count / reSet;
				if(count % reSet !=0){
					zoom += 1;
				}
				Fusion.syncTTS(context.getString(R.string.string_camera_zoom)+zoom+context.getString(R.string.string_camera_peil));
			}
		}

		// The value is clamped into 0..maxZoom, e.g. 24 + 3 = 27 with maxZoom 25 becomes 25.
		parameters.setZoom(count >= maxZoom ? maxZoom : (count <= 0 ? 0 : count));
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
		}
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public int getCameraFacing() {
		return cameraFacing;
	}
	
	/**
	 * Resumes only a paused recording, starting a new segment after the prompt is spoken.
	 */
	public void resumeVideo(final SurfaceHolder holder) {
		if (recording && paused) {
			SpeakServiceManager.getInstance().speakThen(
					context.getString(R.string.string_camera_video_resume),
					()->startRecording(holder));
		}
	}

	public String getCameraFacingName() {
		return cameraFacing == CameraInfo.CAMERA_FACING_BACK ? context
				.getString(R.string.string_camera_brank) : context
				.getString(R.string.string_camera_front);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void toggleVideo(SurfaceHolder holder) {
		// Calls within 2000 ms of the last accepted one are ignored; ignored calls do not move the
		// window.
		if (SystemClock.elapsedRealtime() - lastActionTime < 2000) {
			return;
		} else {
			lastActionTime = SystemClock.elapsedRealtime();
		}

		if (recording) {
			if (paused) {
				resumeVideo(holder);
			} else {
				pauseVideo();
			}
		} else {
			startVideo(holder);
		}
	}

	/**
	 * Refreshes the cached parameters that adjustZoom reads; null when no camera is open.
	 */
	public Parameters getParameters() {
		if(camera != null){
			parameters = camera.getParameters();
			return parameters;
		}
		return null;
	}
	
	/**
	 * Merges the segments recorded so far into temp.dmmp4 without stopping the recording;
	 * stopRecording deletes this file.
	 */
	public File getTempFile() {
		File tempDir = new File(MediaFileUtil.getVideoTempDir());
		File theFile = new File(tempDir, "temp.dmmp4");
		theFile.delete();
		getInstance().mergeVideos(theFile.getAbsolutePath());
		return theFile;
	}
	
	/**
	 * Returns -1 when not recording; otherwise finished time plus the running segment, e.g. a 5000
	 * ms segment then a resumed one started 3000 ms ago gives 8000.
	 */
	public long getElapsedTime() {
		return recording ? (elapsedDuration + (paused ? 0 : (SystemClock
				.elapsedRealtime() - segmentStartTime)))
				: -1;
	}
	
	public boolean isPaused() {
		return this.paused;
	}

	public boolean isRecording() {
		return this.recording;
	}

	/**
	 * Stopping the recorder closes the current segment; the next resume writes a new one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void pauseVideo() {
		if (recording && !paused) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			elapsedDuration += SystemClock.elapsedRealtime() - segmentStartTime;
			paused = true;
			SpeakServiceManager.getInstance().speak(context.getString(R.string.string_camera_video_pause) 
					+ VideoUtils.formatDuration((int) elapsedDuration));
		}
	}
	
	/**
	 * Switches between torch (or flash on) and off for the back camera; other flash modes are left
	 * alone.
	 */
	public void toggleFlash() {
		if(cameraFacing == CameraInfo.CAMERA_FACING_FRONT){
			Fusion.syncForceTTS(context.getString(R.string.string_camera_not_supprt_front));
			return;
		}
		if(camera == null || camera.getParameters() == null || camera.getParameters().getSupportedFlashModes() == null){
			Fusion.syncForceTTS(context.getString(R.string.string_camera_not_suppt_front_1));
			return;
		}
		Parameters ca = camera.getParameters();
		String mode = camera.getParameters().getFlashMode();
		List<String> list = camera.getParameters().getSupportedFlashModes();
		//开电筒模式，从支持模式中找一个
		if (Parameters.FLASH_MODE_OFF.equals(mode)) {
			if(list.contains(Parameters.FLASH_MODE_TORCH)){
				ca.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}else if(list.contains(Parameters.FLASH_MODE_ON)){
				ca.setFlashMode(Parameters.FLASH_MODE_ON);
			}else{
				return;
			}
			try {
				camera.setParameters(ca);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SpeakServiceManager.getInstance().speak(context
					.getString(R.string.string_camera_light_open));
		}else if (Parameters.FLASH_MODE_TORCH.equals(mode) || Parameters.FLASH_MODE_ON.equals(mode)) {
			if(list.contains(Parameters.FLASH_MODE_OFF)){
				ca.setFlashMode(Parameters.FLASH_MODE_OFF);
			}else{
				return;
			}
			try {
				camera.setParameters(ca);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SpeakServiceManager.getInstance().speak(context
					.getString(R.string.string_camera_light_close));
		}
	}
	
	public interface CameraOpenCallback {
		public void onOpened();
	}
}
