/*
 * Shows one event's introduction and lets a signed-in user share its link to WeChat. The launching
 * intent supplies the title, the event id and a numeric type; initializeData posts the id and
 * fills the banner image, content and title from the parsed EventIntroduction, keeping the share
 * link and title in fields. The banner image goes through a Volley ImageLoader backed by an
 * in-memory LRU cache. The right action-bar icon opens a share dialog that is built once and then
 * reused. Its two callbacks differ only in the scene argument, 0 or 1, passed to
 * WXShareUtils.shareWebPage.
 */
package com.weldanor.chiesi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.EventIntroduction;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.ShareNewThingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventIntroductionActivity extends BaseActivity {
    public String title;
    private ImageView img_title;
    private TextView content;
    private TextView title_tv;
    private String activityId;
    ShareNewThingDialog dialog;
    private String url;
    private TextView title_value;
    private int type;
    private String share_title="";
    /**
     * With the default sizeOf each entry counts as 1, so this holds at most 20 bitmaps keyed by
     * URL, for as long as the activity lives.
     */
    public final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);

    /**
     * Adapter through which Volley's ImageLoader reads and stores decoded bitmaps in lruCache, so
     * a repeated URL is served from memory.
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
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction);
            // getExtras() must be non-null here. title is read at this point because
            // initializeViews passes it to setMenuTitle.
            title=getIntent().getExtras().getString("title");
        activityId=getIntent().getExtras().getString("activityId");
        // Bundle.getInt returns 0 when the key is absent, and type 0 leaves the share fallback
        // title empty.
        type=getIntent().getExtras().getInt("type");
    }


    private void init(){
        img_title= getViewById(R.id.img_title);
        content= getViewById(R.id.content);
        title_tv= getViewById(R.id.title);
        title_value= getViewById(R.id.title_value);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        initActionbar();
        setRightIconVisibility(true, false, false);
        setRightIcon(R.drawable.ic_launcher, "分享");
        setLeftIcon(R.drawable.back_notice);
        setLeftIconVisibility(true);
        setMenuTitle(title);
        setMenuTitleVisibility(true);
        init();
    }

    @Override
    public void onClick(View v) {
        if (mLeftIcon == v) {
            onBackPressed();
        }else  if (mRightIcon == v) {
            // url is only set at the end of a successful response, so a tap before the data
            // arrives, or after a failed parse, does nothing.
            if (TextUtils.isEmpty(url))
                return;
            // An id of -1 marks a visitor account, who gets a toast instead of the share dialog.
            if (mApplication.getCurrentUser().getId() == -1) {
                showShortToast(R.string.visitor_tip);
                return;
            }
            share(url);
        }
    }

    @Override
    protected void initializeEvents() {

    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {

        Map<String, String> params = new HashMap<>();
        params.put("activityId",activityId);

        // Volley delivers this callback on the main thread. If parsing or filling a view throws,
        // the exception is printed and url stays unset, because it is assigned last.
        StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.getSchoolV2(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!isEmpty(s)) {
                        EventIntroduction eventIntroduction = JsonUtils.parseJson(EventIntroduction.class, s);
                        getMyImageView(img_title,eventIntroduction.getDownImg());
                        content.setText(eventIntroduction.getContent());
                        title_value.setText(eventIntroduction.getTitle());
                        System.out.print("title====value===="+title_value);
                        // The title is read back from the TextView, so an empty server title
                        // leaves share_title empty and triggers the type-based fallback in the
                        // share callbacks.
                        share_title=title_value.getText().toString();
                        url=eventIntroduction.getFxUrl();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showShortToast(getString(R.string.no_internet));
            }
        });
        request.setTag(EventIntroductionActivity.class.getName());
        // Allows Volley to answer a repeat request for the same event from its cache.
        request.setShouldCache(true);
        mApplication.getVolleyQueue().add(request);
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
    private void share(final String urlpath) {
        // The dialog is created only on the first call. Later calls just show it again, so its
        // callbacks keep the urlpath captured the first time.
        if (dialog == null) {
            dialog = new ShareNewThingDialog(this, R.style.mdialog, new ShareNewThingDialog.ShareNewThingOnClick() {

                @Override
                public void weixinclick() {
                    String url=urlpath;
                    String title="";
                    // A non-empty server title wins. Otherwise type 1 or 2 picks a fixed label,
                    // and any other type, for example 0, shares with an empty title.
                    if(share_title.equals("")){
                        if(type==1){
                            title="华夏传承";
                        }else if(type==2) {
                            title="演讲比赛";
                        }
                    }else{
                        title=share_title;
                    }

                    String description="学院活动";
                    int thumbId=R.drawable.care_share_ico;
                    WXShareUtils.shareWebPage(url, title, description, thumbId, 0, EventIntroductionActivity.this);
                    dialog.dismiss();
                }

                @Override
                public void weixinfclick() {
                    String url=urlpath;
                    String title="";
                    if(share_title.equals("")){
                        if(type==1){
                            title="华夏传承";
                        }else if(type==2) {
                            title="演讲比赛";
                        }
                    }else{
                        title=share_title;
                    }
                    String description="学院活动";
                    int thumbId=R.drawable.care_share_ico;
                    // Same as weixinclick except for scene 1 instead of 0.
                    WXShareUtils.shareWebPage(url, title, description, thumbId, 1, EventIntroductionActivity.this);
                    dialog.dismiss();
                }

            });
        }
        dialog.setPublish(false);
        dialog.show();

    }
    /**
     * Builds a loader on the shared request queue and cache, and uses the same colour resource as
     * both the placeholder and the error image.
     */
    public void getMyImageView(ImageView view,String url){
        ImageLoader imageLoader = new ImageLoader(mApplication.getVolleyQueue(), imageCache);
        ImageLoader.ImageListener listener = getImageListener(view, R.color.default_img, R.color.default_img);
        imageLoader.get(url, listener);

    }
    /**
     * Volley first calls onResponse with a null bitmap and isImmediate true when the URL is not
     * cached. The default resource therefore shows until the real bitmap arrives and fades in over
     * 1000 ms. A resource id of 0 means that step is skipped.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view,  final int defaultImageResId, final int errorImageResId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    AlphaAnimation anim;
                    anim = new AlphaAnimation(0, 1);
                    anim.setDuration(1000);
                    view.setAnimation(anim);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }
}
