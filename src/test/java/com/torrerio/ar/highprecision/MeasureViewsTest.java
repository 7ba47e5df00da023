/*
 * Robolectric smoke test for both measuring views, ARMeasureView and MeasureView. Each view is set
 * as the content view and given a flag type and no-op listeners. Its edit calls are then run while
 * no point has been measured, and it must come through with no points at all.
 */
package com.torrerio.ar.highprecision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shared by both views; every callback is empty, so the test only checks that setting the
     * listener and firing it do not fail.
     */
    private static final OnLengthChangedListener LENGTHS = new OnLengthChangedListener() {
        @Override
        public void onCurrentLengthChanged(float length) {
        }

        @Override
        public void onTotalLengthChanged(float length) {
        }

        @Override
        public void onCurrentToLastPntDstChanged(float length) {
        }
    };

    @Test
    public void bothViewsComeUpAndWorkOnAnEmptyRecord() {
        OnRuntimeStatusChangedListener statuses = (status, message) -> {
        };

        ARMeasureView first = new ARMeasureView(activity);
        activity.setContentView(first);
        first.setFlagType(ARMeasureView.FlagType.PIN_BOWLING);
        first.setOnLengthChangedListener(LENGTHS);
        first.setOnRuntimeStatusChangedLisener(statuses);
        // Called with no AR session or frame; undo and clearAll then run on whatever the record
        // holds.
        first.addPoint();
        first.undo();
        first.clearAll();
        // An empty record is reported as null, not as an empty list.
        assertNull(first.getTotalPoints());
        first.onPause();

        MeasureView later = new MeasureView(activity);
        activity.setContentView(later);
        later.setFlagType(MeasureView.FlagType.RED_FLAG);
        later.setOnLengthChangedListener(LENGTHS);
        later.setOnRuntimeStatusChangedLisener(statuses);
        // The point cloud is switched on before undo and cleanAll, which must still work on a
        // record that has no points.
        later.enablePointCloud(true);
        later.undo();
        later.cleanAll();
        assertNull(later.getTotalPoints());
        // With no points, the summed side length is exactly zero.
        assertEquals(0f, later.getTotalLengthOfSides(), 0f);
        later.onPause();
    }
}
