/*
 * Turns headset and media-key events into playback commands for MusicService. handleMediaKey
 * ignores keys while a call rings or is active and acts only on key-down. It maps each supported
 * key to an action sent to the running service with startService; a second play/pause press within
 * 400 ms plays a beep instead. registerMediaButton registers this receiver through the reflected
 * AudioManager method held by MediaButtonHelper, and onReceive feeds MEDIA_BUTTON broadcasts into
 * handleMediaKey.
 */
package com.ralnoro.iwawahome2.apps.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import helper.MediaButtonHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Uptime of the last play/pause key-down. It is static, so it is kept across receiver
     * instances to spot a second press within 400 ms.
     */
    public static long lastKeyTime;
    /**
     * -1 means the call state has not been read yet; 0 is idle and 1 is ringing or in a call. It
     * is read again for every key.
     */
    public static int lastCallState = -1;
    /**
     * Created on the first quick second press and reused after that.
     */
    public static AsyncPlayer beepPlayer;
    public static Uri beepUri;

    public MediaButtonReceiver() {
    }

    public static boolean handleMediaKey(Context context, KeyEvent key) {
        // A missing key event is ignored and reported as not handled.
        if (key != null) {
            // Any state but idle counts as a call.
            lastCallState = (byte)(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE ? 0 : 1);

            if (lastCallState != 1) {
                int action = key.getAction();
                int keyCode = key.getKeyCode();
                String command = null;
                switch(keyCode) {
                    // Only ACTION_DOWN acts, so each press is handled once.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (action == KeyEvent.ACTION_DOWN) {
                            // Example: key-downs at 1000 and 1300 ms differ by 300 < 400, so the
                            // second plays the beep and sends nothing. lastKeyTime is still
                            // updated, so a third press at 1600 beeps too, while one at 2100
                            // toggles playback.
                            long now = SystemClock.uptimeMillis();
                            if (now - lastKeyTime < 400L) {
                                if (beepPlayer == null) {
                                    beepPlayer = new AsyncPlayer("BeepPlayer");
                                    beepUri = Uri.parse("android.resource://com.ralnoro.zalvovex.iwawahome/raw/beep");
                                }

                                // false means the beep plays once without looping.
                                beepPlayer.play(context, beepUri, false, AudioManager.STREAM_MUSIC);
                            } else {
                                command = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.TOGGLE_PLAYBACK";
                            }

                            lastKeyTime = now;
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (action == KeyEvent.ACTION_DOWN) {
                            command = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.SKIP";
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (action == KeyEvent.ACTION_DOWN) {
                            command = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.REWIND";
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (action == KeyEvent.ACTION_DOWN) {
                            command = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.PLAY";
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (action == KeyEvent.ACTION_DOWN) {
                            command = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.PAUSE";
                        }
                        break;
                    default:
                        return false;
                }

                // A key-up, a beep-only press or a stopped service returns false, so onReceive
                // does not abort the broadcast.
                if (MusicService.isRunning() && command != null) {
                    Intent service = new Intent(context, MusicService.class);
                    service.setAction(command);
                    context.startService(service);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Registers this class as the media button receiver; if MediaButtonHelper holds no Method,
     * nothing is registered.
     */
    public static void registerMediaButton(ContextWrapper context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName receiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        Method registerMethod = MediaButtonHelper.registerMediaButtonEventReceiver;
        if (registerMethod != null) {
            try {
                registerMethod.invoke(audioManager, receiver);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException)cause;
                }

                if (cause instanceof Error) {
                    throw (Error)cause;
                }

                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                Log.e("MediaButtonHelper", "IllegalAccessException invoking registerMediaButtonEventReceiver.");
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("android.intent.action.MEDIA_BUTTON".equals(intentAction)) {
            Log.d("MediaButton", "media button");
            KeyEvent event = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (handleMediaKey(context, event) && this.isOrderedBroadcast()) {
                this.abortBroadcast();
            }
        }

    }
}
