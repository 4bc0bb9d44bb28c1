/*
 * Plays a short sound from a range of a file descriptor through MediaPlayer and reports progress
 * every 250 ms, then completion, to a listener. The static create path keeps one shared instance:
 * it stops the previous one if it is still playing, prepares a new player and starts it at once. A
 * ProgressHandler posts messages to itself while playback runs, and each one calls reportProgress.
 * On completion the player is rewound, the listener is told, and the MediaPlayer is released, so
 * the object cannot play again.
 */
package com.ralvivex.grammar.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private ProgressHandler progressHandler;
    private PlaybackListener listener;

    /**
     * Holds the last player built by create; only this one is stopped, and only if it is still
     * playing, when a new one is made.
     */
    private static AudioPlayer instance;

    public interface PlaybackListener {
        public void onProgress(float progress);
        public void onCompleted();
    }

    /**
     * Prepares synchronously. On IOException every field is cleared and the exception is rethrown,
     * so the caller gets the exception instead of a player.
     */
    public AudioPlayer(FileDescriptor fd, int offset, int length, PlaybackListener listener) throws IOException {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd, offset, length);

            mediaPlayer.prepare();

            handler = new Handler();
            progressHandler = new ProgressHandler(this);

            this.listener = listener;
        } catch (IOException e) {
            mediaPlayer = null;
            handler = null;
            progressHandler = null;

            this.listener = null;

            throw e;
        }
    }

    /**
     * Returns the started player, or null when preparing or starting fails; every exception is
     * swallowed here.
     */
    public static AudioPlayer create(FileDescriptor fd, int offset, int length, PlaybackListener listener) {
        try {
            if (instance != null && instance.isPlaying()) {
                instance.stop();
            }

            instance = new AudioPlayer(fd, offset, length, listener);
            // play returns false only when the player or the handler is missing; the fresh
            // instance is then stopped and null is returned.
            if (instance.play()) {
                return instance;
            } else {
                instance.stop();
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static void release(AudioPlayer player) {
        if (player != null) {
            player.stop();
        }
    }

    public static AudioPlayer createCorrectSound(Context context, PlaybackListener listener) {
        // MediaPlayer keeps its own copy of the descriptor, so this one is closed after use.
        try (AssetFileDescriptor fd = context.getAssets().openFd("correct.wav")) {
            long offset = fd.getStartOffset();
            long size = fd.getLength();

            // Offset and length are cast to int to match create's parameters.
            return AudioPlayer.create(fd.getFileDescriptor(), (int)offset, (int)size, listener);
        } catch (Exception e) {
            Log.e("AudioPlayer", "Opening asset file failed - correct.wav");
        }

        return null;
    }

    public static AudioPlayer createIncorrectSound(Context context, PlaybackListener listener) {
        // MediaPlayer keeps its own copy of the descriptor, so this one is closed after use.
        try (AssetFileDescriptor fd = context.getAssets().openFd("incorrect.wav")) {
            long offset = fd.getStartOffset();
            long size = fd.getLength();

            return AudioPlayer.create(fd.getFileDescriptor(), (int)offset, (int)size, listener);
        } catch (Exception e) {
            Log.e("AudioPlayer", "Opening asset file failed - incorrect.wav");
        }

        return null;
    }

    public static AudioPlayer createCompletedSound(Context context, PlaybackListener listener) {
        // MediaPlayer keeps its own copy of the descriptor, so this one is closed after use.
        try (AssetFileDescriptor fd = context.getAssets().openFd("completed.wav")) {
            long offset = fd.getStartOffset();
            long size = fd.getLength();

            return AudioPlayer.create(fd.getFileDescriptor(), (int)offset, (int)size, listener);
        } catch (Exception e) {
            Log.e("AudioPlayer", "Opening asset file failed - completed.wav");
        }

        return null;
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Computes position divided by duration, clamped to the range 0 to 1; for example, 500 ms of
     * 2000 ms gives 0.25. A zero duration gives 0, and a released player (null mediaPlayer) also
     * reports 0. Nothing is reported when there is no listener.
     */
    private void reportProgress() {
        float progress = 0;
        if (mediaPlayer == null) {
            if (listener == null) {
                return;
            }
        } else {
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            progress = (duration != 0) ? position / (float)duration : 0;
            progress = Math.max(0, Math.min(1, progress));

            if (listener == null) {
                return;
            }
        }

        listener.onProgress(progress);
    }

    /**
     * Rewinds and pauses the player, then cancels pending progress ticks before sending one last
     * progress value.
     */
    private void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();

            progressHandler.removeMessages(0);
            reportProgress();
        }
    }

    /**
     * Ticks are cancelled before stopping, so no queued tick reaches a released player. The final
     * report sends 0 because mediaPlayer is null by then.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            progressHandler.removeMessages(0);

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            reportProgress();
        }
    }

    /**
     * The first tick is only queued, not run, so when play is called on the handler's own thread
     * the tick is handled after start().
     */
    public boolean play() {
        if (mediaPlayer != null && handler != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    reset();
                    // onCompleted and stop are posted rather than called directly, so they run
                    // after the completion callback returns. Listeners therefore see onProgress
                    // from reset, then onCompleted, then a final onProgress of 0 from the release.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("AudioPlayer", "play finished");
                            if (listener != null) {
                                listener.onCompleted();
                            }
                            stop();
                        }
                    });
                }
            });

            progressHandler.sendEmptyMessage(0);
            mediaPlayer.start();
            return true;
        } else {
            Log.e("AudioPlayer", "#################### FAIL To Play #####################");
        }
        return false;
    }

    public void stop() {
        releasePlayer();
    }

    /**
     * Holds the player through a weak reference, so pending messages do not keep a dropped player
     * alive; once the player is collected, messages are ignored.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<AudioPlayer> playerRef;

        public ProgressHandler(AudioPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player == null) return;

            switch (msg.what) {
                case 0:
                    player.reportProgress();

                    // The tick reschedules itself only while playback runs, so a pause or a stop
                    // ends the loop.
                    if (player.isPlaying()) {
                        sendMessageDelayed(obtainMessage(0), 250);
                    }
                    break;
            }
        }
    }

}
