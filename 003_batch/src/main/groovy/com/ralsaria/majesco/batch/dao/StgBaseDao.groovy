/*
 * Reads batch scheduling data from the staging database: the next business date, and the policies
 * scheduled under given job sequence numbers, each with its term's effective date.
 * getNextBusinessDate and getPoliciesAndActivitiesProcessed each open their own connection from
 * the injected settings and close it before returning. getPolicyEffectiveDate instead uses the
 * caller's connection, so it must run while that connection is still open.
 */
package com.ralsaria.majesco.batch.dao

import com.ralsaria.majesco.batch.config.BatchConstants
import com.ralsaria.majesco.batch.domain.BatchPolicyResult

import groovy.sql.Sql

import javax.inject.Inject

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.context.annotation.Configuration

/**
 * Intended for STG_BASE DB
 */
@Configuration
class StgBaseDao {
	static final Logger logger = LoggerFactory.getLogger(StgBaseDao.class)

	@Inject BatchConstants batchConstants

	/**
	 * Parses only the first ten characters of the stored timestamp, so any time part is dropped
	 * before reformatting.
	 */
	final DateTimeFormatter dateTimeFormatteryyyyMMdd = DateTimeFormat.forPattern("yyyy-MM-dd")

	String getNextBusinessDate() {
		def sql = Sql.newInstance(batchConstants.stgBaseUrl, batchConstants.stgBaseUser, batchConstants.stgBasePassword, batchConstants.dbDriver)
		try {
			def rows = sql.rows("select NEXT_BUSINESS_DATE from BUSINESS_DAY")

			// Used only when BUSINESS_DAY returns no rows, in the same MM/dd/yyyy form as a stored
			// date; if several rows return, the last one wins.
			String nextBusinessDate = LocalDate.now().toString("MM/dd/yyyy")
			rows.each { row ->
				logger.debug("table row: " + row.toString())
				nextBusinessDate = row.NEXT_BUSINESS_DATE
				logger.debug("nextBusinessDate: " + nextBusinessDate)

				// strip time portion from timestamp...
				LocalDate businessDate = dateTimeFormatteryyyyMMdd.parseLocalDate(nextBusinessDate.substring(0, 10))
				// The same month, day and year are rewritten from yyyy-MM-dd order into MM/dd/yyyy
				// order.
				nextBusinessDate = businessDate.toString("MM/dd/yyyy")
				logger.debug("processing with NEXT_BUSINESS_DATE: " + nextBusinessDate)
			}
			return nextBusinessDate
		} finally {
			sql.close()
		}
	}

	List<BatchPolicyResult> getPoliciesAndActivitiesProcessed(List jobSequence) {
		def sql = Sql.newInstance(batchConstants.stgBaseUrl, batchConstants.stgBaseUser, batchConstants.stgBasePassword, batchConstants.dbDriver)

		String sqlString = null
		logger.debug("policy activities for " + jobSequence.toString())

		List results = []
		BatchPolicyResult batchPolicyResult = null
		// Runs one query per job sequence number, so results follow the input list's order and,
		// within each number, descending PRIORITY_CODE_1.
		try {
			jobSequence.each {
				sqlString = "SELECT A.POLICY_NO AS POLICY_NO, JOB_NAME, EXECUTION_DATE, JOB_SEQ, JOB_STATUS, A.POLICY_RENEW_NO AS POLICY_RENEW_NO, A.POLICY_TERM_ID AS POLICY_TERM_ID, JOB_STATUS, OUTPUT_EVENT, OPERATING_COMPANY FROM JOB_SCHEDULE A INNER JOIN STG_BASE.DBO.POLICY_REGISTER B ON A.POLICY_TERM_ID = B.POLICY_TERM_ID WHERE JOB_SEQ = ? ORDER BY PRIORITY_CODE_1 DESC  "

				def rows = sql.rows(sqlString, [ it ])

				rows.each { row ->
					batchPolicyResult = new BatchPolicyResult()
					batchPolicyResult.policyNumber = row.POLICY_NO
					batchPolicyResult.jobName = row.JOB_NAME
					batchPolicyResult.policyTermId = row.POLICY_TERM_ID
					batchPolicyResult.jobStatus = row.JOB_STATUS
					batchPolicyResult.outputEvent = row.OUTPUT_EVENT
					batchPolicyResult.operatingCompany = row.OPERATING_COMPANY
					if (!batchPolicyResult.policyTermId) {
						logger.debug("policyTermId is NULL ...")
						logger.debug(batchPolicyResult.toString())
					}
					results.add(batchPolicyResult)
				}
			}
			logger.debug("com.ralsaria.majesco.batch.domain.BatchPolicyResult(policyNumber, policyEffectiveDate, jobName, policyTermId, jobStatus, outputEvent)")
			// This second pass starts only after every row is collected, reusing the same open
			// connection for one lookup per term.
			results.each {
				// look up the effective date for this policy term
				if (it.policyTermId) {
					// The term id is parsed as a long, so non-numeric text throws
					// NumberFormatException.
					it.policyEffectiveDate = getPolicyEffectiveDate(Long.parseLong(it.policyTermId), sql)
				} else {
					logger.debug("processing policy=${it.policyNumber}; policyTermId=${it.policyTermId}")
					logger.debug("policyTermId is NULL. Unable to find policyEffectiveDate")
					it.policyEffectiveDate = null
				}
				logger.debug(it.toString())
			}
		} finally {
			sql.close()
		}
		return results
	}

	String getPolicyEffectiveDate(long termId, Sql sql) {
		// Stays empty when no register row matches the term; if several match, the last row's date
		// is kept.
		String effectiveDate = ""
		def rows = sql.rows("select POLICY_EFFECTIVE_DATE from POLICY_REGISTER where POLICY_TERM_ID = ?", [ termId ])

		rows.each { row ->
			// keep only the date part before the first space
			String line = row.POLICY_EFFECTIVE_DATE
			// A value with no space makes indexOf return -1, and substring then throws.
			effectiveDate = line.substring(0, line.indexOf(" "))
		}

		return effectiveDate
	}

}
