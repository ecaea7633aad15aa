package com.elranex.android.rsa;

import static com.elranex.android.rsa.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.activity.RSAAssistanceActivity;
import com.elranex.android.rsa.activity.RSAAssistanceCancelActivity;
import com.elranex.android.rsa.activity.RSAAssistanceInfoActivity;
import com.elranex.android.rsa.activity.RSAAssistanceLaterActivity;
import com.elranex.android.rsa.activity.RSAFinishAssistanceActivity;
import com.elranex.android.rsa.activity.RSAFinishedAssistanceListActivity;
import com.elranex.android.rsa.activity.RSALoginActivity;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.CommonAssistanceItemView;
import com.elranex.common.server.exception.error.IError;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask.TaskStatus;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;
import com.elranex.stub.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Task list, detail, start/delay/cancel/finish and history, as a rescuer uses them against the
 * back-end stand-in. Rescuer 1 has started task 2, new task 1, delayed task 3, cancelled 4, finished 5.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		System.clearProperty("backend.tokenLifetimeSeconds");
		BackendTestSupport.stopBackend();
	}

	@Test
	public void listShowsTasksInOrderWithCountsAndTapsOpenTheTaskOrHistory() throws Exception {
		RSAAssistanceActivity screen = list("13800000001", "123456");
		ListView list = screen.findViewById(R.id.rsa_login_forgetpwd_lst);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.rsa_assistance_nodata).getVisibility());
		assertEquals(6, list.getCount());
		assertRow(list, 1, "王芳", "救援中");
		assertRow(list, 2, "张伟", "未开始");
		assertRow(list, 3, "李娜", "剩余30分钟");
		assertRow(list, 4, "已取消救援", "1");
		assertRow(list, 5, "已完成救援", "1");

		Intent open = tap(list, 3);
		assertEquals(RSAAssistanceInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, ((AssistanceTask) open.getSerializableExtra("assistance")).getId());
		for (int type = 0; type < 2; type++) {
			Intent history = tap(list, 4 + type);
			assertEquals(RSAFinishedAssistanceListActivity.class.getName(), history.getComponent().getClassName());
			assertEquals(type, history.getIntExtra("assistancetype", -1));
			assertEquals("1", history.getStringExtra("totalmessage"));
		}
	}

	@Test
	public void listShowsNoDataTextWhenAllCountsAreZero() throws Exception {
		this.<Map<Long, AssistanceTask>>serverState("tasks").remove(6L);
		RSAAssistanceActivity screen = list("13800000002", "654321");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rsa_assistance_nodata).getVisibility());
		assertEquals(1, ((ListView) screen.findViewById(R.id.rsa_login_forgetpwd_lst)).getCount());
	}

	@Test
	public void pullingDownPastTheHeaderReloadsTheList() throws Exception {
		ListView list = list("13800000001", "123456").findViewById(R.id.rsa_login_forgetpwd_lst);
		long created = ((AssistanceTask) list.getItemAtPosition(2)).getId();
		call(cb -> RSAApplication.getInstance().assistanceAPI.cancelTask(created, "车主取消", cb));
		pull(list, 40);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(list, 2, "张伟", "未开始");
		pull(list, 400);
		assertRow(list, 0, "正在刷新...", "正在刷新...");
		await(() -> list.getCount() == 5);
		assertRow(list, 0, "下拉刷新", "下拉刷新");
		assertRow(list, 2, "李娜", "剩余30分钟");
		assertRow(list, 3, "已取消救援", "2");
	}

	@Test
	public void detailShowsTheRowsOfEachStatus() throws Exception {
		ListView list = list("13800000001", "123456").findViewById(R.id.rsa_login_forgetpwd_lst);
		Activity started = detail((AssistanceTask) list.getItemAtPosition(1));
		assertEquals(View.GONE, started.findViewById(R.id.rsa_assistanceinfo_controlbtn).getVisibility());
		assertEquals(View.VISIBLE, started.findViewById(R.id.rsa_common_quit_btn).getVisibility());

		Activity created = detail((AssistanceTask) list.getItemAtPosition(2));
		assertEquals(View.VISIBLE, created.findViewById(R.id.rsa_assistanceinfo_controlbtn).getVisibility());
		assertEquals(View.GONE, created.findViewById(R.id.rsa_assistanceinfo_completetime).getVisibility());
		assertEquals(View.GONE, created.findViewById(R.id.rsa_assistanceinfo_finishedstate).getVisibility());

		Activity delayed = detail((AssistanceTask) list.getItemAtPosition(3));
		assertEquals(View.VISIBLE, delayed.findViewById(R.id.rsa_assistanceinfo_controlbtn).getVisibility());
		assertEquals("开始时间", title(delayed, R.id.rsa_assistanceinfo_completetime));
		assertEquals("前一单尚未结束", content(delayed, R.id.rsa_assistanceinfo_finishedstate));

		Activity canceled = detail(history(false).get(0));
		assertEquals("取消原因", title(canceled, R.id.rsa_assistanceinfo_finishedstate));
		assertEquals("车主已自行修好", content(canceled, R.id.rsa_assistanceinfo_finishedstate));
		assertEquals(View.GONE, canceled.findViewById(R.id.rsa_map_model_rlt).getVisibility());

		Activity finished = detail(history(true).get(0));
		assertEquals("现场维修", content(finished, R.id.rsa_assistanceinfo_assistancetype));
		assertEquals("已评价", content(finished, R.id.rsa_assistanceinfo_evaluation));
		assertEquals("更换蓄电池", content(finished, R.id.rsa_assistanceinfo_finishedstate));
	}

	@Test
	public void callButtonDialsAnElevenDigitPhoneAndRefusesOthers() throws Exception {
		AssistanceTask task = task(1);
		item(detail(task), R.id.rsa_assistanceinfo_usettel).getCallTextView().performClick();
		Intent dial = lastStarted();
		assertEquals("android.intent.action.CALL tel:13911110001", dial.getAction() + " " + dial.getDataString());

		String[][] refused = { { "8523", "电话号码不正确" }, { "", "没有电话号码" } };
		for (String[] phone : refused) {
			task.setRescueePhone(phone[0]);
			item(detail(task), R.id.rsa_assistanceinfo_usettel).getCallTextView().performClick();
			assertNull(lastStarted());
			assertEquals(phone[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void startAsksForGpsThenConfirmsAndStartsTheTask() throws Exception {
		Activity detail = detail(task(1));
		setGps(false);
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getTitleTextView().performClick();
		assertEquals("GPS未开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		startFrom(detail, "救援开始");
		assertEquals(View.GONE, detail.findViewById(R.id.rsa_assistanceinfo_controlbtn).getVisibility());
		assertEquals("完成救援", ((TextView) detail.findViewById(R.id.rsa_common_quit_btn)).getText().toString());
		assertEquals(TaskStatus.STARTED, task(1).getTaskStatus());
	}

	@Test
	public void delayButtonsClampTheWaitAndTheRulesGuardTheDelay() throws Exception {
		Activity detail = detail(task(1));
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getContentTextView().performClick();
		Intent request = lastStarted();
		Activity later = Robolectric.buildActivity(RSAAssistanceLaterActivity.class, request).setup().get();
		int hour = R.id.rsa_assistancelater_hour_content_edt, minute = R.id.rsa_assistancelater_minute_content_edt;
		int reason = R.id.rsa_assistancelater_other_edt;
		// {hour, minute, button, hour after, minute after}
		Object[][] clicks = { { "23", "30", R.id.rsa_assistancelater_hour_add, "23", "30" },
				{ "0", "30", R.id.rsa_assistancelater_hour_sub, "0", "30" },
				{ "1", "5", R.id.rsa_assistancelater_hour_sub, "0", "10" },
				{ "2", "59", R.id.rsa_assistancelater_minute_add, "2", "59" },
				{ "0", "10", R.id.rsa_assistancelater_minute_sub, "0", "10" },
				{ "1", "0", R.id.rsa_assistancelater_minute_sub, "1", "0" } };
		for (Object[] c : clicks) {
			setText(later, hour, (String) c[0]);
			setText(later, minute, (String) c[1]);
			later.findViewById((Integer) c[2]).performClick();
			assertEquals(c[3] + ":" + c[4], text(later, hour) + ":" + text(later, minute));
		}
		ok(later, "等待时间不能少于10分钟", hour, "0", minute, "9", reason, "前一单未完");
		ok(later, "延迟原因不能为空", minute, "15", reason, " ");
		setText(later, hour, "1");
		setText(later, reason, "前一单未完");
		later.findViewById(R.id.rsa_common_quit_btn).performClick();
		await(later::isFinishing);

		AssistanceTask delayed = task(1);
		assertEquals(TaskStatus.DELAYED, delayed.getTaskStatus());
		assertEquals("前一单未完", delayed.getDelayReason());
		assertTrue(Math.abs(delayed.getDelayRemainTimeInSeconds() - 75 * 60) < 60);
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(later).getResultIntent());
		assertEquals("前一单未完", content(detail, R.id.rsa_assistanceinfo_finishedstate));
	}

	@Test
	public void cancelNeedsAReasonThenCancelsTheTask() throws Exception {
		Activity cancel = screen(RSAAssistanceCancelActivity.class, task(1));
		ok(cancel, "取消原因不能为空");
		ok(cancel, "取消救援成功", R.id.rsa_assistancecancel_cancelquestion_edt, "车主已离开");
		assertEquals(TaskStatus.CANCELED, ((AssistanceTask) shadowOf(cancel).getResultIntent()
				.getSerializableExtra("assistance")).getTaskStatus());
		assertEquals("车主已离开", task(1).getCancelReason());
	}

	@Test
	public void finishSendsEachHandleTypeAndNeedsTheOtherText() throws Exception {
		ok(screen(RSAFinishAssistanceActivity.class, task(2)), "救援完成", R.id.rsa_assistancelater_completecondition_edt, "搭电");

		// Tasks 1 and 3 are open: the app starts them as a rescuer would, then finishes them.
		startFrom(detail(task(1)), "救援开始");
		startFrom(detail(task(3)), "救援开始");
		Activity trailer = screen(RSAFinishAssistanceActivity.class, task(1));
		trailer.findViewById(R.id.rsa_finishassistance_trailer_rb).performClick();
		ok(trailer, "救援完成");

		Activity other = screen(RSAFinishAssistanceActivity.class, task(3));
		other.findViewById(R.id.rsa_finishassistance_other_rb).performClick();
		ok(other, "其它类型不能为空");
		ok(other, "救援完成", R.id.rsa_finishassistance_other_edt, "换胎");

		List<AssistanceTask> finished = history(true);
		assertEquals(4, finished.size());
		assertEquals("现场修复|搭电", finished.get(1).getHandleType() + "|" + finished.get(1).getFinishDescription());
		assertEquals("拖车救援", finished.get(0).getHandleType());
		assertEquals("换胎", finished.get(2).getHandleType());
	}

	@Test
	public void transferredOrClosedTasksShowTheirMessages() throws Exception {
		BackendTestSupport.login("13800000001", "123456");
		String moved = "该任务已被转移，请刷新任务列表", closed = "该任务已被呼叫人员取消或结束，请刷新任务列表";
		AssistanceTask other = new AssistanceTask();
		other.setId(6);
		other.setTaskStatus(TaskStatus.CREATED);
		startFrom(detail(other), moved);
		AssistanceTask stale = task(4);
		stale.setTaskStatus(TaskStatus.CREATED);
		startFrom(detail(stale), closed);

		ok(screen(RSAAssistanceCancelActivity.class, other), moved, R.id.rsa_assistancecancel_cancelquestion_edt, "重复");
		ok(screen(RSAAssistanceLaterActivity.class, stale), closed, R.id.rsa_assistancelater_other_edt, "堵车");
		ok(screen(RSAFinishAssistanceActivity.class, stale), closed);
	}

	@Test
	public void historyLoadsTwentyAPageWithLoadMoreAndOpensARow() throws Exception {
		Map<Long, AssistanceTask> tasks = serverState("tasks");
		Map<Long, Long> owners = serverState("taskOwners");
		for (long id = 100; id < 125; id++) {
			AssistanceTask t = new AssistanceTask();
			t.setId(id);
			t.setTaskStatus(TaskStatus.FINISHED);
			t.setRescueeName("客户" + id);
			tasks.put(id, t);
			owners.put(id, 2L);
		}
		ListView list = list("13800000002", "654321").findViewById(R.id.rsa_login_forgetpwd_lst);
		assertRow(list, 3, "已完成救援", "25");
		Activity history = Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class, tap(list, 3)).setup().get();
		ListView rows = history.findViewById(R.id.rsa_login_forgetpwd_tv);
		await(() -> rows.getAdapter() != null && rows.getCount() == 21);
		assertEquals(1, rows.getFooterViewsCount());
		rows.getAdapter().getView(20, null, rows).performClick();
		await(() -> rows.getCount() == 25);
		assertEquals(0, rows.getFooterViewsCount());
		assertRow(rows, 24, "客户124", "");

		rows.performItemClick(null, 24, 24);
		assertEquals(124, ((AssistanceTask) lastStarted().getSerializableExtra("assistance")).getId());
	}

	@Test
	public void anExpiredOrInvalidTokenReturnsToLogin() throws Exception {
		BackendTestSupport.login("13800000001", "123456");
		AssistanceTask task = task(1);
		System.setProperty("backend.tokenLifetimeSeconds", "0");
		ShadowToast.reset();
		Robolectric.buildActivity(RSAAssistanceActivity.class).setup();
		toLogin("登录过期，请重新登录");
		Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class, new Intent()
				.putExtra("assistancetype", 0).putExtra("totalmessage", "1")).setup();
		toLogin("登录过期，请重新登录");

		System.clearProperty("backend.tokenLifetimeSeconds");
		Constants.token = "not-a-token";
		RSAApplication.getInstance().assistanceAPI.initDefault();
		startFrom(detail(task), "认证无效，请重新登录");
		toLogin("认证无效，请重新登录");
		String invalid = "认证无效，请重新登录";
		ok(screen(RSAAssistanceLaterActivity.class, task), invalid, R.id.rsa_assistancelater_other_edt, "堵车");
		toLogin(invalid);
		ok(screen(RSAAssistanceCancelActivity.class, task), invalid, R.id.rsa_assistancecancel_cancelquestion_edt, "重复");
		toLogin(invalid);
		ok(screen(RSAFinishAssistanceActivity.class, task), invalid);
		toLogin(invalid);
	}

	// ---- helpers ----

	/** Runs one API call of the app and returns its answer. */
	private static RoadsideAssistanceServiceResponse call(Consumer<IResponseCallback<RoadsideAssistanceServiceResponse>> call)
			throws Exception {
		RoadsideAssistanceServiceResponse[] out = new RoadsideAssistanceServiceResponse[1];
		call.accept(new IResponseCallback<RoadsideAssistanceServiceResponse>() {
			public void onSuccess(RoadsideAssistanceServiceResponse r) { out[0] = r; }
			public void onFailure(int code, String message) { throw new AssertionError(message); }
			public void onError(IError error) { throw new AssertionError(error.getErrorCode()); }
		});
		await(() -> out[0] != null);
		return out[0];
	}

	/** Task id of rescuer 1 as the back end has it now (open or cancelled). */
	private static AssistanceTask task(long id) throws Exception {
		if (Constants.token.isEmpty()) {
			BackendTestSupport.login("13800000001", "123456");
		}
		GroupedTasks g = call(cb -> RSAApplication.getInstance().assistanceAPI.getTasksOfRescuer(cb)).getGroupedTasks();
		List<AssistanceTask> all = new ArrayList<AssistanceTask>(g.getStartedTasks());
		all.addAll(g.getNewTasks());
		all.addAll(g.getDelayedTasks());
		all.addAll(call(cb -> RSAApplication.getInstance().assistanceAPI.getCanceledTasksByPage(1, cb)).getTasks());
		return all.stream().filter(t -> t.getId() == id).findFirst().get();
	}

	private RSAAssistanceActivity list(String mobile, String password) throws Exception {
		BackendTestSupport.login(mobile, password);
		RSAAssistanceActivity screen = Robolectric.buildActivity(RSAAssistanceActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.rsa_login_forgetpwd_lst);
		View noData = screen.findViewById(R.id.rsa_assistance_nodata);
		await(() -> list.getCount() > 1 || noData.getVisibility() == View.VISIBLE);
		return screen;
	}

	/** Opens the cancelled or finished history from rescuer 1's list and returns its rows. */
	private List<AssistanceTask> history(boolean finished) throws Exception {
		ListView list = list("13800000001", "123456").findViewById(R.id.rsa_login_forgetpwd_lst);
		Activity history = Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class,
				tap(list, list.getCount() - (finished ? 1 : 2))).setup().get();
		ListView rows = history.findViewById(R.id.rsa_login_forgetpwd_tv);
		await(() -> rows.getAdapter() != null && rows.getCount() > 0);
		List<AssistanceTask> tasks = new ArrayList<AssistanceTask>();
		for (int i = 0; i < rows.getCount(); i++) {
			tasks.add((AssistanceTask) rows.getItemAtPosition(i));
		}
		return tasks;
	}

	private Intent tap(ListView list, int position) {
		lastStarted();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return lastStarted();
	}

	/** Empties the queue of started activities and returns the last of them. */
	private Intent lastStarted() {
		Intent last = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	private Activity detail(AssistanceTask task) {
		return screen(RSAAssistanceInfoActivity.class, task);
	}
	private Activity screen(Class<? extends Activity> type, AssistanceTask task) {
		lastStarted();
		return Robolectric.buildActivity(type, new Intent(app, type).putExtra("assistance", task)).setup().get();
	}

	/** Taps start now with GPS on, confirms, and waits for the toast. */
	private void startFrom(Activity detail, String toast) throws Exception {
		setGps(true);
		ShadowToast.reset();
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getTitleTextView().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即救援", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast(toast));
	}

	/** Fills the fields (id, text, ...), presses the screen's OK button and waits for the toast. */
	private static void ok(Activity screen, String toast, Object... fields) throws Exception {
		for (int i = 0; i < fields.length; i += 2) {
			setText(screen, (Integer) fields[i], (String) fields[i + 1]);
		}
		ShadowToast.reset();
		screen.findViewById(R.id.rsa_common_quit_btn).performClick();
		await(() -> ShadowToast.showedToast(toast));
	}

	/** Waits for the screen to open the login screen, with the toast that says why. */
	private void toLogin(String toast) throws Exception {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(RSALoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(ShadowToast.showedToast(toast));
		ShadowToast.reset();
	}

	private void setGps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Pulls the list down by dy pixels from its top and lets go. */
	private static void pull(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 10 + dy / 2f, 10 + dy, 10 + dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static void assertRow(ListView list, int position, String first, String last) {
		String texts = texts(list.getAdapter().getView(position, null, list), new StringBuilder()).toString();
		assertTrue(texts, texts.startsWith("|" + first) && texts.endsWith(last));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append('|').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static CommonAssistanceItemView item(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String title(Activity a, int id) {
		return item(a, id).getTitleTextView().getText().toString();
	}
	private static String content(Activity a, int id) {
		return item(a, id).getContentTextView().getText().toString();
	}
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@SuppressWarnings("unchecked")
	private <T> T serverState(String name) throws Exception {
		Field field = BackendServer.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(server);
	}
}
