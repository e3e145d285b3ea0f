/*
 * Callback that receives a ResultResponse; ActivationController.cdKeyAlreadyUse calls it once per
 * request.
 */
package com.fenvatec.ksbao.common;

import com.fenvatec.ksbao.bean.ResultResponse;

/**
 * 接收控制层处理后的服务器应答
 */
public interface IHandler {

	void handle(ResultResponse response);
}
