/*
 * Runs the library end to end against a RabbitMQ broker. It covers publishing with and without an
 * event context, consuming through the bound inbox, and refusing to publish when the exchange is
 * blank. Messages are read back with a RabbitTemplate or from the inbox's blocking queue, each
 * with a timeout, so a missing message fails the test instead of hanging it.
 */
package gr.belbefen.rabbitmq;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.rabbitmq.broker.RabbitClient;
import gr.belbefen.rabbitmq.consumer.InboxCreatorParams;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

class RabbitMessagingTest {
    private static final String NAME = "test.messaging." + UUID.randomUUID();

    @AfterAll
    static void deleteExchangeAndQueue() {
        TestApplication.deleteExchangeAndQueue(NAME);
    }

    @Test
    void sendPublishesTheHydratedUtf8BodyToTheExchange() {
        TestApplication.runner(NAME).withPropertyValues("queue.rabbitmq.enable=true").run(context -> {
            RabbitAdmin admin = context.getBean(RabbitAdmin.class);
            // Exclusive, so it goes with the connection; not auto-deleted, so it outlives the first receive.
            String probe = admin.declareQueue(new Queue(NAME + ".probe", false, true, false));
            // Both keys sent below, pub.one and pub.two, fall under pub.#, so the probe should
            // receive both, in the order they were sent.
            admin.declareBinding(new Binding(probe, Binding.DestinationType.QUEUE, NAME, "pub.#", null));
            // An empty anonymous context, used only to check that the hydrator is handed this
            // exact instance.
            IntegrationEventContext eventContext = new IntegrationEventContext() {
            };
            MessageBrokerClient client = context.getBean(MessageBrokerClient.class);
            // This send takes no context, so the hydrator records null for it. The body mixes
            // Greek letters and the euro sign to exercise multi-byte UTF-8.
            client.send(new TestApplication.Event(UUID.randomUUID(), "first", "Καλημέρα €"), "pub.one");
            client.send(new TestApplication.Event(UUID.randomUUID(), "second", "two"), "pub.two", eventContext);

            RabbitTemplate template = context.getBean(RabbitTemplate.class);
            Message first = template.receive(probe, 5000);
            assertThat(first.getBody()).isEqualTo("Καλημέρα €".getBytes(UTF_8));
            assertThat(first.getMessageProperties().getHeaders()).containsEntry("x-type", "first");
            assertThat(template.receive(probe, 5000).getMessageProperties().getReceivedRoutingKey()).isEqualTo("pub.two");
            // One entry per send, in order: null from the two-argument send, then the same context
            // object passed to the three-argument one.
            assertThat(context.getBean(TestApplication.RecordingHydrator.class).contexts).containsExactly(null, eventContext);
        });
    }

    @Test
    void boundMessagesReachTheInboxAndUnboundOnesDoNot() {
        TestApplication.runner(NAME).withPropertyValues("queue.rabbitmq.enable=true", "queue.rabbitmq.listenerEnabled=true").run(context -> {
            MessageBrokerClient client = context.getBean(MessageBrokerClient.class);
            UUID messageId = UUID.randomUUID();
            // Sent first, so it would be received before the bound one were it routed to the queue.
            client.send(new TestApplication.Event(UUID.randomUUID(), "unbound", "lost"), "in.other");
            client.send(new TestApplication.Event(messageId, "bound", "Καλημέρα"), "in.bound");

            // Takes only the first delivery, waiting up to ten seconds; a null result fails the
            // assertions below.
            InboxCreatorParams params = context.getBean(TestApplication.Inbox.class).received.poll(10, TimeUnit.SECONDS);
            // The id and the app id are what RecordingHydrator set on publish. The queue equals
            // NAME because runner() gives the exchange and the queue the same name.
            assertThat(params).extracting(InboxCreatorParams::getMessageId, InboxCreatorParams::getAppId, InboxCreatorParams::getMessageBody,
                    InboxCreatorParams::getQueueName, InboxCreatorParams::getRoutingKey)
                    .containsExactly(messageId.toString(), "test-app", "Καλημέρα", NAME, "in.bound");
            assertThat(params.getHeaders()).containsEntry("x-type", "bound");
        });
    }

    @Test
    void blankExchangeThrowsAndPublishesNothing() {
        // Builds the client directly, without a Spring context, so the blank exchange reaches send
        // instead of failing at startup.
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");
        // declareQueue() with no argument declares a queue named by the broker; its name is then
        // used as the routing key below.
        String queue = new RabbitAdmin(connectionFactory).declareQueue().getName();
        RabbitTemplate template = new RabbitTemplate(connectionFactory);
        // The empty string is the exchange, and the hydrator returns the message unchanged.
        RabbitClient client = new RabbitClient((message, event, eventContext) -> message, new RabbitProperties(null, "app", "", "queue", false, false, false), template);

        // The default exchange "" would route this to the queue named by the key.
        assertThatIllegalStateException().isThrownBy(() -> client.send(new TestApplication.Event(null, "type", "body"), queue));
        // The short receive proves that nothing reached the queue before the exception was thrown.
        assertThat(template.receive(queue, 500)).isNull();
        connectionFactory.destroy();
    }
}
