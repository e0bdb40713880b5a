package im.crisp.client.model.content;

import java.io.Serializable;

/**
 * Crisp message content
 */
public interface Content extends Serializable {
}
