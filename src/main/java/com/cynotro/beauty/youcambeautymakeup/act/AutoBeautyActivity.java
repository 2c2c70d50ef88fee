/*
 * Loads the image named by the "imagePath" extra and offers two ways to clean skin spots. Auto
 * mode runs OpenCV colour denoising over the whole image on a background task. Manual mode turns
 * each tap into a small blurred, circle-masked patch. Four lists (paths, points, patchBitmaps,
 * brushSizes) grow, shrink and clear together, and each change is handed to spotView.setPatches.
 * The done button applies the patches and saves what photoLayout shows. It then returns the saved
 * file's Uri as the result. onCreate must have filled imageMat before any later step runs.
 */
package com.cynotro.beauty.youcambeautymakeup.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.beauty.youcambeautymakeup.R;
import com.cynotro.beauty.youcambeautymakeup.Mylib.CircleView;
import com.cynotro.beauty.youcambeautymakeup.Mylib.ImageViewSpotSingleTap;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.AppInitializer;
import unnamed.ImageSaver;
import unnamed.DisplayScaleType;
import unnamed.FileConstants;

/**
 * The activity is its own listener for clicks, the before/after touch and spot taps, so every
 * control wired in onCreate routes back into onClick, onTouch or onSpotTap.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AutoBeautyActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener,
		ImageViewSpotSingleTap.OnSpotTapListener {
	private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Passed to setResult after a successful save, so the caller receives 300 rather than
	 * RESULT_OK.
	 */
	private int         resultCode        = 300;
	/**
	 * Becomes true after the first denoise finishes; later auto taps then return the cached
	 * denoisedBitmap without clearing edits or recomputing.
	 */
	private boolean     denoised          = false;
	/**
	 * Gate for the auto button: set on a tap and cleared by ResetBusyRunnable one second later, so
	 * taps inside that second start no second task.
	 */
	private boolean     busy              = false;
	/**
	 * Stays false until done is tapped; it is handed to spotView with every patch update.
	 */
	private boolean     applied           = false;
	/**
	 * onSpotTap adds patches only while this is true; auto mode sets it false.
	 */
	private boolean     manualMode        = false;
	ImageViewSpotSingleTap spotView;
	private RelativeLayout photoLayout;
	Bitmap       originalBitmap   = null;
	/**
	 * Index i of paths, points, patchBitmaps and brushSizes always describes the same patch; every
	 * add, remove and clear touches all four together.
	 */
	private ArrayList<Bitmap> patchBitmaps    = new ArrayList<>();
	/**
	 * Side length in pixels of the square each new patch is resized to; 0 until a size or manual
	 * mode is chosen.
	 */
	private int               brushSize       = 0;
	/**
	 * RGBA pixels of the loaded image; denoising overwrites it in place, so patches cut after auto
	 * mode come from denoised pixels.
	 */
	Mat imageMat;
	private ArrayList<Integer> brushSizes      = new ArrayList<>();
	private ArrayList<Point> points          = new ArrayList<>();
	/**
	 * Counts zoom taps; its parity picks the branch in onClick, and while it is 0 the manual tab
	 * resets the brush to 20.
	 */
	int toggleCount = 0;
	private ArrayList<Path>  paths           = new ArrayList<>();
	private Drawable zoomButtonDrawable;
	private int      activeColor;
	private int      deactiveColor;
	private PorterDuff.Mode filterMode;
	/**
	 * Brush size handed to spotView each time a denoise finishes.
	 */
	private int savedBrushSize = 0;
	ImageView       backButton;
	/**
	 * Starts as the very same object as originalBitmap and is replaced by a new bitmap once
	 * denoising runs.
	 */
	private Bitmap  denoisedBitmap  = null;
	private Bitmap  patchBitmap     = null;
	private Path    currentPath;
	private Point   currentPoint;
	Context context;
	private ProgressDialog progressDialog;
	private LinearLayout beforeAfterLayout;
	private RelativeLayout zoomLayout;
	private LinearLayout sizeContainer;
	private TextView blemishEditLabel;
	private TextView autoLabel;
	private TextView manualLabel;
	private ImageView doneButton;
	private ImageView zoomView;
	private ImageView undoButton;
	private LinearLayout brushSize10Layout;
	private LinearLayout brushSize15Layout;
	private LinearLayout brushSize20Layout;
	private LinearLayout brushSize25Layout;
	private CircleView   sizeCircle1;
	private CircleView   sizeCircle2;
	private CircleView   sizeCircle3;
	private CircleView   sizeCircle4;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_beauty);
		context = this;
		AppInitializer.init(context);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			// A missing extra, an unreadable file or a bitmap that fails to decode (decodeStream
			// returns null, so getHeight throws) all land in the catch block.
			FileInputStream in = new FileInputStream(new File(getIntent().getStringExtra("imagePath")));
			originalBitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Four-channel 8-bit matrix sized rows by columns to receive bitmapToMat's RGBA copy
			// of the bitmap.
			imageMat = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC4);
			Utils.bitmapToMat(originalBitmap, imageMat);
			denoisedBitmap = originalBitmap;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
			finish();
			// Returning here skips every view lookup, which would otherwise run against a
			// finishing activity with no image.
			return;
		}
		zoomButtonDrawable = getResources().getDrawable(R.drawable.zoom_btn_unpresed);
		activeColor = getResources().getColor(R.color.active);
		deactiveColor = getResources().getColor(R.color.deactive);
		filterMode = PorterDuff.Mode.MULTIPLY;
		sizeCircle1 = findViewById(R.id.sizeView1);
		sizeCircle2 = findViewById(R.id.sizeView2);
		backButton = findViewById(R.id.imageViback);
		sizeCircle3 = findViewById(R.id.sizeView3);
		sizeCircle4 = findViewById(R.id.sizeView4);
		// All four size circles start in the separator colour, so no size shows as selected.
		sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		photoLayout = findViewById(R.id.layout);
		spotView = findViewById(R.id.faceDetection);
		// The view is sized to the image's pixel dimensions before the fit-to-screen display type
		// is applied.
		ViewGroup.LayoutParams params = spotView.getLayoutParams();
		params.width = imageMat.cols();
		params.height = imageMat.rows();
		spotView.setLayoutParams(params);
		spotView.setBrushSize(brushSize);
		spotView.setOnTapListener(this);
		spotView.setDisplayType(DisplayScaleType.DisplayType.FIT_TO_SCREEN);
		spotView.setImageBitmap(denoisedBitmap);
		zoomLayout = findViewById(R.id.zoomLayout);
		sizeContainer = findViewById(R.id.sizeLayout);
		brushSize10Layout = findViewById(R.id.sizeLayou1);
		brushSize15Layout = findViewById(R.id.sizeLayou2);
		brushSize20Layout = findViewById(R.id.sizeLayou3);
		brushSize25Layout = findViewById(R.id.sizeLayou4);
		undoButton = findViewById(R.id.undoLayout);
		beforeAfterLayout = findViewById(R.id.beforeAfterLayout);
		// Holding this layout shows the original bitmap; see onTouch.
		beforeAfterLayout.setOnTouchListener(this);
		doneButton = findViewById(R.id.blemishDone);
		doneButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		brushSize10Layout.setOnClickListener(this);
		brushSize15Layout.setOnClickListener(this);
		brushSize20Layout.setOnClickListener(this);
		brushSize25Layout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		autoLabel = findViewById(R.id.txtAuto);
		autoLabel.setOnClickListener(this);
		manualLabel = findViewById(R.id.txtManual);
		manualLabel.setOnClickListener(this);
		blemishEditLabel = findViewById(R.id.txt_blemishEdit);
		zoomView = findViewById(R.id.zoomView);
		zoomView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViback:
				onBackPressed();
				break;
			case R.id.blemishDone:
				// applied is set before setPatches so spotView receives the applied state before
				// applyPatches runs.
				applied = true;
				spotView.setPatches(applied,
						paths,
						points,
						patchBitmaps,
						brushSizes);
				spotView.applyPatches();

				// The drawing cache captures photoLayout as displayed, so the saved file is the
				// rendered view rather than imageMat.
				photoLayout.setDrawingCacheEnabled(true);
				ImageSaver saver = new ImageSaver();
				String res = saver.saveBitmap(context, FileConstants.OUTPUT_FOLDER, photoLayout.getDrawingCache());
				photoLayout.destroyDrawingCache();
				// A failed save leaves no file; the screen then stays open with no result.
				if (!new File(res).exists()) break;

				Intent data = new Intent();

				data.setData(Uri.fromFile(new File(res)));
				setResult(resultCode, data);
				finish();

				break;
			case R.id.txtAuto:
				autoLabel.setTextColor(activeColor);
				manualLabel.setTextColor(deactiveColor);
				zoomButtonDrawable.setColorFilter(deactiveColor, filterMode);
				// Hiding the zoom controls and clearing manualMode means taps on the image are
				// ignored in auto mode.
				zoomLayout.setVisibility(View.INVISIBLE);
				manualMode = false;
				// Example: taps at 0 ms and 300 ms start one task; a tap at 1200 ms starts
				// another, which returns the cached bitmap because denoised is then true.
				if (!busy) {
					busy = true;
					v.postDelayed(new ResetBusyRunnable(), 1000);
					new DenoiseTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[1]);
				}
				break;
			case R.id.txtManual:
				autoLabel.setTextColor(deactiveColor);
				manualLabel.setTextColor(activeColor);
				// Only before the first zoom tap does choosing manual reset the brush to 20;
				// afterwards the current size is kept.
				if (toggleCount == 0) {
					zoomButtonDrawable.setColorFilter(deactiveColor, filterMode);
					brushSize = 20;
				}
				spotView.setBrushSize(brushSize);
				zoomLayout.setVisibility(View.VISIBLE);
				manualMode = true;
				break;
			case R.id.undoLayout:
				undoLastPatch();
				break;
			case R.id.sizeLayou1:
				selectSize10();
				brushSize = 10;
				spotView.setBrushSize(brushSize);
				break;
			case R.id.sizeLayou2:
				selectSize15();
				brushSize = 15;
				spotView.setBrushSize(brushSize);
				break;
			case R.id.sizeLayou3:
				selectSize20();
				brushSize = 20;
				spotView.setBrushSize(brushSize);
				break;
			case R.id.sizeLayou4:
				selectSize25();
				brushSize = 25;
				spotView.setBrushSize(brushSize);
				break;
			case R.id.zoomView:
				// Both branches flip the draw mode between IMAGE and DRAW. An odd count hides the
				// size row and tints the zoom icon active, and an even count shows the row again.
				// Example: the first tap makes the count 1, so the row is hidden.
				toggleCount++;
				if (toggleCount % 2 == 0) {
					autoLabel.setTextColor(deactiveColor);
					manualLabel.setTextColor(activeColor);
					zoomButtonDrawable.setColorFilter(deactiveColor, filterMode);
					sizeContainer.setVisibility(View.VISIBLE);
					applyDrawMode((spotView.getDrawMode() == ImageViewSpotSingleTap.DrawMode.IMAGE
							? ImageViewSpotSingleTap.DrawMode.DRAW
							: ImageViewSpotSingleTap.DrawMode.IMAGE));

					manualMode = true;
				} else {
					autoLabel.setTextColor(deactiveColor);
					manualLabel.setTextColor(activeColor);
					zoomButtonDrawable.setColorFilter(activeColor, filterMode);
					sizeContainer.setVisibility(View.INVISIBLE);
					applyDrawMode((spotView.getDrawMode() == ImageViewSpotSingleTap.DrawMode.DRAW
							? ImageViewSpotSingleTap.DrawMode.IMAGE
							: ImageViewSpotSingleTap.DrawMode.DRAW));
					manualMode = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each selectSize method paints one circle in the app colour and the other three in the
	 * separator colour, then redraws them.
	 */
	private void selectSize25() {
		sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.app_color));
		invalidateSizeViews();
	}

	/**
	 * Changing a paint colour does not redraw a view by itself, so each circle is invalidated.
	 */
	private void invalidateSizeViews() {
		sizeCircle1.invalidate();
		sizeCircle2.invalidate();
		sizeCircle3.invalidate();
		sizeCircle4.invalidate();
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller gets the default RESULT_CANCELED.
		super.onBackPressed();
		finish();
	}

	private void selectSize20() {
		sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.app_color));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	private void selectSize15() {
		sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.app_color));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Id 0 is the only dialog built here; any other id yields null.
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading");
				progressDialog.setProgress(2);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(3);
				// The dialog cannot be cancelled by back or outside taps, so it stays up until
				// onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getVolumeControlStream();
				progressDialog.show();
				dialog = progressDialog;
				break;
			default:
				dialog = null;
		}

		return dialog;
	}

	private void selectSize10() {
		sizeCircle1.paint.setColor(getResources().getColor(R.color.app_color));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	/**
	 * Posted with View.postDelayed, so it runs on the UI thread and reopens the auto gate one
	 * second after the tap.
	 */
	class ResetBusyRunnable implements Runnable {
		@Override
		public void run() {
			busy = false;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
	 * pool thread.
	 */
	class DenoiseTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (denoised) {
				return denoisedBitmap;
			} else {
				// Recorded patches are dropped before the pixels they were cut from are replaced.
				clearEdits();
				// Denoises imageMat in place with filter strengths of 5 for luminance and colour
				// and 21-pixel template and search windows.
				Photo.fastNlMeansDenoisingColored(imageMat, imageMat,
						5.0f, 5.0f, 21, 21);
				// A new bitmap keeps originalBitmap untouched for the before/after view.
				denoisedBitmap = Bitmap.createBitmap(imageMat.cols(),
						imageMat.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(imageMat, denoisedBitmap);
				return denoisedBitmap;
			}
		}

		private void clearEdits() {
			paths.clear();
			points.clear();
			patchBitmaps.clear();
			brushSizes.clear();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			dismissDialog(0);
			progressDialog.dismiss();
			// Marking the work done here makes later auto taps take the cached branch.
			denoised = true;
			spotView.setImageBitmap(denoisedBitmap);
			spotView.setBrushSize(savedBrushSize);
		}
	}

	private void applyDrawMode(ImageViewSpotSingleTap.DrawMode drawMode) {
		spotView.setDrawMode(drawMode);
	}

	private void addPatch(float[] spot, float hf) {
		// Example: a tap at (2, 100) on a 640x480 image gives a box from x 0 to 6 and y 96 to 104,
		// a 6x8 rectangle. Away from edges the box is 8x8 around the tap.
		int w = imageMat.cols(), h = imageMat.rows();

		Rect rect = new Rect();
		int xPixl = (int) spot[0];
		int yPixl = (int) spot[1];

		currentPath = new Path();
		currentPath.reset();

		this.currentPoint = new Point();
		currentPoint.x = xPixl;
		currentPoint.y = yPixl;

		// The bounds are inclusive of w and h; a tap outside them records nothing in any of the
		// four lists.
		if (xPixl >= 0 && yPixl >= 0 && xPixl <= w && yPixl <= h) {
			points.add(currentPoint);

			int xlt = xPixl > 4 ? xPixl - 4 : 0;
			int ylt = yPixl > 4 ? yPixl - 4 : 0;
			int xrb = xPixl + 4 < w ? xPixl + 4 : w;
			int yrb = yPixl + 4 < h ? yPixl + 4 : h;
			rect.x = xlt;
			rect.y = ylt;
			rect.width = xrb - xlt;
			rect.height = yrb - ylt;
			currentPath.moveTo(xPixl, yPixl);
			paths.add(currentPath);
			Mat patch = imageMat.submat(rect);
			// The cut box is stretched to a brushSize square and then blurred with sigma 10 across
			// and 15 down; a zero kernel size lets OpenCV derive the kernel from the sigmas.
			Imgproc.resize(patch, patch, new Size(brushSize, brushSize));
			Imgproc.GaussianBlur(patch, patch, new Size(0, 0), 10, 15);
			patchBitmap = Bitmap.createBitmap(patch.cols(), patch.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(patch, patchBitmap);
			patch.release();
			patchBitmap = Bitmap.createScaledBitmap(patchBitmap, patchBitmap.getWidth(), patchBitmap.getHeight(), false);
			patchBitmap = makeCircularPatch(patchBitmap);
			// Appended after paths and points so all four lists stay the same length.
			brushSizes.add(brushSize);
			patchBitmaps.add(patchBitmap);
			// spotView receives the whole patch list on each tap, not just the new patch.
			spotView.setPatches(applied,
					paths,
					points,
					patchBitmaps,
					brushSizes);
		}
	}

	private void undoLastPatch() {
		// With no patches this does nothing; otherwise the last entry of each list goes, keeping
		// them aligned.
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			points.remove(points.size() - 1);
			patchBitmaps.remove(patchBitmaps.size() - 1);
			brushSizes.remove(brushSizes.size() - 1);
			spotView.setPatches(applied,
					paths,
					points,
					patchBitmaps,
					brushSizes);
		}
	}

	private Bitmap makeCircularPatch(Bitmap bitmap) {
		// The output starts fully transparent; a white circle is drawn as a mask, and SRC_IN then
		// keeps bitmap pixels only where that circle has alpha.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);

		// Example: for a 20x20 patch the circle is centred at (10.7, 10.7) with radius 10.1, since
		// width/2 uses integer division.
		canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f,
				bitmap.getHeight() / 2 + 0.7f,
				bitmap.getWidth() / 2 + 0.1f, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		paint.setFilterBitmap(false);
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public void onSpotTap(float[] spot, float hf) {
		// Taps outside manual mode are dropped.
		if (manualMode) {
			addPatch(spot, hf);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Down and move show the original and up restores the edited image; returning true keeps
		// the move and up events coming.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				spotView.showOriginal(true, originalBitmap);
				break;
			case MotionEvent.ACTION_UP:
				spotView.showOriginal(false, originalBitmap);
				break;
			case MotionEvent.ACTION_MOVE:
				spotView.showOriginal(true, originalBitmap);
				break;
		}

		return true;
	}

	static {
        // The native libraries load once, when the class is initialised and before onCreate builds
        // any Mat.
        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("people_det");
        } catch (Exception e){

        }
	}
}
