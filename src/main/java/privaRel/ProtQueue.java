/*
 * A FIFO of ProtMessage objects together with a connected flag, with every public method
 * synchronized on the instance. A consumer peeks at the head with getMessage, which returns null
 * when the queue is empty, and then drops it with removeMessage, which does nothing on an empty
 * queue.
 */
package privaRel;

import java.util.Vector;

public class ProtQueue {
	private Vector queue;
	private boolean connected= true;
	
	public ProtQueue() {
		// The initial capacity is 50 and it grows by 10.
		queue = new Vector(50, 10);
	}
	
	public synchronized void addProtMessage(ProtMessage message) {
		queue.add(message);
	}
	
	public synchronized ProtMessage getMessage() {
		if (queue.size() == 0)
			return null;
		return (ProtMessage)queue.elementAt(0);
	}
	
	public synchronized void removeMessage() {
		if (queue.size() == 0)
			return;
		queue.remove(0);
	}
	
	public synchronized int getQueueSize() {
		return queue.size();
	}
	
	public synchronized void clearQueue() {
		queue.clear();
	}
		
	
	public synchronized boolean isConnected() {
		return connected;
	}
	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}
	
}
