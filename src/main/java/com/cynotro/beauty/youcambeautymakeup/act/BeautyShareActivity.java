/*
 * Shows the bitmap left in FileConstants.sharedBitmap and lets the user save or share it. Saving
 * reads the displayed bitmap back from the ImageView and crops it to its non-transparent pixels.
 * It then writes the result as PNG into an app-named folder on external storage and asks the media
 * scanner to index it. Sharing writes the uncropped bitmap field to image.png in an app-named
 * cache folder and sends it through a FileProvider content URI in a chooser.
 */
package com.cynotro.beauty.youcambeautymakeup.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.beauty.youcambeautymakeup.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.FileConstants;

public class BeautyShareActivity extends Activity {

    ImageView backButton, imageView, shareButton;
    /**
     * saved and savedFile change only after a PNG is fully written. Each later save replaces
     * savedFile with the newest file.
     */
    public boolean saved = false;
    File savedFile;
    Bitmap bitmap;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleView = findViewById(R.id.tvTop);
        imageView = findViewById(R.id.iv_img);
        shareButton = findViewById(R.id.iv_share);
        // Read once here. Sharing uses this field, while saving reads the bitmap back from the
        // ImageView.
        bitmap = FileConstants.sharedBitmap;
        imageView.setImageBitmap(bitmap);
        backButton = findViewById(R.id.backpress);
        backButton.setOnClickListener(new BackClickListener());
        findViewById(R.id.iv_save).setOnClickListener(new SaveClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The path is returned even if
     * writing the file fails; the toast, the saved flag and savedFile are set only once it is
     * written.
     */
    public String saveBitmap(Bitmap bitmap) {
        String sdpath = getSaveFilePath();
        try {
            FileOutputStream out = new FileOutputStream(sdpath);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (written) {
                Toast.makeText(getApplicationContext(), "Saved", 2000).show();
                saved = true;
                savedFile = new File(sdpath);
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sdpath}, null, new ScanLogListener());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdpath;
    }

    /**
     * The folder is named by app_name under external storage, and the file is named by the current
     * milliseconds.
     */
    private String getSaveFilePath() {
        // mkdirs creates any missing parents too. Its result is not checked, so a failure surfaces
        // later as an IOException when the file is opened.
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), getResources().getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Scans every pixel for alpha above zero and keeps the smallest and largest x and y seen. In a
     * 10x10 bitmap with opaque pixels only at (2,3) and (5,7), that gives left=2, right=5, top=3
     * and bottom=7, so the crop is 4 by 5. It returns null when no pixel has alpha.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each bound starts past its far edge, so the first visible pixel replaces all four.
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The top byte of an ARGB colour int is alpha, so the shift and mask yield a value
                // from 0 to 255.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }

        // Check for empty image
        if (right < left || bottom < top) {
            return null;
        }
        // The +1 turns inclusive edges into sizes: from left=2 to right=5 is 4 pixels.
        return Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }

    class ScanLogListener implements MediaScannerConnection.OnScanCompletedListener {

        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    class BackClickListener implements View.OnClickListener {

        public void onClick(View view) {
            onBackPressed();
        }
    }

    class SaveClickListener implements View.OnClickListener {

        public void onClick(View view) {
            // Saves a cropped copy of the image currently shown, not the bitmap field used for
            // sharing.
            saveBitmap(cropToContent(((BitmapDrawable) imageView.getDrawable()).getBitmap()));
        }
    }

    class ShareClickListener implements View.OnClickListener {

        public void onClick(View view) {
            try {
                File cacheDir = new File(getApplicationContext().getCacheDir(), getResources().getString(R.string.app_name));
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // Every share overwrites the same image.png, so only the latest shared image stays
                // in the cache.
                FileOutputStream out = new FileOutputStream(cacheDir + "/image.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            shareImage();
        }

        private void shareImage() {
            Uri imageUri;
            // The package name is used as the FileProvider authority. The file built here must be
            // the same one written in onClick.
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(),
                    new File(new File(getApplicationContext().getCacheDir(), getResources().getString(R.string.app_name)), "image.png"));
            if (imageUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type comes from the provider for this URI, rather than being fixed in
                // code.
                shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        }
    }
}
