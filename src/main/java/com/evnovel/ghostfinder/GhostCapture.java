package com.evnovel.ghostfinder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * This single activity shows the camera preview and adds a random ghost and a watermark to each
 * shot. It saves the result under DCIM/TRS_GHOST_CAPTURE and shows a thumbnail.
 */
public class GhostCapture extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	
	private RelativeLayout layout;//main layout for app
	private Camera camera = null;//Camera Object
	private SurfaceView cameraSurfaceView = null;//displays the camera data on screen
	private SurfaceHolder cameraSurfaceHolder = null;// used to control surface
	private boolean previewing = false;//used to control Camera Preview surface state
	private boolean AFavailable = false;//autofocus available false by default for Feedback
	private boolean FullImage = false;//Is Captured Image shown? false by default
	private int GhostID = 0;//used in random ghost generation

	private int width = 1;//width of Screen
	private int height = 1;//height of Screen

	private Button CaptureButton = null; // Capture button
	private ImageView CameraOverlay = null; // Camera Overlay
	private ImageView CapturedImage = null;//Last Captured Image
	private ImageView CapturedImageFull = null;//Full Captured Image
	private ImageView GhostFolder = null;//Folder Image Button
	private Drawable GhostImage = null;//Ghost Drawable
	private Drawable WaterMark = null;//Logo WaterMark Drawable
	
	
	private RelativeLayout.LayoutParams paramsCameraSurface;//Main surface
	private RelativeLayout.LayoutParams paramsCamOverlay;//Camera Overlays
	private RelativeLayout.LayoutParams paramsCameraButton;//Capture Button Layout Params 
	private RelativeLayout.LayoutParams paramsCapturedImage;//Image Thumbnail Layout Params
	private RelativeLayout.LayoutParams paramsCapturedImageFull;//Full Image Layout Params
	private RelativeLayout.LayoutParams paramsGhostFolder;//Ghost Folder Button Layout Params
	
	
	Matrix matrix;//Used for all matix bitmap manipulation
	Bitmap FullIMG;//Used to display full screen image
	Random RandomGhostID;//get random number for ghost selection
	Random GhostXY;//get random coordinates for ghost placement on image


	//pictureCallback functions for Shutter,Raw,Jpeg
	Camera.ShutterCallback cameraShutterCallback;
	Camera.PictureCallback cameraPictureCallbackRaw;
	Camera.PictureCallback cameraPictureCallbackJpeg;

	//Image Naming
	String CapturedImageName = null;
	/**
	 * setThumbnail rebuilds this path after every save.
	 */
	String mCurrentPhotoPath = Environment.getExternalStorageDirectory() + "/DCIM/TRS_GHOST_CAPTURE/" +CapturedImageName ;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Portrait is locked because both the preview orientation and the capture rotation assume
		// a 90 degree turn.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);


		// Window features have to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		
		
		/**This is our main Layout for the whole application. It holds
		 * all views that need to be displayed on the screen.
		 */
		layout = new RelativeLayout(this);
		paramsCameraSurface = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsCamOverlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The thumbnail is a square 30% of the screen width; for a width of 720 that is 216
		// pixels.
		paramsCapturedImage = new RelativeLayout.LayoutParams((int)(width*0.3f),(int)(width*0.3f));
		paramsCapturedImageFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(height*0.6f));
		paramsGhostFolder = new RelativeLayout.LayoutParams((int)(width*0.25f),(int)(width*0.25f));
		paramsCameraButton = new RelativeLayout.LayoutParams((int)(width*0.15f),(int)(width*0.15f));
		
		paramsCameraButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsCameraButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsCameraButton.bottomMargin = (int) (height*0.05f);
		
		paramsCapturedImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsCapturedImage.bottomMargin = (int) (height*0.03f);
		paramsCapturedImage.leftMargin = (int) (height*0.03f);
		
		paramsCapturedImageFull.topMargin = (int) (height*0.1f);
		
		paramsGhostFolder.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsGhostFolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsGhostFolder.bottomMargin = (int) (height*0.05f);
		paramsGhostFolder.rightMargin = (int) (height*0.05f);

		CaptureButton = new Button (this);
		CaptureButton.setBackgroundResource(R.drawable.camera_button);
		CaptureButton.setId(1);
		
		CameraOverlay = new ImageView(this);
		CameraOverlay.setBackgroundResource(R.drawable.cam_overlayb);
		CameraOverlay.setId(2);
		
		CapturedImage = new ImageView(this);
		CapturedImage.setId(3);
		

		CapturedImageFull = new ImageView(this);
		CapturedImageFull.setId(4);

		GhostFolder = new ImageView(this);
		GhostFolder.setBackgroundResource(R.drawable.ghost_folder);
		
		/**Create new SurfaceView, set its size  & add it to 
		 * the layout 
		 */
		cameraSurfaceView = new SurfaceView(this);
		cameraSurfaceView.setId(4);
		// Children of a RelativeLayout stack in the order they are added, so the camera surface
		// goes first and stays beneath the overlay and buttons.
		layout.addView(cameraSurfaceView, paramsCameraSurface);
		layout.addView(CameraOverlay, paramsCamOverlay);
		layout.addView(CaptureButton, paramsCameraButton);   
		layout.addView(GhostFolder, paramsGhostFolder);
		layout.addView(CapturedImage, paramsCapturedImage);
		layout.addView(CapturedImageFull , paramsCapturedImageFull);
		// The full image view stays hidden until the thumbnail is tapped.
		CapturedImageFull.setVisibility(View.INVISIBLE);//hide till needed
		
		
		setContentView(layout);

		/**Get the Surface Holder. Surface Holder is used to 
		 * control our SurfaceView. 
		 */
		matrix = new Matrix();
		cameraSurfaceHolder = cameraSurfaceView.getHolder();
		/**Our own class implements SurfaceHolder.Callback, (as
		 * you can see in this Activities definition), so it
		 * receives the surface callbacks.
		 */
		cameraSurfaceHolder.addCallback(this);
		/**Deprecated setting, needed on older devices.
		 * Specifies that the Surface shall be pushed-buffers.
		 */
		cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		/**Enables use of the neccessary click-listeners for all necessary buttons. 
		 * Makes em react on clicks.
		 */
		CaptureButton.setOnClickListener(this);

		CapturedImage.setOnClickListener(this);
		CapturedImageFull.setOnClickListener(this);
		GhostFolder.setOnClickListener(this);
		/**Implements shutterCallback. Called when the 
		 * shutter of the camera fires. Nothing is done here.
		 */
		cameraShutterCallback = new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					//Decoration ONLY HEHE
				}
		};
		/**Implements pictureCallbackRaw. Called when raw image data is available. Unused is fine
		 */
		cameraPictureCallbackRaw = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					//Decoration ONLY HEHE
				}
		};
		
		/**Implements pictureCallbackJpeg. Called when jpeg 
		 * image data is available. Adds a ghost and a watermark,
		 * stores the image and updates the thumbnail.
		 */
		
		cameraPictureCallbackJpeg = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] Data, Camera camera) {
				
				/**Unset the image in the ImageView, then decode 
				 * the jpeg bytes into a bitmap.
				 */
				CapturedImage.setImageURI(null);
				Bitmap cameraImage = BitmapFactory.decodeByteArray(Data, 0, Data.length);
				
				/**
				 * Resize the image bitmap to 1024, however, maintain aspectRatio
				 */
				float CamImageWidth = cameraImage.getWidth();
				float CamImageHeight = cameraImage.getHeight();
				// The height keeps the camera aspect ratio at a width of 1024; for example, a
				// 2592x1944 capture gives 1944/2592*1024 = 768.
				float floatingHeight = (CamImageHeight/CamImageWidth)*1024;
				int aspectratioHeight = (int )floatingHeight;
				Bitmap scaledImage = Bitmap.createScaledBitmap(cameraImage, 1024, aspectratioHeight,false);
				
				// The image is turned 90 degrees about its centre to match the portrait lock, so a
				// 1024x768 scaled image comes out 768x1024.
				matrix.setRotate(90, scaledImage.getWidth() * 0.5f, scaledImage.getHeight() * 0.5f);
				Bitmap rotatedImage = Bitmap.createBitmap(scaledImage, 0, 0, 1024, aspectratioHeight, matrix, false);
				// The target bitmap takes the rotated size, and RGB_565 stores no alpha, so the
				// ghost and watermark are painted onto an opaque photo.
				Bitmap newImage = Bitmap.createBitmap(rotatedImage.getWidth(), rotatedImage.getHeight(), Bitmap.Config.RGB_565);
				
				Canvas canvas = new Canvas(newImage);
				canvas.drawBitmap(rotatedImage,0,0,null);
				
				
				getMeAGhost();
				
				
				GhostXY = new Random();
				// GhostX falls in 1..width-10 and GhostY in 1..height-10, in photo pixels; for a
				// photo 768 wide that is 1..758.
				int GhostX = GhostXY.nextInt(newImage.getWidth()- 10) +1;
				int GhostY = GhostXY.nextInt(newImage.getHeight() -10) + 1;
				
				// The ghost is drawn at its intrinsic minimum size, with its top left corner at
				// the random point.
				GhostImage.setBounds(GhostX, GhostY, GhostX + GhostImage.getMinimumWidth(),GhostY + GhostImage.getMinimumHeight());
				GhostImage.draw(canvas);
				

				WaterMark = getResources().getDrawable(R.drawable.gff);
				// The watermark sits flush with the right edge, 10 pixels below the top.
				WaterMark.setBounds((rotatedImage.getWidth()-WaterMark.getMinimumWidth()), 10, rotatedImage.getWidth() , WaterMark.getMinimumHeight()+10);
				WaterMark.draw(canvas);
				
				/**
				 * Create the storage path where images will be kept if not already present
				 */
				File storagePath = new File(Environment.getExternalStorageDirectory() + "/DCIM/TRS_GHOST_CAPTURE");
				// mkdirs does nothing when the folder already exists, and its result is ignored.
				storagePath.mkdirs();
				/**
				 * Set the captured image name as Time in millis,
				 */
				CapturedImageName = Long.toString(System.currentTimeMillis());
				
				/**
				 * Create the image with storage path as root and time as name
				 */
				File myImage = new File (storagePath, CapturedImageName +  ".jpg");

				
				try {
					FileOutputStream out = new FileOutputStream(myImage);
					// JPEG quality 80 on a 0..100 scale.
					newImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
					out.close();

				} catch (FileNotFoundException e) {
					// Save failures are only logged, and the callback still restores the button
					// and the preview.
					Log.d("In Saving File", "" + e);
				} catch (IOException e) {
					Log.d("In Saving File", "" + e);
				}
				
				/**
				 * Free bitmap memory
				 */
				cameraImage.recycle();
				scaledImage.recycle();
				rotatedImage.recycle();
				matrix.reset();
				newImage.recycle();
				// The field is cleared so each capture draws with a fresh pick from getMeAGhost.
				GhostImage  = null;
				// The capture button's listener was removed when the shot started, so putting it
				// back here is what lets the next picture be taken once this one is saved.
				CaptureButton.setOnClickListener(GhostCapture.this);
				// The preview stops after takePicture, so it has to be restarted here before the
				// user can frame the next shot.
				camera.startPreview();
				// This has to run after the file is written, because it builds mCurrentPhotoPath
				// from the CapturedImageName set just above.
				setThumbnail();

			}
		};

	}
	
	/**
	 * This loads a randomly chosen ghost drawable into GhostImage for the next composite.
	 */
	private void getMeAGhost() {
		RandomGhostID = new Random();
		// GhostID always lands in 1..14, because nextInt(14) returns 0..13.
		GhostID = RandomGhostID.nextInt(14) + 1;				
		switch (GhostID) {
		 case 0:
         	GhostImage  = null;
         	break;
		 case 1:
         	GhostImage  = getResources().getDrawable(R.drawable.ghost1);
         	break;
		 case 2:
			GhostImage  = getResources().getDrawable(R.drawable.ghost2);
			break;
		 case 3:
			GhostImage  = getResources().getDrawable(R.drawable.ghost3);
			break;
		 case 4:
			GhostImage  = getResources().getDrawable(R.drawable.ghost4);
			break;
		 case 5:
			GhostImage  = getResources().getDrawable(R.drawable.ghost5);
			break;
		 case 6:
			GhostImage  = getResources().getDrawable(R.drawable.ghost6);
			break;				
		 case 7:
			GhostImage  = getResources().getDrawable(R.drawable.ghost7);
			break;
		 case 8:
			GhostImage  = getResources().getDrawable(R.drawable.ghost8);
			break;
		 case 9:
			GhostImage  = getResources().getDrawable(R.drawable.ghost9);
			break;
		 case 10:
			GhostImage  = getResources().getDrawable(R.drawable.ghost10);
			break;
		 case 11:
			GhostImage  = getResources().getDrawable(R.drawable.ghost11);
			break;				
		 case 12:
			GhostImage  = getResources().getDrawable(R.drawable.ghost12);
			break;
		 case 13:
			GhostImage  = getResources().getDrawable(R.drawable.ghost13);
			break;
		 case 14:
			GhostImage  = getResources().getDrawable(R.drawable.ghost14);
			break;
		 default:
		    break;
		 
		}
	
		
	}

	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	protected void onPause() {
		super.onPause();
		
	
	}
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		/**Opens and locks a camera. The 
		 * default camera will be used.
		 */
		try{
		// If the camera cannot be opened, camera stays null and the user only sees a toast; the
		// other surface callbacks and the capture button then leave the camera alone.
		camera = Camera.open();
		} catch(RuntimeException re) {
			Toast.makeText(getApplicationContext(), "Camera Error Deteced. Please try again later. If problem is consistent Contact Report this problem to support@ghostapp.example." , Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width,int height) {
		if (camera == null) {
			return;
		}
		/**Only true if Preview currently is visible on 
		 * the screen. This feature is overkill, but it 
		 * don't hurt so we keep it.
		 */
		if (previewing) {
			/**Stops the preview, unnecessary in some
			 * conditions.
			 */
			
			camera.stopPreview();
			previewing = false;
		}

		try {
			Camera.Parameters parameters = camera.getParameters();

			if (this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
			if (this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				// This flag decides whether onClick asks for autofocus before the shot.
				AFavailable = true;
			}
			// Every parameter change above takes effect only through this single setParameters
			// call.
			camera.setParameters(parameters);

			/**Rotate the preview 90 degrees to match
			 * the portrait layout.
			 */
			camera.setDisplayOrientation(90);
			/**Pipe camera preview data to our SurfaceView 
			 * through a SurfaceHolder.
			 */
			camera.setPreviewDisplay(cameraSurfaceHolder);
			/**Start the camera preview! Camera image
			 * should now be visible on screen through our SurfaceView
			 */
			camera.startPreview();
			/**Set previewing boolan to true!
			 */
			previewing = true;

		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		
		// The camera is released whenever the surface goes away, and surfaceCreated opens it
		// again.
		camera.release();
		
		camera = null;
		
		previewing = false;
	}

	@Override
	public void onClick(View v) {
		// One listener serves every view, and isPressed tells them apart; the checks are separate
		// ifs, not else-ifs.
		if (CaptureButton.isPressed() && camera != null) {
			// The listener is dropped so repeated taps cannot call takePicture again while a
			// capture is still pending.
			CaptureButton.setOnClickListener(null);
			if(AFavailable) {
				camera.autoFocus(null);
			}
			camera.takePicture(cameraShutterCallback,cameraPictureCallbackRaw, cameraPictureCallbackJpeg);
		
		}
		// FullImage switches between the thumbnail and the full view, so a tap on one only acts
		// while that one is showing.
		if (CapturedImage.isPressed() && FullImage == false){
			CapturedImage.setVisibility(View.INVISIBLE);
			CapturedImageFull.setVisibility(View.VISIBLE);

			// mCurrentPhotoPath points at the last file saved by the jpeg callback.
			FullIMG =  BitmapFactory.decodeFile(mCurrentPhotoPath) ;
			CapturedImageFull.setImageBitmap(FullIMG);
			
			FullImage = true;
		}
		if (CapturedImageFull.isPressed() && FullImage == true) {
			CapturedImageFull.setVisibility(View.INVISIBLE);
			// The view is cleared before the recycle below, so it never draws a recycled bitmap.
			CapturedImageFull.setImageBitmap(null);
			// no bitmap when no photo has been taken yet
			if (FullIMG != null) {
				FullIMG.recycle();
			}
			FullIMG = null;
			CapturedImage.setVisibility(View.VISIBLE);

			FullImage = false;
		}
		
		if(GhostFolder.isPressed() && CapturedImageName != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// This opens the last saved photo in whatever viewer handles image intents.
			intent.setDataAndType(Uri.fromFile(new File(mCurrentPhotoPath)), "image/jpg");
			startActivity(intent);
		}
	}
	

	/**
	 * This decodes the last saved photo at reduced size and shows it in the thumbnail view.
	 */
	private void setThumbnail() {
		// Get the dimensions of the View
		int targetW = CapturedImage.getWidth();
		int targetH = CapturedImage.getHeight();
		mCurrentPhotoPath = Environment.getExternalStorageDirectory() + "/DCIM/TRS_GHOST_CAPTURE/" + CapturedImageName +  ".jpg";

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With this flag set, the first decode only reads the photo size and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		CapturedImage.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions));
		 
	}
}
