/*
 * Settings screens for the editor, built as nested list fragments pushed with enter and popped
 * with back. onCreate creates the SplitManager that every screen reads and writes, then opens
 * either the teleprompter screen or the main menu, depending on the launch extra. From the main
 * menu the user reaches split schemes, an empty-line toggle, teleprompter options and font size;
 * each change is written through prefs and confirmed by speech. Edits to a split scheme stay in a
 * local string until a right fling saves them.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.SelectorWidget;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 设置界面
 */
public class DMEditorSettings extends CommonListActivity {
	protected SplitManager prefs;
	
	/**
	 * Pass true to open straight at the teleprompter settings instead of the main menu; onCreate
	 * reads the flag under the same extra key.
	 */
	public static void launch(Activity activity, boolean teleprompterSettings) {
		Intent intent = new Intent(activity, DMEditorSettings.class);
		intent.putExtra("TeleprompterSettings", teleprompterSettings);
		activity.startActivity(intent);
	}
	
	private void showSplitSchemes() {
		enter(new CommonListFragment(this) {
			private void showSplitScheme(final SplitMode mode) {
				mActivity.enter(new CommonListFragment(mActivity) {
					// Working copy of the scheme's separator characters; the mode itself changes
					// only in onRightFling.
					private String separator = mode.getSeperator();
					// 53 is the length of the symbol list used below, so this is true once the
					// separator holds that many characters, as after select all.
					private boolean isAllSelected() {
						return 53 == separator.length();
					}
					@Override
					public void fillListView(List<BaseItem> listItems) {
						// Id -1 marks the select-all toggle; ids 0 to 52 are indexes into the
						// symbol list, each with a description showing whether that symbol is in
						// the separator.
						listItems.add(new CommandItem(-1, isAllSelected() ? getString(EditorStringIds.uncheck_all) : getString(EditorStringIds.select_all)));
						for (int i = 0; i < 53; ++i) {
							char symbol = "\uff0c,\u3001\u3002.\uff01!\uff1f?\uff1b;\uff1a:\u2014\u201c\u201d\"\u300a\u300b<>\u00b7`\uff08\uff09()\u3010\u3011[]{}~@#$\uffe5%^&*/\\_=\n \u3000+-\u00a9\u2026".charAt(i);
							listItems.add(new CommandItem(i, CommonUtils.describeCharSpoken(mActivity, symbol), separator.contains(String.valueOf(symbol)) ? getString(EditorStringIds.selected) : getString(EditorStringIds.not_selected)));
						}
					}
					@Override
					public String getPromptText() {
						return getString(EditorStringIds.on_the_split_scheme);
					}
					@Override
					public void onCmdItemClicked(CommandItem item) {
						if (-1 == item.cmdStrId) {
							boolean allSelected = isAllSelected();
							Fusion.syncTTS(mActivity.getString (allSelected ? EditorStringIds.deselected : EditorStringIds.all_selected));
							// Select all replaces the separator with the whole symbol list, and
							// deselect empties it; the list is then rebuilt so that every row's
							// description matches.
							separator = allSelected ? "" : "\uff0c,\u3001\u3002.\uff01!\uff1f?\uff1b;\uff1a:\u2014\u201c\u201d\"\u300a\u300b<>\u00b7`\uff08\uff09()\u3010\u3011[]{}~@#$\uffe5%^&*/\\_=\n \u3000+-\u00a9\u2026";
							List<BaseItem> listItems = getListModel();
							listItems.clear();
							fillListView(listItems);
						} else {
							char symbol = "\uff0c,\u3001\u3002.\uff01!\uff1f?\uff1b;\uff1a:\u2014\u201c\u201d\"\u300a\u300b<>\u00b7`\uff08\uff09()\u3010\u3011[]{}~@#$\uffe5%^&*/\\_=\n \u3000+-\u00a9\u2026".charAt(item.cmdStrId);
							if (separator.contains(String.valueOf(symbol))) {
								item.cmdDes = getString(EditorStringIds.not_selected);
								// replace drops every copy of the symbol, so afterwards the symbol
								// is absent.
								separator = separator.replace(String.valueOf(symbol), "");
							} else {
								item.cmdDes = getString(EditorStringIds.selected);
								separator = separator + symbol;
							}
							Fusion.syncForceTTS(item.cmdDes);
						}
						refreshModel();
					}
					@Override
					public void onRightFling() {
						// An empty separator is refused, so this screen never saves a scheme with
						// no split symbols.
						if (TextUtils.isEmpty(separator)) {
							Fusion.syncTTS(getString(EditorStringIds.you_need_to_select));
							return;
						}
						mode.setSeperator(separator);
						// saveSplitModes persists the modes, including this one, which now holds
						// the edited separator.
						prefs.saveSplitModes();
						Fusion.syncForceTTS(getString(EditorStringIds.set_successfully));
						mActivity.back();
					}
				});
			}
			private void showSchemeOptions(final SplitMode mode) {
				mActivity.enter(new CommonListFragment(mActivity) {
					@Override
					public void fillListView(List<BaseItem> listItems) {
						// Command 0 flips whether the scheme is enabled, and its label names the
						// action a click would take; command 1 opens the symbol editor.
						listItems.add(new CommandItem(0, mode.isValid() ? getString(EditorStringIds.disable) : getString(EditorStringIds.enable)));
						listItems.add(new CommandItem(1, getString(EditorStringIds.edit)));
					}
					@Override
					public String getPromptText() {
						return getString(EditorStringIds.split_scheme_operat);
					}
					@Override
					public void onCmdItemClicked(CommandItem item) {
						switch (item.cmdStrId) {
						case 0:
							// The new state is saved at once, and the screen pops back to the
							// scheme list.
							boolean nowValid = !mode.isValid();
							mode.setValid(nowValid);
							prefs.saveSplitModes();
							Fusion.syncForceTTS(nowValid ? getString(EditorStringIds.enabled) : getString(EditorStringIds.disabled));
							mActivity.back();
							break;
						case 1:
							showSplitScheme(mode);
							break;
						}
					}
				});
			}
			@Override
			public void fillListView(List<BaseItem> listItems) {
				listItems.addAll(prefs.getSplitModes());
			}
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.split_settings_inte);
			}
			@Override
			public void onDataItemClicked(BaseItem dataItem) {
				SplitMode mode = (SplitMode) dataItem;
				showSchemeOptions(mode);
			}
		});
	}
	
	private void showTeleprompterSettings() {
		enter(new CommonListFragment(DMEditorSettings.this) {
			// The description is computed on each call, so refreshModel after a new delay shows
			// the updated level name.
			public CommandItem delayItem = new CommandItem(EditorStringIds.teleprompter_delay_setting, getString(EditorStringIds.teleprompter_delay_setting)) {
				@Override
				protected String getDescription() {
					return prefs.getLevelName(prefs.getTeleprompterDelay());
				}
			};
			@Override
			public void fillListView(List<BaseItem> listItems) {
				listItems.add(new CommandItem(EditorStringIds.voice_vol_settings, mActivity.getString(EditorStringIds.voice_vol_settings), SplitManager.voicePreference.getInVoiceEngine().getName(mActivity)) {
					@Override
					public boolean isSwitchOnOff() {return false;}
				});
				listItems.add(delayItem);
			}
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.prompter_settings_i);
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == 1)
					if (resultCode == RESULT_OK) {
						// The selector returns the chosen value under SelectResult1; -1 is the
						// fallback when no value is present, and then the stored delay is left
						// unchanged.
						int level = data.getIntExtra("SelectResult1", -1);
						if (level != -1)
							prefs.setTeleprompterDelay(level);
						Fusion.syncForceTTS(getString(EditorStringIds.set_successfully));
						refreshModel();
					} else {
						Fusion.syncForceTTS(getString(EditorStringIds.unset));
					}
			}
			@Override
			public void onCmdItemClicked(CommandItem item) {
				if (item.cmdStrId == EditorStringIds.voice_vol_settings) {
					DMEditorSettings.this.enter(new InVoiceEngineSettingsFragment(mActivity, SplitManager.voicePreference));
				} else if (item.cmdStrId == EditorStringIds.teleprompter_delay_setting) {
					Intent intent = new Intent(DMEditorSettings.this.getApplication(), SelectorWidget.class);
					// One selector running from 0 to 30 and starting at the current delay; request
					// code 1 matches the check in onActivityResult.
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 0);
					intent.putExtra("EndValue1", 30);
					intent.putExtra("CurrentValue1", prefs.getTeleprompterDelay());
					intent.putExtra("CounterPrompt1", getString(EditorStringIds.please_set_the_foll));
					DMEditorSettings.this.startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	private void showFontSettings() {
		enter(new CommonListFragment(DMEditorSettings.this) {
			@Override
			public void fillListView(List<BaseItem> listItems) {
				// The point sizes themselves serve as command ids, so a click passes the size
				// straight to setTextSize.
				int[] sizes = new int[] {14, 32, 48};
				for (int i = 0; i < sizes.length; ++i) {
					int sizeIndex = sizes[i];
					listItems.add(new CommandItem(sizeIndex, fontSizeName(sizeIndex)));
				}										
			}
			
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.font_settings_inter);
			}
			
			@Override
			public void onCmdItemClicked(CommandItem item) {
				int sizeIndex = item.cmdStrId;
				prefs.setTextSize(sizeIndex);
				Fusion.syncForceTTS(getString(EditorStringIds.set_successfully));
				mActivity.back();
			}
		});
	}

	/**
	 * 48 maps to extra large, 32 to large, and any other value, such as 14, to standard.
	 */
	protected String fontSizeName(int size) {
		return getString(size == 48 ? EditorStringIds.extra_large_font : (size == 32 ? EditorStringIds.large_font : EditorStringIds.standard));
	}

	protected void onSettingClicked(CommonListFragment fragment, CommandItem item) {
		if (item.cmdStrId == EditorStringIds.split_settings){
			showSplitSchemes();
		} else if (item.cmdStrId == EditorStringIds.hide_empty_lines) {
			prefs.toggleSkipEmptyLine();
			// After the toggle, the row's description is rewritten in place and the new state is
			// spoken; refreshModel then redraws the list without rebuilding it.
			item.cmdDes = getString(prefs.isSkipEmptyLine() ? EditorStringIds.switch_on : EditorStringIds.close);							Fusion.syncForceTTS(getString(prefs.isSkipEmptyLine() ? EditorStringIds.value_switch_on : EditorStringIds.value_switch_off));
			fragment.refreshModel();
		} else if (item.cmdStrId == EditorStringIds.teleprompter_settings) {
			showTeleprompterSettings();
		} else if (item.cmdStrId == EditorStringIds.text_size_settings) {
			showFontSettings();
		}
	}

	protected void showMainSettings() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<BaseItem> listItems) {
				listItems.add(new CommandItem(EditorStringIds.split_settings, getString(EditorStringIds.split_settings)));
				// Ids are the string resource ids themselves, which onSettingClicked compares
				// against to route a click.
				listItems.add(new CommandItem(EditorStringIds.hide_empty_lines, getString(EditorStringIds.hide_empty_lines), prefs.isSkipEmptyLine() ? getString(EditorStringIds.switch_on) : getString(EditorStringIds.close)));
				listItems.add(new CommandItem(EditorStringIds.teleprompter_settings, getString(EditorStringIds.teleprompter_settings)));
				int textSize = prefs.getTextSize();
				listItems.add(new CommandItem(EditorStringIds.text_size_settings, getString(EditorStringIds.text_size_settings), fontSizeName(textSize)));
			}

			@Override
			public String getPromptText() {
				return getString(EditorStringIds.super_editor_settin);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				onSettingClicked(this, item);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before either screen is shown, so every fragment callback can use prefs.
		prefs = new SplitManager(this, true);
		if (getIntent().getBooleanExtra("TeleprompterSettings", false)) {
			showTeleprompterSettings();
		} else {
			showMainSettings();
		}
	}
}
