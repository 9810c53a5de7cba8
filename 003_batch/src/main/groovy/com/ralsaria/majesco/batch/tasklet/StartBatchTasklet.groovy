/*
 * Runs one Spring Batch step that drives a remote batch job through SOAP calls. Every call goes
 * the same way: a request is built, sent, and its reply is parsed. The step can start a new job or
 * attach to an existing instruction sequence number, then polls until the job has started and then
 * until it has completed. It then fetches the job's details, replicates the processed policies
 * found in staging, and returns the failed-object details. One start time spans both polling
 * phases, so the SLA email and timeout checks measure the whole wait.
 */
package com.ralsaria.majesco.batch.tasklet

import com.ralsaria.majesco.batch.config.BatchConstants
import com.ralsaria.majesco.batch.dao.StgBaseDao
import com.ralsaria.majesco.batch.domain.BatchCompletedDataResponse
import com.ralsaria.majesco.batch.domain.BatchDetails
import com.ralsaria.majesco.batch.domain.CheckInstructionLogResponse
import com.ralsaria.majesco.batch.domain.GetBatchDataResponse
import com.ralsaria.majesco.batch.domain.GetBatchInfoResponse
import com.ralsaria.majesco.batch.domain.RunBatchResponse
import com.ralsaria.majesco.batch.processor.PolicyReplicationProcessor
import com.ralsaria.majesco.batch.service.SOAPService
import com.ralsaria.majesco.batch.util.RequestBuilder
import com.ralsaria.majesco.batch.util.ResponseProcessor
import com.ralsaria.utils.email.manager.EmailManager

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.batch.core.StepContribution
import org.springframework.batch.core.scope.context.ChunkContext
import org.springframework.batch.core.step.tasklet.Tasklet
import org.springframework.batch.repeat.RepeatStatus
import org.springframework.mail.SimpleMailMessage

class StartBatchTasklet implements Tasklet {
	private static final Logger logger = LoggerFactory.getLogger(StartBatchTasklet.class)

	@Inject
	SOAPService soapService
	@Inject
	RequestBuilder requestBuilder
	@Inject
	ResponseProcessor responseProcessor
	@Inject
	BatchConstants batchConstants
	@Inject
	StgBaseDao stgBaseDao
	@Inject
	PolicyReplicationProcessor policyReplicationProcessor

	/**
	 * Built directly rather than injected, so SLA mail goes through this instance.
	 */
	EmailManager emailManager = new EmailManager()

	/**
	 * Always reports FINISHED; any exception from the SOAP flow or the SLA timeout propagates and
	 * fails the step instead.
	 */
	@Override
	RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		executeSoapWebService()
		return RepeatStatus.FINISHED
	}

	def executeSoapWebService(){

		printApplicationProperties()

		// Defaults to "OK" so that a configured nonzero seqNo skips starting a new job and goes
		// straight to polling that sequence number.
		RunBatchResponse runBatchResponse = new RunBatchResponse("OK")
		if(batchConstants.seqNo == 0)
			runBatchResponse = responseProcessor.processRunBatchResponse(soapService.execute(requestBuilder.buildRunBatch()))
		if(runBatchResponse.responseType == "OK"){
			// Taken before the start poll so the SLA clock also covers the completion poll.
			long startTime = System.currentTimeMillis()
			AtomicBoolean emailSLASent = new AtomicBoolean(false)

			CheckInstructionLogResponse instructionLogResponse = checkBatchStarted(runBatchResponse, startTime, emailSLASent)

			GetBatchDataResponse batchDataResponse = responseProcessor.processGetBatchDataResponse(soapService.execute(requestBuilder.buildGetBatchData(instructionLogResponse.instructionSeqNo)))

			BatchDetails batchDetails = checkBatchCompletedWithinSLA(batchDataResponse, startTime, emailSLASent)

			GetBatchInfoResponse getBatchInfoResponse = responseProcessor.processGetBatchInfoResponse(soapService.execute(requestBuilder.buildGetBatchInfo(batchDetails.batchNo, batchDetails.batchRevNo)))

			// The PRE and POST object-detail calls bracket the replication below; their replies
			// are not parsed here.
			soapService.execute(requestBuilder.buildGetBatchObjectDetails(batchDetails.batchNo, batchDetails.batchRevNo, "PRE"))

			def sequenceNumbers = responseProcessor.processGetBatchObjectDetailsResponse(soapService.execute(requestBuilder.buildGetBatchObjectDetails(batchDetails.batchNo, batchDetails.batchRevNo, "POLICY")))

			logger.debug("BatchObjectDetails sequenceNumbers "+sequenceNumbers.toString())

			// The sequence numbers from the POLICY object details select which staged policies and
			// activities are replicated.
			List results = stgBaseDao.getPoliciesAndActivitiesProcessed(sequenceNumbers)
			policyReplicationProcessor.process(results)

			soapService.execute(requestBuilder.buildGetBatchObjectDetails(batchDetails.batchNo, batchDetails.batchRevNo, "POST"))

			// The parsed failed-object details are returned, but execute does not use them.
			return responseProcessor.processGetFaliedObjectDetailsResponse(soapService.execute(requestBuilder.buildGetFaliedObjectDetails(batchDetails.batchNo, batchDetails.batchRevNo)))

		}
		else{
			// Any response type other than "OK" aborts the step with that type in the message.
			throw new Exception("runBatchResponse: "+runBatchResponse.responseType)
		}
	}

	/**
	 * Returns the last instruction-log response read, whether or not it reached STARTED. If the
	 * poll count is zero, it returns the freshly built, empty response.
	 */
	private CheckInstructionLogResponse checkBatchStarted(RunBatchResponse runBatchResponse, long startTime, AtomicBoolean emailSLASent){
		CheckInstructionLogResponse instructionLogResponse = new CheckInstructionLogResponse()
		logger.debug "statusStartedPollCount: "+batchConstants.statusStartedPollCount
		for(int i = 0; i < batchConstants.statusStartedPollCount; i++){
			logger.debug "checking if batch is started - count: "+i
			checkSLA(startTime, emailSLASent)

			// The first pass tests the freshly built response before any query, so at least one
			// sleep and one query happen whenever the count is positive.
			if(instructionLogResponse.batchAction == BatchConstants.BATCH_STATUS_STARTED)
				break

			sleepForSeconds(batchConstants.sleepBetweenStatusStartedPollsInSeconds)
			logger.debug "waited for "+batchConstants.sleepBetweenStatusStartedPollsInSeconds+" second"
			// With seqNo 0 the log is read for the instruction just started. Otherwise the
			// configured seqNo is used as a string.
			if(batchConstants.seqNo == 0)
				instructionLogResponse = responseProcessor.processCheckInstructionLogResponse(soapService.execute(requestBuilder.buildCheckInstructionLog(runBatchResponse.instructionSeqNo)))
			else
				instructionLogResponse = responseProcessor.processCheckInstructionLogResponse(soapService.execute(requestBuilder.buildCheckInstructionLog(batchConstants.seqNo+"")))
		}
		return instructionLogResponse
	}

	/**
	 * Queries once before the loop, then re-polls up to the configured count. The SLA check runs
	 * before each completion test, so a timeout can throw even when the job has just completed.
	 */
	private BatchDetails checkBatchCompletedWithinSLA(GetBatchDataResponse batchDataResponse, long startTime, AtomicBoolean emailSLASent){
		BatchCompletedDataResponse batchCompletedDataResponse = responseProcessor.processGetBatchCompletedDataResponse(soapService.execute(requestBuilder.buildGetBatchCompletedData(batchDataResponse.batchNo)))
		BatchDetails batchDetails = batchCompletedDataResponse.batchDetails

		for(int i = 0; i < batchConstants.getBatchCompletedDataPollCount; i++){
			checkSLA(startTime, emailSLASent)
			// If the count runs out without COMPLETED, the last details are still returned and the
			// caller proceeds with them.
			if(batchDetails.batchEndReason == BatchConstants.BATCH_STATUS_COMPLETED)
				break

			logger.debug "checking for BatchCompletedData - count: "+(i+1)
			sleepForSeconds(batchConstants.sleepBetweenGetBatchCompletedDataPollsInSeconds)
			logger.debug "waited for "+batchConstants.sleepBetweenGetBatchCompletedDataPollsInSeconds+" second"
			batchCompletedDataResponse = responseProcessor.processGetBatchCompletedDataResponse(soapService.execute(requestBuilder.buildGetBatchCompletedData(batchDataResponse.batchNo)))
			batchDetails = batchCompletedDataResponse.batchDetails
		}
		return batchDetails
	}

	/**
	 * Compares time since startTime against two thresholds. For example, with email at 600000 ms
	 * and timeout at 1800000 ms, an elapsed time of 900000 ms sends mail and returns, and 2000000
	 * ms sends mail and then throws. The mail goes out once per run: emailSent is shared by both
	 * polls and set when it is sent.
	 */
	private void checkSLA(long startTime, AtomicBoolean emailSent){
		long elapsedMillis = System.currentTimeMillis() - startTime
		// Below the email threshold, nothing is logged or sent.
		if(elapsedMillis < batchConstants.emailThresholdMillis)
			return

		if(!emailSent.getAndSet(true)){
			logger.error(String.format("SLA VIOLATION: URL: %s processed in %d ms", batchConstants.batchUrl, elapsedMillis))
			SimpleMailMessage message = new SimpleMailMessage()
			message.setSubject(buildSubject(elapsedMillis))
			message.setText(buildBody())
			sendMessage(message)
		}

		// The timeout is checked only after the email step, so exceeding it still sends mail
		// before throwing.
		if(elapsedMillis < batchConstants.timeoutThresholdMillis)
			return

		throw new Exception("Timeout threshold exceeded: "+batchConstants.timeoutThresholdMillis+" ms")
	}

	/**
	 * Mail failures are logged and swallowed, so a mail outage never changes the step's outcome.
	 */
	private void sendMessage(SimpleMailMessage message) {
		try {
			emailManager.send(message)
		}
		catch (Throwable t) {
			logger.error("Error attempting to send SLA exceeded email message", t)
		}
	}

	/**
	 * Body holds only the configured batch URL.
	 */
	private String buildBody() {
		StringBuilder builder = new StringBuilder(256)
		builder.append("Request URL: ").append(batchConstants.batchUrl)
		return builder.toString()
	}

	/**
	 * Subject reads as batch name, then " - SLA VIOLATION - ", then the elapsed milliseconds.
	 */
	String buildSubject(long elapsedTime) {
		StringBuilder builder = new StringBuilder(128)
		builder.append(batchConstants.batchName).append(" - SLA VIOLATION - ")
				.append(elapsedTime).append(" ms")
		return builder.toString()
	}

	/**
	 * Logs every configured value at debug level once per run, which helps explain polling counts
	 * and thresholds afterwards.
	 */
	def printApplicationProperties(){
		logger.debug("=== APPLICATION PROPERTIES START ===")
		logger.debug("businessBeginningOfDay: "+batchConstants.businessBeginningOfDay)
		logger.debug("batchUrl: "+batchConstants.batchUrl)
		logger.debug("seqNo: "+batchConstants.seqNo)
		logger.debug("statusStartedPollCount: "+batchConstants.statusStartedPollCount)
		logger.debug("sleepBetweenStatusStartedPollsInSeconds: "+batchConstants.sleepBetweenStatusStartedPollsInSeconds)
		logger.debug("getBatchCompletedDataPollCount: "+batchConstants.getBatchCompletedDataPollCount)
		logger.debug("sleepBetweenGetBatchCompletedDataPollsInSeconds: "+batchConstants.sleepBetweenGetBatchCompletedDataPollsInSeconds)
		logger.debug("emailThresholdMillis: "+batchConstants.emailThresholdMillis)
		logger.debug("timeoutThresholdMillis: "+batchConstants.timeoutThresholdMillis)
		logger.debug("majescoBatchUser: "+batchConstants.majescoBatchUser)
		logger.debug("majescoInstallationCode: "+batchConstants.majescoInstallationCode)
		logger.debug("batchName: "+batchConstants.batchName)
		logger.debug("=== APPLICATION PROPERTIES END ===")
	}

	/**
	 * Converts seconds to milliseconds, for example 30 becomes 30000, and blocks the step's thread
	 * for that long.
	 */
	def sleepForSeconds(int seconds){
		return Thread.sleep(seconds * 1000)
	}
}
