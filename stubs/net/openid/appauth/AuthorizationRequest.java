// Stand-in for AppAuth's AuthorizationRequest and its Builder (an AAR-only sign-in library).
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationRequest {
    final AuthorizationServiceConfiguration configuration;
    final String clientId;
    final String responseType;
    final Uri redirectUri;
    final String scope;
    final String prompt;

    AuthorizationRequest(Builder b) {
        configuration = b.configuration;
        clientId = b.clientId;
        responseType = b.responseType;
        redirectUri = b.redirectUri;
        scope = b.scope;
        prompt = b.prompt;
    }

    public static class Builder {
        AuthorizationServiceConfiguration configuration;
        String clientId;
        String responseType;
        Uri redirectUri;
        String scope;
        String prompt;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder setPrompt(String prompt) {
            this.prompt = prompt;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
