/*
 * Holds a rescuer's tasks split into three lists, named started, new and delayed, alongside two
 * counts. The lists are of AssistanceTask. Each list left null is dropped from the JSON. The
 * counts are primitives, so they are always written, as 0 when unset.
 * RoadsideAssistanceServiceResponse carries one of these as its groupedTasks payload.
 */
package com.elranex.roadside.assistance.pojo.vo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A rescuer's open tasks by state, with the counts of the cancelled and finished ones.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GroupedTasks implements Serializable {

    private static final long serialVersionUID = 6203944315226405763L;

    private List<AssistanceTask> startedTasks;

    private List<AssistanceTask> newTasks;

    private List<AssistanceTask> delayedTasks;

    /**
     * Only counts are kept for cancelled and finished tasks, not the tasks themselves, so a client
     * cannot list them from this object.
     */
    private long canceledTaskCount;

    private long finishedTaskCount;

    public List<AssistanceTask> getStartedTasks() {
        return startedTasks;
    }

    public void setStartedTasks(List<AssistanceTask> startedTasks) {
        this.startedTasks = startedTasks;
    }

    public List<AssistanceTask> getNewTasks() {
        return newTasks;
    }

    public void setNewTasks(List<AssistanceTask> newTasks) {
        this.newTasks = newTasks;
    }

    public List<AssistanceTask> getDelayedTasks() {
        return delayedTasks;
    }

    public void setDelayedTasks(List<AssistanceTask> delayedTasks) {
        this.delayedTasks = delayedTasks;
    }

    public long getCanceledTaskCount() {
        return canceledTaskCount;
    }

    public void setCanceledTaskCount(long canceledTaskCount) {
        this.canceledTaskCount = canceledTaskCount;
    }

    public long getFinishedTaskCount() {
        return finishedTaskCount;
    }

    public void setFinishedTaskCount(long finishedTaskCount) {
        this.finishedTaskCount = finishedTaskCount;
    }

}
