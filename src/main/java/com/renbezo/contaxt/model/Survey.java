/*
 * Survey model mapped from JSON and persisted with ORMLite; state and survey type are plain
 * strings matched against the constants below. Its natural ordering puts preparing surveys first,
 * then running ones, then finished ones. Within one state the newest survey comes first. Options
 * are persisted as one serialized SurveyOptionsList column, while surveyOptionsAttributes is only
 * carried in JSON.
 */
package com.renbezo.contaxt.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.renbezo.contaxt.model.list.SurveyOptionsList;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Survey extends BaseResponseObject implements Comparable<Survey>{
	public static final String SurveyStatePreparing = "preparing";
	public static final String SurveyStateRunning = "running";
	public static final String SurveyStateFinished = "finished";
	public static final String SurveyTypeSingle = "single";
	public static final String SurveyTypeMultiple = "multiple";
	
	private static final long serialVersionUID = 1L;
	/**
	 * The server id is also the database primary key.
	 */
	@DatabaseField(id=true)
	private Integer id;
	@DatabaseField
	@JsonProperty(value="contaxt_id")
	private Integer contaxtId;
	@DatabaseField
	@JsonProperty(value="initiator_id")
	private Integer initiatorId;
	@DatabaseField
	private String title;
	@DatabaseField
	@JsonProperty(value="survey_type")
	private String surveyType;
	/**
	 * Stored as a single Java-serialized column, not as a separate table.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@JsonProperty(value="survey_options")
	private SurveyOptionsList surveyOptions; 
	@DatabaseField
	@JsonProperty(value="total_votes")
	private Integer totalVotes;
	@DatabaseField
	@JsonProperty(value="users_voted")
	private Integer usersVoted;
	@JsonProperty(value="survey_options_attributes")
	private List<SurveyOption> surveyOptionsAttributes;
	@DatabaseField
	private String state;
	@DatabaseField
	@JsonProperty(value="created_at")
	private Date createdAt;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getContaxtId() {
		return contaxtId;
	}
	public void setContaxtId(Integer contaxtId) {
		this.contaxtId = contaxtId;
	}
	public String getSurveyType() {
		return surveyType;
	}
	public void setSurveyType(String surveyType) {
		this.surveyType = surveyType;
	}
	public SurveyOptionsList getSurveyOptions() {
		return surveyOptions;
	}
	public void setSurveyOptions(SurveyOptionsList surveyOptions) {
		this.surveyOptions = surveyOptions;
	}
	public List<SurveyOption> getSurveyOptionsAttributes() {
		return surveyOptionsAttributes;
	}
	public void setSurveyOptionsAttributes(List<SurveyOption> surveyOptionsAttributes) {
		this.surveyOptionsAttributes = surveyOptionsAttributes;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public Integer getTotalVotes() {
		return totalVotes;
	}
	public void setTotalVotes(Integer totalVotes) {
		this.totalVotes = totalVotes;
	}
	public Integer getUsersVoted() {
		return usersVoted;
	}
	public void setUsersVoted(Integer usersVoted) {
		this.usersVoted = usersVoted;
	}
	public Integer getInitiatorId() {
		return initiatorId;
	}
	public void setInitiatorId(Integer initiatorId) {
		this.initiatorId = initiatorId;
	}
	/*
	 * Orders after state. Sub-order after created_at
	 */
	@Override
	public int compareTo(Survey another) {
		int retVal = -1;
		// Both states must be non-null, or the comparison throws NullPointerException. When the
		// states match, the arguments are swapped so that newer surveys come first: if this one
		// was created at 10:00 and another at 11:00, the result is positive and the 11:00 survey
		// sorts first. Both createdAt values must be non-null.
		if(getState().equalsIgnoreCase(another.getState())){
			retVal = another.getCreatedAt().compareTo(getCreatedAt());
		}
		else if(getState().equalsIgnoreCase(SurveyStatePreparing)){
			// A preparing survey sorts before a survey in any other state.
			retVal = -1;
		}
		else if(getState().equalsIgnoreCase(SurveyStateRunning)){
			// A running survey sorts after a preparing one and before a finished one or one in any
			// other state.
			if(another.getState().equalsIgnoreCase(SurveyStatePreparing)){
				retVal = 1;
			}
			else{
				retVal = -1;
			}
		}
		else if(getState().equalsIgnoreCase(SurveyStateFinished)){
			// A finished survey sorts after a survey in any different state.
			retVal = 1;
		}
		else{
			// A survey with an unrecognised state compares as equal to any survey in a different
			// state.
			retVal = 0;
		}
		
		return retVal;
	}
	
	
}
