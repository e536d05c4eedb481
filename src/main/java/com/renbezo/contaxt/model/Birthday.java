package com.renbezo.contaxt.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A birthday; the month counts from 1 (January) to 12.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Birthday implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer day;

	private Integer month;

	private Integer year;

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	/**
	 * The birthday as a date, or null while day, month or year is missing.
	 */
	@JsonIgnore
	public Date getDate() {
		if (day == null || month == null || year == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}
}
