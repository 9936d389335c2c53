/*
 * One usage session: start and end time strings as written by StatisticsPlugin in yyyy-MM-dd
 * HH:mm:ss form, exposed to Gson under the same names.
 */
package plugin.statistics.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description：开始和结束时间
 */

public class AppStartEnd implements Serializable {
    private static final long serialVersionUID = 1L;
    /** @param startTime 开始时间*/
    @Expose
    @SerializedName("startTime")
    public String startTime;
    /** @param endTime 结束时间*/
    @Expose
    @SerializedName("endTime")
    public String endTime;
}
