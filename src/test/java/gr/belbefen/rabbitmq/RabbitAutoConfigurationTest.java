/*
 * Checks the auto-configuration through TestApplication's context runner: there is no client
 * unless queue.rabbitmq.enable is set, startup fails when a required setting is blank, and
 * publishing goes through a RabbitTemplate the application supplies. Every runner uses one
 * randomly suffixed name for both the exchange and the queue, so repeated runs against the same
 * broker do not collide. That exchange and queue are deleted once, after all tests.
 */
package gr.belbefen.rabbitmq;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.rabbitmq.broker.RabbitClient;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

class RabbitAutoConfigurationTest {
    private static final String NAME = "test.autoconfiguration." + UUID.randomUUID();

    @AfterAll
    static void deleteExchangeAndQueue() {
        TestApplication.deleteExchangeAndQueue(NAME);
    }

    @Test
    void loadsOnlyWhenEnabledAndBindsListenerEnabled() {
        // Without queue.rabbitmq.enable there is no MessageBrokerClient bean at all, even though
        // appId, exchange and queue are all set by runner().
        TestApplication.runner(NAME).run(context -> assertThat(context).doesNotHaveBean(MessageBrokerClient.class));
        TestApplication.runner(NAME).withPropertyValues("queue.rabbitmq.enable=true", "queue.rabbitmq.listenerEnabled=true").run(context -> {
            assertThat(context).getBean(MessageBrokerClient.class).isInstanceOf(RabbitClient.class);
            assertThat(context.getBean(RabbitProperties.class).isListenerEnabled()).isTrue();
        });
    }

    @ParameterizedTest
    @CsvSource({"appId, RabbitMQ app ID must be defined", "exchange, RabbitMQ exchange must be defined", "queue, RabbitMQ queue must be defined"})
    void blankSettingStopsStartup(String property, String message) {
        // The empty value overrides the one runner() set, so only the named setting is blank. The
        // context must then fail with that setting's own message; for example, property "queue"
        // gives "RabbitMQ queue must be defined".
        TestApplication.runner(NAME).withPropertyValues("queue.rabbitmq.enable=true", "queue.rabbitmq." + property + "=")
                .run(context -> assertThat(context).getFailure().hasStackTraceContaining(message));
    }

    @Test
    void sendsThroughTheApplicationsRabbitTemplate() {
        RabbitTemplate template = mock(RabbitTemplate.class);
        TestApplication.runner(NAME).withPropertyValues("queue.rabbitmq.enable=true").withBean(RabbitTemplate.class, () -> template).run(context -> {
            // The test requires that the application's own template keeps the library from adding
            // a template bean named amqpTemplate.
            assertThat(context).doesNotHaveBean("amqpTemplate");
            context.getBean(MessageBrokerClient.class).send(new TestApplication.Event(null, "type", "body"), "key");
            // The event id is null, so the last argument, the correlation data, is expected to be
            // null. The exchange comes from the setting, the key from the send call, and the body
            // is the UTF-8 bytes of getMessage().
            verify(template).convertAndSend(eq(NAME), eq("key"), eq("body".getBytes(UTF_8)), any(MessagePostProcessor.class), isNull());
        });
    }
}
