package com.dalretra.mdm.error.mail.lib;

/**
 * 要发送的邮件内容及发送账号
 */
public class EmailMessage {
	/** 收件人 */
	public static String Email_To;
	/** 发件人 */
	public static String Email_From;
	/** 发件人昵称 */
	public static String Email_FromName;
	/** 发送邮箱帐号 */
	public static String Email_User;
	/** 发送邮箱授权码 */
	public static String Email_Password;
	/** 邮件标题 */
	public static String Email_Subject;
	/** 邮件正文 */
	public static String Email_Body;
}
