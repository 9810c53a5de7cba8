/*
 * Wraps one MimeMessage and fills in its headers and body through chained setters, each of which
 * returns the builder, then hands the same message back from toMimeMessage. String-based recipient
 * setters run validate and pass its result on to the matching address setter, so every path ends
 * in one JavaMail call. Address checks come from validate in the parent class, while subject, date
 * and body are only checked for null. JavaMail MessagingException is rethrown as
 * IllegalArgumentException, so callers catch one unchecked type whatever step failed. Setters
 * write into the shared message immediately, so calling one twice keeps only the last value.
 */
package com.ralsaria.utils.email.builder

import com.ralsaria.utils.email.EmailAddressType

import javax.mail.MessagingException
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import org.springframework.util.Assert

class MimeMailMessageBuilder extends AbstractMailMessageBuilder {

    /**
     * The message being built; it is changed in place by every setter and returned as-is by
     * toMimeMessage, so no copy is ever made.
     */
    private MimeMessage mimeMessage

    /**
     * Creates a builder around the given message.
     *
     * @param mimeMessage
     */
    MimeMailMessageBuilder(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage
    }

    /**
     * Set the FROM address for the email.
     *
     * @param from
     * @return
     */
    public MimeMailMessageBuilder setFrom(final String from) {
        // validate's result is used as the address array; only its first entry becomes the sender,
        // and further entries are dropped.
        InternetAddress[] fromAddresses = validate(EmailAddressType.FROM, from)
        try {
            // If validation yields no address, the FROM header is left as it was rather than
            // cleared.
            if (fromAddresses.length > 0) {
                mimeMessage.setFrom(fromAddresses[0])
            }
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set FROM address.', e)
        }
        return this
    }

    /**
     * Set the REPLYTO address for the email.
     *
     * @param replyTo
     * @return
     */
    public MimeMailMessageBuilder setReplyTo(final String replyTo) {
        // The validated result is discarded and the raw string is parsed again, so a
        // comma-separated list like "a@x, b@y" sets two reply-to addresses.
        validate(EmailAddressType.REPLYTO, replyTo)
        try {
            mimeMessage.setReplyTo(InternetAddress.parse(replyTo))
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set REPLYTO address.', e)
        }
        return this
    }

    /**
     * Set the TO recipient for the email.
     *
     * @param to
     * @return
     */
    public MimeMailMessageBuilder setTo(final String to) {
        // The validated result goes on to the address overload, which validates once more before
        // writing.
        return setTo(validate(EmailAddressType.TO, to))
    }

    /**
     * Set the TO recipients for the email.
     *
     * @param to
     * @return
     */
    public MimeMailMessageBuilder setTo(final String... to) {
        return setTo(validate(EmailAddressType.TO, to))
    }

    /**
     * Set the TO recipients for the email.
     *
     * @param to
     * @return
     */
    public MimeMailMessageBuilder setTo(final InternetAddress... to) {
        validate(EmailAddressType.TO, to)
        try {
            // setRecipients replaces any TO list already on the message instead of appending to
            // it.
            mimeMessage.setRecipients(MimeMessage.RecipientType.TO, to)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set TO addresses.', e)
        }
        return this
    }

    /**
     * Set the CC recipient for the email.
     *
     * @param cc
     * @return
     */
    public MimeMailMessageBuilder setCc(final String cc) {
        return setCc(validate(EmailAddressType.CC, cc))
    }

    /**
     * Set the CC recipients for the email.
     *
     * @param cc
     * @return
     */
    public MimeMailMessageBuilder setCc(final String... cc) {
        return setCc(validate(EmailAddressType.CC, cc))
    }

    /**
     * Set the CC recipients for the email.
     *
     * @param cc
     * @return
     */
    public MimeMailMessageBuilder setCc(final InternetAddress... cc) {
        validate(EmailAddressType.CC, cc)
        try {
            // Replaces any existing CC list, as with TO.
            mimeMessage.setRecipients(MimeMessage.RecipientType.CC, cc)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set CC addresses.', e)
        }
        return this
    }

    /**
     * Set the BCC recipient for the email.
     *
     * @param bcc
     * @return
     */
    public MimeMailMessageBuilder setBcc(final String bcc) {
        return setBcc(validate(EmailAddressType.BCC, bcc))
    }

    /**
     * Set the BCC recipients for the email.
     *
     * @param bcc
     * @return
     */
    public MimeMailMessageBuilder setBcc(final String... bcc) {
        return setBcc(validate(EmailAddressType.BCC, bcc))
    }

    /**
     * Set the BCC recipients for the email.
     *
     * @param bcc
     * @return
     */
    public MimeMailMessageBuilder setBcc(final InternetAddress... bcc) {
        validate(EmailAddressType.BCC, bcc)
        try {
            // Replaces any existing BCC list; BCC addresses still receive the mail but are meant
            // to stay hidden from other recipients.
            mimeMessage.setRecipients(MimeMessage.RecipientType.BCC, bcc)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set BCC addresses.', e)
        }
        return this
    }

    /**
     * Set the sent date of the email.
     *
     * @param sentDate
     * @return
     */
    public MimeMailMessageBuilder setSentDate(Date sentDate) {
        Assert.notNull(sentDate, 'Please provide a valid Sent Date')
        try {
            mimeMessage.setSentDate(sentDate)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set Set Date.', e)
        }
        return this
    }

    /**
     * Set the subject of the email.
     *
     * @param subject
     * @return
     */
    public MimeMailMessageBuilder setSubject(final String subject) {
        Assert.notNull(subject, 'Please provide a valid Subject')
        try {
            mimeMessage.setSubject(subject)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set Subject.', e)
        }
        return this
    }

    /**
     * Set the message body as plain text
     *
     * @param body
     * @return
     */
    public MimeMailMessageBuilder setBodyPlainText(final String body) {
        Assert.notNull(body, 'Please provide a valid Body')
        try {
            // setText replaces the whole content, so this and setBodyHtml overwrite each other;
            // the later call decides the body.
            mimeMessage.setText(body)
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set Body.', e)
        }
        return this
    }

    /**
     * Set the message with HTML payload
     *
     * @param bodyHtml
     * @return
     */
    public MimeMailMessageBuilder setBodyHtml(final String bodyHtml) {
        Assert.notNull(bodyHtml, 'Please provide a valid Html Message Body')
        // The check is exact and case-sensitive: "<HTML>...", a leading "<!DOCTYPE html>" or a
        // trailing newline after "</html>" is rejected.
        Assert.isTrue(bodyHtml.startsWith("<html>"), 'Please provide valid HTML message payload for body.')
        Assert.isTrue(bodyHtml.endsWith("</html>"), 'Please provide valid HTML message payload for body.')
        try {
            // No charset is given and the MIME subtype is "html", so the body is sent as
            // text/html.
            mimeMessage.setText(bodyHtml, null, 'html')
        } catch (MessagingException e) {
            throw new IllegalArgumentException('Unable to set Html Message Body.', e)
        }
        return this
    }

    /**
     * Returns the same message the builder has been modifying, so later setter calls still change
     * it.
     */
    public MimeMessage toMimeMessage() {
        return mimeMessage
    }

}
