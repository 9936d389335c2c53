/*
 * Describes a device and app together with its list of usage sessions, with a Gson name set for
 * each field. IMEI and MDMVersion serialise as imei and mdmVersion, and the other fields keep
 * their own names. Every field carries Expose, so a Gson built to require Expose still includes
 * them all.
 */
package plugin.statistics.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Statistics implements Serializable {
    private static final long serialVersionUID = 1L;
    /** @param IMEI 设备串号*/
    @Expose
    @SerializedName("imei")
    public String IMEI;
    /** @param phoneModel 设备型号*/
    @Expose
    @SerializedName("phoneModel")
    public String phoneModel;
    /** @param platformType 平台类型*/
    @Expose
    @SerializedName("platformType")
    public String platformType;
    /** @param osVersion 操作系统版本号*/
    @Expose
    @SerializedName("osVersion")
    public String osVersion;
    /** @param appName APP名称*/
    @Expose
    @SerializedName("appName")
    public String appName;
    /** @param appVersion APP版本*/
    @Expose
    @SerializedName("appVersion")
    public String appVersion;
    /** @param MDMVersion MDM版本*/
    @Expose
    @SerializedName("mdmVersion")
    public String MDMVersion;

    /** @param usingTimes APP使用时间统计*/
    @Expose
    @SerializedName("usingTimes")
    public List<AppStartEnd> usingTimes;
}
