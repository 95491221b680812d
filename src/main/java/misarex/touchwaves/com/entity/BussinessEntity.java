/*
 * Describes one input item of a business form as a Serializable bean: its title, type, name, data
 * type, placeholder, sort position, deletion flag, required flag and the message to show when it
 * is missing. Everything is a String except is_required, which is an int.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * One form item of a business (title, input type, placeholder, whether it is required).
 */
public class BussinessEntity implements Serializable{
	private String business_item_id;
	private String title;
	private String type;
	private String name;
	private String datatype;
	private String placeholder;
	/**
	 * sort_id is kept as text; compare it numerically only after parsing, since as Strings "10"
	 * sorts before "9".
	 */
	private String sort_id;
	private String is_delete;
	/**
	 * An int that stays 0 until set, so an item read before setIs_required looks not required.
	 */
	private int is_required;
	/**
	 * The text paired with is_required, shown when a required item is left empty.
	 */
	private String require_msg;

	/**
	 * Built empty; the setters fill each field.
	 */
	public BussinessEntity() {
		super();
	}

	public String getBusiness_item_id() {
		return business_item_id;
	}

	public void setBusiness_item_id(String business_item_id) {
		this.business_item_id = business_item_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public int getIs_required() {
		return is_required;
	}

	public void setIs_required(int is_required) {
		this.is_required = is_required;
	}

	public String getRequire_msg() {
		return require_msg;
	}

	public void setRequire_msg(String require_msg) {
		this.require_msg = require_msg;
	}
}
