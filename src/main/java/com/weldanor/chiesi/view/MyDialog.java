/*
 * A plain Dialog on the given context, adding no behaviour.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}
}
