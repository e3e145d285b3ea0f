/*
 * Process-wide key-value store behind a synchronized map. Values are untyped, so readers must
 * cast, and a missing key reads as null; updateActivation writes an Integer 0 or 1 under
 * isActivate.
 */
package com.fenvatec.ksbao.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程内共享的键值数据，例如激活状态isActivate、价格、支付结果
 */
public class DemoApplication {

	private static final Map<String, Object> values = Collections
			.synchronizedMap(new HashMap<String, Object>());

	public static void put(String key, Object value) {
		values.put(key, value);
	}

	public static Object get(String key) {
		return values.get(key);
	}
}
