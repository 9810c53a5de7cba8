/*
 * Sends mail through one Spring JavaMailSender aimed at a fixed host, first filling missing sender
 * and recipient fields with defaults and validating every address field present. Both send
 * overloads follow the same order: default FROM, validate it, default TO, validate it, then
 * validate reply-to, CC and BCC only when set. The passed message is modified in place by the
 * defaults. createMimeMailMessageBuilder lets callers build a message from the same sender before
 * sending it here.
 */
package com.ralsaria.utils.email.manager

import com.ralsaria.utils.email.EmailAddressType
import com.ralsaria.utils.email.builder.AbstractMailMessageBuilder
import com.ralsaria.utils.email.builder.MimeMailMessageBuilder

import java.util.concurrent.atomic.AtomicReference

import javax.mail.Message
import javax.mail.internet.MimeMessage

import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSender
import org.springframework.mail.javamail.JavaMailSenderImpl

/**
 * Extends the message builder base only to reuse its validate method for address checks.
 */
class EmailManager extends AbstractMailMessageBuilder {

    String EMAIL_HOST
    public static final String DEFAULT_FROM = 'billing@company.example'
    public static final String DEFAULT_TO = 'billing@company.example'

    /**
     * Set once in the constructor and only read afterwards.
     */
    private AtomicReference< JavaMailSender > javaMailSenderReference

    /**
     * Default constructor
     */
    EmailManager() {

        EMAIL_HOST = 'mail.company.example'

        // This is a JVM-wide system property, so it affects every network connection in the
        // process, not only mail.
        System.setProperty("java.net.preferIPv4Stack" , "true")

        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl()
        javaMailSender.setHost(EMAIL_HOST)

        javaMailSenderReference = new AtomicReference<JavaMailSender>(javaMailSender)
    }

    /**
     * Send an email message
     *
     * @param simpleMailMessage
     */
    public void send(SimpleMailMessage simpleMailMessage) {
        // An empty sender string is treated like a missing one and replaced.
        if (simpleMailMessage.getFrom() == null || simpleMailMessage.getFrom() == '') {
            simpleMailMessage.setFrom(DEFAULT_FROM)
        }
        validate(EmailAddressType.FROM, simpleMailMessage.getFrom())

        // Only a null TO array gets the default; an empty array is passed through to validate
        // unchanged.
        if (simpleMailMessage.getTo() == null)  {
            simpleMailMessage.setTo(DEFAULT_TO)
        }
        validate(EmailAddressType.TO, simpleMailMessage.getTo())

        if (simpleMailMessage.getReplyTo() != null)  {
            validate(EmailAddressType.REPLYTO, simpleMailMessage.getReplyTo())
        }
        if (simpleMailMessage.getCc() != null)  {
            validate(EmailAddressType.CC, simpleMailMessage.getCc())
        }
        if (simpleMailMessage.getBcc() != null){
            validate(EmailAddressType.BCC, simpleMailMessage.getBcc())
        }

        // Null text becomes an empty body, so the mail can still be sent with no body text.
        if (simpleMailMessage.getText() == null) {
            simpleMailMessage.setText('')
        }

        javaMailSenderReference.get().send(simpleMailMessage)
    }

    /**
     * Send an email message
     *
     * @param mimeMessage
     */
    public void send(MimeMessage mimeMessage) {
        // setFrom(String) parses the default address into the FROM header of the caller's own
        // message.
        if (mimeMessage.getFrom() == null) {
            mimeMessage.setFrom(DEFAULT_FROM)
        }
        validate(EmailAddressType.FROM, mimeMessage.getFrom())

        if (mimeMessage.getRecipients(MimeMessage.RecipientType.TO) == null) {
            // The default TO is written into the caller's message, so the message keeps it after
            // this call returns.
            mimeMessage.setRecipients(Message.RecipientType.TO, DEFAULT_TO)
        }
        validate(EmailAddressType.TO, mimeMessage.getRecipients(MimeMessage.RecipientType.TO))

        if (mimeMessage.getReplyTo() != null)  {
            validate(EmailAddressType.REPLYTO, mimeMessage.getReplyTo())
        }
        if (mimeMessage.getRecipients(MimeMessage.RecipientType.CC) != null)  {
            validate(EmailAddressType.CC, mimeMessage.getRecipients(MimeMessage.RecipientType.CC))
        }
        if (mimeMessage.getRecipients(MimeMessage.RecipientType.BCC) != null){
            validate(EmailAddressType.BCC, mimeMessage.getRecipients(MimeMessage.RecipientType.BCC))
        }

        javaMailSenderReference.get().send(mimeMessage)
    }

    /**
     * Returns a MimeMailMessageBuilder instance.
     *
     * @return
     */
    public MimeMailMessageBuilder createMimeMailMessageBuilder() {
        // The MIME message comes from the configured sender, so it uses that sender's mail
        // session.
        return new MimeMailMessageBuilder(javaMailSenderReference.get().createMimeMessage())
    }

}
