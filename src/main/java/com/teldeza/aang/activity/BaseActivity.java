/*
 * Common base for the app's activities, giving each one a UserStorage bound to itself and a
 * per-device identifier.
 */
package com.teldeza.aang.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.teldeza.aang.storage.UserStorage;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created during field initialization, before onCreate runs, with this activity as its
     * argument.
     */
    private UserStorage userStorage = new UserStorage(this);

    @SuppressLint("HardwareIds")
    public String getThisDeviceId() {
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The model name and ANDROID_ID are joined without a separator; for example, model "X1"
        // and ID "ab12" give "X1ab12".
        return Build.MODEL + deviceId;
    }

    public UserStorage getUserStorage() {
        return userStorage;
    }



}
