/*
 * Holds one withdrawal request as a Serializable bean: id, real name, fee, amount, bank, a raw
 * status with its display text status_str, a rejection reason and a creation time, all Strings.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A withdrawal request and its status.
 */
public class WithedrawRecordEntity implements Serializable{
	private String financial_withdraw_id;
	private String real_name;
	/**
	 * The fee and the amount are kept as separate Strings; parse them before subtracting one from
	 * the other.
	 */
	private String fee;
	private String amount;
	private String bank;
	/**
	 * The raw status code, kept beside the ready-made label in status_str.
	 */
	private String status;
	private String status_str;
	/**
	 * The rejection reason stays null unless it was set.
	 */
	private String reject_reason;
	private String create_time;

	public WithedrawRecordEntity() {
		super();
	}

	public void setFinancial_withdraw_id(String financial_withdraw_id) {
		this.financial_withdraw_id = financial_withdraw_id;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_str() {
		return status_str;
	}

	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}

	public String getReject_reason() {
		return reject_reason;
	}

	public void setReject_reason(String reject_reason) {
		this.reject_reason = reject_reason;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
