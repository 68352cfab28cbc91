/*
 * Stands in for the device. startGhostFinder adds orientation and magnetic sensors, makes media
 * prepare at once, builds GhostFinder, and swaps the radar's surface holder for one that draws
 * into the static screen bitmap before starting and resuming it. Tests then drive the running
 * screen with sense, tap and within, and within also runs what the app's threads post to the main
 * thread.
 */
package com.evnovel.ghostfinder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part under Robolectric: sensors that are present, media that plays, a display
 * surface for the radar, and taps. The app's code is left to join itself.
 */
final class Host {

    /** The screen that the radar surface draws on. */
    static Bitmap screen;

    /** Starts GhostFinder from the intent, as the device would, and returns its controller. */
    static ActivityController<GhostFinder> startGhostFinder(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so its sensor lookups find them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Every source reports 400 ms of play and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));

        // The activity is only created here, so the radar's holder can be replaced before start
        // and resume begin drawing.
        ActivityController<GhostFinder> controller = Robolectric.buildActivity(GhostFinder.class, intent).create();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Sized to the display in pixels and kept static, so StartApp can save it afterwards.
        screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Surface valid = new Surface() {
            @Override
            public boolean isValid() {
                // Reports itself valid every time it is asked.
                return true;
            }
        };
        GhostFinder.Running radar = controller.get().findViewById(1);
        // Answers getSurface with that surface and lockCanvas with a canvas over screen; every
        // other call, posting the canvas included, does nothing and returns null, so each frame
        // stays in screen.
        radar.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (holder, method, args) ->
                        method.getName().equals("getSurface") ? valid
                                : method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
        // visible attaches the window, so the views lay out and can be found and drawn.
        return controller.start().resume().visible();
    }

    static ActivityController<GhostFinder> startGhostFinder() {
        return startGhostFinder(new Intent(RuntimeEnvironment.getApplication(), GhostFinder.class));
    }

    /** One reading of the sensor of this type. */
    static void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Reaches every listener registered with the manager, with the type's default sensor and
        // the current time.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** A finger down and up on the view: the screens tell their views apart by isPressed. */
    static void tap(View view) {
        // Pressed only during the click, as a finger would leave it.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Waits up to five seconds for the app's threads, running what they post to the main thread. */
    static boolean within(BooleanSupplier condition) throws InterruptedException {
        // 500 polls 10 ms apart make the five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so false means the time ran out.
        return condition.getAsBoolean();
    }
}
