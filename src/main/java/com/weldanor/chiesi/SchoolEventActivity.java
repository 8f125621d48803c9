/*
 * Shows the introduction page for one school activity chosen on the list screen, and routes to
 * three follow-up screens. The SchoolListItem arrives serialized under the "mode" extra in
 * setContentView. init fills the title, body and header image from it and relabels two entry
 * buttons by the item's type. onClick reads the same item to build each child screen's bundle,
 * always passing the activity id as a string. Analytics sessions are opened in onResume and closed
 * in onPause.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.SchoolListItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 学步堂活动介绍
 * 
 * @filename SchoolEventActivity
 */

public class SchoolEventActivity extends BaseActivity {

	private TextView title, content;
	private LinearLayout game, activity, review;
	private ImageView img_title, game_img, review_img, activity_img;
	private TextView game_tv, activity_tv, review_tv;
	/**
	 * Set from the "mode" extra in setContentView, and dereferenced by both init and onClick, so
	 * it must be read before initializeViews calls init.
	 */
	private SchoolListItem listItem;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.school_event);
		listItem = (SchoolListItem) getIntent().getExtras().getSerializable("mode");
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		img_title = getViewById(R.id.img_title);
		title = getViewById(R.id.school_title);
		content = getViewById(R.id.school_content);
		game = getViewById(R.id.game);
		game_img = getViewById(R.id.game_img);
		game_tv = getViewById(R.id.game_tv);
		game.setOnClickListener(this);
		activity = getViewById(R.id.activity);
		activity_img = getViewById(R.id.activity_img);
		activity_tv = getViewById(R.id.activity_tv);
		activity.setOnClickListener(this);
		review = getViewById(R.id.review);
		review_img = getViewById(R.id.review_img);
		review_tv = getViewById(R.id.review_tv);
		review.setOnClickListener(this);

		// Type 1 and type 2 each get their own pair of labels for the game and activity buttons,
		// and any other type keeps the layout's text. onClick repeats the same type check so the
		// child screen's title matches the button.
		switch (listItem.getType()) {
		case 1:
			game_tv.setText("项目介绍");
			activity_tv.setText("简讯");
			break;
		case 2:
			game_tv.setText("活动介绍");
			activity_tv.setText("选手介绍");
			break;

		default:
			break;
		}

		title.setText(listItem.hdName);
		content.setText(listItem.getContent());
		// Loads the header image from the item's URL through the base class helper.
		getImageView(img_title, listItem.getImgUrl());
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();

		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);

		setRightIcon(R.drawable.file_upload, "");
		setRightIconVisibility(false, false, false);

		setMenuTitle(getString(R.string.school_eactivity));
		setMenuTitleVisibility(true);

		init();

	}

	@Override
	protected void initializeEvents() {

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
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		} else if (v == game) {
			Bundle bundle = new Bundle();
			// Only type 1 gets the first title; every other type, not just 2, gets the second. The
			// child screen also receives the type.
			if (listItem.getType() == 1) {
				bundle.putString("title", "项目介绍");
			} else
				bundle.putString("title", "活动介绍");

			bundle.putString("activityId", String.valueOf(listItem.getActivityId()));
			bundle.putInt("type", listItem.getType());
			startActivity(EventIntroductionActivity.class, bundle);
		} else if (v == activity) {
			Bundle bundle = new Bundle();
			if (listItem.getType() == 1) {
				bundle.putString("title", "简讯");
			} else
				bundle.putString("title", "选手介绍");

			// This screen gets the title and the activity id, but no type.
			bundle.putString("activityId", String.valueOf(listItem.getActivityId()));

			startActivity(SelectActivity.class, bundle);
		} else if (v == review) {
			Bundle bundle = new Bundle();
			// The review screen receives only the activity id, with no title.
			bundle.putString("activityId", String.valueOf(listItem.getActivityId()));
			startActivity(ReviewAcitivity.class, bundle);
		}
	}

}
