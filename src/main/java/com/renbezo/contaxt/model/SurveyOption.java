/*
 * Holds one survey option read from JSON: its id, survey_option_id, title, vote count, voted flag
 * and a display colour. Its natural order, set by compareTo, puts options with more votes first.
 */
package com.renbezo.contaxt.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class SurveyOption extends BaseResponseObject implements Comparable<SurveyOption> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * A public array of twelve hex colour strings. The colour field below starts as light grey
	 * until setColor gives it another value.
	 */
	public static final String[] colors = {"#5CD027", "#DA3145", "#E8D926", "#E95E30",
			"#E8922D", "#E8B429", "#C7DE26", "#31C795", "#2A82CA", "#2F36CC", "#7527CB", "#CA27B4"};
	
	private Integer id;
	
	@JsonProperty("survey_option_id")
	private Integer surveyOptionId;
	
	private String title;
	
	private Integer votes;
	
	private Boolean voted;
	
	private String color = "#eeeeee";

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSurveyOptionId() {
		return surveyOptionId;
	}

	public void setSurveyOptionId(Integer surveyOptionId) {
		this.surveyOptionId = surveyOptionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getVotes() {
		return votes;
	}

	public void setVotes(Integer votes) {
		this.votes = votes;
	}

	public Boolean isVoted() {
		return voted;
	}

	public void setVoted(Boolean voted) {
		this.voted = voted;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/*
	 * natural order of SurveyOption should be by votes descending
	 */
	@Override
	public int compareTo(SurveyOption another) {
		// If either option has no vote count, the pair compares as equal, so neither moves
		// relative to the other when sorted.
		if (this.votes == null || another.getVotes() == null)
			return 0;
		// The operands are swapped to reverse the order. For example, if this has 3 votes and
		// another has 7, the result is positive, so this option sorts after the other.
		return another.getVotes().compareTo(this.getVotes());
	}
	
}
