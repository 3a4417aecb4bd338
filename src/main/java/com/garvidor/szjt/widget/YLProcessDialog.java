/*
 * Shows a progress dialog that the back key cannot cancel, using the dialog_process layout, with
 * an optional message text.
 */
package com.garvidor.szjt.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.garvidor.szjt.R;

public class YLProcessDialog extends Dialog {

	TextView mTvMessage;
	String message = null;

	public YLProcessDialog(Context context) {
		super(context, R.style.DialogTheme);
		setCancelable(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_process);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		// Only a message set before onCreate is shown; when it is null the layout's own text
		// stays.
		if (message != null)
			mTvMessage.setText(message);
	}

}
