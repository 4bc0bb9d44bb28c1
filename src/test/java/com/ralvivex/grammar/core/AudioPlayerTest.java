/*
 * Runs AudioPlayer against Robolectric's ShadowMediaPlayer. Each factory method must open its
 * asset, start a player, end the one before it, report progress fractions on the main looper and
 * report completion once. Every shadow that is created is collected in players in creation order.
 * Each sound's duration is registered on its DataSource before the player opens it, so the shadow
 * knows how long to play. The listener only records what it is told, into progress and
 * completions.
 */
package com.ralvivex.grammar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ralvivex.grammar.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import java.util.ArrayList;
import java.util.List;

/** AudioPlayer plays the app's sounds from their assets and reports progress and completion. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in setUp. Index 0 is the first MediaPlayer made in this
     * test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<Float> progress = new ArrayList<>();
    private int completions;

    private final AudioPlayer.PlaybackListener listener = new AudioPlayer.PlaybackListener() {
        @Override
        public void onProgress(float value) {
            progress.add(value);
        }

        @Override
        public void onCompleted() {
            completions++;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the kept AudioPlayer, so each test starts with no player from an earlier one.
        TestSupport.resetStatics();
        // Robolectric keys a descriptor source by the descriptor object; the player opens its own,
        // so sources are keyed by their offset in the package alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Called for every MediaPlayer constructed, so players also sees the players that the
        // factories keep to themselves.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Builds the DataSource from the same offset and length AudioPlayer uses, so under the
     * transform set in setUp both keys are equal. The shadow needs this MediaInfo before a player
     * opens the source.
     */
    private DataSource sound(String asset, int duration) throws Exception {
        AssetFileDescriptor fd = context.getAssets().openFd(asset);
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // MediaInfo(duration, 0) gives the length in ms and no preparation delay, so playback can
        // begin at once.
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(duration, 0));
        return source;
    }

    @Test
    public void soundsPlayFromAssetsReportProgressAndCompleteOnce() throws Exception {
        DataSource correct = sound("correct.wav", 1000);
        DataSource incorrect = sound("incorrect.wav", 1000);
        DataSource completed = sound("completed.wav", 1000);

        assertNotNull(AudioPlayer.createCorrectSound(context, listener));
        // The first player plays correct.wav and is already STARTED, so the factory prepares and
        // starts it itself.
        assertEquals(correct, players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());

        assertNotNull(AudioPlayer.createIncorrectSound(context, listener));
        // Creating the next sound releases the previous player (END), so only one sound plays at a
        // time.
        assertEquals(State.END, players.get(0).getState());
        assertEquals(incorrect, players.get(1).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());

        assertNotNull(AudioPlayer.createCompletedSound(context, listener));
        assertEquals(State.END, players.get(1).getState());
        assertEquals(completed, players.get(2).getDataSource());
        // Drops reports from the earlier players, so that only completed.wav is checked below.
        progress.clear();
        // 0.5 is a position of 500 ms over a duration of 1000 ms, reported while the sound is
        // still playing at 600 ms.
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertTrue(progress.contains(0.5f));
        assertEquals(0, completions);

        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        // After another 2 s, well past the 1000 ms end, completion has come exactly once and the
        // player has been released.
        assertEquals(1, completions);
        assertEquals(State.END, players.get(2).getState());
        // Every reported fraction, including any after the end, must stay within 0 to 1.
        for (float value : progress) {
            assertTrue(value >= 0 && value <= 1);
        }
    }

    @Test
    public void unopenableSoundOrZeroDurationDoesNotBreakPlayback() throws Exception {
        // A wrapper whose assets are the system's, where the app's sound files do not exist, so
        // openFd fails.
        Context noAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // A failed open gives null, one log line under the AudioPlayer tag that names the asset,
        // and no MediaPlayer at all.
        assertNull(AudioPlayer.createCorrectSound(noAssets, listener));
        assertEquals("Opening asset file failed - correct.wav", ShadowLog.getLogsForTag("AudioPlayer").get(0).msg);
        assertTrue(players.isEmpty());

        // With a duration of 0, position over duration would be 0/0, which is NaN in Java. The
        // test still requires every report to be exactly 0 and completion to arrive.
        sound("incorrect.wav", 0);
        assertNotNull(AudioPlayer.createIncorrectSound(context, listener));
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertTrue(completions > 0);
        for (float value : progress) {
            assertEquals(0f, value, 0f);
        }
    }
}
