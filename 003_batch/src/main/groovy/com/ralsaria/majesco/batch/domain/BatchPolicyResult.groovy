/*
 * Holds one policy's batch job outcome as seven strings, with generated toString, all-field
 * equality and a positional constructor.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

@ToString
@EqualsAndHashCode
@TupleConstructor
class BatchPolicyResult {
    String policyNumber
    String policyEffectiveDate
    String jobName
    String policyTermId
    String jobStatus
    String outputEvent
    String operatingCompany
}
