/*
 * A bean for one assistance task in JSON. It holds the task id and TaskStatus, the rescuee's name
 * and phone, the vehicle, the car's address and coordinates, and the times and texts recorded for
 * a delay, cancellation or finish. GroupedTasks and RoadsideAssistanceServiceResponse hold lists
 * of it. The strings and the status are omitted while null, but every long and double field is
 * always written, as 0 when never set. A reader therefore cannot tell an unset time from 0 by
 * whether the field is present.
 */
package com.elranex.roadside.assistance.pojo.vo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One roadside-assistance task: the rescuee and the car, where it stands, and what became of the
 * task. Times are milliseconds since the epoch.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AssistanceTask implements Serializable {

    private static final long serialVersionUID = -8012273394612178012L;

    /**
     * Jackson writes taskStatus as one of these constant names. Renaming a constant changes the
     * value on the wire.
     */
    public enum TaskStatus {
        CREATED, STARTED, DELAYED, CANCELED, FINISHED
    }

    /**
     * A primitive long, so a task built without setId is sent with id 0.
     */
    private long id;
    private TaskStatus taskStatus;
    private String rescueeName;
    private String rescueePhone;
    private String vehicleModel;
    private String vehicleColor;
    private String licensePlate;
    /** Address of the car. */
    private String location;
    /** Position of the car. */
    private double latitude;
    private double longitude;
    private long createTime;
    /**
     * Keeps this spelling: Jackson takes the JSON name delayEndTim from the accessors, so a rename
     * changes the wire field.
     */
    private long delayEndTim;
    /**
     * Stored as given. Nothing in this class keeps it in step with delayEndTim, so a caller that
     * sets one must set the other.
     */
    private long delayRemainTimeInSeconds;
    private String delayReason;
    /**
     * Like finishTime, this is 0 until set and is still written under NON_NULL, so 0 shows up on
     * every task where it was never filled in.
     */
    private long cancelTime;
    private String cancelReason;
    private long finishTime;
    /**
     * A free-form string rather than an enum; no value is checked here.
     */
    private String handleType;
    private String finishDescription;
    /**
     * Omitted from the JSON while null.
     */
    private String evaluation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getRescueeName() {
        return rescueeName;
    }

    public void setRescueeName(String rescueeName) {
        this.rescueeName = rescueeName;
    }

    public String getRescueePhone() {
        return rescueePhone;
    }

    public void setRescueePhone(String rescueePhone) {
        this.rescueePhone = rescueePhone;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDelayEndTim() {
        return delayEndTim;
    }

    public void setDelayEndTim(long delayEndTim) {
        this.delayEndTim = delayEndTim;
    }

    public long getDelayRemainTimeInSeconds() {
        return delayRemainTimeInSeconds;
    }

    public void setDelayRemainTimeInSeconds(long delayRemainTimeInSeconds) {
        this.delayRemainTimeInSeconds = delayRemainTimeInSeconds;
    }

    public String getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(String delayReason) {
        this.delayReason = delayReason;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public String getFinishDescription() {
        return finishDescription;
    }

    public void setFinishDescription(String finishDescription) {
        this.finishDescription = finishDescription;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

}
