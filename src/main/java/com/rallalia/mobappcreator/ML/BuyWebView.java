/*
 * Shows a web page inside the app's themed screen, framed by the app's navigation menu and a
 * floating media player. onCreate reads the page address, section index and an item id from the
 * launching intent, and takes colors, icon and background from the shared app config. It then
 * picks one of three menu setups by the config menu type and loads the page into a
 * JavaScript-enabled WebView that hides some of the site's header and footer elements once a page
 * finishes. The back key, home button and touch dispatch branch on the same menu type. onResume
 * and onPause share the app-wide transition timer and show or hide the player, while itemAvailable
 * separately asks an items API whether an item is active and in stock.
 */
package com.rallalia.mobappcreator.ML;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rallalia.mobappcreator.AsyncConfRetrieve;
import com.rallalia.mobappcreator.FlyMediaPlayer.FlyMediaPlayerView;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Implements both menu callback interfaces, but onCreate registers only the one that matches the
 * configured menu type.
 */
public class BuyWebView extends SherlockActivity implements ISideNavigationCallback, IResideMenuCallback {
    private WebView wv;
    private JSONConfig config;
    private MainConfig appState;
    private Drawable iconDraw, backgroundDraw;
    /**
     * Index into the app's section list; it selects this screen's title, bar color and background,
     * and tells the menus which entry is current.
     */
    private int section_pos;
    private JSONSections section;
    private SideNavigationView sideNavigationView;
    /**
     * Looked up from the layout the first time the player is shown or started; null means the
     * player has not appeared on this screen yet.
     */
    private FlyMediaPlayerView flmp;
    /**
     * Set only for menu type "24"; sideNavigationView is set only for type "4", and every handler
     * checks the type before touching either one.
     */
    private ResideMenu resideMenu;
    private ProgressDialog progressDialog;
    private String mlID;

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        appState = Utils.getAppConfig(this);
        // Indeterminate dialog that stays up until onPageFinished dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);

        Bundle b = getIntent().getExtras();
        String url = b.getString("html_url");
        // A missing section_pos extra reads as 0, the first section.
        section_pos = b.getInt("section_pos");
        mlID = b.getString("MLID");

        config = appState.getWs().getConfig();
        // The index must lie within the section list.
        section = appState.getWs().getSections().get(section_pos);

        iconDraw = Utils.loadDrawableFromFile(getApplicationContext(),
                appState, Utils.makeImageURL(appState,
                        config.getIcon(), 0, -1));
        backgroundDraw = Utils.loadBackgroundFromFile(getApplicationContext(),
                appState, section_pos);

        //Set background, color and drawable, for phones without a background image, the color will be used
        Drawable bgDrawColor = new ColorDrawable(Color.parseColor("#"
                + config.getBackgroundColor()));
        getWindow().setBackgroundDrawable(bgDrawColor);

        getSupportActionBar().setLogo(iconDraw);

        String title = section.getName();

        // When the section has no color of its own the string is just "#", so the app-wide bar
        // color is used instead; for example, a section value of "" and a config value of "3366CC"
        // give "#3366CC".
        String navBarColor = "#" + section.getNavigationBarColor();
        if (navBarColor.equals("#"))
            navBarColor = "#" + config.getNavigationBarColor();
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(navBarColor)));

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Type "0" gets the tab layout and every other type gets the plain layout; types "4" and
        // "24" also swap the home indicator for the side menu icon.
        if (config.getMenuType().equals("0")) {//TabMenu

            setContentView(R.layout.buy_web_view_tab);
            TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
            TabMenu tbm = new TabMenu(BuyWebView.this, appState, mTabHost);

            tbm.setupViews(section_pos);

        } else {
            setContentView(R.layout.buy_web_view);
            if (config.getMenuType().equals("4") || config.getMenuType().equals("24")) {
                Utils.getHomeAndUpIndicator(getWindow().getDecorView()).setImageResource(R.drawable.sidemenu_icon);
                if (config.getMenuType().equals("24")) {//ResideMenu
                    InitResideMenu rsm = new InitResideMenu(this, section_pos);
                    resideMenu = rsm.getResideMenu();
                    resideMenu.attachToActivity(this);
                    rsm.setupMenu(Utils.getMenuItems(appState));
                    rsm.setMenuClickCallback(this);
                } else {//SideNavigation menu
                    sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);
                    sideNavigationView.setMenuItems(Utils.getMenuItems(appState));
                    // The configured row height string must parse as an integer.
                    sideNavigationView.setRowHeight(Utils.getRelativeHeight(appState, Integer.parseInt(config.getMenuRowHeight()), 1));
                    // The font size is parsed as a float and then truncated to an int, so "14.7"
                    // becomes 14.
                    sideNavigationView.setFontSpecs(config.getMenuFont(), Color.parseColor("#" + config.getMenuFontColor()), (int) (Float.valueOf(config.getMenuFontSize()) * 1.0f));
                    sideNavigationView.setMenuClickCallback(this);
                }
            }
        }

        // Both layouts must contain main_view and webview, because both are looked up after either
        // branch.
        RelativeLayout main_view = (RelativeLayout) this.findViewById(R.id.main_view);
        // setBackground exists from API 16 on; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            main_view.setBackground(backgroundDraw);
        } else {
            main_view.setBackgroundDrawable(backgroundDraw);
        }

        // The player appears only if a media section was chosen earlier.
        showFlyPlayer();

        wv = (WebView) findViewById(R.id.webview);

        // The page is laid out at its own viewport width and then zoomed out to fit the screen.
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);


        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            // Runs after every finished page, including pages reached through links, so the page
            // elements are hidden again and the dialog is dismissed each time.
            public void onPageFinished(WebView view, String url) {
                wv.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('ch-header')[0].style.display = 'none';" +
                        "document.getElementsByClassName('contentMobile')[0].style.marginTop = '20px' ;" +
                        "document.getElementsByClassName('ch-footer')[0].style.display = 'none';" +
                        "document.getElementsByClassName('footer-mobile')[0].style.display = 'none';" +
                        "document.getElementsByClassName('link-version-clasica')[0].style.display = 'none' ;" +
                        "})()");
                progressDialog.dismiss();
            }
        });
        wv.loadUrl(url);


    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when there is none does the
        // activity's default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onSideNavigationItemClick(int itemId) {
        // A "RadioVC" section plays in place: it becomes the media section and the player starts
        // at song 0. Any other section is opened through ModuleLauncher with CLEAR_TOP and no
        // transition animation, and this screen finishes.
        if (appState.getWs().getSections().get(itemId).getType().equals("RadioVC")) {
            appState.setMpSection(itemId);
            startFlyPlayer(0);
        } else {
            Intent intent = new Intent(BuyWebView.this, ModuleLauncher.class);
            intent.putExtra("section_pos", itemId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
            BuyWebView.this.finish();
        }
    }

    /**
     * Calls initPlayer on every start, then forces playback from the given song index.
     */
    public void startFlyPlayer(int curSong) {
        if (flmp == null)
            flmp = (FlyMediaPlayerView) this.findViewById(R.id.fly_player_view);

        flmp.initPlayer();
        flmp.setForcePlay(true);
        flmp.setCurrentSongIndex(curSong);
        flmp.togglePlayer();
    }

    public void showFlyPlayer() {
        // Does nothing once flmp exists, so the player is not set up twice; after that, onResume
        // calls showMinifiedPlayer directly.
        if (appState.getMpSection() != -1) {  // 0 is a valid section num apparently
            if (flmp == null) {
                flmp = (FlyMediaPlayerView) this.findViewById(R.id.fly_player_view);
                flmp.initPlayer();
                flmp.showMinifiedPlayer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open reside or side menu is closed before back is allowed to leave the screen.
        if (config.getMenuType().equals("24") && resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else if (config.getMenuType().equals("4") && sideNavigationView.isShown()) {
            sideNavigationView.hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int itemId = item.getItemId();
        // For menu types "24" and "4", home opens or toggles the menu; otherwise it acts as back.
        // The method returns true for every item, handled or not.
        if (itemId == android.R.id.home) {
            if (config.getMenuType().equals("24")) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            } else if (config.getMenuType().equals("4")) {
                sideNavigationView.toggleMenu();
            } else {
                onBackPressed();
            }
        }
        return true;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the reside menu, every touch goes to it instead of through the activity's normal
        // dispatch.
        return (config.getMenuType().equals("24")) ? resideMenu.dispatchTouchEvent(ev) : super
                .dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the background, the config is fetched again by an async task.
        if (appState.wasInBackground) {
            new AsyncConfRetrieve(this).execute();
        }
        // Stopped here and started in onPause, so the timer runs only while the app is moving
        // between screens or leaving them.
        appState.stopActivityTransitionTimer();
        // This shows the player if a media section was chosen after this screen was created, and
        // again after onPause hid it.
        if (flmp == null)
            showFlyPlayer();
        else
            flmp.showMinifiedPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        appState.startActivityTransitionTimer();
        if (flmp != null)
            flmp.hidePlayer();
    }

    /**
     * Sends a GET for items/ followed by the id and parses the JSON reply. It returns true only
     * when status is "active" and available_quantity is above 0: for example, active with 3 gives
     * true, and active with 0 gives false.
     */
    public boolean itemAvailable(String MLID) {
        String params = "items/" + MLID;
        String mlURL = "https://api.mercadolibre.com/" + params;
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        HttpClient client = new DefaultHttpClient();

        HttpGet get = new HttpGet(mlURL);
        String responseBody = null;

        try {

            // BasicResponseHandler throws for statuses of 300 or above, so error replies and
            // network failures both end in the catch below with the body left null.
            responseBody = client.execute(get, responseHandler);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JSONObject jsonObject = null;
        JSONParser parser = new JSONParser();
        try {
            jsonObject = (JSONObject) parser.parse(responseBody);


        } catch (Exception ex) {
        }

        // A null body, from any failure above, makes the item count as unavailable.
        if (responseBody == null)
            return false;
        String status = jsonObject.get("status").toString();
        // available_quantity is read through its string form and parsed as an int.
        int stock = Integer.parseInt(jsonObject.get("available_quantity").toString());
        if (status.equals("active") && stock > 0)
            return true;
        else
            return false;
    }


}
