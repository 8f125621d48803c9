/*
 * Lets the user compose a post with a title, text and an optional image, submit it, then share the
 * returned link. The chosen image path and id come from SharedPrefUtilis, where the image picker
 * leaves them, and onResume reads them back to show a preview. On submit, a selected image is
 * first uploaded with HttpUtil; its returned URL is then passed to sendMSg, which posts the entry
 * with Volley and opens the share dialog with the URL from the response. The isShare flag ties
 * focus changes to onResume, so that coming back to this screen after the window has had focus
 * closes it; only the image picker clears the flag first.
 */
package com.weldanor.chiesi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.ChangeImageActivity;
import com.weldanor.chiesi.MyApplication;
import com.weldanor.chiesi.R;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.net.HttpUtil;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.RotateImageViewAware;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.ThumbnailsUtil;
import com.weldanor.chiesi.utils.UniversalImageLoadTool;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.ShareNewThingDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IssueNewthingActivity extends BaseActivity {
    private LinearLayout add_img;
    private ImageView imageview;
    private EditText editText;
    private User user;
    private EditText title_tv;
    private ImageView left;
    private TextView right;
    ShareNewThingDialog dialog;
    private String shareUrl;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.issue_blog_layout);

    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        // Restores the application's current user from storage when it is missing; the local user
        // field is read again separately and is used to build the post's userId.
        if (MyApplication.getInstance().getCurrentUser() == null) {
            MyApplication.getInstance().setUser(readUser());
        }
        MyApplication.getInstance().addActivity(this);
        add_img = getViewById(R.id.add_image);
        add_img.setOnClickListener(this);
        imageview = getViewById(R.id.image);
        user = readUser();
        editText = getViewById(R.id.content);
        title_tv = getViewById(R.id.title);
        title_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the title at 150 characters, so pasting 160 characters keeps the first 150
                // and puts the cursor at index 150. The setText call fires this watcher again, but
                // the length is then 150, so it stops.
                if (s.toString().length() > 150) {
                    showShortToast("您输入的文字过多，请重新输入");
                    title_tv.setText(s.toString().substring(0, 150));
                    title_tv.setSelection(150);
                }
            }
        });
        left = getViewById(R.id.left);
        left.setOnClickListener(this);
        right = getViewById(R.id.right);
        right.setOnClickListener(this);

    }

    // Set once the window has had focus; returning to this screen afterwards (e.g. from sharing) closes it.
    boolean isShare = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isShare = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(SharedPrefUtilis.getSelectImagePath())) {
            imageview.setVisibility(View.VISIBLE);
            // The stored image id must parse as an integer, because Integer.valueOf throws
            // otherwise; the thumbnail is looked up by that id and file and shown with the stored
            // path as the rotation source.
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(Integer.valueOf(SharedPrefUtilis.getSelectImageId()), SharedPrefUtilis.getSelectImagePathFile()),
                    new RotateImageViewAware(imageview, SharedPrefUtilis.getSelectImagePath()),
                    R.drawable.common_defalt_bg
            );
        } else {
            imageview.setVisibility(View.GONE);
        }
        // Runs after the preview refresh; when the window has already had focus, any return to
        // this screen ends the activity.
        if (isShare) {
            finish();
        }

    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // The left button goes through onBackPressed, so it also sends the refresh
                // broadcast.
                onBackPressed();
                break;
            case R.id.right:
                // Checks run in order: the title is required, then either text or an image must be
                // present. For example, title "A" with empty text and a selected image passes and
                // goes to upload.
                if (TextUtils.isEmpty(title_tv.getText().toString())) {
                    showShortToast("请先输入标题");
                    break;
                }
                if (isEmpty(editText.getText().toString()) && isEmpty(SharedPrefUtilis.getSelectImagePath())) {
                    showShortToast("您还未输入任何内容");
                    break;
                }
                // With an image, the post is sent from the upload callback once the server's
                // imgUrl is known; without one it is sent at once with an empty imgUrl.
                if (!isEmpty(SharedPrefUtilis.getSelectImagePath())) {
                    upLoadImage(SharedPrefUtilis.getSelectImagePath());
                } else {
                    sendMSg(editText.getText().toString(), "", title_tv.getText().toString());
                }
                break;
            case R.id.add_image:
                // Cleared so that coming back from the picker refreshes the preview instead of
                // closing the screen.
                isShare = false;
                startActivity(ChangeImageActivity.class);
                break;
        }
    }

    private void upLoadImage(String path) {
        try {
            File file = new File(path);
            RequestParams params = new RequestParams();
            // The server receives the file under the multipart field name "imgFile".
            params.put("imgFile", file);
            HttpUtil.httpRequest(this, HttpUtil.POST, ApiHelper.uploadImg(), params, new HttpUtil.ResponseHandler() {

                @Override
                public void onStart() {
                    baseShowProgressDialog("请稍等...", false);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {

                }

                @Override
                public void onFinish(boolean isSuccess, int statusCode, String data, String etag) {

                    System.out.println("asdsad");
                    // The wait dialog opened in onStart is closed here, before the result is
                    // checked, so it closes on both success and failure.
                    baseHideProgressDialog();

                    if (isSuccess) {

                        try {
                            JSONObject obj = new JSONObject(data);
                            // A "state" of 1 means the upload succeeded; any other value shows a
                            // failure toast, while malformed JSON is only printed and shows no
                            // message.
                            if (obj.getInt("state") == 1) {
                                sendMSg(editText.getText().toString(), obj.getString("imgUrl"), title_tv.getText().toString());
                            } else {

                                showShortToast("上传失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        showShortToast("提交数据失败");

                    }

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMSg(String content, String imgUrl, String title) {
        Map<String, String> params = new HashMap<String, String>();
        // The activity id is fixed at "1" here; user must be non-null, because its id is read
        // directly.
        params.put("activityId", "1");
        params.put("userId", String.valueOf(user.getId()));
        params.put("title", title);
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiHelper
                .createNewthing(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // On state 1 the response must carry "fxUrl", which becomes the link in the
                    // share dialog; other states show the server's "message".
                    if (obj.getInt("state") == 1) {
                        baseHideProgressDialog();
                        share(obj.getString("fxUrl"));
                    } else {
                        showShortToast(obj.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("发布失败");
            }
        });
        stringRequest.setTag(IssueNewthingActivity.class.getName());
        mApplication.getVolleyQueue().add(stringRequest);
    }

    private void share(String urlpath) {
        // The share dialog is created on the first share and reused on later calls, which share
        // the latest post's link.
        shareUrl = urlpath;
        if (dialog == null) {
            dialog = new ShareNewThingDialog(this, R.style.mdialog, new ShareNewThingDialog.ShareNewThingOnClick() {

                @Override
                public void weixinclick() {
                    // Both share callbacks pass the same link, title and icon and differ only in
                    // the integer argument, 0 here and 1 in the other.
                    WXShareUtils.shareWebPage(shareUrl, title_tv.getText().toString(), "care学院分享", R.drawable.care_share_ico, 0, IssueNewthingActivity.this);
                    dialog.dismiss();
                }

                @Override
                public void weixinfclick() {

                    WXShareUtils.shareWebPage(shareUrl, title_tv.getText().toString(), "care学院分享", R.drawable.care_share_ico, 1, IssueNewthingActivity.this);
                    dialog.dismiss();
                }

            });
        }
        // Touches outside the dialog do not dismiss it, so it closes only through one of its share
        // buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the base back handling so that any receiver registered for this action hears
        // that the user left this screen.
        sendBroadcast(new Intent("com.newbloglistactivity.action"));
    }

}
