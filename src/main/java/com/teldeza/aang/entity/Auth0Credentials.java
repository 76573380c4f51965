/*
 * Copies only the ID token out of Auth0's Credentials when constructed; every other credential
 * field is dropped, and the token never changes afterwards.
 */
package com.teldeza.aang.entity;

import com.auth0.android.result.Credentials;

import java.io.Serializable;

/**
 * The part of Auth0's credentials that the app keeps with its User: the ID token, which the
 * backend takes as the bearer token.
 */
public class Auth0Credentials implements Serializable {
    private String idToken;

    public Auth0Credentials(Credentials credentials) {
        this.idToken = credentials.getIdToken();
    }

    public String getIdToken() {
        return idToken;
    }
}
