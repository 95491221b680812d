/*
 * Holds one goods of a task's catalogue as a Serializable bean: ids, name, stock and limit counts,
 * two prices, a percentage, a banner URL and the picked quantity num. The int and double fields
 * read 0 until set.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * One goods of a task's catalogue; num is the quantity the user has picked.
 */
public class CatalogueEntity implements Serializable{
	private String goods_id;
	private String task_goods_id;
	private String name;
	/**
	 * The stock count; 0 when unset.
	 */
	private int stock_num;
	/**
	 * The per-user cap; 0 when unset, which is indistinguishable from a real cap of 0.
	 */
	private int limit_num;
	/**
	 * Prices are doubles; Base.price renders 12.5 as "12.50".
	 */
	private double wholesale_price;
	private double retail_price;
	/**
	 * The percentage is kept as a String, not parsed.
	 */
	private String percentage;
	private String banners_url;
	/**
	 * The picked quantity, starting at 0; num times wholesale_price gives the value of the pick,
	 * e.g. 3 × 12.5 = 37.5.
	 */
	private int num;

	public CatalogueEntity() {
		super();
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setTask_goods_id(String task_goods_id) {
		this.task_goods_id = task_goods_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStock_num() {
		return stock_num;
	}

	public void setStock_num(int stock_num) {
		this.stock_num = stock_num;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public double getWholesale_price() {
		return wholesale_price;
	}

	public void setWholesale_price(double wholesale_price) {
		this.wholesale_price = wholesale_price;
	}

	public double getRetail_price() {
		return retail_price;
	}

	public void setRetail_price(double retail_price) {
		this.retail_price = retail_price;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getBanners_url() {
		return banners_url;
	}

	public void setBanners_url(String banners_url) {
		this.banners_url = banners_url;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
