/*
 * Decides which owner systems get replication messages and supplies their writers, passing the
 * writer lookup on to RabbitMQFactory.
 */
package com.ralsaria.majesco.batch.rabbit

import org.springframework.beans.factory.annotation.Autowired

class ReplicationRabbitMQFactory {
    @Autowired
    RabbitMQFactory rabbitMQFactory

    boolean shouldWriteMessage(String ownerSystem) {
        // SAY is skipped, and SMIC and SGIC are sent. Any other code throws.
        switch (ownerSystem) {
            case "SAY":
                return false
            case "SMIC":
            case "SGIC":
                return true
            default:
                throw new IllegalArgumentException("Invalid owner system provided: ${ownerSystem}")
        }
    }

    IQueueWriter getWriter(String ownerSystem) {
        // Only SMIC and SGIC reach the delegate, so SAY throws here even though RabbitMQFactory
        // has a SAY writer.
        switch (ownerSystem) {
            case "SMIC":
            case "SGIC":
                return rabbitMQFactory.getWriter(ownerSystem)
            default:
                throw new IllegalArgumentException("Invalid owner system provided: ${ownerSystem}")
        }
    }
}
