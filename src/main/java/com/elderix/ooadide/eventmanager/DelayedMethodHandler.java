/*
 * Keeps one static, shared queue of DelayedMethodCall objects and runs them in insertion order on
 * demand. addMethodToInvokeLaterList looks up a public method by name and queues it for the
 * display thread, and callMethods drains the queue. Exceptions from the lookup or the invocation
 * are printed and swallowed.
 */
package com.elderix.ooadide.eventmanager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.widgets.Display;

public class DelayedMethodHandler {
	
	static ArrayList<DelayedMethodCall> invokeQue = new ArrayList<DelayedMethodCall>();

	/**
	 * Returns the method's result, or null when invoke throws. A void method also yields null, so
	 * callers cannot tell the two apart.
	 */
	public static Object callMethod(Method method, Object[] arguments, Object subject){
		try {
			return method.invoke(subject, arguments);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static void addMethod(DelayedMethodCall methodToCall){
		invokeQue.add(methodToCall);
	}
	public static void removeAll(){
		invokeQue.clear();
	}
	public static void callMethods(){
		try{
			if(!invokeQue.isEmpty()){
				Iterator<DelayedMethodCall> it = invokeQue.iterator();
				while (it.hasNext()) {
					DelayedMethodCall mthCall = it.next();
					final Method method = mthCall.getMethod();
					final Object[] params = mthCall.getParams();
					final Object subject = mthCall.getSubjectObj();
					// Goes through syncExec only when this thread has no current Display; on the
					// display thread the call runs directly.
					if(mthCall.isExecuteInEvntQue() && Display.getCurrent()==null){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								callMethod(method,params, subject);
							}
						});
					} else {
						callMethod(method,params, subject);
					}
				}
			}
		}finally{
			// The queue is cleared even when something escapes the loop, so entries that failed
			// are not run again.
			invokeQue.clear();
		}
	}
	public static void addMethodToInvokeLaterList(Object subject, Class[] paramsClass,
			Object[] params, String methodName) {
		try {
			Method method;
			// getMethod finds public methods only, including inherited ones, whose parameter types
			// match paramsClass exactly.
			method = subject.getClass().getMethod(methodName, paramsClass);
			DelayedMethodCall mthCall = new DelayedMethodCall(params, method , subject, true);
			addMethod(mthCall);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
}
