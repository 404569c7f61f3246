/*
 * Stand-in for the Facebook SDK (com.facebook), which cannot sign in here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
