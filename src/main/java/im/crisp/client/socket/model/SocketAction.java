package im.crisp.client.socket.model;

/**
 * Base for outbound payloads. action names the socket event that carries it; like eventName it
 * never goes into the JSON body.
 */
public abstract class SocketAction extends EventParser{

    protected transient String action;

    public final String getAction() {
        return action;
    }
}
