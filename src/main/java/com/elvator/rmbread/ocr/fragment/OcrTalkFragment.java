/*
 * Runs a conversation with a chat service about the image in ImageShowActivity.image, showing each
 * question and answer as list rows and speaking the answer while it streams in. startRecognize
 * scales the image so its shorter side is 256 pixels and encodes it as base64 PNG. It then starts
 * a RecognizeThread, which adds the question to the shared talkSession builder; the image goes
 * only with the first turn of the session. Streamed parts are buffered, flushed on the main
 * handler into a sentence queue that is spoken one sentence at a time, and copied into the
 * answer's row. When saving is enabled, the conversation is inserted into OcrTalkDb on the first
 * answer under historyId and updated after that.
 */
package com.elvator.rmbread.ocr.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.gpt.ChatApiService;
import com.elvator.rmbread.gpt.ChatCallback;
import com.elvator.rmbread.ocr.OcrTalkDb;
import com.elvator.rmbread.ocr.entity.LifeRecognizerResult;
import com.elvator.rmbread.ocr.entity.TalkRecognizerRecord;
import com.elvator.rmbread.ocr.share.ShareUtil;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class OcrTalkFragment extends CommonListFragment {
	
	/**
	 * Handles one chat turn. The buffers, the result, the speech state and the sentence queue
	 * belong to this turn, while talkSession and handler come from the enclosing fragment.
	 */
	class RecognizeThread extends Thread {

		final StringBuilder fullText = new StringBuilder();
		/**
		 * Created on the main thread by the first shown partial and reused after that, so later
		 * partials update the same row instead of adding new ones.
		 */
		LifeRecognizerResult result;

		final OcrTalkFragment owner;
		final boolean newSession;
		final String imageBase64;
		final String question;
		final boolean promptOnly;
		
		RecognizeThread(OcrTalkFragment owner, boolean newSession, String imageBase64, String question, boolean promptOnly) {
			this.owner = owner;
			this.newSession = newSession;
			this.imageBase64 = imageBase64;
			this.question = question;
			this.promptOnly = promptOnly;
		}

		/**
		 * Holds text received but not yet queued for speech. Each flush replaces it with a new
		 * builder, carrying over any tail it holds back.
		 */
		StringBuilder pendingText = new StringBuilder();
		private boolean busy = false;
		/**
		 * Once any sentence reports a non-zero error code, this stops all further speaking and
		 * buffering for the turn. The text is still shown.
		 */
		boolean failed = false;
		private final BlockingQueue<String> sentenceQueue = new LinkedBlockingQueue<>();
		
		/**
		 * Speaks at most one queued sentence at a time. The completion listener clears busy and
		 * calls this again, so sentences play in queue order, and each flush restarts the chain
		 * when it is idle.
		 */
		private void sendNext() {
			if (busy || failed) return;
			String sentence = sentenceQueue.poll();
			if (TextUtils.isEmpty(sentence))
				return;
			busy = true;
			SpeakServiceManager.getInstance().speakWithResultListener(0, sentence, (id, errCode) -> {
				if (errCode == 0) {
					busy = false;
					this.sendNext();
				} else {
					failed = true;
				}
			});
		}
		
		// Queues the buffered text for speech, holding back an unfinished trailing sentence
		private final Runnable flushRunnable = () -> {
			if (pendingText.length() > 0) {
				String sendText = pendingText.toString();
				pendingText = new StringBuilder();
				// Example: for "abcd。e" the length is 6 and sIdx is 4; 4 > 2, so "abcd。" is queued
				// and "e" waits. For "ab。cd", 2 > 3 is false and everything is sent. With no 。 at
				// all, sIdx is -1 and the whole text is sent.
				int sIdx = sendText.lastIndexOf("。");
				if (sIdx > sendText.length() - sIdx && !sendText.endsWith("。")&& !sendText.endsWith("，") && !sendText.endsWith("\n")) {
					pendingText.append(sendText.substring(sIdx + 1));
					sendText = sendText.substring(0, sIdx + 1);
				}
				sentenceQueue.offer(sendText);
				this.sendNext();
			}
		};
		
		/**
		 * Receives the streamed output of one turn, speaking it, mirroring it into the list and
		 * saving the finished conversation.
		 */
		class OcrTalkCallback implements ChatCallback {
			final RecognizeThread thread;
			OcrTalkCallback(RecognizeThread thread) {
				this.thread = thread;
			}
			@Override
			public void onFinish(String finalResult) {
				// Saved after the list updates posted by onPartial, which set thread.result.
				thread.owner.handler.post(() -> {
					if (thread.owner.saveHistory && thread.result != null) {
						List<TalkRecognizerRecord> records = new ArrayList<>();
						for (LifeRecognizerResult result : thread.owner.results) {
							records.add(new TalkRecognizerRecord(result));
						}
						OcrTalkDb.getInstance().updateRecord(thread.owner.historyId, 1, JSON.toJSONString(records), thread.result.getDescription());
					}
				});
			}
			@Override
			public void onPartial(String partial) {
				if (!thread.failed) {
					thread.pendingText.append(partial);
					// Removing and reposting the flush debounces it: speech is queued only after
					// 100 ms pass with no new partial.
					thread.owner.handler.removeCallbacks(thread.flushRunnable);
					thread.owner.handler.postDelayed(thread.flushRunnable, 100);
				}
				thread.fullText.append(partial);
				// Rows are touched only while this fragment is on screen. If it is not, result
				// stays null and onFinish saves nothing, although fullText keeps growing.
				if (thread.owner.mActivity.getCurrentFragment() == thread.owner) {
					thread.owner.handler.post(()->{
						if (thread.result == null) {
							thread.result = new LifeRecognizerResult();
							if (!thread.promptOnly) {
								thread.result.setQuestion(thread.question);
							}
							thread.result.setResult(thread.fullText.toString());
							thread.owner.addResult(thread.result);
						} else {
							thread.result.setResult(thread.fullText.toString());
							List<BaseItem> listModel = thread.owner.getListModel();
							// Rows 0 and 1 are the photo and whole-talk commands, then each turn
							// has an optional question row and an answer row. Example: with turns
							// A and B that both have questions and the target is B, A gives idx 3
							// and then 4, and B gives 5, which is B's answer row.
							int idx = 2;
							for (LifeRecognizerResult r : thread.owner.results) {
								if (!Fusion.isEmpty(r.getQuestion())) idx++;
								if (r == thread.result) break;
								idx++;
							}
							CommandItem cmdItem = (CommandItem) listModel.get(idx);
							cmdItem.cmdStr = thread.result.getDescription();
							cmdItem.cmdDes = thread.result.getDescription2();
							// Non-prompt turns carry a question, so their question row sits just
							// above the answer row.
							if (!thread.promptOnly) {
								((CommandItem) listModel.get(idx - 1)).cmdStr = thread.result.getQuestion();
							}
							thread.owner.refreshModel();
						}
					});
				}
			}
			/**
			 * The error shows as a toast when no remote speech service is connected and is spoken
			 * otherwise. The toast is posted through handler so it is made on the thread that
			 * created the handler.
			 */
			@Override
			public void onError(String error) {
				if (SpeakServiceManager.getInstance().getRemoteService() == null) {
					thread.owner.handler.post(() -> Toast.makeText(thread.owner.mActivity, error, Toast.LENGTH_SHORT).show());
				} else {
					SpeakServiceManager.getInstance().speakAsync(error);
				}
			}
		}
		
		@Override
		public void run() {
			// Only the turn that created talkSession attaches the image. Later turns add only
			// their text to the same builder.
			if (newSession) {
				talkSession.addUserMessageWithImage(imageBase64, question);
			} else {
				talkSession.addUserMessage(question);
			}
			// The chat request is made on this worker thread, and its output arrives through the
			// callback.
			talkSession.build().chat(true, new OcrTalkCallback(this));
		}
		
	}
	
	/**
	 * Created in startRecognize on the calling thread. Every list and database update from the
	 * worker threads is posted through it.
	 */
	Handler handler;
	/**
	 * Turns in order. The list rows mirror this list as question and answer pairs, which the index
	 * search in onPartial depends on.
	 */
	final List<LifeRecognizerResult> results = new ArrayList<>();
	ChatApiService.Builder talkSession;
	/**
	 * Keeps fillListView from sending the default question again on each refresh.
	 */
	private boolean questionSent = false;
	/**
	 * 0 means a new talk. The first insert in addResult sets it; otherwise the constructor
	 * receives it to reopen a saved talk.
	 */
	int historyId;
	final boolean saveHistory;
	
	public OcrTalkFragment(CommonListActivity activity, int historyId, int historyType) {
		super(activity); 
		this.historyId = historyId;
		this.saveHistory = FacePrefs.isSaveOcrResult(mActivity);
	}

	@Override
	public void fillListView(List<BaseItem> list) {
		// A new talk asks the default question once, as a prompt-only turn with no question row. A
		// reopened talk loads its saved records, but only while results is still empty.
		if (historyId == 0 && !questionSent) {
			String defaultQuestion = mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_question);
			startRecognize(defaultQuestion, true);
		} else if (Fusion.isEmpty(results)) {
			List<TalkRecognizerRecord> loadRecords = OcrTalkDb.getInstance().loadRecords(historyId);
			if (loadRecords != null && !loadRecords.isEmpty())
				for (TalkRecognizerRecord record : loadRecords) {
					LifeRecognizerResult result = new LifeRecognizerResult(record);
					results.add(result);
				}
		}
		list.add(new CommandItem(1, mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_look_photo)));
		list.add(new CommandItem(4, mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_whole_talk)));
		for (LifeRecognizerResult result : results) {
			if (!Fusion.isEmpty(result.getQuestion())) {
				list.add(new CommandItem(-2, result.getItem()));
			}
			// An answer with no result text gets id -2, which onCmdItemClicked ignores. An
			// answered row gets -1, which opens it.
			list.add(new CommandItem(Fusion.isEmpty(result.getResult()) ? -2:-1,  result.getDescription(), result.getDescription2(), R.drawable.ai));
		}
		list.add(new CommandItem(3, mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_continue)));
	}

	/**
	 * Inserts the new rows just before the last row, the continue command, so that command stays
	 * at the end. The whole conversation is then saved as JSON when saving is enabled.
	 */
	final void addResult(LifeRecognizerResult result) {
		List<BaseItem> listModel = getListModel();
		results.add(result);
		if (!Fusion.isEmpty(result.getQuestion())) {
			listModel.add(listModel.size() -1, new CommandItem(-2, result.getItem(), null));
		}
		listModel.add(listModel.size() -1, new CommandItem(Fusion.isEmpty(result.getResult()) ? -2:-1,  result.getDescription(), result.getDescription2(), R.drawable.ai));
		List<TalkRecognizerRecord> records = new ArrayList<>();
		for (LifeRecognizerResult llrr : results) {
			records.add(new TalkRecognizerRecord(llrr));
		}
		if (saveHistory) {
			if (historyId > 0) {
				OcrTalkDb.getInstance().updateRecord(historyId, 1, JSON.toJSONString(records), result.getDescription());
			} else {
				// The returned id becomes historyId, so later turns and onFinish update this same
				// record.
				historyId = OcrTalkDb.getInstance().insertRecord(1, result.getDescription(), JSON.toJSONString(records), ImageShowActivity.image); 
			}
		}
		refreshModel();
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_recog_menu_3);
	}

	@Override
	public void onDataItemClicked(BaseItem item) {
		LifeRecognizerResult result = (LifeRecognizerResult) item;
		if (result == null) return;
		final String text = result.getResult();
		if (Fusion.isEmpty(text)) {
			SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_recog_not_find));
			return;
		}
		mActivity.enter(new OcrResultFragment(mActivity, text));
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		switch (item.cmdStrId) {
			case -1:
				String question = item.cmdStr;
				if (Fusion.isEmpty(question)) {
					SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_reg_not_find));
					return;
				}
				// The answer prefix is stripped from the row text before it is shown.
				mActivity.enter(new OcrResultFragment(mActivity, question.replace(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_answer_prefix), "")));
				return;
			case 1:
				if (ImageShowActivity.image != null) {
					mActivity.startActivity(new Intent(mActivity, ImageShowActivity.class));
				} else {
					SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_not_find_bitmap));
				}
				return;
			case 3:
				// Each question the user types starts a non-prompt turn, so it gets its own
				// question row.
				InputDialog.openInput(mActivity, mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_input_1), null, null, InputType.TYPE_CLASS_TEXT/* inputType */, InputDialog.DefaultValidator, 0, 4,
				(question1) -> startRecognize(question1, false));
				return;
			case 4:
				if (Fusion.isEmpty(results)) { 
					SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_talk_empty));
					return;
				}
				// Joins every question and answer into one text, a line each, for
				// OcrResultFragment.
				StringBuilder sb = new StringBuilder();
				for (LifeRecognizerResult result : results) {
					if (!Fusion.isEmpty(result.getQuestion())) {
						sb.append(result.getItem()).append("\n");
					}
					sb.append(result.getDescription()).append("\n");
				}
				mActivity.enter(new OcrResultFragment(mActivity, sb.toString()));
				return;
			default:
				return;
		}
	}

	private void startRecognize(String question, boolean promptOnly) {
		// Set before the image check, so a missing image also stops fillListView from retrying the
		// default question.
		questionSent = true;
		Bitmap image = ImageShowActivity.image;
		if (image == null) {
			SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_not_find_bitmap));
			return;
		}
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			// Example: a 1000x2000 image becomes 256x512, and a 2000x1000 image becomes 512x256.
			if (width < height) {
				height = (int)(height * (256d/width));
				width = 256;
			} else {
				width = (int)(width * (256d/height));
				height = 256;
			}
			String base64 = ShareUtil.bitmapToBase64(Bitmap.createScaledBitmap(image, width, height, true), Bitmap.CompressFormat.PNG);
			boolean newSession = false;
			if (talkSession == null) {
				talkSession = new ChatApiService.Builder();
				newSession = true;
			}
			if (handler == null) {
				handler = new Handler();
			}
			// The "recognizing" prompt is spoken 50 ms later through the handler.
			handler.postDelayed(()->SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_recog_ing)), 50);
			new RecognizeThread(this, newSession, base64, question, promptOnly).start();
		} catch (Exception e) {
			SpeakServiceManager.getInstance().speak(mActivity.getString(com.elvator.rmbread.kc.R.string.string_ocr_recog_image_error));
			return;
		}
	}
}
