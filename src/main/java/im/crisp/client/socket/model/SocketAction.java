package im.crisp.client.socket.model;

/**
 * Base for outbound payloads. It adds no fields beyond the event name.
 */
public abstract class SocketAction extends EventParser{

}
