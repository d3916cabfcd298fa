/*
 * Listener delegate that forwards each InboxCreatorParams to the InboxCreator.
 */
package gr.belbefen.rabbitmq.consumer;

import tools.jackson.core.JacksonException;

public class InboxMessageConsumer extends MessageConsumer {
    private final InboxCreator inboxCreator;

    public InboxMessageConsumer(InboxCreator inboxCreator) {
        this.inboxCreator = inboxCreator;
    }

    public void storeInbox(InboxCreatorParams params) throws JacksonException {
        this.inboxCreator.save(params);
    }

    /**
     * Must match the storeInbox method name, since the adapter invokes that method by this string.
     */
    protected static String getListenerFunction() {
        return "storeInbox";
    }
}
