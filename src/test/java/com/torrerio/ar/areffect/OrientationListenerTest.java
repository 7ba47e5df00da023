/*
 * Checks that OrientationListener passes the first value of an orientation sensor event, the
 * azimuth, to its callback, and only while it is registered. A shadow orientation sensor is added
 * to the shadow sensor manager so that registerListener finds it. Events are then pushed by hand
 * to whatever listeners are registered.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OrientationListenerTest {

    @Test
    public void forwardsTheAzimuthWhileRegistered() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = Shadow.extract(context.getSystemService(Context.SENSOR_SERVICE));
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        // -1 marks that no event has arrived yet.
        float[] azimuth = {-1};
        OrientationListener listener = new OrientationListener(context);
        listener.setOnOrientationListener(x -> azimuth[0] = x);

        listener.registerListener();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{123f, 4f, 5f}).build());
        assertEquals(123f, azimuth[0], 0f);

        listener.unregisterListener();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{200f, 0f, 0f}).build());
        // Still 123 after unregistering, so the event carrying 200 reached no listener.
        assertEquals(123f, azimuth[0], 0f);
    }
}
