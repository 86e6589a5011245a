/*
 * Front end for a speech service bound in another package, reached through one lazily created
 * singleton. Speak calls prefix the text with AppPackageRegistry.getCurrentPackageName() and pass
 * it to a SpeakServiceProxy, which talks to the bound AIDL SpeakService. Settings reads and writes
 * call that service directly and fall back to defaults when it is absent. connectService must run
 * with the bound service before remote calls do anything. It registers a callback so that each
 * service event re-runs reload, which refreshes the cached prompt flags and CursorGestureConfig.
 * Immediate speech without a binding goes out as an intent, and accessibility state is read from
 * the system AccessibilityManager.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioTrack;
import android.os.Build;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

import com.elvator.common.SpeakType;

import speech.remote.SpeakListener;
import speech.remote.SpeakService;
import speech.remote.SpeakServiceCallback;

/**
 * 
 * 播报服务
 *
 */
public class SpeakServiceManager {

	private static SpeakServiceManager instance;

	/**
	 * Static, so the same stub object is registered on each connect. A service event reloads
	 * settings on whatever singleton exists at that moment.
	 */
	private static final SpeakServiceCallback reloadCallback = new SpeakServiceCallback.Stub() {

		@Override
		public void onSpeakEvent() throws RemoteException {
			SpeakServiceManager.getInstance().reload();
		}
	};
	
	private AccessibilityManager accessibilityManager = null;
	private TouchExplorationChecker touchChecker = null;
	private OnReloadedListener listener = null;

	/**
	 * Cached copies of remote settings, refreshed only by loadSettings through reload. Until then
	 * they keep these defaults.
	 */
	private boolean serialNumberPromptEnabled = false;
	private boolean serialNumberPromptAtFirst = true;

	/**
	 * Binds only when both this app and the service's package pass the signature check in
	 * CommonUtils. Otherwise it returns false without attempting a bind.
	 */
	public static boolean bindSpeakService(Context context, ServiceConnection conn) {
	    if (CommonUtils.isSignedByTrustedKey(context, context.getPackageName()) 
	    		&& CommonUtils.isSignedByTrustedKey(context, "com.elvator.phoneapp.kc")) {
            Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
            intent.setPackage("com.elvator.phoneapp.kc");
            return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	    } else {
	    	return false;
	    }
	}
	
	protected SpeakServiceManager() {
		
	}
	
	/**
	 * Created on first use. Every speak and settings call shares this instance and its one proxy.
	 */
	public static SpeakServiceManager getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new SpeakServiceManager();
		return instance;
	}
	
	/**
	 * Same action and package as bindSpeakService. It is used for rebinding in the proxy and for
	 * the intent-based commands below.
	 */
	public static Intent createSpeakIntent() {
		Intent intent = new Intent();
		intent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
		intent.setPackage("com.elvator.phoneapp.kc");
		return intent;
	}
	
	/**
	 * Each read goes to the remote service and yields the default when it is unbound.
	 */
	private void loadSettings() {
		getBooleanSetting("EffectPromptOn", true);
		serialNumberPromptEnabled = getBooleanSetting("SerialNumberPromptEnabled", false);
		serialNumberPromptAtFirst = getBooleanSetting("SerialNumberPromptAtFirst", true);
	}
	
	/**
	 * Sends status 1 with value 2 to the service and also stops the shared static audioTrack if it
	 * is playing. Both steps are needed to stop the remote and the local playback.
	 */
	public static void stopSpeech() {
		getInstance().sendStatus(1, 2);
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.stop();
		}
	}
	
	/**
	 * The listener result reaches callback2 directly from the stub, not through the proxy's
	 * main-thread handler. Returns -1 when unbound or on RemoteException.
	 */
	public int speakWithCallback(int id, final IndexCallback2 callback2) {
		SpeakService speakService = getRemoteService();
		if(speakService != null) {
			try {
				return speakService.registerListener(id, new SpeakListener.Stub() {

					@Override
					public void onResult(int id) throws RemoteException {
						if(callback2 != null) {
							callback2.onResult(id);
						}
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}
	
	/**
	 * Uses sendQueued, which is mode 2, with the package prefix added to the text.
	 */
	public int speakWithResultListener(int tag, String value, IndexCallback indexCallback) {
		return proxy.sendQueued(tag, AppPackageRegistry.getCurrentPackageName() + value, indexCallback);
	}
	
	/**
	 * Typed sends use mode 2 and may fall back to a plain command inside the proxy.
	 */
	public int speakWithType(SpeakType type, String text) {
		return proxy.sendTypedWithCallback(type, AppPackageRegistry.getCurrentPackageName() + text, null);
	}
	
	public int speakWithTypeListener(SpeakType type, String text, IndexCallback indexCallback) {
		return proxy.sendTypedWithCallback(type, AppPackageRegistry.getCurrentPackageName() + text, indexCallback);
	}
	
	/**
	 * Same path as speakWithResultListener with tag 0 and no callback, so it uses mode 2.
	 */
	public int speak(String text) {
		return speakWithResultListener(0, text, null);
	}
	
	/**
	 * Returns whatever the remote queueText returns for the key. defValue is returned only when
	 * unbound or when the call throws.
	 */
	public int getIntSetting(String key, int defValue) {
		SpeakService speakService = getRemoteService();
		if(speakService != null) {
			try {
				return speakService.queueText(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
	
	public int setIntSetting(String key, int value, IndexCallback indexCallback) {
		return proxy.sendIntSetting(key, value, indexCallback);
	}

	/**
	 * Uses mode 3. The action runs only for status 0, so failures, including the proxy's status
	 * 10, never run it.
	 */
	public int speakThen(String text, final Runnable action) {
		return proxy.sendWithTag(0, AppPackageRegistry.getCurrentPackageName() + text,
				new IndexCallback() {

					@Override
					public void onResult(int id, int speakStatus) {
						if (speakStatus == 0 && action != null) {
							action.run();
						}
					}
				});
	}

	/**
	 * Unlike the speak methods above, key and value are passed on without the package prefix.
	 */
	public int speakWithOptions(String key, String value, int flag, IndexCallback indexCallback) {
		return proxy.sendStringSetting(key, value, flag, indexCallback);
	}
	
	public int speakWithNameCallback(String name, String text, final IndexCallback2 callback2) {
		SpeakService speakService = getRemoteService();
		if(speakService != null) {
			try {
				return speakService.registerNamedListener(name, text, new SpeakListener.Stub() {

					@Override
					public void onResult(int id) throws RemoteException {
						if(callback2 != null) {
							callback2.onResult(id);
						}
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}
	
	public int speakWithPrefix(String prefix, String subKey, String value, int flag, IndexCallback indexCallback) {
		return proxy.sendWithPrefix(prefix, subKey, value, flag, indexCallback);
	}

	/**
	 * Falls back to defValue when unbound or on RemoteException. CursorGestureConfig reads its
	 * JSON through this method.
	 */
	public String getStringSetting(String key, String defValue) {
		SpeakService speakService = getRemoteService();
		if(speakService != null) {
			try {
				return speakService.getProperty(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
	
	public void stopSpeaking() {
		try {
			SpeakService speakService = getRemoteService();
			if (speakService != null) {
				speakService.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int screenWidth;
	/**
	 * Only the width is stored; the height is ignored.
	 */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void speakWithIndex(int value, String text) {
		proxy.sendSpeakWithIndex(value, text);
	}
	
	public SpeakService getRemoteService() {
		return getService();
	}

	/**
	 * Sets both fields up front. The isAccessibilityEnabled methods create them lazily if this was
	 * never called.
	 */
	public void initAccessibility(Context context) {
		accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		touchChecker = new TouchExplorationChecker(accessibilityManager);
	}
	
	// Proxy
	private final SpeakServiceProxy proxy = new SpeakServiceProxy();
	
	/**
	 * Works without a binding by sending an intent. It fills in the package prefix first if
	 * connectService has not already done so. Example: a package id of 3 sets currentPackageName
	 * to "[dm3]".
	 */
	public void speakNow(Context context, String value) {
		if (context != null) {
			Intent intent = createSpeakIntent();
			if (AppPackageRegistry.currentPackageName == null) {
				AppPackageRegistry.selectedIndex = AppPackageRegistry.getPackageId(context.getPackageName());
				AppPackageRegistry.currentPackageName = "[dm" + AppPackageRegistry.selectedIndex + "]";
			}
			intent.putExtra("speakNow", AppPackageRegistry.getCurrentPackageName() + value);
			// From Android 8.0 (O) on, background service starts are restricted, so the intent is
			// broadcast there instead of started as a service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.sendBroadcast(intent);
			} else {
				context.startService(intent);
			}
		}
	}

	/**
	 * Attaches the service and connection to the proxy first. Even with a null service, this lets
	 * later calls rebind through bindIfNeeded.
	 */
	public void connectService(SpeakService speakService, Context context, ServiceConnection conn) {
		proxy.attach(speakService, context, conn);
		// Set to true before the remote read, so a missing service or a RemoteException leaves it
		// true.
		TouchFormActivity.mStaticIsEvaluation = true;

		if (context != null && AppPackageRegistry.currentPackageName == null) {
			AppPackageRegistry.selectedIndex = AppPackageRegistry.getPackageId(context.getPackageName());
			AppPackageRegistry.currentPackageName = "[dm" + AppPackageRegistry.selectedIndex + "]";
		}
		
		if(speakService != null) {
			try {
				TouchFormActivity.mStaticIsEvaluation = speakService.isEnabled("PhoneAppIsEvaluation", true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			try {
				// The callback is registered before the first reload, so later service events also
				// refresh the settings.
				speakService.registerCallback(reloadCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			reload();
		}
	}

	/**
	 * When unbound, the request is dropped and only a rebind is tried, so callers must repeat it
	 * once connected.
	 */
	public void setVoiceParams(SystemUtils.SoundEffect effect, float min, float max, boolean value) {
		if (proxy.isConnected()) {
			SpeakService speakService = getRemoteService();
			try {
				speakService.setVoiceTuning(effect.effectValue, min, max, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else {
			proxy.bindIfNeeded();
		}
	}

	public void setSettingFlag(SystemUtils.SoundEffect effect, boolean value) {
		if (proxy.isConnected()) {
			SpeakService speakService = getRemoteService();
			try {
				speakService.setFlag(effect.effectValue, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			proxy.bindIfNeeded();
		}
	}

	public void setOptionFlag(SystemUtils.VibrationEffect effect, boolean value) {
		if (proxy.isConnected()) {
			SpeakService speakService = getRemoteService();
			try {
				speakService.setEnabled(effect.effectValue, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			proxy.bindIfNeeded();
		}
	}

	/**
	 * Falls back to defValue when unbound or when the remote call throws.
	 */
	public boolean getBooleanSetting(String key, boolean defValue) {
		SpeakService speakService = getRemoteService();
		if (speakService != null) {
			try {
				return speakService.isEnabled(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
	public int speakWithQueue(int speakType, String value, IndexCallback indexCallback) {
		return proxy.sendWithTag(speakType, AppPackageRegistry.getCurrentPackageName() + value, indexCallback);
	}
	
	/**
	 * Goes through speakAt, that is sendWithCallback with mode 1, so it uses a different mode from
	 * speak, which uses mode 2.
	 */
	public int speakQueued(String value) {
		return speakAt(0, value, null);
	}
	
	/**
	 * Like speakThen but with mode 2. The action runs only on status 0.
	 */
	public int speakQueuedThen(String text, final Runnable action) {
		return proxy.sendQueued(0, AppPackageRegistry.getCurrentPackageName() + text,
				new IndexCallback() {

					@Override
					public void onResult(int id, int speakStatus) {
						if (speakStatus == 0 && action != null) {
							action.run();
						}
					}
				});
	}
	
	/**
	 * Sends without the package prefix, through the proxy's speakTagged call.
	 */
	public int speakWithSpeed(String key, String value, int flag, IndexCallback indexCallback) {
		return proxy.sendStringSettingFlush(key, value, flag, indexCallback);
	}
	
	public void sendStatus(int status, int zero) {
		proxy.sendStatus(status, zero);
	}

	public interface OnReloadedListener {
		void onReloaded();
	}

    /**
     * Reads touch exploration through a reflected AccessibilityManager method, looked up once for
     * the class and invoked with false passed as the default.
     */
    public static class TouchExplorationChecker {
        private static final Method touchExplorationMethod =
        		ReflectUtil.findMethod(AccessibilityManager.class, "isTouchExplorationEnabled");

        private final AccessibilityManager manager;

		public TouchExplorationChecker(AccessibilityManager am) {
			manager = am;
		}

		public boolean isTouchExploring() {
            // The result is cast to Boolean, which relies on ReflectUtil returning a Boolean.
            return (Boolean) ReflectUtil.invokeOrDefault(manager, false, touchExplorationMethod);
        }
    }

	/**
	 * Same flow as speakNow under the speakNowToEnd extra, except the prefix is set before the
	 * intent is built.
	 */
	public void speakNowToEnd(Context context, String text) {
		if (context != null) {
			if (AppPackageRegistry.currentPackageName == null) {
				AppPackageRegistry.selectedIndex = AppPackageRegistry.getPackageId(context.getPackageName());
				AppPackageRegistry.currentPackageName = "[dm" + AppPackageRegistry.selectedIndex + "]";
			}
			Intent intent = createSpeakIntent();
			intent.putExtra("speakNowToEnd", AppPackageRegistry.getCurrentPackageName() + text);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.sendBroadcast(intent);
			} else {
				context.startService(intent);
			}
		}
	}

	/**
	 * These writes are silently skipped when the service is unbound.
	 */
	public void saveIntSetting(String key, int value) {
		SpeakService speakService = getRemoteService();
		if (speakService != null) {
			try {
				speakService.setPropertyInt(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveStringSetting(String key, String value) {
		SpeakService speakService = getRemoteService();
		if (speakService != null) {
			try {
				speakService.setProperty(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveBooleanSetting(String key, boolean value) {
		SpeakService speakService = getRemoteService();
		if (speakService != null) {
			try {
				speakService.setPropertyBool(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order matters: cached flags first, then the gesture lists, then the listener, so the
	 * listener sees fresh values.
	 */
	public void reload() {
		loadSettings();
		CursorGestureConfig.getInstance().loadFromSettings();
		if (listener != null) {
			listener.onReloaded();
		}
	}

	public boolean isSerialNumberPromptEnabled() {
		return serialNumberPromptEnabled;
	}

	public boolean isSerialNumberPromptAtFirst() {
		return serialNumberPromptAtFirst;
	}
	
	/**
	 * True only when accessibility is on and touch exploration is active. The manager comes from
	 * the given context if none is cached.
	 */
	public boolean isAccessibilityEnabled(Context context) {
		if (context != null && accessibilityManager == null) {
			accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		if (touchChecker == null && accessibilityManager != null) {
			touchChecker = new TouchExplorationChecker(accessibilityManager);
		}
		return accessibilityManager != null && touchChecker != null 
			&& accessibilityManager.isEnabled() && touchChecker.isTouchExploring();
	}

	/**
	 * Same test, but the manager comes from CommonUtils.appContext, so it needs no caller context.
	 */
	public boolean isAccessibilityEnabledGlobal() {
		if (CommonUtils.appContext != null && accessibilityManager == null) {
			accessibilityManager = (AccessibilityManager) CommonUtils.appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		if (touchChecker == null && accessibilityManager != null) {
			touchChecker = new TouchExplorationChecker(accessibilityManager);
		}
		return accessibilityManager != null && touchChecker != null 
			&& accessibilityManager.isEnabled() && touchChecker.isTouchExploring();
	}

	public int speakAt(int speakType, String value, IndexCallback indexCallback) {
		return proxy.sendWithCallback(speakType, AppPackageRegistry.getCurrentPackageName() + value, indexCallback);
	}

	/**
	 * Uses sendWithTag, which is mode 3, with no callback.
	 */
	public int speakAsync(String text) {
		return speakWithQueue(0, text, null);
	}
	
	public int speakWithCompanion(String key, String value, int flag, IndexCallback indexCallback) {
		return proxy.sendCompanion(key, value, flag, indexCallback);
	}

	/**
	 * Uses startService on every Android version, unlike speakNow.
	 */
	public void removeExpiredUserKey(Context context) {
		if (context != null) {
			Intent intent = createSpeakIntent();
			intent.putExtra("ExtraCommand", "removeUserKeyIfExpired");
			context.startService(intent);
		}
	}
	
	public void saveBooleanSettingAsync(String key, boolean value) {
		SpeakService speakService = getRemoteService();
		if (speakService != null) {
			try {
				speakService.setOption(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Identical to speakQueued: mode 1 with no callback.
     */
    public int speakAndWait(String value) {
    	return speakAt(0, value, null);
	}
    
    public SpeakService getService() {
    	return proxy.getRemoteService();
    }
    
    /**
     * Sets only the context. bindIfNeeded also needs the connection that connectService supplies.
     */
    public void initProxy(Context context) {
    	proxy.setContext(context);
    }
    
    /**
     * Returns the remote text with id 1, or "" when unbound or on RemoteException.
     */
    public String getUserName() {
		SpeakService speakSvr = getService();
		if (speakSvr != null) {
			try {
				return speakSvr.getTextById(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
    
    /**
     * Shared across the process and stopped by stopSpeech when it is playing.
     */
    public static AudioTrack audioTrack = null;

}
