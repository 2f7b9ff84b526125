// Stand-in for AppAuth's AuthorizationException (an AAR-only sign-in library): a failed sign-in step.
package net.openid.appauth;

public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
