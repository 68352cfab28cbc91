/*
 * Runs a full-screen ghost radar in which magnetometer and orientation readings drive a rotating
 * radar image, entity markers, a field-strength bar graph and sounds, all layered under a frame
 * image, buttons and an ad banner. onCreate reads the screen size, scales the bitmaps, builds the
 * view tree and picks random entity positions. onResume loads the stored toggles and starts two
 * worker threads; onPause stops them and releases the entity sound. The sensor callback writes
 * heading and field strength into static fields. LogicThread turns those into matrices, sounds,
 * music and the activity LED every 20 ms, and Running draws each frame from the same fields.
 */
package com.evnovel.ghostfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class GhostFinder extends Activity implements SensorEventListener, AdListener, View.OnClickListener {

    /**
     * Frame rate the render loop aims for. 1000 / 100 gives a 10 ms budget per frame, and any time
     * left after posting is slept away.
     */
    private final static int targetFPS = 100;

    private static final String LOG_TAG = "BannerSample";

    private static final String AdMobID = "YOUR_ADMOB_PUBLISHER_ID"; //Publisher ID
    /**
     * Both run on their own threads, started in onResume, and share the static fields below with
     * the sensor callback and with each other.
     */
    private static Running running;
    private static LogicThread LogicThread;

    /**
     * Entity sound. It is created in onResume and released in onPause, and the render thread
     * starts it once per radar sweep while an entity is shown.
     */
    private static MediaPlayer mp; //INITIALIZE ENTITY SOUND
    private static MediaPlayer scream;
    private static MediaPlayer flyby;
    private static MediaPlayer breath;
    private static MediaPlayer ambient;
    private static MediaPlayer mirror;

    /**
     * True for exactly one frame per sweep. It is set when the radius reaches the screen width and
     * cleared when the next frame draws the circle, so the entity sound starts at most once per
     * sweep.
     */
    private static boolean AnimationComplete = false;

// DEVICE SPECIFIC IMAGE SCALING
    private static int height, width;

    /**
     * Set true by the render thread when the field exceeds the baseline, and false by the sensor
     * callback when the field drops 10% below it. The gap between the two keeps the entity steady
     * near the threshold.
     */
    private static boolean drawEntity = false;       //DRAW ENTITY
    /**
     * Set by the logic thread while the field is more than 30% above the baseline.
     */
    private static boolean draw2Entity = false;       //DRAW SECOND ENTITY
    /**
     * Starts true and is cleared in the first frame that an entity is detected. Both entity draws
     * require it to be false.
     */
    private static boolean animateEntity = true;
    private boolean randomloc = true;
    /**
     * Every ghost sound in the logic loop requires this to be false.
     */
    private static boolean screamplayed = false;
    /**
     * This and Music are loaded from preferences on each resume and flipped from the menu; the
     * logic thread reads them on every tick.
     */
    private static boolean Horrorsounds = true;
    private static boolean Music = true;
    /**
     * True while the looping ambient player is running, so the logic thread creates that player
     * once and releases it once.
     */
    private static boolean Musicstarted = false;
    /**
     * Loop conditions for the two threads. Each pause method clears its flag and then joins the
     * thread.
     */
    private static boolean oktoLogic = false;
    private static boolean oktoRun = false;
    /**
     * When true, the camera button opens the capture screen even when no entity is shown.
     */
    private static boolean EMGC = false;
    /**
     * Entity positions in screen pixels, drawn at random in onCreate in the range 10 up to the
     * screen size.
     */
    private int entityLocationX = 1;
    private int entityLocationY = 1;
    private int entity2locationX = 1;
    private int entity2locationY = 1;
    /**
     * Grows each frame by 1.5% of the frame height and resets to 1 once it reaches the screen
     * width.
     */
    private static int animationradius = 1;        //RADAR ANIMATION RADIUS

    /**
     * Left edge of the bar graph, 10% of the frame width, set in loadGraphics.
     */
    private static int bargraphX;
    private static int radarlocationX, radarlocationY, radarcircleX, radarcircleY;
    long frameTime;

    /**
     * Created in loadPaintSettings. devtext needs the font that loadGraphics loads first.
     */
    private static Paint paint, animation,devtext,Black;

//Magentic Field Interface
    private static SensorManager SensorManager;
    /**
     * Orientation supplies the heading and the magnetic sensor supplies the field vector. Both are
     * registered in onResume and unregistered in onPause.
     */
    private static Sensor sensorDirection, sensorMagnetic;
    /**
     * Written by the sensor callback, rounded to two decimals, and read by both worker threads.
     */
    private static float direction = 0, magneticfield = 0;
    /**
     * Detection threshold, set to 120% of the first field reading. Every bar and entity threshold
     * is a fraction of it.
     */
    private float magneticbaseline = 0;
    float[] mOrientation;
    float[] mMagneticfield;
    /**
     * Keeps the baseline fixed after the first reading for the life of this activity instance,
     * across pauses.
     */
    private boolean baselineset = false;
    /**
     * Centre of the scaled radar bitmap, which is the point its matrix rotates around.
     */
    private static float radarpivotX, radarpivotY;
// LOCATION AND TIMING VARIABLES
    long time;                        //Start time of the current frame
    /**
     * Milliseconds still to sleep after posting a frame, so the frame meets the 10 ms budget.
     */
    long wait;

//LOAD ENTITY SPRITE VARIABLES
    private static Bitmap radarscreen, entity, framebody, green, red, yellow;
    /**
     * Sizes follow the screen: the entity is width/10 square, the frame fills the screen, the
     * radar is twice the frame width square, and each bar segment is width/5 by height/50.
     */
    private static Bitmap scaledEntity, scaledRadarscreen, scaledFramebody, scaledGreen, scaledRed, scaledYellow;
    private static Random randomlocation;     // Variable designaed for the call of the java.util.Random function
    private static Random Randomscream;
    /**
     * Random draw from 1 to 9999, made on each logic tick to pick a ghost sound.
     */
    private int SCRAM = 0;


    //CONSTRUCT SURFACE AND CANVAS
    private static Canvas c;
//CAMERA
    private static Button camera,optionsbutton;
//ACTION
    private static Thread CalculationThread;

    /**
     * Rebuilt on every logic tick from the current heading, and used by the render thread to place
     * the radar and the entities.
     */
    private static Matrix radarmatrix;
    private static Matrix entitymatrix;
    private static Matrix entity2matrix;
    private static Typeface font;

    //ADMOB SETTINGS
    private static AdRequest adRequest;    // Regular AdMob user, request a generic ad.

// CONTRUCT HIERACHY FOR ACTIVITY
    private static RelativeLayout layout;
    private static ImageView frame, activityled, cameraled;
    private static AdView adView;
    private static RelativeLayout.LayoutParams paramsAd, paramsSurface, paramsFramebody, paramsCameraButton, paramsOptionsButton, paramsActivityLed, paramsCameraLed;

    private static MenuInflater inflater;

    /**
     * Order matters in onCreate. The screen size must be read before loadGraphics scales to it,
     * the scaled frame must exist before layout sizes are taken from it, and the window feature
     * must be requested before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


 // READ SCREEN SIZE
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;



        // Devices with a diagonal of 7 inches or more keep an overlaid action bar; smaller devices
        // lose the title bar.
        if(isTablet()) {
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        else
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);                        // DISABLE TITLE

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //SET FULLSCREEN
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Only the runnable is created here; its thread starts in onResume.
        LogicThread = new LogicThread(this);

        loadGraphics();                                                         // Load graphics

        layout = new RelativeLayout(this);                                                // Initialize RelativeLayout

// LAYOUT PARAMETERS
        paramsAd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsFramebody = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The LED and camera sizes are fractions of the frame width. On a screen 1080 pixels wide,
        // the activity LED and camera button are 162 px square and the camera LED is 129 px.
        paramsActivityLed = new RelativeLayout.LayoutParams((int)(scaledFramebody.getWidth()*0.15f), (int)(scaledFramebody.getWidth()*0.15f));
        paramsCameraLed = new RelativeLayout.LayoutParams((int)(scaledFramebody.getWidth()*0.12f),(int)(scaledFramebody.getWidth()*0.12f));
        paramsCameraButton = new RelativeLayout.LayoutParams((int)(scaledFramebody.getWidth()*0.15f), (int)(scaledFramebody.getWidth()*0.15f));
        // The options button is sized from the screen width: width/6, which is 180 px at a width
        // of 1080.
        paramsOptionsButton = new RelativeLayout.LayoutParams(width/6, width/6);
        paramsSurface = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);


        running = new Running(this);                                // Initialize new view called running
        running.setId(1);

        frame = new ImageView(this);
        frame.setId(2);
        frame.setImageBitmap(scaledFramebody);



        activityled = new ImageView(this);
        activityled.setBackgroundResource(R.drawable.led_inactive3);

        cameraled = new ImageView(this);
        cameraled.setBackgroundResource(R.drawable.led_inactive2);

        camera = new Button(this);
        camera.setBackgroundResource(R.drawable.camera_button);
        camera.setId(4);

        optionsbutton = new Button(this);
        optionsbutton.setBackgroundResource(R.drawable.options_button);
        optionsbutton.setShadowLayer(3, 2, 2, Color.BLACK);
        optionsbutton.setId(5);

// CONSTUCT ADMOB

        adView = new AdView(this, AdSize.SMART_BANNER, AdMobID);    // Create the adView
        adView.setAdListener(this);                                 // Attach the instance to listen for ad events, including error callbacks.
        adView.setId(3);


        paramsSurface.addRule(RelativeLayout.ALIGN_PARENT_TOP);            // Suface Align_Parent_Top

        paramsCameraButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    // Set position of view on the bottom of the surface view
        paramsCameraButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);            // Set position of view on the left side of the surface view
        // Margins are fractions of the frame size. At 1080x1920 the camera button sits 38 px up
        // from the bottom and 378 px in from the left.
        paramsCameraButton.bottomMargin = (int)(scaledFramebody.getHeight()*0.02f);

        paramsCameraButton.leftMargin = (int)(scaledFramebody.getWidth()*0.35f);

        paramsOptionsButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsOptionsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // At 1080x1920 the options button sits 96 px up from the bottom and 135 px in from the
        // right.
        paramsOptionsButton.bottomMargin = scaledFramebody.getHeight()/20;
        paramsOptionsButton.rightMargin = scaledFramebody.getWidth()/8;

        // Centred horizontally and pushed down from the top by 13% of the frame height, which is
        // 249 px at 1920.
        paramsActivityLed.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsActivityLed.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsActivityLed.topMargin = (int)(scaledFramebody.getHeight()*0.13f);


        paramsCameraLed.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    // Set position of view on the bottom of the surface view
        paramsCameraLed.addRule(RelativeLayout.ALIGN_PARENT_LEFT);            // Set position of view on the left side of the surface view
        paramsCameraLed.bottomMargin = (int)(scaledFramebody.getHeight()*0.06f);

        paramsCameraLed.leftMargin = (int)(scaledFramebody.getWidth()*0.49f);
        paramsAd.addRule(RelativeLayout.ALIGN_PARENT_TOP);                 // Ad Align_Parent_Top

        // Children are drawn in the order they are added. The frame image covers the radar
        // surface, and the LED, buttons and ad sit on top of the frame.
        layout.addView(running, paramsSurface);                            // Add surface to layout in position of specified parameters
        layout.addView(frame, paramsFramebody);
        layout.addView(activityled, paramsActivityLed);
        layout.addView(camera, paramsCameraButton);
        layout.addView(optionsbutton, paramsOptionsButton);
        layout.addView(adView, paramsAd);                   // Add ad to layout in position of specified parameters


// Initiate a generic request to load it with an ad

        adRequest = new AdRequest();
        // The listener set above receives the outcome of this request.
        adView.loadAd(adRequest);

        // Both buttons share onClick, which tells them apart by their pressed state.
        camera.setOnClickListener(this);
        optionsbutton.setOnClickListener(this);

//FINALIZE VIEW

        this.setContentView(layout);

//INITIALIZE PHONE SENSORS

        SensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        // getDefaultSensor returns null when the device lacks that sensor.
        sensorDirection = SensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        sensorMagnetic = SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

// INITIALIZE RANDOM FUNCTIONS

        if (randomloc) {
            randomlocation = new Random();

            // nextInt(width - 9) gives 0 to width - 10, so adding 10 yields 10 to width inclusive.
            // At a width of 1080 that range is 10 to 1080.
            entityLocationX = randomlocation.nextInt((width - 10) + 1) + 10;
            entityLocationY = randomlocation.nextInt((height - 10) + 1) + 10;
            entity2locationX = randomlocation.nextInt((width - 10) + 1) + 10;
            entity2locationY = randomlocation.nextInt((height - 10) + 1) + 10;
            // randomloc belongs to this instance, so every new radar screen draws its own
            // positions.
            randomloc = false;
        }


        // Runs after loadGraphics because the text paint uses the font loaded there.
        loadPaintSettings();

//SET LOGIC CONVERSIONS
        radarmatrix = new Matrix();
        // The matrices and the sound generator are created before onResume starts the logic thread
        // that writes to them.
        entitymatrix = new Matrix();
        entity2matrix = new Matrix();
        Randomscream = new Random();
    }



    /**
     * Preferences are loaded and the entity player is created before either thread starts, so the
     * threads see the stored toggles and a live player.
     */
    @Override
    protected void onResume() {
        super.onResume();

//REISTER SENSORS
        SensorManager.registerListener(this, sensorDirection, SensorManager.SENSOR_DELAY_NORMAL);
        SensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);


        loadPrefs();

        mp = MediaPlayer.create(this, R.raw.ghost_entity);


        LogicThread.resume();
        running.resume();


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters this listener from every sensor it was registered for.
        SensorManager.unregisterListener(this);

        // The logic thread stops first; its pause also releases the ambient music if it was
        // playing.
        LogicThread.pause();
        running.pause();

        // This releases the player created in onResume once the render thread that starts it has
        // ended, and it must not be used again until the next resume.
        mp.release();


    }

    @Override
    public void onBackPressed() {
        // Each toggle is also saved as it is chosen, since loadPrefs runs on every resume and
        // replaces the in-memory toggles with the stored values.
        savePrefs("music", Music);
        savePrefs("ghostsounds", Horrorsounds);
        savePrefs("EMGC", EMGC);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the ad view is torn down here, because the threads and players are already stopped
        // in onPause.
        adView.destroy();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Both sensors feed this callback. The heading comes from the first orientation value. Once
     * one magnetic event has arrived, the field strength is recomputed from the last magnetic
     * vector on every event of either type.
     */
    public void onSensorChanged(SensorEvent event) {


//DIRECTION MOTION SENSOR
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            mOrientation = event.values;
            if (mOrientation != null) {
                float accudirection = mOrientation[0];
                // Rounds to two decimals. For example, 123.4567 becomes round(12345.67) / 100,
                // which is 123.46.
                direction = Math.round(accudirection*100)/100f;
            }
        }
//MAGNTIC FIELD SENSOR

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mMagneticfield = event.values;

        }

        if (mMagneticfield != null) {

            // Length of the field vector, so the reading does not depend on how the phone is held.
            // A vector of (30, 40, 0) gives 50.
            float accumagentic = (float) Math.sqrt((mMagneticfield[0] * mMagneticfield[0]) + (mMagneticfield[1] * mMagneticfield[1]) + (mMagneticfield[2] * mMagneticfield[2]));

            magneticfield = Math.round(accumagentic*100)/100f;

            if(!baselineset)
            {
                // The first reading plus 20%: a first reading of 50 sets the baseline at 60.
                magneticbaseline = magneticfield + (magneticfield*0.2f);
                baselineset = true;
            }

            // With a baseline of 60, the entity is hidden below 54. Showing it again needs a
            // reading above 60, which the render thread checks.
            if(magneticfield < magneticbaseline-(magneticbaseline*0.1f))
            {
                drawEntity = false;
            }
        }

    }

    /**
     * The camera opens the capture screen when an entity is shown, or when EMGC is on and none is.
     * The second test excludes drawEntity, so one press starts at most one activity.
     */
    @Override
    public void onClick(View view) {


        if (camera.isPressed()) {
            if (drawEntity){
                Intent i = new Intent(this, GhostCapture.class);
                startActivity(i);
            }
            if (EMGC && !drawEntity){
                Intent i = new Intent(this, GhostCapture.class);
                startActivity(i);
            }
        }

        if (optionsbutton.isPressed()) {
            openOptionsMenu();
        }
    }

    /**
     * Decodes the bitmaps at their stored pixel size, scales them to this screen and derives the
     * positions that the threads use.
     */
    private void loadGraphics() {

        font = Typeface.createFromAsset(getAssets(), "digitaldream.ttf");
        BitmapFactory.Options options = new BitmapFactory.Options();      // Initiate variable holding commands
        // inScaled false skips density scaling on decode, and each bitmap is then resized to the
        // screen below.
        options.inScaled = false;
        options.inPurgeable = true;

//LOAD GRAPHICS

        radarscreen = BitmapFactory.decodeResource(getResources(), R.drawable.radarscreenb, options);
        entity = BitmapFactory.decodeResource(getResources(), R.drawable.aliendot, options);
        framebody = BitmapFactory.decodeResource(getResources(), R.drawable.frameb, options);
        green = BitmapFactory.decodeResource(getResources(), R.drawable.green, options);
        red = BitmapFactory.decodeResource(getResources(), R.drawable.red, options);
        yellow = BitmapFactory.decodeResource(getResources(), R.drawable.yellow, options);

//SCALE GRAPHICS
        scaledEntity = Bitmap.createScaledBitmap(entity, width/10, width/10, false);
        scaledFramebody = Bitmap.createScaledBitmap(framebody, width, height, true);
        // The radar is a square twice the frame width, 2160 px at a width of 1080.
        scaledRadarscreen = Bitmap.createScaledBitmap(radarscreen, scaledFramebody.getWidth()*2, scaledFramebody.getWidth()*2, true);
        scaledGreen = Bitmap.createScaledBitmap(green, width/5, height/50, false);
        scaledRed = Bitmap.createScaledBitmap(red, width/5, height/50, false);
        scaledYellow = Bitmap.createScaledBitmap(yellow, width/5, height/50, false);



        radarpivotX = scaledRadarscreen.getWidth() * 0.5f;
        radarpivotY = scaledRadarscreen.getHeight() * 0.5f;
        // Centres the radar horizontally and places its top at 60% of its height above the frame
        // bottom. At 1080x1920 that gives x = 540 - 1080 = -540 and y = 1920 - 1296 = 624, so the
        // radar extends past both sides of the screen.
        radarlocationX = (int)((scaledFramebody.getWidth() * 0.5f) - (scaledRadarscreen.getWidth() * 0.5f));
        radarlocationY = (int)(scaledFramebody.getHeight() - scaledRadarscreen.getHeight() * 0.6f);
        radarcircleX = (int)(scaledFramebody.getWidth() * 0.5f);
        // The sweep circle is centred horizontally and sits 87.5% of the way down the frame, which
        // is 1680 px at 1920.
        radarcircleY = (int)(scaledFramebody.getHeight() - scaledFramebody.getHeight() * 0.125f);
        bargraphX = (int)(scaledFramebody.getWidth()*0.1f);

        // The originals were needed only to make the scaled copies, which are the ones drawn. A
        // copy already at its target size is the original itself, and that one stays.
        if (entity != scaledEntity) entity.recycle();
        if (framebody != scaledFramebody) framebody.recycle();
        if (radarscreen != scaledRadarscreen) radarscreen.recycle();
        if (green != scaledGreen) green.recycle();
        if (red != scaledRed) red.recycle();
        if (yellow != scaledYellow) yellow.recycle();
    }

    /**
     * paint draws bitmaps with filtering, animation is the 4 px green ring for the sweep, devtext
     * is the red readout text at width/25, and Black fills the masks.
     */
    private void loadPaintSettings() {
//BASIC PAINT SETTINGS
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);                                             // Enable antialiasing
        paint.setFilterBitmap(true);

        animation = new Paint();
        animation.setColor(Color.parseColor("#009900"));
        animation.setStyle(Paint.Style.STROKE);
        animation.setStrokeWidth(4);
        animation.setAntiAlias(true);
        animation.setFilterBitmap(true);



        devtext = new Paint();
        devtext.setColor(Color.RED);
        devtext.setTypeface(font);
        devtext.setTextSize(width/25);

        Black = new Paint();
        Black.setColor(Color.BLACK);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater = getMenuInflater();
        inflater.inflate(R.menu.splash__bootup, menu);
        return true;
    }



    /**
     * Toggle items flip their flag, retitle the item to the opposite action and store the new
     * value at once. Link items start a view intent, and any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        boolean t = false;
        switch (item.getItemId()){
            case R.id.howto:
                Intent howto = new Intent(this, HowTo.class);
                startActivity(howto);
                t = true;
                break;
            case R.id.audio:
                if (Music)
                {
                    Music = false;
                    item.setTitle("Turn On Music");
                }

                else{
                    Music = true;
                    item.setTitle("Turn Off Music");
                }
                savePrefs("music", Music);
                t = true;
                break;
            case R.id.horror:
                if (Horrorsounds)
                {
                    Horrorsounds = false;
                    item.setTitle("Turn On Ghost Sounds");
                }
                else {
                    Horrorsounds = true;
                    item.setTitle("Turn Off Ghost Sounds");
                }
                savePrefs("ghostsounds", Horrorsounds);

                t = true;
                break;

            case R.id.override:
                if(EMGC)
                {
                    EMGC = false;
                    item.setTitle("Activate EMGC™ Module");
                }
                else {
                    EMGC = true;
                    item.setTitle("Disable EMGC™ Module");

                }
                savePrefs("EMGC", EMGC);
                t = true;
                break;
            case R.id.supportus:
                String url = "https://www.facebook.com/ExampleStudio";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                t = true;
                break;
            case R.id.rateit:
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=com.evnovel.ghostfinder"));
                startActivity(rate);
                t = true;
                break;
            default:
                t = super.onOptionsItemSelected(item);
        }
        return t;
    }

    /**
     * Measures the physical diagonal from pixel counts and density; 7 inches or more counts as a
     * tablet.
     */
    private boolean isTablet(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Each side is taken in inches before the diagonal. For example, 1280x800 at 160 dpi
        // gives 8 and 5, a diagonal of about 9.43, so it counts as a tablet. 1080 px at 480 dpi
        // gives 2.25.
        double widthtable = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
        double heighttable = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
        double screenDiagonal = Math.sqrt((widthtable * widthtable) + (heighttable * heighttable));

        if(screenDiagonal >= 7.0)
        {return true;}
        else {return false;}

    }

// ADMOB LOGGING FUNCTIONS

    @Override
    public void onDismissScreen(Ad ad) {
        // Each ad callback only writes a debug line under LOG_TAG, and the failure callback
        // includes the error code.
        Log.d(LOG_TAG, "onDismissScreen");
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        String errorReason = "onFailedToReceiveAd (" + error + ")";
        Log.d(LOG_TAG, errorReason);
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Log.d(LOG_TAG, "onLeaveApplication");
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Log.d(LOG_TAG, "onPresentScreen");
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(LOG_TAG, "onReceiveAd");

    }


    /**
     * Render surface whose run loop draws one frame per pass on its own thread while oktoRun is
     * true. resume starts the thread, and pause stops it and joins it.
     */
    public class Running extends SurfaceView implements Runnable {
        Thread t = null;
        SurfaceHolder holder = this.getHolder();


        public Running(Context context) {
            super(context);
        }

        public void run() {
            while (oktoRun) {

                // Until the surface exists, passes are skipped without sleeping and the loop keeps
                // polling.
                if (holder.getSurface().isValid()) {

                    // THIS PART IS NORMALLY CALLED FRAMEBUFFER

                    c = holder.lockCanvas();    //Initialize the canvas and start to draw
                    c.drawARGB(255, 0, 0, 0);    //Fill with black to overwrite the previous frame


                    c.drawBitmap(scaledRadarscreen, radarmatrix, paint);

//RADAR ANIMATION
                    if (animationradius < scaledRadarscreen.getWidth()) {
                        c.drawCircle(radarcircleX, radarcircleY, animationradius, animation);
                        AnimationComplete = false;  //Disable completion detection while in the animation state
                        // Compound assignment truncates the sum, so with a 1920 px frame the step
                        // of 28.8 adds 28. Starting from 1 at a width of 1080, the radius passes
                        // 1080 after 39 frames and resets.
                        animationradius += (scaledFramebody.getHeight()*0.015f);           //Set speed for the animation
                    }
                    // The radar is twice the screen width, so the test above always passes while
                    // the radius is below the width, and this test ends the sweep at the screen
                    // width.
                    if (animationradius >= width) {
                        AnimationComplete = true;                    //Enable completion detection variable when animation finished
                        animationradius = 1;                         //Reset the animation offset after each completion
                    }
//ENTITY DETECTION
                    if (magneticfield > magneticbaseline) {   //Make the entity appear when the field rises above the baseline
                        drawEntity = true;
                    }
                    // The first detection only clears animateEntity, and the next test then draws
                    // the entity in that same frame.
                    if(drawEntity && animateEntity) {
                        animateEntity = false;
                    }
                    if (drawEntity && !animateEntity){
                        c.drawBitmap(scaledEntity, entitymatrix, paint);
                    }

                    if (draw2Entity && !animateEntity){
                        c.drawBitmap(scaledEntity, entity2matrix, paint);
                    }



                    if (drawEntity && AnimationComplete) {      //Initiate sound if drawEntity is true even if the sensor state changes afterward
                        mp.start();                                //Play Sound during timed intervals
                    }
                    // Two black masks are drawn. One covers the lower-left corner, where the bar
                    // graph sits; the other is a top band 15% of the frame high that holds the
                    // readouts. Both come after the radar and entities and before the bars and
                    // text, so they hide the radar there but not the bars.
                    c.drawRect(0, height - (scaledFramebody.getHeight()/6), width / 2, height, Black);
                    c.drawRect(0, 0, width, scaledFramebody.getHeight() * 0.15f, Black);

//*****MAGNETIC FIELD BAR GRAPH
                    if (magneticfield < magneticbaseline - (magneticbaseline * 0.3f)) {
                        c.drawBitmap(scaledGreen, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/33), paint);
                    }

                    if (magneticfield > magneticbaseline - (magneticbaseline * 0.3f)) {

                        c.drawBitmap(scaledGreen, bargraphX, (scaledFramebody.getHeight() - (scaledFramebody.getHeight()/33)), paint);
                        c.drawBitmap(scaledGreen, bargraphX, (scaledFramebody.getHeight() - (scaledFramebody.getHeight()/18)), paint);
                    }

                    if (magneticfield > magneticbaseline - (magneticbaseline * 0.2f)) {
                        c.drawBitmap(scaledYellow, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/12), paint);
                    }

                    if (magneticfield > magneticbaseline - (magneticbaseline * 0.1f)) {
                        c.drawBitmap(scaledYellow, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/9), paint);
                    }

                    if (magneticfield > magneticbaseline - (magneticbaseline * 0.05f)) {
                        c.drawBitmap(scaledRed, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/9) - (scaledFramebody.getHeight()/40), paint);
                    }

                    if (magneticfield >= magneticbaseline) {
                        c.drawBitmap(scaledGreen, bargraphX, (scaledFramebody.getHeight() - (scaledFramebody.getHeight()/33)), paint);
                        c.drawBitmap(scaledGreen, bargraphX, (scaledFramebody.getHeight() - (scaledFramebody.getHeight()/18)), paint);
                        c.drawBitmap(scaledYellow, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/12), paint);
                        c.drawBitmap(scaledYellow, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/9), paint);
                        c.drawBitmap(scaledRed, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/9) - (scaledFramebody.getHeight()/40), paint);
                        c.drawBitmap(scaledRed, bargraphX, scaledFramebody.getHeight() - (scaledFramebody.getHeight()/8) - (scaledFramebody.getHeight()/28), paint);
                    }

                    // Heading and field strength are printed in the top band as the two readouts.
                    String dir = ""+direction;
                    String mag = " "+ magneticfield;
                    c.drawText(dir, width/8, height/7, devtext);
                    c.drawText(mag, width-(width/3), height/7, devtext);

//FRAME TIMING
                    time = System.currentTimeMillis();
                    holder.unlockCanvasAndPost(c);

                    frameTime = System.currentTimeMillis() - time;


                    wait = (1000 / targetFPS) - (System.currentTimeMillis() - time);
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }



        /**
         * Clearing oktoRun lets run finish its current frame. The join then waits once for the
         * thread; if it is interrupted, it logs the interrupt and continues without retrying.
         */
        public void pause() {
            oktoRun = false;
            while (true) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
            t = null;

        }

        /**
         * Destroys the ad view before finishing the activity.
         */
        public void exit() {
            if (adView != null) {
                adView.destroy();

            }
            finish();
        }

        public void resume() {
            oktoRun = true;
            t = new Thread(this);
            t.start();
        }

    }

    /**
     * Runnable for the 20 ms update loop. Each pass rebuilds the matrices from the heading, rolls
     * for ghost sounds, starts or stops the ambient music, sets the second-entity flag and updates
     * the activity LED.
     */
    public class LogicThread implements Runnable {

        public LogicThread(Context context){

        }

        public void run() {       //UPDATE MATRICES, SOUNDS, MUSIC AND ACTIVITY LED
            while (oktoLogic) {

                try {
                    // setRotate replaces the matrix, so the rotation by minus the heading happens
                    // about the bitmap's own centre before postTranslate moves it into place. A
                    // heading of 90 turns the radar 90 degrees the other way.
                    radarmatrix.reset();
                    radarmatrix.setRotate(0f - direction, radarpivotX, radarpivotY);
                    radarmatrix.postTranslate(radarlocationX, radarlocationY);


                    entitymatrix.reset();
                    // Entities are translated first and then rotated by the same angle about a
                    // point at the frame's horizontal centre and 80% of the way down, so they
                    // circle that point as the heading changes.
                    entitymatrix.setTranslate(entityLocationX, entityLocationY);
                    entitymatrix.postRotate(0f - direction,  scaledFramebody.getWidth() - (scaledFramebody.getWidth()*0.5f),  scaledFramebody.getHeight() - (scaledFramebody.getHeight()*0.2f));


                    entity2matrix.reset();
                    entity2matrix.setTranslate(entity2locationX, entity2locationY);
                    entity2matrix.postRotate(0f - direction,  scaledFramebody.getWidth() - (scaledFramebody.getWidth()*0.5f),  scaledFramebody.getHeight() - (scaledFramebody.getHeight()*0.2f));

                    // SCRAM falls in 1..9999. Each sound below matches with odds of 1 in 9999 per
                    // 20 ms tick, about once every 200 s on average.
                    SCRAM = Randomscream.nextInt(9999)+1;

                    if(Horrorsounds) {
//LOOP IN MEDIA TO PLAY SOUNDS
                        if (SCRAM==100 && drawEntity && !screamplayed) {
                            scream = MediaPlayer.create(getBaseContext(), R.raw.ghost_scream);
                            scream.start();
                        }

                        if (SCRAM==500 && drawEntity && !screamplayed) {
                            flyby = MediaPlayer.create(getBaseContext(), R.raw.ghost_flyby);
                            flyby.start();
                        }

                        if (SCRAM==1000 && drawEntity && !screamplayed) {
                            breath = MediaPlayer.create(getBaseContext(), R.raw.ghost_breath);
                            breath.start();
                        }

                        if (SCRAM==1799 && drawEntity && !screamplayed) {
                            mirror = MediaPlayer.create(getBaseContext(), R.raw.ghost_mirror);
                            mirror.start();
                        }

                        if (SCRAM==2500 && drawEntity && !screamplayed) {
                            MediaPlayer laughing = MediaPlayer.create(getBaseContext(), R.raw.ghost_laughing);
                            laughing.start();
                        }

                        if (SCRAM==3500 && drawEntity && !screamplayed) {
                            MediaPlayer laughing2 = MediaPlayer.create(getBaseContext(), R.raw.ghost_laughing2);
                            laughing2.start();
                        }

                        if (SCRAM==5000 && drawEntity && !screamplayed) {
                            MediaPlayer moan = MediaPlayer.create(getBaseContext(), R.raw.ghost_moan);
                            moan.start();
                        }

                        if (SCRAM==5700 && drawEntity && !screamplayed) {
                            MediaPlayer moan2 = MediaPlayer.create(getBaseContext(), R.raw.ghost_moan2);
                            moan2.start();
                        }

                        if (SCRAM==6100 && drawEntity && !screamplayed) {
                            MediaPlayer no = MediaPlayer.create(getBaseContext(), R.raw.ghost_no);
                            no.start();
                        }

                        if (SCRAM==7000 && drawEntity && !screamplayed) {
                            MediaPlayer presence = MediaPlayer.create(getBaseContext(), R.raw.ghost_presence);
                            presence.start();
                        }

                        if (SCRAM==8000 && drawEntity && !screamplayed) {
                            MediaPlayer screams = MediaPlayer.create(getBaseContext(), R.raw.ghost_screams);
                            screams.start();
                        }

                        if (SCRAM==9000 && drawEntity && !screamplayed) {
                            MediaPlayer supernatural = MediaPlayer.create(getBaseContext(), R.raw.ghost_supernatural);
                            supernatural.start();
                        }

                    }

                    // Starts the looping ambience; Musicstarted then keeps later ticks from
                    // creating another player.
                    if(Music && !Musicstarted) {

                        ambient = MediaPlayer.create(getBaseContext(), R.raw.ghost_ambience);
                        ambient.setLooping(true);

                        ambient.start();
                        if (ambient.isPlaying()) {
                            Musicstarted = true;
                        }

                    }
                    // Turning music off from the menu takes effect on the next tick, which stops
                    // and releases the player.
                    if(!Music && Musicstarted) {
                        ambient.pause();
                        ambient.stop();
                        ambient.release();
                        Musicstarted = false;
                    }

//SHOW SECOND ENTITY ON STRONG FIELD
                    if(magneticfield > magneticbaseline+(magneticbaseline * 0.3f)) {
                        draw2Entity = true;
                    }
                    else if(magneticfield < magneticbaseline+(magneticbaseline * 0.3f)) {
                        draw2Entity = false;
                    }
//*****ACTIVITY LED BASED ON ENTITY PRESENCE ON RADAR***
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (drawEntity == false) {
                                activityled.setBackgroundResource(R.drawable.led_inactive3);
                            }
                            if (drawEntity == true) {
                                activityled.setBackgroundResource(R.drawable.led_active3);
                            }

                        }
                    });

                    // The 20 ms sleep sets the tick rate. An interrupt only ends the current
                    // sleep, and the loop continues while oktoLogic is true.
                    Thread.sleep(20);

                } catch (InterruptedException e) {
                }

            }
        }

        /**
         * Stops the loop and waits for it before releasing the ambient player, so the logic thread
         * cannot touch the player after it is released.
         */
        public void pause() {
            oktoLogic = false;
            while (true) {
                try {
                    CalculationThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
            if(Musicstarted) {
                ambient.pause();
                ambient.stop();
                ambient.release();
            }

            Musicstarted = false;

            CalculationThread = null;


        }

        public void exit() {finish();}

        /**
         * Creates a fresh thread on each resume, since a finished Java thread cannot be started
         * again.
         */
        public void resume() {
            oktoLogic = true;
            CalculationThread = new Thread(this);
            CalculationThread.start();
        }

    }

    /**
     * Music and ghost sounds default to on and EMGC defaults to off when nothing is stored yet.
     */
    private void loadPrefs(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Music = sp.getBoolean("music", true);
        Horrorsounds = sp.getBoolean("ghostsounds", true);
        EMGC = sp.getBoolean("EMGC", false);
    }

    /**
     * commit writes synchronously, so the value is stored before the calling handler goes on.
     */
    private void savePrefs(String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
}
