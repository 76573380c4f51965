/*
 * Handles the result of the Auth0 web login that MainActivity starts. On success it builds a User
 * from the returned credentials, taking the email from the ID token's "email" claim. It then saves
 * the user through the activity's UserStorage and opens the events list. Login failures are only
 * logged or ignored.
 */
package com.teldeza.aang;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.util.Log;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.jwt.JWT;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.result.Credentials;
import com.teldeza.aang.activity.MainActivity;
import com.teldeza.aang.entity.Auth0Credentials;
import com.teldeza.aang.entity.User;

public class Auth0Callback implements AuthCallback {
    private MainActivity activity;
    private User user;

    public Auth0Callback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Dialog dialog) {
    }

    @Override
    public void onFailure(AuthenticationException e) {
        Log.d("onError", e.getMessage());
    }

    @Override
    public void onSuccess(@NonNull Credentials credentials) {
        user = getUserFromCredentials(credentials);
        // The user is stored before the events screen opens, so MainActivity can load it from
        // storage the next time it is created.
        activity.getUserStorage().store(user);
        activity.openEventsActivity(user);
        Log.d("onAuthentication usr", user.toString());
    }

    private User getUserFromCredentials(Credentials credentials) {
        Auth0Credentials auth0Credentials = new Auth0Credentials(credentials);
        // The ID token is decoded as a JWT only to read the email; the full credentials still go
        // into the User.
        String email = new JWT(auth0Credentials.getIdToken()).getClaim("email").asString();
        return new User(email, auth0Credentials);
    }
}
