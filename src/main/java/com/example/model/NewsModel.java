/*
 * Holds one service notice (title, body and publish time) as a Serializable bean filled through
 * setters; NewsAdapter shows the title and time.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 服务公告
 */
public class NewsModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newtitle;
	private String newscontent;
	private String newtime;

	public String getNewtitle() {
		return newtitle;
	}

	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}

	public String getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}

	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}
}
