/*
 * Publishing contract: sends an event under a routing key, optionally with context for enriching
 * the message.
 */
package gr.belbefen.rabbitmq.broker;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;

public interface MessageBrokerClient {
    void send(IntegrationEvent event, String routingKey);

    void send(IntegrationEvent event, String routingKey, IntegrationEventContext eventContext);
}
