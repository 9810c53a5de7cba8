/*
 * Builds the XML request bodies, returned as strings, for a set of batch operations: starting a
 * run, polling an instruction log, reading batch data, completion, info and object details,
 * listing failed objects, and stopping a batch. Each method emits a single root element with a
 * `ser:` prefix and fills it from its arguments plus the injected constants. The run request also
 * takes dates from the injected date helper. No method depends on another or on call order; each
 * builds its document independently.
 */
package com.ralsaria.majesco.batch.util

import com.ralsaria.majesco.batch.config.BatchConstants
import groovy.xml.MarkupBuilder
import groovy.xml.StreamingMarkupBuilder
import javax.inject.Inject
import org.springframework.context.annotation.Configuration

/**
 * Spring registers this class as a bean and fills the injected fields, so an instance created with
 * `new` would have null constants and date helper.
 */
@Configuration
class RequestBuilder{
	@Inject BatchConstants batchConstants
	@Inject DateUtil dateUtil
	
	public String buildRunBatch() {
		def markupBuilder = new StreamingMarkupBuilder()
		// The streaming builder only records this closure; it runs when `toString` is called on
		// the return line, so the constants and timestamps are read at that moment.
		def xml = markupBuilder.bind{ builder ->
			'ser:runBatch'(){
					'reqInstructionLog'(){
						installationCode(batchConstants.majescoInstallationCode)
						instructingUser(batchConstants.majescoBatchUser)
						// The four parameter blocks repeat the same element in sequence, numbered
						// 1 to 4 through slNo, with type S or TS.
						instructionParameters(){
							name("BATCH_NAME")
							slNo("1")
							type("S")
							value(batchConstants.batchName)
						}
						instructionParameters(){
							name("BATCH_TYPE")
							slNo("2")
							type("S")
							value("DATE")
						}
						instructionParameters(){
							name("BATCH_RUN_DATE")
							slNo("3")
							type("TS")
							// A fixed midnight time is appended to the helper's date string, so a
							// returned "X" is sent as "X 00:00:00".
							value(dateUtil.getBusinessBeginningOfDay(batchConstants.businessBeginningOfDay) +" 00:00:00")
						}
						instructionParameters(){
							name("SCHEDULE_DATE")
							slNo("4")
							type("TS")
							value(batchConstants.getDateTimeNow())
						}
						instructionTime(batchConstants.getCurrentTimeMillis())
						message("BSRUNBATCH")
					}
			}
		}
		return xml.toString()
	}

	public String buildCheckInstructionLog(String instructionSeqNo) {		
		def writer = new StringWriter()
		// MarkupBuilder writes into the writer as each call runs, so the writer holds the complete
		// XML once the element closure returns.
		def xml = new MarkupBuilder(writer)
		xml.'ser:checkInstructionLog'(){
			reqInstructionLog(){
				installationCode(batchConstants.majescoInstallationCode)
				seqNo(instructionSeqNo)
			}
		}
		return writer.toString()
	}

	public String buildGetBatchData(String seqNo){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:getBatchData'(){
				batch(){
					installationCode(batchConstants.majescoInstallationCode)
					instructionSeqNo(seqNo)
				}
		}
		return writer.toString()
	}

	public String buildGetBatchCompletedData(String batchNumber){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:getBatchCompletedData'(){
				searchBatch(){
					batchNo(batchNumber)
					installationCode(batchConstants.majescoInstallationCode)
				}
		}
		return writer.toString()
	}

	public String buildGetBatchInfo(String batchNumber, String batchRevisionNumber){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:getBatchInfo'(){
				batch(){
					batchNo(batchNumber)
					batchRevNo(batchRevisionNumber)
					installationCode(batchConstants.majescoInstallationCode)
				}
		}
		return writer.toString()
	}

	public String buildGetBatchObjectDetails(String batchNumber, String batchRevisionNumber, String type){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:getBatchObjectDetails'(){
				reqBatchDetails(){
					batchNo(batchNumber)
					batchRevNo(batchRevisionNumber)
					installationCode(batchConstants.majescoInstallationCode)
					// The cycle number is fixed at "1", while prePost passes the caller's type
					// through unchanged.
					cycleNo("1")
					prePost(type)
				}
		}
		return writer.toString()
	}	

	public String buildGetFaliedObjectDetails(String batchNumber, String batchRevisionNumber){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:getFaliedObjectDetails'(){
				reqListenerInfo(){
					batchNo(batchNumber)
					batchRevNo(batchRevisionNumber)
					installationCode(batchConstants.majescoInstallationCode)
					// The listener id is always sent as "0".
					listenerId("0")
				}
		}
		return writer.toString()
	}

	public String buildStopBatch(String batchNumber, String batchRevisionNumber){
		def writer = new StringWriter()
		def xml = new MarkupBuilder(writer)
		xml.'ser:stopBatch'(){
				reqInstructionLog(){
					batchNo(batchNumber)
					batchRevNo(batchRevisionNumber)
					installationCode(batchConstants.majescoInstallationCode)
					instructingUser(batchConstants.majescoBatchUser)
					instructionTime(batchConstants.getCurrentTimeMillis())
					message("BSSTOBATCH")
				}
		}
		return writer.toString()
	}
}
