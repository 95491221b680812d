/*
 * Holds one line as three strings: a title, a quantity and a unit price, set through the
 * constructor or setters and read back through getters. No total is computed here, so multiplying
 * num by unit_price_rmb is left to callers, which must parse both values first.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class SettleAccountEntity implements Serializable {
	private String title;
	private String num;
	private String unit_price_rmb;
	public SettleAccountEntity() {
		super();
	}
	public SettleAccountEntity(String title, String num, String unit_price_rmb) {
		super();
		this.title = title;
		this.num = num;
		this.unit_price_rmb = unit_price_rmb;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getUnit_price_rmb() {
		return unit_price_rmb;
	}
	public void setUnit_price_rmb(String unit_price_rmb) {
		this.unit_price_rmb = unit_price_rmb;
	}
	@Override
	public String toString() {
		return "SettleAccountEntity [title=" + title + ", num=" + num
				+ ", unit_price_rmb=" + unit_price_rmb + "]";
	}
	
	

}
