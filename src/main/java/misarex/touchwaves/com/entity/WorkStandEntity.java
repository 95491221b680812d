/*
 * Holds one item of a task's work stand as plain fields, filled through the setters and read
 * through the getters. It implements Serializable, so an instance can be passed whole through Java
 * serialization, for example as an Intent extra.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A message of a task's work stand (content, time, sender), or the shop of the task (name, address, location).
 */
public class WorkStandEntity implements Serializable{
	/**
	 * A message item fills content, create_ymd and the user_ fields, and a shop item fills
	 * shop_name, address, lat and lng; the fields an item does not use stay null.
	 */
	private String content;
	/**
	 * Kept as the text it arrives as; nothing here parses or checks it.
	 */
	private String create_ymd;
	private String user_id;
	private String user_avatar;
	private String user_display_name;
	private String shop_name;
	private String address;
	/**
	 * lat and lng stay 0.0 until they are set, because they are primitives and cannot be null.
	 */
	private double lat;
	private double lng;

	public WorkStandEntity() {
		super();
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

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
