package com.next.ext.core.persistance;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/**
 * Base class of stored entities: holds the id, version, audit dates and audit user ids of
 * NextBasePersistanceInt. Its annotations map these fields in the annotated entities that extend it.
 */
@MappedSuperclass
public class NextBasePersistance implements NextBasePersistanceInt {
	@Id
	@GeneratedValue
	private Long id;
	@Version
	private int ver;
	private Date dateCreated;
	private Date dateModified;
	private Long creatorId;
	private Long modifierId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Long getModifierId() {
		return modifierId;
	}

	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}
}
