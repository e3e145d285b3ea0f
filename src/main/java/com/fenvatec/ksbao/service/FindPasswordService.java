/*
 * Starts password recovery for an account and saves a new password, sending each request through
 * the inherited get or post with the caller's handler.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class FindPasswordService extends AbstractHttpService {

    private static final long serialVersionUID = 4565689876754354567L;
    private static final String TAG = SubjectService.class.getName();

    /**
     * 找回密码
     * */
    public void getFindPassword(String account, AsyncHttpResponseHandler handler) {

        // "/a" is appended to the account before formatting, so the account "user" gives the
        // argument "user/a".
        String url = ApiUtils.formatUrl(getContext(), R.string.get_find_password,account+"/a");
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * 保存密码
     * */
    public void getPassword(String value,String key, AsyncHttpResponseHandler handler) {
        String url = ApiUtils.formatUrl(getContext(), R.string.post_modify_password);
        Log.i(TAG, "request url: " + url);
        StringEntity entity = null;
        try {
            // The body holds Value and Key as given, plus Funtion set to the number 1, and is
            // posted as UTF-8 text/json.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Value",value);
            jsonObject.put("Key",key);
            jsonObject.put("Funtion",1);
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
            Log.i(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        post(url, entity, "text/json", handler);
    }
}
