/*
 * Builds requests to the exam back end and hands each one, with the caller's handler, to the
 * inherited get or post. The requests cover chapter tests, topic favourites, wrong-question redo
 * lists, random and virtual exam papers, question search, collections, activation codes and
 * payment. Most methods read the current subject from the session and put its subname into the URL
 * or body, so a subject must be set in the session before they are called. URLs come from string
 * resources, filled in with the method's arguments where it has any. Request bodies are UTF-8
 * StringEntity objects posted as text/json, and most of them are JSON objects built with org.json.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.RequestParams;
import com.fenvatec.ksbao.util.ApiUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamService extends AbstractHttpService {
    
    private static final long serialVersionUID = -655134658076106439L;

    /**
     * The fully qualified class name, used as the tag for every Log call in this class.
     */
    public static final String TAG = ExamService.class.getName();

    public void getChapterTests(String chapterId,int pageIndex, AsyncHttpResponseHandler handler){
        
        // The chapter id and the page index fill the get_chapter_tests resource in that order, and
        // the response goes straight to the caller's handler.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_chapter_tests, chapterId,pageIndex);
        Log.i(TAG, "request: " + url);

        get(url, handler);
    }
    
    /**
     * Takes no handler, so the caller cannot observe whether the favourite was saved; the request
     * runs with the inline handler defined below.
     */
    public void addTopicFav(int topicId){
        
        String url = ApiUtils.formatUrl(getContext(), R.string.post_add_favour);
        Log.i(TAG, "request: " + url);
        
        // Needs a subject in the session; its subname goes into the body as AppEName.
        String subname = getContext().getSession().getSubject().getSubname();
        
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // StarNum and FavTypeID are sent as the strings "3" and "1", while AllTestID keeps the
            // int type, so a topicId of 42 is sent as the JSON number 42 rather than "42".
            jsonObject.put("AppEName", subname);
            jsonObject.put("StarNum", "3");
            jsonObject.put("FavTypeID", "1");
            jsonObject.put("AllTestID", topicId);
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
            Log.i(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        post(url, entity, "text/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            protected Object parseResponse(String response) throws Throwable {
                // Any non-null response maps to 1 and null maps to 0; this value stays inside the
                // anonymous handler because the method returns nothing.
                if(response != null){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
    }
    
    public void cancelTopicFav(int topicId){
        
        String subname = getContext().getSession().getSubject().getSubname();
        // The slash is part of the second format argument rather than the resource, so a topicId
        // of 42 is passed as "/42" after the subname.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_cancel_favour,subname,"/"+topicId);
        Log.i(TAG, "request: " + url);
        
        get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            protected Object parseResponse(String response) throws Throwable {
                // Uses the same 1/0 mapping as addTopicFav, and its result likewise never reaches
                // a caller.
                if(response != null){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        
    }
    
    
    /**
     *  获取错题重做  章节名字
     */
    public void getWrongRedoChapter(AsyncHttpResponseHandler handler){
        // The wrong-redo lists are scoped to the session subject, and its subname is the only
        // value formatted into this URL.
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_chapter,subname);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     *  获取错题重做  考试频率
     */
    public void getWrongRedoFreqList(AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // Same pattern as the chapter list, but with the frequency-list resource.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_freq_list,subname);
        Log.i(TAG, "request: " + url);
        
        get(url, handler);
    }
    
    /**
     *  获取错题重做   难度曲线
     */
    public void getWrongRedoCurveList(AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // Same pattern again, with the difficulty-curve resource.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_curve_list,subname);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * 错题重做  得到 根据章节类 试卷
     * @param pageIndex
     * @param pointId  章节点
     */
    public void getWrongRedoChapterTest(int pageIndex,String pointId,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // Arguments fill the resource in the order subname, pageIndex, pointId; the curve and
        // frequency variants below keep this order with their code in third place.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_chapter_tests,subname,pageIndex,pointId);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     *  获取错题重做  根据 难度曲线   试题列表
     * @param pageIndex
     * @param code 难度系数
     */
    public void getWrongRedoCurveTest(int pageIndex,String code,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_curve_tests,subname,pageIndex,code);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * 获取错题重做 考试频率   试题列表
     * @param pageIndex
     * @param code  考试频率 
     */
    public void getWrongRedoFreqTest(int pageIndex,String code,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        String url = ApiUtils.formatUrl(getContext(), R.string.get_wrong_redo_freq_tests,subname,pageIndex,code);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * 从错题重做 列表删除试题
     * @param id    试题 id
     */
    public void getRemoveWrongRedoTest(String id,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // The test id follows the subname in the URL, and the removal is sent as a GET, not a
        // POST.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_remove_wrong_redo_test,subname,id);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    
    /**
     * 得到 随机试题
     * @param count
     */
    public void getRondomTest(int count,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // count is formatted after the subname as the only other argument.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_random_test,subname,count);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * 获取 试题类型
     * @param pid
     */
    public void getTopicTypes(String pid,AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // pid follows the subname in the URL.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_topic_types,subname,pid);
        Log.i(TAG, "request: " + url);
        get(url, handler);
    }
    
    /**
     * @param paramlist  试题结构
     * @param sbjstr  科目集IDs
     */
    public void getVirtualExamPaper(List<Map<String, Object>> paramlist,String sbjstr,AsyncHttpResponseHandler handler){
        // The body has the shape {"AppEName", "Sbjs", "KeyWord": [...]}, and each map in paramlist
        // adds one {"Key","Value"} pair to KeyWord.
        Subject subject = getContext().getSession().getSubject();
        String url = ApiUtils.formatUrl(getContext(), R.string.post_virtual_exam);
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppEName", subject.getSubname());
            jsonObject.put("Sbjs", sbjstr);
            
            JSONArray jsonArray = new JSONArray();
            // An empty paramlist yields an empty KeyWord array; the pairs keep the list's order.
            for (Map<String, Object> map : paramlist) {
                JSONObject json2 = new JSONObject();
                // Concatenating with "" turns each value into text, so id 5 and count 10 become
                // "5" and "10", and a missing key becomes the text "null".
                json2.put("Key", ""+map.get("id"));
                json2.put("Value", ""+map.get("count"));
                jsonArray.put(json2);
            }
            jsonObject.put("KeyWord", jsonArray);
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
            Log.i(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        post(url, entity, "text/json", handler);
    }
    
    /**
     * 免登录 模拟 考试
     */
    public void getDoLoginVirtualExamPaper(AsyncHttpResponseHandler handler){
        Subject subject = getContext().getSession().getSubject();
        // Posts to the same post_virtual_exam resource as getVirtualExamPaper, but the body holds
        // only AppEName, with no Sbjs or KeyWord.
        String url = ApiUtils.formatUrl(getContext(), R.string.post_virtual_exam);
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppEName", subject.getSubname());
            System.out.println(jsonObject.toString());
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "request: " + url);
        post(url, entity, "text/json", handler);
    }
    
    //搜索题库
    public void getLookForQ(String SubjectEName,String SubjectIds,String word,int pageIndex,AsyncHttpResponseHandler handler) {
        // Unlike most methods here, the subject name comes from the caller instead of the session,
        // and the resource takes no format arguments.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_look_for_question);
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppEName", SubjectEName);
            jsonObject.put("SbjIDs", SubjectIds);
            jsonObject.put("Word", word);
            jsonObject.put("PageIndex", pageIndex);
            // PageSize is fixed at 20, so only PageIndex changes between calls that page through
            // the same search.
            jsonObject.put("PageSize",20);
            System.out.println(jsonObject.toString());
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "request: " + url);
        post(url, entity, "text/json", handler);
    }
    //我的收藏列表
    public void getMyCollectionList(String username,AsyncHttpResponseHandler handler) {
        // username fills the resource directly, and no session value is read.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_my_collection,username);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    //我的收藏内容
    public void getMyCollectionContent(String id,AsyncHttpResponseHandler handler) {
        // The collection id is the only format argument.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_my_collection_content,id);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    //我的收藏删除
    public void getRemoveMyCollection(String fid,AsyncHttpResponseHandler handler) {
        Subject subject = getContext().getSession().getSubject();
        String subname = subject.getSubname();
        // fid follows the session subject's subname in the URL.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_my_collection_detele,subname,fid);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    
    //点击 免费领取
    public void getDredge(AsyncHttpResponseHandler handler) {
        // Uses neither arguments nor session values, so every call requests the same URL.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_dredge);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    //cd激活
    public void getActivation(String cdKey,AsyncHttpResponseHandler handler) {
        // A fixed literal is the first format argument and cdKey the second, so the subject in the
        // session plays no part.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_code_activation,"YWXY",cdKey);
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    //支付   
    public void getMoneyList(AsyncHttpResponseHandler handler) {
        Subject subject = getContext().getSession().getSubject();
        // The session subject's subname is the only format argument.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_money_list,subject.getSubname());
        Log.i(TAG,"request: "+url);
        get(url, handler);
    }
    
    //生成订单号
    public void getOrderFormNum(String number,AsyncHttpResponseHandler handler) {
        StringEntity entity = null;
        try {
            // number is sent verbatim as the body and labelled text/json whatever it contains, so
            // the caller must pass it already in the form the server expects.
            entity = new StringEntity(number, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        
        // The URL is the raw string resource, without ApiUtils.formatUrl and without arguments.
        String url = getContext().getResources().getString(R.string.get_pay_num);
        Log.i(TAG,"request: "+url);
        post(url,entity,"text/json",handler);
    }
    
    //判断是否激活成功
    public void judgeActivationSuccess(String cdKey,AsyncHttpResponseHandler handler) {
        // Resources.getString with a format argument fills cdKey into the resource through
        // Android's own formatting, not through ApiUtils.
        String url = getContext().getResources().getString(R.string.get_judge_activation_success,cdKey);
        Log.i(TAG,"request: "+url);
        get(url,handler);
    }
    
    //判断激活码
    public void getActivationNum(String cdKey,AsyncHttpResponseHandler handler) {
        // Built the same way as judgeActivationSuccess, with cdKey as the only argument.
        String url = getContext().getResources().getString(R.string.get_activation_code,cdKey);
        Log.i(TAG,"request: "+url);
        get(url,handler);
    }
    //判断是否是有激活码
    public void judgeHaveActivationCode(String charge,AsyncHttpResponseHandler handler) {
        String url = getContext().getResources().getString(R.string.get_judge_activation_code);
        Subject subject = getContext().getSession().getSubject();
        // quoteename comes from the subject's extra field rather than from its subname.
        String productEname = subject.getExtra();
        // These values travel as request parameters through get(url, params, handler) instead of
        // being formatted into the URL, and clienttype is always "1".
        RequestParams params = new RequestParams();
        params.put("clienttype", "1");
        params.put("quoteename", productEname);
        params.put("charge", charge);
        Log.i(TAG,"request: "+url);
        Log.i(TAG,"params: "+params.toString());
        get(url, params,handler);
    }
    
    //cdKey已经使用
    public void cdKeyAlreadyUse(String cdKey,AsyncHttpResponseHandler handler) {
        // cdKey is the only format argument of the resource.
        String url = getContext().getResources().getString(R.string.get_code_already_use,cdKey);
        Log.i(TAG,"request: "+url);
        get(url,handler);
    }
    
    
    //查询试卷(模拟考试)
    public void getExamPaperByAId(String ids,AsyncHttpResponseHandler handler) {
        Subject subject = getContext().getSession().getSubject();
        // ids is passed as one string after the subname, so the caller must join several ids into
        // it beforehand.
        String url = ApiUtils.formatUrl(getContext(), R.string.get_topics_by_ids,subject.getSubname(),ids);
        Log.i(TAG, "request: "+url);
        get(url, handler);
    }
    
    
}
