/*
 * Robolectric tests of the GhostCapture screen, run with native graphics and with every Camera
 * shadowed by PhotoCamera, so each capture yields a black 640 by 480 JPEG. start() builds the
 * activity, takes its layout as the parent of the view with id 1, and takes the fake holder of the
 * layout's first child, a SurfaceView. Each test then calls showPreview to fire the holder's
 * callbacks as a display would, before it taps any views. Saved photos are read back from
 * DCIM/TRS_GHOST_CAPTURE on external storage, and views are found by child index, so the tests fix
 * the layout's child order.
 */
package com.evnovel.ghostfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GhostCaptureTest.PhotoCamera.class)
public class GhostCaptureTest {

    /** The device's camera: a black 4:3 photo as JPEG bytes. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The camera this shadow belongs to, handed back to the callback as the one that took the
         * photo.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            // A new bitmap is black, so anything bright in the saved photo comes from the capture
            // screen's own drawing.
            Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            // Only the jpeg callback is called, at once and on the calling thread; shutter and raw
            // are ignored.
            jpeg.onPictureTaken(photo.toByteArray(), camera);
        }
    }

    /** A camera that cannot be opened. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open fails, which drives the screen's camera-error path; only the test naming
            // BusyCamera in its @Config gets it.
            throw new RuntimeException("in use");
        }
    }

    private ActivityController<GhostCapture> controller;
    private GhostCapture capture;
    private ViewGroup layout;
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(GhostCapture.class).setup();
        capture = controller.get();
        // Id 1 is the button the tests tap to capture; its parent holds the surface, folder,
        // thumbnail and full image at fixed indexes.
        layout = (ViewGroup) capture.findViewById(1).getParent();
        // The fake holder records the callbacks the screen registered, so showPreview can replay
        // them.
        holder = shadowOf((SurfaceView) layout.getChildAt(0)).getFakeSurfaceHolder();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** The display's part: the preview surface comes up. */
    private Camera showPreview() {
        // Created and then changed, the order a device follows; 320 by 470 is the size reported
        // for the surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 320, 470);
        }
        // Read by reflection; it is null when the camera could not be opened, as the BusyCamera
        // test expects.
        return getField(capture, "camera");
    }

    private File[] photos() {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/TRS_GHOST_CAPTURE").listFiles();
        // listFiles gives null when the folder was never made; that is read as no photos, so a
        // failed capture counts 0.
        return saved == null ? new File[0] : saved;
    }

    @Test
    public void thePreviewOpensTheCameraTurnedNinetyDegreesAndItsEndReleasesIt() {
        ShadowCamera camera = shadowOf(showPreview());
        assertTrue(camera.isPreviewing());
        // A display orientation of 90 is a quarter turn, which stands the preview upright on a
        // portrait screen.
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(holder, camera.getPreviewDisplay());

        // Called directly, as the display would when the surface goes; the camera field must be
        // cleared along with the release.
        capture.surfaceDestroyed(holder);
        assertTrue(camera.isReleased());
        assertNull(getField(capture, "camera"));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatFailsToOpenShowsAToastAndTheScreenStaysUp() {
        assertNull(showPreview());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Camera Error"));
        // A tap with no camera must neither throw nor save anything.
        Host.tap(capture.findViewById(1));
        capture.surfaceDestroyed(holder);
        assertEquals(0, photos().length);
    }

    @Test
    public void theCaptureButtonSavesOnePhotoAndShowsItsThumbnail() {
        Camera camera = showPreview();
        View button = capture.findViewById(1);
        Host.tap(button);

        assertEquals(1, photos().length);
        assertTrue(photos()[0].getName().matches("\\d+\\.jpg"));
        // Scaled to 1024 wide and turned upright, with the white watermark at the top right.
        Bitmap saved = BitmapFactory.decodeFile(photos()[0].getPath());
        // 640 by 480 scaled by 1.6 to 1024 wide gives 1024 by 768, and the quarter turn swaps
        // these to 768 by 1024.
        assertEquals(768, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // The point x 756, y 22 lies in the top-right corner; red above 200 on a black photo is
        // taken as the watermark.
        assertTrue(Color.red(saved.getPixel(768 - 12, 22)) > 200);
        assertEquals(capture, shadowOf(button).getOnClickListener());
        assertTrue(shadowOf(camera).isPreviewing());
        // Child 4 is the thumbnail, which must now hold an image.
        assertNotNull(((ImageView) layout.getChildAt(4)).getDrawable());
    }

    @Test
    @Config(qualifiers = "w8000dp-h12000dp")
    public void onAScreenLargerThanThePhotoTheGhostStillLandsOnIt() {
        showPreview();
        Host.tap(capture.findViewById(1));
        Bitmap saved = BitmapFactory.decodeFile(photos()[0].getPath());
        // Pixels are stored row by row: pixel (x, y) sits at y × 768 + x, so index 768 × 40 starts
        // row 40.
        int[] pixels = new int[768 * 1024];
        saved.getPixels(pixels, 0, 768, 0, 0, 768, 1024);
        // The ghost is pale on the black photo; the rows from 40 down leave out the watermark.
        assertTrue(IntStream.range(768 * 40, pixels.length).anyMatch(i -> Color.green(pixels[i]) > 150));
    }

    @Test
    public void theThumbnailShowsTheFullPhotoAndTheFolderOpensTheLastOne() {
        showPreview();
        Host.tap(capture.findViewById(1));
        View thumbnail = layout.getChildAt(4);
        ImageView full = (ImageView) layout.getChildAt(5);

        // The thumbnail and the full image swap visibility, and tapping either one turns back to
        // the other.
        Host.tap(thumbnail);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        assertNotNull(full.getDrawable());
        Host.tap(full);
        assertEquals(View.INVISIBLE, full.getVisibility());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        // Child 3 sends an implicit view intent for the last saved photo, by its file Uri and the
        // type image/jpg.
        Host.tap(layout.getChildAt(3));
        Intent view = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(photos()[0]), view.getData());
        assertEquals("image/jpg", view.getType());
    }
}
