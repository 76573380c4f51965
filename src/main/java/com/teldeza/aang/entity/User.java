/*
 * Holds a user's email and Auth0 credentials; UserStorage keeps the instance as JSON under
 * KEY_NAME.
 */
package com.teldeza.aang.entity;

import java.io.Serializable;

public class User implements Serializable {
    public static final String KEY_NAME = "user";
    public static final String KEY_NAME_PLURAL = "users";

    private String email;
    private Auth0Credentials credentials;

    /**
     * Delegates the email to the one-argument constructor and then sets the credentials; with the
     * one-argument form the credentials stay null.
     */
    public User(String email, Auth0Credentials credentials) {
        this(email);
        this.credentials = credentials;
    }

    public User(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Auth0Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Auth0Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public String toString() {
        // The output embeds the credentials' own toString.
        return "User{" +
                "email='" + email + '\'' +
                ", credentials=" + credentials +
                '}';
    }
}
