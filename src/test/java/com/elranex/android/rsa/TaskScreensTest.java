/*
 * Exercises the rescuer's task screens against a fresh BackendServer per test: list, detail,
 * start, delay, cancel, finish, history paging and token failures. Helpers log in and open the
 * list once loaded. They build screens with a task in the "assistance" extra, read views back as
 * "|"-joined texts, and act by pressing the OK button or confirming the start dialog, then waiting
 * on the main looper for an expected toast. Started activities are read from the application's
 * shadow queue, which lastStarted drains, so helpers clear it before acting. task() and history()
 * reload from the back end on each call, so they show its state at that moment.
 */
package com.elranex.android.rsa;

import static com.elranex.android.rsa.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask.TaskStatus;
import com.elranex.stub.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Task list, detail, start/delay/cancel/finish and history, as a rescuer uses them against the
 * back-end stand-in. Rescuer 1 has started task 2, new task 1, delayed task 3, cancelled 4, finished 5.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

	/**
	 * Mobile and password of the two rescuers the back end knows.
	 */
	private static final String[] RESCUER_1 = { "13800000001", "123456" }, RESCUER_2 = { "13800000002", "654321" };
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so the token lifetime set by one test is
		// cleared here before the next.
		System.clearProperty("backend.tokenLifetimeSeconds");
		BackendTestSupport.stopBackend();
	}

	@Test
	public void listShowsTasksInOrderWithCountsAndTapsOpenTheTaskOrHistory() throws Exception {
		RSAAssistanceActivity screen = list(RESCUER_1);
		ListView list = screen.findViewById(R.id.rsa_login_forgetpwd_lst);
		// The no-data text stays invisible because rescuer 1 has tasks.
		assertEquals(View.INVISIBLE, shown(screen, R.id.rsa_assistance_nodata));
		// Row 0 is the pull-down header; rows 1 to 3 are the open tasks (started, new, delayed),
		// and rows 4 and 5 carry the cancelled and finished counts, each 1.
		assertRow(list, 1, "王芳", "救援中");
		assertRow(list, 2, "张伟", "未开始");
		assertRow(list, 3, "李娜", "剩余30分钟");
		assertRow(list, 4, "已取消救援", "1");
		assertRow(list, 5, "已完成救援", "1");

		Intent open = tap(list, 3);
		assertEquals(RSAAssistanceInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, ((AssistanceTask) open.getSerializableExtra("assistance")).getId());
		// type 0 taps row 4 and type 1 taps row 5; each history opens with assistancetype 0 or 1
		// and count text "1".
		for (int type = 0; type < 2; type++) {
			Intent history = tap(list, 4 + type);
			assertEquals(RSAFinishedAssistanceListActivity.class.getName(), history.getComponent().getClassName());
			assertEquals(type + " 1", history.getIntExtra("assistancetype", -1) + " " + history.getStringExtra("totalmessage"));
		}

		// Leaving the screen stops the countdown of the delayed tasks.
		Timer countdown = ReflectionHelpers.getField(screen, "mTimer");
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
		assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void listShowsNoDataTextWhenAllCountsAreZero() throws Exception {
		// With task 6 removed, every count for rescuer 2 is zero and the list keeps a single row,
		// the header.
		server.tasks.remove(6L);
		RSAAssistanceActivity screen = list(RESCUER_2);
		assertEquals(View.VISIBLE, shown(screen, R.id.rsa_assistance_nodata));
		assertEquals(1, ((ListView) screen.findViewById(R.id.rsa_login_forgetpwd_lst)).getCount());
	}

	@Test
	public void pullingDownPastTheHeaderReloadsTheList() throws Exception {
		ListView list = list(RESCUER_1).findViewById(R.id.rsa_login_forgetpwd_lst);
		// Position 2 is the new task; it is cancelled on the back end while the list still shows
		// it.
		AssistanceTask created = (AssistanceTask) list.getItemAtPosition(2);
		ok(screen(RSAAssistanceCancelActivity.class, created), "取消救援成功", R.id.rsa_assistancecancel_cancelquestion_edt, "车主取消");
		// A 40-pixel pull is too short to reload: after 300 ms and an idle, row 2 still shows the
		// cancelled task.
		pull(list, 40);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(list, 2, "张伟", "未开始");
		// A 400-pixel pull passes the header, and row 0 switches to the refreshing text while the
		// reload runs.
		pull(list, 400);
		assertRow(list, 0, "正在刷新...", "");
		// While the reload is pending the emptied lists have reached the list view.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// After the reload, five rows remain (header, two open tasks, two counts), so the delayed
		// task moves up to row 2 and the cancelled count is 2.
		await(() -> list.getCount() == 5);
		assertRow(list, 0, "下拉刷新", "");
		assertRow(list, 2, "李娜", "剩余30分钟");
		assertRow(list, 3, "已取消救援", "2");
	}

	@Test
	public void detailShowsTheRowsOfEachStatus() throws Exception {
		ListView list = list(RESCUER_1).findViewById(R.id.rsa_login_forgetpwd_lst);
		// Positions 1, 2 and 3 hold the started, new and delayed tasks.
		Activity started = detail((AssistanceTask) list.getItemAtPosition(1));
		assertEquals(View.GONE, shown(started, R.id.rsa_assistanceinfo_controlbtn));
		assertEquals(View.VISIBLE, shown(started, R.id.rsa_common_quit_btn));

		Activity created = detail((AssistanceTask) list.getItemAtPosition(2));
		assertEquals(View.VISIBLE, shown(created, R.id.rsa_assistanceinfo_controlbtn));
		assertEquals(View.GONE, shown(created, R.id.rsa_assistanceinfo_completetime));
		assertEquals(View.GONE, shown(created, R.id.rsa_assistanceinfo_finishedstate));

		Activity delayed = detail((AssistanceTask) list.getItemAtPosition(3));
		assertEquals(View.VISIBLE, shown(delayed, R.id.rsa_assistanceinfo_controlbtn));
		assertItem(delayed, R.id.rsa_assistanceinfo_completetime, "开始时间|");
		assertItem(delayed, R.id.rsa_assistanceinfo_finishedstate, "延迟原因|前一单尚未结束");

		// The first row of the cancelled history; a cancelled task's detail hides the map panel.
		Activity canceled = detail(history(false).get(0));
		assertItem(canceled, R.id.rsa_assistanceinfo_finishedstate, "取消原因|车主已自行修好");
		assertEquals(View.GONE, shown(canceled, R.id.rsa_map_model_rlt));

		Activity finished = detail(history(true).get(0));
		assertItem(finished, R.id.rsa_assistanceinfo_assistancetype, "救援方式|现场维修");
		assertItem(finished, R.id.rsa_assistanceinfo_evaluation, "客户评价|已评价");
		assertItem(finished, R.id.rsa_assistanceinfo_finishedstate, "完成情况|更换蓄电池");
	}

	@Test
	public void callButtonDialsAnElevenDigitPhoneAndRefusesOthers() throws Exception {
		// Task 1 is the new task, so its detail shows the call and start controls.
		AssistanceTask task = task(1);
		item(detail(task), R.id.rsa_assistanceinfo_usettel).getCallTextView().performClick();
		Intent dial = lastStarted();
		// Expects a direct CALL intent with a tel: URI built from the customer's number.
		assertEquals("android.intent.action.CALL tel:13911110001", dial.getAction() + " " + dial.getDataString());

		// A four-digit number and an empty one each get their own toast and start no activity.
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
		// With GPS off, the start tap opens a dialog about GPS instead of the confirm dialog;
		// startFrom then turns GPS on and confirms.
		setGps(false);
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getTitleTextView().performClick();
		assertEquals("GPS未开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		startFrom(detail, "救援开始");
		assertEquals(View.GONE, shown(detail, R.id.rsa_assistanceinfo_controlbtn));
		assertEquals("完成救援", text(detail, R.id.rsa_common_quit_btn));
		// task(1) reloads from the back end, so the status shown was saved there, not only on this
		// screen.
		assertEquals(TaskStatus.STARTED, task(1).getTaskStatus());
	}

	@Test
	public void delayButtonsClampTheWaitAndTheRulesGuardTheDelay() throws Exception {
		Activity detail = detail(task(1));
		// The control's content text opens the delay screen; the request intent is kept so the
		// result can be delivered back later.
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getContentTextView().performClick();
		Intent request = lastStarted();
		Activity later = Robolectric.buildActivity(RSAAssistanceLaterActivity.class, request).setup().get();
		int hour = R.id.rsa_assistancelater_hour_content_edt, minute = R.id.rsa_assistancelater_minute_content_edt;
		int reason = R.id.rsa_assistancelater_other_edt, hourAdd = R.id.rsa_assistancelater_hour_add;
		int hourSub = R.id.rsa_assistancelater_hour_sub, minuteSub = R.id.rsa_assistancelater_minute_sub;
		// hour, minute, button -> hour, minute
		Object[][] clicks = { { "23", "30", hourAdd, "23", "30" }, { "0", "30", hourSub, "0", "30" },
				{ "1", "5", hourSub, "0", "10" }, { "2", "59", R.id.rsa_assistancelater_minute_add, "2", "59" },
				{ "0", "10", minuteSub, "0", "10" }, { "1", "0", minuteSub, "1", "0" } };
		// Each row sets hour and minute, taps one button and expects the fields after. 23 stays 23
		// on hour add, and 0 stays 0 on hour sub. 1:05 minus an hour would be 0:05, so it becomes
		// 0:10. 2:59 stays on minute add, 0:10 stays on minute sub, and 1:00 stays on minute sub.
		for (Object[] c : clicks) {
			setText(later, hour, (String) c[0]);
			setText(later, minute, (String) c[1]);
			later.findViewById((Integer) c[2]).performClick();
			assertEquals(c[3] + ":" + c[4], text(later, hour) + ":" + text(later, minute));
		}
		// 0 hours and 9 minutes is refused, then 15 minutes with a blank reason is refused; each
		// refusal is seen only through its toast.
		ok(later, "等待时间不能少于10分钟", hour, "0", minute, "9", reason, "前一单未完");
		ok(later, "延迟原因不能为空", minute, "15", reason, " ");
		// The minute field still holds 15 from the previous step, so the wait is 1 h 15 min = 75
		// minutes, checked below against the back end's remaining seconds to within a minute.
		setText(later, hour, "1");
		setText(later, reason, "前一单未完");
		later.findViewById(R.id.rsa_common_quit_btn).performClick();
		await(later::isFinishing);

		AssistanceTask delayed = task(1);
		assertEquals(TaskStatus.DELAYED + "前一单未完", delayed.getTaskStatus() + delayed.getDelayReason());
		assertTrue(Math.abs(delayed.getDelayRemainTimeInSeconds() - 75 * 60) < 60);
		// Passes the delay screen's result to the detail screen, which must then show the new
		// delay reason.
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(later).getResultIntent());
		assertItem(detail, R.id.rsa_assistanceinfo_finishedstate, "延迟原因|前一单未完");
	}

	@Test
	public void cancelNeedsAReasonThenCancelsTheTask() throws Exception {
		Activity cancel = screen(RSAAssistanceCancelActivity.class, task(1));
		// No fields given: OK is pressed with an empty reason.
		ok(cancel, "取消原因不能为空");
		ok(cancel, "取消救援成功", R.id.rsa_assistancecancel_cancelquestion_edt, "车主已离开");
		assertEquals(TaskStatus.CANCELED,
				((AssistanceTask) shadowOf(cancel).getResultIntent().getSerializableExtra("assistance")).getTaskStatus());
		assertEquals("车主已离开", task(1).getCancelReason());
	}

	@Test
	public void finishSendsEachHandleTypeAndNeedsTheOtherText() throws Exception {
		// Task 2 is already started, so it can be finished straight away with a description.
		ok(screen(RSAFinishAssistanceActivity.class, task(2)), "救援完成", R.id.rsa_assistancelater_completecondition_edt, "搭电");
		// Tasks 1 and 3 are open: the rescuer starts them, then finishes them.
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
		// Four finished tasks: the one rescuer 1 had before, plus the three finished here. The
		// handle type of an "other" finish is the text typed for it.
		assertEquals(4, finished.size());
		assertEquals("拖车救援", finished.get(0).getHandleType());
		assertEquals("现场修复|搭电", finished.get(1).getHandleType() + "|" + finished.get(1).getFinishDescription());
		assertEquals("换胎", finished.get(2).getHandleType());
	}

	@Test
	public void transferredOrClosedTasksShowTheirMessages() throws Exception {
		String moved = "该任务已被转移，请刷新任务列表", closed = "该任务已被呼叫人员取消或结束，请刷新任务列表";
		// Task 4 is cancelled on the back end; setting its local copy to CREATED makes the detail
		// screen offer start for it.
		AssistanceTask stale = task(4);
		stale.setTaskStatus(TaskStatus.CREATED);
		AssistanceTask other = new AssistanceTask();
		// Task 6 is not rescuer 1's, so each action on it gets the moved message, while each on
		// task 4 gets the closed one.
		other.setId(6);
		other.setTaskStatus(TaskStatus.CREATED);
		startFrom(detail(other), moved);
		startFrom(detail(stale), closed);
		ok(screen(RSAAssistanceCancelActivity.class, other), moved, R.id.rsa_assistancecancel_cancelquestion_edt, "重复");
		ok(screen(RSAAssistanceLaterActivity.class, stale), closed, R.id.rsa_assistancelater_other_edt, "堵车");
		ok(screen(RSAFinishAssistanceActivity.class, stale), closed);
	}

	@Test
	public void historyLoadsTwentyAPageWithLoadMoreAndOpensARow() throws Exception {
		// Adds 25 finished tasks, ids 100 to 124, owned by rescuer 2, whose finished count becomes
		// 25.
		for (long id = 100; id < 125; id++) {
			AssistanceTask t = new AssistanceTask();
			t.setId(id);
			t.setTaskStatus(TaskStatus.FINISHED);
			t.setRescueeName("客户" + id);
			server.tasks.put(id, t);
			server.taskOwners.put(id, 2L);
		}
		ListView list = list(RESCUER_2).findViewById(R.id.rsa_login_forgetpwd_lst);
		assertRow(list, 3, "已完成救援", "25");
		Activity history = Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class, tap(list, 3)).setup().get();
		ListView rows = history.findViewById(R.id.rsa_login_forgetpwd_tv);
		// The first page is 20 tasks plus a load-more footer, 21 rows.
		await(() -> rows.getAdapter() != null && rows.getCount() == 21);
		assertEquals(1, rows.getFooterViewsCount());
		// Clicking the footer at position 20 asks for the next page.
		rows.getAdapter().getView(20, null, rows).performClick();
		// Scrolling to the bottom while that page is on its way asks for nothing more.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
		// First visible 13 plus 8 visible reaches the 21 total, which is the bottom, while the
		// page is still loading; after a further wait the count stays 25 and the footer is gone.
		scroll.onScroll(rows, 13, 8, 21);
		scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> rows.getCount() == 25);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, rows.getCount());
		assertEquals(0, rows.getFooterViewsCount());
		assertRow(rows, 24, "客户124", "");

		// Row 24 is the last task added, id 124.
		rows.performItemClick(null, 24, 24);
		assertEquals(124, ((AssistanceTask) lastStarted().getSerializableExtra("assistance")).getId());
	}

	@Test
	public void anExpiredOrInvalidTokenReturnsToLogin() throws Exception {
		AssistanceTask task = task(1);
		String expired = "登录过期，请重新登录", invalid = "认证无效，请重新登录";
		// A lifetime of 0 seconds makes the login's token expire at once, so both the list and the
		// history go back to login.
		System.setProperty("backend.tokenLifetimeSeconds", "0");
		Robolectric.buildActivity(RSAAssistanceActivity.class).setup();
		toLogin(expired);
		Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class,
				new Intent().putExtra("assistancetype", 0).putExtra("totalmessage", "1")).setup();
		toLogin(expired);

		System.clearProperty("backend.tokenLifetimeSeconds");
		// A token the back end does not accept, after which each of the four task actions must
		// give the invalid-token text and open login.
		Constants.token = "not-a-token";
		RSAApplication.getInstance().assistanceAPI.initDefault();
		startFrom(detail(task), invalid);
		toLogin(invalid);
		ok(screen(RSAAssistanceLaterActivity.class, task), invalid, R.id.rsa_assistancelater_other_edt, "堵车");
		toLogin(invalid);
		ok(screen(RSAAssistanceCancelActivity.class, task), invalid, R.id.rsa_assistancecancel_cancelquestion_edt, "重复");
		toLogin(invalid);
		ok(screen(RSAFinishAssistanceActivity.class, task), invalid);
		toLogin(invalid);
	}

	/** Task id of rescuer 1 as the screens show it now: open on the list, or cancelled. */
	private AssistanceTask task(long id) throws Exception {
		ListView list = list(RESCUER_1).findViewById(R.id.rsa_login_forgetpwd_lst);
		List<AssistanceTask> all = history(false);
		// Skips row 0, the header, and the last two rows, the counts.
		for (int i = 1; i < list.getCount() - 2; i++) {
			all.add((AssistanceTask) list.getItemAtPosition(i));
		}
		// get() throws NoSuchElementException when the id is neither open nor cancelled, such as a
		// finished task.
		return all.stream().filter(t -> t.getId() == id).findFirst().get();
	}

	/** Logs in and opens the task list once it has loaded. */
	private RSAAssistanceActivity list(String[] rescuer) throws Exception {
		BackendTestSupport.login(rescuer[0], rescuer[1]);
		RSAAssistanceActivity screen = Robolectric.buildActivity(RSAAssistanceActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.rsa_login_forgetpwd_lst);
		View noData = screen.findViewById(R.id.rsa_assistance_nodata);
		// Waits for either task rows or the no-data text, so a rescuer with nothing loads too.
		await(() -> list.getCount() > 1 || noData.getVisibility() == View.VISIBLE);
		return screen;
	}

	/** Opens the cancelled or finished history from rescuer 1's list and returns its rows. */
	private List<AssistanceTask> history(boolean finished) throws Exception {
		ListView list = list(RESCUER_1).findViewById(R.id.rsa_login_forgetpwd_lst);
		Activity history = Robolectric.buildActivity(RSAFinishedAssistanceListActivity.class,
				tap(list, list.getCount() - (finished ? 1 : 2))).setup().get();
		ListView rows = history.findViewById(R.id.rsa_login_forgetpwd_tv);
		// The history sets its adapter once its page arrives, so both the adapter and a row are
		// awaited.
		await(() -> rows.getAdapter() != null && rows.getCount() > 0);
		List<AssistanceTask> tasks = new ArrayList<AssistanceTask>();
		for (int i = 0; i < rows.getCount(); i++) {
			tasks.add((AssistanceTask) rows.getItemAtPosition(i));
		}
		return tasks;
	}

	private Intent tap(ListView list, int position) {
		// Drains earlier intents so that the one returned comes from this tap.
		lastStarted();
		// The row view is built and passed as the clicked view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return lastStarted();
	}

	/** The last activity started since the previous look. */
	private Intent lastStarted() {
		Intent last = null;
		// Each getNextStartedActivity call removes one intent; the loop empties the queue and
		// returns null when nothing was started.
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
		// Builds an explicit intent for the screen with the task in the "assistance" extra.
		return Robolectric.buildActivity(type, new Intent(app, type).putExtra("assistance", task)).setup().get();
	}

	/** Taps start now with GPS on, confirms, and waits for the toast. */
	private void startFrom(Activity detail, String toast) throws Exception {
		setGps(true);
		// Reset first, so showedToast sees only toasts caused by this start.
		ShadowToast.reset();
		item(detail, R.id.rsa_assistanceinfo_controlbtn).getTitleTextView().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即救援", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the toast rather than a status, since failure texts arrive the same way.
		await(() -> ShadowToast.showedToast(toast));
	}

	/** Fills the fields (id, text, ...), presses the screen's OK button and waits for the toast. */
	private static void ok(Activity screen, String toast, Object... fields) throws Exception {
		// fields alternates view id and text; an odd count would index past the end.
		for (int i = 0; i < fields.length; i += 2) {
			setText(screen, (Integer) fields[i], (String) fields[i + 1]);
		}
		// Cleared after filling, so only the toast from this press counts.
		ShadowToast.reset();
		screen.findViewById(R.id.rsa_common_quit_btn).performClick();
		await(() -> ShadowToast.showedToast(toast));
	}

	/** Waits for the screen to open the login screen, with the toast that says why. */
	private void toLogin(String toast) throws Exception {
		Intent[] next = new Intent[1];
		// Polls until the screen starts an activity, which must be the login screen.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(RSALoginActivity.class.getName(), next[0].getComponent().getClassName());
		// The toast is checked, then cleared for the next toLogin.
		assertTrue(ShadowToast.showedToast(toast));
		ShadowToast.reset();
	}

	private void setGps(boolean on) {
		// Turns the GPS provider on or off in the shadow LocationManager, which the start button
		// checks.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Pulls the list down by dy pixels from near its top and lets go. */
	private static void pull(ListView list, int dy) {
		// Four events 20 ms apart at x 50: the y values are 10, 10 + dy / 2, 10 + dy and 10 + dy
		// (integer division); for dy 40 they are 10, 30, 50, 50.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 50, 10 + dy * Math.min(i, 2) / 2, 0));
		}
	}

	/** Row texts joined as "|title|content|call" start with first and end with last. */
	private static void assertRow(ListView list, int position, String first, String last) {
		// The joined texts are the failure message, so a mismatch shows the whole row.
		String texts = texts(list.getAdapter().getView(position, null, list), new StringBuilder()).toString();
		assertTrue(texts, texts.startsWith("|" + first) && texts.endsWith(last));
	}

	private static void assertItem(Activity a, int id, String start) {
		String texts = texts(a.findViewById(id), new StringBuilder()).toString();
		assertTrue(texts, texts.startsWith("|" + start));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// TextViews, buttons included, add their text; hidden views are not skipped.
		if (view instanceof TextView) {
			out.append('|').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}
	/**
	 * The generic findViewById casts to the item view, so a view of another type throws
	 * ClassCastException here.
	 */
	private static CommonAssistanceItemView item(Activity a, int id) {
		return a.findViewById(id);
	}
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
