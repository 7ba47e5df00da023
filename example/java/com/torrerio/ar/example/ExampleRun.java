package com.torrerio.ar.example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the example under Robolectric, its host here: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        // Frames follow the looper's clock, so the animation runs in time.
        ShadowChoreographer.setPaused(true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        activity.report();
    }
}
