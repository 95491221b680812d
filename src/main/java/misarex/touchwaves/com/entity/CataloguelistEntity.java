/*
 * Holds one picked goods as a Serializable bean with just its id, the quantity num and the
 * wholesale price, a slimmer counterpart of CatalogueEntity.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * One picked goods of the catalogue: its id, quantity num and wholesale price.
 */
public class CataloguelistEntity implements Serializable{
	private String goods_id;
	/**
	 * Quantity picked; 0 until set.
	 */
	private int num;
	/**
	 * The unit price as a double.
	 */
	private double wholesale_price;

	public CataloguelistEntity() {
		super();
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getWholesale_price() {
		return wholesale_price;
	}

	public void setWholesale_price(double wholesale_price) {
		this.wholesale_price = wholesale_price;
	}
}
