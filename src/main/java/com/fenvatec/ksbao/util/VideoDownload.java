/*
 * Downloads one video over HTTP into a temporary ".dat" file and renames it to the save path once
 * it holds as many bytes as the server reports. Each attempt resumes from the temp file's current
 * length with a Range request, so bytes written before a stop or failure are kept. The thread's
 * run loop repeats makeRequest until it succeeds or the retry limit is passed, and makes no
 * request while the list entry at index number has Suspended set to "暂停". Progress is written into
 * that same list entry and posted to the Handler as what=1. The volatile isStart flag, switched by
 * stopDownload and startDownload, ends both the read loop and the retry loop.
 */
package com.fenvatec.ksbao.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 下载线程
 */
public class VideoDownload extends Thread {
    /**
     * Size of each read, so one progress message is sent for at most 4096 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 4096;
    /**
     * retryCount must pass this value, so six straight failures end run; any chunk read
     * successfully resets the count.
     */
    private static final int MAX_RETRY_SIZE = 5;
    /**
     * Suffix of the partial file, which is removed by the rename when the download completes.
     */
    public static final String DOWN_EXT = ".dat";
    private static final String TAG = VideoDownload.class.getName();
    private String downUrl; // 下载链接地址
    private int downloadSize; // 已下载的文件长度
    private boolean isRetry = false; // 是否需要继续尝试下载
    private Handler handler; // 更新UI
    private List<Map<String, Object>> list;
    /**
     * Volatile because other threads call stopDownload or startDownload while this thread checks
     * the flag in its loops.
     */
    private volatile boolean isStart = false;
    private boolean isDelay = false; //延时设置，默认不延时
    /**
     * Milliseconds slept after every chunk while isDelay is set.
     */
    private static int DELAY = 3000;
    /**
     * Stays true until start() is called, so callers can tell whether this thread was already
     * started.
     */
    private boolean isFirst = true;
    private int retryCount = 0;
    /**
     * Index into list of the entry this download updates.
     */
    private int number = 0;
    private boolean suspended = true;

    private String savePath;

    public VideoDownload(List<Map<String, Object>> l, Handler handler,
                         String downUrl, String savePath, int number) {
        this.downUrl = downUrl;
        this.savePath = savePath;
        this.handler = handler;
        // Replaces the raw URL set above; both the size query and the download use this encoded
        // form.
        this.downUrl = StringUtils.encodeUrl(downUrl);
        this.list = l;
        this.number = number;

    }
    /**
     * Runs makeRequest on the caller's thread, not this thread; a failure is only printed and is
     * never retried.
     */
    public void getList(List<Map<String, Object>> l, boolean boo){
        this.list = l;
        this.isStart = boo;
        try{
            makeRequest();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {        this.isStart = true;
        isRetry = true;
        Log.i("videoDownload", "++++++++++"+Thread.currentThread().getName());
        while (isRetry && isStart) {
            // 处于暂停状态时不发起请求
            if(!(list.get(number).get("Suspended").toString().equals("暂停"))){
                try{
                    makeRequest();
                    // Also reached when stopDownload ended the read loop early, so a stopped
                    // download is not retried.
                    isRetry = false;
                }catch (Exception e){
                    retryCount++;
                    System.out.println("retry: " + retryCount);
                    if(retryCount > MAX_RETRY_SIZE){
                        isRetry = false;
                    }else {
                        // Waits before the next attempt; for example, the third failure sets
                        // retryCount to 3 and sleeps 1.5 s.
                        SystemClock.sleep(1500);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the file at savePath is already at least as long as the server's size,
     * e.g. a finished earlier download.
     */
    private void makeRequest() throws Exception {
        String tempPath = savePath + DOWN_EXT;
        // Separate GET whose content length is taken as the full file size.
        long fileLength = getFileSize(downUrl);
        if(new File(savePath).length() < fileLength){
            File file = null;
            if (!new File(tempPath).exists()) {
                file = buildFile(tempPath, false);
                file.createNewFile();
            } else {
                file = new File(tempPath);
                // A temp file that is already full only needs the rename.
                if(file.length() >= fileLength){//即本地文件已经存在，此时不影响
                    // 将.DAT转成文件名称
                    file.renameTo(new File(savePath));
                    return;
                }
            }
            RandomAccessFile outFile = null;
            HttpURLConnection httpConnection = null;
            // 分段请求网络连接,分段将文件保存到本地.
            // 加载下载位置文件
            outFile = new RandomAccessFile(tempPath, "rwd");
            // Resume offset: with 1,000,000 bytes on disk the header becomes "bytes=1000000-".
            long downloaded = outFile.length();
            System.out.println("开始下载: " + downloaded);
            try {
                outFile.seek(downloaded);
                URL url = new URL(downUrl);

                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(60 * 1000);
                httpConnection.setReadTimeout(60 * 1000);
                httpConnection.setRequestProperty("Connection", "Keep-Alive");
                httpConnection.setRequestProperty("Keep-Alive","timeout=10 max=100");
                // Asks for an uncompressed body so the bytes received match the file's bytes.
                httpConnection.setRequestProperty("Accept-Encoding", "identity");
                String prop = "bytes=" + downloaded + "-";
                httpConnection.setRequestProperty("Range", prop);// 告诉(服务器)要从哪里开始下载
                httpConnection.connect();

                // Thrown errors go to run's retry loop.
                if (httpConnection.getResponseCode() >= 300) { // 如果请求失败返回码大于或等于300
                    throw new Exception("请求失败，HTTP错误码：" + httpConnection.getResponseCode());
                }
                // 200 instead of 206: the server ignored the Range and sends the whole file, which
                // replaces the bytes already on disk.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    outFile.setLength(0);
                    downloaded = 0;
                }

                // For a 206 reply this is the number of remaining bytes, not the full size.
                int length = httpConnection.getContentLength();
                if (length < 1) { // 正常返回数据长度应该大于0,报异常
                    throw new Exception("获取ContentLength为: " + length);
                }
                InputStream input = httpConnection.getInputStream();
                if (input == null)
                    throw new IOException("获取下载流失败");

                byte[] buffer = new byte[MAX_BUFFER_SIZE];
                int read = 0;

                // isStart is checked after the read, so a stop drops the chunk just read; bytes
                // already written remain for the next resume.
                while ((read = input.read(buffer)) != -1 &&isStart) {
                    outFile.write(buffer, 0, read);
                    downloaded += read;
                        retryCount = 0;
                    if (isDelay) {
                        SystemClock.sleep(DELAY);
                    }
                    Message msg = Message.obtain();
                    // For example, 512,000 of 1,024,000 bytes gives 50.0 and "50"; the "##" format
                    // rounds to a whole number, so a value such as 99.6 already shows 100.
                    double progress=downloaded/(double)fileLength*100; //计算百分比
                    DecimalFormat df = new DecimalFormat("##");
                    System.out.println("计算"+df.format(progress));
                    list.get(number).put("Progress",Integer.parseInt(df.format(progress)));
                    // At 100 the entry switches to its finished state, with the button text "观看".
                    if(Integer.parseInt(df.format(progress))==100){
                        list.get(number).put("ProgressShow",View.VISIBLE);
                        list.get(number).put("realtyProgress",View.GONE);
                        list.get(number).put("ButtonContent","观看");
                    }
                    msg.what = 1;
                    msg.obj = list;
                    // Byte counts are cast to int for the message fields.
                    msg.arg1 = (int) downloaded;
                    msg.arg2 = (int) fileLength;
                    handler.sendMessage(msg);
                }
                // Closed before the length check so that the length includes every write.
                outFile.close();
                file = new File(tempPath);
                // A partial file keeps its ".dat" name so the next attempt resumes from it.
                if (file.length() >= fileLength) { // 已经下载完成
                    // 将.DAT转成文件名称
                    file.renameTo(new File(savePath));
                }
                System.out.println("结束下载 length: " + length + " downloaded:" + downloaded);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (outFile != null) {
                    outFile.close();
                }
            }
        }
    }

    @Override
    public void start() {
        // A Thread can be started only once; isFirst records that this one was.
        super.start();
        isFirst = false;
    }

    public void stopDownload() {
        // The read loop stops after its current read and run does not retry.
        isStart = false;
        System.out.println("停止下载...");
    }

    public void startDownload() {
        // Only sets the flag; the download runs again once run's loop or getList next calls
        // makeRequest.
        isStart = true;
        System.out.println("继续下载");
    }

    public void setDelay(boolean isDelay){
        this.isDelay = isDelay;
        System.out.println("延时下载..."+isDelay);
    }

    public boolean isStarted(){
        return isStart;
    }

    public boolean isFirst(){
        return isFirst;
    }

    /**
     * 获取文件大小
     *
     * @param url
     * @return
     * @throws Exception
     */
    public static int getFileSize(String url) throws Exception {
        HttpURLConnection connection = null;
        URL request = null;
        try {
            request = new URL(url);
            Log.i(TAG, "request size: " + request.toString());
            connection = (HttpURLConnection) request.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            // Reading the content length opens the connection, so the response code is already
            // available below.
            int length = connection.getContentLength();
            System.out.println("get size: " + url + " - " + length);
            if (connection.getResponseCode() >= 300) {
                Log.d(TAG, request.toString() + " ResponseCode:"
                        + connection.getResponseCode());
                throw new Exception("您播放的视频不存在，请尝试播放其它视频。");
            }

            if (length < 1) {
                throw new Exception("获取视频长度错误请检查您的网络");
            }
            return length;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For a file path this only creates the missing parent directories; makeRequest creates the
     * file itself.
     */
    public File buildFile(String fileName, boolean isDirectory) {
        File target = new File(fileName);
        if (isDirectory) {
            target.mkdirs();
        } else {
            if (!target.getParentFile().exists()) {
                System.out.println("nottt:" + target.getParentFile().getAbsolutePath());
                target.getParentFile().mkdirs();
                target = new File(target.getAbsolutePath());
            }
        }
        return target;
    }

}
