/*
 * Gives the app tests a signed-in user, drivers for the screens and the scanner, ticket QR texts
 * with correct checksums, and direct reads of the backend's check-ins. A test calls startServer
 * only when it needs the backend. The server listens on the port of the app's mrmeeseeks_uri
 * resource, so the app and the tests reach the same process, and stopServer shuts it after each
 * test. Asynchronous work is awaited with idleUntil, which steps the main looper while it polls,
 * because Volley delivers its answers there.
 */
package com.teldeza.aang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.auth0.android.result.Credentials;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.teldeza.aang.activity.EventActivity;
import com.teldeza.aang.activity.MainActivity;
import com.teldeza.aang.entity.Event;
import com.teldeza.aang.ticket.EventCheckInManager;
import com.teldeza.aang.ticket.TicketValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mrmeeseeks.MrMeeseeksServer;

/** Starts the app's screens under Robolectric, with the stubs/ backend replacement where asked. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String EMAIL = "ada@example.com";
    /**
     * An unsigned JWT made of header, payload and signature in Base64url, whose payload carries
     * only the email claim; JobsTest checks that the app reads the user's email from it.
     */
    static final String ID_TOKEN = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
            + base64("{\"email\":\"" + EMAIL + "\"}") + ".signature";
    /**
     * Events keyed by user id "1". The server answers user/1/events with this two-event array, and
     * code() puts the same user id 1 into every ticket.
     */
    static final String EVENTS = "{\"1\":[{\"id\":7,\"name\":\"Summer concert\"},{\"id\":8,\"name\":\"Book fair\"}]}";

    private MrMeeseeksServer server;

    @Before
    public void acceptPatchLikeAndroid() {
        // The JVM's HttpURLConnection refuses PATCH, which Android's accepts; once per JVM.
        if (System.getProperty("test.okUrlFactory") == null) {
            // A second setURLStreamHandlerFactory call throws an Error, hence the system-property
            // guard.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            System.setProperty("test.okUrlFactory", "set");
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    void startServer() throws Exception {
        // Each test gets a new server whose check-in store starts empty.
        server = new MrMeeseeksServer(uri().getPort(), JsonParser.parseString(EVENTS).getAsJsonObject());
        server.start();
    }

    static URI uri() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.mrmeeseeks_uri));
    }

    static String base64(String text) {
        // URL_SAFE with NO_PADDING and NO_WRAP gives the Base64url form that JWT segments use,
        // with no trailing = and no line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Logs in as the sign-in service would answer; returns the intent that opens the event list. */
    static Intent login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the app's callback directly with the Credentials the sign-in service would return,
        // skipping the browser; the user is stored as a side effect, which the other helpers rely
        // on.
        new Auth0Callback(main).onSuccess(new Credentials(ID_TOKEN, "access", "Bearer", null, 3600L));
        return shadowOf(main).getNextStartedActivity();
    }

    static MainActivity loggedIn() {
        login();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Another device validates a ticket of event 7 and sends it to the backend. */
    static void checkInOnOtherDevice(MainActivity main, String qrCode) throws Exception {
        new TicketValidator(7, "other-device", new EventCheckInManager(main, 7)).checkCodeAndReturnTicket(qrCode);
        // Waits until the backend holds the single check-in and the app has logged a
        // synchronisation answer; clearing the log afterwards lets the caller wait for its own
        // next entry.
        idleUntil(() -> checkInsOnServer(7).size() == 1 && !ShadowLog.getLogsForTag("synchroniseCheckIns").isEmpty());
        ShadowLog.clear();
    }

    static EventActivity openEvent(int id, String name) {
        Event event = new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\"}", Event.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event", event);
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    /** A ticket's QR text with its right checksum. */
    static String code(int id, int eventId, String firstName, String lastName) throws Exception {
        // For id 5 and event 7 this gives "5|7|1|first|last|", with user id 1 in the third field;
        // the checksum goes after the final bar.
        String data = id + "|" + eventId + "|1|" + firstName + "|" + lastName + "|";
        String salt = "MD5_SALT_PLACEHOLDER";
        StringBuilder checksum = new StringBuilder();
        // MD5 is taken over salt, data and salt again, using the platform default charset of
        // getBytes(). Each digest byte becomes two uppercase hex digits, 32 characters in all.
        for (byte b : MessageDigest.getInstance("MD5").digest((salt + data + salt).getBytes())) {
            checksum.append(String.format("%02X", b));
        }
        return data + checksum;
    }

    /** Taps read_barcode and answers as the camera screen does. */
    static Intent scan(EventActivity activity, String qrCode) {
        activity.findViewById(R.id.read_barcode).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        Barcode barcode = new Barcode();
        barcode.displayValue = qrCode;
        // Hands the result straight to the activity's onActivityResult; the returned intent lets
        // the caller check what the scan button launched.
        shadowOf(activity).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
        return scanner;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any waiting, so one that is already true costs nothing;
        // after ten seconds assertTrue fails the test instead of letting it hang.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets Volley's network threads work, while idleFor runs queued
            // main-looper tasks, delivered responses among them, for 10 ms of virtual time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** All check-ins that the backend holds for an event. */
    static JsonArray checkInsOnServer(int eventId) {
        try {
            // The epoch as the lower bound makes the server return every dated check-in for the
            // event.
            URL url = new URL(uri() + "/tickets/check-in/" + eventId + "/1970-01-01T00:00:00Z");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + ID_TOKEN);
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonArray();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
