package com.elranex.android.rsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.android.rsa.R;

/**
 * Pull-to-refresh list. Row 0 is the header that RSAListHeaderView inflates, hidden above the
 * list by a negative top padding; pulling down from the top shows it, and letting go once it is
 * fully shown calls OnRefreshListener.onRefresh and keeps it shown until onRefreshComplete.
 */
public class RSAFreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE is hidden, PULL partly shown, RELEASE fully shown (letting go refreshes), REFRESHING
	 * held shown.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** Finger distance per pixel of header shown, so the pull feels heavy. */
	private static final int RATIO = 2;

	private View mHeader;
	private TextView mTip;
	private int mHeaderHeight;
	private int mState = DONE;
	/** Where the pull began; below 0 while no pull is tracked. */
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public RSAFreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new RSAListHeaderView(context).getHeaderView();
		mTip = (TextView) mHeader.findViewById(R.id.rsa_assistance_header_tv);
		// measure(0, 0) means UNSPECIFIED both ways, so this is the header's natural height.
		mHeader.measure(0, 0);
		// At least 50dp to pull, even if the header measures smaller.
		mHeaderHeight = Math.max(mHeader.getMeasuredHeight(), (int) (50 * getResources().getDisplayMetrics().density));
		// Not selectable: a tap on it must not reach the item click listener as position 0.
		addHeaderView(mHeader, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the list is at its top.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts a pull once the list reaches the top.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// E.g. header 150 px: a 200 px drag gives -50 (PULL), and a 300 px drag gives 0
				// (RELEASE).
				int top = (int) (ev.getY() - mStartY) / RATIO - mHeaderHeight;
				if (top > -mHeaderHeight) {
					setState(top >= 0 ? RELEASE : PULL);
					setHeaderTop(top);
				} else if (mState != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL counts as UP, so a cancelled gesture in RELEASE still refreshes.
			if (mState == RELEASE) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL) {
				setState(DONE);
			}
			mStartY = -1;
			break;
		}
		// Every event still reaches ListView, so scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		if (state == DONE) {
			setHeaderTop(-mHeaderHeight);
		} else if (state == REFRESHING) {
			setHeaderTop(0);
		}
		mTip.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : getResources().getString(R.string.rsa_assistance_header_text));
	}

	private void setHeaderTop(int top) {
		// Only the top padding changes; the other sides keep their values.
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}
}
