/*
 * Base for application configuration that must supply the inbox binding keys and the inbox writer
 * as named beans. It carries a condition on queue.rabbitmq.listenerEnabled being set and not
 * false.
 */
package gr.belbefen.rabbitmq;

import gr.belbefen.rabbitmq.consumer.InboxBindings;
import gr.belbefen.rabbitmq.consumer.InboxCreator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

@ConditionalOnProperty(prefix = "queue.rabbitmq", name = "listenerEnabled")
public abstract class RabbitConfigurer {
    @Bean(name = {"inboxBindingsCreator"})
    public abstract InboxBindings inboxBindingsCreator();

    @Bean(name = {"InboxCreator"})
    public abstract InboxCreator inboxCreator();
}
