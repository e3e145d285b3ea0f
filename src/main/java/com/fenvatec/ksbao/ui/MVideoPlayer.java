/*
 * Plays a run of local .mp4 videos in a landscape activity, building its playlist from folders
 * named by the launching intent. On create, FindVideoAsync runs findVideo off the UI thread: it
 * has create_den_enc write the requested file into the desturl folder if absent, lists that folder
 * in numeric order, and fills list with url and id entries matched against listVideo. Its
 * onPostExecute then starts playback and the 300 ms position refresh on mUIHandler. At either end
 * of list, the next and previous buttons run findNextDenVideo or findPreDenVideo on a worker
 * thread, then post a code to handler to play the result. theIndex, list, size and mLastPos are
 * shared by all these paths.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.util.DES_DencryptUtil;
import com.fenvatec.ksbao.util.VideoDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MVideoPlayer extends Activity {
    VideoView mVideoView;
    View mController;
    VideoDownload videoDownload;
    SeekBar mProgress;
    TextView mDuration, mCurrPostion, tvDown, tvContent;
    private TextView tvTitle;
    ImageButton mPlaybtn, mPrebtn, mForwardbtn;
    ImageView ivReturn;
    LinearLayout lineayProgressBar, lineayTitle, lineayContent;
    ProgressBar progressBar1;
    File file;
    private ProgressBar loading;// 缓冲条
    private static final String POWER_LOCK = "MVideoPlayer";
    private PowerManager.WakeLock mWakeLock;
    private final int UI_EVENT_PLAY = 0;
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    private final int UI_EVENT_PLAY_NEXT = 1000;
    private final int UI_EVENT_SHOW_MSG = 2000;
    private ProgressDialog dialog;
    /**
     * theIndex is the position in list of the video being shown; size counts entries added to list
     * by findVideo, findNextDenVideo and findPreDenVideo, and the completion listener compares
     * against it.
     */
    int theIndex = 0, size = 0;
    /**
     * Gate for getTost: false while a toast shown through it is still within its 3 second window.
     */
    boolean but = true;
    /**
     * Each entry holds "url", the file path inside desturl, and "id", an index into listVideo used
     * by getPrompt for the title and text.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Replaced in onCreate by the intent's "list" extra; entries are read for their
     * "DownloadVideo", "Title" and "Content" keys.
     */
    List<Map<String, Object>> listVideo = new ArrayList<Map<String, Object>>();
    /**
     * Receives codes 2 and 3 from the worker threads started by the next and previous buttons;
     * every message first hides the spinner those buttons showed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            progressBar1.setVisibility(View.GONE);
            if (msg.what == 1) {

                playVideo();
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            } else if (msg.what == 2) {
                // findNextDenVideo appends an entry when it finds the next file, so theIndex is
                // then no longer the last index. Example: list of 3, theIndex 2; after an append
                // the size is 4, 2 != 3, and theIndex moves to 3. With no append, 2 == 2 and the
                // else branch runs.
                if (theIndex != list.size() - 1) {
                    theIndex += 1;
                    getPrompt(theIndex);
                    lineayProgressBar.setVisibility(View.GONE);

                    getPrompt(theIndex);
                    playVideo();
                    lineayTitle.setVisibility(View.VISIBLE);
                    lineayProgressBar.setVisibility(View.VISIBLE);
                    mPlaybtn.setVisibility(View.VISIBLE);
                } else {
                    // Picks the toast by whether the current entry's id is the last index of
                    // listVideo; with 10 items, id 9 gives the first message.
                    if (Integer.parseInt(list.get(theIndex).get("id")
                            .toString()) == (listVideo.size() - 1)) {
                        getTost("这是最后一题了");
                    } else {
                        getTost("没有下一题，请去下载");
                    }

                    // Empties the desturl folder before leaving, as the return icon and back key
                    // also do.
                    deleteFile(file);

                    MVideoPlayer.this.finish();
                }
            } else if (msg.what == 3) {
                // findPreDenVideo put the earlier file at the front of list through runOnUiThread
                // before this message was posted with a 500 ms delay, so index 0 now names that
                // file.
                theIndex = 0;
                getPrompt(theIndex);
                playVideo();
            }
        };
    };
    /**
     * Playback position in milliseconds, saved by Suspended and the seek bar and applied by
     * playVideo and ContinueToPlay.
     */
    int mLastPos = 0;
    /**
     * Drives the progress display on the UI thread; code 1 is the only case that does work.
     */
    Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UI_EVENT_PLAY:
                    break;
                case UI_EVENT_UPDATE_CURRPOSITION:
                    // Both values are in milliseconds, so setting the bar's maximum to the
                    // duration makes its progress a millisecond position too.
                    int currPos = mVideoView.getCurrentPosition();
                    int duration = mVideoView.getDuration();
                    mProgress.setMax(duration);
                    mProgress.setProgress(currPos);
                    updateTextViewWithTimeFormat(mCurrPostion, mVideoView.getCurrentPosition() / 1000);
                    updateTextViewWithTimeFormat(mDuration, mVideoView.getDuration() / 1000);
                    // Reposts itself, so one send starts a loop that runs until the message is
                    // removed, as the seek bar's drag start and onDestroy do.
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 300);
                    break;
            }
        }
    };

    /**
     * Runs findVideo on a background thread, then does the UI work on the main thread in
     * onPostExecute; the progress bar passed in is shown before and hidden after.
     */
    class FindVideoAsync extends AsyncTask<Void, Integer, Integer> {

        ProgressBar progressBar;

        public FindVideoAsync(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // doInBackground always returns 1, so this branch runs after every completed scan,
            // even when list stays empty.
            if (result == 1) {
                progressBar.setVisibility(View.GONE);
                playVideo();
                Log.i("text", "playVideo()");
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            Log.i("text", "onPreExecute");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            findVideo();

            return 1;
        }

    }

    /**
     * Reads three extras: "url" is the source folder, "desturl" the folder playback reads from,
     * and "name" the file asked for.
     */
    private void findVideo() {
        List<String> list1 = new ArrayList<String>();
        Intent intent = getIntent();
        String in = intent.getStringExtra("url");
        String out = intent.getStringExtra("desturl");

        String name = intent.getStringExtra("name");
        File file1 = new File(out);
        // Nothing is listed unless desturl is a directory, which leaves list empty and size at 0.
        if (file1.isDirectory()) {
            // The requested file is written into desturl when the folder is empty or lacks a file
            // of that name, so it is present before the listing below.
            if (readFileName(out).size() == 0) {
                create_den_enc(in, out, name);
            } else if (!readFileName(out).contains(name)) {
                create_den_enc(in, out, name);
            }
            File[] files = file1.listFiles();
            if (files != null && files.length != 0) {
                for (int j = 0; j < files.length; j++) {
                    list1.add(files[j].getName());
                }
                System.out.println(list1);
                // Orders names by the integer before their first space (see StrComparator), so
                // list follows that numbering.
                Collections.sort(list1, new StrComparator());
                System.out.println(list1);
                // list1 was filled from files, so both have the same length.
                for (int j = 0; j < files.length; j++) {
                    // Takes the last four characters to keep only names ending in ".mp4".
                    String p = list1.get(j)
                            .subSequence(list1.get(j).length() - 4,
                                    list1.get(j).length()).toString();
                    if (p.equals(".mp4")) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Records the position this entry is about to take, so playback starts on
                        // the requested file; with two videos already added, theIndex becomes 2.
                        if (name.equals(list1.get(j))) {
                            theIndex = list.size();
                        }
                        // The id is the listVideo index whose "DownloadVideo" equals the source
                        // folder plus this file name; if nothing matches, the map gets no "id"
                        // key.
                        for (int i = 0; i < listVideo.size(); i++) {
                            if ((in + list1.get(j).toString())
                                    .equals(listVideo.get(i)
                                            .get("DownloadVideo"))) {
                                map.put("id", i);
                            }
                        }
                        map.put("url", out + list1.get(j));
                        list.add(map);
                        size++;
                    }
                }
            }
        }

    }

    /**
     * Passes source folder, destination folder and file name to DES_DencryptUtil.Video_Dencrypt;
     * any exception is printed and swallowed, so callers go on with whatever files exist.
     */
    private void create_den_enc(String in, String out, String name) {
        DES_DencryptUtil des = new DES_DencryptUtil();
        try {
            des.Video_Dencrypt(in, out, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取某个文件夹下的所有文件
    public static List<String> readFileName(String path) {
        // Returns the names of the entries directly under path; a path that does not exist yields
        // an empty list.
        List<String> filterNameList = new ArrayList<String>();

        File file = new File(path);
        if (!file.exists()) {
            System.out.println("文件夹不存在,请仔细确认!");

        } else {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                filterNameList.add(files[i].getName());
            }
        }
        return filterNameList;
    }

    /**
     * Seeks to mLastPos, then loads list[theIndex] and starts it; mLastPos is not reset here, so
     * it keeps whatever Suspended or the seek bar last stored.
     */
    final void playVideo() {

        mVideoView.setKeepScreenOn(true);
        mVideoView.seekTo(mLastPos);
        // With an empty list no path is set, but focus and start still run on the view's existing
        // path.
        if (list.size() > 0) {
            mVideoView.setVideoPath(list.get(theIndex).get("url").toString());
        }
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed landscape and screen-on flag apply before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.controller_playing);
        Intent intent = getIntent();
        // listVideo must be set before FindVideoAsync runs, since findVideo and getPrompt index
        // into it.
        listVideo = (List<Map<String, Object>>) intent.getSerializableExtra("list");
        // initUI looks up views, so it has to follow setContentView and come before the task whose
        // onPostExecute plays.
        initUI();

        FindVideoAsync findVideoAsync = new FindVideoAsync(progressBar1);
        Log.i("text", "findVideoAsync");
        findVideoAsync.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh loop re-posts itself, so it ends only when removed.
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
    }

    /**
     * Converts whole seconds to text: 3725 gives hh 1, mm 2, ss 5, shown as "01:02:05"; 125 has no
     * hours and shows "02:05".
     */
    final void updateTextViewWithTimeFormat(TextView view, int second) {
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        view.setText(strTemp);
    }

    private void initUI() {
        Intent intent = getIntent();
        String str_title = intent.getStringExtra("title");
        String str_content = intent.getStringExtra("content");
        String out = intent.getStringExtra("desturl");
        // The desturl folder, emptied by deleteFile when the list runs out.
        file = new File(out);
        ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = getIntent();
                String out = intent.getStringExtra("desturl");
                File file1 = new File(out);
                deleteFile(file1);
                MVideoPlayer.this.finish();
            }
        });
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        // lineayContent and lineayTitle are both looked up with R.id.lineayTitle, so they refer to
        // the same view.
        lineayContent = (LinearLayout) this.findViewById(R.id.lineayTitle);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(str_title);
        tvContent = (TextView) this.findViewById(R.id.tvContent);
        tvContent.setText("题目要求：" + str_content);
        lineayProgressBar = (LinearLayout) this
                .findViewById(R.id.lineayProgressBar);
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView
                .setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Advances while another known entry remains; with size 3, finishing index
                        // 1 plays index 2, and finishing index 2 closes the activity after
                        // emptying desturl.
                        if (theIndex + 1 < size) {
                            theIndex++;
                            getPrompt(theIndex);
                            playVideo();
                        } else {
                            MVideoPlayer.this.finish();
                            deleteFile(file);
                            Toast.makeText(getApplicationContext(), "没有下一题，请去下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        loading = (ProgressBar) this.findViewById(R.id.loadProgressBar);
        mPlaybtn = (ImageButton) this.findViewById(R.id.play_btn);
        lineayTitle = (LinearLayout) this.findViewById(R.id.lineayTitle);

        mPlaybtn.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles by the view's current state and swaps the button image to match.
                if (mVideoView.isPlaying()) {
                    Suspended();
                    mPlaybtn.setImageDrawable(getResources().getDrawable(
                            R.drawable.play_btn_style));
                } else {
                    // ContinueToPlay resumes only while a refresh message is pending, so the icon
                    // can change even if playback does not.
                    ContinueToPlay();
                    mPlaybtn.setImageDrawable(getResources().getDrawable(
                            R.drawable.stop_btn_style));
                }
            }
        });
        mPrebtn = (ImageButton) this.findViewById(R.id.pre_btn);
        mPrebtn.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses and stores the position before any index change.
                Suspended();
                // At the front of list, the id tells whether listVideo has an earlier item; id 0
                // means it does not.
                if (theIndex == 0) {
                    Object idObj = list.get(theIndex).get("id");
                    if (idObj != null) {
                        int id = Integer.parseInt(idObj.toString());

                        if (id == 0) {
                            getTost("已经是第1题");
                        } else {
                            progressBar1.setVisibility(View.VISIBLE);
                            // File work runs off the UI thread; code 3 then plays the entry placed
                            // at index 0.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    findPreDenVideo(list.get(theIndex).get("url")
                                            .toString());
                                    handler.sendEmptyMessageDelayed(3, 500);
                                }
                            }).start();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "idObj为null", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (theIndex > 0) {
                    theIndex -= 1;
                    getPrompt(theIndex);
                    playVideo();
                }

            }
        });

        mForwardbtn = (ImageButton) this.findViewById(R.id.next_btn);
        mForwardbtn.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                Suspended();
                // At the end of list, a worker thread looks for the following file and posts code
                // 2, which decides whether to play it or close.
                if (theIndex == list.size() - 1) {
                    progressBar1.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            findNextDenVideo(list.get(theIndex).get("url")
                                    .toString());
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    }).start();
                } else if (theIndex < list.size() - 1) {
                    theIndex += 1;
                    getPrompt(theIndex);
                    playVideo();
                    lineayTitle.setVisibility(View.VISIBLE);
                }

            }
        });
        mController = findViewById(R.id.controlbar);
        // Tapping the control area toggles the title, content and progress overlays together,
        // using the progress row's visibility as the current state.
        mController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lineayProgressBar.getVisibility() == View.VISIBLE) {
                    lineayTitle.setVisibility(View.GONE);
                    lineayProgressBar.setVisibility(View.GONE);
                    lineayContent.setVisibility(View.GONE);
                    tvContent.setVisibility(View.GONE);
                } else {
                    lineayTitle.setVisibility(View.VISIBLE);
                    lineayProgressBar.setVisibility(View.VISIBLE);
                    lineayContent.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.VISIBLE);
                }
            }
        });
        mProgress = (SeekBar) findViewById(R.id.media_progress);
        mDuration = (TextView) findViewById(R.id.time_total);
        mCurrPostion = (TextView) findViewById(R.id.time_current);
        tvDown = (TextView) findViewById(R.id.tvDownloaded);
        SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds; storing it in mLastPos makes a later ContinueToPlay
                // resume from the dragged spot.
                int pos = seekBar.getProgress();
                mVideoView.seekTo(pos);
                mLastPos = pos;
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop during a drag so it does not move the thumb under the
                // finger.
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Shows the time under the thumb while it moves.
                updateTextViewWithTimeFormat(mCurrPostion, progress / 1000);
            }
        };
        mProgress.setOnSeekBarChangeListener(mSeekListener);
    }

    /**
     * Deletes everything inside folder recursively but leaves folder itself in place.
     */
    public void deleteFile(File folder) {
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Recursing first empties a subfolder so its own delete on the next line can
                    // succeed.
                    deleteFile(files[i]);
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Shows at most one toast per 3 seconds; calls made while but is false are dropped.
     */
    final void getTost(String s) {
        System.out.println("slslslslsllscccsdf " + but);
        if (but) {
            but = false;
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
                    .show();
            // The new Handler belongs to the calling thread, which runs the 3000 ms reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    but = true;
                }
            }, 3000);
        }
    }

    /**
     * Resumes from mLastPos only while the refresh loop has a message queued.
     */
    final void ContinueToPlay() {
        if (mUIHandler.hasMessages(UI_EVENT_UPDATE_CURRPOSITION)) {
            mVideoView.seekTo(mLastPos);
            mVideoView.start();
        }
    }

    /**
     * The entry's id indexes listVideo; the title is the "directory" extra, a slash and that
     * item's Title.
     */
    final void getPrompt(int i) {
        Intent intent = getIntent();
        int id = Integer.parseInt(list.get(i).get("id").toString());
        String directory = intent.getStringExtra("directory");
        tvTitle.setText(directory + "/" + listVideo.get(id).get("Title").toString());
        tvContent.setText("题目要求：" + listVideo.get(id).get("Content").toString());
    }

    /**
     * Shows all overlays, pauses, and saves the position for ContinueToPlay and playVideo.
     */
    final void Suspended() {
        lineayTitle.setVisibility(View.VISIBLE);
        lineayProgressBar.setVisibility(View.VISIBLE);
        lineayContent.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
        mVideoView.pause();
        mLastPos = mVideoView.getCurrentPosition();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉按下返回按钮事件

        // The decrypted copies are cleared before finishing, and returning false leaves the key to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            String out = intent.getStringExtra("desturl");
            File file1 = new File(out);
            deleteFile(file1);
            MVideoPlayer.this.finish();
        }

        return false;
    }

    /**
     * Compares only the integer before the first space, so "3 a.mp4" sorts before "12 b.mp4" (3 <
     * 12 returns -1), unlike plain text order.
     */
    class StrComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            String[] names = o1.split(" ");

            String[] nameq = o2.split(" ");

            int p = 0;
            int s = Integer.parseInt(names[0]);
            int q = Integer.parseInt(nameq[0]);

            if (s > q) {
                p = 1;
            } else if (s < q) {
                p = -1;
            }
            return p;
        }
    }



    /**
     * Names in the source folder, rebuilt on each call to findNextDenVideo or findPreDenVideo.
     */
    private ArrayList<String> mNextVideoPathString;

    // 寻找下一个文件，并创建
    final void findNextDenVideo(String pathString) {
        // Locates the listVideo item whose file name matches the current url's last path segment
        // and takes the item after it. If that file is in the source folder, it is appended to
        // list with id i + 1, size grows by one, and the file is written into desturl.
        mNextVideoPathString = new ArrayList<String>();
        String nvName;
        Intent intent = getIntent();
        String in = intent.getStringExtra("url");
        String out = intent.getStringExtra("desturl");
        String[] path = pathString.split("/");
        String name = path[path.length - 1];
        File file1 = new File(in);
        if (file1.isDirectory()) {

            File[] files = file1.listFiles();
            if (files != null && files.length != 0) {

                for (int j = 0; j < files.length; j++) {
                    mNextVideoPathString.add(files[j].getName());
                }

                System.out.println(mNextVideoPathString);

                System.out.println(mNextVideoPathString);
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < listVideo.size(); i++) {
                    // Matches on the last "/" segment of "DownloadVideo" against the current file
                    // name.
                    if (name.equals(listVideo.get(i).get("DownloadVideo").toString().split("/")[listVideo.get(i).get("DownloadVideo").toString().split("/").length - 1])) {
                        // The last listVideo item has no successor, so nothing is added and
                        // handler code 2 takes its closing branch.
                        if (i != listVideo.size() - 1) {
                            nvName = listVideo.get(i + 1).get("DownloadVideo").toString().split("/")[listVideo.get(i + 1).get("DownloadVideo").toString().split("/").length - 1];
                            name = listVideo.get(i + 1).get("DownloadVideo").toString().split("/")[listVideo.get(i + 1).get("DownloadVideo").toString().split("/").length - 1];
                            // Returns at the first name equal to nvName, or on reaching the last
                            // name without a match, leaving list unchanged.
                            for (int j = 0; j < mNextVideoPathString.size(); j++) {
                                if (nvName.equals(mNextVideoPathString.get(j))) {
                                    map.put("id", i + 1);
                                    map.put("url", out + nvName);
                                    list.add(map);
                                    size++;

                                    // The entry is added before the file is written, and the
                                    // return that follows ends both loops.
                                    create_den_enc(in, out, nvName);
                                    return;
                                } else if (j == mNextVideoPathString.size() - 1) {
                                    return;
                                }
                            }

                        } else {
                            return;
                        }
                    }
                }
            }

        }
    }

    // 寻找上一个文件，并创建
    final void findPreDenVideo(String pathString) {
        // Builds a new list with the previous listVideo item first and the current entries after
        // it, then swaps it into list on the UI thread. Handler code 3 plays index 0, which is
        // that new first entry.
        List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();
        mNextVideoPathString = new ArrayList<String>();
        Intent intent = getIntent();
        String in = intent.getStringExtra("url");
        String out = intent.getStringExtra("desturl");
        String[] path = pathString.split("/");
        String name = path[path.length - 1];
        File file1 = new File(in);
        if (file1.isDirectory()) {

            File[] files = file1.listFiles();
            if (files != null && files.length != 0) {

                for (int j = 0; j < files.length; j++) {
                    mNextVideoPathString.add(files[j].getName());
                }

                System.out.println(mNextVideoPathString);

                System.out.println(mNextVideoPathString);
                Map<String, Object> map2 = new HashMap<String, Object>();
                // Finds the current item in listVideo; at index 0 there is nothing earlier, so the
                // method returns and list is unchanged.
                for (int i = 0; i < listVideo.size(); i++) {
                    if (name.equals(listVideo.get(i).get("DownloadVideo").toString().split("/")[listVideo.get(i).get("DownloadVideo").toString().split("/").length - 1])) {
                        if (i == 0) {
                            return;
                        }
                        map2.put("id", i - 1);
                        name = listVideo.get(i - 1).get("DownloadVideo").toString().split("/")[listVideo.get(i - 1).get("DownloadVideo").toString().split("/").length - 1];
                        break;
                    }

                }

                // Adds the earlier entry only if its file exists in the source folder, writing it
                // into desturl as well.
                for (int j = 0; j < files.length; j++) {
                    if (name.equals(mNextVideoPathString.get(j))) {
                        map2.put("url", out + files[j].getName());
                        listTemp.add(map2);
                        size++;
                        create_den_enc(in, out, name);
                        break;
                    }

                }
                // Existing entries follow the new one, so their order is kept and each index moves
                // up by one.
                for (int i = 0; i < list.size(); i++) {
                    listTemp.add(list.get(i));
                }
                // This runs on a worker thread while the UI thread reads list, so list is emptied
                // and refilled there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes every element, leaving list empty before listTemp is copied in.
                        list.removeAll(list);
                        for (int i = 0; i < listTemp.size(); i++) {
                            list.add(listTemp.get(i));
                        }
                    }
                });
                return;

            }

        }
    }

}
