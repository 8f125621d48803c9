/*
 * Supplies the shared screen for list activities: a pull-to-refresh list that loads from both
 * ends, a question bar, and an adapter that reads rows from mEntities and asks the subclass for
 * each row's view. The overridden setup hooks set the layout, find the views, wire the listeners
 * and attach the adapter. The list must be found before the later hooks or addHeader and addFooter
 * use it. Item clicks and both refresh directions are delivered to the activity itself, and its
 * subclass handles them. Images are fetched with Volley through one small in-memory bitmap cache
 * that every request from this activity shares.
 */
package com.weldanor.chiesi.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldanor.chiesi.R;

import java.util.ArrayList;

public abstract class BaseListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    // item 类型标识
    protected static final int ANSER_TYPE = 100;
    /**
     * Row type codes for subclasses; the adapter here does not override getItemViewType, so it
     * does not use them itself.
     */
    protected static final int OTHER_TYPE = 200;

    // list View
    protected PullToRefreshListView listView;
    // 数据适配器
    protected BaseListAdapter mBaseListAdapter;
    // 数据源
    protected ArrayList<Object> mEntities = new ArrayList<Object>();
    // 提问
    protected View question;

    protected View chat_question;

    // 提问区
    protected EditText question_content;

    // 提问发表按钮
    protected TextView issue_question;

    // 设置布局
    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_list_module);
    }

    // 加载 listView
    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        listView = getViewById(R.id.listview);
        question = getViewById(R.id.my_question);
        chat_question = getViewById(R.id.chat_qustion);
        question_content = getViewById(R.id.qustion_content);
        issue_question = getViewById(R.id.quetion_issue);
        // BOTH lets the user pull down at the top and pull up at the bottom, and
        // OnRefreshListener2 gets a separate callback for each direction.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    /**
     * Returns the plain ListView inside the given pull-to-refresh view, the one that headers and
     * footers are added to.
     */
    public ListView getListView(PullToRefreshListView listview)
    {
       return listview.getRefreshableView();
    }

    // 添加事件
    @Override
    protected void initializeEvents() {
        listView.setOnItemClickListener(BaseListActivity.this);
        listView.setOnRefreshListener(BaseListActivity.this);
        // The activity itself handles the question bar click, so it must be a View.OnClickListener
        // through its parent class.
        question.setOnClickListener(this);

    }

    // 添加数据
    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // Needs listView from initializeViews; the adapter keeps no copy of the rows and reads
        // mEntities each time the list asks for one.
        mBaseListAdapter = new BaseListAdapter();
        listView.setAdapter(mBaseListAdapter);
    }

    /**
     * 数据适配器
     *
     */
    public class BaseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows if a subclass sets mEntities to null, so the list shows empty
            // instead of failing.
            return ((mEntities != null) ? mEntities.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return mEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so a row's id changes whenever rows ahead of it are
            // added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getAdapterViewAtPosition(position, convertView, parent);
        }
    }

    /**
     * Builds the view for one row; position indexes mEntities directly because the adapter passes
     * it through unchanged, and reuse of convertView is left to the subclass.
     */
    public abstract View getAdapterViewAtPosition(int position,
                                                  View convertView, ViewGroup parent);

    /**
     * 向 listview 添加headerView 需在 initializeViews 之后方法中调用
     */
    protected void addHeader(View v) {
        // With headers present, ListView counts them in the positions it passes to item clicks, so
        // those positions no longer equal indexes in mEntities.
        listView.getRefreshableView().addHeaderView(v);
    }

    /**
     * 向 listview 添加footerView 需在 initializeViews 之后方法中调用
     */
    protected void addFooter(View v) {
        listView.getRefreshableView().addFooterView(v);
    }

    /**
     * Holds at most 20 bitmaps, counted as entries rather than bytes because sizeOf is not
     * overridden; the least recently used one is dropped first.
     */
    public final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
            20);
    /**
     * Adapts the LruCache to Volley's cache interface, using whatever key string Volley passes in.
     */
    ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

        @Override
        public Bitmap getBitmap(String url) {
            return lruCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            lruCache.put(url, bitmap);
        }
    };

    @Override
    public void getImageView(ImageView imageview, String imageURl) {
        // A new ImageLoader is made on each call, but all of them share imageCache, so a bitmap
        // loaded once is served from memory on later calls until it is evicted.
        ImageLoader imageLoader = new ImageLoader(mApplication.getVolleyQueue(),
                imageCache);
        // The same color serves as the placeholder and as the error image.
        ImageLoader.ImageListener listener = getImageListener(imageview, R.color.default_img,
                R.color.default_img);
        imageLoader.get(imageURl, listener);
    }

    public static ImageLoader.ImageListener getImageListener(final ImageView view,
                                                 final int defaultImageResId, final int errorImageResId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A zero resource id means there is no error image, and the view keeps what it
                // already shows.
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls this once at once, with a null bitmap when nothing is cached, and
                // again when loading ends; the null case shows the placeholder.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                    // Fades the bitmap in over one second, including bitmaps that come straight
                    // from the cache.
                    fadeIn.setDuration(1000);
                    view.setAnimation(fadeIn);

                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }
}
