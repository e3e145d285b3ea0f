package com.fenvatec.ksbao.util;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.fenvatec.ksbao.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** VideoDownload's own rules; the download job from the video list is UIThreeList's. */
public class VideoDownloadTest extends AppTestCase {

	private static final String BASE = "http://127.0.0.1:8023/API/Video/";

	private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private final List<Integer> progress = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			progress.add(msg.arg1);
		}
	};

	private VideoDownload download(String video, File to) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("Suspended", "下载");
		list.clear();
		list.add(row);
		return new VideoDownload(list, handler, BASE + video, to.getPath(), 0);
	}

	private long videoRequests(String video) {
		return server.requests().stream().filter(l -> l.equals("GET /API/Video/" + video)).count();
	}

	@Test
	public void stoppedDownloadResumesFromItsTempFile() throws Exception {
		assertEquals(5004, VideoDownload.getFileSize(BASE + "v3.mp4"));
		File dir = new File(app().getCacheDir(), "videos/");
		File video = new File(dir, "v3.mp4"), temp = new File(dir, "v3.mp4" + VideoDownload.DOWN_EXT);
		server.setVideoDelay(300);
		try {
			VideoDownload first = download("v3.mp4", video);
			first.start();
			waitFor("first bytes", () -> list.get(0).containsKey("Progress"));
			first.stopDownload();
			first.join(5000);
		} finally {
			server.setVideoDelay(0);
		}
		assertFalse(video.exists());
		long part = temp.length();
		assertTrue(part + " bytes", part > 0 && part < 5004);

		download("v3.mp4", video).getList(list, true);
		assertFalse(temp.exists());
		assertEquals(100, list.get(0).get("Progress"));
		assertEquals("观看", list.get(0).get("ButtonContent"));
		waitFor("progress", () -> progress.contains(5004));
		// bytes resumed at the right place: decrypted, the file is the server's plain video
		new DES_DencryptUtil().Video_Dencrypt(dir.getPath() + "/", dir.getPath() + "/plain/", "v3.mp4");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/videos/v3.mp4")), Files.readAllBytes(new File(dir, "plain/v3.mp4").toPath()));

		// a temp file that is already whole is only renamed: the size is asked, nothing more
		File whole = new File(dir, "copy.mp4");
		Files.copy(video.toPath(), new File(dir, "copy.mp4" + VideoDownload.DOWN_EXT).toPath());
		long before = videoRequests("v3.mp4");
		download("v3.mp4", whole).getList(list, true);
		assertTrue(whole.exists());
		assertEquals(before + 1, videoRequests("v3.mp4"));

		// a server that ignores the Range answers 200 with the whole file: it replaces the part on disk
		File again = new File(dir, "again.mp4");
		Files.write(new File(dir, "again.mp4" + VideoDownload.DOWN_EXT).toPath(), Arrays.copyOf(Files.readAllBytes(video.toPath()), 1000));
		server.setRangeIgnored(true);
		try {
			download("v3.mp4", again).getList(list, true);
		} finally {
			server.setRangeIgnored(false);
		}
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(again.toPath()));
	}

	@Test
	public void missingVideoFailsAndRetriesFiveTimes() throws Exception {
		try {
			VideoDownload.getFileSize(BASE + "none.mp4");
			fail();
		} catch (Exception e) {
			assertEquals("您播放的视频不存在，请尝试播放其它视频。", e.getMessage());
		}
		long before = videoRequests("none.mp4");
		VideoDownload d = download("none.mp4", new File(app().getCacheDir(), "none.mp4"));
		d.start();
		d.join(20000);
		assertFalse(d.isAlive());
		assertEquals(before + 6, videoRequests("none.mp4"));
	}
}
