// Stand-in for AppAuth's AuthorizationResponse (an AAR-only sign-in library). No sign-in service
// runs here, so no intent ever carries a response: fromIntent answers null.
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationResponse {
    public static AuthorizationResponse fromIntent(Intent intent) {
        return null;
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest();
    }
}
