/*
 * The outbound counterpart of the inbound logger: it logs each outgoing AMQP message's masked
 * string form at info level, marked with an outbound arrow, and returns the message untouched so
 * sending continues as normal.
 */
package com.ralsaria.billing.utils.amqp.core.processors.logging;

import com.ralsaria.billing.utils.logging.SensitiveDataMasker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

public class OutboundMessagePostProcessorLogger implements MessagePostProcessor {
    private static final Logger logger = LoggerFactory.getLogger(OutboundMessagePostProcessorLogger.class);

    private SensitiveDataMasker sensitiveDataMasker;

    /**
     * Leaves the masker null, so it must be set through the setter before any message is sent.
     * Otherwise the mask call in postProcessMessage fails on the first message.
     */
    public OutboundMessagePostProcessorLogger() {
    }

    public OutboundMessagePostProcessorLogger(SensitiveDataMasker sensitiveDataMasker) {
        this.sensitiveDataMasker = sensitiveDataMasker;
    }

    @Override
    public Message postProcessMessage(Message message) throws AmqpException {
        logger.info("AMQP Outbound --> Message: {}", sensitiveDataMasker.mask(message.toString()));
        return message;
    }

    public SensitiveDataMasker getSensitiveDataMasker() {
        return sensitiveDataMasker;
    }

    public void setSensitiveDataMasker(SensitiveDataMasker sensitiveDataMasker) {
        this.sensitiveDataMasker = sensitiveDataMasker;
    }
}
