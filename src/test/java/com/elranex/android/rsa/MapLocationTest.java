/*
 * Drives one rescuer session end to end under Robolectric. It logs in and lets the task list start
 * the location client, opens the started task's detail screen, and feeds a simulated GPS fix
 * through the shadow LocationManager. It then checks the map markers, the fix saved on the back
 * end's first rescuer, and the centres the point-change button moves the map to. A second login,
 * as a rescuer without a started task, checks that loading the list stops the location client and
 * clears the first fix kept on the application.
 */
package com.elranex.android.rsa;

import static com.elranex.android.rsa.BackendTestSupport.await;
import static com.elranex.android.rsa.BackendTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.elranex.android.rsa.activity.RSAAssistanceActivity;
import com.elranex.android.rsa.activity.RSAAssistanceInfoActivity;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rescuer's GPS fixes on a started task: both points on the detail map, the point-change
 * button's views, the report to the back end, and location stopped when no task is started.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

	@After
	public void tearDown() {
		BackendTestSupport.stopBackend();
	}

	/**
	 * Latitude and longitude are checked separately, each to within 1e-9 degrees.
	 */
	private static void assertCentre(double latitude, double longitude, MapStatus status) {
		assertEquals(latitude, status.target.latitude, 1e-9);
		assertEquals(longitude, status.target.longitude, 1e-9);
	}

	@Test
	public void fixOnAStartedTaskMarksBothPointsReportsItAndCyclesTheView() throws Exception {
		BackendServer server = BackendTestSupport.startBackend();
		RSAApplication app = RSAApplication.getInstance();
		login("13800000001", "123456");
		RSAAssistanceActivity list = Robolectric.buildActivity(RSAAssistanceActivity.class).setup().get();
		// Waits until the list's load has started the location client, so the simulated fix below
		// arrives while it runs.
		await(() -> app.mLocationClient.isStarted());

		ListView rows = list.findViewById(R.id.rsa_login_forgetpwd_lst);
		// The list holds more than one row once tasks are in; position 1 is the first task row,
		// which must be the started task.
		await(() -> rows.getCount() > 1);
		rows.performItemClick(null, 1, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		AssistanceTask task = (AssistanceTask) open.getSerializableExtra("assistance");
		assertEquals(AssistanceTask.TaskStatus.STARTED, task.getTaskStatus());
		RSAAssistanceInfoActivity detail = Robolectric.buildActivity(RSAAssistanceInfoActivity.class, open).setup().get();
		// mBaiduMap is a static field of the detail activity, read after setup so it belongs to
		// the screen just built.
		BaiduMap map = RSAAssistanceInfoActivity.mBaiduMap;

		// A fix about 1.1 km north of the car: both fit at zoom 15 (100 m at 19, doubled each level).
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 0.01 degree of latitude is about 1.1 km (a degree is about 111 km), with the longitude
		// unchanged.
		fix.setLatitude(task.getLatitude() + 0.01);
		fix.setLongitude(task.getLongitude());
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Two markers: the car's point and the rescuer's fix.
		await(() -> map.getMarkers().size() == 2);
		await(() -> server.data.rescuers.get(0).location != null);
		assertEquals(fix.getLatitude(), server.data.rescuers.get(0).location.getLatitude(), 1e-9);

		// Four clicks cycle three centres: the fix, then the car, then their midpoint at zoom 15
		// (0.01 / 2 = 0.005 north of the car), then the fix again.
		detail.findViewById(R.id.rsa_assistanceinfo_pointchange).performClick();
		assertCentre(fix.getLatitude(), fix.getLongitude(), map.getMapStatus());
		detail.findViewById(R.id.rsa_assistanceinfo_pointchange).performClick();
		assertCentre(task.getLatitude(), task.getLongitude(), map.getMapStatus());
		detail.findViewById(R.id.rsa_assistanceinfo_pointchange).performClick();
		assertCentre(task.getLatitude() + 0.005, task.getLongitude(), map.getMapStatus());
		assertEquals(15f, map.getMapStatus().zoom, 0);
		detail.findViewById(R.id.rsa_assistanceinfo_pointchange).performClick();
		assertCentre(fix.getLatitude(), fix.getLongitude(), map.getMapStatus());

		// Rescuer 2 has no started task: the list's load stops location and forgets the first fix.
		login("13800000002", "654321");
		// A new list screen under the second login runs the load that stops location.
		Robolectric.buildActivity(RSAAssistanceActivity.class).setup();
		await(() -> !app.mLocationClient.isStarted());
		assertNull(app.firstLocation);
	}
}
