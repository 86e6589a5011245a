/*
 * Builds the camera settings list: shooting mode, shutter sound, picture quality, picture size,
 * face detection and location. The constructor reads the current values from FacePrefs into
 * fields, and fillListView turns those fields into rows. onCmdItemClicked toggles a switch in
 * place and speaks the new state. For quality and size it opens a child list instead; the chosen
 * value comes back through a RefreshRequestHandler that updates the field, the stored preference
 * and the row text, then redraws. Shooting mode is not cached and is read from FacePrefs each time
 * it is shown or toggled.
 */
package com.elvator.rmbread.face;

import android.hardware.Camera;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.rmbread.ocr.ResultItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceSettingFragment extends CommonListFragment {

	/**
	 * Cached copies of the stored switches and quality, written back to FacePrefs whenever a row
	 * changes them.
	 */
	private boolean soundEnabled = true;// 快门声开关
	private boolean faceDetectEnabled = true;// 人脸识别开关
	private boolean positionEnabled = true;// 定位开关
	private String quality = "";

    /**
     * Raw "WxH" size for the camera facing that is current at construction, and the list offered
     * in the size picker.
     */
    private String pictureSize = null;
    private List<String> sizeOptions = null;


    public FaceSettingFragment(CommonListActivity activity) {
		super(activity);
		soundEnabled = FacePrefs.isPictureSound(mActivity);
		faceDetectEnabled = FacePrefs.isFaceDetectOpen(mActivity);
		positionEnabled = FacePrefs.isAddressOpen(mActivity);
		quality = FacePrefs.getPictureQuality(mActivity);

        // The facing read here decides which stored size and size list are used for the whole life
        // of this fragment.
        int cameraFacing = CameraRecorder.getInstance().getCameraFacing();
        this.pictureSize = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
            FacePrefs.getBackPictureSize(mActivity) :
            FacePrefs.getFrontPictureSize(mActivity);
        // Size lists are stored per camera facing and indexed by that facing.
        // None are stored before the camera has listed its sizes.
        Map<Integer, List<String>> allSizes = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
            FacePrefs.getBackAllSizes(mActivity) :
            FacePrefs.getFrontAllSizes(mActivity);
        // A missing map gives an empty list, but a map without an entry for this facing gives null
        // from get().
        this.sizeOptions = allSizes != null ? allSizes.get(cameraFacing) : new ArrayList<String>();
        // With no stored size, the first listed option becomes the shown value; it is not saved
        // until the user picks a size.
        if(Fusion.isEmpty(this.pictureSize) && !Fusion.isEmpty(this.sizeOptions)) {
            this.pictureSize = this.sizeOptions.get(0);
        }
	}


    /**
     * Appends a ratio tag to a "WxH" string when it is exactly 16:9 or 4:3, otherwise returns the
     * input unchanged.
     */
    private String toRatioLabel(String pictureSize) {
        String pictureSizeWithRatio = pictureSize;
        try {
            String[] options = pictureSize.split("x");
            int width = Integer.parseInt(options[0]);
            // Ratios are tested by cross-multiplying in integers, so there is no rounding:
            // 1920x1080 gives 17280 on both sides and becomes "1920x1080(16:9)"; 640x480 gives
            // 1920 on both sides and gets "(4:3)"; 1280x1024 gets no tag.
            int height = Integer.parseInt(options[1]);
            // 计算宽高比例
            if (width*9 == height*16) {
                pictureSizeWithRatio += "(16:9)";
            } else if(width*3 == height*4) {
                pictureSizeWithRatio += "(4:3)";
            }
        }
        catch (Exception ex) {
            // ignore
        }
        // Any parse failure, such as a missing "x", non-digits or a null input, falls through the
        // catch and returns the input as it was.
        return pictureSizeWithRatio;
    }

    /**
     * Opens a three-choice quality list and, once one is picked, saves it and updates the row that
     * was tapped.
     */
    private void chooseQuality(final CommandItem item) {
        final RefreshRequestHandler refreshHandler = new RefreshRequestHandler() {
            @Override
            public void onRefreshRequest(Object data) {
                // The value stored is the localized label of the chosen row, so the saved quality
                // is display text, not a resource id.
                quality = (String) data;
                FacePrefs.setPictureQuality(mActivity, quality);
                item.cmdDes = quality;
                // refreshModel redraws this parent list so the new item.cmdDes shows.
                refreshModel();
            }
        };

        // The child list reuses this fragment's activity and handler; mActivity.enter shows it on
        // top of this list.
        mActivity.enter(new CommonListFragment(mActivity, handler) {
            @Override
            public void fillListView(List<BaseItem> rList) {
                rList.add(new CommandItem(R.string.quality_high, mActivity
                        .getString(R.string.quality_high)));
                rList.add(new CommandItem(R.string.quality_middle, mActivity
                        .getString(R.string.quality_middle)));
                rList.add(new CommandItem(R.string.quality_low, mActivity
                        .getString(R.string.quality_low)));
            }

            @Override
            public String getPromptText() {
                return mActivity
                        .getString(R.string.string_face_photo_qulity);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                // Handles the pick before going back, so the parent row already holds the new text
                // when it shows again.
                refreshHandler.onRefreshRequest(mActivity.getString(item.cmdStrId));
                mActivity.back();
            }
        });
    }

    /**
     * Opens a list of the sizes the camera offered, with ratio tags added, and saves the one the
     * user picks.
     */
    private void chooseSize(final CommandItem item) {
        final RefreshRequestHandler refreshHandler = new RefreshRequestHandler() {
            @Override
            public void onRefreshRequest(Object data) {
                pictureSize = (String) data;
                // Facing is read again at pick time to choose between the back and front size
                // preferences.
                if(CameraRecorder.getInstance().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    FacePrefs.setBackPictureSize(mActivity, pictureSize);
                } else {
                    FacePrefs.setFrontPictureSize(mActivity, pictureSize);
                }
                // The row receives the raw size without its ratio tag, unlike the label that
                // fillListView builds.
                item.cmdDes = pictureSize;
                refreshModel();
            }
        };

        mActivity.enter(new CommonListFragment(mActivity, handler) {
            @Override
            public void fillListView(List<BaseItem> rList) {
                // Each row shows the tagged label but carries the raw size as payload, so the
                // stored value never includes the "(16:9)" suffix.
                for(String optionSize : sizeOptions) {
                    final String optionSizeWithRatio = toRatioLabel(optionSize);
                    rList.add(new ResultItem(optionSizeWithRatio, optionSize));
                }
            }
            @Override
            public String getPromptText() {
                return mActivity
                        .getString(R.string.string_face_photo_size);
            }
            @Override
            public void onDataItemClicked(BaseItem item) {
                if (item instanceof ResultItem) {
                    ResultItem resultItem = (ResultItem)item;
                    // Payloads that are not strings are ignored and the picker stays open.
                    if (!(resultItem.getPayload() instanceof String)) {
                        return;
                    }
                    String dataItem = (String) resultItem.getPayload();
                    refreshHandler.onRefreshRequest(dataItem);
                    mActivity.back();
                }

            }
        });
    }


    /**
     * Row order is fixed here; each row's string id is the key that onCmdItemClicked switches on.
     */
    @Override
    public void fillListView(List<BaseItem> rList) {
        // 摄像头切换
        rList.add(new OcrCommand(R.string.switch_shooting_mode,
                mActivity.getString(R.string.switch_shooting_mode),
                FacePrefs.isVideoRecordMode(mActivity) ? mActivity.getString(R.string.string_face_video_2) : mActivity.getString(R.string.string_face_photo_2)));
        // 快门
        rList.add(new OcrCommand(R.string.picture_ka_sound,
                mActivity.getString(R.string.picture_ka_sound),
                soundEnabled ? mActivity.getString(R.string.string_face_opened)
                        : mActivity.getString(R.string.string_face_closed)));
        // 照片质量
        rList.add(new OcrCommand(R.string.picture_quality,
                mActivity.getString(R.string.picture_quality), quality));
        // 照片分辨率
        rList.add(new OcrCommand(R.string.picture_size,
                mActivity.getString(R.string.picture_size), toRatioLabel(pictureSize)));
        // 人脸识别
        rList.add(new OcrCommand(R.string.face_detect,
                mActivity.getString(R.string.face_detect),
                faceDetectEnabled ? mActivity
                        .getString(R.string.string_face_opened) : mActivity
                        .getString(R.string.string_face_closed)));
        // 定位
        rList.add(new OcrCommand(R.string.picture_position,
                mActivity.getString(R.string.picture_position),
                positionEnabled ? mActivity
                        .getString(R.string.string_face_opened) : mActivity
                        .getString(R.string.string_face_closed)));

    }

	/**
	 * Title spoken or shown for this settings screen.
	 */
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.string_face_photo_setting);
	}

	/**
	 * The three switch rows share one pattern: flip the field, rewrite the row text, redraw,
	 * persist, then speak "opened" or "closed". Quality and size hand off to a child list and
	 * return early, so nothing is spoken for them here.
	 */
	@Override
	public void onCmdItemClicked(CommandItem item) {
        // Each case that breaks out of the switch assigns tips, so the speech call after it always
        // has text.
        String tips;
		switch (item.cmdStrId) {
			case R.string.picture_ka_sound:
				soundEnabled = !soundEnabled;
				item.cmdDes = soundEnabled ? mActivity
						.getString(R.string.string_face_opened) : mActivity
						.getString(R.string.string_face_closed);
				refreshModel();
				FacePrefs.setPictureSound(mActivity, soundEnabled);
				if (!soundEnabled) {
					tips = mActivity.getString(R.string.string_face_closed);
				} else {
					tips = mActivity.getString(R.string.string_face_opened);
				}
				break;
            case R.string.switch_shooting_mode:
                // The mode is flipped from the stored value, not from a field, so it stays in step
                // with changes made elsewhere.
                boolean videoMode = !FacePrefs.isVideoRecordMode(mActivity);
                FacePrefs.setVideoRecordMode(mActivity, videoMode);
                item.cmdDes = videoMode ? mActivity.getString(R.string.string_face_video_2) : mActivity.getString(R.string.string_face_photo_2);
                refreshModel();
                // Mode changes speak a switch message instead of the generic opened or closed
                // text.
                tips = videoMode ? mActivity.getString(R.string.string_face_switch_video) : mActivity.getString(R.string.string_face_switch_photo);
				break;
			case R.string.picture_position:
				positionEnabled = !positionEnabled;
				item.cmdDes = positionEnabled ? mActivity
						.getString(R.string.string_face_opened) : mActivity
						.getString(R.string.string_face_closed);
				refreshModel();
				FacePrefs.setAddressOpen(mActivity, positionEnabled);
				if (!positionEnabled) {
					tips = mActivity.getString(R.string.string_face_closed);
				} else {
					tips = mActivity.getString(R.string.string_face_opened);
				}
				break;
			case R.string.face_detect:
				faceDetectEnabled = !faceDetectEnabled;
				item.cmdDes = faceDetectEnabled ? mActivity
						.getString(R.string.string_face_opened) : mActivity
						.getString(R.string.string_face_closed);
				refreshModel();
				FacePrefs.setFaceDetectOpen(mActivity, faceDetectEnabled);
				if (!faceDetectEnabled) {
					tips = mActivity.getString(R.string.string_face_closed);
				} else {
					tips = mActivity.getString(R.string.string_face_opened);
				}
				break;
			case R.string.picture_quality:
				chooseQuality(item);
				return;
            case R.string.picture_size:
                chooseSize(item);
                return;
            // Unknown ids return without speaking.
            default:
				return;
		}
		// Reached only after a toggle; it speaks the new state.
		Fusion.syncTTS(tips);
	}

}
