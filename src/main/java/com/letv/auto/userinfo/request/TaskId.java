/*
 * Wraps a single task identifier string in a public field.
 */
package com.letv.auto.userinfo.request;

public class TaskId {

	public String taskid;

	public TaskId(String taskid) {
		this.taskid = taskid;
	}
}
