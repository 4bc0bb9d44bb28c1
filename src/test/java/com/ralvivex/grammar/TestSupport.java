/*
 * Helpers that the Robolectric tests share. resetStatics clears the kept singletons by reflection,
 * idle drains the paused main looper, and start builds an activity from an intent. resetStatics
 * has to run before a test first touches DatabaseHelper or AudioPlayer.
 */
package com.ralvivex.grammar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvivex.grammar.core.AudioPlayer;
import com.ralvivex.grammar.core.DatabaseHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Shared by the tests: Robolectric keeps static fields from one test to the next, while each test
 * gets a fresh data folder, so the shared helpers are dropped before each test.
 */
public class TestSupport {

    public static void resetStatics() throws Exception {
        clear(DatabaseHelper.class, "instance");
        clear(AudioPlayer.class, "instance");
    }

    /**
     * Reflection reaches the field whatever its access, and a static field needs no owning object,
     * hence set(null, null). A renamed field makes this throw NoSuchFieldException.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen with the intent its caller sends and lets the main looper run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible before the looper
        // is drained.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
