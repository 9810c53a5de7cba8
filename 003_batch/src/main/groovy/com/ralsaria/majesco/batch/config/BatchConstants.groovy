/*
 * Holds the batch run's settings as a Spring configuration bean, each injected from properties
 * through @Value: the batch user and installation code, staging database connection values, poll
 * counts with their sleep intervals, and email and timeout thresholds. It also supplies a
 * millisecond timestamp and a formatted date-time. Their getters read the live clock unless a
 * setter has pinned a value first. The two status strings are static, so they can be read without
 * the bean.
 */
package com.ralsaria.majesco.batch.config

import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Configuration

@Configuration
public class BatchConstants {

  public static final String BATCH_STATUS_STARTED = "BATCH STARTED"
  public static final String BATCH_STATUS_COMPLETED = "BATCH_COMPLETED"

  @Value('${majesco.batchUser}')
  String majescoBatchUser

  @Value('${majesco.installationCode}')
  String majescoInstallationCode

  @Value('${batch.businessBeginningOfDay}')
  String businessBeginningOfDay

  @Value('${batch.name}')
  String batchName

  @Value('${majesco.batchUrl}')
  String batchUrl

  @Value('${majescoDb.dbDriver}')
  String dbDriver

  @Value('${majescoDb.stgBaseUrl}')
  String stgBaseUrl

  @Value('${majescoDb.stgBaseUser}')
  String stgBaseUser

  @Value('${majescoDb.stgBasePassword}')
  String stgBasePassword

  @Value('${batch.seqNo}')
  Integer seqNo

  @Value('${batch.statusStartedPollCount}')
  Integer statusStartedPollCount

  @Value('${batch.sleepBetweenStatusStartedPollsInSeconds}')
  Integer sleepBetweenStatusStartedPollsInSeconds

  @Value('${batch.getBatchCompletedDataPollCount}')
  Integer getBatchCompletedDataPollCount

  @Value('${batch.sleepBetweenGetBatchCompletedDataPollsInSeconds}')
  Integer sleepBetweenGetBatchCompletedDataPollsInSeconds

  @Value('${batch.emailThresholdMillis}')
  Integer emailThresholdMillis

  @Value('${batch.timeoutThresholdMillis}')
  Integer timeoutThresholdMillis

  /**
   * Both stay null until a setter is called, so the getters use the clock by default.
   */
  private String currentTimeMillis
  private String dateTimeNow

  //Returns the value set explicitly, otherwise the current time
  String getCurrentTimeMillis() {
    // Groovy truth treats null and empty strings as false, so either of these falls back to the
    // clock.
    if(currentTimeMillis) {
      return currentTimeMillis
    } else {
      // The long from the clock is coerced by Groovy to the String return type.
      return System.currentTimeMillis()
    }
  }

  //Returns the value set explicitly, otherwise the current date and time
  String getDateTimeNow() {
    if(dateTimeNow) {
      return dateTimeNow
    } else {
      // The pattern gives month/day/year with a 24-hour clock, read fresh from the local zone on
      // every call.
      return LocalDateTime.now().toString(DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss"))
    }
  }


  /**
   * After this call, every later getter call returns the same fixed value instead of the clock.
   */
  void setCurrentTimeMillis(String currentTimeMillis) {
    this.currentTimeMillis = currentTimeMillis
  }

  void setDateTimeNow(String dateTimeNow) {
    this.dateTimeNow = dateTimeNow
  }

}
