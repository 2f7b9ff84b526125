// Stand-in for AppAuth's AuthorizationServiceConfiguration (an AAR-only sign-in library): the
// endpoints of an OAuth service, which nothing here reads.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint, Uri registrationEndpoint) {
    }
}
