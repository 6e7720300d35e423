/*
 * Four independent booleans for a connection's state; nothing here keeps them exclusive.
 */
package com.model;

public final class ConnectFlags {

	public boolean isApproved;
	public boolean isConnected;
	public boolean isFriend;
	public boolean isPending;
}
