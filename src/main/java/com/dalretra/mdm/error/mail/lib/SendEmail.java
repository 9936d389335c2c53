package com.dalretra.mdm.error.mail.lib;

// WIP issue 9
public class SendEmail {
	public void doSendNormalMail() {
	}
}
