// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// one HTTP exchange, its request and its reply, as the app's screens and MoreJsonPase use it.
package com.windwolf.common.exchange;

public class ExchangeBean {
	private String action;
	private String url;
	private String postContent;
	/** The reply body; null when the request failed. */
	private volatile String callBackContent;
	/** What the parser made of the reply (set by MoreJsonPase on the worker thread). */
	private volatile Object parseBeanClass;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getCallBackContent() {
		return callBackContent;
	}

	public void setCallBackContent(String callBackContent) {
		this.callBackContent = callBackContent;
	}

	public Object getParseBeanClass() {
		return parseBeanClass;
	}

	public void setParseBeanClass(Object parseBeanClass) {
		this.parseBeanClass = parseBeanClass;
	}
}
