/*
 * Adapts a class of static callback methods, found by GCMService.parseListener, to
 * GCMEventListener. Each callback makes its Method accessible if needed, invokes it with a null
 * receiver and prints any failure instead of throwing it. The registered, unregistered and
 * deleted-messages callbacks do nothing while GCMRegistrar.disabled is set, but onError and
 * onMessage have no such check.
 */
package com.britetro.android.dm;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

final class GCMService$ReflectedListener implements GCMEventListener {

	final Method registeredMethod;

	final Method deletedMessagesMethod;

	final Method errorMethod;

	final Method messageMethod;

	final Method unregisteredMethod;

	GCMService$ReflectedListener(final Method onRegisteredMethod,
			final Method onDeletedMessagesMethod,
			final Method onErrorMethod, final Method onMessageMethod,
			final Method onUnregisteredMethod) {

		this.registeredMethod = onRegisteredMethod;
		this.deletedMessagesMethod = onDeletedMessagesMethod;
		this.errorMethod = onErrorMethod;
		this.messageMethod = onMessageMethod;
		this.unregisteredMethod = onUnregisteredMethod;
	}

	@Override
	public void onDeletedMessages(final Context context, final int total) {
		try {
			if (!GCMRegistrar.disabled)
			{
				// setAccessible lets a private or package-private method of the listener class be
				// invoked from here, and the flag stays set on this Method object for later calls.
				if (!this.deletedMessagesMethod.isAccessible()) {
					this.deletedMessagesMethod.setAccessible(true);
				}
			
				// A null receiver works only for a static method; for an instance method invoke
				// throws NullPointerException, which the catch below prints. total is boxed to
				// Integer here and unboxed by invoke for the int parameter.
				this.deletedMessagesMethod.invoke(null, context, total);
			}
			} 
			catch (Exception e) {
			// Exceptions thrown inside the listener arrive wrapped in InvocationTargetException
			// and are printed here rather than reaching GCMService.
			e.printStackTrace();
		}

	}

	@Override
	public void onError(final Context context, final String errorId) {
		try {
			if (!this.errorMethod.isAccessible()) {
				this.errorMethod.setAccessible(true);
			}

			this.errorMethod.invoke(null, context, errorId);
			
			}
		 catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMessage(final Context context, final Intent message) {
		try {
			if (!this.messageMethod.isAccessible()) {
				this.messageMethod.setAccessible(true);
			}

			this.messageMethod.invoke(null, context, message);
			} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRegistered(final Context context, final String registrationId) {
		try {
			if (!GCMRegistrar.disabled)
			{
				if (!this.registeredMethod.isAccessible()) {
					this.registeredMethod.setAccessible(true);
				}

				this.registeredMethod.invoke(null, context, registrationId);
			
				}
			} 
			catch (Exception e) {
		
			e.printStackTrace();
		
			}

	}

	@Override
	public void onUnregistered(final Context context,
			final String registrationId) {
		try {
			if (!GCMRegistrar.disabled)
			{
				if (!this.unregisteredMethod.isAccessible()) {
					this.unregisteredMethod.setAccessible(true);
				}

				this.unregisteredMethod.invoke(null, context, registrationId);
						}
			} 
		catch (Exception e) {
			e.printStackTrace();
				}

	}

}
