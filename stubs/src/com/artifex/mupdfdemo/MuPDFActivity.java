// Stand-in for the MuPDF viewer (not served here: its renderer is native code that is not rebuilt).
// Shows the document's name ("fileName" extra) and the file at the "path" extra: its path and size,
// or that it is missing.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("fileName");
		String path = getIntent().getStringExtra("path");
		File file = new File(path);
		setTitle(name);

		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(name);
		TextView info = new TextView(this);
		info.setText(file.isFile() ? path + "\n" + Formatter.formatFileSize(this, file.length()) : path + "\n文件不存在");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(title);
		layout.addView(info);
		setContentView(layout);
	}
}
