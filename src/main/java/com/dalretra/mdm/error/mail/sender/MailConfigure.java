/*
 * Copies the six given values into the static EmailMessage fields, overwriting earlier ones; the
 * body is not set here and must be assigned before SendEmail runs.
 */
package com.dalretra.mdm.error.mail.sender;

import com.dalretra.mdm.error.mail.lib.EmailMessage;

/**
 * 设置崩溃报告邮件的收发账号和标题
 */
public class MailConfigure {

	public static void setConfigureInfo(String to, String from, String fromName, String user, String password,
			String subject) {
		EmailMessage.Email_To = to;
		EmailMessage.Email_From = from;
		EmailMessage.Email_FromName = fromName;
		EmailMessage.Email_User = user;
		EmailMessage.Email_Password = password;
		EmailMessage.Email_Subject = subject;
	}
}
