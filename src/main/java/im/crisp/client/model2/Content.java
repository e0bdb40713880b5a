package im.crisp.client.model2;

import java.io.Serializable;

/**
 * Crisp message content
 */
public interface Content extends Serializable {
}
