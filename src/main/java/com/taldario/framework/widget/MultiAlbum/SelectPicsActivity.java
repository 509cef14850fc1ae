/*
 * Lets the user choose pictures from the device's image store, at most maxnum of them (9 unless
 * the intent sets it). onCreate loads all picture paths through loadPaths, then builds a button
 * above a three-column grid in code. Each tap on a cell toggles that path in the selected list,
 * then refreshes both the button label and the adapter so the count and the tinted frames match
 * the list. The done button copies the selected paths into the shared DDApplication instance, sets
 * result code 88 and finishes.
 */
package com.taldario.framework.widget.MultiAlbum;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldario.android.preferences.DDApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "maxnum" pictures from the device's gallery. Tapping a picture selects or deselects
 * it; the done button puts the chosen paths in DDApplication.toUploadimgs and returns result code
 * 88. Its views are built in code.
 */
public class SelectPicsActivity extends Activity {
	private static final int RESULT_PICKED = 88;
	private final List<String> paths = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxnum;
	private Button done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views are built, because both the tap handler and updateDone use it.
		maxnum = getIntent().getIntExtra("maxnum", 9);
		loadPaths();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		done = new Button(this);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy is handed over, so later changes to selected inside this activity do not
				// reach the shared list.
				DDApplication.getInstance().toUploadimgs = new ArrayList<String>(selected);
				setResult(RESULT_PICKED);
				finish();
			}
		});
		root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new PicsAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// An already chosen path is removed; a new one is added only while fewer than
				// maxnum are chosen. At the limit a toast naming maxnum is shown and nothing
				// changes: with maxnum 9 and 9 chosen, a tenth tap only shows the toast.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxnum) {
					selected.add(path);
				} else {
					Toast.makeText(SelectPicsActivity.this, "\u6700\u591a\u9009\u62e9" + maxnum + "\u5f20", Toast.LENGTH_SHORT).show();
				}
				updateDone();
				adapter.notifyDataSetChanged();
			}
		});
		// Height 0 with weight 1 gives the grid all the height left under the button.
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Called once here so the button shows the count before any tap, e.g. "(0/9)".
		updateDone();
	}

	/** The paths of the device's pictures, newest first. */
	private void loadPaths() {
		// Only the DATA column (the file path) is requested, so it is read as column 0 below;
		// sorting by DATE_ADDED descending puts the newest pictures first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty, and the grid shows no cells.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void updateDone() {
		done.setText("\u5b8c\u6210(" + selected.size() + "/" + maxnum + ")");
	}

	private class PicsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(SelectPicsActivity.this);
			// Cell height is a third of the grid's width, so cells are about square. Before the
			// grid is laid out its width is 0, and 200 px is used instead.
			int size = parent.getWidth() / 3;
			image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 200));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side, a sixteenth of the pixels, to keep thumbnails
			// small; the file is decoded again each time a cell is bound.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
			// A selected picture is shown with a tinted frame.
			boolean isSelected = selected.contains(paths.get(position));
			// The 8 px padding on every side lets the orange background show as a frame around the
			// image.
			image.setPadding(isSelected ? 8 : 0, isSelected ? 8 : 0, isSelected ? 8 : 0, isSelected ? 8 : 0);
			image.setBackgroundColor(isSelected ? Color.rgb(0xff, 0x66, 0x00) : Color.TRANSPARENT);
			return image;
		}
	}
}
