/*
 * InitResideMenu calls it after the menu starts closing, passing the clicked item's id.
 */
package com.rallalia.mobappcreator.ResideMenu;

/** Told which item of the reside menu was clicked: the position of its section. */
public interface IResideMenuCallback {

	void onSideNavigationItemClick(int itemId);
}
