package com.elranex.android.rsa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elranex.android.rsa.R;
import com.elranex.android.rsa.view.CommonAssistanceItemView;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

import java.util.List;

/**
 * Rows of the task list: the in-progress tasks, then the delayed tasks with their remaining time,
 * then one canceled-count row and one finished-count row. The lists are the screen's own, so the
 * rows always match the positions its click handler reads from them.
 */
public class RSAAssistanceAdapter extends BaseAdapter {

	private Context mContext;
	private List<AssistanceTask> mUnderProgress;
	private List<AssistanceTask> mDelayed;
	private long mCanceledCount;
	private long mFinishedCount;

	public RSAAssistanceAdapter(Context context, List<AssistanceTask> underProgress, List<AssistanceTask> delayed) {
		mContext = context;
		mUnderProgress = underProgress;
		mDelayed = delayed;
	}

	/**
	 * This only stores the counts. The rows show them once the list redraws, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setCountData(long canceledCount, long finishedCount) {
		mCanceledCount = canceledCount;
		mFinishedCount = finishedCount;
	}

	/** No rows at all while there is nothing to show; the screen shows its no-data text then. */
	@Override
	public int getCount() {
		int tasks = mUnderProgress.size() + mDelayed.size();
		// Two count rows follow the tasks once anything is non-zero, even a zero count. E.g. 2 in
		// progress, 1 delayed → 5 rows; no tasks but 3 canceled → 2 rows.
		return tasks + mCanceledCount + mFinishedCount == 0 ? 0 : tasks + 2;
	}

	@Override
	public Object getItem(int position) {
		// In-progress tasks come first, then the delayed ones. The two count rows return null,
		// which getView relies on.
		if (position < mUnderProgress.size()) {
			return mUnderProgress.get(position);
		}
		position -= mUnderProgress.size();
		return position < mDelayed.size() ? mDelayed.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is of the row type this adapter builds.
		CommonAssistanceItemView row = convertView instanceof CommonAssistanceItemView
				? (CommonAssistanceItemView) convertView : new CommonAssistanceItemView(mContext, null);
		AssistanceTask task = (AssistanceTask) getItem(position);
		if (task != null) {
			String state;
			// E.g. 61 seconds left shows 2, 60 shows 1, and a negative remainder shows 0.
			if (task.getTaskStatus() == AssistanceTask.TaskStatus.DELAYED) {
				// Whole minutes left, rounded up; the screen's timer lowers the seconds each minute.
				state = "剩余" + Math.max(0, (task.getDelayRemainTimeInSeconds() + 59) / 60) + "分钟";
			} else {
				// STARTED gets the first text; any status other than DELAYED or STARTED gets the
				// other.
				state = task.getTaskStatus() == AssistanceTask.TaskStatus.STARTED ? "救援中" : "未开始";
			}
			row.getTitleTextView().setText(task.getRescueeName() + "  " + task.getLicensePlate());
			row.getContentTextView().setText(task.getLocation());
			row.getCallTextView().setText(state);
		} else {
			// The first row after the tasks is the canceled count, and the last row is the
			// finished count.
			boolean canceled = position == mUnderProgress.size() + mDelayed.size();
			row.getTitleTextView().setText(canceled ? R.string.rsa_assistance_cancelname_text : R.string.rsa_assistance_completename_text);
			row.getContentTextView().setText("");
			row.getCallTextView().setText(String.valueOf(canceled ? mCanceledCount : mFinishedCount));
		}
		return row;
	}
}
