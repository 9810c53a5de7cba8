/*
 * Maps an owner system code to one of two injected queue writers.
 */
package com.ralsaria.majesco.batch.rabbit

import org.springframework.beans.factory.annotation.Autowired

class RabbitMQFactory {
    @Autowired
    IQueueWriter shelterRabbitMQWriter
    @Autowired
    IQueueWriter sayRabbitMQWriter

    IQueueWriter getWriter(String ownerSystem) {
        // SAY gets its own writer, and SMIC and SGIC share the Shelter writer. Any other value,
        // null included, falls to the default case and throws.
        switch (ownerSystem) {
            case "SAY":
                return sayRabbitMQWriter
            case "SMIC":
            case "SGIC":
                return shelterRabbitMQWriter
            default:
                throw new IllegalArgumentException("Invalid owner system provided: ${ownerSystem}")
        }
    }
}
