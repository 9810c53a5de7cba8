/*
 * Reads summary figures for the most recent batch run from a database through Groovy Sql. The
 * single method opens a connection from the dbConstants settings, runs four queries that each
 * target the batch with the highest BATCH_NO, and packs job counts, failure details and timing
 * into a BatchEvalData. dbConstants must be set before getBatchEvalData is called.
 */
package com.ralsaria.majesco.batch.agedata.dao

import com.ralsaria.majesco.batch.agedata.model.BatchEvalData
import com.ralsaria.majesco.batch.agedata.model.DbConstants
import com.ralsaria.majesco.batch.agedata.model.FailedInfo
import groovy.sql.Sql
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BpmsCoreDao {

    static final Logger logger = LoggerFactory.getLogger(BpmsCoreDao.class)
    DbConstants dbConstants

    /**
     * Every query finds the batch with the same subquery, which sorts batch by its first selected
     * column, BATCH_NO, in descending order and keeps the top row.
     */
    final def batchJobsTotalSql = '''
select count(*) as JOBS_TOTAL
  from log
  where BATCH_NO=(select top 1 BATCH_NO from batch order by 1 desc);'''

    /**
     * Returns one row per STATUS value with its count, not just the failed statuses.
     */
    final def batchJobsFailedSql = '''
select STATUS, count(status) as STATUS_COUNT
  from log
  where BATCH_NO=(select top 1 BATCH_NO from batch order by 1 desc) group by status;
'''

    /**
     * Only status '99' counts as a failure, which matches the mapping in getBatchEvalData.
     */
    final def failedDetailsSql = '''
select OBJECT_NAME, ERROR_DESCRIPTION
  from log 
  where BATCH_NO=(select top 1 BATCH_NO from batch order by 1 desc)
  and STATUS in ('99');
'''

    /**
     * DATEDIFF counts unit boundaries crossed, so a start of 10:00:59 and an end of 10:01:00 give
     * 1 second and 1 minute.
     */
    final def getBatchTimeSql = '''
select BATCH_NO, 
DATEDIFF(SECOND, EXEC_START_TIME, EXEC_END_TIME) ELAPSED_SECONDS, 
DATEDIFF(MINUTE, EXEC_START_TIME, EXEC_END_TIME) ELAPSED_MINUTES, 
EXEC_START_TIME,EXEC_END_TIME
from batch 
where BATCH_NO=(select top 1 BATCH_NO from batch order by 1 desc)
'''

    // Collects job counts, failure details and timing of the latest batch
    BatchEvalData getBatchEvalData() {

        def sql = Sql.newInstance(dbConstants.dbUrl, dbConstants.dbUser, dbConstants.dbPassword, dbConstants.dbDriver)

        // These defaults remain when a query returns no rows, so an empty log yields zero counts
        // and empty strings.
        Long batchJobsTotal = 0
        Long batchJobsCompleted = 0
        Long batchJobsFailed = 0
        Long batchJobsSuspended = 0
        List failedInfoList = []
        String batchNumber = ''
        String elapsedTimeSeconds = ''
        String elapsedTimeMinutes = ''
        String startTime=''
        String endTime=''

        try {
            def rows = sql.rows(batchJobsTotalSql)
            rows.each { row ->
                BpmsCoreDao.logger.debug("batchJobsTotalSql row: " + row.toString())
                batchJobsTotal = Long.valueOf(row.JOBS_TOTAL.toString())
            }

            rows = sql.rows(batchJobsFailedSql)
            rows.each { row ->
                BpmsCoreDao.logger.debug("batchJobsFailedSql row: " + row.toString())
                // Other statuses count toward the total but not toward any bucket, so a total of 10
                // with 6 CO, 2 SP and 1 failed leaves one job unassigned.
                if (row.STATUS.toString() == "CO") batchJobsCompleted = Long.valueOf(row.STATUS_COUNT.toString())
                if (row.STATUS.toString() == "SP") batchJobsSuspended = Long.valueOf(row.STATUS_COUNT.toString())
                if (row.STATUS.toString() == "99") batchJobsFailed = Long.valueOf(row.STATUS_COUNT.toString())
            }

            // The details query runs only when at least one failure was counted.
            if (batchJobsFailed>0) {
                rows = sql.rows(failedDetailsSql)
                rows.each { row ->
                    BpmsCoreDao.logger.debug("failedDetailsSql row: " + row.toString())
                    failedInfoList.add( new FailedInfo(row.OBJECT_NAME.toString(),row.ERROR_DESCRIPTION.toString()) )
                }
            }

            rows = sql.rows(getBatchTimeSql)
            rows.each { row ->
                BpmsCoreDao.logger.debug("getBatchTimeSql row: " + row.toString())
                batchNumber = row.BATCH_NO.toString()
                elapsedTimeSeconds = row.ELAPSED_SECONDS.toString()
                elapsedTimeMinutes = row.ELAPSED_MINUTES.toString()
                startTime=row.EXEC_START_TIME.toString()
                endTime=row.EXEC_END_TIME.toString()
            }
        } finally {
            sql.close()
        }

        // The last constructor argument is always an empty string.
        return new BatchEvalData(batchJobsTotal, batchJobsCompleted, batchJobsFailed, batchJobsSuspended, 
        failedInfoList, batchNumber, elapsedTimeSeconds, elapsedTimeMinutes,startTime,endTime,"")
    }

}
