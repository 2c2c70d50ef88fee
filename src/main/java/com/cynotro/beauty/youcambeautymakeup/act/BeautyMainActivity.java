/*
 * Acts as the main menu that brings an image into MainEditor, either from a new camera capture or
 * from a gallery pick, and opens Gallery_GridActivity from the preview image. Each of the three
 * click listeners first shows the interstitial if it is loaded. When that ad closes, the listener
 * loads the next ad and carries on with the same flow. A permission check that fails requests the
 * permission, and the flow resumes in onRequestPermissionsResult, which reads pendingAction to
 * choose between gallery and camera. onActivityResult turns either result into a file path for
 * routeImage. onDestroy deletes the temporary file and cache folder, along with their media store
 * rows.
 */
package com.cynotro.beauty.youcambeautymakeup.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynotro.beauty.youcambeautymakeup.BeautyStartActivity;
import com.cynotro.beauty.youcambeautymakeup.R;
import com.cynotro.beauty.youcambeautymakeup.imageedit.Gallery_GridActivity;
import com.cynotro.beauty.youcambeautymakeup.util.MainEditor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.BitmapLoader;
import unnamed.FileConstants;
import unnamed.MediaStoreCleaner;

public class BeautyMainActivity extends AppCompatActivity {
    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Static, so every instance shares it. The camera click sets it to 2, and the gallery flow
     * sets it to 1 just before the pick.
     */
    private static int lastRequestCode = -1;
    /**
     * onActivityResult matches this code to read the captured photo from photoUri instead of from
     * the result intent.
     */
    private int captureRequestCode = 15;
    Context activityContext;
    int screenHeight;
    int screenWidth;
    /**
     * Set to "gallery" or "camera" by the click listeners, so that a storage grant under code 20
     * knows which flow to resume. Any other value makes that grant do nothing.
     */
    String pendingAction = "";
    private ImageView cameraButton;
    private ImageView galleryButton;
    ImageView imagePreview;
    /**
     * Guards against repeated camera taps: a tap sets it and ResetCameraFlagTask clears it one
     * second later.
     */
    private Boolean cameraBusy = false;
    public int sdkVersion;
    private int displayWidth;
    private String imagePath;
    /**
     * Target file of the latest capture. It is written before the camera starts, saved in
     * onSaveInstanceState and restored in onCreate.
     */
    Uri photoUri = null;
    private AdView bannerAd;
    /**
     * Each load method replaces this object, so an AdListener set on it covers only the ad being
     * shown at that moment.
     */
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.main_activity);
        // Requested at once, so an ad can already be loaded when the user first taps a button.
        loadInterstitialAd();
        LinearLayout bannerLayout = findViewById(R.id.linerdata);
        // Without a network the banner container is hidden and no banner request is made. The
        // interstitial is still requested above either way.
        if (isNetworkAvailable()) {
            bannerAd = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // screenHeight is passed to BitmapLoader when a gallery image is loaded.
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.imagePreview = findViewById(R.id.imagemyimg);
        this.activityContext = this;
        this.sdkVersion = Build.VERSION.SDK_INT;
        Display display = getWindowManager().getDefaultDisplay();
        this.displayWidth = display.getWidth();
        this.cameraButton = findViewById(R.id.img_camera);
        this.galleryButton = findViewById(R.id.img_gallery);
        this.cameraButton.setOnClickListener(new CameraClickListener());
        this.galleryButton.setOnClickListener(new GalleryPickClickListener());
        this.imagePreview.setOnClickListener(new ImagePreviewClickListener());
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; its recreation reads the capture from photoUri.
        outState.putParcelable("photoUri", photoUri);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The camera writes to <current millis>.jpg at the root of external storage. photoUri is set
     * before the launch so that onActivityResult can find the file, because the capture intent is
     * not read for the image.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, captureRequestCode);
    }

    /**
     * Request code 1 is the gallery pick and captureRequestCode (15) is the camera.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Cursor cursor;
        String column;
        Bitmap bitmap;
        // Gallery branch: the picked content URI is resolved to a file path through the DATA
        // column, and that path, not the URI, goes to routeImage.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(data, projection, null, null, null);
            column = projection[0];
            // No cursor, no row or no DATA column leaves the path null, which routeImage rejects.
            String path = null;
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                    path = cursor.getString(cursor.getColumnIndex(column));
                }
                cursor.close();
            }
            try {
                // A load failure is only logged and does not stop routing. routeImage still checks
                // the path on its own.
                bitmap = BitmapLoader.load(getApplicationContext(), data, this.screenHeight);
                bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // imagePath keeps the URI string, while routeImage receives the resolved file path.
            imagePath = data.toString();
            routeImage(path);
        }
        // Camera branch. The inner switch can only reach RESULT_OK, because the outer test already
        // requires it.
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                switch (resultCode) {
                    case RESULT_OK:
                        // photoUri is an instance field, kept across recreation, so it is null
                        // when no camera was launched.
                        if (photoUri == null) break;
                        imagePath = photoUri.getPath();
                        // The editor is started before the media scan. The scan only registers the
                        // new file, and its callback is empty.
                        routeImage(imagePath);
                        try {
                            // Any exception from the existence check or the scan request ends the
                            // case quietly.
                            if (new File(photoUri.getPath()).exists()) {
                                MediaScannerConnection.scanFile(this, new String[]{new File(photoUri.getPath()).toString()}, null, new EmptyScanListener());
                                break;
                            }
                        } catch (Exception e2) {
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null path and a GIF path each show the same "not supported" toast. A path whose bounds do
     * not decode leads to no action and no toast.
     */
    private void routeImage(String path) {
        if (path == null) {
            runOnUiThread(new UnsupportedFormatToast());
        } else if (isGifFile(path)) {
            runOnUiThread(new GifUnsupportedToast());
        } else if (isValidImage(path)) {
            Intent intent = new Intent(this, MainEditor.class);
            intent.putExtra("imagePath", path);
            startActivity(intent);
        }
    }

    /**
     * Only the all-lowercase and all-uppercase extensions match: "a.gif" and "a.GIF" count as GIF,
     * but "a.Gif" does not.
     */
    public boolean isGifFile(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    /**
     * inJustDecodeBounds reads only the header. It fills outWidth and outHeight without allocating
     * pixels, and a zero in either means the image is treated as invalid.
     */
    private boolean isValidImage(String path) {
        boolean valid = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // A missing file throws FileNotFoundException, an IOException subclass, so it is
            // caught below and the bounds check decides the result.
            FileInputStream in = new FileInputStream(path);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (options.outWidth == 0 || options.outHeight == 0) ? false : valid;
    }

    /**
     * Codes 10, 20 and 30 come from checkPermission actions 1, 2 and 3.
     */
    @SuppressLint({"Override"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Camera granted: storage is checked next under code 20. If storage is still missing,
            // the camera starts from case 20 later, because pendingAction is "camera".
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        launchCamera();
                        return;
                    }
                    return;
                }
                Toast.makeText(this, "camera permission is mandatory in order to use this feature...!", Toast.LENGTH_LONG).show();
                return;
            case 20:
                // A denial, or an empty result array, shows the storage toast and leaves
                // pendingAction as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction.equals("gallery")) {
                        // Request code 1 matches the gallery branch of onActivityResult.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                        return;
                    } else if (pendingAction.equals("camera")) {
                        launchCamera();
                        return;
                    } else {
                        return;
                    }
                }
                Toast.makeText(this, "Storage permission is mandatory in order to use this feature...!", Toast.LENGTH_LONG).show();
                return;
            case 30:
                // Only the preview flow uses code 30, so a grant here opens the gallery grid
                // directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getApplicationContext(), Gallery_GridActivity.class));
                    return;
                }
                Toast.makeText(this, "Storage permission is mandatory in order to use this feature...!", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    /**
     * Any exception while deleting is swallowed, so destruction finishes even if cleanup fails.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the single temporary file first, then the whole cache folder along with its
            // media store entries.
            File file = new File(FileConstants.tempFilePath);
            if (file.exists()) {
                file.delete();
            }
            file = new File(FileConstants.cacheDirPath);
            if (file.exists()) {
                deleteRecursively(file);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Goes depth first: each child is emptied and deleted before its media row is removed, and the
     * directory itself is deleted last, since a directory must be empty to be removed.
     */
    void deleteRecursively(File fileOrDirectory) {
        this.sdkVersion = Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
                removeFromMediaStore(child.getPath());
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Looks up the images row whose _data column equals the path. If a row exists, it is deleted
     * by its _id. Otherwise the file is deleted again, and the path is passed to MediaStoreCleaner
     * with sdkVersion.
     */
    private void removeFromMediaStore(String fileAbsolutePath) {
        String[] projection = {"_id"};
        String selection = "_data = ?";
        String[] selectionArgs = {fileAbsolutePath};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        // Only the first matching row is deleted. Any further rows with the same path stay.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIndex)), null, null);
        } else {
            new File(fileAbsolutePath).delete();
            new MediaStoreCleaner().remove(this, fileAbsolutePath, sdkVersion);
        }
        cursor.close();
    }

    /**
     * Returns true only when the permission is granted. Otherwise it requests the permission
     * under 10, 20 or 30 and returns false, and the flow resumes in onRequestPermissionsResult.
     * Other action values return false without any request.
     */
    public boolean checkPermission(int action, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (action == 1) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 10);
            } else if (action == 2) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 20);
            } else if (action == 3) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 30);
            }
            return false;
        }
        return true;
    }

    /**
     * The default back behaviour is not called. BeautyStartActivity starts in a fresh task that
     * clears this one and stays out of recents.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, BeautyStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is still connecting counts as available. No active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Uses the full1 unit, both at start and after the gallery ad closes.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full1));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Uses the full2 unit after the camera ad closes, so whichever button is tapped next shows
     * this unit.
     */
    private void loadCameraAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Uses the full3 unit after the preview ad closes.
     */
    private void loadPreviewAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full3));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    class CameraClickListener implements View.OnClickListener {
        CameraClickListener() {
        }

        /**
         * Runs the camera flow right away when no ad is loaded. Otherwise it runs the flow only
         * once the ad has been dismissed.
         */
        public void onClick(final View view) {
            lastRequestCode = 2;
            if (interstitialAd.isLoaded()) {
                // The listener is set just before show, so the closing of this exact ad triggers
                // the camera flow.
                interstitialAd.setAdListener(new AdListener() {

                    public void onAdClosed() {
                        super.onAdClosed();
                        loadCameraAd();
                        // Allows one camera start per second: a tap inside that window is ignored,
                        // even after an ad.
                        if (!cameraBusy) {
                            cameraBusy = true;
                            view.postDelayed(new ResetCameraFlagTask(), 1000);
                            pendingAction = "camera";
                            // && stops at the camera check if that permission is missing. The
                            // storage check then runs later, from case 10 of
                            // onRequestPermissionsResult.
                            if (checkPermission(1, Manifest.permission.CAMERA) && checkPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                launchCamera();
                            }
                        }
                    }
                });
                interstitialAd.show();
            } else if (!cameraBusy) {
                cameraBusy = true;
                view.postDelayed(new ResetCameraFlagTask(), 1000);
                pendingAction = "camera";
                if (checkPermission(1, Manifest.permission.CAMERA) && checkPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    launchCamera();
                }
            }
        }
    }

    /**
     * Posted with a one-second delay on the tapped view to reopen the cameraBusy guard.
     */
    class ResetCameraFlagTask implements Runnable {
        ResetCameraFlagTask() {
        }

        public void run() {
            cameraBusy = false;
        }
    }

    /**
     * Shown when the gallery path could not be resolved. It is posted through runOnUiThread.
     */
    class UnsupportedFormatToast implements Runnable {
        UnsupportedFormatToast() {
        }

        public void run() {
            Toast.makeText(BeautyMainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passed to scanFile only because a callback is required. It does nothing with the scanned
     * path or URI.
     */
    class EmptyScanListener implements MediaScannerConnection.OnScanCompletedListener {
        EmptyScanListener() {
        }

        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Shows the same text as UnsupportedFormatToast, but only for paths that end in a GIF
     * extension.
     */
    class GifUnsupportedToast implements Runnable {
        GifUnsupportedToast() {
        }

        public void run() {
            Toast.makeText(BeautyMainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
        }
    }

    class GalleryPickClickListener implements View.OnClickListener {
        GalleryPickClickListener() {
        }

        public void onClick(View view) {
            // Set before any ad or permission step, so a storage grant under code 20 still opens
            // the picker.
            pendingAction = "gallery";
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {

                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        // Action 2 makes a denied storage check resume under code 20, where
                        // pendingAction "gallery" opens the picker.
                        if (checkPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            lastRequestCode = 1;
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), lastRequestCode);
                        }
                    }
                });
                interstitialAd.show();
            } else if (checkPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                lastRequestCode = 1;
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), lastRequestCode);
            }
        }
    }

    /**
     * Opens the in-app gallery grid from the preview image. Action 3 makes a storage grant resume
     * in case 30, which opens the same grid.
     */
    class ImagePreviewClickListener implements View.OnClickListener {
        ImagePreviewClickListener() {
        }

        public void onClick(View view) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {

                    public void onAdClosed() {
                        super.onAdClosed();
                        loadPreviewAd();
                        if (checkPermission(3, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            startActivity(new Intent(getApplicationContext(), Gallery_GridActivity.class));
                        }
                    }
                });
                interstitialAd.show();
            } else if (checkPermission(3, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startActivity(new Intent(getApplicationContext(), Gallery_GridActivity.class));
            }
        }
    }
}
