package com.android.sdk.port;

/**
 * 支付信息. The game sets the CP order, wares, price (yuan), app id, user and ext; SDKPay sets the
 * HY order id and the channel's pay keys before the adapter pays.
 */
public class PayInfo {
	private String cpOrderId;
	private String waresname;
	private String price;
	private String appid;
	private String userid;
	private String ext;
	private String orderId;
	private String appkey;
	private String privatekey;
	private String publickey;
	private int type;

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getWaresname() {
		return waresname;
	}

	public void setWaresname(String waresname) {
		this.waresname = waresname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	/**
	 * HY服 orderID; getOrderid reads the same value.
	 */
	public String getOrderId() {
		return orderId;
	}

	public String getOrderid() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getPrivatekey() {
		return privatekey;
	}

	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	public String getPublickey() {
		return publickey;
	}

	public void setPublickey(String publickey) {
		this.publickey = publickey;
	}

	public int getType() {
		return type;
	}
}
