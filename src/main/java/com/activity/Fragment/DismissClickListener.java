/*
 * Dialog button handler that closes the dialog whose button was pressed; it serves as the Cancel
 * button of the profile prompt.
 */
package com.activity.Fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ConnectionResponseListener listener;
	DismissClickListener(ConnectionResponseListener connectionResponseListener) {
		this.listener =connectionResponseListener;
	}

	@Override public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
