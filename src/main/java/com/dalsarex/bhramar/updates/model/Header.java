package com.dalsarex.bhramar.updates.model;

/**
 * A section title row in a mixed history list.
 */
public class Header implements UpdateInterface {
	private static final long serialVersionUID = 1L;
	private String headerName;

	public Header() {
	}

	public Header(String headerName) {
		this.headerName = headerName;
	}

	public String getHeaderName() {
		return headerName;
	}
}
