/*
 * Uploads the locally stored head image and downloads user head images. Uploads go through the
 * inherited post. Downloads use a fresh AsyncHttpClient with a BinaryHttpResponseHandler, and
 * their URL is the get_head resource followed by a user id and ".jpg".
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.http.AsyncHttpClient;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.BinaryHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.http.entity.InputStreamEntity;

public class ImageService extends AbstractHttpService {

    private static final long serialVersionUID = 4189969620971554494L;

    public void setPhoto(AsyncHttpResponseHandler handler) {
        String url = ApiUtils.formatUrl(getContext(), R.string.post_image);
        // The upload always reads headImage.jpg in the app's files directory, so that file must be
        // written before this is called.
        File headFile = new File(AppContext.getAppContext().getFilesDir()
                .getAbsolutePath() + "/headImage.jpg");
        InputStreamEntity entity = null;
        try {
            // The file length is given as the content length, and the bytes are streamed raw as
            // application/octet-stream.
            entity = new InputStreamEntity(new FileInputStream(headFile),
                    headFile.length());
        } catch (FileNotFoundException e) {
            // If the file is missing, the handler's onFailure is called directly with the message,
            // and no request is made.
            handler.onFailure(e, "上传失败");
            return;
        }
        this.post(url, entity, "application/octet-stream", handler);
    }
    
    //获得头像
    public void getPhoto(BinaryHttpResponseHandler handler){
        // For a user id of 42, the URL is get_head's text followed by "42.jpg"; this needs a user
        // in the session.
        String url = getContext().getString(R.string.get_head)+getContext().getSession().getUser().getId()+".jpg";
        System.out.println(url);
        new AsyncHttpClient().get(url, handler);
    }
    
    //获得个个用户头像
    public void getPhotos(String userId,BinaryHttpResponseHandler handler){
    	// Same as getPhoto, but for any user id the caller supplies, with no session lookup.
    	String url = getContext().getString(R.string.get_head)+userId+".jpg";
    	System.out.println(url);
    	new AsyncHttpClient().get(url, handler);
    }
}
