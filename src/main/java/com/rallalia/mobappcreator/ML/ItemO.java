/*
 * Holds one item's fields as strings, all set at construction, and is Serializable so that a list
 * of items can be written to a file and read back.
 */
package com.rallalia.mobappcreator.ML;

import java.io.Serializable;

/** A marketplace item as its list caches it for ProductViewer. */
public class ItemO implements Serializable {

	/**
	 * Kept fixed so that files written earlier stay readable while the fields stay compatible;
	 * changing it makes old cached objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String MLID;
	private final String title;
	private final String price;
	private final String quantity;
	private final String installments;
	private final String item_condition;
	/**
	 * The array is stored and returned as given, so a change through either reference shows in the
	 * item.
	 */
	private final String[] pictures;

	public ItemO(String id, String MLID, String title, String price, String quantity,
			String installments, String item_condition, String[] pictures) {
		this.id = id;
		this.MLID = MLID;
		this.title = title;
		this.price = price;
		this.quantity = quantity;
		this.installments = installments;
		this.item_condition = item_condition;
		this.pictures = pictures;
	}

	public String getId() {
		return id;
	}

	public String getMLID() {
		return MLID;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getInstallments() {
		return installments;
	}

	public String getItem_condition() {
		return item_condition;
	}

	public String[] getPictures() {
		return pictures;
	}
}
