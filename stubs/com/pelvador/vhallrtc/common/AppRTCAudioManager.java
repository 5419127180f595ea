/*
 * Stand-in for the RTC engine's audio routing (see Room), on android.media.AudioManager: start
 * switches to communication mode and routes to the default device, stop restores the mode.
 */
package com.pelvador.vhallrtc.common;

import android.content.Context;
import android.media.AudioManager;

public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, EARPIECE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice device);
    }

    private final AudioManager audioManager;
    private AudioDevice defaultDevice = AudioDevice.SPEAKER_PHONE;
    private int savedMode = AudioManager.MODE_NORMAL;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        savedMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(defaultDevice == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            events.onAudioDeviceChanged(defaultDevice);
        }
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        defaultDevice = device;
    }

    public void stop() {
        audioManager.setMode(savedMode);
    }
}
