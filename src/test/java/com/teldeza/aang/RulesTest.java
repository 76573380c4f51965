/*
 * Tests the ticket validator, the check-in manager and their storage directly rather than through
 * screens, asserting on what reaches MrMeeseeksServer and on what the app logs. The validator and
 * the manager are bound to event 7, with a MainActivity from loggedIn as their context. The log
 * tags synchroniseCheckIns and sendTicketCheckIn signal that an asynchronous answer or failure has
 * arrived.
 */
package com.teldeza.aang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldeza.aang.activity.EventsListActivity;
import com.teldeza.aang.activity.MainActivity;
import com.teldeza.aang.entity.Event;
import com.teldeza.aang.storage.CheckInStorage;
import com.teldeza.aang.storage.EventsStorage;
import com.teldeza.aang.ticket.AlreadyValidatedException;
import com.teldeza.aang.ticket.EventCheckInManager;
import com.teldeza.aang.ticket.InvalidQrCodeFormatException;
import com.teldeza.aang.ticket.TicketValidator;
import com.teldeza.aang.ticket.WrongChecksumException;
import com.teldeza.aang.ticket.WrongEventException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The rules that the jobs rest on: ticket outcomes, check-in sync and storage, the list's fall-back. */
public class RulesTest extends AppTest {

    @Test
    public void validatorOutcomesAndWhatEachRecords() throws Exception {
        startServer();
        MainActivity main = loggedIn();
        TicketValidator validator = new TicketValidator(7, "this-device", new EventCheckInManager(main, 7));
        String ada = code(5, 7, "Ada", "Lovelace");

        // Null and a text missing its checksum field both count as bad format.
        assertThrows(InvalidQrCodeFormatException.class, () -> validator.checkCodeAndReturnTicket(null));
        assertThrows(InvalidQrCodeFormatException.class, () -> validator.checkCodeAndReturnTicket("5|7|1|Ada|Lovelace"));
        // A correctly checksummed code for event 8 fails as the wrong event.
        assertThrows(WrongEventException.class, () -> validator.checkCodeAndReturnTicket(code(5, 8, "Ada", "Lovelace")));
        assertThrows(WrongChecksumException.class, () -> validator.checkCodeAndReturnTicket("5|7|1|Ada|Lovelace|0000"));
        // invalid attempts with ticket 5's id don't block the genuine ticket
        assertEquals("Lovelace", validator.checkCodeAndReturnTicket(ada).getLastName());
        // The exception still carries the parsed ticket, so the holder's name stays available.
        AlreadyValidatedException again = assertThrows(AlreadyValidatedException.class,
                () -> validator.checkCodeAndReturnTicket(ada));
        assertEquals("Ada", again.getTicket().getFirstName());

        // the valid scan sent every attempt recorded before it
        idleUntil(() -> checkInsOnServer(7).size() == 5);
        // Of the five check-ins, exactly one is valid and holds the scanned text, and two carry no
        // ticketId, as the two unparsable inputs give no id; every other one names ticket 5.
        int valid = 0, withoutTicket = 0;
        for (JsonElement element : checkInsOnServer(7)) {
            JsonObject checkIn = element.getAsJsonObject();
            assertEquals("this-device", checkIn.get("deviceId").getAsString());
            assertTrue(checkIn.has("checkInDate"));
            if (checkIn.get("validCode").getAsBoolean()) {
                valid++;
                assertEquals(ada, checkIn.get("qrCode").getAsString());
            }
            if (!checkIn.has("ticketId")) {
                withoutTicket++;
            } else {
                assertEquals(5, checkIn.get("ticketId").getAsInt());
            }
        }
        assertEquals(1, valid);
        assertEquals(2, withoutTicket);
    }

    @Test
    public void aFailedSendKeepsTheCheckInsForTheNextTry() throws Exception {
        // No server runs yet, so the send fails and sendTicketCheckIn logs the failure.
        MainActivity main = loggedIn();
        EventCheckInManager manager = new EventCheckInManager(main, 7);
        new TicketValidator(7, "this-device", manager).checkCodeAndReturnTicket(code(5, 7, "Ada", "Lovelace"));
        idleUntil(() -> !ShadowLog.getLogsForTag("sendTicketCheckIn").isEmpty());
        assertTrue(manager.containsTicket(5));

        startServer();
        // Once the server is up, an explicit sync delivers the check-in the manager kept.
        manager.synchroniseCheckIns();
        idleUntil(() -> checkInsOnServer(7).size() == 1);
    }

    @Test
    public void fetchedCheckInsAreMergedMoveTheLastSyncAndAreStored() throws Exception {
        startServer();
        MainActivity main = loggedIn();
        // The other device's check-in exists only on the server, so a new manager for event 7 does
        // not know ticket 5.
        checkInOnOtherDevice(main, code(5, 7, "Ada", "Lovelace"));

        EventCheckInManager here = new EventCheckInManager(main, 7);
        assertFalse(here.containsTicket(5));
        here.synchroniseCheckIns();
        // checkInOnOtherDevice cleared the log, so the first entry is this manager's answer.
        idleUntil(() -> ShadowLog.getLogsForTag("synchroniseCheckIns").size() == 1);
        assertTrue(here.containsTicket(5));

        CheckInStorage storage = new CheckInStorage(main, 7);
        storage.store(here);
        EventCheckInManager restored = storage.getFromStorage();
        // The manager read back from storage is given a context again before it syncs.
        restored.setActivityContext(main);
        assertTrue(restored.containsTicket(5));
        // asks only for check-ins after the stored last sync, which is past ticket 5's
        restored.synchroniseCheckIns();
        idleUntil(() -> ShadowLog.getLogsForTag("synchroniseCheckIns").size() == 2);
        // The app logs each answer as "response=" followed by the body, so an empty array means
        // the restored time bounded the request.
        assertEquals("response=[]", ShadowLog.getLogsForTag("synchroniseCheckIns").get(1).msg);
    }

    @Test
    public void eventListFallsBackToTheStoredListWhenTheBackendFails() throws Exception {
        // No server runs, so the first fetch fails: the refresh button comes back, and no adapter
        // is set because nothing is stored yet.
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, login()).setup().get();
        RecyclerView events = list.findViewById(R.id.recycler_events);
        View refresh = list.findViewById(R.id.event_refresh_button);
        idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
        assertNull(events.getAdapter());

        Gson gson = new Gson();
        // Stores user "1"'s two events from EVENTS; the next refresh fails as well, and the list
        // then shows them from storage.
        new EventsStorage(list).store(gson.fromJson(gson.fromJson(EVENTS, JsonObject.class).get("1"), Event[].class));
        refresh.performClick();
        idleUntil(() -> events.getChildCount() == 2);
    }
}
