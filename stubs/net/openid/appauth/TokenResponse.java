// Stand-in for AppAuth's TokenResponse (an AAR-only sign-in library): the tokens a sign-in gives.
package net.openid.appauth;

public class TokenResponse {
    public String accessToken;
    public String refreshToken;
}
