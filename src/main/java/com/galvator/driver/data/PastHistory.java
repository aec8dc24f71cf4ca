/*
 * Carries one recharge record as plain strings with only a no-argument constructor, so each field
 * stays null until its setter runs.
 */
package com.galvator.driver.data;

/**
 * One recharge of the driver's account as the recharge history lists it. recharge_type "1" is a
 * voucher (coupon_code), "2" a card (credit_card_no), "3" an admin deposit.
 */
public class PastHistory {

	/**
	 * Unlike MystatusData's "" defaults these start null; readers must check before calling string
	 * methods on them.
	 */
	String recharge_type, amount, coupon_code, transaction_id, recharge_date, credit_card_no, currenstring;

	public String getRecharge_type() {
		return recharge_type;
	}

	public void setRecharge_type(String recharge_type) {
		this.recharge_type = recharge_type;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * The amount is kept as text, so summing or comparing amounts needs parsing by the reader.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getRecharge_date() {
		return recharge_date;
	}

	public void setRecharge_date(String recharge_date) {
		this.recharge_date = recharge_date;
	}

	public String getCredit_card_no() {
		return credit_card_no;
	}

	public void setCredit_card_no(String credit_card_no) {
		this.credit_card_no = credit_card_no;
	}

	public String getCurrenstring() {
		return currenstring;
	}

	public void setCurrenstring(String currenstring) {
		this.currenstring = currenstring;
	}
}
