/*
 * Robolectric tests of the GhostFinder radar screen, each started through Host with fake sensors,
 * media and drawing surface and then fed a first magnetic reading. The screen keeps its state in
 * static fields, which the tests read by reflection: the entity flags, the two media players, the
 * music, sound and EMGC toggles, and the logic thread. Work done on the render and logic threads
 * is awaited with Host.within, which polls and runs what those threads post to the main thread; a
 * plain assert is used only where the change must happen during the call itself. Views are found
 * by ids 1 to 5, and the LED by its place beside the radar.
 */
package com.evnovel.ghostfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GhostFinderTest {

    private ActivityController<GhostFinder> controller;
    private GhostFinder finder;

    @Before
    public void start() {
        controller = Host.startGhostFinder();
        finder = controller.get();
        // The first magnetic reading, 50, sets the baseline 20% above it: 60.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 40, 0);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private static boolean flag(String name) {
        // The generic result is unboxed to the boolean asked for.
        return getStaticField(GhostFinder.class, name);
    }

    private int led() {
        // The LED is the third child of the radar's parent; the resource its background was made
        // from tells lit from unlit.
        ImageView led = (ImageView) ((ViewGroup) finder.findViewById(1).getParent()).getChildAt(2);
        return shadowOf(led.getBackground()).getCreatedFromResId();
    }

    /** The options button opens the menu; the item is then chosen in it as a finger would. */
    private Menu options() {
        // The tap opens the options menu first, so that the window's panel for feature 0, the
        // options panel, holds the menu the screen filled.
        Host.tap(finder.findViewById(5));
        Object panel = ReflectionHelpers.callInstanceMethod(finder.getWindow(), "getPanelState",
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
        return getField(panel, "menu");
    }

    private static void choose(Menu menu, int id) {
        // Runs the item as though it had been picked, with no flags.
        menu.performIdentifierAction(id, 0);
    }

    private String started() {
        Intent next = shadowOf(finder).getNextStartedActivity();
        // Each call takes the next started intent off the queue; an explicit one gives its class
        // name, an implicit one its data string, and none gives null.
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void startsFullScreenWithItsViews() {
        assertTrue(finder.findViewById(1) instanceof GhostFinder.Running);
        assertTrue(finder.findViewById(2) instanceof ImageView);
        assertTrue(finder.findViewById(3) instanceof AdView);
        assertTrue(finder.findViewById(4) instanceof Button);
        assertTrue(finder.findViewById(5) instanceof Button);
        assertTrue(led() == R.drawable.led_inactive3 || led() == R.drawable.led_active3);
        assertTrue((finder.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A radar screen opened again in the same process places both entities afresh.
        controller.pause().stop().destroy();
        // The new controller replaces the old one, so stop() tears down this second screen.
        controller = Host.startGhostFinder();
        assertTrue((int) getField(controller.get(), "entityLocationX") >= 10 && (int) getField(controller.get(), "entity2locationY") >= 10);
    }

    @Test
    @Config(qualifiers = "w160dp-h240dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScreenTheSizeOfTheFrameImageStillDrawsIt() {
        Bitmap shown = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        ((View) finder.findViewById(1).getParent()).draw(new Canvas(shown));
        // Being fully opaque at x 2, halfway down, means the drawing reached the screen's left
        // edge.
        assertEquals(255, Color.alpha(shown.getPixel(2, 120)));
    }

    @Test
    public void theFieldShowsAndHidesTheEntityAroundItsBaseline() throws Exception {
        Host.sense(Sensor.TYPE_ORIENTATION, 123.456f, 0, 0);
        // 123.456 is kept rounded to two places, 123.46, and compared with no tolerance.
        assertEquals(123.46f, (float) getStaticField(GhostFinder.class, "direction"), 0f);
        // 50 is below the baseline of 60, so that reading alone shows no entity.
        assertFalse(flag("drawEntity"));

        // Over the baseline the render loop shows the entity, the logic thread lights the LED,
        // and the entity sound plays at the end of a sweep.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 61);
        assertTrue(Host.within(() -> flag("drawEntity") && led() == R.drawable.led_active3));
        assertTrue(Host.within(() -> ((MediaPlayer) getStaticField(GhostFinder.class, "mp")).isPlaying()));
        assertFalse(flag("draw2Entity"));
        // Above 130% of the baseline, 78, a second entity shows.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 79);
        assertTrue(Host.within(() -> flag("draw2Entity")));

        // Between 90% of the baseline, 54, and the baseline the entity stays; below it hides.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 55);
        // Checked at once with no wait: 55 is at least 54, so the flag stays as it was.
        assertTrue(flag("drawEntity"));
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 53);
        // 53 is below 54, and no wait comes before this check, so the reading itself must clear
        // the flag.
        assertFalse(flag("drawEntity"));
        // The LED and the second entity follow on the app's threads.
        assertTrue(Host.within(() -> led() == R.drawable.led_inactive3 && !flag("draw2Entity")));
    }

    @Test
    public void theLogicThreadLoopsTheAmbientMusicWhileMusicIsOn() throws Exception {
        // The logic thread starts the ambient player, so its flag is awaited before the player is
        // read.
        assertTrue(Host.within(() -> flag("Musicstarted")));
        MediaPlayer ambient = getStaticField(GhostFinder.class, "ambient");
        assertTrue(ambient.isPlaying() && ambient.isLooping());

        choose(options(), R.id.audio);
        assertTrue(Host.within(() -> !flag("Musicstarted")));
        // END is the shadow's state for a released player, so turning music off releases ambient
        // rather than only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ambient).getState());
    }

    @Test
    public void theCameraButtonOpensTheCaptureScreenOnlyForAnEntityOrWithEmgc() throws Exception {
        Button camera = finder.findViewById(4);
        Host.tap(camera);
        // 50 is under the baseline and EMGC is off, so the tap starts nothing.
        assertNull(started());

        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 61);
        assertTrue(Host.within(() -> flag("drawEntity")));
        Host.tap(camera);
        assertEquals(GhostCapture.class.getName(), started());
        // Null here proves the tap started exactly one screen.
        assertNull(started());

        // 50 is below 54, so the entity hides; only EMGC, switched on next, can then open the
        // camera.
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 40, 0);
        choose(options(), R.id.override);
        Host.tap(camera);
        assertEquals(GhostCapture.class.getName(), started());
    }

    @Test
    public void theMenuTogglesFlipFlagAndTitleAndItsLinksOpen() {
        Menu menu = options();
        MenuItem music = menu.findItem(R.id.audio);
        MenuItem sounds = menu.findItem(R.id.horror);
        MenuItem emgc = menu.findItem(R.id.override);
        // Each title names what the next choice will do, so it reads the opposite of its flag.
        assertEquals("Turn Off Music", music.getTitle());
        choose(menu, R.id.audio);
        choose(menu, R.id.horror);
        choose(menu, R.id.override);
        // After one round, Music and Horrorsounds are off and EMGC is on; this fails if any flip
        // was missed.
        assertFalse(flag("Music") || flag("Horrorsounds") || !flag("EMGC"));
        assertEquals("Turn On Music", music.getTitle());
        assertEquals("Turn On Ghost Sounds", sounds.getTitle());
        assertEquals("Disable EMGC™ Module", emgc.getTitle());
        choose(menu, R.id.audio);
        choose(menu, R.id.horror);
        choose(menu, R.id.override);
        // A second round restores every flag and title, so each choice flips its toggle rather
        // than setting it.
        assertTrue(flag("Music") && flag("Horrorsounds") && !flag("EMGC"));
        assertEquals("Turn Off Music", music.getTitle());
        assertEquals("Turn Off Ghost Sounds", sounds.getTitle());
        assertEquals("Activate EMGC™ Module", emgc.getTitle());

        // The links leave the app as implicit intents, checked by their data strings.
        choose(menu, R.id.supportus);
        assertEquals("https://www.facebook.com/ExampleStudio", started());
        choose(menu, R.id.rateit);
        assertEquals("market://details?id=com.evnovel.ghostfinder", started());
    }

    @Test
    public void howToOpensTheHowToScreenWithItsImages() {
        choose(options(), R.id.howto);
        Intent howTo = shadowOf(finder).getNextStartedActivity();
        assertEquals(HowTo.class.getName(), howTo.getComponent().getClassName());

        // Built from the very intent the menu started, as the system would build it.
        HowTo screen = Robolectric.buildActivity(HowTo.class, howTo).setup().get();
        LinearLayout images = (LinearLayout) ((ViewGroup) screen.findViewById(R.id.scrollView1)).getChildAt(0);
        // The scroll view's single LinearLayout holds the finder image and then the capture image.
        assertEquals(R.drawable.howtofinder, shadowOf(((ImageView) images.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.howtocapture, shadowOf(((ImageView) images.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backSavesTheSettingsAndEveryResumeLoadsThem() {
        Menu menu = options();
        choose(menu, R.id.audio);
        choose(menu, R.id.override);
        // Another screen opened and closed again keeps the toggles.
        controller.pause().resume();
        assertTrue(!flag("Music") && flag("EMGC"));
        finder.onBackPressed();
        assertTrue(finder.isFinishing());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(finder);
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never saved fails.
        assertFalse(settings.getBoolean("music", true));
        assertTrue(settings.getBoolean("ghostsounds", false));
        assertTrue(settings.getBoolean("EMGC", false));

        // commit writes at once, so the resume below reads the new values; EMGC is left true.
        settings.edit().putBoolean("music", true).putBoolean("ghostsounds", false).commit();
        controller.pause().resume();
        // Every resume reloads the settings: the edited music and ghostsounds values show, and
        // EMGC stays on.
        assertTrue(flag("Music") && !flag("Horrorsounds") && flag("EMGC"));
    }

    @Test
    public void aSweepThatEndsWhilePausingLeavesTheReleasedEntitySoundAlone() throws Exception {
        Host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 61);
        assertTrue(Host.within(() -> flag("drawEntity")));
        // Music that is slow to start again keeps the pause waiting on the logic thread for a
        // second, long enough for the render thread to end a sweep.
        choose(options(), R.id.audio);
        assertTrue(Host.within(() -> !flag("Musicstarted")));
        // From here each media source takes a second to describe itself, which slows ambient's
        // restart when music is turned back on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        choose(options(), R.id.audio);
        // Gives the logic thread time to begin that slow restart before the pause arrives.
        Thread.sleep(100);
        // As on a device, a released player refuses to start.
        shadowOf((MediaPlayer) getStaticField(GhostFinder.class, "mp")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A one-element array, because the lambda can only capture a local that is never
        // reassigned.
        Throwable[] renderFailure = new Throwable[1];
        ((GhostFinder.Running) finder.findViewById(1)).t.setUncaughtExceptionHandler((thread, e) -> renderFailure[0] = e);

        // The pause must return without the render thread having failed on the released entity
        // player.
        controller.pause();
        assertNull(renderFailure[0]);
        // Resumed again, so the teardown's pause, stop and destroy start from a running screen.
        controller.resume();
    }

    @Test
    public void pauseStopsBothThreadsAndReleasesThePlayersAndResumeStartsThemAgain() throws Exception {
        GhostFinder.Running radar = finder.findViewById(1);
        assertTrue(Host.within(() -> flag("Musicstarted")));
        MediaPlayer entitySound = getStaticField(GhostFinder.class, "mp");
        MediaPlayer ambient = getStaticField(GhostFinder.class, "ambient");
        // Held now, because resume makes new thread objects that replace these.
        Thread render = radar.t;
        Thread logic = getStaticField(GhostFinder.class, "CalculationThread");

        controller.pause();
        // Checked at once, so pause must wait for both threads to end before it returns.
        assertFalse(render.isAlive() || logic.isAlive());
        // Both players are released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(entitySound).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ambient).getState());

        controller.resume();
        // Read afresh: after resume both the render thread and the logic thread are new ones.
        assertTrue(radar.t.isAlive());
        assertTrue(((Thread) getStaticField(GhostFinder.class, "CalculationThread")).isAlive());
        assertNotNull(getStaticField(GhostFinder.class, "mp"));
    }
}
