// Stand-in for the Facebook SDK (com.facebook.FacebookAuthorizationException). The stand-in login
// never fails, so none is made; the app only tests for it.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
