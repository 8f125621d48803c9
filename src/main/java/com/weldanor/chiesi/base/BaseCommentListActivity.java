/*
 * Reuses the question bar from BaseListActivity as a comment send bar. After the parent's views
 * are set up, it aliases those views, shows the bar and sends send-button clicks to onClick.
 */
package com.weldanor.chiesi.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 带评论发送栏的列表界面，发送栏即 BaseListActivity 的提问栏（chat_qustion）
 */
public abstract class BaseCommentListActivity extends BaseListActivity {
	// 发送栏
	protected View sendLayout;
	// 输入框
	protected EditText anserInput;
	// 发送按钮
	protected TextView anserSend;

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		// These fields point to the same view objects, not copies, so hiding sendLayout also hides
		// chat_question.
		sendLayout = chat_question;
		anserInput = question_content;
		anserSend = issue_question;
		sendLayout.setVisibility(View.VISIBLE);
		anserSend.setOnClickListener(this);
	}
}
