/*
 * Shows one product from a cached item list as a detail screen, styled with colours and fonts from
 * the app-wide config and the current section. onCreate reads the launch extras, builds the action
 * bar and one of several menu layouts chosen by the config's menu type, and then loads the item
 * array from the object cache. If the array is found, the item at the given position fills the
 * text views, image and two buttons, and each button opens BuyWebView with a built URL. The menu
 * type chosen in onCreate also decides later back, home, touch and share handling, and onPause and
 * onResume pair the app's transition timer and hide or show the floating player.
 */
package com.rallalia.mobappcreator.ML;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rallalia.mobappcreator.AsyncConfRetrieve;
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
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mobappcreator.app_40077_41585.R;
import com.special.ResideMenu.ResideMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductViewer extends SherlockActivity implements
		ISideNavigationCallback, IResideMenuCallback {

	private JSONConfig config;
	/**
	 * Index into items of the product to show; it is used without a bounds check against the
	 * cached array.
	 */
	private int msg_pos;
	private int section_pos;
	/**
	 * cat_id and searchStr, together with section_pos, form the cache key the item array is read
	 * under.
	 */
	private String cat_id;
	private String searchStr;
	private String oddBackColor;
	private String titleColor;
	private String descColor;
	/**
	 * Alpha from 0 to 255, derived from the fractional row opacity in the config.
	 */
	private int opacity;
	/**
	 * Colour string in #AARRGGBB form: the opacity alpha followed by the config's even-row colour.
	 */
	private String bgDataColor;
	private JSONSections section;
	private String extraFontFace;
	private String titleFontFace;
	private String descFontFace;
	private Drawable iconDraw;
	private String cuotas;
	private String title;
	private String price;
	private String stock;
	private String condition;
	private String mlid;
	private String pictures;
	/**
	 * Found lazily, by startFlyPlayer or showFlyPlayer; it stays null until one of them runs.
	 */
	private FlyMediaPlayerView flmp;
	/**
	 * Only assigned when the menu type is "4".
	 */
	private SideNavigationView sideNavigationView;
	private MainConfig appState;
	private ObjectCache oc;
	/**
	 * Stays null if the cache read fails, which makes onCreate finish early.
	 */
	private ItemO items[];
	/**
	 * Only assigned when the menu type is "24"; the type checks in the handlers below keep it from
	 * being used otherwise.
	 */
	private ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		oc = new ObjectCache();

		appState = Utils.getAppConfig(this);
		Bundle b = getIntent().getExtras();
		msg_pos = b.getInt("msg_pos");
		section_pos = b.getInt("section_pos");
		cat_id = b.getString("cat_id");
		searchStr = b.getString("search_str");

		config = appState.getWs().getConfig();
		section = appState.getWs().getSections().get(section_pos);

		oddBackColor = "#" + config.getRowOddColor();
		titleColor = "#" + config.getTitleFontColor();
		descColor = "#" + config.getDescriptionFontColor();
		// A row opacity of "0.5" gives 127.5, which is truncated to 127.
		opacity = (int) (Float.valueOf(config.getRowOpacity()) * 255);
		descFontFace = config.getDescriptionFont();
		titleFontFace = config.getTitleFont();
		extraFontFace = config.getDateFont();

		// OR-ing with 0x100 forces three hex digits, and dropping the first leaves a two-digit
		// alpha with a leading zero: 127 gives "17f" and then "7f", and 5 gives "105" and then
		// "05". This holds for opacities from 0 to 255.
		bgDataColor = "#" + Integer.toHexString((0x100) | opacity).substring(1)
				+ config.getRowEvenColor();

		// The same padding trick gives a fixed alpha of 204, which becomes "cc", so the overlay is
		// about 80% opaque.
		String overlayBackColor = "#"
				+ Integer.toHexString((0x100) | 204).substring(1)
				+ config.getOverlayBackground();

		// Each configured font needs a matching .ttf under assets/fonts, or it falls back to
		// Verdana; if listing the assets throws, the configured names are kept unchanged.
		try {
			if (!Arrays.asList(this.getAssets().list("fonts"))
					.contains(descFontFace + ".ttf")) {
				descFontFace = "Verdana";
			}
			if (!Arrays.asList(this.getAssets().list("fonts"))
					.contains(titleFontFace + ".ttf")) {
				titleFontFace = "Verdana";
			}
			if (!Arrays.asList(this.getAssets().list("fonts"))
					.contains(extraFontFace + ".ttf")) {
				extraFontFace = "Verdana";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		iconDraw = Utils.loadDrawableFromFile(
				this.getApplicationContext(),
				appState,
				Utils.makeImageURL(appState, config.getIcon(), 0, -1));
		Drawable bgDrawColor = new ColorDrawable(Color.parseColor("#"
				+ config.getBackgroundColor()));
		getWindow().setBackgroundDrawable(bgDrawColor);
		getSupportActionBar().setLogo(iconDraw);

		title = section.getName();

		String navBarColor = "#" + section.getNavigationBarColor();

		// A section with no colour of its own leaves only "#", so the app-wide navigation bar
		// colour is used instead.
		if (navBarColor.equals("#"))
			navBarColor = "#" + config.getNavigationBarColor();

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(navBarColor)));
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Menu type "0" uses the tab layout. Every other type uses the plain layout, and only "4"
		// (side navigation) and "24" (reside menu) add a menu to it.
		if (config.getMenuType().equals("0")) {
			setContentView(R.layout.product_view_tab);
			TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);

			TabMenu tbm = new TabMenu(this, appState, mTabHost);
			tbm.setupViews(section_pos);
		} else {
			setContentView(R.layout.product_view);
			if (config.getMenuType().equals("4")
					|| config.getMenuType().equals("24")) {

				// Replaces the up arrow with the side-menu icon, because home opens the menu for
				// these two types.
				Utils.getHomeAndUpIndicator(getWindow().getDecorView())
						.setImageResource(R.drawable.sidemenu_icon);

				if (config.getMenuType().equals("24")) {
					InitResideMenu rsm = new InitResideMenu(this, section_pos);
					resideMenu = rsm.getResideMenu();
					resideMenu.attachToActivity(this);

					rsm.setupMenu(Utils.getMenuItems(appState));
					rsm.setMenuClickCallback(this);
				} else {
					sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);
					sideNavigationView
							.setMenuItems(Utils.getMenuItems(appState));
					sideNavigationView.setRowHeight(Utils.getRelativeHeight(
							appState,
							Integer.parseInt(config.getMenuRowHeight()), 1));
					sideNavigationView.setFontSpecs(config.getMenuFont(),
							Color.parseColor("#" + config.getMenuFontColor()),
							(int) (1 * Float.valueOf(config.getMenuFontSize())));
					sideNavigationView.setMenuClickCallback(this);
				}
			}
		}
		// Runs before the data check, so a player in use is shown even on a screen that then
		// finishes.
		showFlyPlayer();

		try {
			// The key must match the one the list screen wrote: "id_" plus the md5 of the search
			// string, then "_section_", the section position, "_cat_" and the category id.
			items = (ItemO[]) oc.readObject(this.getApplicationContext(),
					"id_" + Utils.md5(searchStr) + "_section_"
							+ section_pos + "_cat_" + cat_id);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (items == null) {
			Toast.makeText(this, R.string.could_not_obtain_data,
					Toast.LENGTH_LONG).show();
			// The return stops the view setup below, which would otherwise index a null array.
			finish();
			return;
		}

		mlid = items[msg_pos].getMLID();

		title = items[msg_pos].getTitle();
		price = items[msg_pos].getPrice();
		stock = items[msg_pos].getQuantity();
		cuotas = items[msg_pos].getInstallments();
		condition = items[msg_pos].getItem_condition();
		// Defaults to the app icon URL; when the item has pictures, the first one replaces it.
		pictures = Utils.makeImageURL(appState, "icon.png", 1, -1);
		if (items[msg_pos].getPictures() != null)
			pictures = items[msg_pos].getPictures()[0];

		RelativeLayout rlData = (RelativeLayout) findViewById(R.id.data_container);
		rlData.setBackgroundColor(Color.parseColor(bgDataColor));

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setBackgroundColor(Color.parseColor(overlayBackColor));

		TextView tvCuotas = (TextView) findViewById(R.id.cuotas);
		tvCuotas.setText(cuotas);
		tvCuotas.setTextColor(Color.parseColor(titleColor));

		TextView tvStock = (TextView) findViewById(R.id.stock);
		tvStock.setText(stock);
		tvStock.setTextColor(Color.parseColor(descColor));

		// Looks up a string resource named after the condition plus "_product", so a condition
		// "new" needs a string named new_product.
		int nameResourceID = getResources().getIdentifier(
				condition + "_product", "string", getApplicationInfo().packageName);
		TextView tvCondition = (TextView) findViewById(R.id.condition);
		tvCondition.setText(nameResourceID);
		tvCondition.setTextColor(Color.parseColor(descColor));

		TextView textViewPrice = (TextView) findViewById(R.id.price);
		textViewPrice.setText(price);
		textViewPrice.setTextColor(Color.parseColor(titleColor));

		Button btnBuy = (Button) findViewById(R.id.buy_button);
		btnBuy.setBackgroundColor(Color.parseColor(overlayBackColor));
		btnBuy.setTextColor(Color.WHITE);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductViewer.this, BuyWebView.class);
				Bundle b = new Bundle();
				// The section's billing URL carries the %%%item_id%%% placeholder, which is filled
				// with this item's mlid.
				String buy_url = section.getBillingURL().replace(
						"%%%item_id%%%", mlid);
				b.putString("MLID", mlid);
				b.putInt("section_pos", section_pos);
				b.putString("html_url", buy_url);
				i.putExtras(b);
				startActivity(i);
			}
		});

		Button btnDesc = (Button) findViewById(R.id.desc_button);
		btnDesc.setBackgroundColor(Color.parseColor(oddBackColor));
		btnDesc.setTextColor(Color.parseColor(descColor));
		btnDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductViewer.this, BuyWebView.class);
				Bundle b = new Bundle();
				b.putInt("section_pos", section_pos);
				// The description page is fetched by the section id and the item id, with the app
				// hash, config token and user appended as query parameters.
				b.putString(
						"html_url",
						"https://admin.builder.example/api/v3/?m=getMLDescription&secID="
								+ section.getSectionID() + "&id="
								+ items[msg_pos].getId() + "&hash="
								+ appState.getHash() + "&token="
								+ config.getToken() + "&user="
								+ appState.getUser_2());
				i.putExtras(b);
				startActivity(i);
			}
		});

		ImageView imageView = (ImageView) findViewById(R.id.logo);
		UrlImageViewHelper.setUrlDrawable(imageView, pictures);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected checks for the share action.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.share)
				.setIcon(R.drawable.ic_action_share)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * Builds a chooser around an email intent and adds a LabeledIntent for each installed
	 * text/plain target whose package name contains one of a fixed set of fragments.
	 * Html.fromHtml(...).toString() removes any markup from the shared text.
	 */
	private Intent createShareIntent(String title, String html_data) {

		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html_data)
				.toString());
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(Intent.EXTRA_TITLE, title);
		emailIntent.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent, "");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each matching share target in a LabeledIntent with its label
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// An email app does not get its own entry; it is set as the package of the base email
			// intent instead.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")
					|| packageName.contains("whatsapp")
					|| packageName.contains("skype")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html_data)
						.toString());
				// This target is given a subject, a title and the rfc822 type, as an email would
				// be.
				if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TITLE, title);
					intent.setType("message/rfc822");
				}
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);
		// EXTRA_INITIAL_INTENTS shows the labelled targets in the chooser alongside the email
		// intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		return openInChooser;
	}

	@Override
	public void onSideNavigationItemClick(int itemId) {
		// A "RadioVC" section plays in the floating player without leaving this screen; any other
		// section replaces this activity.
		if (appState.getWs().getSections().get(itemId).getType()
				.equals("RadioVC")) {

			appState.setMpSection(itemId);
			startFlyPlayer(0);

		} else {
			Intent intent = new Intent(this, ModuleLauncher.class);
			intent.putExtra("section_pos", itemId);
			// CLEAR_TOP, with no transition animation and finish(), makes the jump look like a
			// switch of content rather than a new screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * Finds the view on first use, then reinitialises it each time and forces playback to start at
	 * the given song index.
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
		// Only shows the player once a player section has been chosen (mpSection is not -1), and
		// only if the view was not already found.
		if (appState.getMpSection() != -1 && flmp == null) {
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
			flmp.initPlayer();
			flmp.showMinifiedPlayer();
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes whichever menu is open, and only leaves the screen when no menu is
		// open.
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
			// Home opens the menu for types "24" and "4", and for other types it acts as back.
			if (config.getMenuType().equals("24")) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			} else if (config.getMenuType().equals("4")) {
				sideNavigationView.toggleMenu();
			} else {
				onBackPressed();
			}
		}
		if (item.getItemId() == 0) {
			// title holds the item title here, because onCreate overwrote the section name with
			// it.
			startActivity(createShareIntent(title, "http://articulo.mercadolibre.com.ar/descriptions/"+ mlid));
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With the reside menu, every touch goes to it first so it can handle swipe gestures.
		if (config.getMenuType().equals("24"))
			return resideMenu.dispatchTouchEvent(ev);
		else
			return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Set while the app was backgrounded, so the config is fetched again in the background.
		if (appState.wasInBackground) {
			new AsyncConfRetrieve(this).execute();
		}

		// Stops the timer started in onPause, so moving between the app's own activities is not
		// counted as going to the background.
		appState.stopActivityTransitionTimer();

		// onCreate may already have shown the player. The check prevents initializing it twice;
		// a player that onPause hid is shown again.
		if (flmp == null)
			showFlyPlayer();
		else
			flmp.showMinifiedPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Starts the timer that onResume stops; if it is not stopped, the app is treated as having
		// gone to the background.
		appState.startActivityTransitionTimer();
		if (flmp != null)
			flmp.hidePlayer();
	}
}
