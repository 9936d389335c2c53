/*
 * Sends one plain-text mail over authenticated SMTP from the static fields of EmailMessage, with
 * host and port read from configuration on every call. EmailMessage must be filled before the
 * call: MailConfigure sets the accounts and subject, and the body is assigned separately. Failures
 * of any kind are logged and swallowed, so the caller gets no signal.
 */
package com.dalretra.mdm.error.mail.lib;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.PropertiesUtil;

/**
 * 通过SMTP发送EmailMessage中的邮件，服务器取配置项smtp_host、smtp_port
 */
public class SendEmail {
	private static final String TAG = "SendEmail";
	private static final String UTF_8 = "UTF-8";

	public void doSendNormalMail() {
		Properties props = new Properties();
		props.put("mail.smtp.host", PropertiesUtil.readValue("smtp_host"));
		props.put("mail.smtp.port", PropertiesUtil.readValue("smtp_port"));
		props.put("mail.smtp.auth", "true");
		// The authenticator reads the EmailMessage account fields only when the session asks for
		// credentials, so it uses whatever values they hold at send time.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(EmailMessage.Email_User, EmailMessage.Email_Password);
			}
		});
		try {
			MimeMessage message = new MimeMessage(session);
			// Sender name, subject and body are encoded as UTF-8 so non-ASCII text survives.
			message.setFrom(new InternetAddress(EmailMessage.Email_From, EmailMessage.Email_FromName, UTF_8));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(EmailMessage.Email_To));
			message.setSubject(EmailMessage.Email_Subject, UTF_8);
			message.setText(EmailMessage.Email_Body, UTF_8);
			message.setSentDate(new Date());
			// Transport.send blocks while it connects and delivers, so this method should not run
			// on the main thread.
			Transport.send(message);
			LogUtil.i(TAG, "\u90ae\u4ef6\u53d1\u9001\u6210\u529f");
		} catch (Exception e) {
			LogUtil.e(TAG, "\u90ae\u4ef6\u53d1\u9001\u5931\u8d25", e);
		}
	}
}
