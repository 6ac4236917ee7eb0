/*
 * Plays the two-device Bluetooth game under Robolectric, one side at a time. Each test turns the
 * shadow adapter on or off, then uses start to open LevelActivity, select the second spinner entry
 * and click a create or join button, and builds the MultiPlayerMainActivity that the click
 * started. The test acts as the other phone: it writes packets into a socket's input feeder and
 * reads what the app wrote from its output sink. until polls those streams and views, running
 * main-looper work between tries. Each test ends with leave, which closes the last screen that
 * start opened.
 */
package com.zalbenor.shuffleboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.zalbenor.shuffleboard.connection.bluetooth.BluetoothConnection;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The two-device game over Bluetooth, on Robolectric's radio and peer shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {
    /**
     * A condition that may throw, so a check can read from a data stream inside until.
     */
    interface Check { boolean ok() throws Exception; }

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by start to the latest screen; leave acts on this one only.
     */
    private ActivityController<MultiPlayerMainActivity> controller;

    /**
     * Runs pending main-looper work, then tries the check, every 30 ms. It fails with what once 10
     * s pass. The check runs before the time test, so a check that first passes at the deadline
     * still succeeds.
     */
    private static void until(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(30)) {
            ShadowLooper.idleMainLooper();
            if (check.ok()) return;
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, descending only
     * into ViewGroups; returns null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Fails when no view has the text, and also when performClick reports that no click listener
     * ran.
     */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        assertTrue(text, v.performClick());
    }

    /** As the player does: Bluetooth in the spinner, then "Create game" or "Join game". */
    private MultiPlayerMainActivity start(String button) {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ((Spinner) level.findViewById(R.id.through_spinner)).setSelection(1);
        // Runs pending main-looper work so the new spinner selection is in effect before the
        // button is clicked.
        ShadowLooper.idleMainLooper();
        click(level, button);
        // Builds the game screen from the intent that LevelActivity started, so it gets whatever
        // extras the button put there.
        controller = Robolectric.buildActivity(MultiPlayerMainActivity.class, shadowOf(level).getNextStartedActivity()).setup();
        return controller.get();
    }

    private void leave() {
        click(controller.get(), "Leave");
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle so the screen's teardown, such as closing its connection,
        // happens before the test checks the socket.
        controller.pause().stop().destroy();
    }

    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    /**
     * Down time 0 and event time now; x is always the view's horizontal centre, so only the action
     * and y change from call to call.
     */
    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0));
    }

    @Test
    public void enableRequestGatesTheStart() throws Exception {
        // With Bluetooth off, either role first asks the user to enable it, with request code 101.
        shadowOf(adapter).setEnabled(false);
        MultiPlayerMainActivity join = start("Join game");
        IntentForResult req = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
        assertEquals(101, req.requestCode);
        // Refusing the request must leave discovery off.
        shadowOf(join).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertFalse("refused: no discovery", adapter.isDiscovering());

        MultiPlayerMainActivity host = start("Create game");
        req = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(101, req.requestCode);
        shadowOf(adapter).setEnabled(true); // the user agreed and the system turned it on
        shadowOf(host).receiveResult(req.intent, Activity.RESULT_OK, null);
        // Once enabled, the host goes on to ask for discoverability (code 102) and to open its
        // server socket.
        assertEquals(102, shadowOf(host).getNextStartedActivityForResult().requestCode);
        assertNotNull("listening", ReflectionHelpers.getField(host.connection, "serverSocket"));
    }

    @Test
    public void hostStartsTheGameWhenThePeerConnects() throws Exception {
        shadowOf(adapter).setEnabled(true);
        adapter.setName("Host phone");
        MultiPlayerMainActivity host = start("Create game");
        IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, req.intent.getAction());
        assertEquals(102, req.requestCode);
        assertEquals(View.VISIBLE, host.findViewById(R.id.waitingView).getVisibility());
        assertEquals("Host phone", ((TextView) host.findViewById(R.id.waiting_location)).getText().toString());

        BluetoothServerSocket server = ReflectionHelpers.getField(host.connection, "serverSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(device("Peer", "00:11:22:33:44:55"));
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        // The header is 22 bytes: a 4-byte int, writeUTF of "Shuffleboard" (2 length bytes plus
        // 12) and another 4-byte int.
        until("game header", () -> in.available() >= 22);
        assertEquals(2003, in.readInt());
        assertEquals("Shuffleboard", in.readUTF());
        assertEquals(15, in.readInt());
        // Every later field is 4 bytes, so reading ints stays aligned; 2010 = the game starts.
        until("the game starts", () -> { while (in.available() >= 4) if (in.readInt() == 2010) return true; return false; });
        // The waiting panel hides once the game starts.
        assertEquals(View.GONE, host.findViewById(R.id.waitingView).getVisibility());
        leave();
        // Leaving closes the socket the host accepted.
        assertFalse(socket.isConnected());
    }

    @Test
    public void joinerPicksADeviceAndPlaysTheHostsGame() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = device("Bonded", "00:11:22:33:44:01"), found = device("Found", "00:11:22:33:44:02");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        MultiPlayerMainActivity join = start("Join game");
        // When joining with Bluetooth already on, discovery starts without an enable request.
        assertTrue(adapter.isDiscovering());
        // The found device is reported twice and the bonded one, already listed, once more; the
        // list must still hold two rows.
        for (BluetoothDevice d : new BluetoothDevice[] {found, bonded, found})
            join.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        ShadowLooper.idleMainLooper();
        assertEquals("each device once", 2, ((ViewGroup) join.findViewById(R.id.deviceGroup)).getChildCount());
        View connect = join.findViewById(R.id.connect_btn);
        // Connect stays disabled until a device row is chosen; rows are labelled with the name, "
        // & " and the address in brackets.
        assertFalse(connect.isEnabled());
        click(join, "Found & (00:11:22:33:44:02)");
        assertTrue(connect.isEnabled());

        // The test reads and writes through this socket's shadow, expecting it to carry the
        // connection the app opens on the next click.
        BluetoothSocket socket = found.createRfcommSocketToServiceRecord(BluetoothConnection.serviceUuid);
        connect.performClick();
        DataOutputStream host = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        host.writeInt(2003); // the host's game header, then its packets up to seat 2's turn
        host.writeUTF("Host game");
        host.writeInt(21);
        // 2010 is the value the host test waits for as the game start; the values that follow must
        // bring the turn to seat 2, which is what the next wait checks.
        for (int c : new int[] {2010, 2008, 2014, 1, 2008, 2014, 2}) host.writeInt(c);
        host.flush();
        until("the host's game on screen, seat 2 to throw", () -> join.remoteProxy != null && join.remoteProxy.getTable() != null
                && join.remoteProxy.getTable().getCurrentBall() != null
                && join.remoteProxy.getTable().getCurrentBall().getOwner().getSeatIndex() == 2);
        assertEquals("Host game", join.remoteProxy.getTable().getRule().getName());
        assertEquals(View.GONE, join.findViewById(R.id.waitingView).getVisibility());

        // A press on the fire view makes the joiner send a 16-byte packet starting with 1002; its
        // other 12 bytes are skipped unread.
        View top = join.findViewById(R.id.fireView);
        touch(top, MotionEvent.ACTION_DOWN, 0);
        until("1002 sent", () -> in.available() >= 16);
        assertEquals(1002, in.readInt());
        in.skipBytes(12);
        host.writeInt(2002); // the host's engine took the adjust
        host.flush();
        // The drag is sent again on every poll until a 16-byte packet starting with 1001 arrives.
        until("1001 sent", () -> { touch(top, MotionEvent.ACTION_MOVE, 40); return in.available() >= 16; });
        assertEquals(1001, in.readInt());
        in.skipBytes(12);
        touch(top, MotionEvent.ACTION_UP, 40);
        until("1003 sent", () -> { // after any further 1001 the drag sent
            while (in.available() >= 4) if (in.readInt() == 1003) return true; else in.skipBytes(12);
            return false;
        });

        leave();
        assertFalse(socket.isConnected());
        // The adapter was on before the app ran, so leaving must not turn it off.
        assertTrue("not turned on by the app, so left on", adapter.isEnabled());
    }

    @Test
    public void failedConnectShowsItAndLeaveTurnsBluetoothBackOff() throws Exception {
        // Bluetooth starts off, so the app turns it on here and must switch it off again on
        // leaving.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice peer = device("Peer", "00:11:22:33:44:03");
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        MultiPlayerMainActivity join = start("Join game");
        IntentForResult req = shadowOf(join).getNextStartedActivityForResult();
        shadowOf(adapter).setEnabled(true);
        shadowOf(join).receiveResult(req.intent, Activity.RESULT_OK, null);
        // Lets the bonded device appear in the list before its row is clicked.
        ShadowLooper.idleMainLooper();
        click(join, "Peer & (00:11:22:33:44:03)");
        peer.createRfcommSocketToServiceRecord(BluetoothConnection.serviceUuid).close(); // the peer is unreachable
        click(join, "Connect");
        TextView message = join.findViewById(R.id.waiting_message);
        // The failure message shows on the waiting panel, which stays visible.
        until("connect_failed shown", () -> join.getString(R.string.connect_failed).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, join.findViewById(R.id.waitingView).getVisibility());
        leave();
        assertFalse("turned on by the app, so turned off again", adapter.isEnabled());
    }
}
