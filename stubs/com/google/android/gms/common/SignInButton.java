/*
 * Stand-in for Google Play services' SignInButton: a button reading "Sign in".
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    private int size;
    private String[] scopes;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /**
     * Size is only kept here; the real button redraws itself at that size.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }
}
