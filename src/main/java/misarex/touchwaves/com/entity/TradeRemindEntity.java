package misarex.touchwaves.com.entity;

/**
 * A trade reminder message: the same fields as a system notification.
 */
public class TradeRemindEntity extends SystemNotifyEntity {
}
