package plugin.bmap.pojo;

/**
 * 地图标注信息，由页面以JSON传入，例：
 * {"id":"mark_1453869333207","longitude":116.404,"latitude":39.915,"title":"标题","msg":"描述","icon":1}
 */
public class MarkInfo {
	/** 标注ID，清除标注及点击回调时使用 */
	public String id;
	/** 经度 */
	public double longitude;
	/** 纬度 */
	public double latitude;
	/** 气泡标题 */
	public String title;
	/** 气泡描述 */
	public String msg;
	/** 标注图标：1、2为两种标注图，其他为默认标注图 */
	public int icon;
}
