/*
 * Shows one section's event feed as two swipeable tabs, next events and past events, in a
 * ViewPager with a tab indicator. onCreate reads the section and category from the intent, styles
 * the window and action bar from the app config, and picks a layout and navigation (tab bar, side
 * navigation or reside menu) from the menu type string. It then starts LoadViewTask, which takes
 * the message list from the object cache or downloads and caches it, and builds the
 * EventFragmentAdapter on the UI thread. The messages field and the cache key
 * "section_<pos>_cat_<cat>" are shared by the task, refreshMessages and refreshAdapter. The menu
 * type also decides how back, home and touch events are handled.
 */
package com.rallalia.mobappcreator.EventModule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.AsyncEventRegister;
import com.rallalia.mobappcreator.FlyMediaPlayer.FlyMediaPlayerView;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;
import com.rallalia.mobappcreator.JSONConfig;
import com.rallalia.mobappcreator.JSONSections;
import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.ModuleLauncher;
import com.rallalia.mobappcreator.ResideMenu.IResideMenuCallback;
import com.rallalia.mobappcreator.ResideMenu.InitResideMenu;
import com.rallalia.mobappcreator.TabMenu;
import com.rallalia.mobappcreator.Utils;
import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationView;
import com.mobappcreator.app_40077_41585.R;
import com.special.ResideMenu.ResideMenu;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.List;

import org.developerworks.android.Message;

public class EventViewController extends SherlockFragmentActivity implements
		ISideNavigationCallback, IResideMenuCallback {

	MainConfig appState;
	ViewPager mPager;
	EventFragmentAdapter tabpageAdapter;
	PageIndicator mIndicator;
	String feedURL;
	String progress_text;
	int section_pos;
	private ObjectCache oc;
	private String cat_id;
	private String[] tab_titles;
	private List<Message> messages;
	private ProgressDialog progressDialog;
	private JSONSections section;
	private JSONConfig config;
	private ResideMenu resideMenu;
	private Drawable backgroundDraw;
	private FlyMediaPlayerView flmp;
	private SideNavigationView sideNavigationView;
	private Drawable iconDraw;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter's page count comes from this array's length, so its order sets the tab
		// order.
		tab_titles = new String[] {
				getResources().getString(R.string.next_events),
				getResources().getString(R.string.past_events) };

		Bundle extras = getIntent().getExtras();
		String section_id = extras.getString("section_id");
		section_pos = extras.getInt("section_pos");
		cat_id = extras.getString("cat_id");

		appState = Utils.getAppConfig(this);
		config = appState.getWs().getConfig();
		// section_pos must be a valid index into the sections list, which List.get enforces by
		// throwing IndexOutOfBoundsException.
		section = appState.getWs().getSections().get(section_pos);

		iconDraw = Utils
				.loadDrawableFromFile(getApplicationContext(), appState,
						Utils.makeImageURL(appState, config.getIcon(), 0, -1));
		backgroundDraw = Utils.loadBackgroundFromFile(
				getApplicationContext(), appState, section_pos);

		// Background color
		Drawable bgDrawColor = new ColorDrawable(Color.parseColor("#"
				+ config.getBackgroundColor()));
		getWindow().setBackgroundDrawable(bgDrawColor);

		getSupportActionBar().setLogo(iconDraw);

		oc = new ObjectCache();

		// Coordinates are always sent as zero, and a missing cat_id is concatenated as the text
		// "null".
		String params = "?m=getFeed" + "&secID=" + section_id + "&lat=0.000000"
				+ "&lng=0.000000" + "&catID=" + cat_id + "&token="
				+ config.getToken() + "&user=" + appState.getUser_2() + "&hash="
				+ appState.getHash();

		// Only the exact value "1" selects the section's external feed; any other value queries
		// the API with the parameters above.
		if (section.getUseURLFeed().equals("1")) {
			feedURL = section.getUrlExternalFeed();
		} else {
			feedURL = "https://admin.example/api/v3/" + params;
		}
		progress_text = section.getWaitingMessage();

		String title = section.getName();
		String navBarColor = "#" + section.getNavigationBarColor();
		// An empty section colour gives just "#", so the global navigation bar colour is used
		// instead.
		if (navBarColor.equals("#")) {
			navBarColor = "#" + config.getNavigationBarColor();
		}
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(navBarColor)));
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Menu type "0" uses the tab layout with TabMenu. Every other type uses event_view, where
		// "24" adds a reside menu, "4" adds side navigation, and any other value adds no menu, so
		// home falls through to back.
		if (config.getMenuType().equals("0")) {
			setContentView(R.layout.event_view_tab);
			TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			TabMenu tbm = new TabMenu(this, appState, mTabHost);
			tbm.setupViews(section_pos);
		} else {
			setContentView(R.layout.event_view);

			if (config.getMenuType().equals("4")
					|| config.getMenuType().equals("24")) {

				Utils.getHomeAndUpIndicator(getWindow().getDecorView())
						.setImageResource(R.drawable.sidemenu_icon);

				// ResideMenu
				if (config.getMenuType().equals("24")) {
					InitResideMenu rsm = new InitResideMenu(this, section_pos);
					resideMenu = rsm.getResideMenu();
					resideMenu.attachToActivity(this);
					rsm.setupMenu(Utils.getMenuItems(appState));
					rsm.setMenuClickCallback(this);
				} else {

					sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);

					sideNavigationView.setMenuItems(Utils.getMenuItems(appState));

					// The row height must be an integer string, or Integer.parseInt throws
					// NumberFormatException.
					sideNavigationView.setRowHeight(Utils.getRelativeHeight(
							appState,
							Integer.parseInt(config.getMenuRowHeight()),
							1));
					// The font size is parsed as a float and truncated by the int cast, so "14.7"
					// becomes 14.
					sideNavigationView.setFontSpecs(config.getMenuFont(), Color
							.parseColor("#" + config.getMenuFontColor()),
							(int) (Float.valueOf(config.getMenuFontSize()) * 1.0F));
					sideNavigationView.setMenuClickCallback(this);
				}
			}
		}

		RelativeLayout main_view = (RelativeLayout) findViewById(R.id.main_view);

		// View.setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			main_view.setBackground(backgroundDraw);
		} else {
			main_view.setBackgroundDrawable(backgroundDraw);
		}

		// Start media player
		showFlyPlayer();

		// Both views must be assigned before the task is started, because its onPostExecute binds
		// the adapter to them.
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		// Fetch feed
		new LoadViewTask().execute();

		// Log event
		new AsyncEventRegister(this, "sectionID", section_id).execute();

	}

	// Force refresh messages list and store on filesystem for reuse
	public void refreshMessages() {
		// Unlike LoadViewTask, this skips the cache read and fetches from feedURL every time, then
		// overwrites the cached copy under the same key so later loads reuse it.
		messages = Utils.loadFeed(feedURL);
		try {
			oc.writeObject(getApplicationContext(), "section_" + section_pos
					+ "_cat_" + cat_id, messages);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs tabpageAdapter, which exists only after LoadViewTask has finished. An empty list
	 * leaves the current pages untouched.
	 */
	public void refreshAdapter() {
		if (messages.size() > 0) {
			tabpageAdapter.setData(tab_titles, messages);
			tabpageAdapter.setCount(tab_titles.length);
			tabpageAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
			mPager.invalidate();
		}
	}

	/**
	 * Async load messages and then assign to fragments
	 * 
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Runs on the UI thread before the background load and is dismissed in onPostExecute.
		 */
		protected void onPreExecute() {
			// ProgressDialog init
			progressDialog = new ProgressDialog(EventViewController.this);
			progressDialog.setMessage(progress_text);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.show();

		}

		protected Void doInBackground(Void... params) {

			synchronized (this) {
				try {
					// The cached list is tried first. If the read throws, messages keeps its
					// previous value, null on a first load, and the network fetch below runs.
					messages = (List<Message>) oc.readObject(
							getApplicationContext(), "section_" + section_pos
									+ "_cat_" + cat_id);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// A cached list, even an empty one, is reused as is and is replaced only by
				// refreshMessages.
				if (messages == null) {

					// Get feed
					messages = Utils.loadFeed(feedURL);

					try {
						oc.writeObject(getApplicationContext(), "section_"
								+ section_pos + "_cat_" + cat_id, messages);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Void result) {

			// An empty result shows a toast, but the adapter is still built, so both tabs appear
			// with no items.
			if (messages.size() <= 0) {
				Toast.makeText(EventViewController.this,
						R.string.no_items_found, Toast.LENGTH_LONG).show();
			}

			// Create the tab adapter
			tabpageAdapter = new EventFragmentAdapter(
					getSupportFragmentManager(), tab_titles, messages,
					section_pos);

			// Set the ViewPager adapter into ViewPager
			mPager.setAdapter(tabpageAdapter);
			// The indicator is bound after the pager has its adapter, so it can read the page
			// titles.
			mIndicator.setViewPager(mPager);
			((View) mIndicator).setVisibility(View.VISIBLE);
			progressDialog.dismiss();

		}

	}

	@Override
	public void onSideNavigationItemClick(final int itemId) {
		// Radio sections play in the embedded player on this screen, starting at song 0, instead
		// of launching a new module.
		if (appState.getWs().getSections().get(itemId).getType().equals("RadioVC")) {
			appState.setMpSection(itemId);
			startFlyPlayer(0);
		} else {
			Intent intent = new Intent(this, ModuleLauncher.class);
			intent.putExtra("section_pos", itemId);
			// CLEAR_TOP together with finish() replaces this screen with the chosen module, and
			// the zero transition removes the animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * The player view is looked up lazily, then forced to play the given song index.
	 */
	public void startFlyPlayer(int curSong) {
		if (flmp == null) {
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
		}
		flmp.initPlayer();
		flmp.setForcePlay(true);
		flmp.setCurrentSongIndex(curSong);
		flmp.togglePlayer();
	}

	public void showFlyPlayer() {
		// An mpSection of -1 means no media section has been chosen. The check on flmp keeps the
		// player from being initialised twice.
		if (appState.getMpSection() != -1 && flmp == null) {
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
			flmp.initPlayer();
			flmp.showMinifiedPlayer();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever menu is open for the current menu type, and only then leaves
		// the activity.
		if (config.getMenuType().equals("24") && resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else if (config.getMenuType().equals("4")
				&& sideNavigationView.isShown()) {
			sideNavigationView.hideMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (config.getMenuType().equals("24")) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			} else if (config.getMenuType().equals("4")) {
				sideNavigationView.toggleMenu();
			} else {
				onBackPressed();
			}
		}
		// Returns true for every item, so any other menu item is consumed without action.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (config.getMenuType().equals("24")) {
			// With the reside menu, every touch event goes to the menu's dispatcher instead of the
			// activity's default dispatch.
			return resideMenu.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the config when the app returns from the background.
		if (appState.wasInBackground) {
			new AsyncConfRetrieve(this).execute();
		}
		// Paired with startActivityTransitionTimer in onPause.
		appState.stopActivityTransitionTimer();

		if (flmp == null) {
			showFlyPlayer();
		} else {
			flmp.showMinifiedPlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		appState.startActivityTransitionTimer();

		// The player is hidden while paused and shown minified again in onResume.
		if (flmp != null) {
			flmp.hidePlayer();
		}
	}
}
