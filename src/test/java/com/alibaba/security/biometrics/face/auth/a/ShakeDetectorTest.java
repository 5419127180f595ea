package com.alibaba.security.biometrics.face.auth.a;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());
    private final StringBuilder seen = new StringBuilder();

    /** An accelerometer reading, some ms (of real time: the detector reads the wall clock) after the last one. */
    private void reading(long ms, float x) throws InterruptedException {
        Thread.sleep(ms);
        detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 9.8f}).build());
        seen.append(detector.isShaking() ? 'S' : '.');
    }

    @Test
    public void aHardShakeSwitchesShakingOnAndStillnessOff() throws InterruptedException {
        reading(0, 0);
        reading(100, 50);   // 50 m/s² in 100 ms: shaking
        reading(0, 0);      // too soon after the last one: skipped
        reading(100, 50);   // no change since the last counted one: still
        reading(100, 55);   // 5 in 100 ms: below the threshold
        assertEquals(".SS..", seen.toString());
    }
}
