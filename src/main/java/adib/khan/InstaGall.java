/*
 * Lists the .jpg files of Globals.imageRoot and shows them in a three-column grid. onCreate calls
 * savedPictures once and shows a single centred line when the list is empty. Otherwise an
 * ArrayAdapter over the files calls decodeThumbnail each time getView builds or reuses a cell,
 * sized to the cell width. No bitmap is cached, so a cell that scrolls back into view is decoded
 * again.
 */
package adib.khan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the pictures saved in Globals.imageRoot, newest first, in a grid of downsampled
 * thumbnails. An empty or missing folder shows one line instead.
 */
public class InstaGall extends Activity {

	/**
	 * Cell side is the screen width divided by this; a 1080 px wide screen gives 360 px cells.
	 */
	private static final int COLUMNS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<File> pictures = savedPictures();
		if (pictures.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText(R.string.insta_gallery_empty);
			empty.setGravity(Gravity.CENTER);
			setContentView(empty);
			return;
		}
		final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; when convertView is null a new ImageView is made.
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView
						: new ImageView(getContext());
				// A height of one cell width makes the cells about square, and CENTER_CROP fills
				// them without distortion.
				image.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(decodeThumbnail(getItem(position), cellSize));
				return image;
			}
		});
		setContentView(grid);
	}

	// the .jpg files of the pictures folder, newest first
	private static List<File> savedPictures() {
		List<File> pictures = new ArrayList<File>();
		File[] files = Globals.imageRoot.listFiles();
		if (files == null) {
			return pictures;
		}
		for (File file : files) {
			// The match ignores case, so A.JPG counts; folders and other extensions, .jpeg
			// included, are skipped.
			if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
				pictures.add(file);
			}
		}
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a puts the larger timestamp first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return pictures;
	}

	// Halves the decoded size while the picture stays at least the cell size.
	private static Bitmap decodeThumbnail(File file, int cellSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// With a 1200x900 picture and 360 px cells, 600x450 still covers the cell, so sample
		// becomes 2; 300 is under 360, so it stays 2 and a 600x450 bitmap is decoded.
		while (options.outWidth / (sample * 2) >= cellSize
				&& options.outHeight / (sample * 2) >= cellSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
