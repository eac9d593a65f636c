/*
 * Shows a radio section. onCreate reads the section index from the launching intent, styles the
 * window and action bar from the app config, picks a layout and menu by the config's menu type,
 * and starts the embedded FlyMediaPlayerView on its first track. Menu type "0" uses a tab bar, "4"
 * a side navigation list and "24" a reside menu, and the back, home-button and touch handling
 * branch on the same value. Choosing a RadioVC section from the menu restarts the player in place,
 * while any other section is handed to ModuleLauncher and this activity finishes. The playing
 * section index is kept in the shared MainConfig, and onPause/onResume hide and re-show the player
 * and start and stop that object's transition timer.
 */
package com.rallalia.mobappcreator.FlyMediaPlayer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rallalia.mobappcreator.AsyncConfRetrieve;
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

/**
 * The activity itself is passed as the click callback to both the side navigation view and the
 * reside menu.
 */
public class TabRadioPlayerActivity extends SherlockActivity implements ISideNavigationCallback, IResideMenuCallback {
	
	private SideNavigationView sideNavigationView;
	private ResideMenu resideMenu;
	private MainConfig appState;
	private JSONConfig config;
	private JSONSections section;
	private Drawable iconDraw;
	private Drawable backgroundDraw;
	/**
	 * Index into the config's section list, taken from the "section_pos" intent extra.
	 */
	private int section_pos;
	/**
	 * Bound lazily from the layout by startFlyPlayer or showFlyPlayer, and null until one of them
	 * runs.
	 */
	private FlyMediaPlayerView flmp;
	private ProgressBar progressBar;
	private Button play;
	
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    section_pos = getIntent().getExtras().getInt("section_pos");
	    appState = Utils.getAppConfig(this);
	    config = appState.getWs().getConfig();
		section = appState.getWs().getSections().get(section_pos);
	    iconDraw = Utils.loadDrawableFromFile(getApplicationContext(), appState, Utils.makeImageURL(appState, config.getIcon(), 0, -1));
	    backgroundDraw = Utils.loadBackgroundFromFile(getApplicationContext(), appState, section_pos);
	    
        // Config colors are stored without a leading '#', so it is prepended before
        // Color.parseColor.
        Drawable bgDrawColor = new ColorDrawable(Color.parseColor("#" + config.getBackgroundColor()));
        getWindow().setBackgroundDrawable(bgDrawColor);
        getSupportActionBar().setLogo(iconDraw);
		String title = section.getName();
        String navBarColor = "#" + section.getNavigationBarColor();
        // An empty section color yields just "#", so the section has none and the global
        // navigation bar color is used instead.
        if (navBarColor.equals("#"))
        	navBarColor = "#" + config.getNavigationBarColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(navBarColor)));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Menu type "0" needs the tab layout, which provides the TabHost; every other type uses
        // the plain radioplayer layout.
        if (config.getMenuType().equals("0")) {
	        setContentView(R.layout.radioplayer_tab);
	        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
	        TabMenu tbm = new TabMenu(this, appState, mTabHost);
	        tbm.setupViews(section_pos);
	    } else {
	    	setContentView(R.layout.radioplayer);
	    	
   			// Types "4" and "24" both swap the home indicator for the side-menu icon; other
   			// non-zero types get no menu at all.
   			if (config.getMenuType().equals("4") || config.getMenuType().equals("24")) {
   				Utils.getHomeAndUpIndicator(getWindow().getDecorView()).setImageResource(R.drawable.sidemenu_icon);
   				if (config.getMenuType().equals("24")) {
   					InitResideMenu rsm = new InitResideMenu(this, section_pos);
   					resideMenu = rsm.getResideMenu();
   					resideMenu.attachToActivity(this);
   					rsm.setupMenu(Utils.getMenuItems(appState));
   					rsm.setMenuClickCallback(this);
   				} else {
   					sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);
   			        sideNavigationView.setMenuItems(Utils.getMenuItems(appState));
   			        sideNavigationView.setRowHeight(Utils.getRelativeHeight(appState, Integer.parseInt(config.getMenuRowHeight()), 1));
   			        // The font size is parsed as a float and truncated to int, so "14.5" gives 14.
   			        sideNavigationView.setFontSpecs(config.getMenuFont(), Color.parseColor("#" + config.getMenuFontColor()), (int) (1 * Float.valueOf(config.getMenuFontSize())));
   			        sideNavigationView.setMenuClickCallback(this);
   				}
   			}
	    }

        RelativeLayout main_view = (RelativeLayout) findViewById(R.id.main_view);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	main_view.setBackground(backgroundDraw);
   		}
        else {
        	main_view.setBackgroundDrawable(backgroundDraw);
   		}
        
        play = (Button) findViewById(R.id.play);
        play.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.marker_progress);
        progressBar.setVisibility(View.GONE);
        
        // Record the playing section in shared state before starting, so the -1 check in
        // showFlyPlayer sees it.
        appState.setMpSection(section_pos);
        startFlyPlayer(0);
	}
	
	public void onSideNavigationItemClick(int itemId) {
		// Radio sections play in place; any other section opens through the module launcher
		if (appState.getWs().getSections().get(itemId).getType().equals("RadioVC")) {
			appState.setMpSection(itemId);
			startFlyPlayer(0);
		}
		else {
			Intent intent = new Intent(this, ModuleLauncher.class);
	        intent.putExtra("section_pos", itemId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        overridePendingTransition(0,0);
	        finish();
		}
	}
	
	/**
	 * Binds the view on the first call, then reinitialises it on every call, forces playback and
	 * starts from track index curSong.
	 */
	public void startFlyPlayer(int curSong){
		if (flmp == null)
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
		flmp.initPlayer();
		flmp.setForcePlay(true);
		flmp.setCurrentSongIndex(curSong);
		flmp.togglePlayer();
	}
	
	public void showFlyPlayer(){
		// The minified player is shown only when some section is marked as playing and the view is
		// not yet bound; otherwise nothing happens.
		if ((appState.getMpSection() != -1) && (flmp == null)) {
			flmp = (FlyMediaPlayerView) findViewById(R.id.fly_player_view);
			flmp.initPlayer();
			flmp.showMinifiedPlayer();
		}
	}
	
	public void onBackPressed() {
	    // Back first closes whichever menu is open, and only with no open menu does it leave the
	    // activity.
	    if (config.getMenuType().equals("24") && resideMenu.isOpened())
    		resideMenu.closeMenu();
	    else if (config.getMenuType().equals("4") && sideNavigationView.isShown())
   			sideNavigationView.hideMenu();
	    else
	    	super.onBackPressed();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
        	if (config.getMenuType().equals("24"))
        		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        	else if (config.getMenuType().equals("4"))
   				sideNavigationView.toggleMenu();
   			else
   				onBackPressed();
        }
        // Every item is reported as handled, including ones other than home.
        return true;
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // With the reside menu, all touches go through it instead of the normal dispatch.
	    if (config.getMenuType().equals("24"))
	        return resideMenu.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
	}
	
	protected void onResume(){
		super.onResume();
		
    	// After the app returns from the background, the config is fetched again asynchronously.
    	if (appState.wasInBackground)
    	{
    		new AsyncConfRetrieve(this).execute();
    	}
    	appState.stopActivityTransitionTimer();

		if (flmp == null)
			showFlyPlayer();
		else
			flmp.showMinifiedPlayer();
    }
    
	public void onPause() {
	    super.onPause();
	    appState.startActivityTransitionTimer();
	    // Hiding the player on pause pairs with showMinifiedPlayer on resume.
	    if (flmp != null)
			flmp.hidePlayer();
	}

}
