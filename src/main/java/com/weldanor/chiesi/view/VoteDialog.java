/*
 * Shows a dialog listing vote entries for one activity id, fetched from the server each time the
 * dialog is shown. show() first lets the base Dialog build its content, which runs onCreate and
 * init() on the first show and binds the views. It then hides the list, shows the progress bar and
 * calls initData(). initData() posts the id with Volley, and the response callback fills the
 * shared array, attaches a new VoteAdapter and swaps the spinner for the list. getReview and
 * getVote send their own requests and only log what comes back.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.MyApplication;
import com.weldanor.chiesi.R;
import com.weldanor.chiesi.adapter.VoteAdapter;
import com.weldanor.chiesi.entity.ReviewEntity;
import com.weldanor.chiesi.entity.VoteEntity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoteDialog extends Dialog {

	Context context;
	private String activityid;
	private ImageView close;
	private ListView listview;
	private VoteAdapter adapter;
	 /**
	  * Holds the entries shown in the list; initData empties it before each load, and the adapter
	  * is given this same list.
	  */
	 ArrayList<Object> array=new ArrayList<Object>();
	 private ProgressBar progressBar;
	private static final int row = 5;

	/**
	 * The activity id is kept and sent as the "activityId" POST parameter on every load started by
	 * show().
	 */
	public VoteDialog(Context context, String activityid) {
		super(context, R.style.MyDialog);

		this.context = context;

		this.activityid = activityid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vote_dialog);

		init();
	}

	private void getReview(int pageIndex, int row) {

		// Builds the URL from the page index and page size, parses the body as a ReviewEntity and
		// only logs its array; an empty body is ignored.
		StringRequest request = new StringRequest(ApiHelper.getReview(
				pageIndex, row), new Response.Listener<String>() {


			@Override
			public void onResponse(String response) {

				if (!TextUtils.isEmpty(response)) {

					
					ReviewEntity reviewEntity = JsonUtils.parseJson(
							ReviewEntity.class, response);
					if (reviewEntity != null && reviewEntity.getArray() != null) {

						Log.i("zz", "review :" + reviewEntity.getArray());
						
					}

				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Toast.makeText(
						context,
						MyApplication.getInstance().getResources()
								.getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();

			}
		});
		// The shared class-name tag lets every request from this dialog be cancelled together
		// through the Volley queue.
		request.setTag(VoteDialog.class.getName());

		request.setShouldCache(true);

		MyApplication.getInstance().getVolleyQueue().add(request);
	}

	private void getVote() {

		StringRequest request = new StringRequest(ApiHelper.getVote(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.i("zz", "vote: " + response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								context,
								MyApplication.getInstance().getResources()
										.getString(R.string.no_internet),
								Toast.LENGTH_SHORT).show();

					}
				});
		request.setTag(VoteDialog.class.getName());

		request.setShouldCache(true);

		MyApplication.getInstance().getVolleyQueue().add(request);
	}

	private void init() {
		listview = (ListView) findViewById(R.id.vote_listview);

		close = (ImageView) findViewById(R.id.vote_close);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

	}

	private void initData() {

		// Emptying the list here means reopening the dialog shows one fresh copy of the entries
		// instead of appending them to the last load.
		array.clear();
		Map<String,String> params = new HashMap<String, String>();
		params.put("activityId",activityid);
		
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				ApiHelper.getVoteV2(),params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("zz", "dialog: " + response);
						VoteEntity voteEntity = JsonUtils.parseJson(
								VoteEntity.class, response);
						// If parsing fails or there is no array, nothing changes and the progress
						// bar stays visible with the list hidden.
						if (voteEntity != null && voteEntity.getArray() != null) {
							array.addAll(voteEntity.getArray());
							listview.setVisibility(View.VISIBLE);

							progressBar.setVisibility(View.GONE);

							// A new adapter is built on every successful load, each wrapping the
							// same array instance.
							adapter = new VoteAdapter(context, array);

							listview.setAdapter(adapter);

							adapter.notifyDataSetChanged();

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network error the spinner is hidden but the list stays GONE, so
						// only the toast is shown.
						progressBar.setVisibility(View.GONE);
						Toast.makeText(
								context,
								MyApplication.getInstance().getResources()
										.getString(R.string.no_internet),
								Toast.LENGTH_SHORT).show();

					}
				});

		stringRequest.setTag(VoteDialog.class.getName());

		stringRequest.setShouldCache(true);

		MyApplication.getInstance().getVolleyQueue().add(stringRequest);

	}

	@Override
	public void show() {
		// super.show() must run first, because on the first show it triggers onCreate and init();
		// before that, listview and progressBar are null.
		super.show();

		listview.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		initData();
		
	}

}
