package com.zalbenor.shuffleboard.engine;

import java.util.ArrayDeque;

/**
 * Queues (what, msg) pairs and runs each one on its own daemon thread by calling handle.
 */
public abstract class MessageHandler {

	public static class Message implements WorkHandler.Work {
		public Message() {
		}
	}

	private final ArrayDeque<Object[]> queue = new ArrayDeque<Object[]>();
	private final Thread thread = new Thread(new MessageLoopTask(this), "MessageHandler");
	// A restart also drops what the handle call already running sends on (e.g. the next tick of
	// an adjust loop that fire() replaced), since that call began before the restart.
	private int restarts = 0;
	private int running = 0;

	public MessageHandler() {
		thread.setDaemon(true);
		thread.start();
	}

	public abstract void handle(int what, WorkHandler.Work work) throws InterruptedException;

	public void sendMessage(int what, Message msg, boolean restart) throws InterruptedException {
		synchronized (queue) {
			if (restart) {
				queue.clear();
				restarts++;
			} else if (Thread.currentThread() == thread && running != restarts) {
				return;
			}
			queue.add(new Object[]{what, msg});
			queue.notify();
		}
	}

	public void stop() throws InterruptedException {
		thread.interrupt();
		thread.join();
	}

	void loop() {
		try {
			while (true) {
				Object[] next;
				synchronized (queue) {
					while (queue.isEmpty()) {
						queue.wait();
					}
					next = queue.poll();
					running = restarts;
				}
				handle((Integer) next[0], (Message) next[1]);
			}
		} catch (InterruptedException e) {
		}
	}
}
