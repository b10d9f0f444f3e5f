/*
 * Base of row models that keeps the id, hash id, deleted flag and the creation and update dates.
 * Subclasses copy these with the copy constructor or clone.
 */
package com.cylavik.database.model;

import java.util.Date;

/**
 * Row fields shared by tasks and repeat infos.
 */
public class CommonModel implements Cloneable {
	protected long id;
	protected long hashId;
	protected boolean deleted;
	protected Date created_at;
	protected Date updated_at;

	public CommonModel() {
	}

	/**
	 * Copies field by field, but the two Date objects are shared with m, not duplicated, so
	 * changing one in place changes both.
	 */
	public CommonModel(CommonModel m) {
		id = m.id;
		hashId = m.hashId;
		deleted = m.deleted;
		created_at = m.created_at;
		updated_at = m.updated_at;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getHashId() {
		return hashId;
	}

	public void setHashId(long hashId) {
		this.hashId = hashId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * super.clone makes a shallow copy, so the Dates are shared as in the copy constructor.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
