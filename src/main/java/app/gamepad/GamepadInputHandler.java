/*
 * Turns touches on an on-screen controller, gamepad keys and joystick axes into per-player button
 * bitmasks, and forwards each bit that changes as a key-down or key-up to the Cocos2d-x surface
 * view. Touch regions come from a raw resource through loadRegions and are placed on screen by
 * applyRegionTransform; touches always drive player 0. Physical devices are given one of four
 * player slots by findPlayerIndex, and the assignment is saved to a cache file that the
 * constructor reads back. All three listeners change buttonState and then call dispatchKeyChanges,
 * which compares it with previousButtonState. needsRedraw switches touch mapping on and off
 * between touch and hardware input.
 */
package app.gamepad;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.zalvovex.iwawainstant.game.joystick.VirtualJoystickView;
import com.ralnoro.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * One instance holds the touch, key and stick state for up to four players and is registered as
 * the touch, key and generic-motion listener.
 */
public final class GamepadInputHandler implements View.OnTouchListener, View.OnKeyListener, View.OnGenericMotionListener {
    public final BaseGamePlayerActivity activity;
    /**
     * buttonMasks[j] and keyCodes[j] pair up by index: masks 1, 4, 64 and 16 go with the Android
     * D-pad key codes 19, 21, 22 and 20 (up, left, right, down), and the other eight masks go with
     * gamepad button key codes.
     */
    public final int[] buttonMasks;
    public final int[] keyCodes;
    public final ArrayList<TouchRegion> regions;
    /**
     * Both arrays are indexed by a region's code, so region codes must lie in 0..8; buttonPressed
     * is the current state of each type-5 region and buttonReported the state last used to decide
     * on a redraw.
     */
    public final int[] buttonPressed;
    public final int[] buttonReported;
    /**
     * Indexed by touch pointer id: the mask each pointer holds now, and the one it held before the
     * current event.
     */
    public final int[] pointerMasks;
    public final int[] previousPointerMasks;
    public final boolean[] pointerDown;
    /**
     * Screen transform for the touch regions; a change has no effect until applyRegionTransform
     * copies it into each region.
     */
    public int offsetX;
    public int offsetY;
    public float scaleX;
    public float scaleY;
    /**
     * Input device id for each player slot, -1 when the slot is free.
     */
    public final int[] deviceIds;
    /**
     * Current and last-dispatched button masks per player; lastStickMask is the direction mask the
     * analog stick set last, so it can be released without clearing bits held by keys.
     */
    public final int[] buttonState;
    public final int[] previousButtonState;
    public final int[] lastStickMask;
    public final int[] spareMask;
    /**
     * While 0, touches are not mapped to buttons; a touch-down sets it to 1, and any mapped
     * gamepad key or stick event sets it back to 0.
     */
    public int needsRedraw;
    /**
     * Value 0..8 derived from player 0's direction bits; lastHatDirection is the value the view
     * was last redrawn for.
     */
    public int hatDirection;
    public int lastHatDirection;
    public VirtualJoystickView view;

    public GamepadInputHandler(final BaseGamePlayerActivity activity) {
        this.buttonMasks = new int[]{1, 4, 64, 16, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768};
        this.keyCodes = new int[]{19, 21, 22, 20, 96, 97, 98, 99, 100, 101, 108, 109};
        this.regions = new ArrayList<>();
        this.buttonPressed = new int[9];
        this.buttonReported = new int[9];
        this.pointerMasks = new int[20];
        this.previousPointerMasks = new int[20];
        this.pointerDown = new boolean[20];
        this.offsetX = 0;
        this.offsetY = 0;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.deviceIds = new int[4];
        this.buttonState = new int[4];
        this.previousButtonState = new int[4];
        this.lastStickMask = new int[4];
        this.spareMask = new int[4];
        this.needsRedraw = 0;
        this.hatDirection = 0;
        this.lastHatDirection = 0;
        this.view = null;
        this.activity = activity;
        for (int i = 0; i < 4; ++i) {
            this.deviceIds[i] = -1;
            this.previousButtonState[i] = 0;
            this.buttonState[i] = 0;
            this.lastStickMask[i] = 0;
            this.spareMask[i] = 0;
        }
        // Restores the slot assignment that findPlayerIndex writes as comma-separated ids; only
        // the first four are read, and a parse error keeps the ids parsed before it.
        final String fileToString = IOUtils.readFileToString(new File(activity.getCacheDir(), "iwawainstant_connected_devices.txt"));
        if (!TextUtils.isEmpty(fileToString)) {
            try {
                final String[] split = fileToString.split(",");
                int length = split.length;
                if (length > 4) {
                    length = 4;
                }
                for (int j = 0; j < length; ++j) {
                    this.deviceIds[j] = Integer.parseInt(split[j]);
                }
                // Saved ids may belong to devices that are no longer attached, so their slots are
                // freed before use.
                this.pruneDisconnectedDevices();
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        for (int k = 0; k < 9; ++k) {
            this.buttonReported[k] = 0;
            this.buttonPressed[k] = 0;
        }
    }

    /**
     * Divides the axis value by the size of the range end on its side and keeps the sign: with
     * range -1..1, a raw -0.5 gives 0.5 / -1 = -0.5. Values inside the device's flat zone, a
     * missing device or a missing range all give 0. n2 picks a historical sample, or the current
     * value when it is negative.
     */
    public static float getNormalizedAxis(final int n, final MotionEvent motionEvent, final int n2) {
        final InputDevice device = motionEvent.getDevice();
        float n3 = 0.0f;
        if (device == null) {
            return 0.0f;
        }
        final InputDevice.MotionRange motionRange = device.getMotionRange(n, motionEvent.getSource());
        if (motionRange != null) {
            float n4;
            if (n2 < 0) {
                n4 = motionEvent.getAxisValue(n);
            }
            else {
                n4 = motionEvent.getHistoricalAxisValue(n, n2);
            }
            final float flat = motionRange.getFlat();
            final float abs = Math.abs(n4);
            if (!(abs <= flat)) {
                if (n4 < 0.0f) {
                    n3 = motionRange.getMin();
                }
                else {
                    n3 = motionRange.getMax();
                }
                n3 = abs / n3;
            }
        }
        return n3;
    }

    /**
     * Returns the device's player slot and gives a new device the first free slot, then saves all
     * four slots. A null device or id -1 gives -1, and so does a full table; the file is still
     * rewritten in that case.
     */
    public final int findPlayerIndex(final InputDevice inputDevice) {
        if (inputDevice == null || inputDevice.getId() == -1) {
            return -1;
        }
        for (int i = 0; i < 4; ++i) {
            if (this.deviceIds[i] == inputDevice.getId()) {
                return i;
            }
        }
        // Device not yet registered — prune stale IDs then register
        this.pruneDisconnectedDevices();

        int playerIndex = -1;
        for (int j = 0; j < 4; ++j) {
            if (this.deviceIds[j] == -1) {
                playerIndex = j;
                break;
            }
        }
        if (playerIndex != -1) {
            this.deviceIds[playerIndex] = inputDevice.getId();
        }
        // Written as "a,b,c,d" with -1 for free slots, the format the constructor splits on
        // commas.
        final StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 4; ++k) {
            sb.append(this.deviceIds[k]);
            if (k < 3) sb.append(",");
        }
        IOUtils.writeFileFromString(new File(activity.getCacheDir(), "iwawainstant_connected_devices.txt"), sb.toString(), false);
        return playerIndex;
    }

    /**
     * Must run after scaleX, scaleY, offsetX or offsetY change; clearing scaledBounds makes each
     * region recompute its screen rectangle at the next hit test.
     */
    public final void applyRegionTransform() {
        final Iterator<TouchRegion> iterator = this.regions.iterator();
        while (iterator.hasNext()) {
            final TouchRegion touchRegion = iterator.next();
            final float scaleX = this.scaleX;
            final float scaleY = this.scaleY;
            final int offsetX = this.offsetX;
            final int offsetY = this.offsetY;
            touchRegion.scaleX = scaleX;
            touchRegion.scaleY = scaleY;
            touchRegion.offsetX = offsetX;
            touchRegion.offsetY = offsetY;
            touchRegion.scaledBounds = null;
        }
    }

    /**
     * Gives the unscaled rectangle of the first type-1 region, built once and cached, or null when
     * no such region is loaded.
     */
    public final Rect getJoystickBounds() {
        for (final TouchRegion touchRegion : this.regions) {
            if (touchRegion.type == 1) {
                if (touchRegion.baseBounds == null) {
                    touchRegion.baseBounds = new Rect(touchRegion.left, touchRegion.top, touchRegion.right, touchRegion.bottom);
                }
                return touchRegion.baseBounds;
            }
        }
        return null;
    }

    /**
     * The first type-7 region stores an opacity in its code field; without one the result is 255.
     */
    public final int getOpacity() {
        for (final TouchRegion touchRegion : this.regions) {
            if (touchRegion.type == 7) {
                return touchRegion.code;
            }
        }
        return 255;
    }

    /**
     * Sets player n's direction bits from the left stick and dispatches any change. AXIS_X (0) and
     * AXIS_Y (1) fall back to the hat axes (15, 16) when they read 0.
     */
    public final void updateStickDirection(final int n, final MotionEvent motionEvent, final int n2) {
        float normalizedAxis = getNormalizedAxis(0, motionEvent, n2);
        if (normalizedAxis == 0.0f) {
            normalizedAxis = getNormalizedAxis(15, motionEvent, n2);
        }
        float normalizedAxis2 = getNormalizedAxis(1, motionEvent, n2);
        if (normalizedAxis2 == 0.0f) {
            normalizedAxis2 = getNormalizedAxis(16, motionEvent, n2);
        }
        int n3 = 0;
        // Dead zone: a vector shorter than 0.2 releases every direction the stick had set.
        if ((float)Math.sqrt(normalizedAxis * normalizedAxis + normalizedAxis2 * normalizedAxis2) < 0.2f) {
            n3 = 0;
        }
        else {
            // Map the stick angle to one of eight direction masks
            float degrees = (float)Math.toDegrees(Math.atan(normalizedAxis2 / normalizedAxis)) - 90.0f;
            if (normalizedAxis < 0.0f) {
                degrees -= 180.0f;
            }
            // After abs the angle covers 0..360 with screen y pointing down: x=1,y=0 gives 90,
            // which is right (64); x=0,y=1 gives 0, down (16); x=0,y=-1 gives 180, up (1);
            // x=-1,y=0 gives 270, left (4); x=1,y=1 gives 45, down-right (80).
            final float abs = Math.abs(degrees);
            if (abs >= 330.0f || abs < 30.0f) {
                n3 = 16;
            }
            else if (abs >= 30.0f && abs < 60.0f) {
                n3 = 80;
            }
            else if (abs >= 60.0f && abs < 120.0f) {
                n3 = 64;
            }
            else if (abs >= 120.0f && abs < 150.0f) {
                n3 = 65;
            }
            else if (abs >= 150.0f && abs < 210.0f) {
                n3 = 1;
            }
            else if (abs >= 210.0f && abs < 240.0f) {
                n3 = 5;
            }
            else if (abs >= 240.0f && abs < 300.0f) {
                n3 = 4;
            }
            else if (abs >= 300.0f && abs < 330.0f) {
                n3 = 20;
            }
        }
        // Clears only the bits the stick set before and no longer sets: going from 80 to 16 clears
        // 64 and keeps 16, and bits held by keys outside lastStickMask stay.
        this.buttonState[n] &= ~(this.lastStickMask[n] & ~n3);
        int[] buttonState = this.buttonState;
        buttonState[n] |= n3;
        this.lastStickMask[n] = n3;
        this.dispatchKeyChanges();
    }

    /**
     * Replaces regions with those read from raw resource n. Every line that does not start with
     * "//" holds comma-separated integers, read up to the first empty token or a "/".
     */
    public final void loadRegions(final int n) {
        try {
            final InputStream openRawResource = this.activity.getResources().openRawResource(n);
            final InputStreamReader inputStreamReader = new InputStreamReader(openRawResource);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
            this.regions.clear();
            String line;
            for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                if (line.trim().startsWith("//")) {
                    continue;
                }
                // Room for 10 values per line; an eleventh value or a non-numeric token throws,
                // the outer catch takes it, and the remaining lines are not read while regions
                // added so far stay.
                final int[] array = new int[10];
                final StringTokenizer stringTokenizer = new StringTokenizer(line, ",");
                int n2 = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    final String nextToken = stringTokenizer.nextToken();
                    final int index = nextToken.indexOf("/");
                    String s = nextToken;
                    boolean b = false;
                    // A "/" starts a trailing comment; the value before it is the last one
                    if (index != -1) {
                        s = nextToken.substring(0, index);
                        b = true;
                    }
                    final String trim = s.trim();
                    if (trim.isEmpty()) {
                        break;
                    }
                    array[n2++] = Integer.parseInt(trim);
                    if (b) {
                        break;
                    }
                }
                // Example: "3,1,10,20,50,60 // A" gives values 3,1,10,20,50,60, a type-3 region
                // with code 1 spanning x 10..60 and y 20..80; a line with no values adds nothing.
                if (n2 != 0) {
                    this.regions.add(new TouchRegion(array));
                }
            }
            }
            finally {
                try {
                    bufferedReader.close();
                }
                catch (IOException ex2) {}
                try {
                    inputStreamReader.close();
                }
                catch (IOException ex3) {}
                try {
                    openRawResource.close();
                }
                catch (IOException ex4) {}
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a failed load, so whatever regions were read get the current transform.
        this.applyRegionTransform();
    }

    /**
     * Keeps a slot only if its id belongs to an attached device whose sources include gamepad
     * (0x401) or joystick (0x1000010); every other slot is set to -1.
     */
    public final void pruneDisconnectedDevices() {
        final ArrayList<Integer> list = new ArrayList<>();
        for (final int i : InputDevice.getDeviceIds()) {
            final int sources = InputDevice.getDevice(i).getSources();
            if ((((sources & 0x401) == 0x401 || (sources & 0x1000010) == 0x1000010) && !list.contains(i))) {
                list.add(i);
            }
        }
        for (int k = 0; k < this.deviceIds.length; ++k) {
            final int n = this.deviceIds[k];
            if (n != -1 && !list.contains(n)) {
                this.deviceIds[k] = -1;
            }
        }
    }

    /**
     * Sends key-down for each mask set now but not in previousButtonState and key-up for each mask
     * now cleared. Player 0 is handled even without a device because touch input writes to it.
     * Example: player 1 pressing mask 4 sends 21 | 1 << 16 = 65557.
     */
    public final void dispatchKeyChanges() {
        for (int i = 0; i < this.deviceIds.length; ++i) {
            if (i == 0 || this.deviceIds[i] != -1) {
                for (int j = 0; j < this.buttonMasks.length; ++j) {
                    final int n = this.buttonMasks[j];
                    // Player index goes in the upper 16 bits of the key code
                    if ((this.buttonState[i] & n) != 0x0 && (this.previousButtonState[i] & n) == 0x0) {
                        Cocos2dxGLSurfaceView.getInstance().handleKeyDown(this.keyCodes[j] | i << 16);
                    }
                    else if ((this.buttonState[i] & n) == 0x0 && (n & this.previousButtonState[i]) != 0x0) {
                        Cocos2dxGLSurfaceView.getInstance().handleKeyUp(this.keyCodes[j] | i << 16);
                    }
                }
            }
        }
        // Recording the state after the loop means each transition is sent once; a second call
        // with no change sends nothing.
        System.arraycopy(this.buttonState, 0, this.previousButtonState, 0, 4);
    }

    @Override
    public final boolean onGenericMotion(final View view, final MotionEvent motionEvent) {
        // Handles only ACTION_MOVE (2) from joystick sources. Batched historical samples are
        // applied oldest first, then the current value.
        if ((motionEvent.getSource() & 0x1000010) == 0x1000010 && motionEvent.getAction() == 2) {
            final int playerIndex = this.findPlayerIndex(motionEvent.getDevice());
            if (playerIndex != -1) {
                for (int i = 0; i < motionEvent.getHistorySize(); ++i) {
                    this.updateStickDirection(playerIndex, motionEvent, i);
                }
                this.updateStickDirection(playerIndex, motionEvent, -1);
                // Hardware input turns touch mapping off, so the next touch-down only turns it
                // back on and resets the view.
                if (this.needsRedraw == 1) {
                    this.needsRedraw = 0;
                    if (this.view != null) {
                        this.view.invalidate();
                    }
                }
            }
            // Consumed even when the device got no player slot.
            return true;
        }
        return false;
    }

    /**
     * A key code found in keyCodes sets its mask on ACTION_DOWN (0) and clears it on ACTION_UP (1)
     * for the device's player. Auto-repeat downs leave the state as it is, so nothing more is
     * sent. Other keys return false and pass on to other handlers.
     */
    @Override
    public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        int n2 = -1;
        for (int j = 0; j < this.keyCodes.length; ++j) {
            if (n == this.keyCodes[j]) {
                n2 = j;
                break;
            }
        }
        if (n2 != -1) {
            final int playerIndex = this.findPlayerIndex(keyEvent.getDevice());
            if (playerIndex != -1) {
                final int k = this.buttonMasks[n2];
                if (keyEvent.getAction() == 0) {
                    this.buttonState[playerIndex] |= k;
                }
                else if (keyEvent.getAction() == 1) {
                    this.buttonState[playerIndex] &= ~k;
                }
                this.dispatchKeyChanges();
                if (this.needsRedraw == 1) {
                    this.needsRedraw = 0;
                    if (this.view != null) {
                        this.view.invalidate();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Touches always drive player 0. While needsRedraw is 0, a touch-down only turns touch mapping
     * on and resets the view; otherwise every pointer is hit-tested against the regions.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {

        if (this.needsRedraw != 0) {
            // The low byte is the action and bits 8..15 are the pointer index, so pointerId is the
            // pointer that leaves on ACTION_POINTER_UP.
            final int action = motionEvent.getAction();
            final int n = action & 0xFF;
            final int pointerId = motionEvent.getPointerId((action & 0xFF00) >> 8);
            // Each pointer counts as lifted until this event shows it; the saved previous mask
            // lets a moving pointer release what it held.
            for (int i = 0; i < this.pointerDown.length; ++i) {
                this.pointerDown[i] = false;
                this.previousPointerMasks[i] = this.pointerMasks[i];
            }
            boolean b = false;
            for (int j = 0; j < motionEvent.getPointerCount(); ++j) {
                final int pointerId2 = motionEvent.getPointerId(j);
                // Pointers count as down except on ACTION_UP (1), ACTION_CANCEL (3), and for the
                // leaving pointer on ACTION_POINTER_UP (6), so those are released by the loop
                // further down; ids of 20 or more are skipped.
                if (n != 1 && (n != 6 || pointerId != pointerId2) && n != 3 && pointerId2 < this.pointerDown.length) {
                    this.pointerDown[pointerId2] = true;
                    final int n2 = (int)motionEvent.getX(j);
                    final int n3 = (int)motionEvent.getY(j);
                    final Iterator<TouchRegion> iterator = this.regions.iterator();
                    while (iterator.hasNext()) {
                        final TouchRegion touchRegion = iterator.next();
                        // Only down, move and pointer-down (0, 2, 5) press regions, and the test
                        // uses the scaled rectangle.
                        if (touchRegion.getScaledBounds().contains(n2, n3) && (n == 0 || n == 2 || n == 5)) {
                            final int code = touchRegion.code;
                            int n4 = 0;
                            // Type-3 regions are buttons: codes 1..8 pick masks 256..32768, and
                            // any other code gives 0.
                            if (touchRegion.type == 3) {
                                switch (code) {
                                    case 1: {
                                        n4 = 256;
                                        break;
                                    }
                                    case 2: {
                                        n4 = 512;
                                        break;
                                    }
                                    case 3: {
                                        n4 = 1024;
                                        break;
                                    }
                                    case 4: {
                                        n4 = 2048;
                                        break;
                                    }
                                    case 5: {
                                        n4 = 4096;
                                        break;
                                    }
                                    case 6: {
                                        n4 = 8192;
                                        break;
                                    }
                                    case 7: {
                                        n4 = 16384;
                                        break;
                                    }
                                    case 8: {
                                        n4 = 32768;
                                        break;
                                    }
                                }
                                this.pointerMasks[pointerId2] = n4;
                                b = true;
                            }
                            else if (touchRegion.type == 2) {
                                int n5 = 0;
                                switch (code) {
                                    case 1: {
                                        n5 = 5;
                                        break;
                                    }
                                    case 2: {
                                        n5 = 1;
                                        break;
                                    }
                                    case 3: {
                                        n5 = 65;
                                        break;
                                    }
                                    case 4: {
                                        n5 = 4;
                                        break;
                                    }
                                    case 5: {
                                        n5 = 64;
                                        break;
                                    }
                                    case 6: {
                                        n5 = 20;
                                        break;
                                    }
                                    case 7: {
                                        n5 = 16;
                                        break;
                                    }
                                    case 8: {
                                        n5 = 80;
                                        break;
                                    }
                                }
                                this.pointerMasks[pointerId2] = n5;
                                b = true;
                            }
                            // Swaps the pointer's old mask for its new one in player 0's state: a
                            // finger sliding from button code 1 to code 2 clears 256 and sets 512.
                            final int[] buttonState = this.buttonState;
                            final int n6 = 0;
                            buttonState[n6] &= ~this.previousPointerMasks[pointerId2];
                            final int[] buttonState2 = this.buttonState;
                            buttonState2[n6] |= this.pointerMasks[pointerId2];
                        }
                    }
                }
            }
            // Lifted pointers release their mask unless another pointer still holds those bits
            for (int k = 0; k < this.pointerDown.length; ++k) {
                if (!this.pointerDown[k] && this.pointerMasks[k] != 0) {
                    boolean b2 = true;
                    for (int l = 0; l < 10; ++l) {
                        if (k != l) {
                            boolean b3 = (this.pointerMasks[k] & this.pointerMasks[l]) == 0x0;
                            b2 = b3;
                            if (!b3) {
                                break;
                            }
                        }
                    }
                    if (b2) {
                        this.buttonState[0] &= ~this.pointerMasks[k];
                    }
                    // Both entries are reset, so a reused pointer id starts with an empty mask.
                    this.pointerMasks[k] = 0;
                    this.previousPointerMasks[k] = 0;
                }
            }
            // Derive the hat direction from the directional bits of player 0
            final int n7 = this.buttonState[0] & 0x55;
            // 0x55 keeps only the four direction bits. Each single direction or diagonal gives
            // 1..8, e.g. up (1) gives 2 and up plus left (5) gives 1; no bits, or a pair such as
            // up plus down, gives 0.
            if (n7 != 1) {
                if (n7 != 16) {
                    if (n7 != 20) {
                        if (n7 != 80) {
                            if (n7 != 4) {
                                if (n7 != 5) {
                                    if (n7 != 64) {
                                        if (n7 != 65) {
                                            this.hatDirection = 0;
                                        }
                                        else {
                                            this.hatDirection = 3;
                                        }
                                    }
                                    else {
                                        this.hatDirection = 5;
                                    }
                                }
                                else {
                                    this.hatDirection = 1;
                                }
                            }
                            else {
                                this.hatDirection = 4;
                            }
                        }
                        else {
                            this.hatDirection = 8;
                        }
                    }
                    else {
                        this.hatDirection = 6;
                    }
                }
                else {
                    this.hatDirection = 7;
                }
            }
            else {
                this.hatDirection = 2;
            }
            // n8 marks a needed redraw: a hat direction change when a type-4 region exists, or a
            // type-5 region whose pressed state differs from the one last reported.
            int n8 = 0;
            for (final TouchRegion touchRegion2 : this.regions) {
                if (touchRegion2.type == 4) {
                    if (this.hatDirection != this.lastHatDirection) {
                        this.lastHatDirection = this.hatDirection;
                        n8 = 1;
                    }
                }
                else {
                    if (touchRegion2.type != 5) {
                        continue;
                    }
                    int n9 = 0;
                    switch (touchRegion2.code) {
                        case 1: {
                            n9 = 256;
                            break;
                        }
                        case 2: {
                            n9 = 512;
                            break;
                        }
                        case 3: {
                            n9 = 1024;
                            break;
                        }
                        case 4: {
                            n9 = 2048;
                            break;
                        }
                        case 5: {
                            n9 = 4096;
                            break;
                        }
                        case 6: {
                            n9 = 8192;
                            break;
                        }
                        case 7: {
                            n9 = 16384;
                            break;
                        }
                        case 8: {
                            n9 = 32768;
                            break;
                        }
                    }
                    if ((this.buttonState[0] & n9) != 0x0) {
                        this.buttonPressed[touchRegion2.code] = 1;
                    }
                    else {
                        this.buttonPressed[touchRegion2.code] = 0;
                    }
                    if (this.buttonPressed[touchRegion2.code] == this.buttonReported[touchRegion2.code]) {
                        continue;
                    }
                    this.buttonReported[touchRegion2.code] = this.buttonPressed[touchRegion2.code];
                    n8 = 1;
                }
            }
            if (n8 != 0 && this.view != null) {
                this.view.invalidate();
            }
            // Runs whether or not the view was redrawn, so key events follow every touch event.
            this.dispatchKeyChanges();
            // A touch-down that hit no button or D-pad region turns touch mapping off again and
            // redraws.
            if (action == 0 && !b) {
                this.needsRedraw = 0;
                if (this.view != null) {
                    this.view.invalidate();
                }
            }
        }
        else if (motionEvent.getAction() == 0) {
            this.needsRedraw = 1;
            if (this.view != null) {
                this.view.reset();
                this.view.invalidate();
            }
        }
        // Always true, so the view consumes every touch.
        return true;
    }
}
