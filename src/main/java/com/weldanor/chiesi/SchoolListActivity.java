/*
 * Lists the school activities fetched from the server and opens the matching screen when one is
 * tapped. The list request is sent from setContentView. Its success callback parses the JSON into
 * SchoolListItemEntity and hands the activity list to init, which attaches a SchoolAdapter to the
 * ListView found in initializeViews. The adapter picks a fixed logo by item type. onItemClick
 * sends types 1 and 2 to SchoolEventActivity with the item serialized under "mode", and opens
 * SalonActivity for type 3 only when the current user's id is not -1.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.SchoolListItem;
import com.weldanor.chiesi.entity.SchoolListItemEntity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学步堂活动列表
 * 
 * @filename SchoolListActivity
 */
public class SchoolListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	String res[] = { "新生儿青年领袖沙龙" };
	/**
	 * Logos are indexed by type in getView: type 1 uses index 0, type 2 uses index 2, and type 3
	 * uses index 1.
	 */
	int imgs[] = { R.drawable.activities_list_logo_01, R.drawable.activities_list_logo_02,
			R.drawable.activities_list_logo_03 };
	ListView listview;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.school_list_layout);
		// The request is started before initializeViews assigns listview, and the success callback
		// calls init, which uses listview.
		getActivityList();
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);

		setMenuTitle(getString(R.string.school_eactivity));
		setMenuTitleVisibility(true);
		setRightIconVisibility(false, false, false);

		listview = getViewById(R.id.listview);

	}

	/**
	 * Each successful response builds a fresh adapter over the given list. The item click listener
	 * is attached only here, once data has arrived.
	 */
	private void init(List<SchoolListItem> lists) {
		SchoolAdapter adapter = new SchoolAdapter(lists);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initializeEvents() {
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read back from the adapter by position. Types 1 and 2 put it into the bundle
		// under "mode", the key that SchoolEventActivity reads.
		SchoolListItem item = (SchoolListItem) parent.getAdapter().getItem(position);
		switch (item.getType()) {
		case 1:
			Bundle bundle = new Bundle();
			bundle.putSerializable("mode", (SchoolListItem) parent.getAdapter().getItem(position));
			startActivity(SchoolEventActivity.class, bundle);
			break;
		case 2:
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("mode", (SchoolListItem) parent.getAdapter().getItem(position));
			startActivity(SchoolEventActivity.class, bundle1);
			break;
		case 3:
			 
				// A current user id of -1 gets the visitor tip toast instead of the salon screen.
				if(MyApplication.getInstance().getCurrentUser().getId()!=-1)
				startActivity(SalonActivity.class);
				else 
					showShortToast(getString(R.string.visitor_tip));
			 
			break;

		// Taps on items of any other type do nothing.
		default:
			break;
		}

	}

	private class SchoolAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this empty list with the caller's list, and getCount, getItem
		 * and getView read that list directly.
		 */
		List<SchoolListItem> mLists = new ArrayList<SchoolListItem>();

		public SchoolAdapter(List<SchoolListItem> lists) {
			super();
			this.mLists = lists;
		}

		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up only when a row is inflated. Recycled rows take their
			// cached views from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SchoolListActivity.this).inflate(R.layout.school_list_item_layout,
						null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SchoolListItem listItem = mLists.get(position);

			holder.textview.setText(listItem.getActivityName());

			// For example, an item of type 3 shows imgs[1], the second logo.
			switch (listItem.getType()) {
			case 1:

				holder.icon.setImageResource(imgs[0]);
				break;
			case 2:
				holder.icon.setImageResource(imgs[2]);
				break;
			case 3:
				holder.icon.setImageResource(imgs[1]);
				break;

			default:
				break;
			}

			return convertView;
		}

		private class ViewHolder {
			TextView textview;
			ImageView icon;
		}

	}

	/**
	 * 获取列表
	 */
	private void getActivityList() {
		// The list request is sent with an empty parameter map.
		Map<String, String> params = new HashMap<String, String>();
		StringRequest request = new StringRequest(Method.POST, ApiHelper.getActivityList(), params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("response " + response);
						// An empty body, an entity that fails to parse, or a missing activity list
						// leaves the screen without an adapter.
						if (!isEmpty(response)) {
							SchoolListItemEntity entity = JsonUtils.parseJson(SchoolListItemEntity.class, response);
							if (entity != null && !(entity.getActivityList() == null)) {
								init(entity.getActivityList());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only printed to standard output, so the list stays blank
						// and the user sees no message.
						System.out.println("error");
					}
				});
		// The class-name tag lets this screen's requests be cancelled by tag from the shared
		// Volley queue. Caching lets Volley serve a stored response.
		request.setTag(SchoolListActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}
}
