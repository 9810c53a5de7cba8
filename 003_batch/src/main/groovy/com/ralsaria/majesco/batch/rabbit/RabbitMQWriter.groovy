/*
 * Sends messages through a RabbitTemplate and reports a failed send as false instead of throwing.
 */
package com.ralsaria.majesco.batch.rabbit

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.amqp.AmqpException
import org.springframework.amqp.rabbit.core.RabbitTemplate

class RabbitMQWriter implements IQueueWriter<Object>{
    static Logger logger = LoggerFactory.getLogger(RabbitMQWriter)

    RabbitTemplate rabbitTemplate

    @Override
    boolean writeToQueue(Object message) {
        // A null message is never sent and gives false.
        if(message != null) {
            try {
                // Uses the template's default exchange and routing key. An AmqpException is logged
                // with the exchange name and reported as false.
                rabbitTemplate.convertAndSend(message)
            } catch (AmqpException e) {
                logger.error("Error writing " + message + " to " + rabbitTemplate.exchange + " exchange", e)
                return false
            }
        } else {
            return false
        }
        return true
    }
}
