/*
 * Read-only holder for a race's details, with getters only: name, rule, award, three titles, a
 * signup link and the judges. Begin and end stay strings; nothing here parses them.
 */
package com.elridex.music.model;

import java.util.List;

/**
 * The details of a race. Begin and end are "yyyy-MM-dd HH:mm:ss".
 */
public class CompetionDetail {
	private String name;
	private String rule;
	private String begin;
	private String end;
	private String award;
	private String title1;
	private String title2;
	private String title3;
	private String signup_url;
	/**
	 * Each Judge carries one judge's User.
	 */
	private List<Judge> judge;

	public String getName() {
		return name;
	}

	public String getRule() {
		return rule;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public String getAward() {
		return award;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public String getTitle3() {
		return title3;
	}

	public String getSignup_url() {
		return signup_url;
	}

	public List<Judge> getJudge() {
		return judge;
	}
}
