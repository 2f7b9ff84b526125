// Stand-in for AppAuth's AuthorizationRequest and its Builder (an AAR-only sign-in library). The
// stand-in AuthorizationService sends no request, so the request keeps nothing.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationRequest {
    public static class Builder {
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
        }

        public Builder setScope(String scope) {
            return this;
        }

        public Builder setPrompt(String prompt) {
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest();
        }
    }
}
