/*
 * Adds logging post-processors to every RabbitTemplate bean in the context once the template is
 * initialised, so outgoing messages pass through the outbound logger before publish and received
 * messages pass through the inbound logger. It leaves every other bean untouched. The two loggers
 * are set as properties by RabbitMQConfig when it builds this bean.
 */
package com.ralsaria.majesco.batch.config.rabbit

import com.ralsaria.billing.utils.amqp.core.processors.logging.InboundMessagePostProcessorLogger
import com.ralsaria.billing.utils.amqp.core.processors.logging.OutboundMessagePostProcessorLogger

import org.springframework.amqp.rabbit.core.RabbitTemplate
import org.springframework.beans.BeansException
import org.springframework.beans.factory.config.BeanPostProcessor
import org.springframework.core.Ordered
import org.springframework.core.annotation.Order

/**
 * Lowest precedence makes this processor run after higher-priority post-processors.
 */
@Order(Ordered.LOWEST_PRECEDENCE)
class LoggingRabbitTemplateBeanPostProcessor implements BeanPostProcessor {

    private OutboundMessagePostProcessorLogger outboundMessagePostProcessorLogger
    private InboundMessagePostProcessorLogger inboundMessagePostProcessorLogger

    @Override
    Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean
    }

    @Override
    Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Only templates are changed. Any other bean passes through as is.
        if(bean instanceof RabbitTemplate) {
            RabbitTemplate rabbitTemplate = bean
            // Groovy truth treats a null or empty collection as false. In that case the setter
            // installs the logger as the only processor; otherwise the logger is appended after
            // any processors already configured.
            if (rabbitTemplate.beforePublishPostProcessors) {
                rabbitTemplate.beforePublishPostProcessors.add(outboundMessagePostProcessorLogger)
            } else {
                rabbitTemplate.setBeforePublishPostProcessors(outboundMessagePostProcessorLogger)
            }
            if (rabbitTemplate.afterReceivePostProcessors) {
                rabbitTemplate.afterReceivePostProcessors.add(inboundMessagePostProcessorLogger)
            } else {
                rabbitTemplate.setAfterReceivePostProcessors(inboundMessagePostProcessorLogger)
            }
        }
            return bean

    }
}
