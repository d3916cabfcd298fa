/*
 * Binds the queue.rabbitmq.* settings through its constructor into an immutable holder and
 * validates them, so startup fails when the app ID, exchange or queue name is blank. The
 * auto-configuration reads the queue name, the exchange name and durability from it, and
 * RabbitClient reads the exchange name on each send.
 */
package gr.belbefen.rabbitmq;

import jakarta.validation.constraints.NotBlank;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.ConstructorBinding;
import org.springframework.validation.annotation.Validated;

@ConfigurationProperties(prefix = "queue.rabbitmq")
@Validated
public class RabbitProperties {
    @NotBlank(message = "RabbitMQ app ID must be defined")
    private final String appId;

    @NotBlank(message = "RabbitMQ exchange must be defined")
    private final String exchange;

    @NotBlank(message = "RabbitMQ queue must be defined")
    private final String queue;

    /**
     * Boxed, so it stays null when the property is not set; the primitive flags below default to
     * false instead.
     */
    private final Boolean enabled;
    private final boolean durable;
    private final boolean publisherEnable;
    private final boolean listenerEnabled;

    @ConstructorBinding
    public RabbitProperties(Boolean enabled, String appId, String exchange, String queue, boolean durable, boolean publisherEnable, boolean listenerEnabled) {
        this.enabled = enabled;
        this.appId = appId;
        this.exchange = exchange;
        this.queue = queue;
        this.durable = durable;
        this.publisherEnable = publisherEnable;
        this.listenerEnabled = listenerEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getExchange() {
        return exchange;
    }

    public String getQueue() {
        return queue;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Boxed view of the same durable flag that isDurable returns.
     */
    public Boolean getDurable() {
        return durable;
    }

    public boolean isDurable() {
        return durable;
    }

    public boolean isPublisherEnable() {
        return publisherEnable;
    }

    public boolean isListenerEnabled() {
        return listenerEnabled;
    }
}
