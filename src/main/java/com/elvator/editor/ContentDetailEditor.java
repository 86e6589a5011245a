/*
 * Runs a speech-driven text editor activity: each key tap, long press or touch gesture moves a
 * one-character selection through a DMEditText and speaks the character or text segment it lands
 * on. Content arrives as a string extra or as a file path read on a background task. Text over
 * 50000 characters is kept whole in largeText, and only a window from windowOffset to windowEnd is
 * shown, so every search, edit and jump converts between window and global offsets. HistoryDialog
 * menus drive find/replace, splitting, extraction, clipboard and cloud updates, and saving to
 * files or notes. The modified, clipboardType, noteId and savedContent fields decide which save
 * prompt back-navigation shows.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import input.key.tap.KeyTapDetector;
import lib.common.option.OptionService;
import speech.remote.SpeakService;

import com.alibaba.fastjson.JSON;
import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.CursorGestureConfig;
import com.elvator.common.FileExplorer;
import com.elvator.common.IndexCallback;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SpeakType;
import com.elvator.common.SystemUtils;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.AppInstallChecker;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.editor.DMEditText.EditActionListener;
import com.elvator.editor.HistoryDialog.HistoryAction;
import com.elvator.support.Fusion;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputDialog.IInputHandler;
import com.elvator.support.app.Validator;
import com.elvator.push.ApiResponse;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.NoteTable;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListFragment.RefreshRequestHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDetailEditor extends TouchFormActivity implements EditActionListener, DialogInterface.OnDismissListener {
	/**
	 * Intent for the option service that onCreate binds through optionConn. It is static and
	 * shared by every instance, and onCreate sets its package before each bind.
	 */
	private static final Intent OPTION_SERVICE_INTENT = new Intent(
			"com.elvator.SystemOptionService.fordownload");

	/**
	 * Name joined to the directory returned by the folder picker (request code 3 or 5) to form the
	 * target file in onActivityResult.
	 */
	String fileName;
	/**
	 * File being edited. It is null for string content and for the contentdetail.temp file after
	 * it has been read and deleted. hasFile, the save prompts and the reading history all depend
	 * on it.
	 */
	private File currentFile;
	/**
	 * Row id of the note this text is saved in, or -1 when it has no note yet. saveToNote sets it
	 * from the id of the inserted row, and request code 4 can also set it.
	 */
	private int noteId;
	/**
	 * Data URI from the launching intent. loadFileAsync copies from it only when currentFile
	 * cannot be read directly.
	 */
	private Uri fileUri;

	DMEditText editText;
	SplitManager splitter;

	private String fileEncoding;
	/**
	 * Full text while largeMode is true. The view then holds only largeText[windowOffset,
	 * windowEnd), and onEditComplete writes the view back over that range.
	 */
	private StringBuilder largeText;
	private int windowOffset, windowEnd;
	private ReadHistory historyManager;
	/**
	 * Last segment spoken by non-silent segment navigation. The selection menu offers it for
	 * copying when it is not empty.
	 */
	private String lastReadText;
	/**
	 * Taken from the "_id" and "clipboard_type" extras. A kind of 0 updates the local clips
	 * provider row; kinds 1 and 2 post to the cloud with limits of 300 and 5000 characters.
	 */
	private int cloudClipId, cloudClipKind;

	/**
	 * Set and cleared by optionConn. While it is bound, saveToFile writes through it instead of a
	 * FileWriter.
	 */
	private OptionService cloudService;
	/**
	 * On disconnect, the manager is given a null service together with this same connection. On
	 * connect, the binder is registered and the splitter is rebuilt.
	 */
	private ServiceConnection ttsConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			SpeakServiceManager.getInstance().connectService(null,
					CommonUtils.appContext, ttsConnection);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SpeakService ttsService = SpeakService.Stub.asInterface(service);
			SpeakServiceManager tts = SpeakServiceManager.getInstance();
			tts.connectService(ttsService, ContentDetailEditor.this,
					ttsConnection);
			splitter = new SplitManager(ContentDetailEditor.this, false);
		}
	};

	/**
	 * When true, back returns the current text as the activity result instead of offering to save
	 * it.
	 */
	private boolean requestResult;
	private boolean largeMode = false;
	/**
	 * Fixed end of a selection, as a window-relative offset, or -1 when nothing is being selected.
	 * isSelecting, getCursorPosition and every selection move read it.
	 */
	private int selectionAnchor = -1;
	private boolean modified = false;
	/**
	 * Set when the settings or teleprompter screen is launched. onResume then rebuilds the
	 * splitter and reapplies its text size.
	 */
	private boolean needsRefresh = false;
	/**
	 * Makes the first onResume skip the saveFinished announcement. The folder-picker result sets
	 * it back to true so the resume that follows the save stays quiet.
	 */
	private boolean firstResume = true;
	/**
	 * Text last known to be stored in the clipboard or cloud clip. Back and the selection menu
	 * compare it with the current text to decide whether an update is offered.
	 */
	private String savedContent;

	/**
	 * -1 means no clipboard role. 0 marks new empty content (save is offered on back), 1 marks the
	 * system clipboard and 2 marks a cloud clip. A successful file or note save resets it to -1.
	 */
	private int clipboardType = -1;

	/**
	 * True after segment navigation and false after a character move. It decides whether
	 * selectPreviousUnit deletes a whole segment or a single character.
	 */
	private boolean forwardSelect = false;

	private KeyTapDetector keyHandler;
	/**
	 * Pair used by speakMessageOnce to avoid queueing the same message again while the earlier
	 * utterance is still pending. An id of -1 means nothing is pending.
	 */
	private String speakRequestText;
	private int speakRequestId;
	public ContentDetailEditor() {
		this.requestResult = false;
		this.savedContent = null;
		this.keyHandler = new KeyTapDetector();
	}

	/**
	 * Opens the editor on a file. onCreate checks that the path is a regular file and then reads
	 * it with loadFileAsync.
	 */
	public static void startWithFile(Context context, File file) {
		Intent intent = new Intent(context, ContentDetailEditor.class);
		intent.putExtra("ContentFile", file.getAbsolutePath());
		intent.putExtra("EnterString", context.getString(EditorStringIds.document_editor_int));

		context.startActivity(intent);
	}

	/**
	 * 不指定本地文件
	 * 
	 * @param content
	 *            注意，如果该值为空字符串，代表剪切板模式！
	 */
	public static void startWithContent(Context context, String content,
			String enterString) {
		// Besides the content, the enter string chooses the mode. Empty content gives
		// clipboardType 0 with the soft keyboard shown, and an enter string equal to the
		// clipboard-editor title gives clipboardType 1.
		Intent intent = new Intent(context, ContentDetailEditor.class);
		intent.putExtra("ContentDetail", content);
		intent.putExtra("EnterString", enterString);
		context.startActivity(intent);
	}

	/**
	 * With no open history, the empty-history message is spoken and the dialog stays where it is.
	 * Otherwise the history list is pushed onto the same dialog.
	 */
	private void showHistoryMenu(final HistoryDialog dialog) {
		final ReadHistory history = getHistoryManager();
		if (history.isOpenHistoryEmpty()) {
			Fusion.syncTTS(getString(EditorStringIds.history_not_open));
		} else {
			dialog.navigateTo(new HistoryMenu(this, history, dialog));
		}
	}

	/**
	 * 删除历史记录
	 * 
	 * @param path
	 *            如果为空则删除全部
	 */
	void confirmDeleteHistory(final HistoryDialog dialog,
			final ReadHistory history, final String path) {
		// The question asked depends on whether one path or the whole history is being removed.
		ConfirmDialog.open(
				this,
				getString(path != null ? EditorStringIds.are_you_sure_del_the_his
						: EditorStringIds.are_you_sure_clear_file_histories),
				new onResultListener() {
					@Override
					public void onResult(boolean isYes) {
						if (isYes) {
							if (path != null) {
								history.removeOpenHistory(path);
							} else {
								history.clearAll();
							}

							// The first back pops the history list that was just edited. When
							// nothing is left, a second back also leaves the empty history level.
							dialog.onBackPressed();
							if (history.isOpenHistoryEmpty()) {
								dialog.onBackPressed();
							}

							Fusion.syncForceTTS(path != null ? getString(EditorStringIds.deleted)
									: getString(EditorStringIds.empty));
						}
					}
				});
	}

	// 如果dialog非null，代表继续在上一级对话框上操作，否则只是Show一个新对话框
	private void showExtractActions(final HistoryDialog dialog,
			final String text) {
		// Only a fresh dialog (opened from a link under the cursor) offers "selection start",
		// since a dialog that is reused came from the extraction menu. Each kind test uses
		// Pattern.matches, so the whole text must match: a phone number with surrounding words
		// counts as neither phone, URL nor email.
		final boolean showSelectionStart = dialog == null;
		final boolean isPhone = Pattern
				.matches(
						"(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})",
						text);
		final boolean isUrl = Pattern
				.matches(
						"(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))",
						text);
		final boolean isEmail = Pattern.matches(
				"[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+",
				text);

		final HistoryAction action = new HistoryAction() {
			@Override
			public String getTitle() {
				return getString(EditorStringIds.extracting_result_o);
			}

			@Override
			public void fillItems(List<BaseItem> items) {
				// Command ids: -1 selection start, 0/1 replace/append clipboard, 2 call, 3/8
				// default or chosen browser, 4 SMS, 6 share, 7 mail, 9 add contact.
				if (showSelectionStart) {
					items.add(new CommandItem(-1,
							getString(EditorStringIds.selection_start)));
				}
				if (isUrl) {
					items.add(new CommandListItem(3, getString(
							EditorStringIds.browser_open, getBrowserName()),
							text));
					items.add(new CommandListItem(8, getString(EditorStringIds.select_browser_open), text));
				}
				if (isPhone) {
					items.add(new CommandListItem(2,
							getString(EditorStringIds.make_a_call), text));
					items.add(new CommandListItem(4, getString(EditorStringIds.text), text));
					items.add(new CommandListItem(9, getString(EditorStringIds.add_contact), text));
				}
				if (isEmail) {
					items.add(new CommandListItem(7, getString(EditorStringIds.send_mail), text));
				}
				items.add(new CommandListItem(0, getString(EditorStringIds.replace_replication), text));
				items.add(new CommandListItem(1, getString(EditorStringIds.append_replication), text));
				items.add(new CommandListItem(6, getString(EditorStringIds.share), text));
			}

			@Override
			public void onCommandTap(HistoryDialog dialog, CommandItem item) {
				Intent intent = null;
				switch (item.cmdStrId) {
				case -1:
					dialog.dismiss();
					toggleSelectionMark();
					break;
				case 0:// "替换->剪切板"
				case 1:// "追加->剪切板"
					EditorUtils.copyTextToClipboard(ContentDetailEditor.this, text,
							item.cmdStrId == 1);
					break;
				case 2: // 拨打电话
					// A dedicated phone package, when installed, is asked to place the call.
					// Otherwise ACTION_CALL is tried, and any failure to build or start the intent
					// ends the case silently.
					if (CommonUtils.isPackageInstalled(ContentDetailEditor.this,
							"com.elvator.phonepackage.kc")) {
						intent = new Intent(
								"com.elvator.phonepackage.makephonecall");
						intent.putExtra("PhoneNumber", text);
						startActivity(intent);
						break;
					}
					try {
						intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + text));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} catch (Exception e) {
						break;
					}
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
					break;
				case 3: // 直接用默认浏览器访问
				case 8: // 从浏览器列表访问
					Uri uri = Uri.parse(Pattern.matches("^http.+$", text) ? text
							: "https://" + text);
					final String defaultBrowser = getDefaultBrowserPackage();
					final Intent browseIntent = new Intent(Intent.ACTION_VIEW,
							uri);
					browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Command 3 pins the saved default browser when it is installed, otherwise the
					// system picks. Command 8 instead lists every activity that can handle the
					// intent.
					if (item.cmdStrId == 3) {
						if (CommonUtils.isPackageInstalled(ContentDetailEditor.this,
								defaultBrowser)) {
							browseIntent.setPackage(defaultBrowser);
						}
						try {
							startActivity(browseIntent);
						} catch (Exception e) {
						}
						break;
					}

					HistoryDialog.open(
							ContentDetailEditor.this,
							getString(EditorStringIds.browser_selection_i),
							new HistoryAction() {

								@Override
								public String getTitle() {
									return getString(EditorStringIds.in_the_browser_sele);
								}

								@Override
								public void onItemTap(BaseItem item) {
									if (item == null) {
										Fusion.syncTTS(getString(EditorStringIds.please_select_a_bro));
										return;
									}
									final BrowserInfo info = (BrowserInfo) item;
									ConfirmDialog.open(
											ContentDetailEditor.this,
											getString(
													EditorStringIds.set_as_default_browser_w,
													info.label),
											new onResultListener() {

												@Override
												public void onResult(
														boolean isYes) {
													if (isYes) {
														setDefaultBrowser(info.packageName);
														Fusion.syncTTS(getString(EditorStringIds.set_successfully));
													}
												}
											});
								}

								@Override
								public void onItemOpen(HistoryDialog dialog,
										BaseItem item) {
									final BrowserInfo info = (BrowserInfo) item;
									browseIntent.setPackage(info.packageName);
									startActivity(browseIntent);
								}

								@SuppressLint("InlinedApi")
								@Override
								public void fillItems(List<BaseItem> items) {
									final PackageManager pm = getPackageManager();
									// 64 is the fallback flag used when reflection cannot read
									// PackageManager.MATCH_ALL on this platform level. Any failure
									// to read it is swallowed.
									int MATCH_ALL = 64;
									try { // 取系统中的 MATCH_ALL，取不到则沿用默认值
										final Field f = PackageManager.class
												.getDeclaredField("MATCH_ALL");
										MATCH_ALL = f.getInt(null);
									} catch (Throwable e) {
									}
									// One BrowserInfo is added per resolved activity, so a package
									// with several matching activities can appear more than once.
									final List<ResolveInfo> infos = pm
											.queryIntentActivities(browseIntent,
													MATCH_ALL);
									for (ResolveInfo info : infos) {
										final CharSequence label = info
												.loadLabel(pm);
										final Drawable icon = info
												.loadIcon(pm);
										final String packageName = info.activityInfo.packageName;
										items.add(new BrowserInfo(label, icon,
												packageName));
									}
								}

							}, ContentDetailEditor.this);
					break;
				case 4: // 用短信发送
					// Mirrors the call case: the dedicated package's SMS action is used first,
					// then ACTION_SENDTO with an smsto: URI, and start failures are ignored.
					if (CommonUtils.isPackageInstalled(ContentDetailEditor.this,
							"com.elvator.phonepackage.kc")) {
						intent = new Intent(
								"com.elvator.phonepackage.sendsms");
						intent.putExtra("PhoneNumber", text);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
					}
					try {
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + text));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} catch (Exception e) {
						break;
					}
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
					break;
				case 6: // 分享...
					shareText(text);
					break;
				case 7: // 发送邮件
					// The extracted address is put in EXTRA_EMAIL as the recipient, and the user
					// picks a mail app from the chooser.
					final Intent mEmailIntent = new Intent(
							Intent.ACTION_SEND);
					mEmailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { text });
					mEmailIntent.setType("text/plain");
					startActivity(Intent
							.createChooser(mEmailIntent, getString(EditorStringIds.select_mail_app)));
					break;
				case 9:// 添加联系人
					// Asks for a contact name, then sends number and name to an add-contact
					// action. Any failure to start it is spoken as a request to install the
					// handling app.
					InputDialog.openInput(ContentDetailEditor.this,
							getString(EditorStringIds.please_enter_contac), null, null,
							1,
							InputDialog.DefaultValidator, new IInputHandler() {
								@Override
								public void onInput(String value) {
									try {
										Intent addintent = new Intent(
												"com.elvator.action.addcontact");
										addintent
												.setPackage("com.elvator.phonepackage.kc");
										addintent
												.putExtra("PhoneNumber", text);

										addintent.putExtra("name", value);
										startActivity(addintent);
									} catch (Exception e) {
										Fusion.syncTTS(getString(EditorStringIds.please_install_a_ne));
									}
								}
							});
					break;
				}
			}
		};
		// Reusing the caller's dialog keeps the back stack, so back returns to the extraction
		// results.
		if (dialog != null) {
			dialog.navigateTo(action);
		} else {
			HistoryDialog.open(this, getString(EditorStringIds.shortcut_menu), action, ContentDetailEditor.this);
		}
	}

	/**
	 * List row for one browser activity that can open the URL. The label is both displayed and
	 * spoken, and packageName is what gets pinned or stored as the default.
	 */
	private class BrowserInfo extends BaseItem {
		private final String label;
		private final Drawable icon;
		private final String packageName;

		private BrowserInfo(CharSequence label, Drawable icon,
				String packageName) {
			this.label = label.toString();
			this.icon = icon;
			this.packageName = packageName;
		}

		@Override
		public Drawable getIcon() {
			return this.icon;
		}

		@Override
		protected String getItem() {
			return this.label;
		}

		@Override
		protected String getSpeakString() {
			return this.label;
		}

	}

	/**
	 * Lists segments produced by the splitter; each item's cmdStrId is the segment's start offset
	 * and cmdStr its text. In normal mode a tap edits one segment in place. The menu key toggles
	 * multi-select, confirm keeps only the selected segments, and the delete key sends the list to
	 * the teleprompter.
	 */
	private void showMultiSelectList(final HistoryDialog dialog,
			final List<CommandItem> items) {
		dialog.navigateTo(new HistoryAction() {
			boolean multiSelectMode = false;
			// Shown only in multi-select mode. Its label flips between select-all and uncheck-all
			// according to its own mark.
			CommandItem selectAllItem = new CommandItem(-1,
					getString(EditorStringIds.select_all)) {
				@Override
				protected String getItem() {
					return isMultiSelected() ? ContentDetailEditor.this.getString(EditorStringIds.uncheck_all)
							: ContentDetailEditor.this.getString(EditorStringIds.select_all);
				}

				@Override
				protected String getSpeakString() {
					return getItem();
				}
			};

			// Clears or sets every segment's mark and syncs each item's selectable flag with the
			// current mode.
			private void setAllMultiSelected(boolean isSelected) {
				for (int i = 0; i < items.size(); i++) {
					CommandItem item = items.get(i);
					item.setMultiSelected(isSelected);
					item.setMultiSelectable(multiSelectMode);
				}
			}

			@Override
			public String getTitle() {
				return getString(EditorStringIds.split_edit_interfac);
			}

			@Override
			public void onCommandTap(final HistoryDialog dialog,
					final CommandItem item) {
				if (multiSelectMode) {
					boolean isMultiSelected = !item.isMultiSelected();
					item.setMultiSelected(isMultiSelected);

					// The select-all row (id -1) sets every segment to its new state. Any other
					// row updates only itself and then recomputes whether everything is now
					// marked, so the select-all label stays in step.
					if (item.cmdStrId == -1) {
						setAllMultiSelected(isMultiSelected);
						SpeakServiceManager
								.getInstance()
								.speak(getString(isMultiSelected ? EditorStringIds.all_selected
										: EditorStringIds.deselected));
					} else {
						SpeakServiceManager
								.getInstance()
								.speak(getString(isMultiSelected ? EditorStringIds.selected
										: EditorStringIds.uncheck)
										+ item.cmdStr
										+ ","
										+ item.cmdDes);

						boolean isAllMultiSelected = false;
						if (isMultiSelected) {
							isAllMultiSelected = true;
							for (int i = 1; i < items.size(); i++) {
								if (!items.get(i).isMultiSelected()) {
									isAllMultiSelected = false;
									break;
								}
							}
						}
						selectAllItem.setMultiSelected(isAllMultiSelected);
					}
					dialog.refresh();
				} else {
					InputDialog.setBackConfirm(true);
					InputDialog.openInput(ContentDetailEditor.this, "", null,
							item.cmdStr, 1,
							new Validator() {
								@Override
								public String isValid(String value) {
									return null;
								}

								@Override
								public boolean isMultiLine() {
									return true;
								}

								@Override
								public int getMaxLength() {
									return -1;
								}

								@Override
								public String getLimitString() {
									return null;
								}
							}, new IInputHandler() {
								@Override
								public void onInput(String value) {
									String oldStr = item.cmdStr;
									item.cmdStr = value;

									// The segment is replaced at its recorded offset. The offsets
									// of later segments then shift by the length change: editing
									// "abc" at 10 into "abcde" gives delta 2, so a segment at 20
									// moves to 22.
									replaceSelections(oldStr, value,
											item.cmdStrId);
									int delta = value.length() - oldStr.length();
									for (CommandItem commandItem : items) {
										if (commandItem.cmdStrId > item.cmdStrId) {
											commandItem.cmdStrId += delta;
										}
									}
									dialog.refresh();
								}
							});
				}
			}

			@Override
			public void fillItems(List<BaseItem> dest) {
				if (multiSelectMode) {
					dest.add(selectAllItem);
				}
				dest.addAll(items);
			}

			@Override
			public void onDeleteKey() {
				showTeleprompter(items);
				dialog.dismiss();
			}

			@Override
			public void onConfirm() {
				if (multiSelectMode) {
					// Selected segments are joined in list order, each followed by a newline: "A"
					// and "B" give "A\nB\n". With nothing selected, a prompt is spoken and the
					// dialog stays open.
					StringBuilder sb = new StringBuilder();
					boolean isAnySelected = false;
					for (CommandItem item : items) {
						if (item.isMultiSelected()) {
							isAnySelected = true;
							sb.append(item.cmdStr).append("\n");
						}
					}
					if (!isAnySelected) {
						Fusion.syncTTS(getString(EditorStringIds.you_have_not_select));
						return;
					}

					// In large mode only largeText is replaced. setCursorPosition(0) then reloads
					// the first window, so the view shows the new text.
					if (largeMode) {
						largeText = sb;
					} else {
						editText.setText(sb);
					}
					modified = true;
					setCursorPosition(0);
				}
				dialog.dismiss();
			}

			@Override
			public void onMenuKey() {
				// Switching mode in either direction clears every mark, so marks never carry over
				// between modes.
				multiSelectMode = !multiSelectMode;
				setAllMultiSelected(false);

				Fusion.syncTTS(getString(multiSelectMode ? EditorStringIds.switch_to_multi_sel
						: EditorStringIds.exit_multi_select_m));

				dialog.refresh();
			}
		});
	}

	private void promptSearchText(final HistoryDialog dialog,
			final boolean replaceMode) {
		InputDialog.setBackConfirm(false);
		// Empty input is rejected by the validator. The text is then handed to a
		// ReplaceInputHandler built with the replace flag and this dialog.
		InputDialog.openInput(ContentDetailEditor.this,
				getString(EditorStringIds.please_enter_what_y), null, null,
				1, new Validator() {
					@Override
					public boolean isMultiLine() {
						return false;
					}

					@Override
					public String getLimitString() {
						return "";
					}

					@Override
					public int getMaxLength() {
						return -1;
					}

					@Override
					public String isValid(String value) {
						return Fusion.isEmpty(value) ? getString(EditorStringIds.input_cannot_be_emp)
								: null;
					}
				}, new ReplaceInputHandler(this, replaceMode, dialog));
	}

	/**
	 * Find mode jumps to a result on tap and closes the dialog. Replace mode lets results be
	 * marked and replaces the marked ones on confirm, after a spoken count and a confirmation.
	 */
	void showSearchResults(final HistoryDialog dialog,
			final boolean isReplace, final String searchText,
			final String replaceText) {
		// 如果是替换，只是多了一个是否选择的标记
		final List<CommandItem> searchItems = findMatches(isReplace, searchText,
				replaceText);
		if (searchItems.isEmpty()) {
			SpeakServiceManager.getInstance().speak(
					getString(EditorStringIds.not_found) + searchText);
		} else {
			SpeakServiceManager
					.getInstance()
					.speakAsync(getString(EditorStringIds.found_result_count,searchItems.size()));
			dialog.navigateTo(new HistoryAction() {
				CommandItem selectAllItem = new CommandItem(-1,
						getString(EditorStringIds.select_all)) {
					@Override
					protected String getItem() {
						return isMultiSelected() ? ContentDetailEditor.this.getString(EditorStringIds.uncheck_all)
								: ContentDetailEditor.this.getString(EditorStringIds.select_all);
					}

					@Override
					protected String getSpeakString() {
						return getItem();
					}
				};

				@Override
				public String getTitle() {
					return isReplace ? getString(EditorStringIds.in_the_search_resul): getString(EditorStringIds.find_results_interf);
				}

				@Override
				public void onCommandTap(final HistoryDialog dialog,
						final CommandItem item) {
					if (isReplace) {
						// Same marking logic as the split list. Here the select-all row is added
						// to the dialog only, not to searchItems, so the all-marked check covers
						// every result.
						boolean isMultiSelected = !item.isMultiSelected();
						item.setMultiSelected(isMultiSelected);
						if (item.cmdStrId == -1) {
							for (int i = 0; i < searchItems.size(); i++) {
								searchItems.get(i).setMultiSelected(
										isMultiSelected);
							}
							SpeakServiceManager
									.getInstance()
									.speak(getString(isMultiSelected ? EditorStringIds.all_selected
											: EditorStringIds.deselected));
						} else {
							SpeakServiceManager
									.getInstance()
									.speak(getString(isMultiSelected ? EditorStringIds.selected
											: EditorStringIds.uncheck)
											+ item.cmdStr
											+ ","
											+ item.cmdDes);

							boolean isAllMultiSelected = !isMultiSelected ? false
									: true;
							if (isMultiSelected) {
								for (int i = 0; i < searchItems.size(); i++) {
									if (!searchItems.get(i)
											.isMultiSelected()) {
										isAllMultiSelected = false;
										break;
									}
								}
							}
							selectAllItem
									.setMultiSelected(isAllMultiSelected);
						}
						dialog.refresh();
					} else {
						setCursorPosition(item.cmdStrId);
						Fusion.syncTTS(getString(EditorStringIds.jumped));
						dialog.dismiss(); // 搜索到就跳转并关闭对话框
					}
				}

				@Override
				public void fillItems(List<BaseItem> dest) {
					if (isReplace) {
						dest.add(selectAllItem);
					}
					dest.addAll(searchItems);
				}

				@Override
				public void onConfirm() {
					if (isReplace) {
						// Offsets are collected in list order, which findMatches builds in
						// ascending text order. replaceSelections depends on that order to shift
						// later offsets correctly.
						final List<Integer> selectedIndexes = new ArrayList<Integer>();
						for (int i = 0; i < searchItems.size(); i++) {
							final CommandItem item = searchItems.get(i);
							if (item.isMultiSelected()) {
								selectedIndexes.add(item.cmdStrId);
							}
						}
						if (!selectedIndexes.isEmpty()) {
							ConfirmDialog
									.open(ContentDetailEditor.this,
											getString(EditorStringIds.replace_num_keyword_w,
													selectedIndexes.size()),
											new onResultListener() {
												@Override
												public void onResult(
														boolean isYes) {
													if (isYes) {
														int[] indexes = new int[selectedIndexes
																.size()];
														for (int i = 0; i < indexes.length; i++) {
															indexes[i] = selectedIndexes
																	.get(i);
														}
														replaceSelections(
																searchText,
																replaceText,
																indexes);
														dialog.dismiss();
													}
												}
											});
						}
					}
				}
			});
		}

	}

	/**
	 * keyword must not be empty: indexOf would keep returning the same offset and the first loop
	 * would never end, which is why promptSearchText rejects empty input. Matches do not overlap
	 * because the search resumes after each one: "aa" in "aaaa" gives 0 and 2. In large mode the
	 * offsets are global positions in largeText.
	 */
	private List<CommandItem> findMatches(final boolean selectable, String keyword,
			String replaceStr) {
		List<CommandItem> items = new ArrayList<CommandItem>();
		List<Integer> matchIndexes = new ArrayList<Integer>();

		int offset = 0;
		Editable currentLineStr = editText.getText();
		final StringBuilder allText = largeMode ? largeText : new StringBuilder(
				currentLineStr);
		while (true) {
			int index = allText.indexOf(keyword, offset);
			if (index != -1) {
				matchIndexes.add(index);
				offset = index + keyword.length();
			} else {
				break;
			}
		}

		// Each newline found closes a line. A match belongs to the line when lastIndex <= index <
		// endIndex, and its item gets a line number, a column and a snippet of nearby text.
		if (!matchIndexes.isEmpty()) {
			String split = "\n";
			int allTextLength = allText.length();

			Matcher matcher = Pattern.compile(split).matcher(allText);
			int lastIndex = 0;
			int endIndex = 0;
			int lineNum = 1;

			while (matcher.find()) {
				endIndex = matcher.end();// 换行符后一个位置

				final int currentLineNum = lineNum;
				for (final Integer index : matchIndexes) {
					if (index >= lastIndex && index < endIndex) {
						// Column is 1-based within the line: a match at 12 on a line starting at
						// 10 is column 3.
						final int col = index - lastIndex + 1;

						// Scans back at most 20 characters for punctuation or a newline. The
						// snippet's left edge starts just after the first one found, or at
						// index-20 when none is found.
						int leftPunctuationIndex = Math.max(0, index - 20);
						for (int i = index - 1; i >= leftPunctuationIndex; i--) {
							String str = allText.substring(i, i + 1);
							boolean matchRegExpr = str.matches("[\\p{P}\\n]");
							if (matchRegExpr) {
								leftPunctuationIndex = i + 1;
								break;
							}
						}
						int rightBound = Math.min(allTextLength, index
								+ keyword.length() + 20);
						int rightPunctuationIndex = rightBound;
						for (int i = index + keyword.length(); i < rightBound; i++) {
							String str = allText.substring(i, i + 1);
							boolean matchRegExpr = str.matches("[\\p{P}\\n]");
							if (matchRegExpr) {
								rightPunctuationIndex = i + 1;
								break;
							}
						}

						// The left part always holds at least one character before the match
						// unless the match is at offset 0. With punctuation at 4 and a match at 5,
						// min(5, 4) keeps that punctuation mark.
						CharSequence left = index == 0 ? ""
								: allText.subSequence(
										Math.max(
												0,
												Math.min(
														leftPunctuationIndex,
														index - 1)), index);
						// The right part runs through the first punctuation or newline found after
						// the match, at least one character and at most 20. It is empty when the
						// match ends the text.
						CharSequence right = index + keyword.length() == allTextLength ? ""
								: allText
										.subSequence(
												Math.min(allTextLength - 1,
														index + keyword.length()),
												Math.min(
														allTextLength,
														Math.max(index
																+ keyword.length()
																+ 1,
																rightPunctuationIndex)));

						final String detailText = left + keyword + right;
						items.add(new CommandItem(index,
								getString(EditorStringIds.cur_line_info, currentLineNum, col),
								detailText) {

							@Override
							protected String getDescription() {
								if (selectable) {
									return cmdDes + "["
											+ (isMultiSelected() ? ContentDetailEditor.this.getString(EditorStringIds.selected)
													: ContentDetailEditor.this.getString(EditorStringIds.not_selected)) + "]";
								}

								return cmdDes;
							}
						});
					}
				}

				lastIndex = endIndex;
				lineNum++;
			}

			// Handles text after the last newline, which is the whole text when there is none.
			// Here the context window is 4 characters and only punctuation ends it.
			if (lastIndex <= allTextLength - 1) {
				for (final Integer index : matchIndexes) {
					if (index >= lastIndex && index < allTextLength) {
						final int col = index - lastIndex + 1;

						int leftPunctuationIndex = Math.max(0, index - 4);
						for (int i = index - 1; i >= leftPunctuationIndex; i--) {
							String str = allText.substring(i, i + 1);
							boolean matchRegExpr = str.matches("\\p{P}");
							if (matchRegExpr) {
								leftPunctuationIndex = i + 1;
								break;
							}
						}
						int rightBound = Math.min(allTextLength, index
								+ keyword.length() + 4);
						int rightPunctuationIndex = rightBound;
						for (int i = index + keyword.length(); i < rightBound; i++) {
							String str = allText.substring(i, i + 1);
							boolean matchRegExpr = str.matches("\\p{P}");
							if (matchRegExpr) {
								rightPunctuationIndex = i + 1;
								break;
							}
						}

						CharSequence left = index == 0 ? ""
								: allText.subSequence(
										Math.max(
												0,
												Math.min(
														leftPunctuationIndex,
														index - 1)), index);
						CharSequence right = index + keyword.length() == allTextLength ? ""
								: allText
										.subSequence(
												Math.min(allTextLength - 1,
														index + keyword.length()),
												Math.min(
														allTextLength,
														Math.max(index
																+ keyword.length()
																+ 1,
																rightPunctuationIndex)));

						final String detailText = left + keyword + right;
						items.add(new CommandItem(index,
								getString(EditorStringIds.cur_line_info, lineNum, col),
								detailText) {

							@Override
							protected String getDescription() {
								if (selectable) {
									return cmdDes + "["
											+ (isMultiSelected() ? ContentDetailEditor.this.getString(EditorStringIds.selected)
													: ContentDetailEditor.this.getString(EditorStringIds.not_selected)) + "]";
								}

								return cmdDes;
							}
						});
					}
				}
			}

		}

		return items;
	}

	/**
	 * indexes must be ascending offsets in the text as it was before any replacement, with at
	 * least one entry because indexes[0] is read. deltaOffset carries the length change forward:
	 * replacing "ab" with "xyz" at 0 and 5 edits 0..2 first, then 6..8. In large mode the edit
	 * goes into largeText, and setCursorPosition reloads the window around the first offset.
	 */
	private void replaceSelections(String src, String dest, int... indexes) {
		int deltaOffset = 0;
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			int leftIndex = index + deltaOffset;
			int rightIndex = leftIndex + src.length();
			if (largeMode) {
				largeText.replace(leftIndex, rightIndex, dest);
			} else {
				editText.getText().replace(leftIndex, rightIndex, dest);
			}
			deltaOffset += dest.length() - src.length();
		}
		modified = true;
		setCursorPosition(indexes[0]);
		SpeakServiceManager.getInstance().speakAsync(getString(EditorStringIds.replaced));
	}

	@SuppressLint("NewApi")
	void saveToFile(File file, boolean confirm, final boolean exit) {
		if (confirm && file.exists()) {
			ConfirmDialog.open(
					ContentDetailEditor.this,
					file.getName() + getString(EditorStringIds.already_exists_ple),
					new SaveConfirmListener(ContentDetailEditor.this, file, exit, confirm));
		} else {
			try {
				File parent = file.getParentFile();
				// A parent that does not exist yet is not a directory, so the free-space query
				// falls back to the grandparent.
				File directory = parent.isDirectory() ? parent : parent
						.getParentFile();
				long space = directory.getUsableSpace();
				// Usable space is compared with the target's current length, which File.length
				// gives as 0 for a file that does not exist.
				if (space >= file.length()) {
					// The bound option service receives the text as bytes in the platform default
					// charset, in chunks of up to 1025 bytes, through the file handle it opened.
					if (cloudService != null) {
						byte[] cache = new byte[1025];
						String content = largeMode ? largeText.toString()
								: editText.getText().toString();
						ByteArrayInputStream cis = new ByteArrayInputStream(
								content.getBytes());
						int fd = cloudService.openWritableFile(file.getAbsolutePath(), false);
						int len = 0;
						while ((len = cis.read(cache)) != -1) {
							cloudService.writeFile(fd, cache, 0, len);
						}
						cloudService.closeFile(fd);
						cis.close();
					} else {
						if (!parent.exists()) {
							parent.mkdirs();
						}
						// Without the service, missing parent folders are created and the text
						// goes through a FileWriter, which also uses the default charset.
						FileWriter writer = new FileWriter(file);
						writer.append(largeMode ? largeText : editText
								.getText());
						writer.flush();
						writer.close();
					}
					// The general success message is spoken when saving to the same File object or
					// to a path that does not contain the point_note_1 text. Otherwise the
					// alternative message is used.
					Fusion.syncForceTTS(currentFile == file
							|| !parent.getAbsolutePath().contains(getString(EditorStringIds.point_note_1)) ? getString(EditorStringIds.saved_successfully)
							: getString(EditorStringIds.saved_successfully_1));
					modified = false;
					// 重置各区域信息
					currentFile = file;
					clipboardType = -1;
					if (currentFile == null && noteId != -1) {
						noteId = -1;
					}
					if (exit) {
						finish();
					} else {
						// When the editor stays open, its title becomes the document-editor title,
						// which saveFinished then announces.
						mEnterString = getString(EditorStringIds.document_editor_int);
					}
				} else {
					Fusion.syncForceTTS(getString(EditorStringIds.save_failed_insuff));
					if (exit) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Fusion.syncForceTTS(getString(EditorStringIds.save_failed));
				if (exit) {
					return;
				}
			} finally {
				// The announcement also runs after a failure, but only when the activity is not
				// about to finish.
				if (!exit) {
					saveFinished();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	void saveToNote(String noteTitle, final boolean exit) {
		String TOOL_BOX_PACKAGE_NAME = "com.elvator.toolbox.kc";
		final String NOTE_PAD_PACKAGE_NAME_1 = "com.elvator.notepad";
		final String NOTE_PAD_ACTIVITY_NAME = "com.elvator.notepad.NoteSaveActivity";
		// Only the view's text is stored, so in large mode this is the current window;
		// showSelectionMenu refuses notes over 50000 characters.
		CharSequence content = editText.getText();

		Uri uri = NoteTable.getContentUri(this);
		ContentResolver resolver = getContentResolver();
		ContentValues cv = new ContentValues();
		int nowTime = (int) (new Date().getTime() / 1000);
		if (noteTitle != null) {
			cv.put("category", getString(EditorStringIds.ungrouped));
			cv.put("cdate", nowTime);
			cv.put("title", noteTitle);
			cv.put("del", 0);
		}
		cv.put("content", content.toString());
		cv.put("mdate", nowTime);
		try {
			if (noteId != -1) {
				resolver.update(uri, cv, "id=" + noteId, null);
			} else {
				Uri notePathUri = resolver.insert(uri, cv);
				noteId = Integer.valueOf(notePathUri.getLastPathSegment());
			}

			modified = false;
			clipboardType = -1;
			if (exit) {
				finish();
				Fusion.syncForceTTS(getString(EditorStringIds.saved));
			} else {
				mEnterString = getString(EditorStringIds.note_editor_interfa);
				Fusion.syncForceTTS(getString(EditorStringIds.saved) + ","
						+ mEnterString);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the provider call fails, the values are handed to a note-saving activity from
			// whichever of two packages is installed. Request code 4 then brings the new note id
			// back through onActivityResult.
			try {
				Intent intent = new Intent();
				intent.setClassName(
						CommonUtils.isPackageInstalled(this,
								"com.elvator.toolbox.kc") ? TOOL_BOX_PACKAGE_NAME
								: NOTE_PAD_PACKAGE_NAME_1,
						NOTE_PAD_ACTIVITY_NAME);
				intent.putExtra("note", cv);
				intent.putExtra("id", noteId);
				startActivityForResult(intent, 4);

				modified = false;
				clipboardType = -1;
				if (exit) {
					finish();
				} else {
					mEnterString = getString(EditorStringIds.note_editor_interfa);
					Fusion.syncForceTTS(getString(EditorStringIds.saved));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Fusion.syncTTS(getString(EditorStringIds.failed_to_save_ple));
			}
		}
	}

	/**
	 * isFastClick drops repeated taps. With null items, the current text is split in the current
	 * mode and the segment containing the cursor is found. The teleprompter is then launched with
	 * request code 6 so it can return a cursor position.
	 */
	private void showTeleprompter(final List<CommandItem> items) {
		if (EditorUtils.isFastClick()) {
			return;
		}

		if (items == null) {
			CharSequence text = largeMode ? largeText : editText.getText();
			String regEx = splitter.getCurrentMode().getReg();
			splitter.splitAndRefresh(this, text, regEx,
					new RefreshRequestHandler() {
						@Override
						public void onRefreshRequest(Object result) {
							@SuppressWarnings("unchecked")
							List<CommandItem> items = (List<CommandItem>) result;
							// The cursor is made global by adding windowOffset, because segment
							// offsets refer to the whole text. With segments at 0 (10 chars) and
							// 10 (5 chars), global cursor 12 selects index 1.
							int index = -1, cursor = windowOffset + getCursorPosition();
							for (int i = 0; i < items.size(); i++) {
								final CommandItem item = items.get(i);
								if (cursor >= item.cmdStrId
										&& cursor < item.cmdStrId
												+ item.cmdStr.length()) {
									index = i;
									break;
								}
							}

							TeleprompterActivity.launch(ContentDetailEditor.this,
									splitter, items, index, 6);
							needsRefresh = true;
						}
					});
		} else {
			// A list that already exists is shown without a focus index and without a result code.
			TeleprompterActivity.launch(this, splitter, items, -1, -1);
			needsRefresh = true;
		}
	}

	private void toggleEditMode(boolean speakNow) {
		// With a selection, a multi-line input prefilled with the selected text replaces it.
		// Without one, the view switches to text input and shows the soft keyboard.
		if (isSelecting()) {
			final String selectionText = getSelectedText().toString();
			final int selectionIndex = editText.getSelectionStart();
			InputDialog.setBackConfirm(true);
			InputDialog.openInput(ContentDetailEditor.this,
					getString(EditorStringIds.selection_editing_i), null, selectionText,
					1, new Validator() {
						@Override
						public boolean isMultiLine() {
							return true;
						}

						@Override
						public String isValid(String value) {
							return null;
						}

						@Override
						public int getMaxLength() {
							return -1;
						}

						@Override
						public String getLimitString() {
							return null;
						}
					}, new IInputHandler() {
						@Override
						public void onInput(String value) {
							// The view is edited first. In large mode, largeText is edited at the
							// same global position and windowEnd grows by the length difference,
							// so the window bounds still match the view.
							editText.getText().replace(selectionIndex,
									selectionIndex + selectionText.length(),
									value);
							if (largeMode) {
								largeText.replace(
										windowOffset + selectionIndex,
										windowOffset + selectionIndex
												+ selectionText.length(), value);
								windowEnd += -selectionText.length()
										+ value.length();
							}
							// Editing ends the selection: a single character at the old start is
							// selected and the anchor is cleared.
							editText.setSelection(selectionIndex,
									selectionIndex + 1);
							selectionAnchor = -1;

							Fusion.syncForceTTS(getString(EditorStringIds.edit_complete));
						}
					});
		} else {
			Fusion.syncForceTTS(getString(EditorStringIds.enter_edit_state));
			// The input-method hint is queued only when called from a tap or gesture (speakNow
			// false) and SystemUtils reports its own input method as the default.
			if (!speakNow && SystemUtils.isElvatorImeDefault(this)) {
				SpeakServiceManager.getInstance().speakQueued( getString(EditorStringIds.chinese_input));
			}
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(this.editText, 0);
		}
	}

	private void moveSelection(boolean next, int index) {
		moveSelectionAndSpeak(next, index, true);
	}

	/**
	 * index is window-relative. In large mode the window slides 10000 characters when the cursor
	 * comes within 5000 of an edge that has more text beyond it. The cursor, and the anchor while
	 * selecting, are then shifted into the new window's coordinates. Finally the selection is set
	 * and a tick and line-switch sound play when speakSelection is true.
	 */
	private void moveSelectionAndSpeak(boolean next, int index,
			boolean speakSelection) {
		if (largeMode) {
			int offset = windowOffset;
			int start = offset + index;
			int step = 10000, threshold = 5000;
			if (next) {
				// Forward example: window 0..50000 and cursor 46000 is 4000 from the end, so end =
				// 56000, newOffset = 6000 and the cursor becomes 40000. While selecting, newOffset
				// is pulled back to at most anchor-10000 so the anchor stays inside the window.
				if (windowEnd < largeText.length() && windowEnd - start < threshold) {
					int end = Math.min(largeText.length(), start + step);
					final int windowSize = 50000;
					int newOffset = Math.max(0, end - windowSize);
					if (isSelecting()) {
						newOffset = Math.max(0,
								Math.min(selectionAnchor - step, end - windowSize));
					}
					int deltaOffset = windowOffset - newOffset;
					loadWindow(newOffset, end);
					index += deltaOffset;
					if (isSelecting()) {
						selectionAnchor += deltaOffset;
					}
				}
			} else {
				// Backward example: window 20000..70000 and cursor 23000 is 3000 from the start,
				// so the new window is 13000..63000 and local 3000 becomes 10000. While selecting,
				// end is extended to at least anchor+10000.
				if (offset > 0 && start - offset < threshold) {
					int tempOffset = Math.max(0, start - step);
					final int windowSize = 50000;
					int end = Math.min(largeText.length(), tempOffset
							+ windowSize);
					if (isSelecting()) {
						end = Math.min(largeText.length(),
								Math.max(selectionAnchor + step, tempOffset + windowSize));
					}
					int deltaOffset = windowOffset - tempOffset;
					loadWindow(tempOffset, end);
					index += deltaOffset;
					if (isSelecting()) {
						selectionAnchor += deltaOffset;
					}
				}
			}
		}

		// A selection runs inclusively between anchor and cursor, so +1 includes the character at
		// the later end. Anchor 5 and cursor 8 select 5..9.
		if (isSelecting()) {
			int anchor = selectionAnchor;
			if (anchor >= index) {
				editText.setSelection(index, anchor + 1);
			} else {
				editText.setSelection(anchor, index + 1);
			}
		} else {
			editText.setSelection(index, index + 1);
		}
		if (speakSelection) {
			CommonUtils.playTickEffect(mContext);
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
		}
	}

	private void promptFileName(final boolean isSaveToNote,
			final boolean exitAfterSave) {
		// The same dialog asks for either a note title or a file name. Back dismisses it and
		// re-announces the screen, and SaveNameListener handles the entered value.
		final String fileNameText = getString(isSaveToNote ? EditorStringIds.title
				: EditorStringIds.file_name);
		InputDialog inputDialog = new InputDialog(ContentDetailEditor.this,
				getString(EditorStringIds.please_enter) + fileNameText
						+ getString(EditorStringIds.if_not_entered_i)
						+ fileNameText + "。") {
			@Override
			public void onBackPressed() {
				Fusion.syncForceTTS(ContentDetailEditor.this.getString(EditorStringIds.back));
				dismiss();
				saveFinished();
			}
		};
		inputDialog.setCancelText(null);
		inputDialog.setInput("");
		inputDialog.setValidator(new Validator() {
			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public String isValid(String value) {
				return null;
			}

			@Override
			public int getMaxLength() {
				return 0;
			}

			@Override
			public String getLimitString() {
				return null;
			}
		});
		inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
		inputDialog
				.setOnResultListener(new SaveNameListener(
						ContentDetailEditor.this, inputDialog, fileNameText,
						isSaveToNote, exitAfterSave));
		inputDialog.show();
	}

	private boolean searchNext(final int delta) {
		return findNext(delta, false);
	}

	/**
	 * Asks the splitter for the segment after (positive delta) or before the cursor. Segments made
	 * only of punctuation are skipped by recursing from them. In silent mode each segment is
	 * spoken with speakCallback, which calls findNext(1, true) again when speech ends, so reading
	 * continues until the end.
	 */
	private boolean findNext(final int delta, boolean isSilent) {
		if (delta == 0) {
			return false;
		}
		int cursor = getCursorPosition();
		int[] bounds = splitter.getSegmentRangeFrom(editText, cursor, delta);

		int first = bounds[0];
		// No further segment. Interactive mode first speaks the current segment and then, once
		// that speech reports error code 0, the begin or end message. Silent mode just says the
		// end is reached.
		if (first == -1) {
			if (!isSilent) {
				CharSequence currentSegment = splitter.getSegmentText(
						editText, cursor);
				if (TextUtils.isEmpty(currentSegment)) {
					speakMessageOnce(delta > 0 ? getString(EditorStringIds.end_reached)
							: getString(EditorStringIds.reached_the_begin));
				} else {
					speakRequestId = SpeakServiceManager.getInstance()
							.speakWithTypeListener(
									SpeakType.VoiceScene.DMEditer,
									currentSegment.toString(),
									new IndexCallback() {
										@Override
										public void onResult(int requestId,
												int errCode) {
											if (errCode == 0) {
												speakMessageOnce(delta > 0 ? getString(EditorStringIds.end_reached)
														: getString(EditorStringIds.reached_the_begin));
											} else {
												ContentDetailEditor.this.speakRequestId = -1;
												ContentDetailEditor.this.speakRequestText = null;
											}
										}
									});
				}
			} else {
				Fusion.syncTTS(getString(EditorStringIds.end_reached));
			}
			return false;
		}

		if (!isSilent) {
			// After segment navigation the delete key removes whole segments; see
			// selectPreviousUnit.
			forwardSelect = true;
		}
		String text = editText.getText().subSequence(first, bounds[1])
				.toString();
		if (splitter.isPunctuationOnly(text)) {
			moveSelectionAndSpeak(delta > 0, first, false);
			return findNext(delta, isSilent);
		} else {
			moveSelectionAndSpeak(delta > 0, first, !isSilent);
			if (isSilent) {
				pendingSpeakId = SpeakServiceManager.getInstance()
						.speakWithTypeListener(SpeakType.VoiceScene.DMEditer,
								text, speakCallback);
			} else {
				lastReadText = text;
				SpeakServiceManager.getInstance().speakWithType(
						SpeakType.VoiceScene.DMEditer, text);
			}
			return true;
		}
	}

	/**
	 * Quick-edit commands use their string ids as command ids. Each text rewrite marks the text
	 * modified, moves the cursor to 0, speaks and closes the dialog.
	 */
	private void showQuickEditMenu(final HistoryDialog dialog) {
		dialog.navigateTo(new HistoryAction() {
			@Override
			public String getTitle() {
				return getString(EditorStringIds.quick_edit_interfac);
			}

			@Override
			public void onCommandTap(HistoryDialog dialog, CommandItem item) {
				if (item.cmdStrId == EditorStringIds.replace
						|| item.cmdStrId == EditorStringIds.find) {
					boolean replaceMode = item.cmdStrId == EditorStringIds.replace;
					promptSearchText(dialog, replaceMode);
				} else if (item.cmdStrId == EditorStringIds.rm_headtail_spaces) {
					if (largeMode) {
						// Spaces, ASCII or full-width, around any run of newlines collapse into
						// one newline, then both ends are trimmed. "  a \n\n b  " becomes "  a\nb
						// " and then "a\nb".
						Matcher matcher = Pattern.compile("[ 　]*\\n+[ 　]*")
								.matcher(largeText);
						String replacedString = matcher.replaceAll("\n");
						int start = 0, end = replacedString.length();

						// The scans look for the first and last characters that are neither space
						// (32) nor the full-width space (12288) from the regex. Text made only of
						// spaces stays as it is, because start and end keep their initial 0 and
						// length.
						for (int i = 0; i < replacedString.length(); i++) {
							if (replacedString.charAt(i) != 32
									&& replacedString.charAt(i) != 12288) {
								start = i;
								break;
							}
						}
						// 截取除了两端空格的字符串
						for (int i = replacedString.length() - 1; i >= 0; i--) {
							if (replacedString.charAt(i) != 32
									&& replacedString.charAt(i) != 12288) {
								end = i + 1;
								break;
							}
						}

						largeText.replace(0, largeText.length(),
								replacedString.substring(start, end));

						// After largeText is rewritten, the old window offsets no longer match, so
						// the first window is reloaded.
						loadWindow(0, Math.min(largeText.length(), 50000));
					} else {
						Editable allText = editText.getText();
						Matcher matcher = Pattern.compile("[ 　]*\\n+[ 　]*")
								.matcher(allText);
						String replacedString = matcher.replaceAll("\n");
						int start = 0, end = replacedString.length();

						for (int i = 0; i < replacedString.length(); i++) {
							if (replacedString.charAt(i) != 32
									&& replacedString.charAt(i) != 12288) {
								start = i;
								break;
							}
						}
						// 截取除了两端空格的字符串
						for (int i = replacedString.length() - 1; i >= 0; i--) {
							if (replacedString.charAt(i) != 32
									&& replacedString.charAt(i) != 12288) {
								end = i + 1;
								break;
							}
						}

						allText.replace(0, allText.length(),
								replacedString.substring(start, end));
					}
					modified = true;
					setCursorPosition(0);
					Fusion.syncTTS(getString(EditorStringIds.deleted));
					dialog.dismiss();
				} else if (item.cmdStrId == EditorStringIds.rm_excessive_wrap) {
					// Runs of newlines shrink to a single newline: "a\n\n\nb" becomes "a\nb".
					if (largeMode) {
						Matcher matcher = Pattern.compile("\\n+").matcher(
								largeText);
						String replacedString = matcher.replaceAll("\n");
						largeText.replace(0, largeText.length(), replacedString);
						loadWindow(0, Math.min(largeText.length(), 50000));
					} else {
						Editable allText = editText.getText();
						Matcher matcher = Pattern.compile("\\n+").matcher(
								allText);
						String replacedString = matcher.replaceAll("\n");
						allText.replace(0, allText.length(), replacedString);
					}
					modified = true;
					setCursorPosition(0);
					Fusion.syncTTS(getString(EditorStringIds.deleted));
					dialog.dismiss();
				} else if (item.cmdStrId == EditorStringIds.rm_spaces
						|| item.cmdStrId == EditorStringIds.rm_words
						|| item.cmdStrId == EditorStringIds.rm_punctuations
						|| item.cmdStrId == EditorStringIds.rm_all_wrap) {
					// The default pattern removes every newline for the remove-all-line-breaks
					// command. The other commands remove spaces, ASCII letters, or punctuation
					// plus several symbols.
					String regEx = "\\n+";
					if (item.cmdStrId == EditorStringIds.rm_spaces) {
						regEx = "[ 　]";
					} else if (item.cmdStrId == EditorStringIds.rm_words) {
						regEx = "[a-zA-Z]";
					} else if (item.cmdStrId == EditorStringIds.rm_punctuations) {
						regEx = "[\\p{P}<>`~\\$￥\\^=]";
					}
					if (largeMode) {
						Matcher matcher = Pattern.compile(regEx).matcher(
								largeText);
						String replacedString = matcher.replaceAll("");
						largeText.replace(0, largeText.length(), replacedString);
						loadWindow(0, Math.min(largeText.length(), 50000));
					} else {
						Editable allText = editText.getText();
						Matcher matcher = Pattern.compile(regEx).matcher(
								allText);
						String replacedString = matcher.replaceAll("");
						allText.replace(0, allText.length(), replacedString);
					}
					modified = true;
					setCursorPosition(0);
					Fusion.syncTTS(getString(EditorStringIds.deleted));
					dialog.dismiss();
				}
			}

			@Override
			public void fillItems(List<BaseItem> dest) {
				dest.add(new CommandItem(EditorStringIds.find, getString(EditorStringIds.find)));
				dest.add(new CommandItem(EditorStringIds.replace, getString(EditorStringIds.replace)));
				dest.add(new CommandItem(EditorStringIds.rm_spaces, getString(EditorStringIds.rm_spaces)));
				dest.add(new CommandItem(EditorStringIds.rm_headtail_spaces, getString(EditorStringIds.rm_headtail_spaces)));
				dest.add(new CommandItem(EditorStringIds.rm_excessive_wrap, getString(EditorStringIds.rm_excessive_wrap)));
				dest.add(new CommandItem(EditorStringIds.rm_all_wrap, getString(EditorStringIds.rm_all_wrap)));
				dest.add(new CommandItem(EditorStringIds.rm_words, getString(EditorStringIds.rm_words)));
				dest.add(new CommandItem(EditorStringIds.rm_punctuations, getString(EditorStringIds.rm_punctuations)));
			}
		});
	}

	/**
	 * Speaks the message unless the same text is still pending. The callback clears the pending
	 * state only when its id is the latest request, so an older result cannot cancel a newer one.
	 */
	private void speakMessageOnce(String text) {
		if (!TextUtils.equals(text, speakRequestText) || speakRequestId == -1) {
			speakRequestText = text;
			speakRequestId = SpeakServiceManager.getInstance()
					.speakWithResultListener(0,
							text, new IndexCallback() {
								@Override
								public void onResult(int requestId, int errCode) {
									if (requestId == speakRequestId) {
										speakRequestId = -1;
										speakRequestText = null;
									}
								}
							});
		}
	}

	/**
	 * The clips-provider row holding the last saved text is deleted first; errors there are only
	 * logged. The current text is then set as the system clipboard and recorded as savedContent.
	 */
	private void updateClipboard(final boolean exit) {
		try {
			Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
			ContentResolver resolver = getContentResolver();
			resolver.delete(uri, "content=?", new String[] { savedContent });
		} catch (Exception e) {
			e.printStackTrace();
		}

		String currentText = editText.getText().toString();
		SystemUtils.setClipboardText(currentText, this);
		Fusion.syncForceTTS(getString(EditorStringIds.updated_successfull));
		savedContent = currentText;
		if (exit) {
			finish();
		}
	}

	/**
	 * Moves the cursor one character by delta, speaks boundary messages at either end, and skips
	 * '\r' by recursing so "\r\n" counts as one stop. Bounds are checked against the view, so in
	 * large mode moveSelection slides the window before the cursor reaches an edge. On the first
	 * or last character of a link, the whole link is spoken instead of the character.
	 */
	private boolean moveWord(final int delta) {
		if (delta == 0) {
			return false; // 没有移动
		}
		int nextIndex = getCursorPosition() + delta;
		if (nextIndex >= editText.getText().length()) {
			speakMessageOnce(getString(EditorStringIds.ended_of, editText.getText().length()));
			return false;
		}
		if (nextIndex < 0) {
			speakMessageOnce(getString(EditorStringIds.start_reached));
			return false;
		}

		forwardSelect = false;
		lastReadText = null;
		char content = editText.getText().charAt(nextIndex);
		if (content == '\r') {
			moveSelectionAndSpeak(delta > 0, nextIndex, false);
			return moveWord(delta);
		} else {
			moveSelection(delta > 0, nextIndex);

			// 判断当前是否在选择超链，如果在，播报超链
			if (!isSelecting()) {
				int index = editText.getSelectionStart();
				int[] range = splitter.getLinkRangeAt(editText, index);
				if (range[0] != -1
						&& (index == range[0] || index == range[1] - 1)) {
					String line = editText.getText()
							.subSequence(range[0], range[1]).toString();
					SpeakServiceManager.getInstance().speakWithType(
							SpeakType.VoiceScene.DMEditer, line);
					return true;
				}
			}

			SpeakServiceManager.getInstance().speakWithType(
					SpeakType.VoiceScene.DMEditer,
					CommonUtils.describeCharSafe(this, content));
			return true;
		}
	}

	/**
	 * When not selecting, a range to delete is built first. After segment navigation that range is
	 * the segment containing the character before the cursor. Otherwise the normal one-character
	 * cursor is deleted as it is, and the preceding character is selected only when the selection
	 * is empty. While selecting, the current selection is deleted.
	 */
	private void selectPreviousUnit() {
		if (!isSelecting()) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			if (forwardSelect) {
				if (start == end) { // 如果不是选择态
					if (start == 0) {
						Fusion.syncTTS(getString(EditorStringIds.to_start));
						return;
					}
					--start;
				}

				int[] range = splitter.getCurrentSegmentRange(editText, start);
				if (range[0] == -1) {
					Fusion.syncTTS(getString(EditorStringIds.to_start));
					return;
				}
				editText.setSelection(range[0], range[1]);
			} else {
				if (end <= start) {
					if (start <= 0) {
						Fusion.syncTTS(getString(EditorStringIds.to_start));
						return;
					}
					editText.setSelection(start - 1, start);
				}
			}
		}
		deleteSelection();
	}

	/**
	 * In large mode cursor is a global offset. A window starting 25000 before it is loaded and the
	 * cursor made local: 80000 loads 55000..105000 (capped at the text length) and becomes 25000.
	 * One character is then selected.
	 */
	private void setCursorPosition(int cursor) {
		if (largeMode) {
			int offset = Math.max(0, cursor - 25000);
			loadWindow(offset, Math.min(largeText.length(), offset + 50000));
			cursor -= offset;
		}
		editText.setSelection(cursor, cursor + 1);
	}

	/**
	 * Replaces the view's entire content with largeText[offset, end). Callers must have written
	 * back pending view edits first (onEditComplete) or those edits are dropped.
	 */
	private void loadWindow(int offset, int end) {
		windowOffset = offset;
		windowEnd = end;
		CharSequence newText = largeText.subSequence(windowOffset, windowEnd);
		Editable oldText = editText.getEditableText();
		oldText.replace(0, oldText.length(), newText);
	}

	/**
	 * Lists each valid split mode, with index 1 given a different spoken label. Tapping a mode
	 * makes it current and splits the whole text; the result arrives through the handler and is
	 * shown as the multi-select list.
	 */
	private void showSplitMenu(final HistoryDialog dialog) {
		HistoryAction action = new HistoryAction() {
			@Override
			public String getTitle() {
				return getString(EditorStringIds.split_edit_interfac);
			}

			@Override
			public void onCommandTap(final HistoryDialog dialog,
					CommandItem item) {
				final int currentIndex = item.cmdStrId;
				final SplitMode currentMode = splitter.getSplitModes().get(
						currentIndex);
				final String regEx = currentMode.getReg();
				splitter.setCurrentModeIndex(currentIndex);
				CharSequence text = largeMode ? largeText : editText.getText();
				splitter.splitAndRefresh(ContentDetailEditor.this, text, regEx,
						new RefreshRequestHandler() {
							@Override
							public void onRefreshRequest(Object result) {
								@SuppressWarnings("unchecked")
								List<CommandItem> items = (List<CommandItem>) result;
								showMultiSelectList(dialog, items);
							}
						});
			}

			@Override
			public void fillItems(List<BaseItem> dest) {
				final List<SplitMode> modes = splitter.getSplitModes();
				for (int i = 0; i < modes.size(); i++) {
					SplitMode mode = modes.get(i);
					if (mode.isValid()) {
						// 按行拆分的朗读文本与显示文本不同
						if (i == 1) {
							dest.add(new CommandItem(i,
									getString(EditorStringIds.split_by_row)) {
								@Override
								protected String getSpeakString() {
									return ContentDetailEditor.this.getString(EditorStringIds.split_by_flight);
								}
							});
						} else {
							dest.add(new CommandItem(i, mode.getName()
									+ getString(EditorStringIds.split)));
						}
					}
				}
			}
		};
		if (dialog == null) {
			new HistoryDialog(this, action);
		} else {
			dialog.navigateTo(action);
		}
	}

	/**
	 * Clears the selection anchor and the red highlight before editing. In large mode the same
	 * range is removed from largeText at global offsets and windowEnd shrinks by the removed
	 * length; every caller here passes an empty string.
	 */
	private void replaceSelection(String s) {
		int start = editText.getSelectionStart(), end = editText
				.getSelectionEnd();
		selectionAnchor = -1; // 将选择态从代码上恢复为原来的状态
		editText.setSelection(start);
		editText.setHighlightColor(0xff00cc00);
		editText.getText().replace(start, end, s);
		if (largeMode) {
			largeText.replace(windowOffset + start, windowOffset + end, s);
			windowEnd -= end - start;
		}
		modified = true;
	}

	/**
	 * Kinds 1 and 2 enforce length limits of 300 and 5000, then post the text with id, type, token
	 * and timestamp. On success the new text becomes savedContent and is returned as the activity
	 * result. Kind 0 instead updates the local clips row by id and reports success only when a row
	 * changed.
	 */
	private void saveToCloudClipboard(final boolean exit) {
		final String newText = editText.getText().toString();
		if (cloudClipKind != 0) {
			int length = newText.length();
			if (cloudClipKind == 2 && length > 5000) {
				Fusion.syncTTS(getString(EditorStringIds.synchronization_fai_1));
				return;
			}
			if (cloudClipKind == 1 && length > 300) {
				Fusion.syncTTS(getString(EditorStringIds.synchronization_fai));
				return;
			}

			String url = "https://cloud.example:8080/cloudapi/api/cloud/addorupdateclip.do";
			AsyncPostDialog dialog = new AsyncPostDialog(this, null, getString(EditorStringIds.update));
			dialog.setHeader("content", newText);
			dialog.setHeader("id", String.valueOf(cloudClipId));
			dialog.setHeader(
					"type",
					cloudClipKind == 1 ? "SENTENCE"
							: "CLIP");
			dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
			dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
			// The signature is computed from the headers already set, so it must be added last.
			dialog.setHeader("secret_key",
					SecretUtil.getSecrectKey(this, dialog.getHeaders()));
			dialog.request(url,
					new AsyncPostDialog.IAsyncPostTask() {
						@Override
						public boolean onSuccess() {
							savedContent = newText;
							Intent intent = new Intent();
							intent.putExtra("ContentDetail", newText);
							setResult(RESULT_OK, intent);
							if (exit) {
								ContentDetailEditor.this.finish();
							}
							return false;
						}

						@Override
						public int handleResponse(String content) {
							return JSON.parseObject(content, ApiResponse.class).getCode();
						}

						@Override
						public boolean onFail() {
							return false;
						}
					});
		} else {
			ContentValues cv = new ContentValues();
			cv.put("content", newText);
			Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
			int updateCount = this.getContentResolver().update(uri, cv,
					"id=" + cloudClipId, null);
			if (updateCount > 0) {
				savedContent = newText;
				Fusion.syncForceTTS(getString(EditorStringIds.update_succeeded));
				Intent intent = new Intent();
				intent.putExtra("ContentDetail", newText);
				setResult(RESULT_OK, intent);
				if (exit) {
					finish();
				}
			}
		}

	}

	/**
	 * While selecting, the moving end is the cursor. That is the start when it lies before the
	 * anchor, otherwise end-1 because the end is exclusive. Anchor 5 with selection 5..9 gives 8.
	 */
	private int getCursorPosition() {
		if (isSelecting()) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			return start < selectionAnchor ? start : end - 1;
		} else {
			return editText.getSelectionStart();
		}
	}

	/**
	 * Offers five extraction kinds. The default combined pattern covers identity, bank and phone
	 * numbers, and filterRegEx then keeps only whole matches of the chosen kind; URL and email
	 * have their own patterns. Each hit's start offset goes into cmdStrId, and tapping a hit opens
	 * the same action list as a link under the cursor.
	 */
	private void showExtractMenu(final HistoryDialog dialog) {
		dialog.navigateTo(new HistoryAction() {
			@Override
			public String getTitle() {
				return getString(EditorStringIds.extract_content_int);
			}

			@Override
			public void onCommandTap(final HistoryDialog dialog,
					final CommandItem item) {
				String regEx = "(([1-9]\\d{5}(18|19|20)\\d{2}(0[1-8]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])|([1-9]{1})(\\d{18}|\\d{15})|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))";
				String filterRegEx = null;
				if (item.cmdStrId == EditorStringIds.extract_url) {
					regEx = "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))";
				} else if (item.cmdStrId == EditorStringIds.extract_email) {
					regEx = "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
				} else if (item.cmdStrId == EditorStringIds.extract_id) {
					filterRegEx = "\\d{6}-?\\d{7}";
				} else if (item.cmdStrId == EditorStringIds.extract_bank_num) {
					filterRegEx = "([1-9]{1})(\\d{18}|\\d{15})";
				} else if (item.cmdStrId == EditorStringIds.extract_tel) {
					filterRegEx = "(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})";
				}
				Matcher matcher = Pattern.compile(regEx).matcher(
						largeMode ? largeText : editText.getText());
				final List<CommandItem> items = new ArrayList<CommandItem>();
				while (matcher.find()) {
					final String str = matcher.group();
					if (filterRegEx == null
							|| Pattern.matches(filterRegEx, str)) {
						final CommandItem dstItem = new CommandItem();
						dstItem.cmdStrId = matcher.start();
						dstItem.cmdStr = str;
						items.add(dstItem);
					}
				}
				if (items.isEmpty()) {
					Fusion.syncTTS(getString(EditorStringIds.unable_to_retrieve));
				} else {
					dialog.navigateTo(new HistoryAction() {

						@Override
						public String getTitle() {
							return getString(EditorStringIds.extraction_result_i);
						}

						@Override
						public void onCommandTap(final HistoryDialog dialog,
								final CommandItem item) {
							final String text = item.cmdStr;
							showExtractActions(dialog, text);
						}

						@Override
						public void fillItems(List<BaseItem> dest) {
							dest.addAll(items);
						}

					});
				}
			}

			@Override
			public void fillItems(List<BaseItem> dest) {
				dest.add(new CommandItem(EditorStringIds.extract_tel, getString(EditorStringIds.extract_tel)));
				dest.add(new CommandItem(EditorStringIds.extract_url, getString(EditorStringIds.extract_url)));
				dest.add(new CommandItem(EditorStringIds.extract_email, getString(EditorStringIds.extract_email)));
				dest.add(new CommandItem(EditorStringIds.extract_id, getString(EditorStringIds.extract_id)));
				dest.add(new CommandItem(EditorStringIds.extract_bank_num, getString(EditorStringIds.extract_bank_num)));
			}

		});
	}

	private void setDefaultBrowser(String packageName) {
		SpeakServiceManager.getInstance().saveStringSetting(
				"dm_default_browser", packageName);
	}

	/**
	 * Uses the installed default browser's application name, or the generic browser label when no
	 * name is found.
	 */
	private String getBrowserName() {
		String appName = Fusion.getApplicationName(this,
				getDefaultBrowserPackage());
		return appName == null ? getString(EditorStringIds.point_browser) : appName;
	}

	private void shareText(final String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent,
				getString(EditorStringIds.choose_a_way_to_sha)));
	}

	/**
	 * The stored choice is replaced with the built-in default when its package is no longer
	 * installed.
	 */
	private String getDefaultBrowserPackage() {
		String target = SpeakServiceManager.getInstance().getStringSetting(
				"dm_default_browser", "com.elvator.browser.kc");
		if (!CommonUtils.isPackageInstalled(this, target)) {
			target = "com.elvator.browser.kc";
		}

		return target;
	}

	private ReadHistory getHistoryManager() {
		if (historyManager == null) {
			historyManager = new ReadHistory();
		}
		return historyManager;
	}

	private CharSequence getSelectedText() {
		return editText.getText().subSequence(editText.getSelectionStart(),
				editText.getSelectionEnd());
	}

	private boolean hasFile() {
		return currentFile != null;
	}

	private boolean isSelecting() {
		return selectionAnchor != -1;
	}

	/**
	 * Runs the file read on a new cached thread pool from API 14 on. The result is applied on the
	 * UI thread: text over 50000 characters switches on large mode with the first window, and the
	 * saved reading position is restored. A failed read is announced and the activity finishes.
	 */
	@SuppressLint("NewApi")
	private void loadFileAsync() {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

			private StringBuilder content = new StringBuilder();

			@Override
			protected Boolean doInBackground(Void... cont) {
				try {
					// Files that cannot be read directly, such as those from a shared URI, are
					// copied to a readable file first when fileUri is set.
					if (fileUri != null && !currentFile.canRead()) {
						File copied = EditorUtils.copyUriToFile(
								ContentDetailEditor.this, fileUri,
								currentFile.getName());
						if (copied != null) {
							currentFile = copied;
						}
					}

					fileEncoding = CommonUtils.detectFileEncoding(currentFile);
					InputStreamReader reader = new InputStreamReader(
							new FileInputStream(currentFile), fileEncoding);
					BufferedReader br = new BufferedReader(reader);
					char[] buffer = new char[1024];
					int ch = 0;

					while ((ch = br.read(buffer)) > 0) {
						content.append(buffer, 0, ch);
					}
					br.close();

					// The temporary handoff file is deleted after reading and currentFile is
					// cleared. It is then treated as unsaved content, with no history record and
					// no file save.
					if (currentFile.getAbsolutePath().endsWith(
							"contentdetail.temp")) {
						currentFile.delete();
						currentFile = null;
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean successful) {
				if (successful) {
					if (content.length() > 50000) {
						int windowSize = 50000;
						largeMode = true;
						largeText = content;
						windowEnd = windowSize;
						editText.append(content, 0, windowSize);
					} else {
						editText.append(content);
					}
					editText.setSelection(0); // append leaves the cursor after the text

					// 处理阅读记录
					if (currentFile != null) {
						final ReadHistory history = getHistoryManager();
						history.addOpenHistory(currentFile.getAbsolutePath());
						// Restores offset, end and cursor from the reading record. The window is
						// reloaded only when it starts after 0 and fits inside largeText, and the
						// cursor only when it lies within the view.
						int[] record = history.getRecord(currentFile);
						if (record != null) {
							int offset = record[0], end = record[1], cursor = record[2];
							if (offset > 0 && end > offset && largeText != null && largeText.length() >= end) {
								loadWindow(offset, end);
							}
							if (editText.length() > cursor) {
								editText.setSelection(cursor, cursor + 1);
							}
						}
					}

					speakCurrentLine();
				} else {
					Fusion.syncForceTTS(getString(EditorStringIds.failed_to_read_file));
					finish();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 14) {
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			task.execute();
		}
	}

	/**
	 * Enter and center wait one second. A second press within that time cancels the pending
	 * message and enters edit mode; otherwise the message speaks the selection or the character.
	 * Left/right move by character, up/down by segment, and delete removes a unit.
	 */
	private void bindKeyHandler() {
		KeyTapDetector.OnKeyTapListener keyCallback = new KeyTapDetector.OnKeyTapListener() {

			@SuppressLint("HandlerLeak")
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == KeyEvent.KEYCODE_DPAD_CENTER
							|| msg.what == KeyEvent.KEYCODE_ENTER) {
						if (isSelecting()) {
							speakSelection();
						} else {
							speakCharAtCursor();
						}
					}
				}
			};

			@Override
			public boolean onKeyTap(int keyCode) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					// 1秒内再次按下则进入编辑
					if (handler.hasMessages(keyCode)) {
						handler.removeMessages(keyCode);
						toggleEditMode(false);
					} else {
						handler.sendEmptyMessageDelayed(keyCode, 1000);
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					moveWord(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					searchNext(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
				} else if (keyCode == KeyEvent.KEYCODE_DEL) {
					selectPreviousUnit();
				}
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					showSelectionMenu();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					splitter.switchSplitMode(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					speakNextBlock();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					DMEditorSettings.launch(ContentDetailEditor.this, false);
					needsRefresh = true;
				}
				return false;
			}

		};
		keyHandler.setOnKeyTapListener(keyCallback);
	}

	/**
	 * Maps gesture codes to the same actions as the keys. Code 25 is a drag: onTouch records the
	 * down point, and each 50-pixel step moves one character horizontally or one segment
	 * vertically.
	 */
	private void setupGestures() {
		final GestureHelper helper = new GestureHelper(
				ContentDetailEditor.this, editText) {

			private int x, y, moveX, moveY;
			private boolean isVerticalLocked;
			private boolean isHorizontalLocked;

			@Override
			protected void onGesture(int gesture, MotionEvent event) {
				switch (gesture) {
				case -13:
					DMEditorSettings.launch(ContentDetailEditor.this, false);
					needsRefresh = true;
					break;
				case 1:
					searchNext(-1);
					break;
				case 2:
					searchNext(1);
					break;
				case 3:
					ContentDetailEditor.this.onBackPressed();
					break;
				case 4:
					speakNextBlock();
					break;
				case 20:
					if (isSelecting()) {
						speakSelection();
					} else {
						speakCharAtCursor();
					}
					break;
				case 21: // 进入编辑状态
					if (!TextUtils.isEmpty(ContentDetailEditor.this.mEnterString)) {
						toggleEditMode(false);
					}
					break;
				case 23:
					showSelectionMenu();
					break;
				case 25: // 滑动：横向按字移动，纵向按段移动
					moveX = (int) event.getX();
					moveY = (int) event.getY();
					// The first axis to pass 50 pixels locks out the other until the finger lifts.
					// The reference point moves only after a successful step: down at x=100 and
					// moved to 160 steps right and sets x to 160.
					if (Math.abs(moveY - y) < Math.abs(moveX - x)
							&& Math.abs(moveX - x) > 50) {
						if (!isVerticalLocked) {
							isHorizontalLocked = true;
							if (moveWord(moveX > x ? 1 : -1)) {
								x = moveX;
							}
						}
					} else if (Math.abs(moveY - y) > Math.abs(moveX - x)
							&& Math.abs(moveY - y) > 50 && !isHorizontalLocked) {
						isVerticalLocked = true;
						if (searchNext(moveY > y ? 1 : -1)) {
							y = moveY;
						}
					}
					break;
				case -11:
				case -10:
					splitter.switchSplitMode(gesture == -10 ? 1 : -1);
					break;
				case -9:
					selectPreviousUnit();
					break;
				case -8:
					showTeleprompter(null);
					break;
				default:
					break;
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = (int) event.getX();
					y = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isVerticalLocked = false;
					isHorizontalLocked = false;
				}
				return super.onTouch(v, event);
			}

		};
		helper.setTouchEnabled(false);
		helper.setLongPressEnabled(true);
	}

	private void speakSelection() {
		if (isSelecting()) {
			SpeakServiceManager.getInstance().speakWithType(
					SpeakType.VoiceScene.DMEditer, getSelectedText().toString());
		}
	}

	/**
	 * Characters that describeChar cannot describe are sent to the speech service as an intent
	 * that asks for an explanation.
	 */
	private void speakCharAtCursor() {
		int cursor = getCursorPosition();
		if (cursor < editText.getText().length()) {
			char cur = editText.getText().charAt(cursor);
			String desc = CommonUtils.describeChar(ContentDetailEditor.this,
					cur, true, true, true);
			if (desc != null) {
				SpeakServiceManager.getInstance().speakWithType(
						SpeakType.VoiceScene.DMEditer, desc);
			} else {
				Intent intent = SpeakServiceManager.createSpeakIntent();
				intent.putExtra("speakNowWithExplanation", String.valueOf(cur));
				intent.putExtra("MainVoiceScene",
						SpeakType.VoiceScene.DMEditer.name());
				startService(intent);
			}
		}
	}

	/**
	 * When the interface marker occurs after the first character, the enter string is cut to end
	 * two characters past the marker's start. The result is queued for speech to re-announce the
	 * screen.
	 */
	private void saveFinished() {
		if(mEnterString!=null) {
			int sepIndx=mEnterString.indexOf(getString(EditorStringIds.interface_w));
			if(sepIndx>0) {
				mEnterString=mEnterString.substring(0, sepIndx+2);
			}
		}
		SpeakServiceManager.getInstance().speakQueued(mEnterString);
	}

	/**
	 * Ends any selection, then speaks from the cursor to the end of its segment with
	 * speakCallback, so reading continues segment by segment through findNext.
	 */
	private void speakNextBlock() {
		if (isSelecting()) {
			toggleSelectionMark();
		}

		int cursor = editText.getSelectionStart();
		int[] bounds = splitter.getCurrentSegmentRange(editText, cursor);
		if (bounds[0] != -1) {
			CharSequence text = editText.getText().subSequence(
					Math.max(bounds[0], cursor), bounds[1]);
			pendingSpeakId = SpeakServiceManager.getInstance()
					.speakWithTypeListener(SpeakType.VoiceScene.DMEditer,
							text.toString(), speakCallback);
		} else {
			Fusion.syncTTS(getString(EditorStringIds.end_reached));
		}
	}

	/**
	 * Speaks the enter string plus up to 5000 characters from the cursor. Before the speech
	 * service is bound, for example during onCreate, speakNow is used instead.
	 */
	private void speakCurrentLine() {
		CharSequence text = editText.getText();
		int cursor = getCursorPosition();
		int end = Math.min(text.length(), cursor + 5000);
		CharSequence line = text.subSequence(cursor, end);
		if (SpeakServiceManager.getInstance().getService() != null) {
			SpeakServiceManager.getInstance().speakWithType(
					SpeakType.VoiceScene.DMEditer, mEnterString + "：" + line);
		} else {
			SpeakServiceManager.getInstance().speakNow(this,
					mEnterString + "：" + line);
		}
	}

	/**
	 * Refuses large mode and text over 5000 characters, then posts the text as a new clip with
	 * token, timestamp and a signature computed last.
	 */
	private void syncToCloud() {
		if (largeMode || editText.getText().length() > 5000) {
			Fusion.syncTTS(getString(EditorStringIds.synchronization_fai_1));
			return;
		}

		final String url = "https://cloud.example:8080/cloudapi/api/cloud/addorupdateclip.do";
		AsyncPostDialog dialog = new AsyncPostDialog(this, null,
				getString(EditorStringIds.sync_to_cloud_clipb));
		dialog.setHeader("content", editText.getText().toString());
		dialog.setHeader("type", "CLIP");
		dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
		dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		dialog.setHeader("secret_key",
				SecretUtil.getSecrectKey(this, dialog.getHeaders()));
		dialog.request(url, new AsyncPostDialog.IAsyncPostTask() {
			@Override
			public boolean onSuccess() {
				return false;
			}

			@Override
			public int handleResponse(String content) {
				return JSON.parseObject(content, ApiResponse.class).getCode();
			}

			@Override
			public boolean onFail() {
				return false;
			}
		});
	}

	private void deleteSelection() {
		int index = editText.getSelectionStart();
		int index2 = editText.getSelectionEnd();
		CharSequence text = editText.getText().subSequence(index, index2);
		Fusion.syncTTS(getString(EditorStringIds.delete)
				+ CommonUtils.describeString(this, text.toString()));
		replaceSelection("");
	}

	/**
	 * Clearing keeps a one-character cursor at the moving end and restores the green highlight.
	 * Setting takes the current selection start as the anchor and turns the highlight red.
	 */
	private void toggleSelectionMark() {
		if (isSelecting()) {
			int cursorPosition = getCursorPosition();
			if (cursorPosition > selectionAnchor) {
				cursorPosition -= 1;
			}
			selectionAnchor = -1;
			editText.setHighlightColor(0xff00cc00);
			Fusion.syncTTS(getString(EditorStringIds.unselected));
			editText.setSelection(cursorPosition, cursorPosition + 1);
		} else {
			selectionAnchor = editText.getSelectionStart();
			editText.setHighlightColor(0xffff0000);
			Fusion.syncTTS(getString(EditorStringIds.start_point_set));
		}
	}

	private void showSelectionMenu() {
		// A one-character cursor on the first or last character of a link opens the link's actions
		// instead of the menu.
		if (!isSelecting()) {
			int cursor = editText.getSelectionStart(); // 当前是一个字符的选择
			int[] range = splitter.getLinkRangeAt(editText, cursor);
			if (range[0] != -1
					&& (cursor == range[0] || cursor == range[1] - 1)) {
				showExtractActions(
						null,
						editText.getText()
								.subSequence(range[0], range[1]).toString());
				return;
			}
		}

		CharSequence currentTextSequence = largeMode ? largeText : editText
				.getText();
		// The selection end is made global so that, in large mode, line, column and the
		// from-head/to-end tests refer to the whole text.
		int globalSelectionEnd = windowOffset + editText.getSelectionEnd();
		int[] lineColumn = EditorUtils.getLineAndColumn(
				currentTextSequence, globalSelectionEnd);
		final int globalLine = lineColumn[0];
		final int globalColumn = lineColumn[1];
		final String title = getString(isSelecting() ? EditorStringIds.selection_menu : EditorStringIds.super_edit_menu);
		HistoryDialog.open(ContentDetailEditor.this, title,
				new HistoryAction() {

					@Override
					public String getTitle() {
						return title;
					}

					@Override
					public void fillItems(List<BaseItem> dest) {
						if (isSelecting()) {
							dest.add(new CommandItem(
									EditorStringIds.copy_selection,
									getString(EditorStringIds.copy_selection)));
							dest.add(new CommandItem(
									EditorStringIds.copy_selection_with_append,
									getString(EditorStringIds.copy_selection_with_append)));
							dest.add(new CommandItem(
									EditorStringIds.shear_selection,
									getString(EditorStringIds.shear_selection)));
							dest.add(new CommandItem(
									EditorStringIds.del_selection,
									getString(EditorStringIds.del_selection)));
							dest.add(new CommandItem(
									EditorStringIds.edit_selection,
									getString(EditorStringIds.edit_selection)));
							dest.add(new CommandItem(
									EditorStringIds.texttoaudio_selection,
									getString(EditorStringIds.texttoaudio_selection)));
							dest.add(new CommandItem(
									EditorStringIds.share_selection,
									getString(EditorStringIds.share_selection)));
							dest.add(new CommandItem(
									EditorStringIds.quit_selection,
									getString(EditorStringIds.quit_selection)));
						} else {
							dest.add(new CommandItem(
									EditorStringIds.selection_start,
									getString(EditorStringIds.selection_start)));
							if (globalSelectionEnd != 0) {
								dest.add(new CommandItem(
										EditorStringIds.selection_from_head,
										getString(EditorStringIds.selection_from_head)));
							}

							if (currentTextSequence.length() != globalSelectionEnd) {
								dest.add(new CommandItem(
										EditorStringIds.selection_to_end,
										getString(EditorStringIds.selection_to_end)));
							}
							dest.add(new CommandItem(
									EditorStringIds.copy_all,
									getString(EditorStringIds.copy_all)));
							dest.add(new CommandItem(
									EditorStringIds.copy_all_with_append,
									getString(EditorStringIds.copy_all_with_append)));

							if (!TextUtils.isEmpty(lastReadText)) {
								dest.add(new CommandItem(
										EditorStringIds.copy_lastread,
										getString(EditorStringIds.copy_lastread)));
								dest.add(new CommandItem(
										EditorStringIds.copy_lastread_with_append,
										getString(EditorStringIds.copy_lastread_with_append)));
							}

							if (hasFile()) {
								dest.add(new CommandItem(
										EditorStringIds.open_file,
										getString(EditorStringIds.open_file)));
								dest.add(new CommandItem(
										EditorStringIds.open_history,
										getString(EditorStringIds.open_history)));
								dest.add(new CommandItem(
										EditorStringIds.save,
										getString(EditorStringIds.save)));
								dest.add(new CommandItem(
										EditorStringIds.save_as,
										getString(EditorStringIds.save_as)));
							} else {
								// Clipboard and cloud updates are offered only when the text
								// differs from what was last stored there.
								if (!TextUtils.equals(savedContent,
										editText.getText())) {
									if (clipboardType == 1) {
										dest.add(new CommandItem(
												EditorStringIds.update_clipboard,
												getString(EditorStringIds.update_clipboard)));
									} else if (clipboardType == 2) {
										dest.add(new CommandItem(
												EditorStringIds.update_cloudclipboard,
												getString(EditorStringIds.update_cloudclipboard)));
									}
								}
								dest.add(new CommandItem(
										EditorStringIds.save_to_file,
										getString(EditorStringIds.save_to_file)));
							}

							if (noteId == -1) {
								dest.add(new CommandItem(
										EditorStringIds.save_as_note,
										getString(EditorStringIds.save_as_note)));
							} else {
								dest.add(new CommandItem(
										EditorStringIds.save_note,
										getString(EditorStringIds.save_note)));
								dest.add(new CommandItem(
										EditorStringIds.save_cloudclipboard,
										getString(EditorStringIds.save_cloudclipboard)));
							}

							dest.add(new CommandItem(EditorStringIds.edit, getString(EditorStringIds.edit)));
							dest.add(new CommandItem(
									EditorStringIds.texttoaudio,
									getString(EditorStringIds.texttoaudio)));
							dest.add(new CommandItem(EditorStringIds.quit_edit, getString(EditorStringIds.quit_edit)));

							dest.add(new CommandItem(EditorStringIds.split_edit,
									getString(EditorStringIds.split_edit)));

							dest.add(new CommandItem(EditorStringIds.teleprompter,
									getString(EditorStringIds.teleprompter)));

							dest.add(new CommandItem(EditorStringIds.extract_content,
									getString(EditorStringIds.extract_content)));
							dest.add(new CommandItem(EditorStringIds.share_all,
									getString(EditorStringIds.share_all)));
							dest.add(new CommandItem(EditorStringIds.line_switch,
									getString(EditorStringIds.line_switch)) {
								@Override
								public String getSpeakString() {
									return ContentDetailEditor.this.getString(EditorStringIds.jump_to_flight);
								}
							});
							dest.add(new CommandItem(EditorStringIds.word_switch,
									getString(EditorStringIds.word_switch)));
							dest.add(new CommandItem(
									EditorStringIds.count_line_charater,
									getString(EditorStringIds.lines_info,
											globalLine, currentTextSequence
													.length(), globalColumn,
											globalSelectionEnd)));
							String reportText = SystemUtils
									.getClipboardText(ContentDetailEditor.this);
							if (!TextUtils.isEmpty(reportText)) {
								dest.add(new CommandItem(
										EditorStringIds.clipboard_report,
										getString(EditorStringIds.clipboard_report),
										reportText));
							}
						}
					}

					@Override
					public void onCommandTap(final HistoryDialog dialog,
							CommandItem item) {
						if (item.cmdStrId == EditorStringIds.selection_start
								|| item.cmdStrId == EditorStringIds.quit_selection) {
							toggleSelectionMark();
						} else if (item.cmdStrId == EditorStringIds.selection_from_head
								|| item.cmdStrId == EditorStringIds.selection_to_end) {
							// From-head selects 0 through the current end, and to-end selects the
							// current start through the end. In large mode each is refused when
							// the selection would reach 50000 characters and so could not fit in
							// one window.
							int index = editText.getSelectionEnd();
							int tempIndex = editText.getSelectionStart();
							if (item.cmdStrId == EditorStringIds.selection_from_head) {
								if (largeMode && windowOffset + index >= 50000) {
									Fusion.syncTTS(getString(EditorStringIds.the_content_is_too_1));
									return;
								}
								setCursorPosition(0);
								editText.setSelection(0, index);
							} else {
								if (largeMode
										&& (largeText.length() - (windowOffset + index) >= 50000)) {
									Fusion.syncTTS(getString(EditorStringIds.the_content_is_too_1));
									return;
								}
								setCursorPosition(largeMode ? largeText.length() - 1
										: editText.length() - 1);
								editText.setSelection(tempIndex,
										editText.length());
							}
							// The anchor is set to the new selection start and the menu is rebuilt
							// in selection state.
							selectionAnchor = editText.getSelectionStart();
							editText.setHighlightColor(0xffff0000);
							dialog.dismiss();
							showSelectionMenu(); // 重新显示选择态菜单
							return;
						} else if (item.cmdStrId == EditorStringIds.copy_selection
								|| item.cmdStrId == EditorStringIds.copy_selection_with_append) {
							CharSequence selectedText = getSelectedText();
							toggleSelectionMark();
							EditorUtils.copyTextToClipboard(
									ContentDetailEditor.this,
									selectedText,
									item.cmdStrId == EditorStringIds.copy_selection_with_append);
						} else if (item.cmdStrId == EditorStringIds.copy_lastread
								|| item.cmdStrId == EditorStringIds.copy_lastread_with_append) {
							EditorUtils.copyTextToClipboard(
									ContentDetailEditor.this,
									lastReadText,
									item.cmdStrId == EditorStringIds.copy_lastread_with_append);
						} else if (item.cmdStrId == EditorStringIds.copy_all
								|| item.cmdStrId == EditorStringIds.copy_all_with_append) {
							if (largeMode) {
								Fusion.syncTTS(getString(EditorStringIds.content_too_long));
								return;
							}

							EditorUtils.copyTextToClipboard(
									ContentDetailEditor.this,
									currentTextSequence,
									item.cmdStrId == EditorStringIds.copy_all_with_append);
						} else if (item.cmdStrId == EditorStringIds.shear_selection) {
							String text = getSelectedText().toString();
							replaceSelection("");
							SystemUtils.setClipboardText(text,
									ContentDetailEditor.this);
							Fusion.syncForceTTS(getString(EditorStringIds.cut));
						} else if (item.cmdStrId == EditorStringIds.del_selection) {
							replaceSelection("");
							Fusion.syncForceTTS(getString(EditorStringIds.deleted));
						} else if (item.cmdStrId == EditorStringIds.edit_selection
								|| item.cmdStrId == EditorStringIds.edit) {
							// Removing the dismiss listener keeps onDismiss from queueing the
							// screen announcement over the flow that follows.
							dialog.setOnDismissListener(null);
							toggleEditMode(true);
						} else if (item.cmdStrId == EditorStringIds.texttoaudio
								|| item.cmdStrId == EditorStringIds.texttoaudio_selection) {
							dialog.setOnDismissListener(null);
							convertToAudio();
						} else if (item.cmdStrId == EditorStringIds.share_selection) {
							String text = getSelectedText().toString();
							toggleSelectionMark();
							Fusion.syncTTS("");
							shareText(text);
						} else if (item.cmdStrId == EditorStringIds.share_all) {
							if (largeMode) {
								Fusion.syncTTS(getString(EditorStringIds.the_content_is_too));
								return;
							}

							shareText(currentTextSequence.toString());
						} else if (item.cmdStrId == EditorStringIds.quit_edit) {
							if (EditorUtils.isFastClick()) {
								return;
							}
							showQuickEditMenu(dialog);
							return;
						} else if (item.cmdStrId == EditorStringIds.split_edit) {
							if (EditorUtils.isFastClick()) {
								return;
							}
							showSplitMenu(dialog);
							return;
						} else if (item.cmdStrId == EditorStringIds.open_file) {
							runAfterUnsavedCheck(new Runnable() {
								@Override
								public void run() {
									final Intent intent = new Intent(
											getApplication(), FileExplorer.class);
									String folder = SpeakServiceManager
											.getInstance()
											.getStringSetting(
													"super_editor_last_folder",
													(String) null);
									if (folder != null) {
										intent.putExtra("TargetPath", folder);
									}
									intent.putExtra("InvokeType", 2);

									startActivityForResult(intent, 2);
								}
							});
						} else if (item.cmdStrId == EditorStringIds.open_history) {
							runAfterUnsavedCheck(new Runnable() {
								@Override
								public void run() {
									showHistoryMenu(dialog);
								}
							});
							return;
						} else if (item.cmdStrId == EditorStringIds.save) {
							dialog.setOnDismissListener(null);
							saveToFile(currentFile, false, false);
						} else if (item.cmdStrId == EditorStringIds.save_to_file
								|| item.cmdStrId == EditorStringIds.save_as) {
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							promptFileName(false, false);
							return;
						} else if (item.cmdStrId == EditorStringIds.save_as_note) {
							if (!AppInstallChecker.checkNotepadVersion(ContentDetailEditor.this,
									4120, true)) {
								return;
							}
							// Notes are limited to 50000 characters, checked against the whole
							// text in large mode.
							if (currentTextSequence.length() > 50000) {
								Fusion.syncTTS(getString(EditorStringIds.the_content_is_too_2));
								return;
							}
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							promptFileName(true, false);
							return;
						} else if (item.cmdStrId == EditorStringIds.update_cloudclipboard) {
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							saveToCloudClipboard(false);
							return;
						} else if (item.cmdStrId == EditorStringIds.update_clipboard) {
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							updateClipboard(false);
							return;
						} else if (item.cmdStrId == EditorStringIds.save_note) {
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							saveToNote(null, false);
							return;
						} else if (item.cmdStrId == EditorStringIds.save_cloudclipboard) {
							if (!NewDAuth.isLogin()) {
								NewDAuth.getInstance().loginCloud(
										ContentDetailEditor.this,
										getPackageName(), new IDAuthTask() {
											@Override
											public int runAfter(Context context,
													AsyncTaskDialog dialog,
													String response) {
												return 200;
											}

											@Override
											public void postTask(
													Context context,
													int requestCode,
													String response) {
												if (requestCode == 200) {
													syncToCloud();
												} else {
													Fusion.syncTTS(getString(EditorStringIds.you_need_to_log_in_before_sync));
												}
											}
										});
							} else {
								syncToCloud();
							}
							return;
						} else if (item.cmdStrId == EditorStringIds.teleprompter) {
							dialog.setOnDismissListener(null);
							dialog.dismiss();
							showTeleprompter(null);
							return;
						} else if (item.cmdStrId == EditorStringIds.extract_content) {
							if (EditorUtils.isFastClick()) {
								return;
							}
							showExtractMenu(dialog);
							return;
						} else if (item.cmdStrId == EditorStringIds.line_switch) {
							InputDialog.setBackConfirm(false);
							InputDialog.openInput(
									ContentDetailEditor.this,
									getString(EditorStringIds.please_enter_line_num),
									null,
									null,
									3,
									new Validator() {
										@Override
										public boolean isMultiLine() {
											return false;
										}

										@Override
										public String getLimitString() {
											return getString(EditorStringIds.input_range_1_to)
													+ globalLine;
										}

										@Override
										public String isValid(String value) {
											if (!TextUtils.isEmpty(value)) {
												try {
													int lineNumber = Integer
															.valueOf(value);
													if (lineNumber < 1
															|| lineNumber > globalLine) {
														return getString(EditorStringIds.number_of_flights_o);
													}
												} catch (Exception e) {
													return getString(EditorStringIds.invalid_input);
												}
											} else {
												return getString(EditorStringIds.content_cannot_be_e);
											}
											return null;
										}

										@Override
										public int getMaxLength() {
											return 0;
										}
									}, new IInputHandler() {
										@Override
										public void onInput(String value) {
											int lineNumber = Integer
													.valueOf(value);
											int cursor = 0;
											Matcher matcher = Pattern.compile(
													"\n").matcher(
													currentTextSequence);
											while (lineNumber > 1) {
												if (matcher.find()) {
													lineNumber--;
													cursor = matcher.end();
												} else {
													break;
												}
											}
											setCursorPosition(cursor);
											dialog.dismiss();
											Fusion.syncForceTTS(getString(EditorStringIds.jump_successfully));
										}
									});
							return;
						} else if (item.cmdStrId == EditorStringIds.word_switch) {

							InputDialog.setBackConfirm(false);
							final int readmLength = largeMode ? largeText
									.length() : editText.getText().length();
							InputDialog.openInput(
									ContentDetailEditor.this,
									getString(EditorStringIds.please_enter_the_nu_1),
									null,
									null,
									3,
									new Validator() {
										@Override
										public boolean isMultiLine() {
											return false;
										}

										@Override
										public String getLimitString() {
											return getString(EditorStringIds.input_range_1_to)
													+ readmLength;
										}

										@Override
										public String isValid(String value) {
											if (!TextUtils.isEmpty(value)) {
												try {
													int wordNumber = Integer
															.valueOf(value);
													if (wordNumber < 1
															|| wordNumber > readmLength) {
														return ContentDetailEditor.this
																.getString(EditorStringIds.words_out_of_range);
													}
												} catch (Exception e) {
													return getString(EditorStringIds.invalid_input);
												}
											} else {
												return getString(EditorStringIds.content_cannot_be_e);
											}
											return null;
										}

										@Override
										public int getMaxLength() {
											return 0;
										}
									}, new IInputHandler() {
										@Override
										public void onInput(String value) {
											int wordNumber = Integer
													.valueOf(value);
											// The entered 1-based character number becomes a
											// 0-based global offset.
											setCursorPosition(wordNumber - 1);
											dialog.dismiss();
											Fusion.syncForceTTS(getString(EditorStringIds.jump_successfully));
										}
									});
							return;
						} else if (item.cmdStrId == EditorStringIds.count_line_charater
								|| item.cmdStrId == EditorStringIds.clipboard_report) {
							return;
						}
						dialog.dismiss();
					}
				}, ContentDetailEditor.this);
	}

	/**
	 * A selection, or the full text when not in large mode, is passed as a string extra. Large
	 * unselected text is passed as a file path; if it was modified, it is first written to a
	 * folder on external storage and flagged as a temporary file. Any launch failure is spoken as
	 * a request to install the converter.
	 */
	private void convertToAudio() {
		Exception exception = null;
		File file = null;
		if (isSelecting() || !largeMode) {
			String textPart = isSelecting() ? getSelectedText().toString()
					: editText.getText().toString();
			try {
				Intent intent = new Intent();
				intent.setClassName("com.elvator.toolbox.kc",
						"com.elvator.texttoaudio.TextToAudioActivity");
				intent.putExtra("content", textPart);
				startActivity(intent);
				return;
			} catch (Exception e) {
				exception = e;
			}
		} else {
			file = currentFile;
			boolean isTempFile = false;
			if (modified) {
				try {
					File directory = new File(Environment
							.getExternalStorageDirectory(),
							getString(EditorStringIds.audio_conversion));
					directory.mkdir();
					file = new File(directory, currentFile.getName());
					FileWriter writer = new FileWriter(file);
					writer.append(largeText);
					writer.flush();
					writer.close();
					isTempFile = true;
				} catch (Exception e) {
					Fusion.syncTTS(getString(EditorStringIds.failed_to_save_text));
					e.printStackTrace();
					return;
				}
			}

			try {
				Intent intent = new Intent();
				intent.setClassName("com.elvator.toolbox.kc",
						"com.elvator.texttoaudio.TextToAudioActivity");
				intent.putExtra("path", file.getAbsolutePath());
				intent.putExtra("tempfile", isTempFile);
				startActivity(intent);
				return;
			} catch (Exception e) {
				exception = e;
			}
		}

		Fusion.syncTTS(getString(EditorStringIds.please_install_a_ne_2));
		exception.printStackTrace();
	}

	@Override
	public void onTextChanged2(CharSequence s, int start, int before, int count) {
		modified = true;
	}

	/**
	 * Writes the view back over largeText[windowOffset, windowEnd) and resets windowEnd to the new
	 * window length. A window of 1000..51000 edited to 50010 characters gives windowEnd 51010.
	 */
	@Override
	public void onEditComplete() {
		if (largeMode) {
			Editable newText = editText.getText();
			largeText.replace(windowOffset, windowEnd, newText.toString());
			windowEnd = windowOffset + newText.length();
		}
	}

	private boolean adjustingWindow = false;

	/**
	 * adjustingWindow blocks re-entry, because loadWindow and setSelection fire selection changes
	 * themselves. A collapsed cursor at local 0 with earlier text, or at the local end with later
	 * text, commits the edits and re-centres. Example: window 50000..100000 with the cursor at 0
	 * loads 25000..75000 and places the cursor at 25000.
	 */
	@Override
	public void onSelectionChanged2(int selStart, int selEnd) {
		if (largeMode && !adjustingWindow && selStart == selEnd) {
			// 光标到达窗口边界时切换显示窗口
			adjustingWindow = true;
			boolean atStart = selStart == 0 && windowOffset > 0;
			if (atStart || (selEnd == editText.getText().length() && windowEnd < largeText.length())) {
				// The window's edits are kept first, then a window centred on the cursor is shown.
				onEditComplete();
				int global = atStart ? windowOffset : windowEnd;
				int newOffset = Math.max(0, global - 25000);
				loadWindow(newOffset, Math.min(largeText.length(), newOffset + 50000));
				editText.setSelection(global - newOffset);
			}
			adjustingWindow = false;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			// Code 2 is the file browser. Text files reopen in a new editor and this one finishes.
			// Other files go to an external viewer, with a FileProvider URI and read permission
			// from API 24 on.
			if (requestCode == 2) {
				final String path = data.getStringExtra("FilePathName");
				final File file = new File(path);
				if (path.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
					SpeakServiceManager.getInstance().saveStringSetting(
							"super_editor_last_folder", file.getParent());
					startWithFile(this, file);
					finish();
					return;
				}

				// 非文本文件则尝试用外部工具打开之
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage("com.elvator.phoneapp.kc");
					Uri uri;
					if (Build.VERSION.SDK_INT >= 24) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //临时赋予读取Uri所指向文件的权限
						uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
					} else {
						uri = Uri.fromFile(file);
					}
					intent.setDataAndType(
							uri,
							path.toLowerCase(Locale.ENGLISH)
							.endsWith(".pdf") ? "application/pdf"
									: "application/msword");
					intent.putExtra("url", file.getAbsolutePath());
					intent.putExtra("title", file.getName());
					intent.putExtra("isLocal", true);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					SpeakServiceManager.getInstance().speak(getString(EditorStringIds.please_install_a_ne_1));
					e.printStackTrace();
				}
			} else if (requestCode == 3 || requestCode == 5) {
				final String currentPath = data.getStringExtra("FilePathName");
				if (currentPath != null) {
					firstResume = true;
					final File currentFile = new File(currentPath);
					if (currentFile.isDirectory()) {
						saveToFile(new File(currentFile, fileName), true,
								requestCode == 5);
					} else {
						Fusion.syncForceTTS(getString(EditorStringIds.unable_to_write_to));
					}
				}
			} else if (requestCode == 4) {
				int retNoteId = data.getIntExtra("noteId", -1);
				if (retNoteId != -1) {
					noteId = retNoteId;
				}
			} else if (requestCode == 6) {//返回定位光标位置
				int index = data.getIntExtra("focusIndex", -1);
				if (index != -1) {
					setCursorPosition(index);
				}
			}
		}
		
	}

	/**
	 * Only a modified file or note prompts. Saving is done when the user agrees, and the runnable
	 * runs after either answer.
	 */
	private void runAfterUnsavedCheck(final Runnable runnable) {
		if ((currentFile != null || noteId != -1) && modified) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					getString(EditorStringIds.current_content_has)) {
				@Override
				public String optCancelText() {
					return ContentDetailEditor.this.getString(EditorStringIds.stroke_left);
				}

				@Override
				public String optOkText() {
					return ContentDetailEditor.this.getString(EditorStringIds.right_stroke_save);
				}
			};
			dialog.setOnResultListener(new onResultListener() {
				@Override
				public void onResult(boolean isYes) {
					if (isYes) {
						if (currentFile != null) {
							saveToFile(currentFile, false, false);
						} else {
							saveToNote(null, false);
						}
					}
					runnable.run();
				}
			});
			dialog.show();
		} else {
			runnable.run();
		}
	}

	@Override
	public void onBackPressed() {
		// A back press within one second of the one that left text input is ignored.
		if (Math.abs(SystemClock.elapsedRealtime() - lastBackPressTime) < 1000) {
			return;
		}

		// While typing, back only leaves input mode and records the time for the check above.
		if (editText.isTextInput()) {
			lastBackPressTime = SystemClock.elapsedRealtime(); // 忽略一段时间
			editText.setInputType(InputType.TYPE_NULL);
			return;
		}

		// When a caller asked for a result, the text is returned without any save prompt.
		if (requestResult) {
			try {
				Intent intent = new Intent();
				intent.putExtra("ContentDetail", editText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				return;
			} catch (Exception e) {
			}
		}
		// 如果有原始文件或笔记并且确实已经修改
		if ((currentFile != null || noteId != -1) && modified) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					getString(EditorStringIds.current_content_has)) {
				@Override
				public String optCancelText() {
					return ContentDetailEditor.this.getString(EditorStringIds.stroke_left);
				}

				@Override
				public String optOkText() {
					return ContentDetailEditor.this.getString(EditorStringIds.right_stroke_save);
				}
			};
			dialog.setOnResultListener(new onResultListener() {

				@Override
				public void onResult(boolean isYes) {
					if (isYes) {
						if (currentFile != null) {
							saveToFile(currentFile, false, true);
						} else {
							saveToNote(null, true);
						}
					} else {
						finish();
					}
				}

			});
			dialog.show();
		} else if (clipboardType == 0 && !TextUtils.isEmpty(editText.getText())) {
			// 新建的内容不为空时，提示保存
			ConfirmDialog.open(ContentDetailEditor.this, getString(EditorStringIds.dmeditor_made_chang_w),
					new onResultListener() {
						@Override
						public void onResult(boolean isYes) {
							if (isYes) {
								HistoryDialog.open(ContentDetailEditor.this,
										getString(EditorStringIds.please_select_a_sav),
										new HistoryAction() {

											@Override
											public String getTitle() {
												return getString(EditorStringIds.save_type_selection);
											}

											@Override
											public void onCommandTap(
													HistoryDialog dialog,
													CommandItem item) {
												dialog.setOnDismissListener(null);
												dialog.dismiss();
												if (item.cmdStrId == EditorStringIds.save_to_file) {
													promptFileName(false, true);
												} else if (item.cmdStrId == EditorStringIds.save_as_note) {
													if (!AppInstallChecker.checkNotepadVersion(
															ContentDetailEditor.this,
															4120, true)) {
														return;
													}
													promptFileName(true, true);
												}
											}

											@Override
											public void fillItems(
													List<BaseItem> dest) {
												dest.add(new CommandItem(
														EditorStringIds.save_to_file,
														getString(EditorStringIds.save_to_file)));
												dest.add(new CommandItem(
														EditorStringIds.save_as_note,
														getString(EditorStringIds.save_as_note)));
											}
										}, ContentDetailEditor.this);
							} else {
								finish();
							}
						}
					});
		} else if ((clipboardType == 1 || clipboardType == 2)
				&& !TextUtils.equals(savedContent, editText.getText())) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					getString(EditorStringIds.you_have_modified_t)) {
				@Override
				protected String onOkText() {
					return ContentDetailEditor.this.getString(EditorStringIds.update);
				}

				@Override
				public String optOkText() {
					return CursorGestureConfig.isEnabled() ? ContentDetailEditor.this.getString(EditorStringIds.update)
							: ContentDetailEditor.this.getString(EditorStringIds.right_stroke_update);
				}
			};
			dialog.setOnResultListener(new onResultListener() {
				@Override
				public void onResult(boolean isYes) {
					if (isYes) {
						if (clipboardType == 1) {
							updateClipboard(true);
						} else {
							saveToCloudClipboard(true);
						}
					} else {
						finish();
					}
				}
			});
			dialog.show();
		} else {
			Fusion.syncForceTTS(getString(EditorStringIds.back));
			super.onBackPressed();
		}
	}

	/**
	 * Dialogs opened with this activity as listener re-announce the screen when dismissed, unless
	 * their listener was removed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		saveFinished();
	}

	private long lastBackPressTime = -1;

	private final ServiceConnection optionConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cloudService = OptionService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cloudService = null;
		}
	};
	private int pendingSpeakId = -1;
	/**
	 * Drives continuous reading: when the latest silent utterance finishes with error code 0, the
	 * next segment is read.
	 */
	private IndexCallback speakCallback = new IndexCallback() {
		@Override
		public void onResult(int requestId, int errCode) {
			if (pendingSpeakId == requestId && errCode == 0) {
				findNext(1, true);
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The soft-right key leaves text input. Every key event is also passed to keyHandler,
		// which turns it into the tap and long-press callbacks.
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			editText.setInputType(InputType.TYPE_NULL);
		}
		keyHandler.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyHandler.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The view and splitter must exist before speakCurrentLine or any loading. Content comes from
	 * the ContentDetail extra or from a file; with neither, or with a missing file, the activity
	 * finishes before gestures and keys are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmeditor_view);

		// The package is set before binding so the service intent is explicit, as bindService
		// requires.
		OPTION_SERVICE_INTENT.setPackage("com.elvator.dmoption");
		bindService(OPTION_SERVICE_INTENT, optionConn, BIND_AUTO_CREATE);
		editText = (DMEditText) findViewById(R.id.text);
		splitter = new SplitManager(this, false);
		Intent intent = getIntent();
		float fontSize;

		if (SpeakServiceManager.getInstance().getRemoteService() == null) {
			SpeakServiceManager.bindSpeakService(this, ttsConnection);
		}
		if (intent.hasExtra("EnterString")) {
			mEnterString = intent.getStringExtra("EnterString");
		}
		noteId = intent.getIntExtra("NoteId", -1);
		requestResult = intent.getBooleanExtra("RequestResult", false);

		if (intent.hasExtra("TextSize")) {
			fontSize = intent.getFloatExtra("TextSize", 14);
		} else {
			fontSize = this.splitter.getTextSize();
		}
		editText.setTextSize(fontSize);

		if (intent.hasExtra("ContentDetail")) {
			String content = intent.getStringExtra("ContentDetail");
			editText.setText(content);

			speakCurrentLine();
			// Empty content means new text, opened ready for typing. A clipboard-editor title
			// marks the system clipboard, and a clipboard_type extra marks a cloud clip with its
			// id and kind, overriding the earlier checks.
			if (TextUtils.isEmpty(content)) {
				clipboardType = 0;
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(editText, 0);
			} else if (TextUtils.equals(
					getString(EditorStringIds.clipboard_editor_in),
					mEnterString)) {
				clipboardType = 1;
				savedContent = content;
			}
			if (intent.hasExtra("clipboard_type")) {
				clipboardType = 2;
				savedContent = content;
				cloudClipId = intent.getIntExtra("_id", -1);
				cloudClipKind = intent.getIntExtra("clipboard_type", -1);
			}
		} else if (intent.hasExtra("ContentFile")) {
			String filePath = intent.getStringExtra("ContentFile");
			File contentFile = new File(filePath);
			if (!contentFile.isFile()) {
				Fusion.syncForceTTS(getString(EditorStringIds.file_does_not_exist));
				finish();
				return;
			}
			currentFile = contentFile;
			fileUri = intent.getData();
			loadFileAsync();
		} else {
			finish();
			return;
		}

		setupGestures();
		bindKeyHandler();

		editText.setEditActionListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinds only while the service is connected.
		if (cloudService != null) {
			unbindService(optionConn);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 处理阅读记录
		if (currentFile != null && historyManager != null) {
			int cursor = getCursorPosition();
			historyManager.putRecord(currentFile, windowOffset, windowEnd, cursor);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) { // 从设置等界面返回时，用新的设置控制编辑器显示
			splitter = new SplitManager(this, false);
			editText.setTextSize(splitter.getTextSize());
			needsRefresh = false;
		}
		// Every resume after the first re-announces the screen title.
		if (!firstResume) {
			saveFinished();
		}
		firstResume = false;
	}
}
