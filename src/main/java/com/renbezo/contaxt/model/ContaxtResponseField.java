/*
 * Serializable holder for the eam and tos strings of a response's _contaxt field. Keys other than
 * these two are ignored when Jackson reads it.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * holds the tos and eam information of a response object */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ContaxtResponseField implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eam;
	private String tos;
	public String getEam() {
		return eam;
	}
	public void setEam(String eam) {
		this.eam = eam;
	}
	public String getTos() {
		return tos;
	}
	public void setTos(String tos) {
		this.tos = tos;
	}
}
