/*
 * Carries a policy number as a replication trigger event; equality and hashing use only the policy
 * number.
 */
package com.ralsaria.majesco.batch.domain.replication

import com.fasterxml.jackson.annotation.JsonTypeName
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

@JsonTypeName("billing.replication.trigger")
@EqualsAndHashCode(includes = ['policyNo'])
@ToString
@TupleConstructor
class ReplicationTrigger extends Event {
    String policyNo
}
