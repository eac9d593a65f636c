/*
 * Splits one feed's messages between pager pages by date, against the time each page is built, and
 * hands each page its share as a list in the fragment's arguments. setData and setCount change
 * what the pages show, and POSITION_NONE makes notifyDataSetChanged rebuild every page from them.
 * EventListFragment reads its list back in onActivityCreated and shows two lines a message.
 */
package com.rallalia.mobappcreator.EventModule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.developerworks.android.Message;

/** The pages of an events section: page 0 lists the events dated now or later, page 1 the earlier. */
public class EventFragmentAdapter extends FragmentStatePagerAdapter {

	private String[] titles;
	private List<Message> messages;
	private int count;

	public EventFragmentAdapter(FragmentManager fm, String[] titles, List<Message> messages, int sectionPos) {
		super(fm);
		setData(titles, messages);
		// The page count follows the titles, so titles needs one entry per page, or getPageTitle
		// goes out of bounds.
		setCount(titles.length);
	}

	public void setData(String[] titles, List<Message> messages) {
		this.titles = titles;
		this.messages = messages;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	// Every page is built again from the data on notifyDataSetChanged.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		// now is taken on each call, so an event moves to the past page the next time the pages
		// are rebuilt after its date.
		Date now = new Date();
		ArrayList<Message> page = new ArrayList<Message>();
		// Messages without a date are on no page. Page 0 keeps an event not before now, and every
		// other position keeps one before now. With now at 10:00, an event at 10:00 is on page 0
		// and one at 9:59 on page 1.
		for (Message message : messages)
			if (message.getDate() != null && (position == 0) != message.getDate().before(now))
				page.add(message);
		EventListFragment fragment = new EventListFragment();
		Bundle args = new Bundle();
		// The list goes into the arguments rather than a field, so a fragment that the fragment
		// manager recreates still gets it.
		args.putSerializable("messages", page);
		fragment.setArguments(args);
		return fragment;
	}

	/** One page: the title and date of each event. */
	public static class EventListFragment extends ListFragment {

		@Override
		@SuppressWarnings("unchecked")
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Message message : (List<Message>) getArguments().getSerializable("messages")) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", message.getTitle());
				// format throws on a null date, so this list must come from getItem, which keeps
				// only dated messages.
				row.put("date", format.format(message.getDate()));
				rows.add(row);
			}
			setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
					new String[] { "title", "date" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
