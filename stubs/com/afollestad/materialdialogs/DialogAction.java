/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core 0.9.x). The published 0.9.6.0 needs the
 * support library 27.0.1, which the registry does not serve and which clashes with androidx. Only the members
 * the app calls, written from its calls.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
