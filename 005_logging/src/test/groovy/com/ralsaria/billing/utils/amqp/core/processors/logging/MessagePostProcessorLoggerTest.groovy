/*
 * Checks that both AMQP post-processor loggers log the masked message body with their own
 * direction prefix and pass on the same Message object.
 */
package com.ralsaria.billing.utils.amqp.core.processors.logging

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender
import com.fasterxml.jackson.databind.ObjectMapper
import com.ralsaria.billing.utils.logging.SensitiveDataMasker
import com.ralsaria.billing.utils.logging.TruncationProcessor
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory
import org.springframework.amqp.core.Message
import org.springframework.amqp.core.MessageProperties

import static org.junit.jupiter.api.Assertions.assertSame

class MessagePostProcessorLoggerTest {

    @Test
    void bothLoggersLogTheMaskedMessageAndPassItOn() {
        // The truncation length is large enough that nothing in this body is cut.
        SensitiveDataMasker masker = new SensitiveDataMasker(truncationProcessor: new TruncationProcessor(truncationLength: 16384),
                jacksonObjectMapper: new ObjectMapper())
        // The JSON content type goes with a JSON body, whose password is masked by key.
        MessageProperties properties = new MessageProperties(contentType: MessageProperties.CONTENT_TYPE_JSON)
        Message message = new Message('{"policyNo":"P-1","password":"secret"}'.bytes, properties)
        // A logback ListAppender keeps events in memory, and it records nothing until it is
        // started.
        ListAppender<ILoggingEvent> appender = new ListAppender<>()
        appender.start()
        // The cast assumes logback is the SLF4J binding. One appender on both loggers keeps the
        // events in call order.
        [InboundMessagePostProcessorLogger, OutboundMessagePostProcessorLogger].each { (LoggerFactory.getLogger(it) as Logger).addAppender(appender) }

        // assertSame shows that the message is returned as is, not copied.
        assertSame(message, new OutboundMessagePostProcessorLogger(masker).postProcessMessage(message))
        assertSame(message, new InboundMessagePostProcessorLogger(masker).postProcessMessage(message))

        // The outbound line comes first because that logger ran first.
        List<String> lines = appender.list*.formattedMessage
        assert lines[0].startsWith('AMQP Outbound --> Message: (Body:\'{"policyNo":"P-1","password":"*"}\'')
        assert lines[1].startsWith('AMQP Inbound <-- Message: (Body:\'{"policyNo":"P-1","password":"*"}\'')
    }
}
