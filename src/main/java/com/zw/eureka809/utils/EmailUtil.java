/*
 * Spring bean that sends plain-text alert mails through JavaMailSender, with the sender and
 * recipients fixed from configuration at construction.
 */
package com.zw.eureka809.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 告警邮件: 发件人 email.from, 收件人 email.to(多个用逗号分隔)
 */
@Component
public class EmailUtil {

    private static final Logger log = LoggerFactory.getLogger(EmailUtil.class);

    private final JavaMailSender mailSender;

    private final String from;

    private final String[] to;

    /**
     * Spring turns a comma-separated email.to value into the String array, so one message goes to
     * every listed address.
     */
    public EmailUtil(JavaMailSender mailSender, @Value("${email.from}") String from, @Value("${email.to}") String[] to) {
        this.mailSender = mailSender;
        this.from = from;
        this.to = to;
    }

    /**
     * Never throws: a failed send is only logged.
     */
    public void sendEmail(String subject, String content) {
        try {
            SimpleMailMessage message = new SimpleMailMessage();
            message.setFrom(from);
            message.setTo(to);
            message.setSubject(subject);
            message.setText(content);
            mailSender.send(message);
            log.info("邮件已发送:{}", subject);
        } catch (Exception ex) {
            log.error("邮件发送异常:{},{}", subject, ex.getMessage(), ex);
        }
    }
}
