// Stand-in for AppAuth's AuthorizationServiceConfiguration (an AAR-only sign-in library): the
// endpoints of an OAuth service.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    final Uri authorizationEndpoint;
    final Uri tokenEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint, Uri registrationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }
}
