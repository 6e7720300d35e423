/*
 * Shows a list of exhibitor rows, each with a logo, title, location, booth, product text, a
 * connect icon and a toggle that expands the product text. Rows are bound from the exhibitors
 * field, which getCount and getItem read instead of the ArrayAdapter's own storage. The filter
 * swaps that field for the searcher's results. Tapping the connect icon of an exhibitor that is
 * not yet connected shows a progress dialog and queues an ExhibitorConnectRequest. Its response
 * and error listeners dismiss that dialog, and on success the response listener marks the
 * exhibitor connected and refreshes the rows.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ExhibitorSearcher;
import com.analytics.StringUtils;
import com.events.app.R;
import com.squareup.picasso.Picasso;
import com.model.Exhibitor;
import com.model.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw ArrayAdapter type, so getItem is declared to return Object and callers must cast
 * the result to Exhibitor.
 */
public final class ExhibitorAdapter extends ArrayAdapter implements Filterable {
    /**
     * The list the rows show. It starts as the caller's list itself, not a copy, and
     * publishResults replaces it with a search result, so getCount, getItem and getView all follow
     * the last filter that found anything.
     */
    private List<Exhibitor> exhibitors;
    /**
     * Field, not local: it holds whichever holder was bound last, so the show toggle's listener
     * keeps its own row's products view in a local when the row is bound.
     */
    ExhibitorViewHolder holder = null;
    private int rowLayout;
    private Context context;
    private LayoutInflater inflater;
    private ExhibitorSearcher exhibitorSearcher = new ExhibitorSearcher();
    /**
     * Starts as a copy of the constructor's list. performFiltering reassigns it on each non-null
     * query, and publishResults hands it to exhibitors only when the result has at least one
     * entry.
     */
    private List<Exhibitor> filteredList = new ArrayList<Exhibitor>();
    /**
     * Set by ExhibitorConnectResponse from the last entry of the server's invalidData array, then
     * read back to choose which dialog to show.
     */
    String invalidField,invalidReason;

    /**
     * Caches each row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static final class ExhibitorViewHolder {
        TextView title;
        TextView content;
        TextView booth;
        TextView products;
        TextView showButton;
        ImageView logo;
        ImageView connectButton;
        LinearLayout fullRow,productsLayout;
        ProgressBar progressBar;
    }

    /**
     * The ArrayAdapter is built with only the layout id and no list, so its own storage stays
     * empty; the rows come from the exhibitors field instead.
     */
    public ExhibitorAdapter(final Context context, final int rowLayout, List exhibitors) {
        super(context, rowLayout);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exhibitors = exhibitors;
        filteredList.addAll(exhibitors);
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the tag set on first inflation is read back.
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            holder = new ExhibitorViewHolder();
            holder.title = (TextView)convertView.findViewById
                    (R.id.title);
            holder.content = (TextView) convertView.findViewById
                    (R.id.content);
            holder.logo = (ImageView)convertView.findViewById
                    (R.id.exhibitor_logo);
            holder.booth = (TextView)convertView.findViewById
                    (R.id.boothnmbr);
            holder.connectButton = (ImageView)convertView.findViewById
                    (R.id.connect_btn);
            holder.products = (TextView)convertView.findViewById
                    (R.id.products);
            holder.productsLayout = (LinearLayout)convertView.findViewById
                    (R.id.products_ll);
            holder.showButton = (TextView)convertView.findViewById
                    (R.id.show);
            holder.fullRow = (LinearLayout)convertView.findViewById
                    (R.id.full_row);
            holder.progressBar = (ProgressBar)convertView.findViewById
                    (R.id.progressBar);

            convertView.setTag(holder);
        } else {
            holder = (ExhibitorViewHolder) convertView.getTag();
        }
        // A recycled row may keep the visibility left by an earlier bind. So before the item's
        // data is applied, the full row and the content are shown, and the progress bar and
        // products layout are hidden.
        if (holder.fullRow.getVisibility() == View.GONE){
            holder.fullRow.setVisibility(View.VISIBLE);
        }
        if (holder.progressBar.getVisibility() == View.VISIBLE){
            holder.progressBar.setVisibility(View.GONE);
        }
        Exhibitor exhibitor = getExhibitorAt(position);
        if (holder.content.getVisibility() == View.GONE){
            holder.content.setVisibility(View.VISIBLE);
        }
        if (holder.productsLayout.getVisibility() == View.VISIBLE){
            holder.productsLayout.setVisibility(View.GONE);
        }
        // Logo loading goes through Picasso; with a blank URL the logo is hidden, and a later item
        // that has a URL shows it again.
        if (StringUtils.isNotBlank(exhibitor.logoUrl)) {
            holder.logo.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(exhibitor.logoUrl)
                    .into(holder.logo, null);
        } else {
            if (holder.logo.getVisibility() == View.VISIBLE) {
                holder.logo.setVisibility(View.GONE);
            }

        }
        holder.title.setText(exhibitor.title);
        // For a blank products value the text, the products view and the show toggle are hidden;
        // the non-blank branch shows them again.
        if (StringUtils.isNotBlank(exhibitor.products)){
            holder.products.setText(exhibitor.products);
            holder.products.setVisibility(View.VISIBLE);
            holder.showButton.setVisibility(View.VISIBLE);
        }else {
            holder.products.setText("");
            holder.products.setVisibility(View.GONE);
            holder.showButton.setVisibility(View.GONE);
        }

        // Location reads "city, country", so city Lyon and country France give "Lyon, France";
        // with a null city only the country is set.
        if (exhibitor.city!=null){
            holder.content.setText(exhibitor.city+", "+exhibitor.country);
        }else {
            holder.content.setText(exhibitor.country);
        }
        // A booth of "12" shows "Booth# 12"; a null booth shows just the label.
        if (exhibitor.booth!=null){
            holder.booth.setText("Booth# "+exhibitor.booth);
        }else {
            holder.booth.setText("Booth#");
        }
        // Status "1" shows the checked icon and any other non-blank status shows the unchecked
        // one; a blank status leaves the icon as it is.
        if (StringUtils.isNotBlank(exhibitor.connectStatus)) {
            if (exhibitor.connectStatus.equals("1")) {
                holder.connectButton.setImageResource(R.drawable.exhibitor_chk);
            } else {
                holder.connectButton.setImageResource(R.drawable.exhibitor_unchk);
            }
        }

        // A null status counts as not connected on tap.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(exhibitor.connectStatus)) {
                    Toast.makeText(getContext(),"Already connect",Toast.LENGTH_SHORT).show();
                }else {
                    // The login info supplies the user id, event id and token, which are used both
                    // in the query string and in the POST parameters.
                    UserSession loginInfo = AppController.getInstance().getLoginInfo();
                    String userQuery = AppController.getInstance().getUserQuery();
                    // The query string carries the user, receiver and event; userQuery is appended
                    // as returned, with no separator added here.
                    String queryString = "?Screen=Exhibitor_list&User=" + loginInfo.userId + "&ReceiverID=" +
                            exhibitor.id + "&EventId=" + loginInfo.eventId
                            + "&action=exhibitorconnect" + userQuery;

                    // The query string is appended directly after the endpoint's trailing slash.
                    final String url = "https://api.events.example/index.php/v2/auth/"+queryString;

                    AppController.getInstance().getAppVersion("abc");

                    // The dialog is shown before the request is queued. ExhibitorConnectResponse
                    // dismisses it on status "1" or "0", and ExhibitorConnectError dismisses it
                    // when the request fails.
                    final ProgressDialog dialog  = new ProgressDialog(getContext());
                    dialog.setMessage("Please wait");
                    dialog.show();
                    String source = context.getString(R.string.api_user);
                    Map<String, String> params = new HashMap<>();
                    // The user value joins a fixed prefix, the user id and the token with
                    // underscores, so user 42 with token t9 gives "encode_42_t9".
                    params.put("user", "encode_" + loginInfo.userId + "_" + loginInfo.token);
                    params.put("key", getContext().getString(R.string.api_key));
                    params.put("meinfo", "YOUR_MEINFO_KEY");
                    params.put("action", "exhibitorconnect");
                    params.put("source",source);
                    params.put("exhibitor", exhibitor.id);
                    params.put("status", "1");

                    // The adapter is passed to the request and to both listeners. The response
                    // listener also gets this row's exhibitor, so it can mark that item connected
                    // and refresh the list.
                    ExhibitorConnectRequest request = new ExhibitorConnectRequest(ExhibitorAdapter.this, url, params,
                            new ExhibitorConnectResponse(ExhibitorAdapter.this, dialog,exhibitor),
                            new ExhibitorConnectError(ExhibitorAdapter.this,dialog));
                    AppController.getInstance().addToRequestQueue(request);
                }

            }
        });

        final TextView products = holder.products;
        holder.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded flag is kept on the Exhibitor, so the toggle's state belongs to the
                // item rather than the row view. Expanding removes the line cap, and collapsing
                // sets it back to one line.
                if (!exhibitor.expanded){
                    products.setMaxLines(Integer.MAX_VALUE);
                    exhibitor.expanded = true;
                }else {
                    products.setMaxLines(1);
                    exhibitor.expanded = false;
                }
                // Rebinds the visible rows after the flag changes.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Reads from the exhibitors field, so positions match getCount rather than the empty
     * ArrayAdapter storage.
     */
    @Override
    public Object getItem(int position) {
        return getExhibitorAt(position);
    }
    /**
     * Each call builds a new Filter. Both of its callbacks share the adapter's filteredList and
     * exhibitors fields.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                final FilterResults results = new FilterResults();

                // A null query leaves the results at count 0, so publishResults only invalidates.
                // A non-null query runs the searcher over the whole query text.
                if (text != null) {
                    filteredList = exhibitorSearcher.search(text.toString());
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Only a non-empty result replaces the shown list. An empty one keeps the previous
                // rows and calls notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    exhibitors = filteredList;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;

    }


    /**
     * Counts the exhibitors field, so the row count follows whichever list publishResults last
     * installed.
     */
    @Override
    public int getCount() {
        return exhibitors.size();
    }
    /**
     * List.get throws IndexOutOfBoundsException for a position outside the current list.
     */
    private Exhibitor getExhibitorAt(int position) {
        return exhibitors.get(position);
    }
}
