package gr.belbefen.rabbitmq;

import java.util.UUID;

/**
 * An event the application publishes. RabbitClient sends getMessage() as UTF-8 bytes; a null
 * message id means no correlation id for the publish.
 */
public interface IntegrationEvent {
    UUID getMessageId();

    String getType();

    String getMessage();
}
