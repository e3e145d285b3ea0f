/*
 * Serializable order value passed between payment pages. ActivationController.getOrderFormNum
 * sends its name, duration and money to the server, and fills in a missing name from the current
 * subject's subname.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 订单信息，在支付流程的页面间传递
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 订单号
	private String name;// 产品名
	/**
	 * Kept as text and sent to the server unchanged, like money.
	 */
	private String duration;// 时长（天）
	private String money;
	private int buyWay;// 0 在线支付开通，1 购买激活码
	private String activationCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getBuyWay() {
		return buyWay;
	}

	public void setBuyWay(int buyWay) {
		this.buyWay = buyWay;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
}
