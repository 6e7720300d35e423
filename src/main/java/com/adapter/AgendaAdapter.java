/*
 * Builds agenda rows for a list of AttendeeInfo records, inflating a fresh agenda_row on every
 * getView call and filling it from the record at that position. The record's name field is parsed
 * as a yyyy-MM-dd date to make a day-month label and a weekday label, company supplies a
 * description, and imageUrl supplies the time text. Tapping the description flips the record's
 * selected flag and calls notifyDataSetChanged, so the list redraws and the next getView shows the
 * other description form.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.events.app.R;

import com.analytics.EventDate;
import com.analytics.StringUtils;

import com.model.AttendeeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class AgendaAdapter extends ArrayAdapter<AttendeeInfo>
{

	/**
	 * Read by position in getView and sized in getCount; the constructor stores the same list it
	 * passes to the superclass.
	 */
	List<AttendeeInfo> agendaItems;

	Context context;

	int itemResource;

	Date startDate = null;

	Date endDate = null;

	String selectedDate = "";

	String previousDate = "";

	/**
	 * Shared across calls: each getView replaces it with the holder of the row being built, so it
	 * only refers to the most recent row.
	 */
	AgendaViewHolder holder = null;

	public AgendaAdapter(final Context context, final int textViewResourceId, final List<AttendeeInfo> objects)
	{
		super(context, textViewResourceId, objects);
		this.itemResource = textViewResourceId;
		this.context = context;
		this.agendaItems = objects;
	}

	/**
	 * convertView is not reused; a new row and holder are created on each call.
	 */
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.agenda_row, parent, false);
		holder = new AgendaViewHolder();
		holder.titleText = (TextView) rowView.findViewById(R.id.tv_agenda_title);
		holder.timeText = (TextView) rowView.findViewById(R.id.tv_agenda_time);
		holder.descriptionText = (TextView) rowView.findViewById(R.id.tv_agenda_des);
		holder.dateText = (TextView) rowView.findViewById(R.id.tv_agenda_date);
		holder.dateLayout = (LinearLayout) rowView.findViewById(R.id.datelayout);
		holder.backgroundLayout = (LinearLayout) rowView.findViewById(R.id.ll_agenda_bg);
		holder.showMoreIcon = (ImageView) rowView.findViewById(R.id.show_more);
		rowView.setTag(holder);

		final AttendeeInfo attendee = agendaItems.get(position);
		holder.titleText.setText(attendee.title);
		String dayOfTheWeek = null;
		String day = null;
		SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd-MMM");
		try
		{
			// The weekday format gives the full day name and dd-MMM gives the day number and short
			// month name; on a ParseException the stack trace is printed and both labels stay
			// null.
			Date date = inputFormat.parse(attendee.name);
			dayOfTheWeek = weekdayFormat.format(date);
			day = dayMonthFormat.format(date);
		}
		catch (final ParseException e)
		{
			e.printStackTrace();
		}

		if (StringUtils.isNotBlank(attendee.company))
		{

			// A selected record with more than 76 characters shows the collapsed form, so a
			// 100-character description becomes its first 76 characters plus the Show more suffix;
			// an unselected record or a shorter text takes the else branch and shows in full.
			if (attendee.selected && attendee.company.length() > 76)
			{
				String shortDescription = attendee.company;
				if (!TextUtils.isEmpty(shortDescription))
				{
					shortDescription = shortDescription.substring(0, 76);
				}
				holder.descriptionText.setText(new StringBuilder()
						.append(shortDescription).append(".....Show more").toString());
				holder.descriptionText.setVisibility(View.VISIBLE);
			}

			else
			{
				holder.descriptionText.setText(attendee.company);
				holder.descriptionText.setVisibility(View.VISIBLE);
			}
			// The listener toggles the flag of the record captured here, and notifyDataSetChanged
			// makes the list call getView again, so the description switches between collapsed and
			// full form.
			holder.descriptionText.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (attendee.selected)
					{
						attendee.selected = false;
					}
					else
					{
						attendee.selected = true;
					}
					notifyDataSetChanged();
				}
			});

		}
		// A blank value hides the time view; any other value becomes its text.
		if (StringUtils.isBlank(attendee.imageUrl))
		{
			if (holder.timeText.getVisibility() == View.VISIBLE)
			{
				holder.timeText.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.timeText.setText(attendee.imageUrl);
		}

		final EventDate myDate = new EventDate(attendee.name);
		// An empty name also fails the parse above; here it hides the whole date section instead
		// of showing the "day, weekday" label.
		if (attendee.name.equals(""))
		{
			holder.dateLayout.setVisibility(View.GONE);
		}

		else
		{
			holder.dateLayout.setVisibility(View.VISIBLE);
			holder.dateText.setText(day + ", " + dayOfTheWeek);
		}

		previousDate = attendee.name;
		return rowView;

	}

	/**
	 * Holds the looked-up views of one row; getView fills a new one on every call and tags the row
	 * with it.
	 */
	static final class AgendaViewHolder
	{
		TextView titleText, timeText, descriptionText, dateText;
		LinearLayout dateLayout, backgroundLayout;
		ImageView showMoreIcon;
	}

	public final int getCount()
	{
		// Reports one row fewer than the list holds: the last element is the floor-plan holder (the
		// last agenda item added again), not a row. AgendaFragment builds this adapter only for a
		// list of more than one element.
		return agendaItems.size() - 1;
	}

}
