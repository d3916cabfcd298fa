/*
 * Publishes integration events to the configured exchange through a RabbitTemplate. The event's
 * message text becomes the UTF-8 body, and the MessageHydrator enriches the message just before it
 * is sent. The event's message ID, when present, travels as correlation data for publisher
 * confirms.
 */
package gr.belbefen.rabbitmq.broker;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;
import gr.belbefen.rabbitmq.RabbitProperties;
import gr.belbefen.tools.logging.LoggerService;

import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitClient implements MessageBrokerClient {
    private final LoggerService logger;
    private final MessageHydrator messageHydrator;
    private final RabbitProperties properties;
    private final RabbitTemplate template;

    public RabbitClient(MessageHydrator messageHydrator, RabbitProperties properties, RabbitTemplate template) {
        this.logger = new LoggerService(LoggerFactory.getLogger(RabbitClient.class));
        this.messageHydrator = messageHydrator;
        this.properties = properties;
        this.template = template;
    }

    /**
     * Sends without context, so the hydrator receives null for it.
     */
    public void send(IntegrationEvent event, String routingKey) {
        this.send(event, routingKey, null);
    }

    public void send(IntegrationEvent event, String routingKey, final IntegrationEventContext eventContext) {
        // Checked on each send; a null or blank exchange throws IllegalStateException before
        // anything is logged or sent.
        if (this.properties.getExchange() != null && !this.properties.getExchange().isBlank()) {
            CorrelationData correlationData = null;
            if (event.getMessageId() != null) {
                correlationData = new CorrelationData(event.getMessageId().toString());
            }

            this.logger.debug(String.format("Sending message [%s] for event [%s] using routing key %s", event.getMessageId(), event.getType(), routingKey));
            // The lambda is a post-processor that the template runs after converting the bytes, so
            // hydration sees the final Message; correlationData stays null when the event has no
            // message ID.
            this.template.convertAndSend(this.properties.getExchange(), routingKey, event.getMessage().getBytes(StandardCharsets.UTF_8), message -> this.messageHydrator.enrich(message, event, eventContext), correlationData);
        } else {
            throw new IllegalStateException("Exchange must be defined");
        }
    }
}
