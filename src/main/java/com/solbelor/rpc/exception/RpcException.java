/*
 * A checked exception that carries only a text message.
 */
package com.solbelor.rpc.exception;

public class RpcException extends Exception {

	private static final long serialVersionUID = 1L;

	public RpcException(String message) {
		super(message);
	}
}
