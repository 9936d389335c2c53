package mdm.plugin.util.db;

/**
 * 标记建表、删表等SQL由本类生成的数据库帮助类
 */
public interface SQL {
}
