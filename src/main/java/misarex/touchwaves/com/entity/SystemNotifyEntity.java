/*
 * Holds one system notification as a Serializable bean: message id, other user id, title, content,
 * date and read flag. TradeRemindEntity extends it, so it inherits the same fields and
 * Serializable.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A system notification; is_read is "0" or "1".
 */
public class SystemNotifyEntity implements Serializable{
	private String message_id;
	private String other_user_id;
	private String title;
	private String content;
	/**
	 * The date is stored as the String it arrived in.
	 */
	private String create_ymd;
	/**
	 * Because is_read is text, test it as "1".equals(getIs_read()), which also yields false when
	 * it was never set.
	 */
	private String is_read;

	public SystemNotifyEntity() {
		super();
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public void setOther_user_id(String other_user_id) {
		this.other_user_id = other_user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
}
