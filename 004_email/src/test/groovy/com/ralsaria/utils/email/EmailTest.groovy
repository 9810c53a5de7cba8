/*
 * Exercises the email module against a GreenMail SMTP server on port 25. It covers
 * FreemarkerTemplate rendering with and without HTMLTableBuilder output, EmailManager sending
 * simple and MIME messages, and address validation that refuses bad input before anything reaches
 * the server.
 */
package com.ralsaria.utils.email

import com.icegreen.greenmail.junit5.GreenMailExtension
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetup
import com.ralsaria.utils.email.builder.HTMLTableBuilder
import com.ralsaria.utils.email.manager.EmailManager
import com.ralsaria.utils.email.template.FreemarkerTemplate
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.RegisterExtension
import org.springframework.mail.SimpleMailMessage

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

/**
 * EmailManager's host, mail.company.example, reaches this GreenMail through the hosts file that
 * the build hands the test JVM.
 */
class EmailTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(25, '127.0.0.1', ServerSetup.PROTOCOL_SMTP))

    @Test
    void rendersEachTemplateWithWhatItIsGiven() {
        HTMLTableBuilder table = new HTMLTableBuilder('Payments', true, 2)
        table.addHeader('Policy', 'Amount')
        table.addRow('P-0001', '12.50')
        String base = new FreemarkerTemplate().fromBaseEmail(table.build())
        assert base.startsWith('<html>') && base.endsWith('</html>')
        // Header and row cells are rendered without whitespace between the tags.
        assert base.contains('<tr><th>Policy</th><th>Amount</th></tr><tr><td>P-0001</td><td>12.50</td></tr>')

        // One template serves both statuses, with the status given as the title.
        String payment = new FreemarkerTemplate().fromReturnedPayment([policy: 'P-0001', status: 'Returned Payment'])
        assert payment.contains('<title>Returned Payment</title>') && payment.contains('<p>P-0001</p>')
        String refund = new FreemarkerTemplate().fromReturnedPayment([policy: 'P-0002', status: 'Returned Refund'])
        assert refund.contains('<title>Returned Refund</title>') && refund.contains('<p>P-0002</p>')
    }

    @Test
    void sendsSimpleAndMimeMessagesToTheMailHost() {
        EmailManager manager = new EmailManager()
        manager.send(new SimpleMailMessage(to: ['ops@company.example'] as String[], subject: 'simple', text: 'plain body'))
        String html = new FreemarkerTemplate().fromBaseEmail('<b>batch done</b>')
        manager.send(manager.createMimeMailMessageBuilder().setTo('ops@company.example').setSubject('mime').setBodyHtml(html).toMimeMessage())

        def received = greenMail.receivedMessages
        // Messages are checked in the order they were received.
        assertEquals(['simple', 'mime'], received*.subject)
        assertEquals(EmailManager.DEFAULT_FROM, received[0].from[0].toString())
        assertEquals('plain body', GreenMailUtil.getBody(received[0]))
        assert received[1].contentType.startsWith('text/html') && GreenMailUtil.getBody(received[1]).contains('<b>batch done</b>')
    }

    @Test
    void refusesAnInvalidAddressBeforeSending() {
        IllegalArgumentException refused = assertThrows(IllegalArgumentException) {
            // One bad address among valid ones makes the whole send fail.
            new EmailManager().send(new SimpleMailMessage(to: ['ops@company.example', 'not an address'] as String[], text: 'x'))
        }
        // The message names the offending field, here TO.
        assert refused.message.contains('TO')
        assertEquals(0, greenMail.receivedMessages.length)
    }
}
