/*
 * Shows the image from the "url" intent extra full screen through ImageTools, and closes the
 * screen when the image is tapped.
 */
package com.weldanor.chiesi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldanor.chiesi.utils.ImageTools;

/**
 * 全屏显示 "url" 指向的图片，点击关闭
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_layout);
		ImageView image = (ImageView) findViewById(R.id.show_image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getStringExtra returns null when the extra is absent, and that null is passed on as the
		// address.
		new ImageTools(this).displayImage(getIntent().getStringExtra("url"), image);
	}
}
