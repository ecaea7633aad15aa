package com.elranex.android.rsa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elranex.android.rsa.utils.TimeUtils;
import com.elranex.android.rsa.view.CommonAssistanceItemView;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

import java.util.List;

/**
 * One row per canceled or finished task: who and which car, where, and when it ended.
 */
public class RSAFinishedAssistanceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<AssistanceTask> mTasks;

	/**
	 * The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
	 */
	public RSAFinishedAssistanceListAdapter(Context context, List<AssistanceTask> tasks) {
		mContext = context;
		mTasks = tasks;
	}

	@Override
	public int getCount() {
		return mTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonAssistanceItemView row = convertView instanceof CommonAssistanceItemView
				? (CommonAssistanceItemView) convertView : new CommonAssistanceItemView(mContext, null);
		AssistanceTask task = mTasks.get(position);
		row.getTitleTextView().setText(task.getRescueeName() + "  " + task.getLicensePlate());
		row.getContentTextView().setText(task.getLocation());
		// A canceled task shows its cancel time; any other status shows its finish time.
		row.getCallTextView().setText(TimeUtils.changeLongToString(
				task.getTaskStatus() == AssistanceTask.TaskStatus.CANCELED ? task.getCancelTime() : task.getFinishTime()));
		return row;
	}
}
