/*
 * Handles the description response of EventDetailFragment. It decodes the body and sets the
 * description HTML, then builds the agenda list for MainActivity and the timing and stats tables
 * from the "data" object. Each of these parts sits in its own try block, so a missing or malformed
 * part is skipped or cut short while later parts still run. It writes eventJson, responseJson,
 * descriptionHtml and flags.isConnected on the fragment. At the end it makes the background
 * clickable and hides the loading animation.
 */
package com.activity.Fragment;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.MainActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.analytics.EventDate;
import com.analytics.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventDetailListener implements Response.Listener {
    final EventDetailFragment fragment;

    EventDetailListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object object) {
        // The raw NetworkResponse is decoded below with the charset named in its headers.
        NetworkResponse response = (NetworkResponse)object;
        if (response==null){
            return;
        }

        // A body that does not decode or parse leaves both null, not the values of an earlier load.
        fragment.responseJson = null;
        fragment.eventJson = null;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            fragment.responseJson = new JSONObject(jsonString);
            fragment.eventJson = fragment.responseJson.getJSONObject("data");

            // getString throws when "desc" is missing. The description layout then stays hidden
            // and descriptionHtml keeps its previous value.
            fragment.descriptionHtml = fragment.eventJson.getString("desc");

            if(fragment.descriptionHtml!=null){
                // No image getter and no tag handler are given, so images are not fetched and
                // unknown tags are ignored.
                Spanned spanned = Html.fromHtml(fragment.descriptionHtml, null, null);
                fragment.descriptionText.setText(spanned);
                if (fragment.descriptionLayout.getVisibility() == View.GONE)
                    fragment.descriptionLayout.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Passed to MainActivity as agendaItems. Each agenda entry becomes one AttendeeInfo, and a
        // final holder entry carries the floor plan.
        List<com.model.AttendeeInfo> listEventTitle = new ArrayList<>();
        // If the agenda has no entries, this empty object becomes the floor-plan holder.
        com.model.AttendeeInfo eventTitleInfo = new com.model.AttendeeInfo();


        try {
            // If the body failed to parse, responseJson is null and eventJson stays null.
            if (fragment.responseJson != null) fragment.eventJson = fragment.responseJson.getJSONObject("data");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        if (fragment.eventJson != null) {

            try {
                // A missing agenda, or a missing field in any entry, ends the loop silently;
                // entries already added stay in the list.
                JSONArray agendaArray =fragment.eventJson.getJSONArray("agenda");

                // An empty agenda adds nothing and leaves flags.isConnected as initDefaults set
                // it.
                if (agendaArray.length() != 0) {

                    fragment.flags.isConnected = true;
                    String dateHead = null;

                    for (int i = 0; i < agendaArray.length(); i++){

                        // A new object for each entry; after the loop the variable still points at
                        // the last one.
                        eventTitleInfo= new com.model.AttendeeInfo();

                        JSONObject jsonObject = agendaArray.getJSONObject(i);

                        eventTitleInfo.title = jsonObject.getString("title");


                        // The description goes into company. selected marks descriptions over 75
                        // characters, so 76 characters set it and exactly 75 do not.
                        if(StringUtils.isNotBlank(jsonObject.getString("description"))){
                            eventTitleInfo.company = jsonObject.getString("description");
                            if(jsonObject.getString("description").length() >75){
                                eventTitleInfo.selected = true;
                            }
                            else
                                eventTitleInfo.selected = false;
                        }else{
                            eventTitleInfo.company = "";
                            eventTitleInfo.selected = false;

                        }
                        String date = jsonObject.getString("days");
                        // only the first agenda item of each day shows the day
                        if(!date.equals(dateHead)){
                            eventTitleInfo.name = date;
                        }
                        else{
                            eventTitleInfo.name = "";
                        }

                        // Both times must be non-blank: "09:00" and "10:00" give "09:00 to 10:00",
                        // otherwise the text is "".
                        if(StringUtils.isNotBlank(jsonObject.getString("Start_time"))&&
                                StringUtils.isNotBlank(jsonObject.getString("end_time"))){
                            eventTitleInfo.imageUrl = jsonObject.getString("Start_time")+" to "+ jsonObject.getString("end_time");
                        }else{

                            eventTitleInfo.imageUrl = "";
                        }


                        listEventTitle.add(eventTitleInfo);
                        // Only the previous item's day is compared, so days d1, d1, d2, d1 give
                        // day headers d1, "", d2, d1.
                        dateHead = date;
                    }

                }

            } catch (JSONException e) {
            }


            try {


                // The floor plan's title and value pairs become the interests of eventTitleInfo,
                // which is then added to the list again. That object is the last agenda object, or
                // the empty one made above when the agenda has no entries.
                JSONObject floorPlan = fragment.eventJson.getJSONObject("floor_plan");
                List<com.model.KeyValue> floorList = new ArrayList<>();
                JSONArray floorJson = floorPlan.getJSONArray("data");
                for (int i = 0; i < floorJson.length(); i++) {

                    JSONObject dataJson = floorJson.getJSONObject(i);

                    com.model.KeyValue entryTerm = new com.model.KeyValue();

                    entryTerm.key = dataJson.getString("title");
                    entryTerm.value = dataJson.getString("value");
                    floorList.add(entryTerm);
                }
                eventTitleInfo.interests = floorList;
                listEventTitle.add(eventTitleInfo);
            }catch (JSONException exception){
                exception.printStackTrace();
                // Without a floor plan the last agenda object is still added again as the holder.
                listEventTitle.add(eventTitleInfo);
            }

            ((MainActivity) fragment.getActivity()).agendaItems = listEventTitle;


            try {
                // Each timing entry becomes one inflated row_timing row. An exception stops the
                // loop, keeps the rows already added and leaves timingLayout's visibility
                // unchanged.
                JSONArray timingArray = fragment.eventJson.getJSONArray("timing");
                EventDetailFragment.RowHolder holder;

                // A reload replaces the timing rows.
                fragment.timingTable.removeAllViews();
                for (int i = 0; i < timingArray.length(); i++) {
                    JSONObject jsonObject = timingArray.getJSONObject(i);
                    android.widget.TableRow row = new android.widget.TableRow(fragment.getActivity());
                    android.widget.TableRow.LayoutParams rowParams1 = new android.widget.TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(rowParams1);
                    LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.row_timing, null);
                    holder = fragment.new RowHolder();
                    holder.labelView = (TextView) view.findViewById(R.id.catagory);
                    holder.timeView = (TextView) view.findViewById(R.id.timing);
                    holder.yearView = (TextView) view.findViewById(R.id.year);
                    holder.labelView.setText(jsonObject.getString("type").toUpperCase());
                    holder.timeView.setText(jsonObject.getString("Start_time") +" - "+ jsonObject.getString("end_time"));
                    String days = jsonObject.getString("days");
                    // days is a comma list or the word all. "all" shows All Days, and one date
                    // goes through EventDate(date). Two or more dates use only the first and last,
                    // so "a,b,c" gives the range from a to c.
                    String[] newDates = days.split(",");
                    if (newDates.length == 1) {
                        String date = newDates[0];
                        if (date.equals("all")) {
                            holder.yearView.setText("All Days");
                        } else {
                            EventDate eventDate = new EventDate(date);
                            holder.yearView.setText(eventDate.dayNumber + " " + eventDate.monthText + " " + eventDate.shortYear);
                        }
                    } else {
                        String startDate = newDates[0];
                        String endDate = newDates[newDates.length - 1];

                        EventDate eventDate = new EventDate(startDate, endDate);
                        holder.yearView.setText(eventDate.dayNumber + "-" + eventDate.dayText + " " + eventDate.monthText + " " + eventDate.year);

                    }
                    // The view is tagged with its holder and added with the shared rowParams.
                    view.setTag(holder);
                    row.addView(view, fragment.rowParams);
                    fragment.timingTable.addView(row);
                }
                if (fragment.timingLayout.getVisibility() == View.GONE)
                    fragment.timingLayout.setVisibility(View.VISIBLE);
            }
            catch(Exception e){}

            // Each stays null unless its value is read. The reads run in order, so a missing
            // "visitor" leaves visitorsValue and areaValue null even when "area" exists.
            String exhibitorValue = null;
            String visitorsValue = null;
            String areaValue = null;


            try {


                try {
                    JSONObject statsJson = fragment.eventJson.getJSONObject("stats");

                    JSONObject exObj = statsJson.getJSONObject("exhibitor");
                    exhibitorValue = exObj.getString("total_count");

                    JSONObject viObj = statsJson.getJSONObject("visitor");
                    visitorsValue = viObj.getString("total_count");

                    JSONObject areaObj = statsJson.getJSONObject("area");
                    areaValue = areaObj.getString("total_area");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The single stats row is built even when no stats were read; a blank value hides
                // its part.
                android.widget.TableRow row = new android.widget.TableRow(fragment.getActivity());
                android.widget.TableRow.LayoutParams rowParams1 = new android.widget.TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(rowParams1);
                LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.stats_row, null);
                EventDetailFragment.RowHolder holder = fragment.new RowHolder();
                holder.exhibitorsLayout = (LinearLayout) view.findViewById(R.id.ll_exhibitors);
                holder.visitorsLayout = (LinearLayout) view.findViewById(R.id.ll_visitors);
                holder.areaLayout = (LinearLayout) view.findViewById(R.id.ll_area);
                holder.labelView = (TextView) view.findViewById(R.id.stats_exhibitors);
                holder.timeView = (TextView) view.findViewById(R.id.stats_visitors);
                holder.yearView = (TextView) view.findViewById(R.id.stats_area);
                if (StringUtils.isBlank(exhibitorValue)) {
                    if (holder.exhibitorsLayout.getVisibility() == View.VISIBLE)
                        holder.exhibitorsLayout.setVisibility(View.GONE);
                } else {
                    holder.labelView.setText(exhibitorValue);
                }
                if (StringUtils.isBlank(visitorsValue)) {
                    if (holder.visitorsLayout.getVisibility() == View.VISIBLE)
                        holder.visitorsLayout.setVisibility(View.GONE);

                } else {
                    holder.timeView.setText(visitorsValue);
                }
                if (StringUtils.isBlank(areaValue)) {
                    if (holder.areaLayout.getVisibility() == View.VISIBLE)
                        holder.areaLayout.setVisibility(View.GONE);
                } else {
                    holder.yearView.setText(areaValue);
                }

                view.setTag(holder);
                row.addView(view, fragment.rowParams);
                // The table is cleared just before the new row is added, so a reload keeps one
                // stats row.
                fragment.statsTable.removeAllViews();
                fragment.statsTable.addView(row);
                // The stats section is shown even when all three parts are hidden.
                if (fragment.statsLayout.getVisibility() == View.GONE)
                    fragment.statsLayout.setVisibility(View.VISIBLE);
            }catch (Exception e) {}

        }
            // These run whether or not the body parsed: the background becomes clickable and the
            // loading animation is hidden.
            fragment.backgroundLayout.setClickable(true);


            if (fragment.loadingBarAnim.getVisibility() == View.VISIBLE){
                fragment.loadingBarAnim.setVisibility(View.GONE);
            }


    }
}
