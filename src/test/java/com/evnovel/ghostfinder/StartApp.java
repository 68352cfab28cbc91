/*
 * Runs the app as a launcher would and saves the final picture: the radar's last frame in
 * Host.screen with the activity's views drawn over it. The readings are chosen so that an entity
 * shows before the picture is taken.
 */
package com.evnovel.ghostfinder;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, lets it run a few seconds and writes what the screen
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher activity is resolved from the manifest, which must name GhostFinder for the
        // controller's type to hold.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        ActivityController<GhostFinder> controller = Host.startGhostFinder(
                launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // 50 sets a baseline of 60; a second and a half later, 30, 40, 40 gives about 64, the root
        // of 4100, which is over it.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 40, 0);
        Host.sense(Sensor.TYPE_ORIENTATION, 30, 0, 0);
        Thread.sleep(1500);
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 40, 40);
        Host.within(() -> false); // five more seconds for the app's threads
        // Paused first, so the app's threads have stopped drawing into Host.screen.
        controller.pause();

        View views = (View) controller.get().findViewById(1).getParent();
        Bitmap overViews = Bitmap.createBitmap(Host.screen.getWidth(), Host.screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The views are drawn on their own and laid over the last radar frame, because the fake
        // surface is not part of the view tree.
        views.draw(new Canvas(overViews));
        new Canvas(Host.screen).drawBitmap(overViews, 0, 0, null);
        // The path is relative to the working directory the test runs in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is in " + png.getAbsolutePath());
        controller.stop().destroy();
    }
}
