/*
 * Holds a message-id listing from a JSON response: the list of ids, the time the last message was
 * read, and a total message count. Any other keys are ignored.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class V2MessageIdsWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;
	
	 @JsonProperty("message_ids")
	 public List<Integer> messageIds;
	 
	 /**
	  * Jackson converts this value into a java.util.Date. It stays null if the key is missing.
	  */
	 @JsonProperty("last_message_read_at")
	 public Date lastMessageReadAt;
	 
	 /**
	  * A primitive int, so a missing key leaves it at 0 rather than null. It is read separately
	  * from messageIds and need not match that list's size.
	  */
	 @JsonProperty("total_message_count")
	 public int totalMessageCount;

	public List<Integer> getMessageIds() {
		return messageIds;
	}

	public void setMessageIds(List<Integer> messageIds) {
		this.messageIds = messageIds;
	}

	public Date getLastMessageReadAt() {
		return lastMessageReadAt;
	}

	public void setLastMessageReadAt(Date lastMessageReadAt) {
		this.lastMessageReadAt = lastMessageReadAt;
	}

	public int getTotalMessageCount() {
		return totalMessageCount;
	}

	public void setTotalMessageCount(int totalMessageCount) {
		this.totalMessageCount = totalMessageCount;
	}
	 
	
}
