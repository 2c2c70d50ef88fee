/*
 * Lists the regular .png files in a folder named after app_name at the top of external storage,
 * and shows each one as a grid cell 200 pixels high with a downsampled bitmap. onCreate reads the
 * folder once and the adapter works only from that array, so files saved afterwards appear only
 * when the activity is created again.
 */
package com.cynotro.beauty.youcambeautymakeup.imageedit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cynotro.beauty.youcambeautymakeup.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import unnamed.BitmapLoader;

/**
 * Shows the images that the share screen saved in <external storage>/<app_name>/, scaled down.
 */
public class Gallery_GridActivity extends Activity {
    /**
     * Used both as the cell height in pixels and as the maxSide for BitmapLoader. For a 1000 by
     * 800 file the loader tries sample sizes 1, 2 and 4, which leave a longest side of 1000, 500
     * and 250, all above 200. It then takes 8, giving 125, so the file is decoded at about 125 by
     * 100.
     */
    private static final int CELL_SIZE = 200;
    private File[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_grid);
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), getString(R.string.app_name));
        images = folder.listFiles(new PngFilter());
        // listFiles returns null when the folder is missing or cannot be listed; an empty array
        // keeps getCount at 0 and gives an empty grid.
        if (images == null) {
            images = new File[0];
        }
        ((GridView) findViewById(R.id.gridView)).setAdapter(new ImageAdapter());
    }

    static class PngFilter implements FileFilter {

        public boolean accept(File file) {
            return file.isFile() && file.getName().endsWith(".png");
        }
    }

    class ImageAdapter extends BaseAdapter {

        public int getCount() {
            return images.length;
        }

        public Object getItem(int position) {
            return images[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, so every property below must be set again on
            // each call.
            ImageView cell = convertView == null ? new ImageView(Gallery_GridActivity.this) : (ImageView) convertView;
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CELL_SIZE));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                // Each call decodes the file again, including for recycled cells; nothing is
                // cached between calls.
                cell.setImageBitmap(BitmapLoader.load(Gallery_GridActivity.this, Uri.fromFile(images[position]), CELL_SIZE));
            } catch (IOException e) {
                // Clears the cell when the file cannot be opened or is not an image, so a recycled
                // cell does not keep showing the previous file.
                cell.setImageBitmap(null);
            }
            return cell;
        }
    }
}
