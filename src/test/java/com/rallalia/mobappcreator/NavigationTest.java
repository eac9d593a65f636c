/*
 * Repeats one navigation scenario over the radio, events, product and buy screens under the menu
 * type each test sets with useMenuType(). Switching tab, or picking "Events" from the side or
 * reside menu, must start ModuleLauncher with the chosen section position and finish the current
 * screen. The home item and the back key must open and close the menus without leaving the screen.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.devspark.sidenavigation.SideNavigationView;
import com.mobappcreator.app_40077_41585.R;
import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.FlyMediaPlayer.TabRadioPlayerActivity;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;
import com.rallalia.mobappcreator.ML.BuyWebView;
import com.rallalia.mobappcreator.ML.ItemO;
import com.rallalia.mobappcreator.ML.ProductViewer;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each menu type on each of the four screens. */
public class NavigationTest extends AppTest {

	/**
	 * The product screen needs a cached item for search "tv", section 1 and category 0, or it
	 * toasts and finishes, so one is written under that key first. Index 0 of the result is always
	 * the radio screen.
	 */
	private Activity[] openScreens() throws Exception {
		new ObjectCache().writeObject(app, "id_" + Utils.md5("tv") + "_section_1_cat_0", new ItemO[] {
				new ItemO("1", "MLA1", "TV", "$ 100", "3", "12 x $ 9", "new", null) });
		return new Activity[] {
				Robolectric.buildActivity(TabRadioPlayerActivity.class, new Intent().putExtra("section_pos", 0)).setup().get(),
				Robolectric.buildActivity(EventViewController.class, new Intent().putExtra("section_pos", 1)
						.putExtra("section_id", "102").putExtra("cat_id", "0")).setup().get(),
				Robolectric.buildActivity(ProductViewer.class, new Intent().putExtra("section_pos", 1)
						.putExtra("msg_pos", 0).putExtra("cat_id", "0").putExtra("search_str", "tv")).setup().get(),
				Robolectric.buildActivity(BuyWebView.class, new Intent().putExtra("section_pos", 1)
						.putExtra("html_url", "https://admin.example/buy").putExtra("MLID", "MLA1")).setup().get() };
	}

	/**
	 * The -1 default makes a missing section_pos fail instead of passing as 0. The screen must
	 * also finish, which leaves the section to the launcher.
	 */
	private static void assertOpenedThroughLauncher(Activity screen, int sectionPos) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ModuleLauncher.class.getName(), next.getComponent().getClassName());
		assertEquals(sectionPos, next.getIntExtra("section_pos", -1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tabsOpenAnotherSectionThroughTheLauncherAndHomeGoesBack() throws Exception {
		useMenuType("0");
		for (Activity screen : openScreens()) {
			TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
			assertEquals("Events", shadowOf(shadowOf(tabs).getSpecByTag("1")).getIndicatorLabel());
			// The radio screen is section 0, and the other screens are opened as section 1.
			assertEquals(screen instanceof TabRadioPlayerActivity ? 0 : 1, tabs.getCurrentTab());
			// Flips 0 to 1 and 1 to 0, so every screen moves to the other section.
			int other = 1 - tabs.getCurrentTab();
			tabs.setCurrentTab(other);
			assertOpenedThroughLauncher(screen, other);
		}
		// These are fresh screens, because the loop above finished each of the earlier ones.
		Activity screen = openScreens()[0];
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sideNavigationOpensOnHomeClosesOnBackAndOpensASection() throws Exception {
		useMenuType("4");
		for (Activity screen : openScreens()) {
			SideNavigationView menu = (SideNavigationView) screen.findViewById(R.id.side_navigation_view);
			assertFalse(menu.isShown());
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(menu.isShown());
			// With the menu open, back only closes the menu and the screen keeps running.
			screen.onBackPressed();
			assertFalse(menu.isShown());
			assertFalse(screen.isFinishing());

			shadowOf(screen).clickMenuItem(android.R.id.home);
			withText(menu, "Events").performClick();
			assertFalse(menu.isShown());
			assertOpenedThroughLauncher(screen, 1);
		}
	}

	@Test
	public void resideMenuOpensOnHomeClosesOnBackAndOpensASection() throws Exception {
		useMenuType("24");
		for (Activity screen : openScreens()) {
			ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
			// The reside menu is attached as the last child of the decor view.
			ResideMenu menu = (ResideMenu) decor.getChildAt(decor.getChildCount() - 1);
			View item = withText(menu, "Events");
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(menu.isOpened());
			screen.onBackPressed();
			assertFalse(menu.isOpened());
			assertFalse(screen.isFinishing());

			shadowOf(screen).clickMenuItem(android.R.id.home);
			item.performClick();
			assertFalse(menu.isOpened());
			assertOpenedThroughLauncher(screen, 1);
		}
	}
}
