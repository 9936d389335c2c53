package plugin.bmap.pojo;

// WIP issue 10
public class MarkInfo {
}
