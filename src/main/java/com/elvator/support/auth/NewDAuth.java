/*
 * Keeps one shared login state, an auth token and an account name, obtained through Android's
 * AccountManager for accounts of authType. The login flows (acquireCloudToken and the
 * Handler-based getAuthToken) look up an account and request a token behind a progress dialog. On
 * success they store the token and account name on the shared instance through the setters, then
 * either run a follow-up IDAuthTask or post a message to a Handler. isLogin reads that stored
 * token, so it turns true only after one of these flows succeeds or setAuthToken is called.
 * loginCloud chooses between them: it fetches a token when an account exists, otherwise it speaks
 * a prompt and opens the system account chooser.
 */
package com.elvator.support.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.net.NetworkRequestDefaultListener;
import com.elvator.support.net.NetworkRequestDialog;

public class NewDAuth {
	/**
	 * Created eagerly, and the static helpers read this same object, so all callers share one
	 * token and account name.
	 */
	private static NewDAuth instance = new NewDAuth();

	// MSG AND PARAM
	public static final int MSG_LOGIN_OK = 0;
	/**
	 * The Handler-based getAuthToken posts these codes as Message.what, with a result string as
	 * obj.
	 */
	public static final int MSG_LOGIN_FAILED = 1;
	public static final int MSG_LOGIN_ALREADY = 2;
	/**
	 * Keys read from the Bundle that AccountManager.getAuthToken returns: PARAM_RESULT holds a
	 * result message and PARAM_ACCOUNT holds the account name that gets stored.
	 */
	public static final String PARAM_RESULT = "result";
	public static final String PARAM_ACCOUNT = "account";

	// account
	public static final String authType = "com.elvator.dmaccount";
	/**
	 * Both fields stay null until a login flow receives a non-empty token.
	 */
	private String authAccount;
	private String authToken;

	// 云盘常量
	public final static String ServerURL = "cloud.example:8080/mcloud/";
	public final static String SyncListUrl = "apisync/backuplist.do";
	public final static String SyncDeleteUrl = "apisync/backupdelete.do";

	/**
	 * 获取账号
	 */
	public static Account getCloudAccount(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager
				.getAccountsByType(NewDAuth.authType);
		// Takes the first account AccountManager lists for authType and returns null when there is
		// none.
		if (accounts != null && accounts.length > 0)
			return accounts[0];
		return null;
	}

	public static NewDAuth getInstance() {
		return instance;
	}

	/**
	 * 判断是否已经登陆
	 */
	public static boolean isLogin() {
		// True only when a non-empty token has been stored.
		return !Fusion.isEmpty(instance) && !Fusion.isEmpty(instance.getAuthToken());
	}

	/**
	 * Runs inside an AsyncTaskDialog. If a token is already stored, it skips AccountManager and
	 * passes that token straight to task.runAfter. Otherwise it requests a token for the given
	 * account and passes sn as the "applicant" option. The background step returns the task's
	 * result, or 200 without a task, or -1 when no token arrives or the request throws.
	 */
	public void acquireCloudToken(Activity context, final Account account,
			final String sn, final IDAuthTask task) {
		final AccountManager am = AccountManager.get(context);
		new AsyncTaskDialog(context,
				context.getString(R.string.identify_account_nu),
				context.getString(R.string.sign_in_and_identif)).open("",
				new DefaultAsyncTask() {
					// Keeps the PARAM_RESULT of the response so onFail can hand it to
					// task.postTask; it stays null if the request threw before it was read.
					private String resultStr;
					@Override
					public Integer doInBackground(
							AsyncTaskDialog asyncTaskDialog) {

						// A cached token means no second AccountManager round-trip, and the task's
						// return value becomes the background result.
						if (!Fusion.isEmpty(getAuthToken())) {
							if (task != null) {
								return task.runAfter(context, asyncTaskDialog,
										getAuthToken());
							}
							return 200;
						}

						Bundle params = new Bundle();
						params.putString("applicant", sn);

						Log.d("以" + account.name + "开始登陆");
						// 启动登陆任务
						AccountManagerFuture<Bundle> future = am
								.getAuthToken(account, authType, params,
										context, new AccMgrCallback(), null);
						Log.d(account.name + "登陆任务完成");
						try {
							// getResult() blocks until the authenticator finishes, which is why
							// this runs in doInBackground. The three calls read the same result
							// Bundle.
							String authToken = future.getResult().getString(
									AccountManager.KEY_AUTHTOKEN);
							// This local shadows the account parameter; it holds the account name
							// string from the result, not an Account.
							String account = future.getResult().getString(
									PARAM_ACCOUNT);
							
							resultStr = future.getResult().getString(PARAM_RESULT);
							// 如果任务返回不为空
							if (!Fusion.isEmpty(authToken)) {
								// The token is stored before runAfter, so the task and any later
								// isLogin call already see it.
								setAuthToken(authToken);
								setAuthAccount(account);
								// 如果任务不为空则运行后续任务
								if (task != null) {
									return task.runAfter(context,
											asyncTaskDialog, authToken);
								}
								return 200;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached when the token came back empty or an exception was thrown;
						// resultStr may still hold the server's message.
						return -1;
					}
					
					@Override
					public boolean onFail(int msg) {
						if(task != null)
							task.postTask(context, msg, resultStr);
						return false;
					}
					
					@Override
					public boolean onSuccess() {
						if(task != null)
							task.postTask(context, 200, getAuthToken());
						return true;
					}
				});
	}

	/**
	 * Does nothing on purpose, because the callers read the outcome by blocking on the returned
	 * future.
	 */
	private static class AccMgrCallback implements
			AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
		}
	}

	/**
	 * 新建帐号
	 */
	@SuppressLint("NewApi")
	public void createAuth(Activity context) {
		// Opens the system account chooser, limited to authType. It does not force a prompt, and
		// it uses authType as the token type if a new account is added.
		Intent accountIntent = AccountManager
				.newChooseAccountIntent((Account) null, null,
						new String[] { authType }, false, null, authType,
						null, new Bundle());
		context.startActivity(accountIntent);
	}

	/**
	 * 新建帐号
	 */
	@SuppressLint("NewApi")
	public void createAuth(Activity context, String applicant,
			boolean deleteAccount, boolean register) {
		// The flags and the optional applicant go in one Bundle under "extraBundle". The applicant
		// key is left out when it is null.
		Bundle bundle = new Bundle();
		bundle.putBoolean("deleteAccount", deleteAccount);
		bundle.putBoolean("register", register);
		if (applicant != null)
			bundle.putString("applicant", applicant);
		
		// Targets a fixed authenticator activity in another package explicitly; startActivity
		// throws ActivityNotFoundException if that package is not installed.
		ComponentName cn = new ComponentName("com.elvator.phoneapp.kc", "com.elvator.account.authenticator.AuthenticatorActivity");   
		Intent intent = new Intent(Intent.ACTION_MAIN);   
		intent.addCategory(Intent.CATEGORY_LAUNCHER);   
		intent.putExtra("extraBundle", bundle);   
		intent.setComponent(cn);   
		context.startActivity(intent);
	}

	public String getAuthAccount() {
		return authAccount;
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * 获取Auth_TOKEN
	 */
	public boolean getAuthToken(Activity context, Handler handler) {
		// Uses the caller's own package name as the applicant.
		return getAuthToken(context, context.getPackageName(), handler);
	}

	/**
	 * 获取Auth_TOKEN
	 */
	public boolean getAuthToken(final Activity context,
			final String packageName, final Handler handler) {
		// Returns false at once, without any dialog, when no account of authType exists. Otherwise
		// it starts the request and returns true, and the outcome arrives later through handler.
		final AccountManager am = AccountManager.get(context);
		final Account[] accounts = am.getAccountsByType(authType);

		if (accounts == null || accounts.length == 0) {
			return false;
		}

		final NetworkRequestDialog dialog = new NetworkRequestDialog(context,
				context.getString(R.string.log_in_to_identify));
		dialog.setReportResult(true);
		dialog.request("", new NetworkRequestDefaultListener() {

			@Override
			public boolean onSuccess() {
				return true;
			}

			@Override
			public boolean onFail() {
				return true;
			}

			@Override
			public int replace() {
				// Always uses the first account. The return codes pair with the messages posted:
				// 200 with MSG_LOGIN_OK, 1000 with MSG_LOGIN_FAILED when no token came back, and
				// 1001 with MSG_LOGIN_FAILED when the request threw.
				try {
					Bundle params = new Bundle();
					params.putString("applicant", packageName);
					Log.d("以" + accounts[0].name + "开始登陆");
					// 启动登陆任务
					AccountManagerFuture<Bundle> future = am.getAuthToken(
							accounts[0], authType, params, context,
							new AccMgrCallback(), null);

					String authToken = future.getResult().getString(
							AccountManager.KEY_AUTHTOKEN);
					String result = future.getResult().getString(
							PARAM_RESULT);
					if (!Fusion.isEmpty(authToken)) {
						// The token is stored before the message is sent, so a handler that checks
						// isLogin sees true.
						setAuthToken(authToken);
						setAuthAccount(future.getResult().getString(
								PARAM_ACCOUNT));
						Log.d("登陆成功!!!!");
						handler.obtainMessage(MSG_LOGIN_OK, result)
								.sendToTarget();
						return 200;
					}

					handler.obtainMessage(MSG_LOGIN_FAILED, result)
							.sendToTarget();
					return 1000;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("登陆失败!!!!");
					// Cancelling the login surfaces here as an exception from getResult, so the
					// cancel text is sent instead of a server result.
					handler.obtainMessage(MSG_LOGIN_FAILED,
							context.getString(R.string.cancel_logon))
							.sendToTarget();
				}
				return 1001;
			}

		});

		// True only means the request was started, not that login succeeded.
		return true;
	}


	/**
	 * 通过云盘账号登陆
	 * 
	 * @param activity 上下文
	 * @param sn 包名
	 */
	public void loginCloud(Activity activity, String sn, IDAuthTask task) {
		AccountManager accountManager = AccountManager.get(activity);
		Account[] accounts = accountManager
				.getAccountsByType(NewDAuth.authType);
		// Picks the first account, as getCloudAccount does.
		if (accounts != null && accounts.length > 0) {
			acquireCloudToken(activity, accounts[0], sn, task);
		} else {
			// With no account, the task is never run; the user is prompted by speech and sent to
			// the chooser.
			Fusion.syncForceTTS(activity.getString(R.string.you_need_to_log_in_2));
			createAuth(activity);
		}

	}

	public void setAuthAccount(String authAccount) {
		this.authAccount = authAccount;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	
	
}
