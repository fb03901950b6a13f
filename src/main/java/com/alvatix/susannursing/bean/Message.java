/*
 * Holds one notice's id, title, body and creation time as strings; MyMessage_adapter shows the
 * title and the time.
 */
package com.alvatix.susannursing.bean;

public class Message {
	private String noticeid;
	private String title;
	private String content;
	// the server's key is spelled "careatetime"
	private String careatetime;

	public String getNoticeid() {
		return noticeid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCareatetime() {
		return careatetime;
	}
}
