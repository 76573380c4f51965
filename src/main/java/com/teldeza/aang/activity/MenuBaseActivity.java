/*
 * Adds a shared options menu to every activity that extends it. The menu is inflated with a
 * version title, and two items log the user out and then open MainActivity: one removes only the
 * stored user, the other clears every stored preference. Storage comes from BaseActivity's
 * getUserStorage.
 */
package com.teldeza.aang.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.teldeza.aang.R;

public abstract class MenuBaseActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is kept and returned, so any menu handling higher up still decides
        // the return value.
        boolean created = super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        // Must run after inflate, because the version item only exists in the menu once it has
        // been inflated.
        setVersionText(menu);

        return created;
    }

    private void setVersionText(Menu menu) {
        String versionPrefix = getString(R.string.menu_version);
        String version = versionPrefix + " 1.1";
        MenuItem versionText = menu.findItem(R.id.menu_item_version);
        versionText.setTitle(version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = super.onOptionsItemSelected(item);

        // The logout items return the outcome of the storage clear and navigation rather than the
        // superclass result.
        if (item.getItemId() == R.id.menu_item_logout) {
            return doLogout();
        } else if (item.getItemId() == R.id.menu_item_logout_clear_all) {
            return clearAllAndLogout();
        }

        return selected;
    }

    private boolean clearAllAndLogout() {
        // Short-circuits: if the commit fails, MainActivity is not opened and false is returned to
        // onOptionsItemSelected.
        return clearEverythingOnStorage() && openMainActivity();
    }

    private boolean clearEverythingOnStorage() {
        return getUserStorage().clearOutEverythingFromStorage();
    }

    private boolean doLogout() {
        return getUserStorage().clearUserFromStore() && openMainActivity();
    }

    private boolean openMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        return true;
    }
}
