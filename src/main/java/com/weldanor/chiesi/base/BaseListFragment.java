/*
 * Gives list fragments the same pull-to-refresh list and mEntities-backed adapter as the activity
 * version, but inflates its own layout and finds the list inside it. onCreateView keeps the
 * inflated root in mView, which initializeViews then searches for the list. initializeEvents and
 * initializeData both use that list, so they depend on the views being found first. Subclasses
 * build each row and handle clicks, item clicks and both refresh directions.
 */
package com.weldanor.chiesi.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldanor.chiesi.R;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    // list View
    protected PullToRefreshListView listView;
    // 数据适配器
    protected BaseListAdapter mBaseListAdapter;
    // 布局加载类
    protected LayoutInflater mInflater;
    // 数据源
    protected ArrayList<Object> mEntities = new ArrayList<Object>();
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept so subclasses can inflate row layouts with the same inflater.
        mInflater = inflater;
        // Inflated with a null parent, so the layout root's own layout params are dropped and the
        // fragment's container sizes it.
        mView = inflater.inflate(R.layout.fragment_list_module_2, null);
        return mView;
    }

    // 加载 listView
    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        listView = (PullToRefreshListView) mView.findViewById(R.id.listview);
        // BOTH enables pulling down at the top and up at the bottom, each with its own callback.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    // 添加事件
    @Override
    protected void initializeEvents() {
        listView.setOnItemClickListener(BaseListFragment.this);
        listView.setOnRefreshListener(BaseListFragment.this);
    }

    /**
     * Empty by default; a subclass that loads data overrides it.
     */
    @Override
    public void fetchObjectData() {

    }

    // 添加数据
    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // The adapter reads mEntities on every call, so subclasses change that list and then
        // notify the adapter.
        mBaseListAdapter = new BaseListAdapter();
        listView.setAdapter(mBaseListAdapter);
    }

    /**
     * Redeclared abstract so every subclass must handle clicks.
     */
    @Override
    public abstract void onClick(View v);

    public abstract View getAdapterViewAtPosition(int position,
                                                     View convertView, ViewGroup parent);

    /**
     * 数据适配器
     *
     */
    public class BaseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ((mEntities != null) ? mEntities.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return mEntities.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, so ids shift when rows ahead are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getAdapterViewAtPosition(position, convertView, parent);
        }
    }

    /**
     * 向 listview 添加headerView 需在 initializeViews 之后方法中调用
     */
    protected void addHeader(View v) {
        // Headers are counted in item click positions, which then differ from indexes in
        // mEntities.
        listView.getRefreshableView().addHeaderView(v);
    }

}
