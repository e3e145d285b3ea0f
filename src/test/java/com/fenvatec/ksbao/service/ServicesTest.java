/*
 * Drives the ExamService, FeedbackService, FindPasswordService, MyAccountService and ImageService
 * calls against the shared StubServer and checks both sides: the request line the server logged
 * and the JSON envelope (State, Body) the handler got. The helper call snapshots the size of the
 * server's request log, runs the service call with a Rec handler, and idles the main looper until
 * Rec holds a result or a failure. It then looks for the expected line among the entries logged
 * after the snapshot. Logins go through HttpClientToServer, so STRCOOKIE and the session user are
 * set before any call made for a user.
 */
package com.fenvatec.ksbao.service;

import static org.junit.Assert.*;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.BinaryHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Each service call against the server stand-in: the request it sends and the parsed answer its handler gets. */
public class ServicesTest extends AppTestCase {

	/** Takes the answer as the app's handlers do: parseResponse, then onSuccess; or onFailure. */
	static class Rec extends AsyncHttpResponseHandler {
		/**
		 * Volatile so that writes made on whichever thread runs the callback are seen by the
		 * polling condition in waitFor.
		 */
		volatile Object result;
		volatile String failure;

		@Override
		protected Object parseResponse(String response) throws Throwable {
			// Each answer is parsed as a JSON object, so onSuccess receives the JSONObject that
			// call casts back.
			return new JSONObject(response);
		}

		@Override
		public void onSuccess(Object r) {
			result = r;
		}

		@Override
		public void onFailure(Throwable e, String content) {
			// The exception and the body are joined into one string, so a non-null failure both
			// stops waitFor and shows the cause in the assertNull message.
			failure = e + " " + content;
		}
	}

	/** Runs the call, checks the request line it sent and gives the answer's envelope. */
	private JSONObject call(String request, Consumer<Rec> c) {
		// The size before the call: only lines logged after it are searched, so an identical
		// request from an earlier step cannot satisfy the check.
		int before = server.requests().size();
		Rec rec = new Rec();
		c.accept(rec);
		// Stops on either outcome, so a failure is reported by the assertNull below rather than as
		// a timeout.
		waitFor(request, () -> rec.result != null || rec.failure != null);
		assertNull(rec.failure);
		// contains on the new slice, not equality with the last line, so the check still holds if
		// other requests were logged in the same span.
		assertTrue(request + " in " + server.requests(), server.requests().subList(before, server.requests().size()).contains(request));
		return (JSONObject) rec.result;
	}

	/**
	 * Collects the AllTestID of each Body entry in order; for example, a Body of questions 1, 2
	 * and 7 gives [1, 2, 7], and the lists are compared with their order.
	 */
	private static List<Integer> ids(JSONObject answer) throws Exception {
		JSONArray a = answer.getJSONArray("Body");
		Integer[] ids = new Integer[a.length()];
		for (int i = 0; i < ids.length; i++) ids[i] = a.getJSONObject(i).getInt("AllTestID");
		return Arrays.asList(ids);
	}

	/** Logs in through HttpClientToServer, as UserController does, and puts the user into the session. */
	private User login(String name, String pwd) throws Exception {
		// Reads UserID from the Body of the login envelope; the same loginFunctionGet call also
		// sets STRCOOKIE for the calls that follow.
		JSONObject body = new JSONObject(new HttpClientToServer().loginFunctionGet(
				ApiUtils.noBaseformatUrl(app(), R.string.get_login, name, pwd), app())).getJSONObject("Body");
		User user = new User();
		user.setUsername(name);
		user.setId(body.getInt("UserID"));
		app().getSession().setUser(user);
		return user;
	}

	private User register(String name) throws Exception {
		// The registration answer is ignored, so only the login right after shows whether the
		// account exists with password pw1.
		new HttpClientToServer().functionGet(ApiUtils.noBaseformatUrl(app(), R.string.register_url, name, "pw1"), app());
		return login(name, "pw1");
	}

	private ExamService exam() {
		return app().getComponent(ExamService.class);
	}

	@Test
	public void questionCalls() throws Exception {
		// Chapter and page go in the path; YWXY is never passed, so the service adds the subject
		// itself.
		assertEquals(Arrays.asList(1, 2, 7), ids(call("GET /API/ChapterTests/101/1", r -> exam().getChapterTests("101", 1, r))));
		assertEquals(3, call("GET /API/RandomTest/YWXY/3", r -> exam().getRondomTest(3, r)).getJSONArray("Body").length());
		JSONObject types = call("GET /API/TopicTypes/YWXY/0", r -> exam().getTopicTypes("0", r)).getJSONArray("Body").getJSONObject(0);
		assertEquals("单选题 5", types.getString("Name") + " " + types.getInt("Count"));
		// Two type selections, type 1 with count 2 and type 2 with count 1, over chapters 101 and
		// 102; the 2 + 1 = 3 ids returned match.
		Map<String, Object> single = new HashMap<String, Object>(), judge = new HashMap<String, Object>();
		single.put("id", 1); single.put("count", 2);
		judge.put("id", 2); judge.put("count", 1);
		assertEquals(Arrays.asList(1, 2, 4), ids(call("POST /API/VirtualExam", r -> exam().getVirtualExamPaper(Arrays.asList(single, judge), "101,102", r))));
		// No arguments: the service builds the paper for the logged-in user by itself, and the
		// paper must hold eight questions.
		assertEquals(8, ids(call("POST /API/VirtualExam", r -> exam().getDoLoginVirtualExamPaper(r))).size());
		assertEquals(Arrays.asList(5, 6), ids(call("POST /API/SearchQuestion", r -> exam().getLookForQ("YWXY", "", "训练", 1, r))));
		assertEquals(Arrays.asList(3, 5), ids(call("GET /API/TopicsByIds/YWXY/3,5", r -> exam().getExamPaperByAId("3,5", r))));
	}

	@Test
	public void wrongRedoFavouritesAndCollections() throws Exception {
		// Wrong-redo and collection routes act for the logged-in user, so the session user must be
		// set first.
		login("parrot", "654321");
		JSONObject chapter = call("GET /API/WrongRedo/Chapter/YWXY", r -> exam().getWrongRedoChapter(r)).getJSONArray("Body").getJSONObject(0);
		assertEquals("101 第一章 认识鹦鹉 1", chapter.get("ID") + " " + chapter.get("Title") + " " + chapter.get("Count"));
		assertEquals("中频", call("GET /API/WrongRedo/FreqList/YWXY", r -> exam().getWrongRedoFreqList(r)).getJSONArray("Body").getJSONObject(0).get("ID"));
		assertEquals("中", call("GET /API/WrongRedo/CurveList/YWXY", r -> exam().getWrongRedoCurveList(r)).getJSONArray("Body").getJSONObject(0).get("ID"));
		assertEquals(Arrays.asList(2), ids(call("GET /API/WrongRedo/ChapterTests/YWXY/1/101", r -> exam().getWrongRedoChapterTest(1, "101", r))));
		assertEquals(Arrays.asList(2), ids(call("GET /API/WrongRedo/CurveTests/YWXY/1/中", r -> exam().getWrongRedoCurveTest(1, "中", r))));
		assertEquals(Arrays.asList(2), ids(call("GET /API/WrongRedo/FreqTests/YWXY/1/中频", r -> exam().getWrongRedoFreqTest(1, "中频", r))));
		assertEquals("0", call("GET /API/WrongRedo/Remove/YWXY/2", r -> exam().getRemoveWrongRedoTest("2", r)).get("State"));
		// Question 2 was the only wrong one, so after its removal the chapter list read again is
		// empty.
		assertEquals(0, call("GET /API/WrongRedo/Chapter/YWXY", r -> exam().getWrongRedoChapter(r)).getJSONArray("Body").length());

		// favourites: added and cancelled through the service's own handlers, seen in the collection list
		exam().addTopicFav(4);
		// A one-slot array lets the lambda inside waitFor hand the last list it read to the
		// asserts below.
		JSONArray[] list = new JSONArray[1];
		// addTopicFav takes no handler to wait on, so the list is polled until the favourite
		// appears; each poll is a full call with its own request check.
		waitFor("favourite", () -> (list[0] = call("GET /API/CollectionList/parrot", r -> exam().getMyCollectionList("parrot", r)).optJSONArray("Body")).length() == 1);
		assertEquals(4, list[0].getJSONObject(0).getInt("AllTestID"));
		// The FID is the collection entry's own id, distinct from the question id, and it is what
		// the content and delete routes take.
		String fid = list[0].getJSONObject(0).getString("FID");
		assertEquals(4, call("GET /API/CollectionContent/" + fid, r -> exam().getMyCollectionContent(fid, r)).getJSONObject("Body").getInt("AllTestID"));
		assertEquals("0", call("GET /API/CollectionDelete/YWXY/" + fid, r -> exam().getRemoveMyCollection(fid, r)).get("State"));
		exam().addTopicFav(7);
		waitFor("favourite 7", () -> call("GET /API/CollectionList/parrot", r -> exam().getMyCollectionList("parrot", r)).optJSONArray("Body").length() == 1);
		// cancelTopicFav takes the question id, not an FID, as the CancelFavour request line
		// checked below shows.
		exam().cancelTopicFav(7);
		waitFor("cancelled", () -> call("GET /API/CollectionList/parrot", r -> exam().getMyCollectionList("parrot", r)).optJSONArray("Body").length() == 0);
		assertTrue(server.requests().contains("GET /API/CancelFavour/YWXY/7"));
	}

	/** 1.4.4 holds a response handler only weakly once its request ends: an answer waiting on the main looper outlives a collection. */
	@Test
	public void anAnswerWaitingForTheMainThreadOutlivesTheCollector() throws Exception {
		// A one-slot array so the anonymous handler can publish its result.
		Object[] answer = new Object[1];
		int before = server.requests().size();
		exam().getMoneyList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(Object result) {
				answer[0] = result;
			}
		});
		// Polls up to 100 times at 20 ms, about two seconds, until the request reaches the server,
		// so the collection below happens while the answer is in flight or queued.
		for (int i = 0; i < 100 && server.requests().size() == before; i++) {
			Thread.sleep(20);
		}
		// The extra pause lets the answer arrive and wait on the main looper, which nothing idles
		// until waitFor; the collector then runs while the test holds no reference to the handler.
		Thread.sleep(500);
		System.gc();
		// Passes only if the handler survived the collection and its onSuccess still ran.
		waitFor("answer", () -> answer[0] != null);
	}

	@Test
	public void activationAndOrderCalls() throws Exception {
		// register also logs in, so the activation and order calls run with a session user and a
		// cookie.
		register("svc_order");
		// Each pair is a request line and the call expected to send it; all five calls must answer
		// State 1.
		for (Object[] c : new Object[][] { { "GET /API/Dredge", (Consumer<Rec>) r -> exam().getDredge(r) },
				{ "GET /API/CodeActivation/YWXY/K1", (Consumer<Rec>) r -> exam().getActivation("K1", r) },
				{ "GET /API/JudgeActivationSuccess/K1", (Consumer<Rec>) r -> exam().judgeActivationSuccess("K1", r) },
				{ "GET /API/ActivationCode/K1", (Consumer<Rec>) r -> exam().getActivationNum("K1", r) },
				{ "GET /API/CodeAlreadyUse/K1", (Consumer<Rec>) r -> exam().cdKeyAlreadyUse("K1", r) } }) {
			assertEquals(c[0].toString(), "1", call((String) c[0], (Consumer<Rec>) c[1]).get("State"));
		}
		Rec judge = new Rec();
		exam().judgeHaveActivationCode("1", judge);
		waitFor("judge", () -> judge.result != null);
		// The last logged line is checked by its prefix and each parameter rather than by exact
		// text, so any order of the query parameters passes.
		String line = server.requests().get(server.requests().size() - 1);
		assertTrue(line, line.startsWith("GET /API/JudgeActivationCode?") && line.contains("quoteename=YWXY") && line.contains("charge=1") && line.contains("clienttype=1"));

		JSONObject price = call("GET /API/MoneyList/YWXY", r -> exam().getMoneyList(r)).getJSONArray("Body").getJSONObject(0);
		assertEquals("鹦鹉驯养 全部课程 一年 198", price.get("Title") + " " + price.get("Money"));
		String codeOrder = "{\"Name\":\"YWXY_CODE\",\"Duration\":\"365\",\"Money\":\"198\"}";
		// The first PayNum puts a new order number in Body; posting the same order again right
		// away answers State 2, and the order list must show only the first number.
		String number = call("POST /API/PayNum", r -> exam().getOrderFormNum(codeOrder, r)).getString("Body");
		assertEquals("2", call("POST /API/PayNum", r -> exam().getOrderFormNum(codeOrder, r)).get("State"));
		// getTheOrder takes no user argument, so the username property must be set to make it
		// request /API/Order/svc_order.
		app().setProperty("username", "svc_order");
		JSONObject order = call("GET /API/Order/svc_order", r -> app().getComponent(MyAccountService.class).getTheOrder(r)).getJSONArray("Body").getJSONObject(0);
		assertEquals(number + " YWXY_CODE 198", order.get("OrderID") + " " + order.get("Name") + " " + order.get("Money"));
	}

	@Test
	public void feedbackRecordAndDelete() throws Exception {
		register("svc_fb");
		FeedbackService fb = app().getComponent(FeedbackService.class);
		// Type 1 with five stars; the record shows this type as ClientType Entitled_Revised_Wrong,
		// while the type 0 entry has a null ClientType.
		call("POST /API/Feedback", r -> fb.feedback(1, "题目有错", "5", "Pixel", r));
		// The Body of this post is the new feedback id, used for the delete below.
		String id = call("POST /API/Feedback", r -> fb.feedback(0, "很好用", "4", "Pixel", r)).getString("Body");
		JSONArray record = call("GET /API/FeedbackRecord", r -> fb.getFeedbackrecord(r)).getJSONArray("Body");
		assertEquals(2, record.length());
		assertEquals("题目有错 5 Entitled_Revised_Wrong YWXY", record.getJSONObject(0).get("Content") + " " + record.getJSONObject(0).get("StarNum")
				+ " " + record.getJSONObject(0).get("ClientType") + " " + record.getJSONObject(0).get("AppEName"));
		assertTrue(record.getJSONObject(1).isNull("ClientType"));
		// The delete takes both the user name and the id, and exactly one record remains after it.
		assertEquals("0", call("GET /API/FeedbackDelete/svc_fb/" + id, r -> fb.getDelete("svc_fb", id, r)).get("State"));
		assertEquals(1, call("GET /API/FeedbackRecord", r -> fb.getFeedbackrecord(r)).getJSONArray("Body").length());
	}

	@Test
	public void findPasswordAndSetNew() throws Exception {
		register("svc_pwd");
		FindPasswordService fp = app().getComponent(FindPasswordService.class);
		JSONObject found = call("GET /API/FindPassword/svc_pwd/a", r -> fp.getFindPassword("svc_pwd", r)).getJSONObject("Body");
		// The reset link points at the StubServer on port 8023.
		assertTrue(found.getString("Url").startsWith("http://127.0.0.1:8023/API/EmailCheck/"));
		// A wrong key is refused with State 1; the key the server issued for svc_pwd sets the
		// password, which the login below then proves.
		assertEquals("1", call("POST /API/ModifyPassword", r -> fp.getPassword("new1", "bad", r)).get("State"));
		assertEquals("0", call("POST /API/ModifyPassword", r -> fp.getPassword("new1", server.resetKey("svc_pwd"), r)).get("State"));
		assertEquals("svc_pwd", login("svc_pwd", "new1").getUsername());
	}

	@Test
	public void headImageUploadedAndServedBack() throws Exception {
		User user = register("svc_head");
		// Seven bytes with JPEG start and end markers; setPhoto uploads headImage.jpg from the
		// files directory, and the served image must match byte for byte.
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Files.write(new File(app().getFilesDir(), "headImage.jpg").toPath(), jpeg);
		ImageService images = app().getComponent(ImageService.class);
		assertEquals("0", call("POST /API/HeadImage", r -> images.setPhoto(r)).get("State"));
		assertArrayEquals(jpeg, served(images));
		// The image is served under the numeric user id from login, not under the name.
		assertTrue(server.requests().contains("GET /API/Head/" + user.getId() + ".jpg"));
		// no headImage.jpg: 上传失败, and nothing is sent in its place
		new File(app().getFilesDir(), "headImage.jpg").delete();
		// The upload count before the second setPhoto; comparing it afterwards proves the missing
		// file sent nothing.
		long uploads = server.requests().stream().filter(l -> l.equals("POST /API/HeadImage")).count();
		Rec upload = new Rec();
		images.setPhoto(upload);
		// There is no waitFor here, so setPhoto must report the missing file before it returns.
		assertTrue(upload.failure, upload.failure.endsWith("上传失败"));
		// The earlier upload is still served, so a failed upload leaves the old image in place.
		assertArrayEquals(jpeg, served(images));
		assertNull(upload.result);
		assertEquals(uploads, server.requests().stream().filter(l -> l.equals("POST /API/HeadImage")).count());
	}

	/**
	 * Fetches the current head image through getPhoto and idles the main looper until the bytes
	 * arrive.
	 */
	private static byte[] served(ImageService images) {
		byte[][] got = new byte[1][];
		images.getPhoto(new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] data) {
				got[0] = data;
			}
		});
		waitFor("head image", () -> got[0] != null);
		return got[0];
	}

	@Test
	public void failuresReachOnFailure() throws Exception {
		// no head image: 404
		String[] failed = new String[1];
		// User 9999 has no head image, so the binary handler's onFailure gets status 404.
		app().getComponent(ImageService.class).getPhotos("9999", new BinaryHttpResponseHandler() {
			@Override
			public void onFailure(int status, org.apache.http.Header[] h, byte[] b, Throwable e) {
				failed[0] = "" + status;
			}
		});
		waitFor("404", () -> failed[0] != null);
		assertEquals("404", failed[0]);
		// server down
		server.stop();
		try {
			Rec down = new Rec();
			exam().getChapterTests("101", 1, down);
			waitFor("failure", () -> down.failure != null);
			assertNull(down.result);
		} finally {
			// Restarted in finally because server is static and shared by every later test;
			// otherwise all of them would fail.
			server = StubServer.start(8023, Paths.get("stubs/server/data"));
		}
	}
}
