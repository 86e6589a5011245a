/*
 * Stand-in for the account authenticator of the companion app (account type
 * "com.elvator.dmaccount"), which owns sign-in; sign-in is not rebuilt here. signIn adds an account
 * of that type and stores the token the authenticator hands out for it, so AccountManager.getAuthToken
 * answers with it; getAuthToken answers the same way when the authenticator is bound.
 */
package com.elvator.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class DmAccountStandIn extends AbstractAccountAuthenticator {
    public static final String ACCOUNT_TYPE = "com.elvator.dmaccount";

    private final Context context;

    public DmAccountStandIn(Context context) {
        super(context);
        this.context = context;
    }

    /** Signs the user in: the account and a fresh token for it. */
    public static Account signIn(Context context, String name) {
        Account account = new Account(name, ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(account, null, null);
        am.setAuthToken(account, ACCOUNT_TYPE, UUID.randomUUID().toString());
        return account;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType));
        result.putString("account", account.name);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
