/*
 * Turns motion sensor readings into a shake flag. Each accepted event compares the three axis
 * values with the previous ones and scales the change by the elapsed time. It then sets the flag
 * when the result reaches the threshold, overwrites it on every accepted event, and passes it to
 * the listener if one is set.
 */
package com.alibaba.security.biometrics.face.auth.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private Context context;

    private OnShakeListener onShakeListener;

    private long lastTime;

    private float lastX;
    private float lastY;
    private float lastZ;

    private int threshold = 1000;

    private boolean shaking;
    public boolean isShaking() {
        return shaking;
    }

    public interface OnShakeListener {
        void onShakeChanged(boolean shaking);
    }

    public ShakeDetector(Context context) {
        this.context = context;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // 两次检测至少间隔70毫秒
        if ((currentTime - lastTime) < 70) {
            return;
        }
        long timeInterval = (currentTime - lastTime);
        lastTime = currentTime;
        // 获取手机当前的姿态，如果手机是静止的，则x, y, z三轴的值都在一个非常小的范围；反之值会突然增大
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 计算手机三轴的加速度之差。增加一个数值记录手机晃动力度。
        float deltaX = x - lastX;
        float deltaY = y - this.lastY;
        float deltaZ = z - lastZ;

        // 记录本次手机的坐标，方便计算下次晃动的力度。
        lastX = x;
        this.lastY = y;
        lastZ = z;

        // 求结果坐标的加速度模值
        double accelerate = (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval) * 10000;
        shaking = false;
        if (accelerate >= threshold) {
            shaking = true;
        }

        if (onShakeListener != null) {
            onShakeListener.onShakeChanged(shaking);
        }

    }
}
