/*
 * Serializable so MyAccountController can store it in the disk cache. The row list is kept as
 * passed, with every value already converted to text.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用户的订单列表，每行一个订单，键与服务器返回的相同：OrderID、Name、Money、Time、State
 */
public class TheOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, String>> childList;

	public TheOrder(List<Map<String, String>> childList) {
		this.childList = childList;
	}

	public List<Map<String, String>> getChildList() {
		return childList;
	}
}
