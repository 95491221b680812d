/*
 * Carries a summary of one order as eight private string fields. It is built either all at once by
 * the eight-argument constructor or empty and then filled through setters. Getters and setters
 * pass references through without checks, so nulls and non-numeric amounts go through unchanged.
 * Being Serializable, an instance can travel through Java serialization as a whole.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class MyOrderEntity implements Serializable{
	private String order_id;
	private String pay_type;
	private String status;
	private String create_ymd;
	private String title;
	/**
	 * Amounts are stored as text, so callers that need arithmetic must parse them and handle empty
	 * or malformed values themselves.
	 */
	private String total_amount_rmb;
	private String percentage_amount;
	private String status_name;
	public MyOrderEntity() {
		super();
	}
	/**
	 * Arguments are assigned in the same order as the fields are declared, so a positional call
	 * lists order_id first and status_name last.
	 */
	public MyOrderEntity(String order_id, String pay_type, String status,
			String create_ymd, String title, String total_amount_rmb,
			String percentage_amount, String status_name) {
		super();
		this.order_id = order_id;
		this.pay_type = pay_type;
		this.status = status;
		this.create_ymd = create_ymd;
		this.title = title;
		this.total_amount_rmb = total_amount_rmb;
		this.percentage_amount = percentage_amount;
		this.status_name = status_name;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreate_ymd() {
		return create_ymd;
	}
	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotal_amount_rmb() {
		return total_amount_rmb;
	}
	public void setTotal_amount_rmb(String total_amount_rmb) {
		this.total_amount_rmb = total_amount_rmb;
	}
	public String getPercentage_amount() {
		return percentage_amount;
	}
	public void setPercentage_amount(String percentage_amount) {
		this.percentage_amount = percentage_amount;
	}
	public String getStatus_name() {
		return status_name;
	}
	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}
	@Override
	public String toString() {
		// All eight fields appear in the text, in declaration order.
		return "MyOrderEntity [order_id=" + order_id + ", pay_type=" + pay_type
				+ ", status=" + status + ", create_ymd=" + create_ymd
				+ ", title=" + title + ", total_amount_rmb=" + total_amount_rmb
				+ ", percentage_amount=" + percentage_amount + ", status_name="
				+ status_name + "]";
	}
	
	

}
