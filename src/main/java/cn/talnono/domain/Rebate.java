/*
 * Serializable record of one rebate or exchange entry, with amounts, event text, bank payout
 * details and state all kept as plain strings. Most getters return fields unchanged, but
 * getBankcardnumber and getTruename return masked forms for display, while getRealcardnumber and
 * getRealName give back the raw values.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class Rebate implements Serializable {

	private static final long serialVersionUID = -3979265616278794855L;

	/**
	 * 金额
	 */
	private String amount;
	/**
	 * 事件
	 */
	private String events;
	/**
	 * 添加时间
	 */
	private String addtime;
	/**
	 * 推荐人
	 */
	private String recommenduser;
	/**
	 * 兑换金额
	 */
	private String exchangeamount;
	/**
	 * 兑换类型
	 */
	private String exchangetype;
	/**
	 * 银行名称
	 */
	private String bankname;
	/**
	 * 银行账号
	 */
	private String bankcardnumber;
	/**
	 * 开户行信息
	 */
	private String bankaddress;
	/**
	 * 姓名
	 */
	private String truename;
	
	/***
	 * 状态
	 */
	private String state;
	
	/***
	 * 备注
	 */
	private String remark;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getRecommenduser() {
		return recommenduser;
	}

	public void setRecommenduser(String recommenduser) {
		this.recommenduser = recommenduser;
	}

	public String getExchangeamount() {
		return exchangeamount;
	}

	public void setExchangeamount(String exchangeamount) {
		this.exchangeamount = exchangeamount;
	}

	public String getExchangetype() {
		return exchangetype;
	}

	public void setExchangetype(String exchangetype) {
		this.exchangetype = exchangetype;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankcardnumber() {
		// Masks all but the last four characters: the prefix goes through replaceAll(".", "*"),
		// where the dot is a regex matching any character except a line terminator. Example:
		// "12345678" becomes "****5678"; with exactly four characters the prefix is empty and the
		// value comes back unchanged.
		if (bankcardnumber != null && bankcardnumber.length() >= 4) {
			return bankcardnumber.substring(0, bankcardnumber.length() - 4)
					.replaceAll(".", "*")
					+ bankcardnumber.substring(bankcardnumber.length() - 4,
							bankcardnumber.length());
		} else {
			// Null, or fewer than four characters, is returned unmasked.
			return bankcardnumber;
		}
	}

	public void setBankcardnumber(String bankcardnumber) {
		this.bankcardnumber = bankcardnumber;
	}

	public String getBankaddress() {
		return bankaddress;
	}

	public void setBankaddress(String bankaddress) {
		this.bankaddress = bankaddress;
	}

	public String getTruename() {
		if (truename != null && truename.length() >= 2) {
			// Only the first character is replaced with *, so "abc" gives "*bc"; a null or
			// one-character name is returned as is.
			return truename.substring(0, 1).replaceAll(".", "*")
					+ truename.substring(1);
		} else {
			return truename;
		}
	}

	/**
	 * Unmasked counterpart of getTruename; getRealcardnumber likewise returns the raw card number.
	 */
	public String getRealName() {
		return this.truename;
	}

	public String getRealcardnumber() {
		return this.bankcardnumber;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	
}
