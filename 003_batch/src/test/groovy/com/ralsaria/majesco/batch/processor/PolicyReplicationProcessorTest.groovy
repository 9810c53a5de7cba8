/*
 * Checks how PolicyReplicationProcessor routes policies by operating company, with both RabbitMQ
 * writers replaced by closures that record what they receive. SMIC and SGIC go to the shelter
 * writer and SAY is skipped. An unknown company raises an error that stops the list partway
 * through.
 */
package com.ralsaria.majesco.batch.processor

import com.ralsaria.majesco.batch.domain.BatchPolicyResult
import com.ralsaria.majesco.batch.domain.replication.Message
import com.ralsaria.majesco.batch.rabbit.IQueueWriter
import com.ralsaria.majesco.batch.rabbit.RabbitMQFactory
import com.ralsaria.majesco.batch.rabbit.ReplicationRabbitMQFactory
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

class PolicyReplicationProcessorTest {

    /**
     * JUnit makes a new instance per test, so these lists start empty in each test.
     */
    List shelterSent = []
    List saySent = []
    /**
     * Each closure is coerced to IQueueWriter and returns true as its send result.
     */
    RabbitMQFactory writers = new RabbitMQFactory(shelterRabbitMQWriter: { shelterSent << it; true } as IQueueWriter,
            sayRabbitMQWriter: { saySent << it; true } as IQueueWriter)
    PolicyReplicationProcessor processor = new PolicyReplicationProcessor(factory: new ReplicationRabbitMQFactory(rabbitMQFactory: writers))

    @Test
    void sendsSmicAndSgicThroughTheShelterWriterAndSkipsSay() {
        // Order is kept, so P-1 is sent before P-3.
        processor.process([policy('P-1', 'SMIC'), policy('P-2', 'SAY'), policy('P-3', 'SGIC')])

        assertEquals(['P-1', 'P-3'], shelterSent*.event*.policyNo)
        assert shelterSent.every { it.type == 'events.replication' }
        assertEquals([], saySent)

        // clone copies the event deeply: it is equal to the original but a different object.
        Message copy = new Message(timestamp: '2026-01-05T00:00:00Z', event: shelterSent[0].event).clone()
        assertEquals(shelterSent[0].event, copy.event)
        assert !copy.event.is(shelterSent[0].event)
    }

    @Test
    void anUnknownCompanyStopsTheRun() {
        IllegalArgumentException refused = assertThrows(IllegalArgumentException) {
            // P-1 is sent before ACME throws, and P-3 is never reached.
            processor.process([policy('P-1', 'SMIC'), policy('P-2', 'ACME'), policy('P-3', 'SGIC')])
        }
        assertEquals('Invalid owner system provided: ACME', refused.message)
        assertEquals(['P-1'], shelterSent*.event*.policyNo)
        // getWriter refuses SAY, so process must skip SAY policies before asking for a writer.
        assertThrows(IllegalArgumentException) { new ReplicationRabbitMQFactory(rabbitMQFactory: writers).getWriter('SAY') }
    }

    private static BatchPolicyResult policy(String policyNumber, String operatingCompany) {
        new BatchPolicyResult(policyNumber: policyNumber, operatingCompany: operatingCompany)
    }
}
