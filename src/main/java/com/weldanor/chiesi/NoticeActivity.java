/*
 * Lists conference notices one month at a time. getData posts a single request through the Volley
 * queue and stores every returned conference in lists. getNotices then copies the ones whose
 * consTime month equals month into mEntities and refreshes the adapter. The month radio buttons
 * only change month and filter again, with no new request. A tapped row opens
 * NoticeDetailsActivity, and pending requests carry a tag so onDestroy can cancel them.
 */
package com.weldanor.chiesi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseListActivity;
import com.weldanor.chiesi.entity.Cons;
import com.weldanor.chiesi.entity.ConsEntity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseListActivity {

	public Map<String, ArrayList<Object>> map;

	private RadioButton month1;
	private RadioButton month2;
	private RadioButton month3;
	private RadioButton month4;
	private RadioButton month5;
	private RadioButton month6;
	private RadioButton month7;
	private RadioButton month8;
	private RadioButton month9;
	private RadioButton month10;
	private RadioButton month11;
	private RadioButton month12;
	private RadioGroup group;
	private LinearLayout notice_tab_layout;

	/**
	 * Selected month, 1 to 12. onCreate sets it from the second dash-separated field of
	 * TimeUtils.getTime, so a field of 07 gives 7.
	 */
	private int month;
	/**
	 * Page sent by getData. A month change resets it to 1, and a pull-up raises it before the
	 * fetch.
	 */
	private int pageIndex = 1;
	/**
	 * Page size passed to getMyCons. The POST body sends its own row value of 1000.
	 */
	private static final int row = 5;
	/**
	 * Read from the intent in initializeViews. In getData, 200 picks getConsV2 with no login
	 * check, and any other value needs a current user.
	 */
	private int type = -100;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, ArrayList<Object>>();
		month = Integer.valueOf(TimeUtils.getTime(System.currentTimeMillis()).split("-")[1]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Puts the stored user back when the application no longer holds one.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		// Requires the launching intent to carry extras that include "type".
		type = this.getIntent().getExtras().getInt("type");

		// getData sends this stored user's id as userId, on both the public and the personal URL.
		user = readUser();

		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitleVisibility(true);
		setRightIcon(R.drawable.input, "");
		setRightIconVisibility(false, false, false);
		// Only HomeActivity.MY_MEETING gets the personal title; every other type shares the
		// general one.
		setMenuTitle(type != HomeActivity.MY_MEETING ? R.string.notice : R.string.mine_notice_);
		notice_tab_layout = getViewById(R.id.notice_tab_layout);
		notice_tab_layout.setVisibility(View.VISIBLE);
		// With pulling disabled, the two refresh callbacks below run only if the mode is enabled
		// again.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		initMonth();
		MyApplication.getInstance().addActivity(this);
	}

	private void initMonth() {
		group = getViewById(R.id.group);
		// An id that matches no button leaves month unchanged and still filters again by the
		// current month.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				pageIndex = 1;
				switch (checkedId) {
				case R.id.button_1:
					month = 1;
					break;
				case R.id.button_2:
					month = 2;
					break;
				case R.id.button_3:
					month = 3;
					break;
				case R.id.button_4:
					month = 4;
					break;
				case R.id.button_5:
					month = 5;
					break;
				case R.id.button_6:
					month = 6;
					break;
				case R.id.button_7:
					month = 7;
					break;
				case R.id.button_8:
					month = 8;
					break;
				case R.id.button_9:
					month = 9;
					break;
				case R.id.button_10:
					month = 10;
					break;
				case R.id.button_11:
					month = 11;
					break;
				case R.id.button_12:
					month = 12;
					break;

				default:
					break;
				}
				getNotices(month);
			}
		});
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// Empties the shown rows before the first page of the fetch arrives.
		mEntities.clear();
		getData(1);
	}

	private void getData(final int pager) {
		String url = ApiHelper.getConsV2();
		// Only type 200 uses the public URL. Any other type needs a logged-in user and uses
		// getMyCons with pager and the page size of 5.
		if (type != 200) {
			User user = mApplication.getCurrentUser();
			if (user == null) {
				showShortToast("请登录后再查看");
				return;
			} else {
				url = ApiHelper.getMyCons(user.getId(), pager, row);
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchString", "");
		params.put("userId", user.getId() + "");
		params.put("pageIndex", pager + "");
		params.put("row", 1000 + "");
		// A random number from 0 to 100, sent as a decimal string, so no two request bodies are
		// the same.
		params.put("random", Math.random() * 100 + "");

		StringRequest request = new StringRequest(Method.POST, url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoggerUtils.i("ii", "response:" + response);
				listView.onRefreshComplete();
				// An empty body shows the "no meetings" toast and leaves lists as it was.
				if (!isEmpty(response)) {
					ConsEntity cons = JsonUtils.parseJson(ConsEntity.class, response);
					if (cons != null && cons.getArray() != null) {
						// Page 1 replaces the stored conferences, and later pages append to them.
						if (pager <= 1) {
							lists.clear();
						}
						lists.addAll(cons.getArray());
						// getNotices runs first because RadioGroup.check calls the listener only
						// when the selection changes. If this month's button is already checked,
						// that call alone fills the rows.
						if (lists.size() != 0) {
							getNotices(month);
							switch (month) {
							case 1:
								group.check(R.id.button_1);
								break;

							case 2:
								group.check(R.id.button_2);
								break;
							case 3:
								group.check(R.id.button_3);
								break;
							case 4:
								group.check(R.id.button_4);
								break;
							case 5:
								group.check(R.id.button_5);
								break;
							case 6:
								group.check(R.id.button_6);
								break;
							case 7:
								group.check(R.id.button_7);
								break;
							case 8:
								group.check(R.id.button_8);
								break;
							case 9:
								group.check(R.id.button_9);
								break;
							case 10:
								group.check(R.id.button_10);
								break;
							case 11:
								group.check(R.id.button_11);
								break;
							case 12:
								group.check(R.id.button_12);
								break;

							default:
								break;
							}
						}
					}
				} else {
					showShortToast("暂无会议");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the refresh indicator stops, and the rows already shown stay.
				listView.onRefreshComplete();

			}
		});

		// onDestroy cancels by this tag, so any request still in the queue gets no callback after
		// the screen is gone.
		request.setTag(NoticeActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	protected void onDestroy() {
		super.onDestroy();
		mApplication.getVolleyQueue().cancelAll(NoticeActivity.class.getName());
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row once and keeps its three TextViews in a holder, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.announcement_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.consTime = (TextView) convertView.findViewById(R.id.consTime);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions index the month-filtered mEntities, not the full lists.
		Cons cons = (Cons) mEntities.get(position);
		holder.name.setText(cons.getName());
		holder.consTime.setText(cons.getConsTime());
		holder.address.setText(cons.getAddress());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		} else if (v == mRightImgIcon) {
			// An id of -1 marks a visitor, who gets a hint instead of the issue screen.
			if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
				Intent intent = new Intent();
				intent.setClass(this, IssueNoticeActivity.class);
				startActivityForResult(intent, 100);
			} else {
				showShortToast(getString(R.string.visitor_tip));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 100 is checked. It filters the stored conferences again and sends no new
		// request.
		if (resultCode == 100) {
			getNotices(month);
		}
	}

	static class ViewHolder {
		private TextView name;
		private TextView consTime;
		private TextView address;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Passed as a Serializable under "Cons", the key NoticeDetailsActivity reads.
		Cons cons = (Cons) parent.getAdapter().getItem(position);
		bundle.putSerializable("Cons", cons);
		startActivity(NoticeDetailsActivity.class, bundle);
	}

	private View nullView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.nullview, null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment moves to the next page before the request, so a first pull-up asks for
		// page 2.
		getData(++pageIndex);
	}

	/**
	 * Every conference fetched, across all months. mEntities holds the subset for the selected
	 * month.
	 */
	List<Cons> lists = new ArrayList<Cons>();

	/**
	 * Each consTime needs a numeric second dash-separated field. With month 3, an entry whose
	 * field is 03 is kept and one whose field is 11 is skipped.
	 */
	private void getNotices(final int month) {
		mEntities.clear();
		if (lists.size() == 0) {
			mEntities.clear();
			mBaseListAdapter.notifyDataSetChanged();
			showShortToast("暂无会议");
		} else {
			for (Cons cons : lists) {
				if (!(Integer.valueOf(cons.getConsTime().split("-")[1]) - month == 0)) {
					continue;
				}
				mEntities.add(cons);
			}
			// The adapter is told in both branches, so rows from the previous month disappear even
			// when nothing matches.
			if (mEntities.size() == 0) {
				showShortToast("暂无会议");
				mBaseListAdapter.notifyDataSetChanged();
			} else {
				mBaseListAdapter.notifyDataSetChanged();
			}
		}
	}
}
