/*
 * Extends BasePaginationResponse with three optional payloads: a GroupedTasks, a list of
 * AssistanceTask and a dealer id. All three are object types, so NON_NULL leaves out whichever is
 * unset, and one class can carry any of these answers. The three-argument constructor passes
 * totalRecords, pageSize and pageIndex to the superclass. The no-argument constructor sets
 * nothing.
 */
package com.elranex.roadside.assistance.pojo;

import com.elranex.common.server.pojo.BasePaginationResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the roadside-assistance service: a rescuer's grouped tasks, one page of tasks, or the
 * rescuer's dealer id.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RoadsideAssistanceServiceResponse extends BasePaginationResponse {

    private static final long serialVersionUID = -1045530683617409377L;

    private GroupedTasks groupedTasks;

    private List<AssistanceTask> tasks;

    /**
     * Boxed, so an unset id stays null and is omitted. A primitive long would always be written,
     * as 0.
     */
    private Long dealerId;

    public RoadsideAssistanceServiceResponse() {
    }

    public RoadsideAssistanceServiceResponse(long totalRecords, long pageSize, long pageIndex) {
        super(totalRecords, pageSize, pageIndex);
    }

    public GroupedTasks getGroupedTasks() {
        return groupedTasks;
    }

    public void setGroupedTasks(GroupedTasks groupedTasks) {
        this.groupedTasks = groupedTasks;
    }

    public List<AssistanceTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<AssistanceTask> tasks) {
        this.tasks = tasks;
    }

    public Long getDealerId() {
        return dealerId;
    }

    public void setDealerId(Long dealerId) {
        this.dealerId = dealerId;
    }

}
