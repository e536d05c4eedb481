/*
 * Chat message model used both for Jackson JSON mapping and for ORMLite persistence. JSON keys are
 * snake_case and mapped through @JsonProperty, unknown keys are ignored, and null fields are left
 * out when the object is written. WebSocketController builds one from the data.message part of a
 * message.new event. Sender and uploaded file are stored as serialized blobs, while the survey is
 * stored as a foreign reference.
 */
package com.renbezo.contaxt.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * A Message object of a chat
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(false)
public class Message implements Serializable{
	private static final long serialVersionUID = 1L;

	public static final String TypeMessage = "Message";
	public static final String TypeFileMessage = "FileMessage";
	public static final String TypeSurveyMessage = "SurveyMessage";
	public static final String TypeSurveyFinishedMessage = "SurveyFinishedMessage";
	public static final String TypeNotificationMessage = "NotificationMessage";
	
	
	
	/**
	 * The server id is also the database primary key, so two messages with the same id share one
	 * row.
	 */
	@DatabaseField(id=true)
	private int id;
	@DatabaseField
	private String body;
	/**
	 * Indexed so that stored messages can be queried by their Contaxt.
	 */
	@DatabaseField(index=true)
	@JsonProperty(value="contaxt_id")
	private int contaxtId;
	/**
	 * DataType.SERIALIZABLE writes the whole User as one Java-serialized column, so User must stay
	 * Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private User sender;
	@DatabaseField()
	@JsonProperty(value="sent_at")
	private Date sentAt;	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@JsonProperty(value="uploaded_file")
	private UploadedFile uploadedFile;
	@DatabaseField()
	@JsonProperty(value="sender_left_contaxt")
	private boolean senderLeftContaxt;	
	/**
	 * Foreign field: only the survey's id is stored in this row, and by default ORMLite fills in
	 * only that id when it reads the message back.
	 */
	@DatabaseField(canBeNull=true, foreign=true)
	private Survey survey;

	private boolean uploadFailed;
	
	@DatabaseField
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getSentAt() {
		return sentAt;
	}

	public void setSentAt(Date sentAt) {
		this.sentAt = sentAt;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public UploadedFile getUploadedFile() {
		return uploadedFile;
	}

	public void setUploadedFile(UploadedFile uploadedFile) {
		this.uploadedFile = uploadedFile;
	}

	public boolean isSenderLeftContaxt() {
		return senderLeftContaxt;
	}

	public void setSenderLeftContaxt(boolean senderLeftContaxt) {
		this.senderLeftContaxt = senderLeftContaxt;
	}
	
	public boolean isUploadFailed() {
		return uploadFailed;
	}

	public void setUploadFailed(boolean uploadFailed) {
		this.uploadFailed = uploadFailed;
	}

	public int getContaxtId() {
		return contaxtId;
	}

	public void setContaxtId(int contaxtId) {
		this.contaxtId = contaxtId;
	}

	public Survey getSurvey() {
		return survey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}
}
