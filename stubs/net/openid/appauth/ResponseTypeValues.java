// Stand-in for AppAuth's ResponseTypeValues (an AAR-only sign-in library).
package net.openid.appauth;

public class ResponseTypeValues {
    public static final String CODE = "code";
}
