/*
 * Holds one income or expense record as plain strings. It is filled either by the eight-argument
 * constructor or by the no-argument constructor followed by setters, and read back through
 * matching getters. No value is parsed or checked here, so amounts stay as text and any field may
 * be null. Because it is Serializable, an instance can be passed whole through Java serialization.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class IncomeEntity implements Serializable{
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them directly without going through the setters.
	 */
	String title;
	String consume_type;
	String flow_type;
	String in_amount;
	String create_time;
	String category_name;
	String ex_amount;
	String flag;
	/**
	 * usable_rmb is not a constructor parameter, so it stays null until setUsable_rmb is called.
	 */
	String usable_rmb;
	public IncomeEntity() {
		super();
	}
	public IncomeEntity(String title, String consume_type, String flow_type,
			String in_amount, String create_time, String category_name,
			String ex_amount, String flag) {
		super();
		this.title = title;
		this.consume_type = consume_type;
		this.flow_type = flow_type;
		this.in_amount = in_amount;
		this.create_time = create_time;
		this.category_name = category_name;
		this.ex_amount = ex_amount;
		this.flag = flag;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getConsume_type() {
		return consume_type;
	}
	public void setConsume_type(String consume_type) {
		this.consume_type = consume_type;
	}
	public String getFlow_type() {
		return flow_type;
	}
	public void setFlow_type(String flow_type) {
		this.flow_type = flow_type;
	}
	public String getIn_amount() {
		return in_amount;
	}
	public void setIn_amount(String in_amount) {
		this.in_amount = in_amount;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getEx_amount() {
		return ex_amount;
	}
	public void setEx_amount(String ex_amount) {
		this.ex_amount = ex_amount;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUsable_rmb() {
		return usable_rmb;
	}
	public void setUsable_rmb(String usable_rmb) {
		this.usable_rmb = usable_rmb;
	}
	
	@Override
	public String toString() {
		// The text covers six fields only; ex_amount, flag and usable_rmb do not appear in it.
		return "MemberInformationEntity [title=" + title + ", consume_type="
				+ consume_type + ", flow_type=" + flow_type + ", in_amount="
				+ in_amount + ", create_time=" + create_time
				+ ", category_name=" + category_name + "]";
	}
	
	
	
}
