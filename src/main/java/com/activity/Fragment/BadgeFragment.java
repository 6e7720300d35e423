/*
 * Fetches the logged-in user's badge from the event API and shows its id, a QR-code image and a
 * barcode image. onCreateView builds the view once and keeps it in rootView; a later call detaches
 * that view and returns it without loading again. loadBadge builds the URL from the session, drops
 * the cached copy when online, and queues an ApiRequest. Its listener reads data.badge_detail into
 * the shared ContactDetails and loads both images with Picasso. Empty results and request errors
 * swap the badge layout for a default message, and the connection-problem view reruns loadBadge.
 */
package com.activity.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.events.app.R;
import com.model.ContactDetails;
import com.model.UserSession;
import com.network.ApiRequest;
import com.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BadgeFragment extends Fragment {
	RelativeLayout badgeLayout;
	TextView defaultMessageText;
	View connectionProblemView;
	private String badgeUrl, eventQuery, userQuery, userAgent;
	ImageView qrCodeImage, barcodeImage;
	ProgressBar progressBar;
	LinearLayout topHeader, centralHeader;
	TextView badgeIdText;
	private View rootView;
	ContactDetails badge;
	private UserSession user;
	String barCode = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a repeat call the saved view, with its listeners and loaded images, is reused and
		// loadBadge is not called again; this branch dereferences container, so it needs a
		// non-null parent.
		if (rootView != null) {
			container.removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.badge, container, false);
			badgeIdText = (TextView) rootView.findViewById(R.id.badge_id);
			connectionProblemView = rootView.findViewById(R.id.con_problem_view);
			qrCodeImage = (ImageView) rootView.findViewById(R.id.qr_code);
			barcodeImage = (ImageView) rootView.findViewById(R.id.barcode);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.loading_bar_img);
			eventQuery = AppController.getInstance().getEventQuery();
			userQuery = AppController.getInstance().getUserQuery();
			userAgent = AppController.getInstance().getUserAgent();
			badgeLayout = (RelativeLayout) rootView.findViewById(R.id.badgeLayout);
			topHeader = (LinearLayout) rootView.findViewById(R.id.topHeader);
			centralHeader = (LinearLayout) rootView
					.findViewById(R.id.centralHeader);
			user = AppController.getInstance().getLoginInfo();
			defaultMessageText = (TextView) rootView.findViewById(R.id.defualt_message);

			// The request is only queued here; badge is assigned at the end of this branch and
			// must exist before the response listener writes into it.
			loadBadge();

			connectionProblemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkAvailable(getContext())) {
						if (connectionProblemView.getVisibility() == View.VISIBLE)
							connectionProblemView.setVisibility(View.GONE);
						if (badgeLayout.getVisibility() == View.GONE)
							badgeLayout.setVisibility(View.VISIBLE);

						loadBadge();

					} else {
						// In the offline branch the badge layout is made visible as well,
						// alongside the problem view.
						if (badgeLayout.getVisibility() == View.GONE)
							badgeLayout.setVisibility(View.VISIBLE);
						if (connectionProblemView.getVisibility() == View.GONE)
							connectionProblemView.setVisibility(View.VISIBLE);

					}
				}
			});
			badge = new ContactDetails();

		}

		return rootView;
	}

	void loadBadge() {
		progressBar.setVisibility(View.VISIBLE);
		// The query carries type=user, the user's id, the API key and key user from string
		// resources, badge=true, the session token and event id, then userQuery appended as is;
		// user must be non-null.
		badgeUrl = "https://api.eventlisting.example/index.php/v2/get?type=" + "user"
				+ "&id=" + user.userId + "&key=" + getString(R.string.api_key)
				+ "&keyuser=" + getString(R.string.api_user) + "&badge=true&ctoken="
				+ user.token + "&event_id=" + user.eventId + userQuery;

		// Online, the cache entry is evicted so the request goes to the network; offline, it is
		// kept so Volley may still answer from the cache.
		if(NetworkUtils.isNetworkAvailable(getContext())) {
			AppController.getInstance().getRequestQueue().getCache().remove(badgeUrl);
		}

		AppController.getInstance().getRequestQueue().getCache().get(badgeUrl);
		ApiRequest request = new ApiRequest(badgeUrl,
				60000L,
				new com.android.volley.Response.Listener<com.android.volley.NetworkResponse>() {
					public void onResponse(com.android.volley.NetworkResponse response) {
						try {
							if (response != null) {
								// The body is decoded with the charset named in the headers, which
								// Volley's parseCharset defaults to ISO-8859-1; an unknown name
								// lands in the UnsupportedEncodingException handler below.
								String data = new String(response.data,
										com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
								JSONObject dataJson = null;
								try {
									// A body that fails to parse leaves dataJson null, so results
									// stays null and the default message is shown.
									dataJson = new JSONObject(data)
											.getJSONObject("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONArray results = null;
								try {
                                    if (dataJson != null) results = dataJson.getJSONArray("badge_detail");
								} catch (JSONException e) {
									e.printStackTrace();
								}


                                if(results == null || results.length()==0){
									if (badgeLayout.getVisibility() == View.VISIBLE) {
										badgeLayout.setVisibility(View.GONE);
									}
									if (defaultMessageText.getVisibility() == View.GONE) {
										defaultMessageText
												.setVisibility(View.VISIBLE);
									}
								}else{
									// Each entry overwrites the same badge fields, so with two
									// entries the second one's id, QR code and barcode are what
									// gets shown.
									for (int i = 0; i < results.length(); i++) {
										JSONObject badgeJson = null;
										try {
											badgeJson = results.getJSONObject(i);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										String badgeId = null;
										try {
                                            badgeId = badgeJson.getString("badge_id");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										badge.badgeId = badgeId;
										String qrCode = null;
										try {
											qrCode = badgeJson.getString("qr_code");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										badge.qrCode = qrCode;

										try {
											// barCode is a field rather than a local because the
											// error listener checks it to tell whether a badge was
											// ever received.
											barCode = badgeJson.getString("bar_code");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										badge.barCode = barCode;

									}
									badgeIdText.setText(badge.badgeId);
									if (centralHeader.getVisibility() == View.GONE) {
										centralHeader
												.setVisibility(View.VISIBLE);
									}
									if (topHeader.getVisibility() == View.GONE) {
										topHeader.setVisibility(View.VISIBLE);
									}
									if (progressBar.getVisibility() == View.VISIBLE) {
										progressBar.setVisibility(View.GONE);
									}
									// The QR image is decoded as RGB_565 (2 bytes per pixel) and
									// scaled to fit inside the view with its aspect ratio kept;
									// the barcode is loaded with default settings.
									com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(getContext()).load(badge.qrCode);
									requestCreator.config(Bitmap.Config.RGB_565);
									requestCreator.fit();
                                    requestCreator.centerInside();
									requestCreator.into(qrCodeImage, null);
									com.squareup.picasso.Picasso.with(getContext()).load(badge.barCode).into(barcodeImage, null);
								}

							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							if (badgeLayout.getVisibility() == View.VISIBLE) {
								badgeLayout.setVisibility(View.GONE);
							}
							if (defaultMessageText.getVisibility() == View.GONE) {
								defaultMessageText
										.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
				// Once a barcode has been received, a later error leaves the shown badge in place;
				// the message appears only if none was ever loaded.
				if (barCode == null) {
				if (badgeLayout.getVisibility() == View.VISIBLE) {
					badgeLayout.setVisibility(View.GONE);
				}
				if (defaultMessageText.getVisibility() == View.GONE) {
					defaultMessageText.setVisibility(View.VISIBLE);
				}
			}
            }
        }){
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The User-Agent from AppController is the only header sent.
				headers.put("User-Agent", userAgent);
				return headers;
			}
		};

		AppController.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onResume() {
		// The screen name is the package name read under "abc", joined to "Badge" by a comma.
		AppController.getInstance().sendScreenView(
				AppController.getInstance().readPackageName("abc") + "," + "Badge");
		super.onResume();
	}
}
