/*
 * Shows every image in the folder of the image named by the launching intent's data URI as a
 * swipeable, zoomable pager, with spoken and sound feedback. onCreate starts speech, turns the URI
 * into a readable file through several fallbacks, lists the sibling images and hands that list to
 * ImagePagerAdapter, which loads each page with Picasso scaled to the screen width. currentIndex
 * follows the shown page. The option menu, opened by long press or the Delete key, renames, shares
 * or deletes the file at that index, and page changes and pulls past either end are announced
 * through speech.
 */
package com.elvator.rmbread;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import input.key.tap.KeyTapDetector;
import speech.remote.SpeakService;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.editor.HistoryDialog;
import com.elvator.rmbread.face.util.DisplayUtil;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.HackyViewPager;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.entity.ImageSimpleInfo;
import com.elvator.rmbread.video.VideoUtils;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity implements ViewPager.OnPageChangeListener, KeyTapDetector.OnKeyTapListener {
	/**
	 * Cleared when a drag starts and set on SETTLING or after any IDLE, so the first/last-page
	 * warning is spoken only when a drag reaches IDLE with no SETTLING in between.
	 */
	private boolean edgeNotified;
	/**
	 * Index into imageInfos of the shown image; set from the opened file in onCreate and replaced
	 * at the end of onPageSelected, which compares against the old value to pick previous/next
	 * wording.
	 */
	private int currentIndex;
    private HackyViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only
     * while it is set.
     */
    private SpeakService service = null;

    /**
     * On connect the binder is registered with SpeakServiceManager before the tips are spoken; on
     * disconnect the manager is handed null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            service = SpeakService.Stub.asInterface(binder);
            SpeakServiceManager.getInstance().connectService(service, ImageViewActivity.this, serviceConnection);
            SpeakServiceManager.getInstance().speak(getTipsText());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
            SpeakServiceManager.getInstance().connectService(service, ImageViewActivity.this, serviceConnection);
        }
    };

    /**
     * One PhotoView per page: a tap closes the activity, a long press opens the option menu, and
     * zoom/pan changes decide whether the pager may take horizontal swipes.
     */
    public class ImagePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnMatrixChangedListener, View.OnLongClickListener {
    	private List<ImageSimpleInfo> images;
    	private Point screenSize;
        public ImagePagerAdapter(Context context, List<ImageSimpleInfo> images) {
            this.images = images;
            screenSize = DisplayUtil.getScreenSize(context);
        }

        @Override
        public void onMatrixChanged(RectF rect) {
            // The sum equals the screen width only when the image's left and right margins mirror
            // each other, e.g. 0..1080 or -200..1280 on a 1080-wide screen; panned off-centre
            // (-400..1080, sum 680) the pager stops intercepting so the drag pans the image.
            viewPager.setTouchIntercept(rect.left+rect.right == screenSize.x);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setAllowParentInterceptOnEdge(false);
            String imgUrl = images.get(position).getUrl();
            //获取图像的宽和高信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode fills outWidth/outHeight without allocating pixels.
            BitmapFactory.decodeFile(imgUrl, options);
            // Width is capped at the screen width and height scaled by the same ratio: a 4000x3000
            // image on a 1080 screen gives ratio about 3.70 and 1080x810; narrower images keep
            // their size.
            int targetWidth = options.outWidth;
            if(targetWidth>screenSize.x){
            	targetWidth = screenSize.x;
            }
            double ratio = (double)options.outWidth/(double)targetWidth;
            int targetHeight = (int)((double)options.outHeight/ratio);

        	RequestCreator request = Picasso.with(container.getContext()).load(new File(imgUrl));
        	// When the width is not positive, for example because the bounds could not be read, no
        	// resize is requested and Picasso loads the file unscaled.
        	if(targetWidth>0){
        		request.resize(targetWidth, targetHeight);
        		request.centerInside();
        	}
        	request.into(photoView);

            // The returned view is also the page key that isViewFromObject compares by identity
            // and destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(this);
            photoView.setOnMatrixChangeListener(this);
            photoView.setOnLongClickListener(this);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public boolean onLongClick(View v) {
        	showOptionMenu();
    		return true;
        }
    }

    /**
     * Filled once in onCreate in directory-listing order and shared with the adapter, so a rename
     * that edits an entry affects later page loads and spoken descriptions.
     */
    private final List<ImageSimpleInfo> imageInfos = new ArrayList<ImageSimpleInfo>();
    /**
     * Gets every key down/up from dispatchKeyEvent; it only calls back once onCreate sets the
     * listener.
     */
    private KeyTapDetector keyEventHandler = new KeyTapDetector();
	private String getTipsText(){
		if(FacePrefs.isSpeakPrompt(this)){
			return getString(R.string.string_image_activity_tips);
		}
		else{
			return getString(R.string.string_image_activity);
		}
	}
	/**
	 * Captures the file at currentIndex when the menu opens; fillItems lists four info rows plus
	 * share and delete, and onCommandTap dispatches on the resource id carried by the tapped item.
	 */
	private void showOptionMenu(){
        final ImageSimpleInfo imageInfo = imageInfos.get(currentIndex);
        final File file = new File(imageInfo.getUrl());
        final Activity activity = this;
		HistoryDialog.open(activity, getString(R.string.string_image_opt_menu), new HistoryDialog.HistoryAction(){
			@Override
			public String getTitle() {
				return getString(R.string.string_photo_opt_menu);
			}

			@Override
			public void onCommandTap(final HistoryDialog dialog, CommandItem lvi) {
				switch(lvi.cmdStrId){
				case R.string.photo_info_title:
		        	// Tapping the name row opens rename: the typed name keeps the old extension,
		        	// fails if the target exists or renameTo returns false, and on success updates
		        	// the media store and the current entry, whose description becomes the typed
		        	// name.
		        	InputDialog.openInput(activity, getString(R.string.string_input_photo_name), null, 
		        			VideoUtils.getFileNameWithoutExtension(file.getAbsolutePath()), 1, InputDialog.DefaultValidator, inputStr -> {
								File newFile = new File(file.getParent(), inputStr+VideoUtils.getFileExtension(file));
								String msg;
								if(newFile.exists()||!file.renameTo(newFile)){
									msg = getString(R.string.string_rename_fail);
								}
								else{
									ImageSimpleInfo info = imageInfos.get(currentIndex);
									MediaFileUtil.renamePhoto(activity, info.getUrl(), newFile);
									info.setUrl(newFile.getAbsolutePath());
									info.setDescription(inputStr);
									msg = getString(R.string.string_rename_success);
								}
								Fusion.syncTTS(msg);
								dialog.dismiss();
		        	});
				break;
				case R.string.share_photo:{
					VideoUtils.shareFile(activity, file);
					dialog.dismiss();
				}
				break;
				case R.string.delete_photo:
					// Deletes only after confirmation, rescans the path so the media store drops
					// it, then closes the activity instead of refreshing the pager.
					ConfirmDialog.open(activity, getString(R.string.string_delete_photo_tips), confirm->{
							if(confirm){
								file.delete();
								MediaFileUtil.scanFile(activity, file.getAbsolutePath());
								dialog.dismiss();
								Fusion.syncForceTTS(getString(R.string.string_delete_success));
								finish();
							}
					});
					break;
				}
			}

			@Override
			public void fillItems(List<BaseItem> items) {
				items.add(new OcrCommand(R.string.photo_info_title, getString(R.string.photo_info_title), file.getName()));
				items.add(new OcrCommand(R.string.photo_info_size, getString(R.string.photo_info_size), OcrSettings.formatSize(file.length())));
				items.add(new OcrCommand(R.string.photo_info_cdate, getString(R.string.photo_info_cdate), OcrSettings.dateFormat.format(new Date(file.lastModified()))));
				items.add(new OcrCommand(R.string.photo_info_url, getString(R.string.photo_info_url), file.getAbsolutePath()));
            	items.add(new CommandItem(R.string.share_photo, getString(R.string.share_photo)));
        		items.add(new CommandItem(R.string.delete_photo, getString(R.string.delete_photo)));
			}
		}, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Every down/up goes to the tap detector before normal dispatch; the super call's result
		// is returned, so the detector never consumes a key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyEventHandler.onKeyDown(keyCode, event);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyEventHandler.onKeyUp(keyCode, event);
		}

		return super.dispatchKeyEvent(event);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds only when the manager has no service yet; otherwise the tips are spoken at once,
        // while a new binding speaks them in onServiceConnected.
        if(SpeakServiceManager.getInstance().getService()==null){
            Intent i = new Intent();
            i.setAction("com.elvator.phoneapp.SpeakServiceForApp");
            i.setPackage("com.elvator.phoneapp");
            this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else{
        	SpeakServiceManager.getInstance().speak(getTipsText());
        }
		setContentView(R.layout.dialog_photo2);
		File file = null;

        Intent intent = getIntent();
		Uri  fileUri = intent.getData();
		if(fileUri!=null){
			String path=fileUri.getPath();
			String authority=fileUri.getAuthority();
			// A media-provider URI is resolved by reading the DATA column of its first row, used
			// only if that path exists.
			if(TextUtils.equals(authority,"media")){
				Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
				if(cursor!=null){
					if(cursor.moveToNext()){
						String name = cursor.getString(0);
						File photoFile = new File(name);
						if(photoFile.exists()){
							path=photoFile.getAbsolutePath();
						}
					}
					cursor.close();
				}
				
			}
			else if(path.startsWith("/external")){
				int loc = path.indexOf("/", 1);
				File photoFile = new File(path.substring(loc));
				if(photoFile.exists()){
					path=photoFile.getAbsolutePath();
				}
				else{
					photoFile = new File(Environment.getExternalStorageDirectory(), path.substring("/external".length()));
					if(photoFile.exists()){
						path=photoFile.getAbsolutePath();
					}
				}
			}
			// 逐级去掉路径前面的目录，直到找到存在的文件
			file = new File(path);
			// Each pass drops the leading segment, e.g. "/root/sdcard/a.jpg" becomes
			// "/sdcard/a.jpg"; the loop stops once a path exists or no slash is left past index 0.
			while (!file.exists()) {
				int loc = path.indexOf("/", 1);
				if(loc==-1){
					break;
				}
				path=path.substring(loc);
				file = new File(path);
			}
			// An existing directory also ends the loop above, so this check sends it to the
			// fallback too; a null path leaves file null and reaches the failure branch.
			if (!file.isFile()||!file.canRead()) {
				//如果通过上面的方法还是取不到，尝试从URI获取绝对路径
				path = VideoUtils.resolveUriPath(this, fileUri);
				if(path!=null){
					file = new File(path);
				}
				else{
					file = null;
				}
			}
		}
        // Without a data URI, or with no readable file found, this speaks the failure message and
        // finishes.
        if (file != null&&file.isFile()&&file.canRead()) {
            // 该目录下所有图片
            File[] files = file.getParentFile().listFiles(new FileFilter(){
            	String extensions = "jpg;gif;png;jpeg;";
				@Override
				public boolean accept(File file) {
					String name = file.getName();
					String ext = name.substring(name.lastIndexOf(".")+1).toLowerCase(Locale.ENGLISH);
					return file.length() > 0 && extensions.contains(ext);
				}
            });

            // If the opened file is absent from the listing, for instance because it is empty or
            // has another extension, currentIndex stays 0.
            for (int i = 0 ; i < files.length; ++ i) {
                File f = files[i];
                if (f.getAbsolutePath().equals(file.getAbsolutePath()))
                    currentIndex = i;
                imageInfos.add(new ImageSimpleInfo(f.getAbsolutePath(), f.getName()));
            }

            viewPager = (HackyViewPager) findViewById(R.id.iv_photo);
            pagerAdapter = new ImagePagerAdapter(this, imageInfos);
            viewPager.setAdapter(pagerAdapter);
            // The page is set before the listener is attached, so the initial page does not
            // trigger the previous/next announcement.
            viewPager.setCurrentItem(currentIndex);
            viewPager.setOnPageChangeListener(this);

    		// With no images the tap listener is never set, so the Delete key cannot open a menu
    		// on an empty list.
    		if(!imageInfos.isEmpty()){
    			keyEventHandler.setOnKeyTapListener(this);
    		}
        }
        else{
        	SpeakServiceManager.getInstance().speakNowToEnd(this, getString(R.string.string_open_photo_fail));
        	finish();
        }
    }

    @Override
    protected void onDestroy() {
        if(service!=null)
            this.unbindService(serviceConnection);
        super.onDestroy();
    }

	@Override
	public boolean onKeyTap(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			showOptionMenu();
		}

		return false;
	}

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:
        	edgeNotified = false;
        	break;
        case ViewPager.SCROLL_STATE_SETTLING:
        	edgeNotified = true;		
        	break;
        // At the last or first page the edge sound and message play only if no SETTLING came since
        // the drag began; either way the flag is then set.
        case ViewPager.SCROLL_STATE_IDLE:
        	if(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
    	        if (!edgeNotified) {
    	            SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_NAV_RIGHT);
    	            Fusion.syncTTS(getString(R.string.string_not_has_next));
    	        }
            } else if(viewPager.getCurrentItem() == 0) {
    	        if (!edgeNotified) {
    	            SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_NAV_LEFT);
    	            Fusion.syncTTS(getString(R.string.string_not_has_pre));
    	        }
            }
            edgeNotified = true;	
        	break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int i) {
    	String description = imageInfos.get(i).getDescription();
        SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
        if(currentIndex > i){
            Fusion.syncTTS(getString(R.string.string_pre_image)+description);
        }
        else if(currentIndex < i){
            Fusion.syncTTS(getString(R.string.string_next_image)+description);
        }
        currentIndex = i;
    }
}
