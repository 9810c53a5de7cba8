/*
 * Turns each batch policy result into a replication trigger, wrapped with type
 * "events.replication", and sends it to the queue writer picked by the result's operating company,
 * but only if that company takes replication messages.
 */
package com.ralsaria.majesco.batch.processor

import com.ralsaria.majesco.batch.domain.BatchPolicyResult
import com.ralsaria.majesco.batch.domain.replication.NotificationWrapper
import com.ralsaria.majesco.batch.domain.replication.ReplicationTrigger
import com.ralsaria.majesco.batch.rabbit.ReplicationRabbitMQFactory
import org.springframework.beans.factory.annotation.Autowired

class PolicyReplicationProcessor {

    @Autowired
    ReplicationRabbitMQFactory factory

    void process(List<BatchPolicyResult> results) {
        results.each {
            ReplicationTrigger trigger = new ReplicationTrigger()
            trigger.policyNo = it.policyNumber

            NotificationWrapper wrapper = new NotificationWrapper()
            wrapper.event = trigger
            wrapper.type = "events.replication"

            // This check comes first because getWriter throws for "SAY". An unknown company makes
            // this call throw, which stops the loop.
            if(factory.shouldWriteMessage(it.operatingCompany))
                factory.getWriter(it.operatingCompany).writeToQueue(wrapper)
        }
    }
}
