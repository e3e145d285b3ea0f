/*
 * Fetches the order list with a GET whose URL is the get_order resource followed directly by the
 * context's "username" property.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

/**
 * 我的帐户
 * 
 */
public class MyAccountService extends AbstractHttpService {

    private static final long serialVersionUID = 2214971722964846983L;
    
    /**
     * 得到订单
     * */
    public void getTheOrder(AsyncHttpResponseHandler handler) {
        String url = getContext().getString(R.string.get_order)+getContext().getProperty("username");
        get(url, handler);
    }
}
