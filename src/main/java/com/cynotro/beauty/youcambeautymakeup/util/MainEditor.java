/*
 * Keeps one current photo as both a path and a decoded bitmap, and showPhoto always updates the
 * two together. Each tool receives only the path and reads the file itself. A returned file
 * becomes the new path, so the next tool starts from the edited result. onActivityResult never
 * checks the request code and decides only by the result code. Next passes the bitmap through a
 * static field instead of the intent, so the share screen reads whatever the field holds when it
 * starts.
 */
package com.cynotro.beauty.youcambeautymakeup.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynotro.beauty.youcambeautymakeup.R;
import com.cynotro.beauty.youcambeautymakeup.act.AutoBeautyActivity;
import com.cynotro.beauty.youcambeautymakeup.act.BeautyBlureditorActivity;
import com.cynotro.beauty.youcambeautymakeup.act.BeautyShareActivity;
import com.cynotro.beauty.youcambeautymakeup.act.BeautyTeethEditorActivity;

import unnamed.FileConstants;

/**
 * The editor hub: shows the photo named by the "imagePath" extra, opens the three tools on it and
 * takes their results (300 blemish, 400 blur, 500 teeth, each with a file Uri) as the new photo.
 * Next hands the photo to the share screen through FileConstants.sharedBitmap.
 */
public class MainEditor extends Activity implements View.OnClickListener {
    private String imagePath;
    private Bitmap photo;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_editor);
        photoView = findViewById(R.id.editor_image);
        findViewById(R.id.btn_blemish).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_whiten).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        showPhoto(getIntent().getStringExtra("imagePath"));
    }

    private void showPhoto(String path) {
        imagePath = path;
        // decodeFile returns null for a path that cannot be decoded. In that case the view shows
        // nothing, and Next would publish null.
        photo = BitmapFactory.decodeFile(path);
        photoView.setImageBitmap(photo);
    }

    private void openTool(Class<?> tool, int requestCode) {
        Intent intent = new Intent(this, tool);
        // This is the current path, which is the returned file after a successful tool, not
        // necessarily the photo this screen was opened with.
        intent.putExtra("imagePath", imagePath);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blemish:
                // The request codes 3, 4 and 5 are not used when the result comes back. The tool
                // is identified by its result code: 300, 400 or 500.
                openTool(AutoBeautyActivity.class, 3);
                break;
            case R.id.btn_blur:
                openTool(BeautyBlureditorActivity.class, 4);
                break;
            case R.id.btn_whiten:
                openTool(BeautyTeethEditorActivity.class, 5);
                break;
            case R.id.btn_next:
                // This is a static reference to the same bitmap object, with no copy made.
                // Whatever is assigned last is what the share screen sees.
                FileConstants.sharedBitmap = photo;
                startActivity(new Intent(this, BeautyShareActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED and any other code keep the current photo.
        if ((resultCode == 300 || resultCode == 400 || resultCode == 500) && data != null && data.getData() != null) {
            // getPath turns the file Uri into a filesystem path. For example, the blur tool
            // returns saveFolder + "temp.png", and that file is decoded and becomes the current
            // path.
            showPhoto(data.getData().getPath());
        }
    }
}
