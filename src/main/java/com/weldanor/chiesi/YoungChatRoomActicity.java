/*
 * Shows a paged chat room. getData fetches one page from ApiHelper.getChatroomList, collects the
 * pages in loadedChats and shows them in mEntities sorted by creation time, oldest first. Pulling
 * down requests the page after pageIndex. Posting through issue_question sends the text with
 * IssueQuestion and, on any response, reloads page 1 and resets pageIndex. Each row uses a left or
 * right layout depending on whether its sender's name equals the current user's, and every request
 * is tagged with this class name so onDestroy can cancel them together.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.weldanor.chiesi.base.BaseListActivity;
import com.weldanor.chiesi.entity.Chat;
import com.weldanor.chiesi.entity.ChatEntity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.EmojiFilter;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 聊天室
public class YoungChatRoomActicity extends BaseListActivity {
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}

		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setRightIcon(R.drawable.file_upload, "");
		setMenuTitleVisibility(true);
		setMenuTitle("青年聊天室");
		setRightIconVisibility(false, false, false);

		MyApplication.getInstance().addActivity(this);
		chat_question.setVisibility(View.VISIBLE);
		issue_question.setOnClickListener(this);
		question_content.setText("");
		// user supplies both the sender id in IssueQuestion and the name compared in
		// getItemViewType.
		user = readUser();
		// Only pulling from the start is enabled, which calls onPullDownToRefresh;
		// onPullUpToRefresh stays empty.
		listView.setMode(Mode.PULL_FROM_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}

	/**
	 * Page 1 is loaded at start. Each pull-down asks for the page after the last one that arrived.
	 */
	private int pageIndex = 1;
	private User user;

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// Loads page 1 with selecposition 4, which selects row 4 once it arrives.
		getData(1, 4);
	}

	/**
	 * A selecposition of 0 scrolls to the last row, which is the newest chat given the ascending
	 * sort. Any other value selects row 4, whatever number is passed.
	 */
	private void getData(final int page, final int selecposition) {
		String url = ApiHelper.getChatroomList(page, 5);
		Map<String, String> params = new HashMap<String, String>();
		StringRequest request = new StringRequest(Method.POST, url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The refresh indicator is stopped before parsing, so it also stops
							// for empty, unparsable or dropped responses.
							listView.onRefreshComplete();
							if (!isEmpty(response)) {
								ChatEntity chatEntity = JsonUtils.parseJson(
										ChatEntity.class, response);
								if (chatEntity != null
										&& chatEntity.getArray() != null) {
									// An older page that a reload of page 1 overtook no longer
									// follows the list, and is dropped.
									if (page > 1 && page != pageIndex + 1) {
										// For example, with pageIndex 2 a pull requests page 3. If
										// a post then resets pageIndex to 1 and page 3 arrives
										// before page 1, then 3 != 2 and page 3 is discarded.
										return;
									}
									if (page <= 1) {
										// A page-1 response replaces everything collected, so a
										// reload after posting starts the list over.
										loadedChats.clear();
									}
									// pageIndex moves only when a page is accepted, so after a
									// failed or dropped request the next pull asks for the same
									// page again.
									pageIndex = page;
									loadedChats.addAll(chatEntity.getArray());
									// The display list is rebuilt from every collected page, then
									// sorted. loadedChats keeps the order the pages arrived in.
									sortedChats.clear();
									sortedChats.addAll(loadedChats);
									sortChatTime(sortedChats);
									mEntities.clear();
									mEntities.addAll(sortedChats);
									mBaseListAdapter.notifyDataSetChanged();

									if (mEntities.size() == 0) {
										showLongToast("暂无数据");
									} else if (selecposition == 0) {
										listView
												.getRefreshableView()
												.setSelection(mEntities.size() - 1);
									} else {
										listView
												.getRefreshableView()
												.setSelection(4);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));
					}
				});
		request.setTag(YoungChatRoomActicity.class.getName());
		mApplication.getVolleyQueue().add(request);
	}

	private List<Chat> loadedChats = new ArrayList<Chat>();
	private List<Chat> sortedChats = new ArrayList<Chat>();

	// 对聊天记录按照时间顺序排序
	private void sortChatTime(List<Chat> list) {
		// Collections.sort is stable, so chats with equal parsed times keep their order from
		// loadedChats, which is page arrival order.
		Collections.sort(list, new Comparator<Chat>() {
			public int compare(Chat model1, Chat model2) {
				long time1 = TimeUtils.StringToLong(model1.getCreateTime());
				long time2 = TimeUtils.StringToLong(model2.getCreateTime());
				return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public static int TYPE_RIGHT = 1;
	public static int TYPE_LEFT = 2;

	public int getItemViewType(Chat chat) {
		System.out.println(" "+chat.getTrueName().equals(user.getTrueName()));
		// Matching is by trueName, not id, so any chat whose name equals the current user's name
		// is drawn on the right.
		if (chat.getTrueName().equals(user.getTrueName())) {
			return TYPE_RIGHT;
		} else {
			return TYPE_LEFT;
		}
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		int type = getItemViewType((Chat) mEntities.get(position));
		ViewHolder viewHolder;
		if (convertView == null) {
			if (type == TYPE_LEFT) {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.chat_room_leftlayout, null);
				viewHolder = ViewHolderLeft.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.chat_room_rightlayout, null);
				viewHolder = ViewHolderRight.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			convertView.setTag(viewHolder);
		} else {
			// A recycled view may come from the other layout. Casting its tag to the wrong holder
			// class throws ClassCastException, which is caught and handled by inflating a fresh
			// view of the needed type.
			try {
				if (TYPE_LEFT == type) {
					viewHolder = (ViewHolderLeft) convertView.getTag();
				} else {
					viewHolder = (ViewHolderRight) convertView.getTag();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (TYPE_LEFT == type) {
					convertView = LayoutInflater.from(this).inflate(
							R.layout.chat_room_leftlayout, null);
					viewHolder = ViewHolderLeft.getInstance(convertView);
					convertView.setTag(viewHolder);
				} else {
					convertView = LayoutInflater.from(this).inflate(
							R.layout.chat_room_rightlayout, null);
					viewHolder = ViewHolderRight.getInstance(convertView);
					convertView.setTag(viewHolder);
				}
			}
		}

		// Both layouts are filled the same way because both holders bind the same three ids.
		viewHolder.content.setText(((Chat) mEntities.get(position)).getContent());
		viewHolder.time.setText(((Chat) mEntities.get(position)).getCreateTime());
		viewHolder.name.setText(((Chat) mEntities.get(position)).getTrueName());
		return convertView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both list loads and message posts, since both use this tag, so their callbacks
		// do not touch this activity's views after it is destroyed.
		mApplication.getVolleyQueue().cancelAll(
				YoungChatRoomActicity.class.getName());
	}

	static class ViewHolderLeft extends ViewHolder {
		public static ViewHolderLeft getInstance(View view) {
			return (ViewHolderLeft) getInstance(view, new ViewHolderLeft());
		}
	}

	static class ViewHolderRight extends ViewHolder {
		public static ViewHolderRight getInstance(View view) {
			return (ViewHolderRight) getInstance(view, new ViewHolderRight());
		}
	}

	static class ViewHolder {
		TextView time;
		TextView name;
		TextView content;

		/**
		 * Fills whichever holder is passed in with the time, name and content TextViews found in
		 * view. The subclasses pass a new instance of themselves, so the returned object can be
		 * cast back to their own type.
		 */
		public static Object getInstance(View view, Object object) {
			ViewHolder holder = (ViewHolder) object;
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.content = (TextView) view.findViewById(R.id.content);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == issue_question) {
			if (isEmpty(question_content.getText())) {
				showShortToast("说两句");
			} else {
				IssueQuestion(question_content.getText().toString());
			}
		} else if (v == mLeftIcon) {
			onBackPressed();
			return;
		}
	}

	private void IssueQuestion(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", "1");
		params.put("userId", String.valueOf(user.getId()));
		// The text goes through EmojiFilter.filterEmoji before sending, and the input box keeps
		// what was typed until a response arrives.
		params.put("content", EmojiFilter.filterEmoji(content));
		StringRequest request = new StringRequest(Method.POST,
				ApiHelper.getCreateChatroom(), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any response counts as success without its body being checked: the box
						// is cleared and page 1 is reloaded with selecposition 0 to jump to the
						// newest chat. pageIndex is reset right after that request is queued and
						// before its answer is delivered, so the page check in getData measures
						// against page 1.
						question_content.setText("");
						// 更新界面
						getData(1, 0);
						pageIndex = 1;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("请求出错");
					}
				});
		request.setTag(YoungChatRoomActicity.class.getName());
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last accepted one; for example, after pages 1 and 2 have
		// loaded, a pull asks for page 3.
		getData(pageIndex + 1, 4);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
}
