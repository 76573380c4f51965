/*
 * Stores the logged-in User under User.KEY_NAME.
 */
package com.teldeza.aang.storage;

import android.app.Activity;

import com.teldeza.aang.entity.User;

public class UserStorage extends BaseStorage<User> {

    public UserStorage(Activity activityContext) {
        super(activityContext, User.class);
    }

    public boolean clearUserFromStore() {
        // Removes only the user entry, leaving events and check-ins in the same file intact,
        // unlike clearOutEverythingFromStorage.
        return getSharedPreferencesInstance().edit().remove(getKeyName()).commit();
    }

    @Override
    protected String getKeyName() {
        return User.KEY_NAME;
    }

}
