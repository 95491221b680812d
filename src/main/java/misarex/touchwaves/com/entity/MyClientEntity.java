/*
 * Holds one of the user's clients as a Serializable bean: the phone, contact person, shop name,
 * address and an is_assigned flag, all as Strings.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A client of the user (contact, phone, address, shop name).
 */
public class MyClientEntity implements Serializable{
	private String phone;
	private String linkman;
	private String merchant_name;
	private String address;
	/**
	 * The assignment flag is text, not boolean; compare it with equals, not ==.
	 */
	private String is_assigned;

	public MyClientEntity() {
		super();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIs_assigned() {
		return is_assigned;
	}

	public void setIs_assigned(String is_assigned) {
		this.is_assigned = is_assigned;
	}
}
