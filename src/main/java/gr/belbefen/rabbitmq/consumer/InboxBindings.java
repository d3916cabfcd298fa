package gr.belbefen.rabbitmq.consumer;

import java.util.List;

/**
 * Single method, so a lambda such as () -> List.of("orders.#") implements it.
 */
@FunctionalInterface
public interface InboxBindings {
    /**
     * Routing keys the queue is bound with on the exchange.
     */
    List<String> getBindings();
}
