/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxclientcontrol;

/**
 * The host side of a session as the windows see it (ConnectionControl is the one).
 */
public interface PvxHost {
	/** Sends one packet to the host in the session's framing. */
	public void sendPacket(int major, int minor, byte[] data);
}
