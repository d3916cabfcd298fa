/*
 * Wires the RabbitMQ publishing and listening beans from RabbitProperties. The publishing side
 * (RabbitClient over a RabbitTemplate, plus the queue and topic exchange) is built whenever this
 * configuration is active. The listening side, guarded by queue.rabbitmq.listenerEnabled, binds
 * the queue to the exchange under each key from InboxBindings. It then routes messages from a
 * listener container through DefaultMessageListenerAdapter into InboxMessageConsumer, which hands
 * them to the application's InboxCreator.
 */
package gr.belbefen.rabbitmq.autoconfigure;

import gr.belbefen.rabbitmq.RabbitProperties;
import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.rabbitmq.broker.MessageHydrator;
import gr.belbefen.rabbitmq.broker.RabbitClient;
import gr.belbefen.rabbitmq.consumer.DefaultMessageListenerAdapter;
import gr.belbefen.rabbitmq.consumer.InboxBindings;
import gr.belbefen.rabbitmq.consumer.InboxCreator;
import gr.belbefen.rabbitmq.consumer.InboxMessageConsumer;
import gr.belbefen.rabbitmq.consumer.MessageConsumer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@EnableConfigurationProperties(RabbitProperties.class)
@ConditionalOnProperty(prefix = "queue.rabbitmq", name = {"enable"})
public class RabbitAutoConfiguration {
    private final RabbitProperties rabbitProperties;

    @Autowired
    public RabbitAutoConfiguration(RabbitProperties rabbitProperties) {
        this.rabbitProperties = rabbitProperties;
    }

    // The MessageHydrator must come from the application; RabbitClient uses it to decorate every
    // outgoing message.
    @Bean(name = {"rabbitClient"})
    public MessageBrokerClient rabbitClient(MessageHydrator messageHydrator, RabbitTemplate template) {
        return new RabbitClient(messageHydrator, this.rabbitProperties, template);
    }

    // Built only if no other RabbitTemplate bean exists. Correlated publisher confirms are
    // switched on at the connection factory, so the CorrelationData that RabbitClient attaches
    // (the event's message ID) comes back with the broker's confirm.
    @ConditionalOnMissingBean
    @Bean(name = {"amqpTemplate"})
    public RabbitTemplate amqpTemplate(CachingConnectionFactory connectionFactory) {
        connectionFactory.setPublisherConfirmType(CachingConnectionFactory.ConfirmType.CORRELATED);
        return new RabbitTemplate(connectionFactory);
    }

    // Declared durable with a fixed flag, independent of the durable property used for the
    // exchange.
    @Bean(name = {"queue"})
    public Queue queue() {
        return new Queue(this.rabbitProperties.getQueue(), true);
    }

    @Bean(name = {"exchange"})
    public TopicExchange exchange() {
        // Durability comes from properties; the last argument keeps the exchange from being
        // auto-deleted.
        return new TopicExchange(this.rabbitProperties.getExchange(), this.rabbitProperties.isDurable(), false);
    }

    @Bean(name = {"bindings"})
    @ConditionalOnProperty(prefix = "queue.rabbitmq", name = {"listenerEnabled"})
    public Declarables bindings(Queue queue, TopicExchange exchange, InboxBindings bindings) {
        List<Declarable> declarables = new ArrayList<>();

        // Each non-null key yields one queue-to-exchange binding. With keys "orders.*" and null,
        // only one binding is produced, and an empty list yields an empty Declarables.
        for (String bindingKey : bindings.getBindings()) {
            if (bindingKey == null) {
                continue;
            }
            declarables.add(BindingBuilder.bind(queue).to(exchange).with(bindingKey));
        }
        return new Declarables(declarables);
    }

    @Bean(name = {"container"})
    @ConditionalOnProperty(prefix = "queue.rabbitmq", name = {"listenerEnabled"})
    public SimpleMessageListenerContainer container(ConnectionFactory connectionFactory, MessageListenerAdapter listenerAdapter) {
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        // Consumes only from the configured queue, the same one declared and bound above.
        container.setQueueNames(new String[]{this.rabbitProperties.getQueue()});
        container.setMessageListener(listenerAdapter);
        return container;
    }

    // DependsOn forces the inboxMessageConsumer bean to exist first; that bean is the
    // MessageConsumer injected here and invoked by the adapter.
    @Bean(name = {"listenerAdapter"})
    @DependsOn({"inboxMessageConsumer"})
    @ConditionalOnProperty(prefix = "queue.rabbitmq", name = {"listenerEnabled"})
    public MessageListenerAdapter listenerAdapter(MessageConsumer listener) {
        return new DefaultMessageListenerAdapter(listener);
    }

    @Bean(name = {"inboxMessageConsumer"})
    @ConditionalOnProperty(prefix = "queue.rabbitmq", name = {"listenerEnabled"})
    public InboxMessageConsumer inboxMessageConsumer(InboxCreator inboxCreator) {
        return new InboxMessageConsumer(inboxCreator);
    }
}
