/*
 * Dialog button handler that does nothing itself; as the profile prompt's Complete button,
 * pressing it just closes the dialog.
 */
package com.activity.Fragment;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final ConnectionResponseListener listener;
	NoOpClickListener(ConnectionResponseListener connectionResponseListener) {
		this.listener=connectionResponseListener;
	}

	@Override public void onClick(final DialogInterface dialog, final int which) {}
}
