/*
 * Each test builds the activities it needs with Robolectric, signs in through AppTest.login, and
 * asserts on views, started intents, toasts and storage. Tests that load events or share check-ins
 * start MrMeeseeksServer first. The scan and menu tests run with no server, so anything the app
 * sends there fails. Asynchronous results are awaited with idleUntil, while the start-up animation
 * is advanced by idling the main looper for a fixed time.
 */
package com.teldeza.aang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.auth0.android.provider.AuthenticationActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.teldeza.aang.activity.EventActivity;
import com.teldeza.aang.activity.EventsListActivity;
import com.teldeza.aang.activity.MainActivity;
import com.teldeza.aang.entity.Event;
import com.teldeza.aang.entity.User;
import com.teldeza.aang.storage.EventsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import barcodereader.BarcodeCaptureActivity;

/** One test a job of the app, through its screens as a user goes through them. */
public class JobsTest extends AppTest {

    @Test
    public void startScreenFadesTheLogoInThenAsksForATap() {
        // Only create() runs here, so the alpha is read before the later lifecycle steps and the
        // two seconds of looper time that bring it to 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        View logo = main.findViewById(R.id.full_logo);
        assertEquals(0f, logo.getAlpha(), 0f);

        controller.start().resume().visible();
        // Two seconds of virtual main-looper time run the fade to its end and the toast that
        // follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1f, logo.getAlpha(), 0f);
        assertEquals(main.getString(R.string.tap_begin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnTheLogoStartsTheWebLoginAndItsAnswerOpensTheEventList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A browser that resolves an http VIEW intent is registered before the tap, so the web
        // login has an app to open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);

        main.findViewById(R.id.full_logo).performClick();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        // The authorize URI travels in the launch intent; its client_id and audience query values
        // must match the app's string resources.
        Uri authorize = login.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        assertEquals(main.getString(R.string.com_auth0_client_id), authorize.getQueryParameter("client_id"));
        assertEquals(main.getString(R.string.com_auth0_audience), authorize.getQueryParameter("audience"));

        // login() answers through its own MainActivity, yet the token is read back through this
        // one, which shows the stored user lives in shared storage rather than in activity state.
        Intent eventList = login();
        assertEquals(EventsListActivity.class.getName(), eventList.getComponent().getClassName());
        assertEquals(EMAIL, ((User) eventList.getSerializableExtra("user")).getEmail());
        assertEquals(ID_TOKEN, main.getUserStorage().getFromStorage().getCredentials().getIdToken());
    }

    @Test
    public void eventListShowsTheUsersEventsAndRefreshes() throws Exception {
        startServer();
        // The list needs the user intent that login() returns, and it fetches on its own at setup,
        // so the server must already be running.
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, login()).setup().get();
        View progress = list.findViewById(R.id.event_list_progress);
        View refresh = list.findViewById(R.id.event_refresh_button);
        RecyclerView events = list.findViewById(R.id.recycler_events);

        // Two rows, matching the two events the server holds for user "1"; the fetch also writes
        // both to EventsStorage.
        idleUntil(() -> events.getAdapter() != null && events.getChildCount() == 2);

        assertEquals(EMAIL, ((TextView) list.findViewById(R.id.email_description)).getText().toString());
        assertEquals("Summer concert", ((TextView) events.getChildAt(0).findViewById(R.id.event_name_item)).getText());
        assertEquals(2, new EventsStorage(list).getFromStorage().length);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Counts Volley network threads before the refresh; the same count after it shows that
        // refreshing reuses the queue instead of starting new dispatcher threads.
        long dispatchers = volleyDispatchers();

        refresh.performClick();
        // While the request runs, the spinner takes the refresh button's place; both switch back
        // when the answer arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(dispatchers, volleyDispatchers());
    }

    private static long volleyDispatchers() {
        // Only live threads are counted, since getAllStackTraces lists no finished ones.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aRowsButtonOpensItsEvent() throws Exception {
        startServer();
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, login()).setup().get();
        RecyclerView events = list.findViewById(R.id.recycler_events);
        idleUntil(() -> events.getChildCount() == 2);

        // Row 1 is the second event, id 8, so the started intent must carry that event.
        events.getChildAt(1).findViewById(R.id.event_validate_button).performClick();

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Integer.valueOf(8), ((Event) opened.getSerializableExtra("event")).getId());
        EventActivity event = Robolectric.buildActivity(EventActivity.class, opened).setup().get();
        assertEquals("Book fair", ((TextView) event.findViewById(R.id.event_name)).getText());
    }

    @Test
    public void aScannedTicketIsValidatedOrRefused() throws Exception {
        // Signs in only; with no server running, the scan outcomes here are decided on the device.
        login();
        EventActivity event = openEvent(7, "Summer concert");
        ((android.widget.CheckBox) event.findViewById(R.id.use_flash)).setChecked(true);

        Intent scanner = scan(event, code(5, 7, "Ada", "Lovelace"));

        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The flash box, checked before scanning, must reach the scanner intent as the UseFlash
        // extra.
        assertTrue(scanner.getBooleanExtra("UseFlash", false));
        // A good ticket shows the tick, hides the cross, names the holder and relabels the button
        // for the next read.
        assertEquals(View.VISIBLE, event.findViewById(R.id.v_icon).getVisibility());
        assertEquals(View.INVISIBLE, event.findViewById(R.id.x_icon).getVisibility());
        assertEquals("Ada Lovelace", ((TextView) event.findViewById(R.id.ticket_holder_name)).getText());
        assertEquals(event.getString(R.string.read_next), ((TextView) event.findViewById(R.id.read_barcode)).getText());

        // Both the event and the checksum are wrong here, and the wrong-event message is the one
        // shown, so the event is checked first.
        scan(event, "5|8|1|Ada|Lovelace|0000");
        assertEquals(View.INVISIBLE, event.findViewById(R.id.v_icon).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.x_icon).getVisibility());
        assertEquals(event.getString(R.string.wrong_event), ((TextView) event.findViewById(R.id.barcode_status)).getText());

        event.findViewById(R.id.read_barcode).performClick();
        // A result other than SUCCESS, with no data intent, must show barcode_error filled with
        // the name of the status code.
        shadowOf(event).receiveResult(shadowOf(event).getNextStartedActivity(), CommonStatusCodes.ERROR, null);
        assertEquals(String.format(event.getString(R.string.barcode_error), CommonStatusCodes.getStatusCodeString(CommonStatusCodes.ERROR)),
                ((TextView) event.findViewById(R.id.barcode_status)).getText());
    }

    @Test
    public void checkInsAreKeptWhenTheEventIsOpenedAgain() throws Exception {
        login();
        String ticket = code(5, 7, "Ada", "Lovelace");
        // The first screen validates ticket 5; a new screen for the same event must still refuse
        // it, so check-ins outlive the activity.
        scan(openEvent(7, "Summer concert"), ticket);

        EventActivity again = openEvent(7, "Summer concert");
        scan(again, ticket);

        assertEquals(View.VISIBLE, again.findViewById(R.id.x_icon).getVisibility());
        assertEquals(again.getString(R.string.ticket_already_validated), ((TextView) again.findViewById(R.id.barcode_status)).getText());
        // Even a refused repeat still shows whose ticket it was.
        assertEquals("Ada Lovelace", ((TextView) again.findViewById(R.id.ticket_holder_name)).getText());
    }

    @Test
    public void checkInsAreSynchronisedWithOtherDevices() throws Exception {
        startServer();
        // Another validator pushes ticket 5 to the server first, so this device can learn of it
        // only by synchronising.
        checkInOnOtherDevice(loggedIn(), code(5, 7, "Ada", "Lovelace"));

        EventActivity here = openEvent(7, "Summer concert");
        // checkInOnOtherDevice cleared the log, so this entry is the new screen's own sync answer.
        idleUntil(() -> !ShadowLog.getLogsForTag("synchroniseCheckIns").isEmpty());
        scan(here, code(5, 7, "Ada", "Lovelace"));
        assertEquals(here.getString(R.string.ticket_already_validated), ((TextView) here.findViewById(R.id.barcode_status)).getText());

        scan(here, code(6, 7, "Alan", "Turing"));
        assertEquals(View.VISIBLE, here.findViewById(R.id.v_icon).getVisibility());
        // A fresh valid scan here is sent to the server, where ticket 6 then appears among event
        // 7's check-ins.
        idleUntil(() -> checkInsOnServer(7).toString().contains("\"ticketId\":6"));
    }

    @Test
    public void menuShowsTheVersionAndLogsOut() throws Exception {
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, login()).setup().get();
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // The title is the menu_version string, a space, and the version name 1.1.
        assertEquals(list.getString(R.string.menu_version) + " 1.1", menu.findItem(R.id.menu_item_version).getTitle());
        assertEquals(3, menu.size());
        // Stores an empty but present event list, so the two logouts can be told apart by what
        // they leave in storage.
        new EventsStorage(list).store(new Event[0]);

        // Plain logout goes back to MainActivity and removes the user but keeps the stored events.
        shadowOf(list).clickMenuItem(R.id.menu_item_logout);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(list.getUserStorage().getFromStorage());
        assertEquals(0, new EventsStorage(list).getFromStorage().length);

        // Clear-all also removes the stored event list, which then reads back as null rather than
        // an empty array; neither logout finishes the list activity.
        shadowOf(list).clickMenuItem(R.id.menu_item_logout_clear_all);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(new EventsStorage(list).getFromStorage());
        assertFalse(list.isFinishing());
    }
}
