/*
 * Resolves an event type string to the IntegrationEvent subclass representing it.
 */
package gr.belbefen.rabbitmq.broker;

import gr.belbefen.rabbitmq.IntegrationEvent;

@FunctionalInterface
public interface EventClassMapper {
    Class<? extends IntegrationEvent> getEventClass(String eventType);
}
