/*
 * Two-tab literature screen that keeps a ViewPager and a two-button RadioGroup in step. Swiping a
 * page clicks the matching radio button, and the checked-change handler restyles both buttons,
 * sets the pager page and records position. Tapping a button travels the same path from the other
 * side. The type extra, -100 when absent, picks the title and is passed into
 * LiteraturePagerAdapter. The search button forwards position to SeachLiteraturaActivity as its
 * "type" extra.
 */
package com.weldanor.chiesi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weldanor.chiesi.adapter.LiteraturePagerAdapter;
import com.weldanor.chiesi.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ReadLiteratureActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private ViewPager pager;

	private RadioButton left;
	private RadioButton right;
	private RadioGroup radioGroup;
	/**
	 * -100 is the default for a missing "type" extra and selects the unscramble title; any other
	 * value selects the mine-document title.
	 */
	private int type=-100;
	/**
	 * Index of the tab shown last; both listeners update it and the search click sends it on.
	 */
	private int position=0;
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.read_literature);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so type already holds the extra by the time initializeViews
		// and initializeData read it.
		type=getIntent().getIntExtra("type",-100);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		initActionbar();
		this.setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		this.setRightIcon(R.drawable.file_upload, "");
		this.setRightIconVisibility(false, false, true);
		setRightSerachVisibility(true);
		this.setMenuTitle((type==-100)?R.string.unscramble:R.string.mine_document);
		this.setMenuTitleVisibility(true);
		pager = getViewById(R.id.pager);
		left = getViewById(R.id.left);
		right = getViewById(R.id.right);
		radioGroup = getViewById(R.id.radigroup);
	}

	@Override
	protected void initializeEvents() {
		pager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		// The adapter receives the literature string array and type, which decide the pages it
		// builds.
		LiteraturePagerAdapter adapter = new LiteraturePagerAdapter(
				getSupportFragmentManager(),
				getResources().getStringArray(R.array.literature), type);
		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == mRightImgIcon) {
			showDefaultDialog(getString(R.string.literature_upload));
		} else if (v == mLeftIcon) {
			onBackPressed();
		}else if(v==serach){
			Bundle bundle=new Bundle();
			bundle.putInt("type", position);
			startActivity(SeachLiteraturaActivity.class,bundle);
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Guards against a page index with no matching radio child; performClick checks that
		// button, which runs onCheckedChanged.
		if (radioGroup != null && radioGroup.getChildCount() > index) {
			radioGroup.getChildAt(index).performClick();
		}
		position=index;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known ids are handled. Example: checking right gives right the filled
		// background and white text, left the white background and literature color, and moves the
		// pager to page 1.
		switch (checkedId) {
		case R.id.left:
			left.setBackgroundResource(R.drawable.radiobutton_gb);
			right.setBackgroundResource(R.drawable.radiobutton_white_bg);
			left.setTextColor(Color.WHITE);
			right.setTextColor(getResources().getColor(R.color.literature));
			this.pager.setCurrentItem(0);
			position=0;
			break;
		case R.id.right:
			right.setBackgroundResource(R.drawable.radiobutton_gb);
			left.setBackgroundResource(R.drawable.radiobutton_white_bg);
			right.setTextColor(Color.WHITE);
			left.setTextColor(getResources().getColor(R.color.literature));
			this.pager.setCurrentItem(1);
			position=1;
			break;
		}
	}

}
