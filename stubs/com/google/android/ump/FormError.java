/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump); see ConsentInformation.
 */
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
