/*
 * Drives the chapter video list against files in the chapter's external storage folder and the
 * local test server. folder() empties that folder, served() fetches a video's bytes, and open()
 * starts UIThreeList for chapter 101 and waits for its adapter. row() builds a fresh view from the
 * adapter on each call, so texts reflect the current item state. The tests seed complete and
 * partial ".dat" files to check the labels, then press the action button to watch, resume, pause
 * and delete.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.ui.widget.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The video list of chapter 101 (UIThreeList with CategoryAdapter): labels, download, pause, resume, delete, 观看. */
public class VideoTest extends AppTestCase {

	/**
	 * Used both as the url extra and as the folder name, so files on disk and rows in the list
	 * meet here.
	 */
	private static final String CHAPTER = "第一章 认识鹦鹉";
	/**
	 * Set by open(); the row helpers read it.
	 */
	private SwipeListView lv;

	/** The folder the list keeps the chapter's videos in, emptied. */
	private static File folder() {
		// Emptied on each call so files from earlier tests do not add rows or labels.
		File dir = new File(Environment.getExternalStorageDirectory(), "ks_data/kjds/yongyou/" + CHAPTER);
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		return dir;
	}

	/** The stand-in's bytes of a video, as a download stores them. */
	static byte[] served(String video) throws IOException {
		return new URL("http://127.0.0.1:8023/API/Video/" + video).openStream().readAllBytes();
	}

	private UIThreeList open() {
		UIThreeList ui = start(UIThreeList.class, new Intent().putExtra("url", CHAPTER).putExtra("number", "101").putExtra("name", "yongyou"));
		lv = (SwipeListView) ui.findViewById(R.id.mListView);
		waitFor("rows", () -> lv.getAdapter() != null);
		return ui;
	}

	private View row(int i) {
		// No convertView is passed, so visibility and text come only from the item data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String text(int i, int id) {
		View v = row(i).findViewById(id);
		// null when hidden, so a hidden content line or paused label asserts as null.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@SuppressWarnings("unchecked")
	private Object item(int i, String key) {
		// Items are maps; Progress becomes an Integer once a download reports progress.
		return ((Map<String, Object>) lv.getAdapter().getItem(i)).get(key);
	}

	private void press(int i) {
		row(i).findViewById(R.id.itemVideo_btnAction).performClick();
	}

	@Test
	public void labelsFromDiskShowTitleWatchResumeAndDelete() throws Exception {
		File dir = folder();
		// A ".dat" suffix marks an unfinished download; the first video is complete.
		File first = new File(dir, "1 鹦鹉的品种.mp4"), part = new File(dir, "2 挑选健康的鹦鹉.mp4.dat");
		Files.write(first.toPath(), served("v1.mp4"));
		byte[] second = served("v2.mp4");
		// Only the first 1000 bytes of the second video, so the rest must come from the server.
		Files.write(part.toPath(), Arrays.copyOf(second, 1000));
		UIThreeList ui = open();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("1 鹦鹉的品种", text(0, R.id.itemVideo_tvTitle));
		assertEquals("2 挑选健康的鹦鹉", text(1, R.id.itemVideo_tvTitle));
		assertEquals("观看", text(0, R.id.itemVideo_btnAction));
		// A partial file's row reads 暂停, and a complete one reads 观看.
		assertEquals("暂停", text(1, R.id.itemVideo_btnAction));
		assertNull(text(0, R.id.itemVideo_tvContent));

		// a tap shows that row's content line alone
		row(1).performClick();
		assertEquals("如何挑选一只健康的鹦鹉", text(1, R.id.itemVideo_tvContent));
		row(0).performClick();
		assertEquals("了解常见的鹦鹉品种", text(0, R.id.itemVideo_tvContent));
		// Tapping another row hides the previous row's content.
		assertNull(text(1, R.id.itemVideo_tvContent));

		press(0);
		Intent play = shadowOf(ui).getNextStartedActivity();
		assertEquals(MVideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(CHAPTER + "/1 鹦鹉的品种", play.getStringExtra("title"));
		assertEquals("了解常见的鹦鹉品种", play.getStringExtra("content"));
		assertEquals(dir.getPath() + "/", play.getStringExtra("url"));
		// The decrypt folder is the chapter path with 解密 appended, followed by a slash.
		assertEquals(dir.getPath() + "解密/", play.getStringExtra("desturl"));
		assertEquals("1 鹦鹉的品种.mp4", play.getStringExtra("name"));
		assertEquals(2, ((List<?>) play.getSerializableExtra("list")).size());

		// the partial file on disk resumes where it stopped
		press(1);
		File whole = new File(dir, "2 挑选健康的鹦鹉.mp4");
		// Completion leaves the full file with the served bytes, removes the ".dat" and relabels
		// the row 观看.
		waitFor("resumed download", () -> whole.exists());
		assertArrayEquals(second, Files.readAllBytes(whole.toPath()));
		assertFalse(part.exists());
		assertEquals("观看", text(1, R.id.itemVideo_btnAction));

		row(0).findViewById(R.id.itemVideo_btnDelete).performClick();
		// Delete removes the file and turns the label back to 下载.
		assertFalse(first.exists());
		assertEquals("已删除视频", lastToast());
		assertEquals("下载", text(0, R.id.itemVideo_btnAction));
		// nothing on disk to delete: no toast
		row(0).findViewById(R.id.itemVideo_btnDelete).performClick();
		// Still one toast: the second delete, with nothing on disk, shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadShowsProgressPausesAndResumes() throws Exception {
		File dir = folder();
		File video = new File(dir, "1 鹦鹉的品种.mp4"), temp = new File(dir, "1 鹦鹉的品种.mp4.dat");
		open();
		assertEquals("下载", text(0, R.id.itemVideo_btnAction));
		// A 400 ms server delay keeps the download running long enough to see progress and pause
		// it.
		server.setVideoDelay(400);
		try {
			press(0);
			waitFor("progress", () -> item(0, "Progress") instanceof Integer);
			View progress = row(0);
			assertEquals(View.VISIBLE, progress.findViewById(R.id.itemVideo_lltProgress).getVisibility());
			assertTrue(((ProgressBar) progress.findViewById(R.id.itemVideo_pbProgress)).getProgress() > 0);

			// A second press on a running download pauses it.
			press(0);
			assertEquals("暂停", text(0, R.id.itemVideo_btnAction));
			assertNotNull(text(0, R.id.itemVideo_tvPaused));
			long size = temp.length();
			Thread.sleep(800);
			// After the pause the ".dat" file does not grow over 800 ms.
			assertEquals(size, temp.length());
			assertFalse(video.exists());
		} finally {
			// Restored in finally so a failure does not slow later tests.
			server.setVideoDelay(0);
		}
		press(0);
		waitFor("finished", () -> video.exists());
		assertArrayEquals(served("v1.mp4"), Files.readAllBytes(video.toPath()));
		// Resuming writes only into the title's file; no ".dat" or second copy remains.
		assertEquals("resumed into the title's file only", List.of(video.getName()), List.of(dir.list()));
		// Progress ends at 100.
		assertEquals(100, item(0, "Progress"));
		assertEquals("观看", ((Button) row(0).findViewById(R.id.itemVideo_btnAction)).getText().toString());
	}
}
