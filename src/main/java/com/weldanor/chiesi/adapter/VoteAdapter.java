/*
 * Fills a list with vote rows. Each element is cast to Vote, and its name and vote value are set
 * into two TextViews held in a ViewHolder. The list is kept by reference, so the caller's changes
 * show after notifyDataSetChanged.
 */
package com.weldanor.chiesi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldanor.chiesi.R;
import com.weldanor.chiesi.entity.Vote;

import java.util.ArrayList;

/**
 * 投票结果：每行一个名称和票数（如 "12票"）
 */
public class VoteAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is typed as Object, but getView casts every element to Vote, so any other element
	 * type throws ClassCastException.
	 */
	private ArrayList<Object> list;

	public VoteAdapter(Context context, ArrayList<Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vote_item_layout, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.vote_name);
			holder.count = (TextView) convertView.findViewById(R.id.vote_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Vote vote = (Vote) list.get(position);
		holder.name.setText(vote.getName());
		holder.count.setText(vote.getVote());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView count;
	}
}
