/*
 * Holds one deferred reflective call: the Method, its argument array, the receiver, and whether
 * the call must run on the SWT display thread. DelayedMethodHandler queues these objects and reads
 * them back through the package-private getters.
 */
package com.elderix.ooadide.eventmanager;

import java.lang.reflect.Method;

public class DelayedMethodCall {
	
	private Object[] params;
	private Method method;
	private Object subjectObj;
	/**
	 * When true, the handler runs the call through Display.syncExec if the calling thread has no
	 * current Display.
	 */
	private boolean executeInEvntQue;
	
	public DelayedMethodCall(Object[] init_params, Method init_method, Object init_subjectObj, boolean inEvntQue) {
		setParams(init_params);
		setMethod(init_method);
		setSubjectObj(init_subjectObj);
		setExecuteInEvntQue(inEvntQue);
	}
	
	void setParams(Object[] params) {
		this.params = params;
	}

	Object[] getParams() {
		return params;
	}

	void setMethod(Method method) {
		this.method = method;
	}

	Method getMethod() {
		return method;
	}

	public void setSubjectObj(Object subjectObj) {
		this.subjectObj = subjectObj;
	}

	public Object getSubjectObj() {
		return subjectObj;
	}

	void setExecuteInEvntQue(boolean executeInEvntQue) {
		this.executeInEvntQue = executeInEvntQue;
	}

	public boolean isExecuteInEvntQue() {
		return executeInEvntQue;
	}
}
