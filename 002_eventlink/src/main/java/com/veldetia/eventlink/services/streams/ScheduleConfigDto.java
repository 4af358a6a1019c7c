/*
 * Describes a schedule: string expressions for minutes, hours and day of month, index lists for
 * week days and months, a retry count and wait, and an optional suspend window. The class is
 * shaped for the codehaus Jackson mapper, which uses its getters and setters and skips unknown
 * properties when reading. toString builds a readable summary and relies on formatWeekDays and
 * formatMonths to turn the indexes into short names.
 */
package com.veldetia.eventlink.services.streams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Class representing the schedule configuration
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleConfigDto {

    /**
     * Expression for the days of the month
     */
    private String dayOfMonthExpr;

    /**
     * Expression for the hours
     */
    private String hoursExpr;

    /**
     * Expression for the minutes
     */
    private String minutesExpr;

    /**
     * Selected days of the week 0-6
     */
    private List<Integer> weekDays;

    /**
     * Selected month ordinal 0-11
     */
    private List<Integer> months;

    /**
     * Number of retry attempts
     */
    private int retryAttempts;

    /**
     * Wait time between the retries in seconds
     */
    private int retryWaitTimeSec;

    /**
     * Suspend period
     */
    private SuspendConfig suspend;

    /**
     * Leaves the strings, lists and suspend null and both retry values 0.
     */
    public ScheduleConfigDto() {
    }

    /**
     * Constructor. Does not set the suspend config.
     */
    public ScheduleConfigDto(String minutesExpr, String hoursExpr, String dayOfMonthExpr,
            List<Integer> months, List<Integer> weekDays, int retryAttempts,
            int retryWaitTimeSec) {
        // The parameter order (minutes, hours, day of month) differs from the field order. The
        // lists are kept as passed, and suspend stays null.
        this.dayOfMonthExpr = dayOfMonthExpr;
        this.hoursExpr = hoursExpr;
        this.minutesExpr = minutesExpr;
        this.weekDays = weekDays;
        this.months = months;
        this.retryAttempts = retryAttempts;
        this.retryWaitTimeSec = retryWaitTimeSec;
    }

    public String getDayOfMonthExpr() {
        return dayOfMonthExpr;
    }

    public void setDayOfMonthExpr(String dayOfMonthExpr) {
        this.dayOfMonthExpr = dayOfMonthExpr;
    }

    public String getHoursExpr() {
        return hoursExpr;
    }

    public void setHoursExpr(String hoursExpr) {
        this.hoursExpr = hoursExpr;
    }

    public String getMinutesExpr() {
        return minutesExpr;
    }

    public void setMinutesExpr(String minutesExpr) {
        this.minutesExpr = minutesExpr;
    }

    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<Integer> selectedDays) {
        this.weekDays = selectedDays;
    }

    public List<Integer> getMonths() {
        return months;
    }

    public void setMonths(List<Integer> selectedMonths) {
        this.months = selectedMonths;
    }

    public int getRetryAttempts() {
        return retryAttempts;
    }

    public void setRetryAttempts(int retryAttempts) {
        this.retryAttempts = retryAttempts;
    }

    public int getRetryWaitTimeSec() {
        return retryWaitTimeSec;
    }

    public void setRetryWaitTimeSec(int retryWaitTimeSec) {
        this.retryWaitTimeSec = retryWaitTimeSec;
    }

    public SuspendConfig getSuspend() {
        return suspend;
    }

    public void setSuspend(SuspendConfig suspend) {
        this.suspend = suspend;
    }

    /**
     * Suspend window held as two dates. The formatter is marked JsonIgnore, so it is not
     * serialized, and only toString uses it, in dd/MM/yyyy form.
     */
    public static class SuspendConfig {
        @JsonIgnore
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        private Date from;
        private Date to;

        public SuspendConfig() {
            super();
        }

        public SuspendConfig(Date suspendFrom, Date suspendTo) {
            this.from = suspendFrom;
            this.to = suspendTo;
        }

        public Date getFrom() {
            return from;
        }

        public void setFrom(Date suspendFrom) {
            this.from = suspendFrom;
        }

        public Date getTo() {
            return to;
        }

        public void setTo(Date suspendTo) {
            this.to = suspendTo;
        }

        @Override
        public String toString() {
            // format throws NullPointerException on a null date, so both from and to must be set
            // before this is called, directly or through ScheduleConfigDto.toString.
            return "[from=" + dateFormat.format(from) + ", to=" + dateFormat.format(to) + "]";
        }
        
    }

    @Override
    public String toString() {
        // Null strings and lists are left out, while both retry values are always written. A ", "
        // always follows retryWaitTimeSec, so with no suspend the text ends in ", }". Example:
        // minutes "0", hours "6", weekDays [0,4], retries 3 and 60 gives "{hoursExpr=6,
        // minutesExpr=0, weekDays=[Mon, Fri], retryAttempts=3, retryWaitTimeSec=60, }".
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        
        if (dayOfMonthExpr != null) {
            builder.append("dayOfMonthExpr=");
            builder.append(dayOfMonthExpr);
            builder.append(", ");
        }
        
        if (hoursExpr != null) {
            builder.append("hoursExpr=");
            builder.append(hoursExpr);
            builder.append(", ");
        }
        
        if (minutesExpr != null) {
            builder.append("minutesExpr=");
            builder.append(minutesExpr);
            builder.append(", ");
        }
        
        if (weekDays != null) {
            builder.append("weekDays=");
            builder.append(formatWeekDays());
            builder.append(", ");
        }
        
        if (months != null) {
            builder.append("months=");
            builder.append(formatMonths());
            builder.append(", ");
        }
        
        builder.append("retryAttempts=");
        builder.append(retryAttempts);
        builder.append(", retryWaitTimeSec=");
        builder.append(retryWaitTimeSec);
        
        builder.append(", ");
        
        if (suspend != null) {
            builder.append("suspend=");
            builder.append(suspend);
        }
        
        builder.append("}");
        return builder.toString();
    }
    
    /**
     * Index 0 is Mon and 6 is Sun; any value outside 0-6 matches no case and is dropped. The
     * result can therefore be shorter than weekDays.
     */
    private List<String> formatWeekDays() {
        List<String> list = new ArrayList<String>();
        
        // Unboxing each Integer into an int throws NullPointerException on a null element.
        for (int day : weekDays) {
            switch (day) {
                case 0:
                    list.add("Mon");
                    break;
                case 1:
                    list.add("Tue");
                    break;
                case 2:
                    list.add("Wed");
                    break;
                case 3:
                    list.add("Thu");
                    break;
                case 4:
                    list.add("Fri");
                    break;
                case 5:
                    list.add("Sat");
                    break;
                case 6:
                    list.add("Sun");
                    break;
            }
        }
        
        return list;
    }
    
    /**
     * Index 0 is Jan and 11 is Dec; other values are dropped without notice.
     */
    private List<String> formatMonths() {
        List<String> list = new ArrayList<String>();
        
        for (int month : months) {
            switch (month) {
                case 0:
                    list.add("Jan");
                    break;
                case 1:
                    list.add("Feb");
                    break;
                case 2:
                    list.add("Mar");
                    break;
                case 3:
                    list.add("Apr");
                    break;
                case 4:
                    list.add("May");
                    break;
                case 5:
                    list.add("Jun");
                    break;
                case 6:
                    list.add("Jul");
                    break;
                case 7:
                    list.add("Aug");
                    break;
                case 8:
                    list.add("Sep");
                    break;
                case 9:
                    list.add("Oct");
                    break;
                case 10:
                    list.add("Nov");
                    break;
                case 11:
                    list.add("Dec");
                    break;
            }
        }
        
        return list;
    }
}
