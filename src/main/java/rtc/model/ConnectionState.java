/*
 * Six connection states, from Inited to Closed; the enum is marked deprecated.
 */
package rtc.model;

/**
 * 连接状态
 */
@Deprecated
public enum ConnectionState {
    Inited,
    Connecting,
    Failed,
    Disconnected,
    Connected,
    Closed,
}
