/*
 * Holds the statistics upload settings: the success code and response key, the server URL with a
 * built-in fallback, and the alarm timing in milliseconds.
 */
package plugin.statistics.constants;

import mdm.plugin.util.engine.PropertiesUtil;

/**
 * Description：统计广播配置项
 */

public interface Config {
    int SUCCESS_CODE = 200;
    String RETURN_CODE = "returnCode";

    /**
     * Evaluated once when the interface is loaded; an empty property value selects the built-in
     * URL.
     */
    String SERVER_URL = PropertiesUtil.readValue("statistics_server_url").length() > 0
            ? PropertiesUtil.readValue("statistics_server_url") : "http://203.0.113.10:8084/mdm/stat/app";

    /**
     * 5 * 1000L = 5000 ms.
     */
    long SEND_DELAY_TIME = 5 * 1000L;

    /**
     * 60 * 1000L = 60000 ms.
     */
    long SEND_PERIOD_TIME = 60 * 1000L;
}
