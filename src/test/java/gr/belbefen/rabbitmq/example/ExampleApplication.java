/*
 * Runs a small publisher and consumer against one exchange and queue. main fixes default settings,
 * and an ApplicationRunner sends one event per plain argument with a tenant context. The hydrator
 * copies the ids, the type and the tenant into the message properties, and the inbox prints each
 * delivery with its tenant header. The process exits once the runner returns, after a pause that
 * gives the listener time to print what was just sent.
 */
package gr.belbefen.rabbitmq.example;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;
import gr.belbefen.rabbitmq.IntegrationEventMessageConstants;
import gr.belbefen.rabbitmq.RabbitConfigurer;
import gr.belbefen.rabbitmq.RabbitProperties;
import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.rabbitmq.broker.MessageHydrator;
import gr.belbefen.rabbitmq.consumer.InboxBindings;
import gr.belbefen.rabbitmq.consumer.InboxCreator;

import java.util.List;
import java.util.UUID;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Example application: sends each argument type=body with the type as routing key, and prints
 * what its inbox receives on the keys bound to orders.#. The library comes in through its
 * auto-configuration; the settings below are defaults that --queue.rabbitmq.* arguments override.
 */
@SpringBootApplication
public class ExampleApplication {

    record TenantContext(String tenant) implements IntegrationEventContext {
    }

    record ExampleEvent(UUID getMessageId, String getType, String getMessage) implements IntegrationEvent {
    }

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns the exit code, which System.exit
        // passes on, so the listener stops once the runner has finished.
        System.exit(SpringApplication.exit(new SpringApplicationBuilder(ExampleApplication.class)
                .properties("queue.rabbitmq.enable=true", "queue.rabbitmq.appId=example-app",
                        "queue.rabbitmq.exchange=example.events", "queue.rabbitmq.queue=example.inbox",
                        "queue.rabbitmq.durable=true", "queue.rabbitmq.listenerEnabled=true")
                .run(args)));
    }

    @Configuration
    static class ExampleInbox extends RabbitConfigurer {
        @Override
        public InboxBindings inboxBindingsCreator() {
            // Only deliveries matched by this binding are printed; other keys are still sent but
            // do not come back through this inbox.
            return () -> List.of("orders.#");
        }

        @Override
        public InboxCreator inboxCreator() {
            return params -> {
                System.out.printf("inbox: messageId=%s appId=%s routingKey=%s queue=%s tenant=%s body=%s%n",
                        params.getMessageId(), params.getAppId(), params.getRoutingKey(), params.getQueueName(),
                        params.getHeaders().get(IntegrationEventMessageConstants.TENANT), params.getMessageBody());
                return true;
            };
        }
    }

    @Bean
    MessageHydrator messageHydrator(RabbitProperties properties) {
        return (message, event, eventContext) -> {
            message.getMessageProperties().setAppId(properties.getAppId());
            // String.valueOf writes a null event id as "null" instead of throwing.
            message.getMessageProperties().setMessageId(String.valueOf(event.getMessageId()));
            message.getMessageProperties().setType(event.getType());
            // Only a TenantContext adds the tenant header; instanceof is false for null, so a send
            // without a context carries no tenant.
            if (eventContext instanceof TenantContext context) {
                message.getMessageProperties().setHeader(IntegrationEventMessageConstants.TENANT, context.tenant());
            }
            return message;
        };
    }

    @Bean
    ApplicationRunner sender(MessageBrokerClient client) {
        return args -> {
            for (String argument : args.getNonOptionArgs()) {
                // The limit 2 splits at the first "=" only, so "orders.created=a=b" gives type
                // orders.created and body a=b. An argument without "=" gives a one-element array,
                // and typeAndBody[1] then throws ArrayIndexOutOfBoundsException.
                String[] typeAndBody = argument.split("=", 2);
                // The event type doubles as the routing key, and each send gets a fresh random
                // message id.
                client.send(new ExampleEvent(UUID.randomUUID(), typeAndBody[0], typeAndBody[1]), typeAndBody[0], new TenantContext("acme"));
                System.out.println("sent: " + argument);
            }
            // A fixed two-second pause before exit, so the listener can receive and print the
            // messages just sent; nothing waits for them to actually arrive.
            Thread.sleep(2000);
        };
    }
}
