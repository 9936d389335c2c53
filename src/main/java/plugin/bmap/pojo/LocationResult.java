package plugin.bmap.pojo;

/**
 * 定位结果
 */
public class LocationResult {
    /** 纬度 */
    public Double latitude;
    /** 经度 */
    public Double longitude;
}
