/*
 * Screen for checking tickets for one event. On creation it reads the Event from the launching
 * intent. It then restores this event's EventCheckInManager from CheckInStorage, or creates a new
 * one, and synchronises it. The read button launches the barcode scanner. Each scanned value is
 * checked by a new TicketValidator, and the result switches the v or x icon, the status message
 * and the holder name. After every check the manager is saved back to storage.
 */
package com.teldeza.aang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import barcodereader.BarcodeCaptureActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.teldeza.aang.R;
import com.teldeza.aang.entity.Event;
import com.teldeza.aang.entity.Ticket;
import com.teldeza.aang.storage.CheckInStorage;
import com.teldeza.aang.ticket.AlreadyValidatedException;
import com.teldeza.aang.ticket.EventCheckInManager;
import com.teldeza.aang.ticket.InvalidQrCodeFormatException;
import com.teldeza.aang.ticket.TicketValidator;
import com.teldeza.aang.ticket.WrongChecksumException;
import com.teldeza.aang.ticket.WrongEventException;

import java.security.NoSuchAlgorithmException;

public class EventActivity extends MenuBaseActivity implements View.OnClickListener {
    private static final String TAG = "EventActivity";
    /**
     * Identifies the scanner's result in onActivityResult; results with any other request code go
     * to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    private EventCheckInManager eventCheckInManager;
    private Event event;
    private Button readBarcodeButton;
    private ImageView xIcon;
    private ImageView vIcon;
    private TextView statusMessage;
    private View ticketHolderLayout;
    private TextView ticketHolderName;
    private CompoundButton useFlash;
    private CheckInStorage checkInStorage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        statusMessage = findViewById(R.id.barcode_status);
        ticketHolderName = findViewById(R.id.ticket_holder_name);
        ticketHolderLayout = findViewById(R.id.ticket_holder_layout);
        useFlash = findViewById(R.id.use_flash);
        // statusMessage and ticketHolderLayout must already be found here, because hiding the
        // icons also hides these two views.
        setAndHideIcons();

        // The event must be loaded before the check-in manager is created below, since the manager
        // and its storage need the event id.
        loadAndSetEventAndTicketStuff();

        readBarcodeButton = findViewById(R.id.read_barcode);
        readBarcodeButton.setOnClickListener(this);
        eventCheckInManager = loadOrCreateEventCheckInManager();
    }

    private void loadAndSetEventAndTicketStuff() {
        event = (Event) getIntent().getSerializableExtra("event");
        TextView eventName = findViewById(R.id.event_name);
        eventName.setText(event.getName());
    }

    private void setAndHideIcons() {
        xIcon = findViewById(R.id.x_icon);
        vIcon = findViewById(R.id.v_icon);
        hideIconsAndLabels();
    }

    private void hideIconsAndLabels() {
        xIcon.setVisibility(View.INVISIBLE);
        vIcon.setVisibility(View.INVISIBLE);
        statusMessage.setVisibility(View.INVISIBLE);
        ticketHolderLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.read_barcode) {
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            // The scanner receives the checkbox state under the key "UseFlash".
            intent.putExtra("UseFlash", useFlash.isChecked());

            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanner returns the barcode as a Parcelable extra under the key
                    // "Barcode".
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    processBarcode(barcode.displayValue);
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                // A non-success result, such as a cancelled scan, shows the barcode_error text
                // filled with the status code's name.
                String barcodeErrorMessage = String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode));
                statusMessage.setText(barcodeErrorMessage);
                statusMessage.setVisibility(View.VISIBLE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void processBarcode(String rawDisplayValue) {
        // The previous result must be cleared first. setVisibility only makes one icon visible and
        // never hides the other, so without this both the v and x icons could show.
        hideIconsAndLabels();
        readBarcodeButton.setText(getString(R.string.read_next));
        checkTicket(rawDisplayValue);
    }

    private EventCheckInManager loadOrCreateEventCheckInManager() {
        checkInStorage = new CheckInStorage(this, event.getId());
        // Null means nothing was saved for this event id, so a fresh manager is created. A
        // restored manager gets this activity attached as its context.
        EventCheckInManager eventCheckInManager = checkInStorage.getFromStorage();
        if (eventCheckInManager == null) {
            eventCheckInManager = new EventCheckInManager(this, event.getId());
        } else {
            eventCheckInManager.setActivityContext(this);
        }

        // Synchronisation runs on every screen creation, whether the manager was restored or new.
        eventCheckInManager.synchroniseCheckIns();
        return eventCheckInManager;
    }

    private void checkTicket(String barcode) {
        // The validator gets the event id, this device's id and the shared manager. A duplicate
        // scan therefore surfaces as AlreadyValidatedException.
        TicketValidator ticketValidator = new TicketValidator(event.getId(),
                getThisDeviceId(), eventCheckInManager);

        try {
            Ticket ticket = ticketValidator.checkCodeAndReturnTicket(barcode);
            setValidTicket(ticket);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // No message string is available for this failure, so the status text is set to null.
            setInvalidTicket(null);
        } catch (InvalidQrCodeFormatException e) {
            e.printStackTrace();
            setInvalidTicket(getString(e.getMessageStringId()));
        } catch (WrongEventException e) {
            e.printStackTrace();
            setInvalidTicket(getString(e.getMessageStringId()));
        } catch (WrongChecksumException e) {
            e.printStackTrace();
            setInvalidTicket(getString(e.getMessageStringId()));
        } catch (AlreadyValidatedException e) {
            e.printStackTrace();
            setInvalidTicket(getString(e.getMessageStringId()));
            // Shows who already used the ticket. setTicketHolderName makes the holder layout
            // visible again after setInvalidTicket hid it.
            setTicketHolderName(e.getTicket());
        }
        // Saved after every check, valid or not, so recorded check-ins survive leaving and
        // reopening the screen.
        checkInStorage.store(eventCheckInManager);
    }

    private void setInvalidTicket(String message) {
        setVisibility(false);
        statusMessage.setText(message);
    }

    private void setValidTicket(Ticket ticket) {
        setVisibility(true);
        setTicketHolderName(ticket);
    }

    private void setTicketHolderName(Ticket ticket) {
        ticketHolderLayout.setVisibility(View.VISIBLE);
        ticketHolderName.setText(ticket.getFirstName() + " " + ticket.getLastName());
    }

    /**
     * Turns on only the views for the outcome. Anything left over from the previous scan relies on
     * hideIconsAndLabels having run first.
     */
    private void setVisibility(Boolean valid) {
        if (valid) {
            vIcon.setVisibility(View.VISIBLE);
            ticketHolderLayout.setVisibility(View.VISIBLE);
            statusMessage.setVisibility(View.INVISIBLE);
        } else {
            xIcon.setVisibility(View.VISIBLE);
            ticketHolderLayout.setVisibility(View.INVISIBLE);
            statusMessage.setVisibility(View.VISIBLE);
        }
    }
}
