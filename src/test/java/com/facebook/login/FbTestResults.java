/*
 * Builds the Intent that LoginFragment reads as a login result, holding a token result for the
 * given AccessToken, with null as the result's first argument.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/** Plays Facebook's login screen: the result intent it hands back for a granted token. */
public final class FbTestResults {

    private FbTestResults() {
    }

    public static Intent success(AccessToken token) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(null, token));
    }
}
