/*
 * Action strings that link the alarm broadcast to StatisticsReceiver and then to the statistics
 * service.
 */
package plugin.statistics.constants;

public interface IntentAction {
    String RECEIVER_STATISTICS = "com.dalretra.mdm.action.receiver.statistics";
    String SERVICE_STATISTICS = "com.dalretra.mdm.action.service.statistics";
}
