/*
 * Application-supplied handler given the details of each received message to save.
 */
package gr.belbefen.rabbitmq.consumer;

import tools.jackson.core.JacksonException;

@FunctionalInterface
public interface InboxCreator {
    boolean save(InboxCreatorParams inboxCreatorParams) throws JacksonException;
}
