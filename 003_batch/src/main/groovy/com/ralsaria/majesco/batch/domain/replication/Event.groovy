/*
 * Abstract base for replication events, which Jackson reads and writes by subtype name. clone is
 * public, so Message.clone can copy its event field by field.
 */
package com.ralsaria.majesco.batch.domain.replication

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonSubTypes.Type
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

@JsonTypeInfo(use = Id.NAME, property='@class')
@JsonSubTypes([
    @Type(name = 'billing.replication.trigger', value = com.ralsaria.majesco.batch.domain.replication.ReplicationTrigger),
])
@EqualsAndHashCode
@ToString
abstract class Event implements Cloneable {
    Event clone() { super.clone() }
}
