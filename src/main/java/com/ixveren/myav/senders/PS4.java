package com.ixveren.myav.senders;

import android.app.Activity;
import android.os.Bundle;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import app.pairing4.PsnAuthenticator;

/** PlayStation helpers beside the senders: the activity that receives the account sign-in result. */
public class PS4 {

    /**
     * Receives the sign-in result that PsnAuthenticator asked for, exchanges it for tokens and
     * hands them on to fetch the account for the console being paired.
     */
    public static class PS4Activity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
            if (response != null) {
                new AuthorizationService(this).performTokenRequest(response.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                        if (tokenResponse != null) {
                            new PsnAuthenticator().fetchAccountInfo(tokenResponse.accessToken, tokenResponse.refreshToken, PsnAuthenticator.consoleIndex);
                        }
                    }
                });
            }
            finish();
        }
    }
}
