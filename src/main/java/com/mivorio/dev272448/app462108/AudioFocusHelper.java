package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio Focus Helper. Handles audio focus changes.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener focusListener;

    /**
     * Creates an instance.
     *
     * @param context application context
     * @param listener callback listener
     */
    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        // The system service lookup happens once; the focus requests reuse it.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(listener != null) {
            // A null listener leaves focusListener null, and focus changes are then ignored.
            this.focusListener = listener;
        }
    }

    /**
     * Requests audio focus.
     *
     * @param focusType focus type
     * @return true if granted otherwise denied
     */
    public final boolean requestFocus(int focusType) {
        // Music stream focus; returns true only for a granted request, so a delayed or failed
        // request counts as denied.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, focusType);
    }

    /*
     * (non-Javadoc)
     * @see AudioManager.OnAudioFocusChangeListener#onAudioFocusChange
     */
    @Override
    public final void onAudioFocusChange(int focus) {
        if(this.focusListener != null) {
            switch (focus) {
                // Focus gained is reported once with no argument; the listener is expected to
                // resume or restore volume.
                case AudioManager.AUDIOFOCUS_GAIN:
                    // if focus gained
                    this.focusListener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // audio focus lost
                    this.focusListener.onFocusLost(false);
                    break;
                // A transient loss is reported the same way as a permanent one, with no ducking.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // audio focus lost temporarily
                    this.focusListener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // transient loss but with focus to duck audio (lower volume)
                    this.focusListener.onFocusLost(true);
                    break;
                default:
                    break;
            }
        }
    }
}
