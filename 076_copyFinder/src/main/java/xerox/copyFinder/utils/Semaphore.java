package xerox.copyFinder.utils;

/**
 * Counting semaphore: P() takes a permit, waiting until one is free, and V() gives it back.
 * It limits how many threads fetch or match documents at the same time.
 */
public class Semaphore {

	private int permits;

	public Semaphore(int permits) {
		this.permits = permits;
	}

	public synchronized void P() throws InterruptedException {
		// Loops because a woken thread may find the permit already taken again.
		while (permits <= 0) {
			wait();
		}
		permits--;
	}

	public synchronized void V() {
		permits++;
		// One freed permit needs only one waiter woken.
		notify();
	}
}
