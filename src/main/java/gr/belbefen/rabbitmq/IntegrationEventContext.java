package gr.belbefen.rabbitmq;

/**
 * Marker interface for event context.
 */
public interface IntegrationEventContext {
}
