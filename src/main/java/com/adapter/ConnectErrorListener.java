package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.s;

final class ConnectErrorListener implements com.android.volley.n.a_2 {
    final VisitorListAdapter adapter;
    final ProgressDialog dialog;

    ConnectErrorListener(VisitorListAdapter visitorListAdapter, ProgressDialog progressDialog) {
        adapter = visitorListAdapter;
        dialog =progressDialog;
    }

    @Override
    public final void a(s error) {
        dialog.dismiss();
    }
}
