/*
 * Logs the outcome when a Spring Batch job ends, and on failure ends the JVM with exit status 1 so
 * the calling process sees the error.
 */
package com.ralsaria.majesco.batch.config

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.batch.core.BatchStatus
import org.springframework.batch.core.JobExecution
import org.springframework.batch.core.listener.JobExecutionListenerSupport
import org.springframework.stereotype.Component

@Component
class JobCompletionNotificationListener extends JobExecutionListenerSupport {

  private static final Logger log = LoggerFactory.getLogger(JobCompletionNotificationListener.class)

  @Override
  void afterJob(JobExecution jobExecution) {

    // Other end statuses, such as STOPPED, are neither logged nor given an exit code here.
    if(jobExecution.getStatus() == BatchStatus.COMPLETED) {
      log.info("!!! JOB FINISHED!!!")

    } else if(jobExecution.getStatus() == BatchStatus.FAILED) {
      log.info("************ JOB FAILED ************")
      //return a non-zero exit code to the OS on job failure
      System.exit(1)
    }

  }

}
