/*
 * Holds one reply to an application as a Serializable bean: who replied, their avatar, the text
 * and the date, all as Strings. Being Serializable lets it sit inside ApplyNumEntity's list when
 * that entity is serialized.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * One reply under an application (ApplyNumEntity.list).
 */
public class ApplyNumMsgEntity implements Serializable{
	/**
	 * The replying user's id, separate from their display name and avatar.
	 */
	private String user_msg_id;
	private String user_msg_display_name;
	private String avatar_msg;
	private String content_msg;
	private String create_ymd_msg;

	/**
	 * Every field starts null and is filled through setters.
	 */
	public ApplyNumMsgEntity() {
		super();
	}

	public String getUser_msg_id() {
		return user_msg_id;
	}

	public void setUser_msg_id(String user_msg_id) {
		this.user_msg_id = user_msg_id;
	}

	public String getUser_msg_display_name() {
		return user_msg_display_name;
	}

	public void setUser_msg_display_name(String user_msg_display_name) {
		this.user_msg_display_name = user_msg_display_name;
	}

	public String getAvatar_msg() {
		return avatar_msg;
	}

	public void setAvatar_msg(String avatar_msg) {
		this.avatar_msg = avatar_msg;
	}

	public String getContent_msg() {
		return content_msg;
	}

	public void setContent_msg(String content_msg) {
		this.content_msg = content_msg;
	}

	/**
	 * The date is kept as the String it was set to; no parsing happens here.
	 */
	public String getCreate_ymd_msg() {
		return create_ymd_msg;
	}

	public void setCreate_ymd_msg(String create_ymd_msg) {
		this.create_ymd_msg = create_ymd_msg;
	}
}
