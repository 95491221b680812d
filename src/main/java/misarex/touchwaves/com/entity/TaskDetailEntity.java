/*
 * Holds one task detail as fifteen private strings: task text and dates, ids, an attribute text, a
 * file's name and data, and goods information with prices, a limit and a percentage. It is built
 * either by the fifteen-argument constructor or empty and filled through setters, and the getters
 * return the stored values unchanged. Nothing is parsed or checked, so prices and limits stay as
 * text and any field may be null. Being Serializable, an instance can move through Java
 * serialization whole.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class TaskDetailEntity implements Serializable{
	private String content;
	private String create_ymd;
	private String create_time;
	private String task_attr_id;
	private String task_id;
	private String attr_content;
	private String file_name;
	/**
	 * file_data is an ordinary String field, so whatever content the caller puts in it is kept
	 * exactly as given.
	 */
	private String file_data;
	private String name;
	/**
	 * wholesale_price, retail_price, limit_num and percentage are unrelated strings here; nothing
	 * compares them or enforces a range.
	 */
	private String wholesale_price;	
	private String retail_price;
	private String limit_num;
	private String percentage;
	private String goods_id;
	private String url;
	
	public TaskDetailEntity() {
		super();
	}
	
	
	/**
	 * Parameter order differs from field order: goods_id and url come ninth and tenth, right after
	 * file_data, while their fields are declared last. A positional call that follows the field
	 * list instead would still compile, because every parameter is a String, and would shift name
	 * through percentage into the wrong fields.
	 */
	public TaskDetailEntity(String content, String create_ymd,
			String create_time, String task_attr_id, String task_id,
			String attr_content, String file_name, String file_data,String goods_id,String url,
			String name, String wholesale_price, String retail_price,
			String limit_num, String percentage) {
		super();
		this.content = content;
		this.create_ymd = create_ymd;
		this.create_time = create_time;
		this.task_attr_id = task_attr_id;
		this.task_id = task_id;
		this.attr_content = attr_content;
		this.file_name = file_name;
		this.file_data = file_data;
		this.name = name;
		this.wholesale_price = wholesale_price;
		this.retail_price = retail_price;
		this.limit_num = limit_num;
		this.percentage = percentage;
		// goods_id and url are assigned after the rest; the order of these assignments has no
		// effect because each writes a distinct field.
		this.goods_id = goods_id;
		this.url = url;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTask_attr_id() {
		return task_attr_id;
	}

	public void setTask_attr_id(String task_attr_id) {
		this.task_attr_id = task_attr_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getAttr_content() {
		return attr_content;
	}

	public void setAttr_content(String attr_content) {
		this.attr_content = attr_content;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_data() {
		return file_data;
	}

	public void setFile_data(String file_data) {
		this.file_data = file_data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWholesale_price() {
		return wholesale_price;
	}

	public void setWholesale_price(String wholesale_price) {
		this.wholesale_price = wholesale_price;
	}

	public String getRetail_price() {
		return retail_price;
	}

	public void setRetail_price(String retail_price) {
		this.retail_price = retail_price;
	}

	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}


	public String getGoods_id() {
		return goods_id;
	}


	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	@Override
	public String toString() {
		// goods_id and url are left out of this text, so it shows thirteen of the fifteen fields.
		return "TaskDetailEntity [content=" + content + ", create_ymd="
				+ create_ymd + ", create_time=" + create_time
				+ ", task_attr_id=" + task_attr_id + ", task_id=" + task_id
				+ ", attr_content=" + attr_content + ", file_name=" + file_name
				+ ", file_data=" + file_data + ", name=" + name
				+ ", wholesale_price=" + wholesale_price + ", retail_price="
				+ retail_price + ", limit_num=" + limit_num + ", percentage="
				+ percentage + "]";
	}
	 
}
