/*
 * Holds one refund detail as ten private strings. It is created either by the ten-argument
 * constructor or empty and filled through setters, and the getters return the stored values
 * unchanged. Nothing is parsed, so prices, counts, ids and times stay as text and any field may be
 * null. Being Serializable, the record can be passed through Java serialization whole.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class RefundDetailEntity implements Serializable{
	private String goods_name;
	private String unit_price;
	private String num;
	/**
	 * create_time and create_ymd are stored independently, and neither is derived from the other.
	 */
	private String create_time;
	private String status;
	/**
	 * cont and content are separate fields with their own accessors, so setting one leaves the
	 * other untouched.
	 */
	private String cont;
	private String order_refund_attr_id;
	private String order_refund_id;
	private String content;
	private String create_ymd;
	
	public RefundDetailEntity() {
		super();
	}
	/**
	 * Arguments map to fields in declaration order, so a positional call runs from goods_name
	 * first to create_ymd last. Because all ten parameters are String, a misordered call still
	 * compiles.
	 */
	public RefundDetailEntity(String goods_name, String unit_price, String num,
			String create_time, String status, String cont,
			String order_refund_attr_id, String order_refund_id,
			String content, String create_ymd) {
		super();
		this.goods_name = goods_name;
		this.unit_price = unit_price;
		this.num = num;
		this.create_time = create_time;
		this.status = status;
		this.cont = cont;
		this.order_refund_attr_id = order_refund_attr_id;
		this.order_refund_id = order_refund_id;
		this.content = content;
		this.create_ymd = create_ymd;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getUnit_price() {
		return unit_price;
	}
	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCont() {
		return cont;
	}
	public void setCont(String cont) {
		this.cont = cont;
	}
	public String getOrder_refund_attr_id() {
		return order_refund_attr_id;
	}
	public void setOrder_refund_attr_id(String order_refund_attr_id) {
		this.order_refund_attr_id = order_refund_attr_id;
	}
	public String getOrder_refund_id() {
		return order_refund_id;
	}
	public void setOrder_refund_id(String order_refund_id) {
		this.order_refund_id = order_refund_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_ymd() {
		return create_ymd;
	}
	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}
	@Override
	public String toString() {
		// Every field appears in the text, in declaration order.
		return "RefundDetailEntity [goods_name=" + goods_name + ", unit_price="
				+ unit_price + ", num=" + num + ", create_time=" + create_time
				+ ", status=" + status + ", cont=" + cont
				+ ", order_refund_attr_id=" + order_refund_attr_id
				+ ", order_refund_id=" + order_refund_id + ", content="
				+ content + ", create_ymd=" + create_ymd + "]";
	}
	
	
}
