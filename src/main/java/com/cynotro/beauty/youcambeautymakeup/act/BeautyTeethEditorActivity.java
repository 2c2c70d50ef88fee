/*
 * Lets the user brush a teeth-whitening filter onto a photo loaded from the path in the launching
 * intent, then returns the edited file. The photo is shown as two stacked views. topImage holds a
 * source image, either the filtered copy or the original. drawImage holds resultBitmap, an
 * editable layer that brush strokes make transparent through a DST_IN paint with zero alpha.
 * Switching between apply and erase first flattens both views into a new resultBitmap, then puts
 * the processed or original image under it, so later strokes reveal that source. Each button first
 * shows an interstitial ad when one is loaded and runs its action when the ad closes.
 */
package com.cynotro.beauty.youcambeautymakeup.act;

import android.app.Activity;
import android.content.Context;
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

import unnamed.FileConstants;
import unnamed.FilterFactory;
import unnamed.FilterProcessor;
import unnamed.TouchImageViewBase;

/**
 * Registered as the touch listener of drawImage, so every touch on the drawing layer comes through
 * onTouch.
 */
public class BeautyTeethEditorActivity extends Activity implements View.OnTouchListener {

    ImageView backButton;
    private ImageView doneButton;
    /**
     * Filtered copy of originalBitmap from whitenTeeth; null means the filter failed and the
     * activity finishes at once.
     */
    private Bitmap processedBitmap = null;
    protected float lastX;
    protected float lastY;
    protected final float defaultScale = 1.0f;
    private Paint brushPaint;
    protected Path strokePath;
    private Canvas drawCanvas;
    /**
     * Static, so it is not tied to one instance; here it is only recycled and cleared in
     * onDestroy.
     */
    public static Bitmap sharedBitmap;
    /**
     * Result code sent when the image was changed; an unchanged image is returned with
     * RESULT_CANCELED instead.
     */
    private int resultCode = 500;
    /**
     * Editable top layer, bitmapWidth by bitmapHeight ARGB_8888, that drawCanvas targets and
     * strokes clear; replaced by composeLayers and by flattenResult before saving.
     */
    private Bitmap resultBitmap = null;
    /**
     * Set by any touch on drawImage, zoom gestures included, and by apply and erase; decides
     * whether Done saves and which result code is sent.
     */
    private Boolean modified = false;
    /**
     * Source shown under the layer at start; 1 selects the processed image in showImageSource.
     */
    private int defaultMode = 1;
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * True only between initDrawing and its showImageSource call, which takes the first-run branch
     * once and clears it.
     */
    private boolean restoring = false;
    /**
     * When true, touches pan and zoom both views instead of drawing; only the zoom button sets it,
     * and apply or erase clear it.
     */
    private boolean zoomMode = false;
    private String imagePath;
    private LinearLayout eraseButtonLayout;
    private LinearLayout applyWhittenButton;
    private LinearLayout zoomButtonLayout;
    private int activeColor;
    private int deactiveColor;
    private ImageView zoomIcon;
    private ImageView applyIcon;
    private ImageView eraseIcon;
    Context context;

    private File tempFile;
    private TouchImageViewBase topImage;
    private Context baseContext;
    private Bitmap originalBitmap;
    private TouchImageViewBase drawImage;
    private Canvas maskCanvas = null;
    /**
     * Scratch bitmap holding the two flattened layers during composeLayers; kept until the next
     * compose or onDestroy.
     */
    private Bitmap maskBitmap = null;
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_teeth_editor);
        loadFirstAd();
        // Must be set before whitenTeeth, which passes this field to the filter factory.
        context = this;
        imagePath = this.getIntent().getStringExtra("imagePath");
        // Decoded at full size; its width and height fix the size of every layer bitmap created
        // later.
        originalBitmap = BitmapFactory.decodeFile(imagePath);

        bitmapWidth = originalBitmap.getWidth();
        bitmapHeight = originalBitmap.getHeight();

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // full screen, hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backButton = findViewById(R.id.imageViewback);
        zoomButtonLayout = findViewById(R.id.whitten_button_zoom_img);
        applyWhittenButton = findViewById(R.id.whitten_button_apply_whitten);
        eraseButtonLayout = findViewById(R.id.whitten_button_erasor_img);
        this.topImage = this.findViewById(R.id.whittenimg);
        this.drawImage = this.findViewById(R.id.whittenimg1);
        this.doneButton = this.findViewById(R.id.whittenteeth_done_btn);

        drawImage.setOnTouchListener(this);

        baseContext = getBaseContext();

        // The filter runs once here; the same processed bitmap is reused each time apply mode is
        // chosen.
        this.processedBitmap = this.whitenTeeth(this.originalBitmap);
        if (this.processedBitmap == null) {
            Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // initDrawing needs processedBitmap, the views and the bitmap size, so it runs after them;
        // the icons from initViews are only used by the button handlers.
        this.initDrawing();

        initViews();

        backButton.setOnClickListener(new BackClickListener());

        applyWhittenButton.setOnClickListener(new ApplyClickListener());
        eraseButtonLayout.setOnClickListener(new EraseClickListener());
        this.doneButton.setOnClickListener(new DoneClickListener());
        zoomButtonLayout.setOnClickListener(new ZoomClickListener());

    }

    /**
     * Tints the erase icon with the active colour and the other two with the inactive one;
     * initViews must have run first.
     */
    private void highlightErase(){
        applyIcon.setColorFilter(deactiveColor);
        zoomIcon.setColorFilter(deactiveColor);
        eraseIcon.setColorFilter(activeColor);
    }

    /**
     * Same tinting as highlightErase, with the zoom icon active.
     */
    private void highlightZoom(){
        applyIcon.setColorFilter(deactiveColor);
        zoomIcon.setColorFilter(activeColor);
        eraseIcon.setColorFilter(deactiveColor);
    }

    /**
     * Same tinting as highlightErase, with the apply icon active.
     */
    private void highlightApply(){
        applyIcon.setColorFilter(activeColor);
        zoomIcon.setColorFilter(deactiveColor);
        eraseIcon.setColorFilter(deactiveColor);
    }


    private void initViews (){
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        zoomIcon = findViewById(R.id.img_whittenZoom);
        applyIcon = findViewById(R.id.img_whittenApply);
        eraseIcon = findViewById(R.id.img_whittenErase);
    }

    /**
     * Returns the file URI to the caller and closes, but only if the file exists; otherwise the
     * activity stays open and no result is set. The URI is sent with resultCode 500 after an edit
     * and with RESULT_CANCELED otherwise.
     */
    private void finishWithImage(String imagePath) {
        File file = new File(imagePath);
        if(file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent resultIntent = new Intent();
            resultIntent.setData(uri);
            if (modified) {
                setResult(resultCode, resultIntent);
            } else {
                setResult(RESULT_CANCELED, resultIntent);
            }
            modified = false;
            // close the editor
            finish();
        }
    }

    /**
     * Flattens bottomBitmap and then topBitmap, transparent areas included, into maskBitmap and
     * copies that into a fresh resultBitmap, so the strokes made so far become fixed pixels of the
     * new editable layer. topBitmap is normally resultBitmap itself, which is why the mask is
     * drawn before resultBitmap is recycled.
     */
    protected void composeLayers(Bitmap bottomBitmap, Bitmap topBitmap) {
        if (null != maskBitmap) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        // Both layers are drawn at the origin unscaled onto a canvas of the original image size.
        this.maskBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight,
                Bitmap.Config.ARGB_8888);

        maskCanvas = new Canvas();
        this.maskCanvas.setBitmap(this.maskBitmap);

        // Draw bottomBitmap
        this.maskCanvas.drawBitmap(bottomBitmap, 0, 0, null);
        // Draw topBitmap
        this.maskCanvas.drawBitmap(topBitmap, 0, 0, null);

        // set up the canvas for result
        if (null != this.resultBitmap) {
            // A new blank bitmap is made only when one existed; drawCanvas is then pointed at it
            // so later strokes land on the merged copy.
            this.resultBitmap.recycle();
            this.resultBitmap = null;
            this.resultBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight,
                    Bitmap.Config.ARGB_8888);
        }

        this.drawCanvas = new Canvas();
        this.drawCanvas.setBitmap(this.resultBitmap);

        this.drawCanvas.drawBitmap(this.maskBitmap, 0, 0, null);

    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    /**
     * Copies the nine entries of matrix into a new array, in the order that Matrix index constants
     * such as MTRANS_X address.
     */
    public static float[] getMatrixValues(Matrix matrix) {

        float[] values = new float[9];
        matrix.getValues(values);

        return values;
    }

    /**
     * In zoom mode, forwards the event to both views so their matrices move together; otherwise
     * draws onto resultBitmap and shows it again. Returns true while drawing so the rest of the
     * gesture keeps arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = false;

        // Any touch counts as an edit, so even a zoom gesture makes Done save the image.
        this.modified = true;

        ImageViewTouchAndDraw clickedImageView = (ImageViewTouchAndDraw) v;

        if (zoomMode) {
            clickedImageView.setScaleType(ImageView.ScaleType.MATRIX);

            this.topImage.setScaleType(ImageView.ScaleType.MATRIX);

            // Both views are put in image mode and fed the same event so topImage stays aligned
            // with drawImage; an IllegalArgumentException from either reports the event as not
            // handled.
            try {
                ((ImageViewTouchAndDraw) topImage)
                        .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                ((ImageViewTouchAndDraw) drawImage)
                        .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);

                this.topImage.onTouchEvent(event);
                handled = clickedImageView.onTouchEvent(event);
            } catch (java.lang.IllegalArgumentException e) {
                handled = false;
            }
        } else { // this.zoomMode == false, so drawing
            // Builds the map from view to bitmap coordinates: subtract the view's translation,
            // then scale by the inverse's scale. With scale 2 and translation (100, 50), a touch
            // at (300, 250) becomes (200, 200) and then (100, 100).
            Matrix invertMatrix = new Matrix();
            Matrix imageViewMatrix = new Matrix(clickedImageView.getImageMatrix());

            invertMatrix.reset();

            float[] matrixValues = BeautyTeethEditorActivity.getMatrixValues(imageViewMatrix);

            // Inverted in place; only its scale entries are read, which equal 1/scale when the
            // matrix has no rotation or skew.
            imageViewMatrix.invert(imageViewMatrix);

            float[] invertMatrixValues = BeautyTeethEditorActivity
                    .getMatrixValues(imageViewMatrix);

            invertMatrix.postTranslate(-matrixValues[Matrix.MTRANS_X],
                    -matrixValues[Matrix.MTRANS_Y]);

            invertMatrix.postScale(invertMatrixValues[Matrix.MSCALE_X],
                    invertMatrixValues[Matrix.MSCALE_Y]);

            // Set on the canvas, so startStroke and continueStroke can keep using raw event
            // coordinates.
            this.drawCanvas.setMatrix(invertMatrix);

            // Only DOWN, MOVE and UP are acted on; any other action still refreshes the view
            // below.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // start a stroke
                    this.startStroke(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    this.endStroke();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.continueStroke(event.getX(), event.getY());

                    break;

            }

            // Setting the bitmap again makes the view show the pixels just cleared.
            clickedImageView.setImageBitmap(resultBitmap);

            handled = true;
        }

        return handled;
    }

    /**
     * Show one of the 2 image sources below the drawing layer
     *
     * @param needToComposeLayers
     *            0: don't compose the layers
     *            otherwise: compose the layers
     * @param sourceBitmapState
     *            Definition
     *            <ul>
     *            <li>1: show Processed Image
     *            <li>2: show Original Image
     *            </ul>
     */
    public void showImageSource(int needToComposeLayers, int sourceBitmapState) {
        // The first call, from initDrawing, takes this branch and uses displayBitmap instead of
        // setImageBitmap; needToComposeLayers is ignored here.
        if (this.restoring) {
            this.restoring = false;

            switch (sourceBitmapState) {
                case 1: // Show Processed Bitmap
                    this.topImage.displayBitmap(this.processedBitmap, true, null);
                    this.drawImage.displayBitmap(this.resultBitmap, true, null);
                    break;
                case 2: // Show Original Image
                    this.topImage.displayBitmap(this.originalBitmap, true, null);
                    this.drawImage.displayBitmap(this.resultBitmap, true, null);
                    break;
            }
        } else {

            // Reads the bitmaps the two views show now, so the composite is what the user
            // currently sees before the source under the layer is swapped.
            if (0 != needToComposeLayers) {
                this.composeLayers(((BitmapDrawable) topImage.getDrawable()).getBitmap(),
                        ((BitmapDrawable) drawImage.getDrawable()).getBitmap());
            }

            switch (sourceBitmapState) {
                case 1: // Show Processed Bitmap
                    this.topImage.setImageBitmap(this.processedBitmap);
                    this.drawImage.setImageBitmap(this.resultBitmap);
                    this.drawImage.setOnTouchListener(this);
                    break;

                case 2: // Show Original Image
                    this.topImage.setImageBitmap(originalBitmap);
                    this.drawImage.setImageBitmap(this.resultBitmap);
                    this.drawImage.setOnTouchListener(this);
                    break;

            }
        }

    }

    /**
     * Prepares the brush and the first editable layer: resultBitmap starts as a copy of
     * originalBitmap over the processed image, so clearing it shows whitened teeth. Setting
     * restoring makes the showImageSource call take its first-run branch.
     */
    public void initDrawing() {

        this.brushPaint = new Paint();
        // With DST_IN, each destination pixel's alpha is multiplied by the brush alpha, so zero
        // alpha makes painted pixels transparent; the blur mask feathers the edge of the cleared
        // area.
        this.brushPaint.setAlpha(0);

        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        this.brushPaint.setAntiAlias(true);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        // startStroke sets the width to 55 before any stroke is drawn.
        this.brushPaint.setStrokeWidth(30);

        this.brushPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        this.brushPaint.setFilterBitmap(false);

        this.strokePath = new Path();

        this.resultBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight,
                Bitmap.Config.ARGB_8888);

        this.drawCanvas = new Canvas();
        this.drawCanvas.setBitmap(this.resultBitmap);
        this.drawCanvas.drawBitmap(this.originalBitmap, 0, 0, null);
        this.restoring = true;
        this.showImageSource(0, this.defaultMode);

    }

    /**
     * Runs the filter from FilterFactory on bitmap through a FilterProcessor and returns its
     * output. Any Exception or an OutOfMemoryError is swallowed and gives null, which onCreate
     * reports as an unsupported image.
     */
    public Bitmap whitenTeeth(Bitmap bitmap) {

        Bitmap result = null;
        try {
            FilterFactory factory = new FilterFactory();
            FilterProcessor processor = new FilterProcessor(this);
            processor.setFilter(factory.createFilter(context));
            processor.setImage(bitmap);
            result = processor.getFilteredBitmap(bitmap);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        return result;
    }

    /**
     * Starts a path at the touch point without drawing, so a tap that never moves clears nothing.
     */
    private void startStroke(float x, float y) {

        this.strokePath.reset();
        this.strokePath.moveTo(x, y);

        this.lastX = x;
        this.lastY = y;

        this.brushPaint.setStrokeWidth(55.0f);

    }

    /**
     * Smooths the stroke with quadratic curves. Each segment runs from the previous midpoint,
     * bends at the last point and ends midway between the last and the new point. From last (10,
     * 10) to (20, 14) the curve ends at (15, 12), where the next segment starts. Moves under 1
     * pixel on both axes are skipped and leave last unchanged.
     */
    private void continueStroke(float x, float y) {

        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);

        if (dx >= 1f || dy >= 1f) {

            this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y)
                    / 2);

            // Each segment is drawn and the path is reset right after, so no part of the stroke is
            // drawn twice.
            this.drawCanvas.drawPath(this.strokePath, this.brushPaint);

            this.strokePath.reset();
            this.strokePath.moveTo((this.lastX + x) / 2, (this.lastY + y) / 2);

            this.lastX = x;
            this.lastY = y;
        }

    }

    /**
     * Drops the path; pixels already cleared stay cleared in resultBitmap.
     */
    private void endStroke() {
        this.strokePath.reset();
    }

    /**
     * Builds the final image at the original size: the bitmap topImage currently shows, processed
     * or original depending on the last mode, with resultBitmap on top so the cleared strokes let
     * that source through.
     */
    private Bitmap flattenResult() {

        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Bitmap lowerLayer = ((BitmapDrawable) this.topImage.getDrawable()).getBitmap();

        Canvas canvas = new Canvas();
        canvas.setBitmap(result);

        canvas.drawBitmap(lowerLayer, 0, 0, null);
        canvas.drawBitmap(this.resultBitmap, 0, 0, null);

        return result;
    }

    /**
     * Recycles each bitmap field that is set and not yet recycled, plus the static sharedBitmap;
     * none of them may be drawn afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != this.resultBitmap && !resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
            System.gc();
        }

        if (null != sharedBitmap && !sharedBitmap.isRecycled()) {
            sharedBitmap.recycle();
            sharedBitmap = null;
            System.gc();
        }

        if (null != this.maskBitmap && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
            System.gc();
        }

        if (null != this.processedBitmap && !this.processedBitmap.isRecycled()) {
            this.processedBitmap.recycle();
            this.processedBitmap = null;
            System.gc();
        }
        if (null != this.originalBitmap && !originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
            System.gc();
        }
    }

    /**
     * Reports a cancel with an empty intent and clears modified, so no edited image is returned.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        // Set to false since we are canceling this picture
        modified = false;
        // close the editor
        finish();
    }

    /**
     * Always writes to the same temp.png under FileConstants.SAVE_PATH, replacing any earlier
     * file. imagePath is updated before writing and is returned even if writing fails; the failed
     * file is then deleted, so finishWithImage sets no result.
     */
    public String saveBitmapToFile(Bitmap bitmap){

        String filename = "temp.png";
        String path = FileConstants.SAVE_PATH;

        new File(path).mkdirs();

        FileOutputStream os = null;
        try {

            // Set before writing, so the returned path is the temp file even when writing fails.
            imagePath = path + filename;
            tempFile = new File(imagePath);

            //overwrite existing image
            if (tempFile.exists()){
                tempFile.delete();
                tempFile.createNewFile();
            } else {
                tempFile.createNewFile();
            }

            os = new FileOutputStream(tempFile);

            BufferedOutputStream bos = new BufferedOutputStream(os);

            try{
                // A false return from compress becomes an IOException; the outer catch handles it
                // and deletes the file.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG,100, bos)) {
                    throw new IOException("Could not write " + tempFile);
                }
                bos.flush();
            }catch (NullPointerException e){

            }finally {
                bos.close();
            }

            // Asks the media scanner to index the new file; the callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{tempFile.toString()}, null, new ScanCompletedListener());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(imagePath).delete();
        } catch (IOException e1) {
            e1.printStackTrace();
            new File(imagePath).delete();
        }

        return imagePath;
    }

    /**
     * If an interstitial is loaded, it is shown and going back waits until it closes, after a new
     * ad for the first unit is requested; otherwise it goes back at once.
     */
    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadFirstAd();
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
     * Turns on zoom mode and highlights its icon, after the ad closes when one is loaded; that
     * path then loads the fifth unit.
     */
    class ZoomClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadFifthAd();
                        highlightZoom();
                        if (!zoomMode) {
                            zoomMode = true;
                        }
                    }
                });
                interstitialAd.show();
            } else {
                highlightZoom();
                if (!zoomMode) {
                    zoomMode = true;
                }
            }
        }
    }

    /**
     * Merges the current layers and puts the processed image under the new layer, so strokes brush
     * the whitening on; after an ad it loads the fourth unit.
     */
    class ApplyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadFourthAd();
                        highlightApply();
                        modified = true;
                        zoomMode = false;
                        showImageSource(1, 1);
                    }
                });
                interstitialAd.show();
            } else {
                highlightApply();
                modified = true;
                zoomMode = false;
                showImageSource(1, 1);
            }
        }
    }

    /**
     * Merges the current layers and puts the original image under the new layer, so strokes bring
     * back original pixels over whitened areas; after an ad it loads the third unit.
     */
    class EraseClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadThirdAd();
                        highlightErase();
                        modified = true;
                        zoomMode = false;
                        showImageSource(1, 2);
                    }
                });
                interstitialAd.show();
            } else {
                highlightErase();
                modified = true;
                zoomMode = false;
                showImageSource(1, 2);
            }
        }
    }

    /**
     * Saves only after an edit by flattening the layers, writing temp.png and returning that file.
     * Without edits it returns the path it was opened with under RESULT_CANCELED.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadSecondAd();
                        if (modified) {
                            resultBitmap = flattenResult();
                            imagePath = saveBitmapToFile(resultBitmap);
                        }
                        finishWithImage(imagePath);
                    }
                });
                interstitialAd.show();
            } else {
                if (modified) {
                    resultBitmap = flattenResult();
                    imagePath = saveBitmapToFile(resultBitmap);
                }
                finishWithImage(imagePath);
            }
        }
    }

    /**
     * Each load method replaces interstitialAd with a new ad for its own unit and starts loading
     * it. The unit shown next therefore depends on which button last ran its action after an ad.
     */
    private void loadFirstAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full1));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadSecondAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full2));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadThirdAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full3));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadFourthAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full4));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadFifthAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full5));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
