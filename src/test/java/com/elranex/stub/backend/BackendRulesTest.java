package com.elranex.stub.backend;

import static com.elranex.android.rsa.BackendTestSupport.login;
import static org.junit.Assert.*;

import com.elranex.android.common.http.BaseAPIClient;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.BackendTestSupport;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.app.server.pojo.AppVersionResponse;
import com.elranex.common.location.pojo.LastLocationServiceResponse;
import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.dealer.restpojo.DealerPojoResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;
import com.elranex.user.restpojo.UserLoginResponse;
import com.elranex.user.restpojo.UserResetPasswordResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back-end stand-in's rules, seen through the app's own API client; a fresh server per test. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BackendRulesTest {

	interface Request {
		void send(IResponseCallback cb) throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		BackendTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		BackendTestSupport.stopBackend();
		System.clearProperty("backend.tokenLifetimeSeconds");
		System.clearProperty("backend.verifyCodeLifetimeSeconds");
	}

	private static AssistanceAPI api() {
		return RSAApplication.getInstance().assistanceAPI;
	}

	private static <T extends BaseResponse> T call(Request request) throws Exception {
		final BaseResponse[] result = new BaseResponse[1];
		request.send(new IResponseCallback() {
			public void onSuccess(BaseResponse r) { result[0] = r; }
			public void onFailure(int code, String error) { throw new AssertionError(code + " " + error); }
			public void onError(IError error) { throw new AssertionError(error.getErrorCode()); }
		});
		BackendTestSupport.await(() -> result[0] != null);
		return (T) result[0];
	}

	private static String code(Request request) throws Exception {
		return call(request).getErrorCode();
	}

	private static String loginCode(String mobile, String password) throws Exception {
		return BackendTestSupport.loginResponse(mobile, password).getErrorCode();
	}

	@Test
	public void appKeyAndSign() throws Exception {
		Map<String, String> form = Map.of("mobile", "13800000001", "password", "123456");
		BaseAPIClient stranger = BaseAPIClient.getInstance(Constants.ROOTURL, Constants.APP_SECRET);
		stranger.addDefaultQueryParams("appkey", "unknown");
		assertEquals("APP.0008", code(cb -> stranger.post("/api/user/login", null, form, cb, UserLoginResponse.class)));
		// The version check is marked @IgnoreAppKeyChecking.
		AppVersionResponse version = call(cb -> stranger.get("/api/app/version", Map.of("type", "ANDROID"),
				null, cb, AppVersionResponse.class));
		assertEquals("1", version.getVersion().getVersion());
		BaseAPIClient badSecret = BaseAPIClient.getInstance(Constants.ROOTURL, "not-the-secret");
		badSecret.addDefaultQueryParams("appkey", Constants.APP_KEY);
		assertEquals("APP.0006", code(cb -> badSecret.post("/api/user/login", null, form, cb, UserLoginResponse.class)));
	}

	@Test
	public void loginByMobileAndPassword() throws Exception {
		assertEquals("user.0005", loginCode("13899999999", "123456"));
		assertEquals("user.0006", loginCode("13800000001", "wrong1"));
		UserLoginResponse r = login("13800000001", "123456");
		assertEquals(1, r.getUid());
		assertEquals(101, r.getAid());
	}

	@Test
	public void tokenMissingForgedOrExpired() throws Exception {
		assertEquals("user.0032", code(cb -> api().getTasksOfRescuer(cb)));
		String token = login("13800000001", "123456").getToken();
		Constants.token = token.replace("___1___101___", "___2___102___");
		api().initDefault();
		assertEquals("user.0032", code(cb -> api().getDealerIdByRescuerId(cb)));
		Constants.token = token;
		api().initDefault();
		System.setProperty("backend.tokenLifetimeSeconds", "0");
		assertEquals("user.0007", code(cb -> api().getDealerIdByRescuerId(cb)));
	}

	private static GroupedTasks grouped() throws Exception {
		return ((RoadsideAssistanceServiceResponse) call(cb -> api().getTasksOfRescuer(cb))).getGroupedTasks();
	}

	@Test
	public void taskStateMachine() throws Exception {
		login("13800000001", "123456");
		GroupedTasks g = grouped();
		assertEquals(2, g.getStartedTasks().get(0).getId());
		assertEquals(1, g.getNewTasks().get(0).getId());
		long remaining = g.getDelayedTasks().get(0).getDelayRemainTimeInSeconds();
		assertTrue("" + remaining, remaining > 1700 && remaining <= 1800);
		assertEquals(1, g.getCanceledTaskCount());
		assertEquals(1, g.getFinishedTaskCount());

		assertNull(code(cb -> api().startTask(1, cb)));
		assertNull(code(cb -> api().delayTask(1, 10, "堵车", cb)));
		assertNull(code(cb -> api().startTask(3, cb)));
		g = grouped();
		assertEquals(1, g.getDelayedTasks().get(0).getId());
		assertEquals("堵车", g.getDelayedTasks().get(0).getDelayReason());
		assertTrue(g.getDelayedTasks().get(0).getDelayRemainTimeInSeconds() > 590);
		assertEquals(2, g.getStartedTasks().size());
		assertNull(code(cb -> api().cancelTask(1, "车主取消", cb)));
		assertNull(code(cb -> api().finishTask(2, "拖车", "拖至4S店", cb)));
		assertEquals("RA.0002", code(cb -> api().finishTask(1, "拖车", "", cb)));
		assertEquals("RA.0006", code(cb -> api().startTask(6, cb)));
		g = grouped();
		assertEquals(2, g.getCanceledTaskCount());
		assertEquals(2, g.getFinishedTaskCount());
	}

	@Test
	public void historyPages() throws Exception {
		login("13800000001", "123456");
		assertNull(code(cb -> api().cancelTask(1, "车主取消", cb)));
		RoadsideAssistanceServiceResponse page = call(cb -> api().getCanceledTasksByPage(1, cb));
		assertEquals(2, page.getTasks().size());
		assertEquals("车主取消", page.getTasks().get(0).getCancelReason());
		assertEquals(2, page.getTotalRecords());
		assertEquals(1, page.getPageCount());
		page = call(cb -> api().getFinishedTasksByPage(2, cb));
		assertEquals(2, page.getPageIndex());
		assertEquals(0, page.getTasks().size());
	}

	@Test
	public void dealer() throws Exception {
		login("13800000002", "654321");
		RoadsideAssistanceServiceResponse id = call(cb -> api().getDealerIdByRescuerId(cb));
		assertEquals(Long.valueOf(1002), id.getDealerId());
		DealerPojoResponse dealer = call(cb -> api().getDealerBydealerCode("1002", cb));
		assertEquals("北京海淀汽车服务站", dealer.getDealerPoJo().getDealerName());
		assertEquals("Dealer-Handler.0005", code(cb -> api().getDealerBydealerCode("9999", cb)));
	}

	@Test
	public void modifyPassword() throws Exception {
		login("13800000001", "123456");
		assertEquals("user.0006", code(cb -> api().modifyPasswordByToken("wrong1", "abcdef", cb)));
		assertEquals("user.0026", code(cb -> api().modifyPasswordByToken("123456", "abc", cb)));
		assertNull(code(cb -> api().modifyPasswordByToken("123456", "abcdef", cb)));
		assertEquals("user.0006", loginCode("13800000001", "123456"));
		login("13800000001", "abcdef");
	}

	/** The code from the "SMS" line that the server prints. */
	private static String requestCode(String mobile) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			UserResetPasswordResponse r = call(cb -> api().requestResetPasswordByMobile(mobile, cb));
			Constants.aID = r.getAid();
		} finally {
			System.setOut(console);
		}
		Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d{6})").matcher(sms.toString());
		assertTrue(sms.toString(), m.find());
		return m.group(1);
	}

	@Test
	public void resetPassword() throws Exception {
		assertEquals("user.0005", code(cb -> api().requestResetPasswordByMobile("13899999999", cb)));
		String code = requestCode("13800000002");
		assertEquals("user.0020", code(cb -> api().resetUserPassword("abcdef", cb)));
		String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
		assertEquals("user.0020", code(cb -> api().checkResetPasswordVerifyCode("13800000002", wrong, cb)));
		assertNull(code(cb -> api().checkResetPasswordVerifyCode("13800000002", code, cb)));
		assertEquals("user.0026", code(cb -> api().resetUserPassword("abc", cb)));
		assertNull(code(cb -> api().resetUserPassword("abcdef", cb)));
		login("13800000002", "abcdef");

		System.setProperty("backend.verifyCodeLifetimeSeconds", "0");
		String late = requestCode("13800000002");
		assertEquals("user.0025", code(cb -> api().checkResetPasswordVerifyCode("13800000002", late, cb)));
	}

	@Test
	public void version() throws Exception {
		AppVersionResponse r = call(cb -> api().checkVersion("ANDROID", cb));
		assertFalse(r.getVersion().getIsForceUpdate());
		assertTrue(r.getErrorMessage(), r.getErrorMessage().contains("修正"));
		assertNull(((AppVersionResponse) call(cb -> api().checkVersion("IOS", cb))).getVersion());
	}

	@Test
	public void bindAndLocation() throws Exception {
		BindPojo bind = new BindPojo();
		bind.setChannelId("channel-1");
		login("13800000002", "654321");
		assertEquals(BaseResponse.Status.SUCCEED, call(cb -> api().bindPush(bind, cb)).getStatus());
		LastLocationServiceResponse r = call(cb -> api().reportLocation(39.98, 116.35, cb));
		assertEquals(2, r.getLocation().getUid());
		assertEquals(116.35, r.getLocation().getLongitude(), 1e-9);
	}
}
