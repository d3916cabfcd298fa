/*
 * Boots the library in tests the way an application would: auto-configuration brings it in. The
 * user configuration adds a hydrator that stamps the app id, the message id and an x-type header,
 * and an inbox that queues each delivery. runner() fixes appId, exchange and queue to one name and
 * leaves enabling to each test. deleteExchangeAndQueue() removes that queue and exchange over a
 * connection of its own.
 */
package gr.belbefen.rabbitmq;

import gr.belbefen.rabbitmq.broker.MessageHydrator;
import gr.belbefen.rabbitmq.consumer.InboxBindings;
import gr.belbefen.rabbitmq.consumer.InboxCreator;
import gr.belbefen.rabbitmq.consumer.InboxCreatorParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The application side the context tests share: the library comes in through auto-configuration,
 * the hydrator records each context it is handed, and the inbox, bound to "in.bound" and a null
 * key, collects what it receives.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

    /**
     * The record components are named like the interface's getters, so their generated accessors
     * implement IntegrationEvent directly.
     */
    record Event(UUID getMessageId, String getType, String getMessage) implements IntegrationEvent {
    }

    static class RecordingHydrator implements MessageHydrator {
        /**
         * Filled in call order, one entry per enrich call, holding null when the send passed no
         * context.
         */
        final List<IntegrationEventContext> contexts = new ArrayList<>();

        @Override
        public Message enrich(Message message, IntegrationEvent event, IntegrationEventContext eventContext) {
            contexts.add(eventContext);
            message.getMessageProperties().setAppId("test-app");
            // String.valueOf turns a null event id into the text "null" instead of throwing.
            message.getMessageProperties().setMessageId(String.valueOf(event.getMessageId()));
            message.getMessageProperties().setHeader("x-type", event.getType());
            return message;
        }
    }

    @Configuration
    static class Inbox extends RabbitConfigurer {
        /**
         * Lets the listener thread hand over each delivery while the test waits in poll with a
         * timeout.
         */
        final BlockingQueue<InboxCreatorParams> received = new LinkedBlockingQueue<>();

        @Override
        public InboxBindings inboxBindingsCreator() {
            // Arrays.asList allows the null entry, which List.of would reject with a
            // NullPointerException. The messaging test expects deliveries only for in.bound.
            return () -> Arrays.asList("in.bound", null);
        }

        @Override
        public InboxCreator inboxCreator() {
            // add returns true on this unbounded queue, and that value serves as the creator's
            // boolean result.
            return received::add;
        }
    }

    @Bean
    RecordingHydrator recordingHydrator() {
        return new RecordingHydrator();
    }

    /**
     * Settings with the exchange and queue both called name; queue.rabbitmq.enable is left to the test.
     */
    static ApplicationContextRunner runner(String name) {
        // The exchange and the queue share the name, which is why the messaging test expects the
        // received queue name to equal it.
        return new ApplicationContextRunner().withUserConfiguration(TestApplication.class)
                .withPropertyValues("queue.rabbitmq.appId=test-app", "queue.rabbitmq.exchange=" + name, "queue.rabbitmq.queue=" + name);
    }

    static void deleteExchangeAndQueue(String name) {
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        admin.deleteQueue(name);
        admin.deleteExchange(name);
        connectionFactory.destroy();
    }
}
