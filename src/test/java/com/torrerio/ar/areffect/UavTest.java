/*
 * Tests the image and UAV views and the flight-record maths under Robolectric. The record helper
 * builds a record at platform height 100 with a level platform and the camera pitched -90 degrees.
 * flight holds three such records 10 s apart: the second 0.001 degree east of the first, the third
 * 0.001 degree north of the second. The view tests feed these records to the UAV image and video
 * views and check the scene camera's world position in metres from the first record, either when a
 * record is chosen directly or when it is interpolated from the playback time.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.utils.PoseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UavTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static UAVRecordParameter record(long time, double longitude, double latitude) {
        UAVRecordParameter record = new UAVRecordParameter();
        record.setUnixTimeStamp(time);
        record.setSensorLongitude(longitude);
        record.setSensorLatitude(latitude);
        record.setPlatformHeight(100f);
        record.setCameraRelativeHeight(0f);
        record.setPlatformYaw(0f);
        record.setPlatformPitch(0f);
        record.setPlatformRoll(0f);
        record.setCameraRelativeYaw(0f);
        // A pitch of -90 points the camera straight down, as the image test checks.
        record.setCameraRelativePitch(-90f);
        record.setCameraRelativeRoll(0f);
        record.setVerticalFOV(60f);
        return record;
    }

    /**
     * Each test gets a fresh instance, so recordMaths can change these records without affecting
     * another test.
     */
    private final ArrayList<UAVRecordParameter> flight = new ArrayList<>(Arrays.asList(
            record(0, 116.0, 40.0), record(10000, 116.001, 40.0), record(20000, 116.001, 40.001)));

    /**
     * The east offset in metres of the second record from the first, as the view places it; the
     * video test uses fractions of it.
     */
    private static final double EAST = 85.39;

    private static Point3D cameraAt(EffectView view) {
        return PointConvertTool.convertToPoint3D(view.getSceneView().getScene().getCamera().getWorldPosition());
    }

    @Test
    public void imageIsShownAndSizedToItsAspect() {
        ImageEffectView view = new ImageEffectView(activity);
        activity.setContentView(view);
        int[] updates = {0};
        // Counts update callbacks, which arrive once the main looper runs.
        view.addOnUpdateListener(() -> updates[0]++);
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        assertTrue(view.updateImage(wide));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates[0]);
        assertSame(wide, ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap());
        int width = view.getImageView().getLayoutParams().width;
        int height = view.getImageView().getLayoutParams().height;
        // A 400 by 200 bitmap must keep a 2 to 1 layout.
        assertEquals(2.0, (double) width / height, 0.02);
        // A tall picture next is fitted to the view's room, not to the shrunk image.
        view.updateImage(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        width = view.getImageView().getLayoutParams().width;
        // 300 by 600 is bound by height: the layout takes the view's full height and half of that
        // as its width.
        assertEquals(view.getHeight(), view.getImageView().getLayoutParams().height);
        assertEquals(view.getHeight() / 2, width, 1);

        // After lockSize, a square image no longer changes the width.
        view.lockSize();
        view.updateImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, view.getImageView().getLayoutParams().width);
    }

    @Test
    public void uavImageCameraFollowsTheRecords() {
        UAVImageEffectView view = new UAVImageEffectView(activity);
        view.setUavRecordParameters(flight);
        // The device takes its height of 100 from the records.
        assertEquals(100, view.getDeviceLocation().getHeight(), 1e-6);
        // Choosing a record moves the camera straight to it, with no interpolation.
        view.updateCurrentCameraParameter(flight.get(1));
        // 0.001 degree east of the first record, in metres at latitude 40.
        assertEquals(EAST, cameraAt(view).x, 0.2);
        assertEquals(0, cameraAt(view).y, 0.01);
        view.updateCurrentCameraParameter(flight.get(2));
        // Record 2 is 0.001 degree north of record 1, about 111.3 m along y.
        assertEquals(111.3, cameraAt(view).y, 1.0);
        // Looking straight down.
        Vector3 forward = com.google.are.sceneform.math.Quaternion.rotateVector(
                view.getSceneView().getScene().getCamera().getWorldRotation(), Vector3.forward());
        // With a pitch of -90 the forward vector points along -y.
        assertEquals(-1, forward.y, 1e-4);
    }

    @Test
    public void videoIsLetterboxedAndUavCameraFollowsPlayback() throws Exception {
        String path = "file:///sdcard/flight.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        UAVVideoEffectView view = new UAVVideoEffectView(activity);
        activity.setContentView(view);
        // A 1000 by 500 surface and a square 400 by 400 video: the video is fitted to the 500
        // height, so it is 500 wide with bars at the sides.
        view.onSurfaceChanged(null, 1000, 500);
        view.onVideoSizeChanged(null, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, view.getVideoView().getLayoutParams().width);
        assertEquals(500, view.getSceneView().getLayoutParams().height);

        view.setUavRecordParameters(flight);
        // Started while the player is still preparing, it plays once prepared.
        view.setDataSource(path);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // At 5000 ms, half way between the records at 0 and 10000 ms, the camera is half way east.
        shadowOf(view.getMediaPlayer()).setCurrentPosition(5000);
        view.onFrameAvailable(null);
        assertEquals(EAST / 2, cameraAt(view).x, 0.3);
        Thread.sleep(40);
        // 1000 ms is a tenth of the first interval, and jumping back in time is followed too.
        shadowOf(view.getMediaPlayer()).setCurrentPosition(1000);
        view.onFrameAvailable(null);
        assertEquals(EAST / 10, cameraAt(view).x, 0.3);
        Thread.sleep(40);
        // 15000 ms is half way between the second and third records: fully east and half way
        // north.
        shadowOf(view.getMediaPlayer()).setCurrentPosition(15000);
        view.onFrameAvailable(null);
        assertEquals(EAST, cameraAt(view).x, 0.3);
        assertEquals(111.3 / 2, cameraAt(view).y, 1.0);
        // Stopped, it plays again; a second source takes the first one's place; one that can't be
        // opened is refused.
        shadowOf(view.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        view.stop();
        view.start();
        assertTrue(view.isPlaying());
        MediaPlayer first = view.getMediaPlayer();
        view.setDataSource(path);
        // Setting a new source releases the old player, whose shadow ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        String missing = "file:///sdcard/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("missing"));
        try {
            // The IOException the shadow raises for this source surfaces as an
            // IllegalArgumentException.
            view.setDataSource(missing);
            throw new AssertionError("opened a missing file");
        } catch (IllegalArgumentException expected) {
        }
        view.stop();
    }

    @Test
    public void recordMaths() {
        // A half turn is read back from its matrix.
        com.google.are.sceneform.math.Quaternion half = PoseUtils.toQuaternion(PoseUtils.toRotationMatrix(
                com.google.are.sceneform.math.Quaternion.axisAngle(Vector3.up(), 180)));
        // A 180 degree turn about up reads back with y of ±1.
        assertEquals(1f, Math.abs(half.y), 1e-5f);
        float focal = UAVRecordParameter.calculateFocalLength35mmEq(1.5f, 40f);
        // From 1.5 and a 40 degree field of view, the 35 mm equivalent focal length is 32.97.
        assertEquals(32.97f, focal, 0.01f);
        assertEquals(40f, UAVRecordParameter.calculateVerticalFOV(1.5f, focal), 1e-3f);
        // The round trip back to 40 degrees holds for 0.75 as well.
        assertEquals(40f, UAVRecordParameter.calculateVerticalFOV(0.75f,
                UAVRecordParameter.calculateFocalLength35mmEq(0.75f, 40f)), 1e-3f);
        try {
            // A zero field of view is refused with an IllegalArgumentException.
            UAVRecordParameter.calculateFocalLength35mmEq(1.5f, 0f);
            throw new AssertionError("no field of view");
        } catch (IllegalArgumentException expected) {
        }

        UAVRecordParameter end = flight.get(1);
        // The expected 6 and 1 below are a quarter of 24 and 4, so both values start from 0 in the
        // first record.
        end.setFocalLength35mmEq(24f);
        end.setCameraRelativeHeight(4f);
        UAVRecordParameter between = UAVRecordParameter.linearCalculate(0.25, flight.get(0), end);
        // A weight of 0.25 between 0 and 10000 ms gives 2500.
        assertEquals(2500L, (long) between.getUnixTimeStamp());
        assertEquals(116.00025, between.getSensorLongitude(), 1e-9);
        assertEquals(6f, between.getFocalLength35mmEq(), 1e-5f);
        assertEquals(1f, between.getCameraRelativeHeight(), 1e-5f);

        // Three equal records before a different one are spread towards it; a repeat at the end
        // keeps the run's first record.
        ArrayList<UAVRecordParameter> stalled = new ArrayList<>(Arrays.asList(record(0, 116.0, 40.0),
                record(1000, 116.0, 40.0), record(2000, 116.0, 40.0), record(3000, 116.003, 40.0), record(4000, 116.003, 40.0)));
        ArrayList<UAVRecordParameter> spread = UAVRecordParameter.linearCalculate(stalled);
        assertEquals(5, spread.size());
        // The run of three records at 116.0 before 116.003 is spaced evenly as 116.0, 116.001,
        // 116.002.
        assertEquals(116.001, spread.get(1).getSensorLongitude(), 1e-9);
        assertEquals(116.002, spread.get(2).getSensorLongitude(), 1e-9);
        // The time stamps of the last two records are kept, and the repeat at the end keeps the
        // run's first record.
        assertEquals(3000L, (long) spread.get(3).getUnixTimeStamp());
        assertEquals(4000L, (long) spread.get(4).getUnixTimeStamp());
    }
}
