/*
 * Starts BatchSoapStub in a temporary folder and declares the replication exchanges and queues
 * once for the class. Before every test it reloads the sample rows and empties both queues, and
 * each test then runs the Spring application or AgeDataRunner with its own arguments. Assertions
 * read what reached RabbitMQ, the STG_BASE database over H2's TCP server, and GreenMail. The run
 * helper always appends the temporary log folder, while stgBase and received open and release
 * their own connection on each call.
 */
package com.ralsaria.majesco.batch

import com.fasterxml.jackson.databind.ObjectMapper
import com.icegreen.greenmail.junit5.GreenMailExtension
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetup
import com.ralsaria.majesco.batch.agedata.AgeDataRunner
import com.ralsaria.majesco.batch.service.SOAPService
import com.ralsaria.majesco.batch.tasklet.StartBatchTasklet
import com.ralsaria.majesco.batch.util.RequestBuilder
import com.ralsaria.majesco.batch.util.ResponseProcessor
import com.ralsaria.stubs.batch.BatchSoapStub
import groovy.sql.Sql
import groovy.util.XmlSlurper
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension
import org.junit.jupiter.api.io.TempDir
import org.springframework.amqp.core.BindingBuilder
import org.springframework.amqp.core.DirectExchange
import org.springframework.amqp.core.Queue
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory
import org.springframework.amqp.rabbit.core.RabbitAdmin
import org.springframework.amqp.rabbit.core.RabbitTemplate
import org.springframework.boot.SpringApplication
import org.springframework.context.ConfigurableApplicationContext

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

/**
 * Runs the batch against the SOAP and database stand-in, the RabbitMQ broker on localhost and a
 * GreenMail sink on port 25, which EmailManager's host reaches through the build's hosts file.
 * Every test starts from the sample rows: business date 2026-01-05 with SMIC, SGIC and SAY policies.
 */
class BatchAgainstStandInsTest {

    /**
     * Reaches the STG_BASE file that the stub creates under folder/data through its TCP server on
     * 9092, so it works only after startStandIns has called stub.start().
     */
    static final String STG_BASE_URL = 'jdbc:h2:tcp://localhost:9092/STG_BASE;MODE=MSSQLServer;SCHEMA=DBO'

    @TempDir
    static File folder

    static BatchSoapStub stub
    /**
     * One connection factory to the broker on localhost is shared by setup, purging and the
     * received helper, and it is destroyed in stopStandIns.
     */
    static CachingConnectionFactory rabbit = new CachingConnectionFactory('localhost')

    /**
     * The assertions on exact mail counts depend on each test seeing only the mail it caused
     * itself.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(25, '127.0.0.1', ServerSetup.PROTOCOL_SMTP))

    @BeforeAll
    static void startStandIns() {
        // The constructor runs the schema scripts, so both databases exist before start() serves
        // them.
        stub = new BatchSoapStub(new File(folder, 'data'))
        stub.start()
        RabbitAdmin admin = new RabbitAdmin(rabbit)
        // Each of shelter and say gets a direct exchange and a queue of the same name, bound with
        // the key replication. This is where the received helper finds what the batch published.
        ['shelter', 'say'].each {
            DirectExchange exchange = new DirectExchange("${it}.replication")
            Queue queue = new Queue("${it}.replication")
            admin.declareExchange(exchange)
            admin.declareQueue(queue)
            admin.declareBinding(BindingBuilder.bind(queue).to(exchange).with('replication'))
        }
    }

    @AfterAll
    static void stopStandIns() {
        // The stub is stopped before the broker connections are destroyed, at the end of the
        // class.
        stub.stop()
        rabbit.destroy()
    }

    @BeforeEach
    void loadSampleRows() {
        // Reloading the sample rows resets the business date to 2026-01-05, which both date-moving
        // tests take as their starting point.
        stgBase { it.execute("RUNSCRIPT FROM 'classpath:/db/STG_BASE-sample.sql'") }
        // Purging leftover messages keeps the per-test message counts exact.
        new RabbitAdmin(rabbit).with { purgeQueue('shelter.replication'); purgeQueue('say.replication') }
    }

    @Test
    void nightlyJobReplicatesShelterPoliciesAndMovesTheBusinessDayOn() {
        // A threshold of 0 makes every poll exceed the email threshold.
        ConfigurableApplicationContext context = run('--batch.emailThresholdMillis=0')
        ObjectMapper mapper = context.getBean(ObjectMapper)
        // SpringApplication.exit closes the context and returns the exit code. The ObjectMapper is
        // taken out before that happens.
        assertEquals(0, SpringApplication.exit(context))

        // The two shelter-company policies arrive in policy-number order.
        List<String> shelter = received('shelter.replication')
        assertEquals(2, shelter.size())
        assert shelter[0].contains('"policyNo":"P-0001"') && shelter[1].contains('"policyNo":"P-0002"')
        assert shelter.every { it.contains('"type":"events.replication"') }
        // SAY policies are not replicated to either queue.
        assertEquals([], received('say.replication'))
        // take(10) keeps the date part. The stub sets the next business date to the run date plus
        // one day, moving 2026-01-05 to 2026-01-06.
        assertEquals('2026-01-06', stgBase { it.firstRow('select NEXT_BUSINESS_DATE from BUSINESS_DAY')[0].toString().take(10) })
        // both polls pass the email threshold, yet the SLA mail goes out once
        assertEquals(['NIGHTLY_BILLING - SLA VIOLATION'], greenMail.receivedMessages*.subject*.replaceAll(/ - \d+ ms$/, ''))
        // The application's ObjectMapper writes dates as ISO-8601 strings, not as epoch numbers.
        assertEquals('"1970-01-01T00:00:00Z"', mapper.writeValueAsString(new Date(0)))
    }

    @Test
    void ageDataRunnerRunsEachBusinessDateAndMailsStartAndEnd() {
        try {
            // The arguments follow the AgeDataInput order: env, end business date, mail recipient,
            // application name and log folder.
            AgeDataRunner.main('unit', '2026-01-06', 'ops@company.example', 'age-data', folder.path)
        } finally {
            // Clearing these properties in finally keeps them from leaking into the Spring runs of
            // other tests in the same JVM.
            ['spring.profiles.active', 'spring.application.name', 'logFolder'].each { System.clearProperty(it) }
        }

        // each mail arrives once for its TO and once for its CC address
        def mails = greenMail.receivedMessages.toList().unique { it.messageID }
        // The runner makes one pass per business date from the current 2026-01-05 through the end
        // date 2026-01-06, mailing a start and an end for each pass.
        assertEquals(['unit: BATCH START -- next business date: 2026-01-05',
                      'unit: BATCH END -- next business date: 2026-01-05 -- failed count: 0',
                      'unit: BATCH START -- next business date: 2026-01-06',
                      'unit: BATCH END -- next business date: 2026-01-06 -- failed count: 1'], mails*.subject)
        // mails[1] is the end mail of the first pass, and its counts come from that day's job
        // rows.
        String firstEnd = GreenMailUtil.getBody(mails[1])
        assert firstEnd.contains('completed count = 2') && firstEnd.contains('suspended count = 1') && firstEnd.contains('total count = 3')
        assert GreenMailUtil.getBody(mails[3]).contains('failed BILLING_CANCEL -- NO BILLING ACCOUNT')
        assert new File(folder, 'age-data.log').text.contains('JOB FINISHED')
        // The two passes each move the date by a day: 05 to 06, then 06 to 07.
        assertEquals('2026-01-07', stgBase { it.firstRow('select NEXT_BUSINESS_DATE from BUSINESS_DAY')[0].toString().take(10) })
    }

    @Test
    void responseProcessorsReadTheStandInReplies() {
        // With the job disabled, the context starts without running it, and the beans are driven
        // by hand.
        ConfigurableApplicationContext context = run('--spring.batch.job.enabled=false')
        try {
            SOAPService soap = context.getBean(SOAPService)
            RequestBuilder request = context.getBean(RequestBuilder)
            ResponseProcessor process = context.getBean(ResponseProcessor)

            // runBatch records a new batch, and its instructionSeqNo is the batch number that
            // every later request passes.
            def started = process.processRunBatchResponse(soap.execute(request.buildRunBatch()))
            assertEquals('OK', started.responseType)
            String seqNo = started.instructionSeqNo
            assertEquals('BATCH STARTED', process.processCheckInstructionLogResponse(soap.execute(request.buildCheckInstructionLog(seqNo))).batchAction)
            assertEquals(seqNo, process.processGetBatchDataResponse(soap.execute(request.buildGetBatchData(seqNo))).batchNo)
            def completed = process.processGetBatchCompletedDataResponse(soap.execute(request.buildGetBatchCompletedData(seqNo))).batchDetails
            assertEquals(['BATCH_COMPLETED', seqNo, '1'], [completed.batchEndReason, completed.batchNo, completed.batchRevNo])
            // A hand-built reply with two batchDetailsList entries shows that the processor takes
            // the first entry, 7 and 2.
            def twoEntries = new XmlSlurper().parseText('<soapEnvelope><soapBody><ns2getBatchCompletedDataResponse><return>' +
                    '<batchDetailsList><batchNo>7</batchNo><batchRevNo>2</batchRevNo></batchDetailsList>' +
                    '<batchDetailsList><batchNo>8</batchNo><batchRevNo>1</batchRevNo></batchDetailsList>' +
                    '</return></ns2getBatchCompletedDataResponse></soapBody></soapEnvelope>')
            completed = process.processGetBatchCompletedDataResponse(twoEntries).batchDetails
            assertEquals(['7', '2'], [completed.batchNo, completed.batchRevNo])
            assertEquals(seqNo, process.processGetBatchInfoResponse(soap.execute(request.buildGetBatchInfo(seqNo, '1'))).batchDataList.batchNo)
            // POLICY lists the sequence numbers of all the batch's log rows, while PRE yields an
            // empty list.
            assertEquals(['5001', '5002', '5003'], process.processGetBatchObjectDetailsResponse(soap.execute(request.buildGetBatchObjectDetails(seqNo, '1', 'POLICY'))))
            assertEquals([], process.processGetBatchObjectDetailsResponse(soap.execute(request.buildGetBatchObjectDetails(seqNo, '1', 'PRE'))))
            assertEquals('OK', process.processGetFaliedObjectDetailsResponse(soap.execute(request.buildGetFaliedObjectDetails(seqNo, '1'))))
            assertEquals('OK', process.processStopBatchResponse(soap.execute(request.buildStopBatch(seqNo, '1'))))
            // An unknown batch number gets an ERROR response type.
            assertEquals('ERROR', process.processStopBatchResponse(soap.execute(request.buildStopBatch('999', '1'))))
        } finally {
            // close is used here instead of exit because no job ran.
            context.close()
        }
    }

    @Test
    void taskletMailsTheSlaViolationAndFailsPastTheTimeout() {
        // With both thresholds at 0, the first check both mails the SLA violation and raises the
        // timeout.
        ConfigurableApplicationContext context = run('--spring.batch.job.enabled=false', '--batch.emailThresholdMillis=0', '--batch.timeoutThresholdMillis=0')
        try {
            // The null contribution and chunk context do not get in the way before the timeout is
            // thrown.
            Exception timeout = assertThrows(Exception) { context.getBean(StartBatchTasklet).execute(null, null) }
            assertEquals('Timeout threshold exceeded: 0 ms', timeout.message)
        } finally {
            context.close()
        }
        def mails = greenMail.receivedMessages
        assertEquals(1, mails.length)
        // The subject ends with the elapsed milliseconds, which vary from run to run.
        assert mails[0].subject.startsWith('NIGHTLY_BILLING - SLA VIOLATION - ')
        assertEquals('Request URL: http://localhost:8089/batch', GreenMailUtil.getBody(mails[0]))
        // Nothing is replicated because the tasklet fails before any policy is processed.
        assertEquals([], received('shelter.replication'))
    }

    private static ConfigurableApplicationContext run(String... args) {
        SpringApplication.run(ShelterMajescoBillingBatchApplication, (args + ('--logFolder=' + folder.path)) as String[])
    }

    private static <T> T stgBase(Closure<T> work) {
        // A new connection is opened per call and closed in finally, even when the work throws.
        Sql sql = Sql.newInstance(STG_BASE_URL, 'sa', '', 'org.h2.Driver')
        try {
            return work(sql)
        } finally {
            sql.close()
        }
    }

    private static List<String> received(String queue) {
        RabbitTemplate template = new RabbitTemplate(rabbit)
        List<String> bodies = []
        // RabbitTemplate.receive without a timeout returns null once the queue is empty, which
        // ends the drain. Bodies are decoded as UTF-8.
        for (def message = template.receive(queue); message; message = template.receive(queue)) {
            bodies << new String(message.body, 'UTF-8')
        }
        bodies
    }
}
