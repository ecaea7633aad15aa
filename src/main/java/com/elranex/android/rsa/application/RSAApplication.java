package com.elranex.android.rsa.application;

import android.app.Application;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.activity.RSAAssistanceInfoActivity;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.common.location.pojo.LastLocationServiceResponse;
import com.elranex.common.server.exception.error.IError;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

/**
 * The app's process-wide state: the API client, the rescuer's location client and the two points
 * (rescuer and car) that the task detail's map shows.
 */
public class RSAApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static RSAApplication instance;

	public AssistanceAPI assistanceAPI;

	public LocationClient mLocationClient;

	/**
	 * The first fix; null until one comes, and again after the task list stops location.
	 */
	public BDLocation firstLocation;

	private AssistanceTask mAssistance;
	private LatLng mAssistancePoint;
	private LatLng mCarPoint;
	private Marker mAssistanceMarker;
	private Marker mCarMarker;

	public static RSAApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		assistanceAPI = new AssistanceAPI();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only the first fix is stored. Every fix moves the rescuer marker and is
				// reported.
				if (firstLocation == null) {
					setFirstLocation(location);
				}
				addAssistancePersionPoint(location);
				// A successful report is ignored, and a failed one is only logged.
				assistanceAPI.reportLocation(location.getLatitude(), location.getLongitude(),
						new IResponseCallback<LastLocationServiceResponse>() {
							@Override
							public void onSuccess(LastLocationServiceResponse response) {
							}

							@Override
							public void onFailure(int errorNum, String error) {
								LogUtils.LogError(RSAApplication.this, error);
							}

							@Override
							public void onError(IError error) {
								LogUtils.LogError(RSAApplication.this, error.getErrorMessage());
							}
						});
			}
		});
	}

	public void setFirstLocation(BDLocation location) {
		firstLocation = location;
	}

	public void setAssistance(AssistanceTask assistance) {
		mAssistance = assistance;
	}

	/**
	 * Puts the rescuer's marker at the given fix; a null fix leaves it as it was.
	 */
	public void addAssistancePersionPoint(BDLocation location) {
		if (location != null) {
			mAssistancePoint = new LatLng(location.getLatitude(), location.getLongitude());
			mAssistanceMarker = drawMarker(mAssistanceMarker, mAssistancePoint, "救援人员");
		}
	}

	/**
	 * Puts the car's marker at the open task's position.
	 */
	public void addUserPoint() {
		// Needs setAssistance with a non-null task first, or this throws NullPointerException.
		mCarPoint = new LatLng(mAssistance.getLatitude(), mAssistance.getLongitude());
		mCarMarker = drawMarker(mCarMarker, mCarPoint, "车辆");
	}

	/**
	 * Draws the marker on the detail screen's map when one is up (finished and cancelled tasks
	 * show none); the previous marker is taken off.
	 */
	private Marker drawMarker(Marker old, LatLng point, String title) {
		// The old marker is removed even when no map is up. The next call then has nothing to
		// remove.
		if (old != null) {
			old.remove();
		}
		BaiduMap map = RSAAssistanceInfoActivity.mBaiduMap;
		return map == null ? null : (Marker) map.addOverlay(new MarkerOptions().position(point).title(title));
	}

	public LatLng getmAssistancePoint() {
		return mAssistancePoint;
	}

	public LatLng getmCarPoint() {
		return mCarPoint;
	}

	/**
	 * The midpoint of the rescuer and the car; the car alone while there is no fix.
	 */
	public LatLng gpsmid() {
		// Also needs addUserPoint to have run. E.g. (30, 120) and (32, 122) give (31, 121).
		if (mAssistancePoint == null) {
			return mCarPoint;
		}
		return new LatLng((mAssistancePoint.latitude + mCarPoint.latitude) / 2,
				(mAssistancePoint.longitude + mCarPoint.longitude) / 2);
	}

	/**
	 * The largest zoom level (19 down to 3) whose view is wide enough for both points: at level 19
	 * the map shows about 100 metres, and each level lower doubles that.
	 */
	public float getZoomNumber() {
		if (mAssistancePoint == null) {
			// 16 is used while there is no fix.
			return 16;
		}
		float[] distance = new float[1];
		Location.distanceBetween(mAssistancePoint.latitude, mAssistancePoint.longitude, mCarPoint.latitude,
				mCarPoint.longitude, distance);
		int zoom = 19;
		// distance[0] is in metres. E.g. 250 m: 19 → 18 (250 > 100), 18 → 17 (250 > 200), and it
		// stops at 17 (250 ≤ 400).
		while (zoom > 3 && distance[0] > 100 * Math.pow(2, 19 - zoom)) {
			zoom--;
		}
		return zoom;
	}
}
