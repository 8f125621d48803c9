/*
 * Searches a server for literature entries by text and category, lists them in a pull-to-refresh
 * list in pages of five, and lets a logged-in user open, download, comment on or share each entry.
 * The search button and both pull gestures call serach, which posts a Volley request. Its response
 * listener replaces or extends mEntities, records pageIndex and turns on pulling in both
 * directions. The adapter binds each row from mEntities and gives the row's three buttons a
 * MyOnclickListener, which checks the current user before it acts. Until the first page arrives,
 * the list allows only refreshes started from code, so pull-up paging starts after a result.
 */
package com.weldanor.chiesi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.download.DownloadHelper;
import com.weldanor.chiesi.entity.Literature;
import com.weldanor.chiesi.entity.LiteratureEntity;
import com.weldanor.chiesi.fragments.ServiceMothed;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.DialogUtils;
import com.weldanor.chiesi.utils.FileUtils;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, row-click listener and two-way refresh listener, so
 * every handler below reads the same fields.
 */
public class SeachLiteraturaActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView searchBack;

	private EditText input;

	private TextView search;

	private TextView emptyView;

	private PullToRefreshListView mListView;

	/**
	 * Holds only Literature objects, because the adapter casts each one. It is cleared when a
	 * first page arrives and is extended by later pages.
	 */
	protected ArrayList<Object> mEntities = new ArrayList<Object>();

	/**
	 * Last page that arrived. It goes back to 1 on every first-page search, and a pull-up asks for
	 * the page after it.
	 */
	private int pageIndex = 1;

	/**
	 * Page size sent as the "row" parameter, so each request asks for five entries.
	 */
	private static final int row = 5;

	private BaseListAdapter mBaseListAdapter;

	/**
	 * Search category; 2 when no extras are passed, which disables searching.
	 */
	private int type = 0;

	private InputMethodManager inputMethodManager;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		// The layout is set before the intent is read. If extras exist but have no "type" key,
		// getInt yields 0, which searches server category 2.
		setContentView(R.layout.search_layout);

		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type");
		} else {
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
		// Manual-only mode blocks pull gestures until onResponse switches to BOTH after a page
		// arrives.
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mBaseListAdapter = new BaseListAdapter();
		mListView.setAdapter(mBaseListAdapter);
		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Registers with the application's activity list.
		MyApplication.getInstance().addActivity(this);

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
		if (v == searchBack) {
			// Handles the back press and then also calls finish.
			onBackPressed();
			finish();
		} else if (v == search) {
			// Maps the screen type to the server category: type 0 searches category 2 and type 1
			// searches category 3. Any other type sends nothing, but the keyboard is still toggled
			// below.
			if (type != 2) {
				if (type == 0) {
					serach(1, 2);
				} else if (type == 1) {
					serach(1, 3);
				}
			}
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	public class BaseListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null list, though the field is initialised when the activity is
			// created.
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
				convertView = LayoutInflater.from(SeachLiteraturaActivity.this)
						.inflate(R.layout.literature_item_layout, null);

				holder.download_pdf = (TextView) convertView
						.findViewById(R.id.dowload_pdf);
				holder.comment_list = (TextView) convertView
						.findViewById(R.id.comment_list);
				holder.share = (TextView) convertView.findViewById(R.id.share);
				holder.document_title = (TextView) convertView
						.findViewById(R.id.document_title);
				holder.document_date = (TextView) convertView
						.findViewById(R.id.document_date);
				holder.document_source = (TextView) convertView
						.findViewById(R.id.document_source);
				holder.download_pdf_layout = (LinearLayout) convertView
						.findViewById(R.id.dowload_pdf_layout);
				holder.comment_list_layout = (LinearLayout) convertView
						.findViewById(R.id.comment_list_layout);
				holder.share_layout = (LinearLayout) convertView
						.findViewById(R.id.share_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cast fails if anything other than a Literature is ever added to mEntities.
			Literature entity = (Literature) mEntities.get(position);

			holder.document_title.setText(entity.getTitle());
			holder.document_date.setText(entity.getDocTime());
			holder.document_source.setText(entity.getSource());
			// Whether the PDF is already stored is judged by the file name taken from the download
			// URL. That choice gives either the play label or the literal download label.
			boolean has = FileUtils.isContains(FileUtils.getFileName(entity
					.getDownUrl()));

			if (has) {
				holder.download_pdf.setText(R.string.play);
				holder.download_pdf.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.literature_play),
						null, null, null);
			} else {
				holder.download_pdf.setText("下载");
				holder.download_pdf
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(
										R.drawable.literature_download),
								null, null, null);
			}

			// A new listener is made on each bind, so a recycled row acts on its current entity.
			// Only the download listener gets the label TextView, which is handed to
			// DownloadHelper. The other two keep textview null.
			holder.download_pdf_layout.setOnClickListener(new MyOnclickListener(
					entity, holder.download_pdf));
			holder.comment_list_layout
					.setOnClickListener(new MyOnclickListener(entity));
			holder.share_layout
					.setOnClickListener(new MyOnclickListener(entity));

			return convertView;
		}
	}

	static class ViewHolder {
		TextView download_pdf;

		TextView comment_list;

		TextView share;

		TextView document_title;

		TextView document_date;

		TextView document_source;

		LinearLayout download_pdf_layout;

		LinearLayout comment_list_layout;

		LinearLayout share_layout;
	}

	/**
	 * Row taps do nothing; only the three inner layouts respond.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads page 1 of the same category mapping used by the search button.
		if (type == 0) {
			serach(1, 2);
		} else if (type == 1) {
			serach(1, 3);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (type == 0) {
			// pageIndex advances once the page has arrived, so a failed page is asked again.
			serach(pageIndex + 1, 2);
		} else if (type == 1) {
			serach(pageIndex + 1, 3);
		}
	}

	/**
	 * serverType is the server's category (2 or 3), not the screen type.
	 */
	private void serach(final int page, int serverType) {
		// A first-page search restarts paging
		if (page == 1) {
			pageIndex = 1;
		}
		// The input text is sent untrimmed, and an empty field sends an empty searchString.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + page);
		params.put("row", row + "");
		if (TextUtils.isEmpty(input.getText().toString()))
			params.put("searchString", "");
		else
			params.put("searchString", input.getText().toString());

		params.put("type", "" + serverType);

		StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.getDocV2(),
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The refresh spinner is stopped first, so it ends even when the body is
						// empty or fails to parse.
						mListView.onRefreshComplete();
						if (!isEmpty(response)) {

							LiteratureEntity parseJson = JsonUtils.parseJson(
									LiteratureEntity.class, response);
							if (parseJson != null
									&& parseJson.getArray() != null) {
								// Page 1 replaces the list and later pages append. For example,
								// with pageIndex at 3 and 15 rows, a pull-down fetches page 1,
								// clears the list, sets pageIndex to 1 and shows only what that
								// page returns.
								if (page <= 1)
									mEntities.clear();
								// pageIndex is updated only after a page parses, so the next
								// pull-up asks for page + 1.
								pageIndex = page;
								mEntities.addAll(parseJson.getArray());
								mBaseListAdapter.notifyDataSetChanged();
								mListView
										.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						// This runs after every response, including one that failed to parse. The
						// no-result text shows only when nothing has been loaded at all.
						if (mEntities.size() == 0) {
							mListView.setEmptyView(emptyView);
							emptyView.setText(getString(R.string.no_result));

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("asds");
						mListView.onRefreshComplete();
						// On a network error the list and pageIndex are left unchanged, so the
						// user can simply pull again.
						showShortToast(getString(R.string.no_internet));
					}
				});
		// Tagging with the class name groups this screen's requests in the Volley queue.
		// setShouldCache lets Volley cache the response.
		request.setTag(SeachLiteraturaActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	/**
	 * One listener class serves all three row buttons by switching on the clicked view's id.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		private TextView textview;

		private Literature literature;

		/**
		 * Recomputed on every download click, because the file may have been downloaded after the
		 * row was bound.
		 */
		private boolean has;

		public MyOnclickListener(Literature literature, TextView textview) {
			this.literature = literature;
			this.textview = textview;
		}

		public MyOnclickListener(Literature literature) {
			this.literature = literature;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dowload_pdf_layout:
				// A user id of -1 marks a visitor, who gets a toast instead of download, comments
				// or share; so does a screen without a stored user.
				if (MyApplication.getInstance().getCurrentUser() == null || MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					return;
				}
				has = FileUtils.isContains(FileUtils.getFileName(literature
						.getDownUrl()));
				if (has) {
					String fileName = FileUtils.getFileName(literature
							.getDownUrl());
					// The file is opened from FileUtils.ROOTPATH. If it is not there, the click
					// does nothing.
					File file = new File(FileUtils.ROOTPATH, fileName);
					if (file.exists()) {
						// The PDF viewer gets the absolute path and the entry title as its display
						// name.
						Intent intent = new Intent(SeachLiteraturaActivity.this,
								MuPDFActivity.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("fileName",literature.getTitle());
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
					}
				} else {
					// The dialog hands its title, progress bar and button to the callback.
					// DownloadHelper drives the progress and label, and the button cancels the
					// download and closes the dialog.
					DialogUtils.createDownloadDialog(
							SeachLiteraturaActivity.this, LayoutInflater
									.from(SeachLiteraturaActivity.this),
							new DialogUtils.CallBackView() {
								@Override
								public void callback(final Dialog dialog,
										TextView tilte, ProgressBar pbar,
										Button button) {
									final DownloadHelper helper = new DownloadHelper(
											SeachLiteraturaActivity.this);
									helper.downloadFile(dialog,
											literature.getDownUrl(), pbar,
											tilte, textview,1);
									button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											helper.cancel();
											dialog.dismiss();
										}
									});
								}
							}, 0);
				}
				break;
			case R.id.comment_list_layout:
				if (MyApplication.getInstance().getCurrentUser() == null || MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					return;
				}
				// The whole entry goes to CommentsActivity as a Serializable under the "bundle"
				// key.
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", literature);
				startActivity(CommentsActivity.class, bundle);
				break;
			case R.id.share_layout:
				if (MyApplication.getInstance().getCurrentUser() == null || MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					return;
				}
				DialogUtils.creatShareDialog(SeachLiteraturaActivity.this,
						LayoutInflater.from(SeachLiteraturaActivity.this),
						new DialogUtils.ShowLayotCallBack() {
							@Override
							public void ShowLayotCallBack(Dialog dialog,
									LinearLayout email, LinearLayout weixin,
									LinearLayout weixin_friends) {
								// 邮件点击事件
								email.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.setAction(Intent.ACTION_SEND);
										// The rfc822 type limits the chooser to mail-capable apps.
										intent.setType("message/rfc822");
										intent.putExtra(Intent.EXTRA_SUBJECT,
												literature.getTitle());
										// An entry that is not downloaded is shared as its URL in
										// the body. A downloaded one is attached as a file under
										// ServiceMothed.File_PATH.
										if (!FileUtils.isContains(FileUtils.getFileName(literature.getDownUrl()))) {
											intent.putExtra(Intent.EXTRA_TEXT,
													literature.getDownUrl());
										}else{
											intent.putExtra(Intent.EXTRA_STREAM, Uri
												.fromFile(new File(ServiceMothed.File_PATH
														+ FileUtils
																.getFileName(literature
																		.getDownUrl()))));
										}
										startActivity(intent);
									}
								});
								// 微信点击事件
								weixin.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The share URL is built from the topic id;
										// Integer.valueOf throws NumberFormatException if the id
										// is not numeric.
										String url = ApiHelper
												.getDocumentShareUrl(Integer
														.valueOf(literature
																.getTopicId()));
										String title = FileUtils
												.getFileName(literature
														.getTitle());
										String description = "文献解读";
										int thumbId = R.drawable.care_share_ico;
										// This differs from the moments button below only in the
										// scene argument, 0 here and 1 there.
										WXShareUtils.shareWebPage(
												url,
												title,
												description,
												thumbId,
												0,
												SeachLiteraturaActivity.this);
									}
								});
								// 微信朋友圈点击事件
								weixin_friends
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String url = ApiHelper
														.getDocumentShareUrl(Integer
																.valueOf(literature
																		.getTopicId()));
												String title = FileUtils
														.getFileName(literature
																.getTitle());
												String description = "文献解读";
												int thumbId = R.drawable.care_share_ico;
												WXShareUtils
														.shareWebPage(
																url,
																title,
																description,
																thumbId,
																1,
																SeachLiteraturaActivity.this);
											}
										});

							}
						});

				break;

			default:
				break;
			}
		}
	}
}
