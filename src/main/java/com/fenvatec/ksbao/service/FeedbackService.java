/*
 * Sends user feedback, and lists or deletes earlier feedback, through the inherited get and post.
 * feedback reads the subject, the user and the app version from the session and AppContext, so
 * both a subject and a user must be in the session before it is called. It posts a UTF-8 JSON body
 * as text/json and adds a Client-Type header only when type is 1.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackService extends AbstractHttpService {


    private static final long serialVersionUID = 986855455667633L;
    private static final String TAG = SubjectService.class.getName();
    
    public void feedback(int type, String content, String starNum, String model, AsyncHttpResponseHandler handler){
        String subname = getContext().getSession().getSubject().getSubname();
        String userName = getContext().getSession().getUser().getUsername();
        // appCName comes from the subject's name, while subname fills AppEName.
        String appCName = getContext().getSession().getSubject().getName();
        String AppVersion = AppContext.getAppContext().getAppVersionName();
        
        String url = ApiUtils.formatUrl(getContext(), R.string.post_feedback);
        Log.i(TAG, "request url: " + url);
        
        
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppCName", appCName);
            jsonObject.put("AppEName", subname);
            jsonObject.put("AppVersion", AppVersion);
            jsonObject.put("Content", content);
            jsonObject.put("StarNum", starNum);
            jsonObject.put("UserName", userName);
            jsonObject.put("MODEL", model);
            // phone is always sent as an empty string.
            jsonObject.put("phone", "");
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
            Log.i(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        
        // For any type other than 1, headers stays null and the post carries no extra header.
        Header[] headers = null;
        if(type == 1){
            headers = new Header[]{new BasicHeader("Client-Type","Entitled_Revised_Wrong")};
        }
        
        post(url,headers, entity, "text/json", handler);
    }
    
    /**
     * 	意见反馈记录
     * */
    public void getFeedbackrecord(AsyncHttpResponseHandler handler) {
        // Uses no arguments, so the record list requested does not depend on a value passed by the
        // caller.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_feedback_record);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    
    /**
     *	意见反馈删除
     * */
    public void getDelete(String userName,String ID,AsyncHttpResponseHandler handler) {
        // userName and ID are joined into a single format argument with a slash, so "user" and "7"
        // become "user/7".
        String name = userName+"/"+ID;
        String url = ApiUtils.formatUrl(getContext(), R.string.get_feedback_delete,name);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
}
