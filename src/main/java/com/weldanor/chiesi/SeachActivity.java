/*
 * Runs a paged keyword search against the server and shows the matching question-and-answer
 * entries in a pull-to-refresh list. Tapping the search button or pulling down asks for page 1,
 * which replaces the results. Pulling up asks for the page after pageIndex and appends it.
 * searchTask posts the input text with the page and row size. Its callback parses a CommonEntity,
 * updates mEntities and pageIndex, and notifies BaseListAdapter, which draws each entry through a
 * recycled ViewHolder. Tapping an entry opens CatMoreAnswer with that QuestionAndAnswer.
 */
package com.weldanor.chiesi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.CommonEntity;
import com.weldanor.chiesi.entity.QuestionAndAnswer;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 搜索结果列表
 * @filename SeachActivity
 */
public class SeachActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	private ImageView searchBack;
	private TextView search;
	private EditText input;
	private TextView emptyView;
	private InputMethodManager inputMethodManager;
	
	private PullToRefreshListView mListView;
	/**
	 * Shared by the adapter and the search callback. It is filled only from search results, and
	 * each entry is cast to QuestionAndAnswer when drawn or clicked.
	 */
	protected ArrayList<Object> mEntities = new ArrayList<Object>();
	private BaseListAdapter mBaseListAdapter;
	
	
	/**
	 * The page size, sent as the "row" parameter on every request.
	 */
	private static final int row = 5;
	/**
	 * The last page that arrived. The search button and pull-down both reset it to 1 before asking
	 * for the first page.
	 */
	private int pageIndex = 1;
	private int type = 0;
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.search_layout);
		// Without extras the type falls back to 2. With extras but no "type" key, Bundle.getInt
		// returns 0.
		if(getIntent().getExtras()!=null){
			type = getIntent().getExtras().getInt("type");
		}else{
			type = 2;
		}
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		searchBack = getViewById(R.id.search_back);
		input = getViewById(R.id.search_input);
		search = getViewById(R.id.search_btn);
		emptyView = getViewById(R.id.empty_view);
		mListView = getViewById(R.id.listviews);
		// Pull gestures stay off until a search returns results; at that point the callback
		// switches the mode to BOTH.
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mBaseListAdapter = new BaseListAdapter();
		mListView.setAdapter(mBaseListAdapter);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		MyApplication.getInstance().addActivity(
				this);
	}

	@Override
	protected void initializeEvents() {
		searchBack.setOnClickListener(this);
		search.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {

	}
	
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
	public void onClick(View v) {
		if(v==searchBack){
			onBackPressed();
			finish();
		}else if(v==search){
			pageIndex = 1;
			searchTask(1);
			// Hides the soft keyboard after the request has been queued.
			inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void searchTask(final int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", page+"");
		params.put("row", row+"");
		// The text is sent as typed, so an empty box still sends a request with an empty search
		// string.
		params.put("searchString", input.getText().toString());
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getSearchUrl(), params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The refresh indicator is stopped first, whether or not the body parses.
						mListView.onRefreshComplete();
						LoggerUtils.i("ii", "response:"+response);
						if(!isEmpty(response)){
							CommonEntity common = JsonUtils.parseJson(CommonEntity.class,response);
							if(common!=null&&common.getResult()!=null){
								// Page 1 or lower replaces the previous results, and later pages
								// append. For example, with pageIndex 2 a pull-up requests page 3;
								// when it arrives, its rows are added and pageIndex becomes 3.
								if(page<=1){
									mEntities.clear();
								}
								pageIndex = page;
								mEntities.addAll(common.getResult());
								mBaseListAdapter.notifyDataSetChanged();
								// Both pull directions are enabled from the first successful page
								// on.
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						// This check also runs when parsing fails, so the no-result text appears
						// whenever the list holds nothing.
						if(mEntities.size() == 0){
							mListView.setEmptyView(emptyView);
							emptyView.setText(getString(R.string.no_result));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request leaves the list and pageIndex unchanged and only shows
						// the no-internet toast.
						mListView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));
					}
				});
		// The tag allows cancelling by class name from the shared queue, and caching lets Volley
		// reuse a stored response.
		request.setTag(SeachActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked entry is handed to CatMoreAnswer under the key "bundle".
		QuestionAndAnswer entity = (QuestionAndAnswer) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundle", entity);
		startActivity(CatMoreAnswer.class,bundle);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Works like the search button but leaves the keyboard alone.
		pageIndex = 1;
		searchTask(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is advanced once that page has arrived, so a failed page is asked again.
		searchTask(pageIndex + 1);
	}
	static class ViewHolder {
		public TextView toNname;
		public TextView byName;
		public TextView content;
		public TextView time;
		public TextView moreMsg;
	}
	public class BaseListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null guard makes the count zero rather than throwing.
			return mEntities != null ? mEntities.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mEntities.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SeachActivity.this).inflate(R.layout.question_metting_item_layout,null);
				holder.toNname = (TextView) convertView.findViewById(R.id.answer_to_name);
				holder.byName = (TextView) convertView.findViewById(R.id.answer_by_name);
				holder.time = (TextView) convertView.findViewById(R.id.answer_time);
				holder.moreMsg = (TextView) convertView.findViewById(R.id.anser_more);
				holder.content = (TextView) convertView.findViewById(R.id.answer_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The answerer line fills the entry's true name into the R.string.answer format.
			QuestionAndAnswer entity = (QuestionAndAnswer) mEntities.get(position);
			
			holder.toNname.setText(entity.getDisName());
			holder.byName.setText(getString(R.string.answer,entity.getTrueName()));
			holder.content.setText(entity.getDisContent());
			holder.time.setText(entity.getCreateTime());
			return convertView;
		}
		
	}
	
	
}
