/*
 * STAND-IN, not project code: replaces the remote batch SOAP host and its SQL Server databases so
 * the nightly batch can run on one machine. It serves the STG_BASE and BPMS_CORE databases from H2
 * (MSSQLServer mode) on localhost:9092, creating them from the schemas under /db, and answers the
 * batch operations on http://localhost:8089/batch. runBatch records a batch with one log row per
 * JOB_SCHEDULE row of the run date and moves the business date on; the other operations read back
 * what was recorded.
 */
package com.ralsaria.stubs.batch

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.sql.Sql
import groovy.xml.MarkupBuilder
import groovy.xml.XmlSlurper
import groovy.xml.slurpersupport.GPathResult
import org.h2.tools.Server

import java.sql.Timestamp
import java.text.SimpleDateFormat

class BatchSoapStub {
    static final String NAMESPACE = 'http://services.server.ws.monitor.stgmastek.com/'

    final String stgBaseUrl
    final String bpmsCoreUrl
    Server dbServer
    HttpServer httpServer

    BatchSoapStub(File dataDir) {
        String base = dataDir.canonicalFile.absolutePath.replace('\\', '/')
        stgBaseUrl = "jdbc:h2:${base}/STG_BASE;MODE=MSSQLServer;SCHEMA=DBO"
        bpmsCoreUrl = "jdbc:h2:${base}/BPMS_CORE;MODE=MSSQLServer"
        withDb(stgBaseUrl.replace(';SCHEMA=DBO', '')) { it.execute("RUNSCRIPT FROM 'classpath:/db/STG_BASE.sql'") }
        withDb(bpmsCoreUrl) { it.execute("RUNSCRIPT FROM 'classpath:/db/BPMS_CORE.sql'") }
        dbServer = Server.createTcpServer('-tcpPort', '9092', '-baseDir', base)
    }

    static void main(String... args) {
        new BatchSoapStub(new File(args ? args[0] : 'data')).start()
        println 'Batch SOAP stand-in: H2 on localhost:9092, SOAP on http://localhost:8089/batch'
    }

    void start() {
        dbServer.start()
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 8089), 0)
        httpServer.createContext('/batch') { HttpExchange exchange -> handle(exchange) }
        httpServer.start()
    }

    void stop() {
        httpServer?.stop(0)
        dbServer.stop()
    }

    private static <T> T withDb(String url, Closure<T> work) {
        Sql sql = Sql.newInstance(url, 'sa', '', 'org.h2.Driver')
        try {
            return work(sql)
        } finally {
            sql.close()
        }
    }

    private void handle(HttpExchange exchange) {
        GPathResult request = new XmlSlurper(false, true).parse(exchange.requestBody)
        GPathResult operation = request.Body.children()[0]
        String reply = envelope(operation.name()) { MarkupBuilder xml -> answer(operation, xml) }
        byte[] bytes = reply.getBytes('UTF-8')
        exchange.responseHeaders.add('Content-Type', 'text/xml; charset=UTF-8')
        exchange.sendResponseHeaders(200, bytes.length)
        exchange.responseBody.withStream { it.write(bytes) }
    }

    private static String envelope(String operation, Closure body) {
        StringWriter writer = new StringWriter()
        new MarkupBuilder(writer).'soap:Envelope'('xmlns:soap': 'http://schemas.xmlsoap.org/soap/envelope/') {
            'soap:Body' {
                "ns2:${operation}Response"('xmlns:ns2': NAMESPACE) {
                    'return' { body.call(delegate) }
                }
            }
        }
        writer.toString()
    }

    private answer(GPathResult operation, xml) {
        switch (operation.name()) {
            case 'runBatch':
                return runBatch(operation.reqInstructionLog, xml)
            case 'checkInstructionLog':
                return withBatch(xml, operation.reqInstructionLog.seqNo) { batch ->
                    xml.instructionLog { seqNo(batch.BATCH_NO); batchAction('BATCH STARTED') }
                }
            case 'getBatchData':
                return withBatch(xml, operation.batch.instructionSeqNo) { batch -> xml.batchDetails { details(xml, batch) } }
            case 'getBatchCompletedData':
                return withBatch(xml, operation.searchBatch.batchNo) { batch -> xml.batchDetailsList { details(xml, batch) } }
            case 'getBatchInfo':
                return withBatch(xml, operation.batch.batchNo) { batch -> xml.batchDataList { details(xml, batch) } }
            case 'getBatchObjectDetails':
                return withBatch(xml, operation.reqBatchDetails.batchNo) { batch ->
                    if (operation.reqBatchDetails.prePost.text() == 'POLICY') {
                        logRows(batch, '').each { row -> xml.batchObjectList { beSeqNo(row.JOB_SEQ) } }
                    }
                }
            case 'getFaliedObjectDetails':
                return withBatch(xml, operation.reqListenerInfo.batchNo) { batch ->
                    logRows(batch, '99').each { row ->
                        xml.failedObjectList { objectName(row.OBJECT_NAME); errorDescription(row.ERROR_DESCRIPTION) }
                    }
                }
            case 'stopBatch':
                return withBatch(xml, operation.reqInstructionLog.batchNo) { batch ->
                    withDb(bpmsCoreUrl) { it.executeUpdate('UPDATE batch SET BATCH_END_REASON = ? WHERE BATCH_NO = ?', ['BATCH_STOPPED', batch.BATCH_NO]) }
                }
            default:
                xml.responseType('ERROR')
        }
    }

    private void runBatch(GPathResult instruction, xml) {
        Map parameters = instruction.instructionParameters.collectEntries { [(it.name.text()): it.value.text()] }
        Timestamp runDate = new Timestamp(new SimpleDateFormat('MM/dd/yyyy HH:mm:ss').parse(parameters.BATCH_RUN_DATE as String).time)
        Timestamp now = new Timestamp(System.currentTimeMillis())
        List jobs = withDb(stgBaseUrl) { it.rows('SELECT JOB_SEQ, JOB_NAME, JOB_STATUS, OUTPUT_EVENT FROM JOB_SCHEDULE WHERE EXECUTION_DATE = ?', [runDate]) }
        def batchNo = withDb(bpmsCoreUrl) { Sql sql ->
            def keys = sql.executeInsert('INSERT INTO batch (BATCH_TYPE, BATCH_END_REASON, EXEC_START_TIME, EXEC_END_TIME) VALUES (?, ?, ?, ?)',
                    [parameters.BATCH_TYPE, 'BATCH_COMPLETED', now, now])
            jobs.each { job ->
                sql.executeInsert('INSERT INTO log (BATCH_NO, JOB_SEQ, OBJECT_NAME, STATUS, ERROR_DESCRIPTION) VALUES (?, ?, ?, ?, ?)',
                        [keys[0][0], job.JOB_SEQ, job.JOB_NAME, job.JOB_STATUS, job.OUTPUT_EVENT])
            }
            keys[0][0]
        }
        withDb(stgBaseUrl) { it.executeUpdate('UPDATE BUSINESS_DAY SET NEXT_BUSINESS_DATE = ?', [new Timestamp(runDate.time + 86400000L)]) }
        xml.responseType('OK')
        xml.batchDetails { instructionSeqNo(batchNo) }
    }

    private void withBatch(xml, GPathResult batchNo, Closure answer) {
        def batch = batchNo.text().isInteger() ? withDb(bpmsCoreUrl) { it.firstRow('SELECT * FROM batch WHERE BATCH_NO = ?', [batchNo.text() as int]) } : null
        xml.responseType(batch ? 'OK' : 'ERROR')
        if (batch) {
            answer(batch)
        }
    }

    private static void details(xml, Map batch) {
        xml.batchEndReason(batch.BATCH_END_REASON)
        xml.batchNo(batch.BATCH_NO)
        xml.batchRevNo(batch.BATCH_REV_NO)
        xml.batchType(batch.BATCH_TYPE)
        xml.execStartTime(batch.EXEC_START_TIME)
        xml.execEndTime(batch.EXEC_END_TIME)
    }

    private List logRows(Map batch, String status) {
        withDb(bpmsCoreUrl) {
            it.rows('SELECT JOB_SEQ, OBJECT_NAME, ERROR_DESCRIPTION FROM log WHERE BATCH_NO = ? AND (? = \'\' OR STATUS = ?) ORDER BY JOB_SEQ', [batch.BATCH_NO, status, status])
        }
    }
}
