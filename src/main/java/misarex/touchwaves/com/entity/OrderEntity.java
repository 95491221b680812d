/*
 * Gathers the data for one order into 26 private string fields: order totals and status, linkman,
 * phone and address, merchant and courier details, a user's avatar and display name, an item's
 * quantity, unit price and percentage, and one message with its author. An instance is either
 * built in one call through the 26-argument constructor or created empty and filled through
 * setters. Getters hand back whatever was stored, null included. No field is parsed or validated,
 * so numbers and dates stay as text, and being Serializable the whole record can move through Java
 * serialization.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class OrderEntity implements Serializable{
	/**
	 * Order-level amounts, ids and the creation date are all strings, so comparing or summing them
	 * needs parsing by the caller.
	 */
	private String order_id;
	private String total_amount_rmb;
	private String buyer_user_id;
	private String create_ymd;
	private String ordernum;
	private String status;
	/**
	 * linkman, phone and address are independent; nothing here requires them to be set together or
	 * in any format.
	 */
	private String linkman;
	private String phone;
	private String address;
	private String merchant_name;
	private String courier_name;
	private String courier_num;
	private String user_avatar;
	private String user_display_name;
	/**
	 * num and unit_price_rmb are separate strings and no total is derived from them here, so
	 * total_amount_rmb is whatever the caller stored and need not equal their product.
	 */
	private String num;
	private String unit_price_rmb;
	private String title;
	private String percentage;
	/**
	 * The msg_ fields hold a single message and its author, so an instance has room for one
	 * message only.
	 */
	private String msg_content;
	private String msg_create_ymd;
	private String msg_user_id;
	private String msg_user_avatar;
	private String msg_user_display_name;
	/**
	 * percentage_amount is stored independently of percentage; neither value is computed from the
	 * other.
	 */
	private String percentage_amount;
	private String courier_type;
	private String tip;
	
	/**
	 * Leaves every field null until the matching setter runs.
	 */
	public OrderEntity() {
		super();
	}
	/**
	 * Parameter order differs from field order: tip comes right after msg_user_id and before
	 * msg_user_avatar, msg_user_display_name, percentage_amount and courier_type. Positional
	 * callers must follow this parameter list, not the field declarations. Because every parameter
	 * is a String, a swapped pair still compiles and silently lands in the wrong field; for
	 * example, the 22nd argument becomes tip and the 26th becomes courier_type.
	 */
	public OrderEntity(String order_id, String total_amount_rmb,
			String buyer_user_id, String create_ymd, String ordernum,
			String status, String linkman, String phone, String address,
			String merchant_name, String courier_name, String courier_num,
			String user_avatar, String user_display_name, String num,
			String unit_price_rmb, String title, String percentage,
			String msg_content, String msg_create_ymd, String msg_user_id,
			String tip, String msg_user_avatar,String msg_user_display_name,String percentage_amount,
			String courier_type) {
		super();
		this.order_id = order_id;
		this.total_amount_rmb = total_amount_rmb;
		this.buyer_user_id = buyer_user_id;
		this.create_ymd = create_ymd;
		this.ordernum = ordernum;
		this.status = status;
		this.linkman = linkman;
		this.phone = phone;
		this.address = address;
		this.merchant_name = merchant_name;
		this.courier_name = courier_name;
		this.courier_num = courier_num;
		this.user_avatar = user_avatar;
		this.user_display_name = user_display_name;
		this.num = num;
		this.unit_price_rmb = unit_price_rmb;
		this.title = title;
		this.percentage = percentage;
		this.msg_content = msg_content;
		this.msg_create_ymd = msg_create_ymd;
		this.msg_user_id = msg_user_id;
		this.msg_user_avatar = msg_user_avatar;
		this.msg_user_display_name=msg_user_display_name;
		this.percentage_amount=percentage_amount;
		this.courier_type = courier_type;
		// tip is assigned last even though it is the 22nd parameter; the order of assignment has
		// no effect because each line writes a different field.
		this.tip = tip;
	}
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getTotal_amount_rmb() {
		return total_amount_rmb;
	}
	public void setTotal_amount_rmb(String total_amount_rmb) {
		this.total_amount_rmb = total_amount_rmb;
	}
	public String getBuyer_user_id() {
		return buyer_user_id;
	}
	public void setBuyer_user_id(String buyer_user_id) {
		this.buyer_user_id = buyer_user_id;
	}
	public String getCreate_ymd() {
		return create_ymd;
	}
	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getCourier_name() {
		return courier_name;
	}
	public void setCourier_name(String courier_name) {
		this.courier_name = courier_name;
	}
	public String getCourier_num() {
		return courier_num;
	}
	public void setCourier_num(String courier_num) {
		this.courier_num = courier_num;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public String getUser_display_name() {
		return user_display_name;
	}
	public void setUser_display_name(String user_display_name) {
		this.user_display_name = user_display_name;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public String getMsg_create_ymd() {
		return msg_create_ymd;
	}
	public void setMsg_create_ymd(String msg_create_ymd) {
		this.msg_create_ymd = msg_create_ymd;
	}
	public String getMsg_user_id() {
		return msg_user_id;
	}
	public void setMsg_user_id(String msg_user_id) {
		this.msg_user_id = msg_user_id;
	}
	public String getMsg_user_avatar() {
		return msg_user_avatar;
	}
	public void setMsg_user_avatar(String msg_user_avatar) {
		this.msg_user_avatar = msg_user_avatar;
	}
	public String getMsg_user_display_name() {
		return msg_user_display_name;
	}
	public void setMsg_user_display_name(String msg_user_display_name) {
		this.msg_user_display_name = msg_user_display_name;
	}
	public String getPercentage_amount() {
		return percentage_amount;
	}
	public void setPercentage_amount(String percentage_amount) {
		this.percentage_amount = percentage_amount;
	}
	public String getCourier_type() {
		return courier_type;
	}
	public void setCourier_type(String courier_type) {
		this.courier_type = courier_type;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	@Override
	public String toString() {
		// courier_type and tip are left out of this text, so it cannot be used to check those two
		// values.
		return "OrderEntity [order_id=" + order_id + ", total_amount_rmb="
				+ total_amount_rmb + ", buyer_user_id=" + buyer_user_id
				+ ", create_ymd=" + create_ymd + ", ordernum=" + ordernum
				+ ", status=" + status + ", linkman=" + linkman + ", phone="
				+ phone + ", address=" + address + ", merchant_name="
				+ merchant_name + ", courier_name=" + courier_name
				+ ", courier_num=" + courier_num + ", user_avatar="
				+ user_avatar + ", user_display_name=" + user_display_name
				+ ", num=" + num + ", unit_price_rmb=" + unit_price_rmb
				+ ", title=" + title + ", percentage=" + percentage
				+ ", msg_content=" + msg_content + ", msg_create_ymd="
				+ msg_create_ymd + ", msg_user_id=" + msg_user_id
				+ ", msg_user_avatar=" + msg_user_avatar
				+ ", msg_user_display_name=" + msg_user_display_name
				+ ",percentage_amount" + percentage_amount + "]";
	}
	
	
}
