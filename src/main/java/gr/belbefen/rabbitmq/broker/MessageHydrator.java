/*
 * Hook that adjusts each outgoing message using its event and optional context before sending.
 */
package gr.belbefen.rabbitmq.broker;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;

import org.springframework.amqp.core.Message;

public interface MessageHydrator {
    Message enrich(Message message, IntegrationEvent event, IntegrationEventContext eventContext);
}
