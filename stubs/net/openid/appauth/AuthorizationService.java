// Stand-in for AppAuth's AuthorizationService (sign-in through a browser). Plain stand-in: there
// is no browser or sign-in service here, so an authorization request gets no answer and a token
// request fails.
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;

public class AuthorizationService {
    public AuthorizationService(Context context) {
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
    }

    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        callback.onTokenRequestCompleted(null, new AuthorizationException("no sign-in service"));
    }
}
