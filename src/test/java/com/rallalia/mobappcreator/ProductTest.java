/*
 * Builds the product screen from cached items and follows its buy, description and share actions
 * to the intents they start. openProduct() asks for message position 1 of the "tv" search in
 * section 1, category 0, and openBuy() loads a buy page for MLA2. The web view's loading dialog,
 * back handling and the items API availability check are also covered.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.mobappcreator.app_40077_41585.R;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;
import com.rallalia.mobappcreator.ML.BuyWebView;
import com.rallalia.mobappcreator.ML.ItemO;
import com.rallalia.mobappcreator.ML.ProductViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The product screen and the buy web view. */
public class ProductTest extends AppTest {

	private static ProductViewer openProduct() {
		return Robolectric.buildActivity(ProductViewer.class, new Intent().putExtra("msg_pos", 1)
				.putExtra("section_pos", 1).putExtra("cat_id", "0").putExtra("search_str", "tv")).setup().get();
	}

	private static BuyWebView openBuy() {
		return Robolectric.buildActivity(BuyWebView.class, new Intent().putExtra("section_pos", 1)
				.putExtra("html_url", "https://admin.example/buy/MLA2").putExtra("MLID", "MLA2")).setup().get();
	}

	@Test
	public void theCachedItemShowsAndBuyDescriptionAndShareOpenItsPages() throws Exception {
		// Two items are cached and msg_pos 1 picks the second, so everything shown and every URL
		// below comes from the TV item, with id "2" and MLID "MLA2".
		new ObjectCache().writeObject(app, "id_" + Utils.md5("tv") + "_section_1_cat_0", new ItemO[] {
				new ItemO("1", "MLA1", "Radio", "$ 50", "1", "3 x $ 17", "used", null),
				new ItemO("2", "MLA2", "TV", "$ 100", "7", "12 x $ 9", "new", new String[] { "https://admin.example/tv.jpg" }) });
		ProductViewer product = openProduct();
		// The condition "new" is shown capitalised as "New".
		for (String shown : new String[] { "TV", "$ 100", "12 x $ 9", "7", "New" })
			assertNotNull(shown, withText(product.findViewById(R.id.main_view), shown));

		product.findViewById(R.id.buy_button).performClick();
		Intent buy = shadowOf(product).getNextStartedActivity();
		assertEquals(BuyWebView.class.getName(), buy.getComponent().getClassName());
		// The checkout URL is built from the MLID rather than from any field shown on screen.
		assertEquals("https://www.mercadolibre.com.ar/checkout?item_id=MLA2", buy.getStringExtra("html_url"));
		assertEquals("MLA2", buy.getStringExtra("MLID"));
		assertEquals(1, buy.getIntExtra("section_pos", -1));

		product.findViewById(R.id.desc_button).performClick();
		// The description URL carries section id 102 and the item id "2", the first ItemO field,
		// rather than the MLID.
		assertEquals("https://admin.builder.example/api/v3/?m=getMLDescription&secID=102&id=2&hash=41585&token=app-token&user=40077",
				shadowOf(product).getNextStartedActivity().getStringExtra("html_url"));

		// A menu item with id 0 is taken as share, and it starts a chooser that wraps the share
		// intent.
		product.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
		Intent chooser = shadowOf(product).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/descriptions/MLA2"));
	}

	@Test
	public void withoutCachedItemsTheProductScreenToastsAndLeaves() {
		ProductViewer product = openProduct();
		assertEquals(product.getString(R.string.could_not_obtain_data), ShadowToast.getTextOfLatestToast());
		assertTrue(product.isFinishing());
	}

	@Test
	public void theBuyPageLoadsHidesItsChromeOnFinishAndBackWalksItsHistory() {
		BuyWebView buy = openBuy();
		WebView web = (WebView) buy.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://admin.example/buy/MLA2", shadow.getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Finishing the page loads a javascript: URL that names the ch-header element, and it
		// dismisses the loading dialog that setup showed.
		shadow.getWebViewClient().onPageFinished(web, "https://admin.example/buy/MLA2");
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadow.getLastLoadedUrl().contains("ch-header"));
		assertFalse(loading.isShowing());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history, back is consumed and goBack is called once. Without history the count
		// stays at 1; the return value is not checked in that case.
		shadow.setCanGoBack(true);
		assertTrue(buy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		buy.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void anItemIsAvailableOnlyWhenActiveWithStock() {
		// Keyed by path, as every request without an m parameter is.
		api.answer("/items/MLA1", "{\"status\": \"active\", \"available_quantity\": 3}");
		api.answer("/items/MLA2", "{\"status\": \"paused\", \"available_quantity\": 3}");
		BuyWebView buy = openBuy();
		assertTrue(buy.itemAvailable("MLA1"));
		// A paused item is unavailable even though it has stock.
		assertFalse(buy.itemAvailable("MLA2"));
		assertTrue(api.requests.contains("api.mercadolibre.com/items/MLA1"));
		// After the server stops, the next check cannot connect and must read as unavailable. This
		// step comes last because nothing starts the server again.
		api.stop();
		assertFalse(buy.itemAvailable("MLA1"));
	}
}
