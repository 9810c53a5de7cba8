/*
 * Wraps a replication event with a UTC timestamp and a type label for JSON notifications.
 */
package com.ralsaria.majesco.batch.domain.replication

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@EqualsAndHashCode
@ToString
class NotificationWrapper {
	DateTime timestamp = DateTime.now(DateTimeZone.UTC)
	String type
	@JsonTypeInfo(use = Id.NAME, property='@class')
	Event event

	/**
	 * Callers may omit trailing arguments, which default to the current UTC time and nulls.
	 */
	NotificationWrapper(DateTime timestamp = DateTime.now(DateTimeZone.UTC), String type = null, Event event = null) {
		this.timestamp = timestamp
		this.type = type
		this.event = event
	}
}
