/*
 * Exercises the three video player screens against files laid out in the app cache. videos() fills
 * a source folder with the first N catalogue videos as the server returns them, empties the
 * decrypt folder, and returns the extras a list screen would pass. Each test then starts
 * MVideoPlayer, VideoPlayerper or UIVideo with those extras. Playback is observed through
 * Robolectric shadows: the VideoView's path for MVideoPlayer, and the MediaPlayer's data source
 * for UIVideo. The main looper is advanced in 100 ms steps so posted decryption and handler work
 * can run, and left() pre-fills the decrypt folder to cover copies that already exist.
 */
package com.fenvatec.ksbao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Playing downloaded videos: MVideoPlayer (decrypting into 解密), VideoPlayerper, UIVideo. */
public class PlayerTest extends AppTestCase {

	/**
	 * Titles for at most three catalogue entries; index i names video v(i+1), so catalogue must
	 * not exceed three.
	 */
	private static final String[] NAMES = { "1 品种", "2 挑选", "3 喂养" };
	/**
	 * in holds the downloaded files and out the decrypt destination; videos() sets both, so it
	 * must run before any helper or assertion that reads them.
	 */
	private File in, out;

	/** The extras UIThreeList passes for the chosen video; the first `downloaded` catalogue videos are on disk as served. */
	private Intent videos(int catalogue, int downloaded, int chosen) throws Exception {
		in = new File(app().getCacheDir(), "课程/");
		out = new File(app().getCacheDir(), "课程解密/");
		// Both folders are emptied because the cache persists between calls, and leftover files
		// would break the out.list() counts.
		for (File dir : new File[] { in, out }) {
			dir.mkdirs();
			for (File f : dir.listFiles()) f.delete();
		}
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < catalogue; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("Title", NAMES[i]);
			m.put("Content", "要求" + (i + 1));
			// DownloadVideo points into in even when no file is written, so the catalogue can list
			// videos that are not downloaded.
			m.put("DownloadVideo", in + "/" + NAMES[i] + ".mp4");
			list.add(m);
			// Only indices below downloaded get a file; videos(3, 2, 1) writes v1 and v2 under the
			// first two names and leaves the third listed but absent.
			if (i < downloaded) Files.write(new File(in, NAMES[i] + ".mp4").toPath(), VideoTest.served("v" + (i + 1) + ".mp4"));
		}
		// url and desturl carry a trailing slash, and name is joined onto them, so each path is
		// folder plus file name.
		return new Intent().putExtra("list", list).putExtra("title", "课程/" + NAMES[chosen]).putExtra("directory", "课程")
				.putExtra("content", "要求" + (chosen + 1)).putExtra("url", in + "/").putExtra("desturl", out + "/")
				.putExtra("name", NAMES[chosen] + ".mp4");
	}

	/** Decrypted copies that an earlier run left in the decrypt folder, written in this order. */
	private void left(int... videos) throws Exception {
		// Copies the raw stub file, which is what assertDecrypted compares against; left(1, 2)
		// writes the second and then the third video before the player starts.
		for (int i : videos) Files.copy(Paths.get("stubs/server/data/videos/v" + (i + 1) + ".mp4"), new File(out, NAMES[i] + ".mp4").toPath());
	}

	private static void tick() {
		// Advancing the clock by 100 ms, rather than just idling, also runs delayed posts such as
		// the player's refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String playing(MVideoPlayer p) {
		tick();
		// Ticks first so a path set by posted work is visible; null until the player has set one.
		return shadowOf((VideoView) p.findViewById(R.id.video_view)).getVideoPath();
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void assertDecrypted(int video) throws Exception {
		// The decrypted copy must match the stub file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/videos/v" + (video + 1) + ".mp4")),
				Files.readAllBytes(new File(out, NAMES[video] + ".mp4").toPath()));
	}

	@Test
	public void playsTheDecryptedVideoGoesBackAndEmptiesTheDecryptFolderOnBack() throws Exception {
		// videos(3, 2, 1): three listed, the first two on disk, and the second chosen, so playback
		// starts on "2 挑选".
		MVideoPlayer p = start(MVideoPlayer.class, videos(3, 2, 1));
		waitFor("playing", () -> (out + "/2 挑选.mp4").equals(playing(p)));
		assertDecrypted(1);
		// Only the chosen video has been decrypted so far.
		assertEquals(1, out.list().length);
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) p.findViewById(R.id.video_view)).getCurrentVideoState());
		assertEquals("课程/2 挑选", text(p, R.id.tvTitle));
		assertEquals("题目要求：要求2", text(p, R.id.tvContent));

		// Previous moves to the first video, decrypting it into out before it plays.
		p.findViewById(R.id.pre_btn).performClick();
		waitFor("previous", () -> (out + "/1 品种.mp4").equals(playing(p)));
		assertDecrypted(0);
		assertEquals("课程/1 品种", text(p, R.id.tvTitle));
		assertEquals("题目要求：要求1", text(p, R.id.tvContent));
		// A second previous on the first video stays put and only toasts.
		p.findViewById(R.id.pre_btn).performClick();
		assertEquals("已经是第1题", lastToast());
		ShadowVideoView view = shadowOf((VideoView) p.findViewById(R.id.video_view));
		// 上一题 paused it: the play button continues, then pauses
		assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
		p.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		p.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
		// a finished video goes on to the next decrypted one
		view.getOnCompletionListener().onCompletion(null);
		assertEquals(out + "/2 挑选.mp4", view.getVideoPath());
		assertEquals("课程/2 挑选", text(p, R.id.tvTitle));

		// Key code 4 is Android's back key; back must empty the decrypt folder and finish the
		// screen.
		CourseListTest.key(p, 4);
		assertEquals(0, out.list().length);
		assertTrue(p.isFinishing());
	}

	@Test
	public void nextDecryptsAsItGoesUntilTheEnd() throws Exception {
		// videos(3, 2, 0): the third video is listed but not downloaded.
		MVideoPlayer p = start(MVideoPlayer.class, videos(3, 2, 0));
		waitFor("playing", () -> (out + "/1 品种.mp4").equals(playing(p)));
		p.findViewById(R.id.next_btn).performClick();
		waitFor("next", () -> (out + "/2 挑选.mp4").equals(playing(p)));
		assertDecrypted(1);
		assertEquals("题目要求：要求2", text(p, R.id.tvContent));
		// Next from the second video reaches the missing third one, so the player toasts, clears
		// out and finishes.
		p.findViewById(R.id.next_btn).performClick();
		waitFor("end", () -> { tick(); return p.isFinishing(); });
		assertEquals("没有下一题，请去下载", lastToast());
		assertEquals(0, out.list().length);

		// With two listed and the last chosen, next reports the end of the list instead.
		MVideoPlayer last = start(MVideoPlayer.class, videos(2, 2, 1));
		waitFor("playing", () -> (out + "/2 挑选.mp4").equals(playing(last)));
		last.findViewById(R.id.next_btn).performClick();
		waitFor("end", () -> { tick(); return last.isFinishing(); });
		assertEquals("这是最后一题了", lastToast());
	}

	@Test
	public void aFullDecryptFolderPlaysEachUnderItsTitleAndClosingEndsTheRefresh() throws Exception {
		Intent extras = videos(3, 3, 0);
		// The second and third decrypted copies exist before start, so next can play the existing
		// file at once.
		left(1, 2);
		ActivityController<MVideoPlayer> c = Robolectric.buildActivity(MVideoPlayer.class, extras).setup();
		MVideoPlayer p = c.get();
		waitFor("playing", () -> (out + "/1 品种.mp4").equals(playing(p)));
		p.findViewById(R.id.next_btn).performClick();
		assertEquals("课程/2 挑选", text(p, R.id.tvTitle));
		// No waitFor is needed because the file is already in out.
		assertEquals(out + "/2 挑选.mp4", playing(p));
		CourseListTest.key(p, 4);
		// Taking the controller through destroy must leave no pending message 1 on mUIHandler.
		c.pause().stop().destroy();
		assertFalse("position refresh", p.mUIHandler.hasMessages(1));
	}

	@Test
	public void videoPlayerperForwardsItsExtrasAfterASecond() throws Exception {
		Intent extras = videos(2, 1, 0);
		VideoPlayerper per = start(VideoPlayerper.class, extras);
		// Nothing is started immediately; the forward is delayed.
		assertNull(shadowOf(per).peekNextStartedActivity());
		waitFor("player", () -> shadowOf(per).peekNextStartedActivity() != null && per.isFinishing());
		Intent next = shadowOf(per).getNextStartedActivity();
		assertEquals(MVideoPlayer.class.getName(), next.getComponent().getClassName());
		for (String key : new String[] { "title", "directory", "content", "url", "desturl", "name" }) {
			assertEquals(key, extras.getStringExtra(key), next.getStringExtra(key));
		}
		// The list extra arrives unchanged along with the string extras.
		assertEquals(extras.getSerializableExtra("list"), next.getSerializableExtra("list"));
	}

	/** UIVideo on the extras, its surface made once the list is ready, playing. */
	private UIVideo uiVideo(Intent extras) {
		// Every MediaPlayer reports a 3000 ms duration, so preparing a data source succeeds under
		// the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		// as a device does: start() and prepare() before a data source are errors, not crashes
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		UIVideo v = start(UIVideo.class, extras);
		// The surface callbacks are fired only after url is set; the test calls each registered
		// callback's surfaceCreated itself.
		waitFor("list", () -> v.url != null);
		SurfaceView surface = (SurfaceView) v.findViewById(R.id.mSurfaceView);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		waitFor("playing", () -> v.mediaPlayer.isPlaying());
		return v;
	}

	@Test
	public void uiVideoPlaysWithMediaPlayerPausesAndGoesNext() throws Exception {
		UIVideo v = uiVideo(videos(3, 3, 1));
		// The data source is the decrypted copy in out, not the downloaded file.
		assertEquals(DataSource.toDataSource(out + "/2 挑选.mp4"), shadowOf(v.mediaPlayer).getDataSource());
		assertDecrypted(1);
		View play = v.findViewById(R.id.play);
		assertTrue(play.isEnabled());
		// The play view toggles: a click while playing pauses.
		play.performClick();
		assertFalse(v.mediaPlayer.isPlaying());

		// Next sets the third video's data source synchronously, after decrypting it.
		v.findViewById(R.id.next_btn).performClick();
		assertEquals(DataSource.toDataSource(out + "/3 喂养.mp4"), shadowOf(v.mediaPlayer).getDataSource());
		assertDecrypted(2);
		assertEquals("题目要求：要求3", text(v, R.id.tvContent));
		waitFor("next playing", () -> v.mediaPlayer.isPlaying());
		// Next from the last video toasts and finishes.
		v.findViewById(R.id.next_btn).performClick();
		assertEquals("这是最后一题了", lastToast());
		assertTrue(v.isFinishing());
	}

	@Test
	public void uiVideoOnAFullDecryptFolderPlaysEachForItsPromptAndReleasesThePausedPlayerOnBack() throws Exception {
		Intent extras = videos(3, 3, 1);
		// The third and first decrypted copies exist beforehand, written in that order.
		left(2, 0);
		UIVideo v = uiVideo(extras);
		assertEquals(DataSource.toDataSource(out + "/2 挑选.mp4"), shadowOf(v.mediaPlayer).getDataSource());
		v.findViewById(R.id.next_btn).performClick();
		assertEquals("题目要求：要求3", text(v, R.id.tvContent));
		assertEquals(DataSource.toDataSource(out + "/3 喂养.mp4"), shadowOf(v.mediaPlayer).getDataSource());
		waitFor("next playing", () -> v.mediaPlayer.isPlaying());
		// Kept in a local so its state can still be read after back has run.
		MediaPlayer player = v.mediaPlayer;
		v.findViewById(R.id.play).performClick();
		// Back while paused must release the player, which leaves the shadow in END.
		v.findViewById(R.id.back).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
