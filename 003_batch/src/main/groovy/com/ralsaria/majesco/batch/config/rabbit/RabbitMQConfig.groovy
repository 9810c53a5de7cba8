/*
 * Wires the shared RabbitMQ beans. These are the two factory beans and a logging chain in which a
 * truncation processor feeds a sensitive-data masker, the masker feeds the inbound and outbound
 * message loggers, and the loggers feed the post-processor that attaches them to every
 * RabbitTemplate. Spring resolves each bean's parameters from the beans declared here, so the
 * chain is built from the truncation length upward.
 */
package com.ralsaria.majesco.batch.config.rabbit

import com.fasterxml.jackson.databind.ObjectMapper
import com.ralsaria.billing.utils.amqp.core.processors.logging.InboundMessagePostProcessorLogger
import com.ralsaria.billing.utils.amqp.core.processors.logging.OutboundMessagePostProcessorLogger
import com.ralsaria.billing.utils.logging.SensitiveDataMasker
import com.ralsaria.billing.utils.logging.TruncationProcessor
import com.ralsaria.majesco.batch.rabbit.RabbitMQFactory
import com.ralsaria.majesco.batch.rabbit.ReplicationRabbitMQFactory

import org.springframework.amqp.core.Message
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class RabbitMQConfig {

    @Bean
    RabbitMQFactory rabbitMQFactory() {
        return new RabbitMQFactory()
    }

    @Bean
    ReplicationRabbitMQFactory replicationRabbitMQFactory() {
        return new ReplicationRabbitMQFactory()
    }

    @Bean
    LoggingRabbitTemplateBeanPostProcessor loggingRabbitTemplateBeanPostProcessor(InboundMessagePostProcessorLogger inboundMessagePostProcessorLogger, OutboundMessagePostProcessorLogger outboundMessagePostProcessorLogger){
        // Groovy's map-style constructor runs the no-argument constructor and then sets the
        // private logger fields by name.
        return new LoggingRabbitTemplateBeanPostProcessor(
                inboundMessagePostProcessorLogger: inboundMessagePostProcessorLogger,
                outboundMessagePostProcessorLogger: outboundMessagePostProcessorLogger
        )
    }

    /**
     * Both loggers share the same masker bean, so inbound and outbound messages are masked the
     * same way.
     */
    @Bean
    InboundMessagePostProcessorLogger inboundMessagePostProcessorLogger(SensitiveDataMasker sensitiveDataMasker ) {
        return new InboundMessagePostProcessorLogger(sensitiveDataMasker: sensitiveDataMasker)
    }

    @Bean
    OutboundMessagePostProcessorLogger outboundMessagePostProcessorLogger(SensitiveDataMasker sensitiveDataMasker ){
        return new OutboundMessagePostProcessorLogger(sensitiveDataMasker: sensitiveDataMasker)
    }

    @Bean
    TruncationProcessor truncationProcessor(@Value('${shelter.logging.truncationLength:16384}') int truncationLength){
        // Spring AMQP 2.x shows a longer body as a byte array in Message.toString, which the loggers
        // print; let bodies up to the truncation length through as text.
        Message.setMaxBodyLength(truncationLength)
        return new TruncationProcessor(truncationLength: truncationLength)
    }

    @Bean
    SensitiveDataMasker sensitiveDataMasker(TruncationProcessor truncationProcessor, ObjectMapper jacksonObjectMapper){
        return new SensitiveDataMasker(truncationProcessor: truncationProcessor, jacksonObjectMapper: jacksonObjectMapper)
    }
}
