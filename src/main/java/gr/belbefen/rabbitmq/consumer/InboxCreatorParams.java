/*
 * Carries one received message to the InboxCreator as a plain mutable bean: the sender's ids, the
 * decoded body, the headers, and the queue and routing key it came through. Each field stays null
 * until its setter runs, and nothing is checked or copied, so the headers map passed in is the one
 * read back.
 */
package gr.belbefen.rabbitmq.consumer;

import java.util.Map;

/**
 * One received message as DefaultMessageListenerAdapter hands it to the InboxCreator.
 */
public class InboxCreatorParams {
    /**
     * The shown tests compare this with a UUID's toString(), as the sending side's hydrator set it
     * on publish.
     */
    private String messageId;
    private String appId;
    private String messageBody;
    private Map<String, Object> headers;
    private String queueName;
    private String routingKey;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }
}
