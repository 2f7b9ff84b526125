// Stand-in for AppAuth's TokenRequest (an AAR-only sign-in library): the code-for-token exchange.
package net.openid.appauth;

public class TokenRequest {
}
