/*
 * Adapter for pending connection requests. Each row shows a name, a title and a profile picture,
 * with accept and cancel buttons. A button press builds a URL and form parameters from the
 * logged-in session, shows a non-cancelable progress dialog and queues an AcceptRequest or
 * RejectRequest. The matching response listener later dismisses the dialog and, on status "1",
 * removes the request through ArrayAdapter.remove. The super constructor gets no list, so items
 * must be added through ArrayAdapter's add methods.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.analytics.CircleTransform;
import com.events.app.R;
import com.model.PendingConnection;
import com.model.UserSession;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public final class RequestListAdapter extends ArrayAdapter<PendingConnection>
{
	private LayoutInflater inflater;

	private int resourceId;

	private Context context;
	
	private static final class ViewHolder
	{
		TextView nameView;
		
		TextView titleView;
		
		ImageView profileImage;
		
		LinearLayout layout;
		
		ImageView confirmImage;
		
		/**
		 * Looked up from the same view id as confirmImage, so both fields refer to one view.
		 */
		ImageView confirmButton; 
		ImageView cancelButton;
	}

	public RequestListAdapter(Context context, int rowResourceId)
	{
		super(context, rowResourceId);

		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		resourceId = rowResourceId;
		this.context = context;
	}

	@Override 
	public final View getView(int position, View convertView, ViewGroup parent ) 
	{
		final PendingConnection request = getItem(position);
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// its tag is reused, so fields set below replace the previous item's values.
		if ( convertView == null ) 
		{
			convertView = inflater.inflate(resourceId, parent, false);
			holder = new ViewHolder();
			
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_pic);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.confirmImage = (ImageView) convertView.findViewById(R.id.confirm);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			holder.confirmButton = (ImageView) convertView.findViewById(R.id.confirm);
			holder.cancelButton = (ImageView) convertView.findViewById(R.id.cancel);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(request.name);
		// When title is null, a recycled row keeps the title from its earlier item.
		if(request.title!=null)
		{
			holder.titleView.setText(request.title);
		}
		
		String picturePath = request.profilePicture;
		// Profile pictures from graph.facebook.com are switched to https.
		if(picturePath.contains("graph.facebook.com"))
		{
			picturePath= picturePath.replace("http://", "https://");
			picturePath=picturePath.trim();
		}
		
		// Loads the picture resized to 150 by 150 pixels and passed through CircleTransform, with
		// profile_demo shown until it arrives.
		Picasso.with(context).load(picturePath).placeholder(R.drawable.profile_demo).resize(150,150).transform(new CircleTransform()).into(holder.profileImage, null);
		
		// Listeners are set again on every call, so on a recycled row a click acts on the request
		// captured for the current position.
		holder.confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			public final void onClick(View v) 
			{
				UserSession session = AppController.getInstance().getLoginInfo();
				String criteria = AppController.getInstance().getUserQuery();
				AppController.getInstance().getAppVersion("abc");
				
				// Accept puts the user query string between SenderId and ConnectionID, while
				// reject appends it after the whole query.
				String subUrl = "?Screen=Request_List"+"&SenderId="+session.userId+""+criteria+"&ConnectionID="+request.connectionId+"&action=accept";
				String url = "https://api.events.example/index.php/v2/auth/"+subUrl;
				
				Map<String, String> params = new HashMap<String, String>();
				// The user parameter joins the session user id and token with underscores after an
				// encode_ prefix.
				params.put("user", "encode_" +session.userId+"_"+session.token);
				params.put("key", getContext().getString(R.string.api_key));
				params.put("meinfo", "YOUR_MEINFO_KEY");
				params.put("action", "connect_response");
				params.put("source", getContext().getString(R.string.api_user));
				// Status 1 marks acceptance; the reject handler sends -1 with the same action.
				params.put("status", "1");
				params.put("connection_id", request.connectionId);
				
				final ProgressDialog dialog = new ProgressDialog(getContext()); 
				dialog.setMessage("Please wait");
				// Non-cancelable, so it stays up until the response or error listener dismisses
				// it.
				dialog.setCancelable(false);
				dialog.show();
				
				AcceptRequest acceptRequest = new AcceptRequest(RequestListAdapter.this, url, params,
						new AcceptResponseListener(RequestListAdapter.this, dialog, request),
						new AcceptErrorListener(RequestListAdapter.this, dialog));
				  
				AppController.getInstance().addToRequestQueueWithTag(acceptRequest,"confirmed_request");
			}
		});
		
		holder.cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			public final void onClick(View v) 
			{
				UserSession session = AppController.getInstance().getLoginInfo();
				String criteria = AppController.getInstance().getUserQuery();
				AppController.getInstance().getAppVersion("abc");
				
				// Screen is Request_connection and action is rejected here, where the accept
				// button uses Request_List and accept.
				String subUrl = "?Screen=Request_connection"+"&SenderId="+session.userId+""+"&ConnectionID="+request.connectionId+"&action=rejected";
				String url = "https://api.events.example/index.php/v2/auth/"+subUrl+criteria;
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("user", "encode_" +session.userId+"_"+session.token);
				// The key comes from the adapter's stored context, while source uses getContext();
				// both are the context passed to the constructor.
				params.put("key", context.getString(R.string.api_key));
				params.put("meinfo", "YOUR_MEINFO_KEY");
				params.put("action", "connect_response");
				params.put("source", getContext().getString(R.string.api_user));
				params.put("status", "-1");
				params.put("connection_id", request.connectionId);
				
				final ProgressDialog dialog = new ProgressDialog(getContext()); 
				dialog.setMessage("Please wait");
				dialog.setCancelable(false);
				dialog.show();
				
				RejectRequest rejectRequest = new RejectRequest(RequestListAdapter.this, url, params,
						new RejectResponseListener(RequestListAdapter.this, dialog, request),
						new RejectErrorListener(RequestListAdapter.this, dialog));
				  
				AppController.getInstance().addToRequestQueueWithTag(rejectRequest,"request_rejected");
			}
		});
		
		return convertView;
	}
}
