/*
 * Adapts each received AMQP message into a single InboxCreatorParams argument and invokes the
 * delegate's storeInbox method on it. The listener method name is fixed rather than resolved per
 * message. The arguments are built from the raw Message and its properties, ignoring whatever the
 * default converter extracted.
 */
package gr.belbefen.rabbitmq.consumer;

import com.rabbitmq.client.Channel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.amqp.support.converter.MessageConversionException;

public class DefaultMessageListenerAdapter extends MessageListenerAdapter {

    public DefaultMessageListenerAdapter(MessageConsumer delegate) {
        super(delegate);
    }

    @Override
    protected String getListenerMethodName(Message originalMessage, Object extractedMessage) {
        return InboxMessageConsumer.getListenerFunction();
    }

    @Override
    protected Object[] buildListenerArguments(Object extractedMessage, Channel channel, Message message) {
        // Copies the message ID, app ID, headers, consumer queue and received routing key from the
        // properties; fromMessage decodes the body as text.
        InboxCreatorParams inboxCreatorParams = new InboxCreatorParams();

        inboxCreatorParams.setMessageId(message.getMessageProperties().getMessageId());
        inboxCreatorParams.setAppId(message.getMessageProperties().getAppId());
        inboxCreatorParams.setMessageBody(this.fromMessage(message));
        inboxCreatorParams.setHeaders(message.getMessageProperties().getHeaders());
        inboxCreatorParams.setQueueName(message.getMessageProperties().getConsumerQueue());
        inboxCreatorParams.setRoutingKey(message.getMessageProperties().getReceivedRoutingKey());
        return new Object[]{inboxCreatorParams};
    }

    public String fromMessage(Message message) throws MessageConversionException {
        try {
            MessageProperties properties = message.getMessageProperties();
            // Uses the message's content encoding when set, otherwise UTF-8; an encoding name the
            // JVM does not know raises MessageConversionException wrapping the
            // UnsupportedEncodingException.
            String encoding = properties.getContentEncoding();
            if (encoding == null) {
                return new String(message.getBody(), StandardCharsets.UTF_8);
            } else {
                return new String(message.getBody(), encoding);
            }
        } catch (UnsupportedEncodingException e) {
            throw new MessageConversionException("failed to convert text-based Message content", e);
        }
    }
}
