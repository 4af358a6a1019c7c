/*
 * Extends the general schedule config with the settings for reprocessing rejected data: storage
 * name, alarm limit, priority, schedule mode and next run time. When reading JSON, Jackson skips
 * properties it does not know. When writing, it leaves out null fields, so a partly filled config
 * produces only the fields that are set.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.services.streams.ScheduleConfigDto;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReprocessingScheduleConfigDto extends ScheduleConfigDto{
    private String storageName;
    /**
     * Held as text rather than a number, and nothing here parses or range-checks it.
     */
    private String alarmLimit;
    private ReprocessingPriority priority;
    private ReprocessScheduleMode scheduleMode;
    /**
     * Not included in toString, so log output from toString does not show the next run time.
     */
    private Date nextSchedule;
    
    public ReprocessingScheduleConfigDto(){
        super();
    }
    
    public String getStorageName() {
        return storageName;
    }
    
    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }
    
    public String getAlarmLimit() {
        return alarmLimit;
    }
    
    public void setAlarmLimit(String alarmLimit) {
        this.alarmLimit = alarmLimit;
    }
    
    public ReprocessScheduleMode getScheduleMode() {
        return scheduleMode;
    }
    
    public void setScheduleMode(ReprocessScheduleMode scheduleMode) {
        this.scheduleMode = scheduleMode;
    }
    public ReprocessingPriority getPriority() {
        return priority;
    }

    public void setPriority(ReprocessingPriority priority) {
        this.priority = priority;
    }
    
    public Date getNextSchedule() {
        return nextSchedule;
    }

    public void setNextSchedule(Date nextSchedule) {
        this.nextSchedule = nextSchedule;
    }
    
    @Override
    public String toString() {
        StringBuilder builder=new StringBuilder();
            builder.append("[storageName=");
            builder.append(storageName);
            builder.append(", alarmLimit=");
            builder.append(alarmLimit);
            builder.append(", scheduleMode=");
            builder.append(scheduleMode);
            builder.append(", priority=");
            builder.append(priority);
            builder.append(", schedule=");
            // The inherited schedule fields are rendered by the parent's toString, so the parent
            // decides the format of this part.
            builder.append(super.toString());
            builder.append("]");
    return builder.toString();
    }
}
