/*
 * Tests only fromMessage's decoding, with no broker involved. A null content encoding falls back
 * to UTF-8, a named charset such as ISO-8859-1 is used, and an unknown charset name raises
 * MessageConversionException.
 */
package gr.belbefen.rabbitmq.consumer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatExceptionOfType;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.support.converter.MessageConversionException;

class DefaultMessageListenerAdapterTest {

    @Test
    void fromMessageDecodesWithTheContentEncodingOrUtf8() {
        // A creator that simply returns true is enough here, because these calls only decode
        // bodies.
        DefaultMessageListenerAdapter adapter = new DefaultMessageListenerAdapter(new InboxMessageConsumer(params -> true));

        assertThat(adapter.fromMessage(message("Καλημέρα".getBytes(UTF_8), null))).isEqualTo("Καλημέρα");
        // In ISO-8859-1, é is a single byte, so decoding these bytes as UTF-8 would not give back
        // "café".
        assertThat(adapter.fromMessage(message("café".getBytes(ISO_8859_1), "ISO-8859-1"))).isEqualTo("café");
        assertThatExceptionOfType(MessageConversionException.class).isThrownBy(() -> adapter.fromMessage(message(new byte[0], "no-such-charset")));
    }

    /**
     * Builds a message whose properties carry only the given encoding; null leaves it unset.
     */
    private static Message message(byte[] body, String contentEncoding) {
        MessageProperties properties = new MessageProperties();
        properties.setContentEncoding(contentEncoding);
        return new Message(body, properties);
    }
}
