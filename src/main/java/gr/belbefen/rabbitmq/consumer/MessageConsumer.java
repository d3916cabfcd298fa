/*
 * Base type for listener delegates accepted by the listener adapter.
 */
package gr.belbefen.rabbitmq.consumer;

public abstract class MessageConsumer {
    public MessageConsumer() {
    }
}
