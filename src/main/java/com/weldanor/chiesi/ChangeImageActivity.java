package com.weldanor.chiesi;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.weldanor.chiesi.utils.RotateImageViewAware;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.ThumbnailsUtil;
import com.weldanor.chiesi.utils.UniversalImageLoadTool;

import java.util.ArrayList;

/**
 * 选择手机中的一张图片：保存其路径、id 和 file:// 地址后关闭（IssueNewthingActivity 在 onResume 中读取）
 */
public class ChangeImageActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * ids and paths are parallel: index i of each belongs to the same image, and both lists grow
	 * only together in loadImages.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_image_layout);
		loadImages();
		GridView grid = (GridView) findViewById(R.id.change_image_grid);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(this);
	}

	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
					null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
			// Rows whose data path is null are skipped in both lists, so positions stay aligned.
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(1) != null) {
					ids.add(cursor.getInt(0));
					paths.add(cursor.getString(1));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same lists the adapter shows, so the saved values match the tapped
		// thumbnail.
		SharedPrefUtilis.saveSelectImagePath(paths.get(position),
				String.valueOf(ids.get(position)), "file://" + paths.get(position));
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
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
			return ids.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeImageActivity.this)
						.inflate(R.layout.change_image_item, parent, false);
			}
			String path = paths.get(position);
			// The thumbnail key is built from the image id and its file URI, while
			// RotateImageViewAware receives the plain path.
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(ids.get(position), "file://" + path),
					new RotateImageViewAware((ImageView) convertView, path), R.drawable.common_defalt_bg);
			return convertView;
		}
	}
}
