/*
 * Lists one month of Cons entries for the stored user, loaded from ApiHelper.getUserCons. A radio
 * group of twelve month buttons picks the month, and each change sends a new request. The response
 * is read twice: once with Jackson to get its keys and once with org.json to get the array under
 * each key. Only arrays whose key suffix equals the chosen month are turned into Cons rows, and
 * only rows with isReg equal to 1 are kept in mEntities. Requests carry this class's name as a tag
 * so onDestroy can cancel them.
 */
package com.weldanor.chiesi;

import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseListActivity;
import com.weldanor.chiesi.entity.Cons;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyRegistrationNoticeActivity extends BaseListActivity{
	

	/**
	 * Read from storage in initializeViews; getData reads its id, so it must be set before the
	 * first request is built.
	 */
	private User user;
	private static final int row = 5;
	private int pageIndex = 1;
	/**
	 * Set from the "type" intent extra; HomeActivity.MY_MEETING switches the title to the
	 * personal-notice string.
	 */
	private int type = -100;
	private RadioGroup group;
	private RadioButton  month1;
	private RadioButton  month2;
	private RadioButton  month3;
	private RadioButton  month4;
	private RadioButton  month5;
	private RadioButton  month6;
	private RadioButton  month7;
	private RadioButton  month8;
	private RadioButton  month9;
	private RadioButton  month10;
	private RadioButton  month11;
	private RadioButton  month12;
	
	private LinearLayout notice_tab_layout;
	
	/**
	 * Month from 1 to 12 whose entries getData keeps; it starts at 1, so the first load before any
	 * tab is checked shows month 1.
	 */
	private int month = 1;
	public Map<String, ArrayList<Object>> map ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		map = new HashMap<String, ArrayList<Object>>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restores the application-wide user from storage when none is set, so getCurrentUser in
		// onClick finds one after returning to this screen.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}
	
	
	@Override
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
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// supply them; a missing "type" key yields 0.
		type = getIntent().getExtras().getInt("type");
		
		user = readUser();
		
		initActionbar();
		
		setLeftIcon(R.drawable.back_notice);
		setMenuTitleVisibility(true);
		setRightIcon(R.drawable.input, "");
		setRightIconVisibility(false, false, false);
		setMenuTitle(type != HomeActivity.MY_MEETING ? R.string.notice
				: R.string.mine_notice_);

		// The month tab row is shown only for this screen.
		notice_tab_layout = getViewById(R.id.notice_tab_layout);
		notice_tab_layout.setVisibility(View.VISIBLE);
		
		// Pull gestures are off, so the list changes only through month selection or a result from
		// IssueNoticeActivity.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		initMonth();
		
		MyApplication.getInstance().addActivity(this);
		
	}
	
	private void initMonth() {
		
		group = getViewById(R.id.group);
		// Each change resets pageIndex, stores the chosen month and reloads; an id outside the
		// twelve buttons leaves everything unchanged.
		group.  setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pageIndex = 1;
				switch(checkedId){
				case R.id.button_1: 
					month = 1;
					getData(month);
					break;
				case R.id.button_2: 
					month = 2;
					getData(month);
					break;
				case R.id.button_3: 
					month = 3;
					getData(month);
					break;
				case R.id.button_4: 
					month = 4;
					getData(month);
					break;
				case R.id.button_5: 
					month = 5;
					getData(month);
					break;
				case R.id.button_6: 
					month = 6;
					getData(month);
					break;
				case R.id.button_7: 
					month = 7;
					getData(month);
					break;
				case R.id.button_8: 
					month = 8;
					getData(month);
					break;
				case R.id.button_9: 
					month = 9;
					getData(month);
					break;
				case R.id.button_10: 
					month = 10;
					getData(month);
					break;
				case R.id.button_11: 	
					month = 11;
					getData(month);
					break;
				case R.id.button_12: 
					month = 12;
					getData(month);
					break;
				}
			}
		});
	}
	

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// The first load uses the initial month 1 before any tab is chosen.
		getData(month);
	}


	/**
	 * The parameter shadows the month field, and each call replaces mEntities rather than
	 * appending, so there is no paging here.
	 */
	private void getData(final int month){
		String url = ApiHelper.getUserCons();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getId()+"");
		params.put("randpm", Math.random()*100+"");
		StringRequest request = new StringRequest(Request.Method.POST, url, params,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// The list is cleared before parsing, so a response that fails partway
						// leaves only the entries read before the failure.
						listView.onRefreshComplete();
						if (mEntities != null) {
							mEntities.clear();
						}
						try {
							
							
							ObjectMapper maper = new ObjectMapper();
							// Jackson supplies the key set, and the same text is parsed again with
							// org.json so each value can be fetched as a string and rebuilt as a
							// JSONArray.
							HashMap<String, Object> result = maper.readValue(response, HashMap.class);
							JSONObject obj = new JSONObject(response);
							
							// keys look like "<prefix>-<month>"; only the selected month is listed
							Iterator<Map.Entry<String, Object>> it = result.entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String,Object> me = it.next();
								String key = me.getKey();
								String value = obj.getString(key);
								
								// Example: key "a-3" splits into ["a","3"]; with month 3, 3 - 3 is
								// 0 and its array is read. A key without a dash or with a
								// non-numeric suffix throws and ends the loop in the catch block.
								String[] k = key.split("-");
								
								if(month-Integer.valueOf(k[1]) == 0){
									JSONArray array = new JSONArray(value);
									
									System.out.println("asd");
									for (int i = 0; i < array.length(); i++) {
										Cons cons = getCons(array.getJSONObject(i));
										// getCons returns null when a field is missing or
										// mistyped; those objects are skipped along with any whose
										// isReg is not 1.
										if(cons != null && cons.getIsReg() == 1)
										mEntities.add(cons);
									}							
								}
							
							}
							
							mBaseListAdapter.notifyDataSetChanged();
							
							// The toast appears when no entry matches the month, including when
							// the response had no keys at all.
							if(mEntities.size()==0){
								showShortToast(getString(R.string.no_meeting_notice));
								return ;
							}
						
						} catch (Exception e) {
							// A parse failure still refreshes the adapter, so the list shows
							// whatever was kept before the exception.
							e.printStackTrace();
							mBaseListAdapter.notifyDataSetChanged();
						}
						
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On a network error the list keeps its current entries; only the refresh
						// indicator is stopped.
						listView.onRefreshComplete();	
					}
				});

		request.setTag(MyRegistrationNoticeActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);

	}

	
	/**
	 * Copies fifteen named fields from one JSON object; a missing key, or a non-integer hasReg or
	 * isReg, throws and makes the whole result null.
	 */
	private Cons getCons(JSONObject obj){
		 Cons cons = new Cons();
		 try {
			cons.setAddress(obj.getString("address"));
			cons.setConsId(obj.getString("consId"));
			cons.setConsTime(obj.getString("consTime"));
			cons.setContacts(obj.getString("contacts"));
			cons.setContactsPhone(obj.getString("contactsPhone"));
			cons.setHasReg(obj.getInt("hasReg"));
			cons.setHost(obj.getString("host"));
			cons.setImgUrl(obj.getString("imgUrl"));
			cons.setIsReg(obj.getInt("isReg"));
			cons.setLink(obj.getString("link"));
			cons.setModerator(obj.getString("moderator"));
			cons.setName(obj.getString("name"));
			cons.setOrganizer(obj.getString("organizer"));
			cons.setOrganizerHospital(obj.getString("organizerHospital"));
			cons.setPeoples(obj.getString("peoples"));
		} catch (Exception e) {
			e.printStackTrace();
			cons = null;
		}
		 
		return cons;
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued requests by tag so their listeners don't update the list after the screen
		// is gone.
		mApplication.getVolleyQueue().cancelAll(MyRegistrationNoticeActivity.class.getName());
	}
	
	/**
	 * Stored as the row view's tag, so the three findViewById lookups run once per inflated row
	 * and not on each reuse.
	 */
	static class ViewHolder {
		private TextView name;
		private TextView consTime;
		private TextView address;
	}
	
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.announcement_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.consTime = (TextView) convertView
					.findViewById(R.id.consTime);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Cons cons = ((Cons) mEntities.get(position));
		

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
			// Users with id -1 are treated as visitors and get a tip instead of the issue screen.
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
		// Only result code 100 from the child reloads the current month; the request code is not
		// checked.
		if (resultCode == 100) {
			mEntities.clear();
			getData(month);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		
		Cons cons = (Cons) parent.getAdapter().getItem(position);
		// Cons must implement Serializable for this call to compile; it is stored under the key
		// "Cons".
		bundle.putSerializable("Cons", cons);
		startActivity(NoticeDetailsActivity.class, bundle);
	}
	
	private View nullView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.nullview, null);
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

}
