/*
 * Lets the user blur parts of a photo given by path: a blurred copy sits in a lower view and a
 * mask bitmap, first a copy of the original, sits on top, so finger strokes that clear mask pixels
 * reveal the blur beneath. In erase mode the lower view shows the sharp original instead, and
 * switching modes first flattens both visible layers into the mask, so strokes then undo blur.
 * Touches go to onTouch, which maps view coordinates into bitmap space and feeds startStroke,
 * continueStroke and endStroke, while the slider rebuilds the blurred copy. Done flattens the
 * lower layer and the mask, writes a PNG and returns its file URI, and every button may first show
 * an interstitial ad and run its action once that ad closes.
 */
package com.cynotro.beauty.youcambeautymakeup.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cynotro.beauty.youcambeautymakeup.R;
import com.cynotro.beauty.youcambeautymakeup.imageedit.ImageViewTouchAndDraw;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BlurUtils;
import unnamed.FileConstants;
import unnamed.ZoomImageView;

/**
 * Acts as its own touch listener for the overlay view and its own slider listener, so drawing and
 * blur strength both feed the same mask and bitmap fields.
 */
public class BeautyBlureditorActivity extends Activity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	private LinearLayout zoomLayout, eraserLayout, applyBlurLayout;

	private int activeColor, deactiveColor;

	private ImageView zoomIcon, eraseIcon, applyIcon;
	private String imagePath;
	private ZoomImageView blurImageView;
	private ZoomImageView overlayImageView;

	/**
	 * Result code sent back when the image was edited; unedited returns use RESULT_CANCELED
	 * instead.
	 */
	private int savedResultCode = 400;
	/**
	 * Set by any touch on the overlay and by the blur and erase buttons; it decides whether the
	 * done handler writes a new file and which result code returnResult uses.
	 */
	private Boolean resultChanged = false;


	/**
	 * Blur of originalBitmap at the slider's radius, shown under the mask in blur mode and rebuilt
	 * when the slider is released.
	 */
	private Bitmap blurredBitmap = null;
	/**
	 * Last touch point in view coordinates; continueStroke uses it as the curve's control point
	 * and to compute the segment's midpoint end.
	 */
	private float lastX;
	private float lastY;

	private final float defaultScale = 1.f;
	/**
	 * Configured in initDrawing to clear mask pixels wherever a stroke passes.
	 */
	private Paint maskPaint;

	private Path strokePath;
	/**
	 * Top layer being edited: it starts as a copy of the original and is replaced by the flattened
	 * view on each merging mode switch, and its transparent pixels let the lower view show
	 * through.
	 */
	private Bitmap maskBitmap = null;
	private SeekBar seekBar;
	/**
	 * Latest slider value, read only when the user releases the slider.
	 */
	private int blurProgress = 0;

	/** Mode constants */
	private int defaultMode = 1;
	ImageView backButton;

	private ImageView doneButton;

	/*
	 * blur mode = 1 erase mode = 2
	 */

	/** Original bitmap dimensions. */
	private int imageHeight = 0;
	private int imageWidth = 0;

	/**
	 * True only between initDrawing and the first showMode call, which then takes the non-merging
	 * branch.
	 */
	private boolean initialState = false;

	/**
	 * While true, touches pan and zoom both views together instead of drawing into the mask; zoom
	 * sets it, and apply and erase clear it.
	 */
	boolean isZoomed = false;

	/** Canvas of {@link #maskBitmap}. */
	private Canvas maskCanvas = null;

	/** Canvas of compositeBitmap */
	private Canvas compositeCanvas = null;

	/** Composite bitmap. */
	private Bitmap compositeBitmap = null;

	/** Original bitmap. */
	private Bitmap originalBitmap = null;

	/**
	 * Replaced by a new instance after each ad closes, with the ad unit chosen by the button that
	 * showed it.
	 */
	InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blur_editor);
		loadInterstitialAd1();

		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The Intent must carry a decodable image path, and its size fixes the size of every mask
		// and composite bitmap made later.
		this.imagePath = getIntent().getStringExtra("imagePath");
		originalBitmap = BitmapFactory.decodeFile(imagePath);
		imageWidth = originalBitmap.getWidth();
		imageHeight = originalBitmap.getHeight();

		backButton = findViewById(R.id.back1);

		zoomLayout = this.findViewById(R.id.blur_zoom);
		applyBlurLayout = this
				.findViewById(R.id.blur_apply_blur);
		eraserLayout = this.findViewById(R.id.blur_eraser);
		blurImageView = this.findViewById(R.id.blur_image);
		overlayImageView = this.findViewById(R.id.blur_image1);
		doneButton = findViewById(R.id.blur_done_btn);
		overlayImageView.setOnTouchListener(this);
		seekBar = findViewById(R.id.blur_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Progress is set while the default maximum still applies, then the range is capped at 70,
		// matching the starting blur radius used below.
		seekBar.setProgress(70);
		seekBar.setMax(70);
		seekBar.setVisibility(View.GONE);

		blurredBitmap = BlurUtils.blur(originalBitmap, 70, false);

		// initDrawing needs originalBitmap, blurredBitmap and the image size already set, because
		// it builds the mask and calls showMode.
		initDrawing();
		initViews();
		seekBar.setVisibility(View.VISIBLE);

		applyBlurLayout.setOnClickListener(new ApplyBlurListener());
		eraserLayout.setOnClickListener(new EraserClickListener());
		doneButton.setOnClickListener(new DoneClickListener());
		zoomLayout.setOnClickListener(new ZoomClickListener());
		backButton.setOnClickListener(new BackClickListener());

	}

	/**
	 * Each button handler follows one pattern: if an interstitial is ready, the action waits for
	 * the ad's close callback, which also loads the next ad; otherwise the action runs at once.
	 */
	class ApplyBlurListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd1();
						highlightApply();
						resultChanged = true;
						isZoomed = false;
						seekBar.setVisibility(View.VISIBLE);
						// Merges the visible layers into the mask, then shows the blurred base, so
						// later strokes reveal blur.
						showMode(1, 1);

					}
				});

				interstitialAd.show();

			} else {
				highlightApply();
				resultChanged = true;
				isZoomed = false;
				seekBar.setVisibility(View.VISIBLE);
				showMode(1, 1);
			}
		}
	}

	class EraserClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd3();

						highlightErase();
						isZoomed = false;
						resultChanged = true;
						// Flattens the current result into the mask over the sharp original, so
						// strokes now reveal unblurred pixels; the slider is hidden because it
						// only affects blur mode.
						showMode(1, 2);
						seekBar.setVisibility(View.GONE);

					}
				});

				interstitialAd.show();

			} else {
				highlightErase();
				isZoomed = false;
				resultChanged = true;
				showMode(1, 2);
				seekBar.setVisibility(View.GONE);
			}
		}
	}

	class DoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd2();

						seekBar.setVisibility(View.GONE);
						// Without edits, the incoming path is returned unchanged with a cancelled
						// result.
						if (resultChanged) {
							// The flattened image replaces the mask before it is written out.
							maskBitmap = composeBitmap();
							imagePath = saveBitmapToFile(maskBitmap);
						}
						returnResult(imagePath);

					}
				});

				interstitialAd.show();

			} else {
				seekBar.setVisibility(View.GONE);
				if (resultChanged) {
					maskBitmap = composeBitmap();
					imagePath = saveBitmapToFile(maskBitmap);
				}

				returnResult(imagePath);
			}

		}
	}

	class ZoomClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd4();

						Toast.makeText(getApplicationContext(),
								"Double Tap to Zoom", Toast.LENGTH_LONG).show();
						highlightZoom();
						seekBar.setVisibility(View.GONE);
						// Only sets the flag; onTouch then forwards events to the views' own
						// handling, which does the zooming.
						if (!isZoomed) {
							isZoomed = true;
						}

					}
				});

				interstitialAd.show();

			} else {
				Toast.makeText(getApplicationContext(), "Double Tap to Zoom",
						Toast.LENGTH_LONG).show();
				highlightZoom();
				seekBar.setVisibility(View.GONE);
				if (!isZoomed) {
					isZoomed = true;
				}
			}
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						// Load the next interstitial.
						super.onAdClosed();
						loadInterstitialAd5();

						// onBackPressed sets a cancelled result and finishes.
						onBackPressed();

					}
				});

				interstitialAd.show();

			} else {
				onBackPressed();
			}
		}
	}

	/**
	 * Tints the active tool icon and greys the other two; the colours and icons come from
	 * initViews, so these run only after it.
	 */
	private void highlightErase() {
		applyIcon.setColorFilter(deactiveColor);
		zoomIcon.setColorFilter(deactiveColor);
		eraseIcon.setColorFilter(activeColor);
	}

	private void highlightZoom() {
		applyIcon.setColorFilter(deactiveColor);
		zoomIcon.setColorFilter(activeColor);
		eraseIcon.setColorFilter(deactiveColor);
	}

	private void highlightApply() {
		applyIcon.setColorFilter(activeColor);
		zoomIcon.setColorFilter(deactiveColor);
		eraseIcon.setColorFilter(deactiveColor);
	}

	/**
	 * Runs after initDrawing in onCreate, before any button can trigger the highlight methods.
	 */
	private void initViews() {
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		zoomIcon = findViewById(R.id.img_blurZoom);
		applyIcon = findViewById(R.id.img_blurApply);
		eraseIcon = findViewById(R.id.img_blurErase);

	}

	/**
	 * Finishes only when a file exists at the given path; otherwise the activity stays open and no
	 * result is set.
	 */
	private void returnResult(String resultImageUri) {
		File finalFile = new File(resultImageUri);
		if (finalFile.exists()) {
			Uri resultUri = Uri.fromFile(finalFile);
			Intent resultIntent = new Intent();
			resultIntent.setData(resultUri);
			if (resultChanged) {
				setResult(savedResultCode, resultIntent);
			} else {
				setResult(Activity.RESULT_CANCELED, resultIntent);
			}
			resultChanged = false;
			finish();
		}
	}

	/**
	 * Flattens base then top into compositeBitmap and copies that into a fresh mask at the
	 * original image size. The composite is drawn before the old mask is recycled, which matters
	 * because topBitmap can be the mask itself, since the overlay view displays it.
	 */
	protected void mergeBitmaps(Bitmap baseBitmap, Bitmap topBitmap) {
		if (compositeBitmap != null) {
			compositeBitmap.recycle();
			compositeBitmap = null;

		}

		compositeBitmap = Bitmap
				.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		compositeCanvas = new Canvas();
		compositeCanvas.setBitmap(compositeBitmap);

		compositeCanvas.drawBitmap(baseBitmap, 0, 0, null);
		compositeCanvas.drawBitmap(topBitmap, 0, 0, null);

		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
			maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);
		}

		// maskCanvas is rebuilt on the new bitmap so strokes draw into the fresh mask; the old
		// matrix is lost, but onTouch sets one before each drawing touch.
		maskCanvas = new Canvas();
		maskCanvas.setBitmap(maskBitmap);
		maskCanvas.drawBitmap(compositeBitmap, 0, 0, null);

	}

	/**
	 * Copies the nine matrix entries in row-major order so single entries can be read with Matrix
	 * index constants.
	 */
	public static float[] getMatrixValues(Matrix matrix) {

		float[] values = new float[9];

		matrix.getValues(values);

		return values;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch counts as an edit, even in zoom mode.
		resultChanged = true;
		boolean handled = true;

		ImageViewTouchAndDraw view = (ImageViewTouchAndDraw) v;

		// Both views get the same event so they pan and zoom together and stay aligned.
		if (isZoomed) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
			blurImageView.setScaleType(ImageView.ScaleType.MATRIX);
			handled = false;

			try {
				((ImageViewTouchAndDraw) blurImageView)
						.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);

				((ImageViewTouchAndDraw) overlayImageView)
						.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
				blurImageView.onTouchEvent(event);
				handled = view.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
			}
		} else {
			// Builds a view-to-bitmap mapping from the translation and inverted scale of the
			// overlay's image matrix. Example: scale 2 and translation (100, 50) send a touch at
			// (300, 250) to (200, 200), then to bitmap pixel (100, 100).
			Matrix matrix = new Matrix();
			/* The final concatenated matrix for the touchable image view */
			Matrix imageMatrix = new Matrix(view.getImageMatrix());
			matrix.reset();
			float matrixValues[] = getMatrixValues(imageMatrix);
			imageMatrix.invert(imageMatrix);
			float invertedValues[] = getMatrixValues(imageMatrix);

			matrix.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
			matrix.postScale(invertedValues[Matrix.MSCALE_X],
					invertedValues[Matrix.MSCALE_Y]);
			maskCanvas.setMatrix(matrix);

			// getAction is not masked, so secondary-pointer events fall to default and draw
			// nothing.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(event.getX(), event.getY());
				break;
			default:
				break;
			}

			// Setting the mask again refreshes the overlay so the stroke shows at once.
			view.setImageBitmap(maskBitmap);
		}
		return handled;
	}

	/**
	 * Updates the views for the given mode. A non-zero first argument merges
	 * the currently shown layers into the mask before switching.
	 */
	public void showMode(int animate, int mode) {

		// The first call comes from initDrawing, when the mask is still a plain copy of the
		// original, so there is nothing to merge.
		if (initialState) {
			initialState = false;

			switch (mode) {
			case 1: // Blur mode.

				blurImageView.showBitmap(blurredBitmap, true, null);
				overlayImageView.showBitmap(maskBitmap, true, null);

				break;

			case 2: // Erase mode.

				blurImageView.showBitmap(originalBitmap, true, null);
				overlayImageView.showBitmap(maskBitmap, true, null);

				break;
			}

		} else {
			if (animate != 0) {
				// Both views must be showing BitmapDrawables here, or these casts throw.
				Bitmap baseBitmap = ((BitmapDrawable) blurImageView.getDrawable())
						.getBitmap();
				Bitmap topBitmap = ((BitmapDrawable) overlayImageView.getDrawable())
						.getBitmap();
				mergeBitmaps(baseBitmap, topBitmap); // Create the composite
			}

			switch (mode) {
			case 1: // Blur mode.

				blurImageView.setImageBitmap(blurredBitmap);
				overlayImageView.setImageBitmap(maskBitmap);
				overlayImageView.setOnTouchListener(this);

				break;

			case 2: // Erase mode.

				blurImageView.setImageBitmap(originalBitmap);
				overlayImageView.setImageBitmap(maskBitmap);
				overlayImageView.setOnTouchListener(this);

				break;

			}
		}
	}

	/** Initialises the drawing Paint and Path objects */
	public void initDrawing() {

		// Alpha 0 with DST_IN multiplies the mask's alpha by zero wherever the stroke covers,
		// turning those pixels transparent. The radius-15 blur filter softens the edges so cleared
		// areas fade in, and because the mask canvas carries the view-to-bitmap matrix, the 55
		// stroke width is in view units.
		this.maskPaint = new Paint();

		this.maskPaint.setAlpha(0);
		this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		this.maskPaint.setAntiAlias(true);
		this.maskPaint.setStyle(Paint.Style.STROKE);
		this.maskPaint.setStrokeWidth(55.0f);
		this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
		this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
		this.maskPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		this.maskPaint.setFilterBitmap(false);

		this.strokePath = new Path();

		// The mask starts as an opaque copy of the original, so at first the screen shows the
		// unedited photo over the blur.
		maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas();
		maskCanvas.setBitmap(maskBitmap);
		maskCanvas.drawBitmap(originalBitmap, 0, 0, null);

		this.initialState = true;
		showMode(0, this.defaultMode);
	}

	/**
	 * User has touched the screen; reset the path and set the last points to
	 * current position.
	 */
	private void startStroke(float x, float y) {
		strokePath.reset();
		strokePath.moveTo(x, y);
		lastX = x;
		lastY = y;
		// Width is restored to 55 at the start of each stroke.
		maskPaint.setStrokeWidth(55.0f);
	}

	/** Touch has moved, so update the path and erase it from the mask layer */
	private void continueStroke(float x, float y) {
		// Moves under one pixel on both axes are skipped. Each segment is a quadratic curve from
		// the previous midpoint, bent by the last point, to the midpoint between last and current;
		// for example, last (10,10) and current (20,30) give control (10,10) and end (15,20). The
		// segment is drawn at once and the path restarted at that midpoint, so the mask updates
		// while moving and segments join smoothly.
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 1 || dy >= 1) {
			strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			maskCanvas.drawPath(strokePath, maskPaint);
			strokePath.reset();
			strokePath.moveTo((x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}

	}

	/** User has lifted finger from the screen. Reset the path */
	private void endStroke() {
		strokePath.reset();
	}

	/**
	 * Flattens the base the lower view currently shows (blurred or original, by mode) with the
	 * mask on top, at the original image size.
	 */
	private Bitmap composeBitmap() {
		Bitmap composite = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap baseBitmap = ((BitmapDrawable) blurImageView.getDrawable())
				.getBitmap();

		Canvas canvas = new Canvas();
		canvas.setBitmap(composite);
		canvas.drawBitmap(baseBitmap, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, null);
		return composite;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the four large bitmaps; each check skips any already cleared or recycled.
		if (this.maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
			System.gc();
		}
		if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
			compositeBitmap.recycle();
			compositeBitmap = null;
			System.gc();
		}
		if (this.blurredBitmap != null && !blurredBitmap.isRecycled()) {
			blurredBitmap.recycle();
			blurredBitmap = null;
			System.gc();
		}
		if (this.originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Writes the bitmap as a lossless PNG, then asks the media scanner to index it, and returns
	 * the path stored in imagePath.
	 */
	public String saveBitmapToFile(Bitmap bitmap) {
		// create a File object for the parent directory
		String folderToSave = FileConstants.saveFolder;
		// The folder string is joined to the file name with no separator, so it must end with one.
		File saveDirectory = new File(folderToSave);
		// have the object build the directory structure, if needed.
		saveDirectory.mkdirs();
		try {
			// Always the same temp.png in the save folder, which overwrites the previous result.
			// The path is stored and returned even if writing fails; the failed file is then
			// deleted, so returnResult delivers nothing.
			this.imagePath = folderToSave + "temp.png";

			File f = new File(this.imagePath);
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			} else {
				f.createNewFile();
			}
			FileOutputStream fo = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fo);

			try {
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
					throw new IOException("Could not write " + f);
				}
				bos.flush();
			} catch (NullPointerException e) {
			} finally {
				bos.close();
			}
			// ScanCompletedListener ignores the scan result.
			MediaScannerConnection.scanFile(this,
					new String[] { f.toString() }, null,
					new ScanCompletedListener());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			new File(imagePath).delete();
		} catch (IOException e1) {
			e1.printStackTrace();
			new File(imagePath).delete();
		}
		return imagePath;
	}

	class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
		@Override
	    public void onScanCompleted(String path, Uri uri) {
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only stored; the costly re-blur waits until the slider is released.
		blurProgress = progress;

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A zero position is raised to 1 so the blur never gets radius 0; releasing at 0 blurs
		// with radius 1.
		if (blurProgress == 0) {
			blurProgress = 1;
		}
		blurredBitmap = BlurUtils.blur(originalBitmap, blurProgress, false);
		// Merges the current layers before showing the new blur, so earlier strokes stay in the
		// mask.
		showMode(1, 1);

	}

	/**
	 * Each loader replaces interstitialAd with a fresh instance and starts loading; the five
	 * differ only in the ad unit string resource.
	 */
	private void loadInterstitialAd1() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full1));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAd2() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full2));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAd3() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full3));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAd4() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full4));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAd5() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full5));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

}
