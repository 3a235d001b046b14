package unnamed;

public final class CounterMonitor {

	private int counter = 0;
	private static String tableKey;
	private static int opaqueFlag=0;
	private static int[] intConstants;

	// static initializer
	static {
		initStrings();
		initIntConstants();
	}

	private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		tableKey = decodeBytes(new byte[] {});
	}

	private static void initIntConstants() {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		String enc = tableKey;
		int n = enc.length() / 4;
		int[] arr = new int[n];
		for (int _i = 0; _i < n; _i++) {
			arr[_i] = ((enc.charAt(_i * 4) << 24) | (enc.charAt(_i * 4 + 1) << 16)
			          | (enc.charAt(_i * 4 + 2) << 8) | enc.charAt(_i * 4 + 3));
		}
		intConstants = arr;
	}

	public final synchronized void increment() {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		counter += intConstants[0];
		notifyAll();
	}

	/**
	 * Sleeps the current thread; an interrupt ends the sleep early.
	 * @param ms the time for pause
	 */
	public static void pause(long ms) {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException ignored) {
			}
		}
	}

	public final synchronized boolean awaitChangeFrom(int baseline, long timeoutMs) {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (counter == baseline) {
			long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0) return intConstants[1] != 0; // timed out, no change
			try {
				wait(remaining);
			} catch (InterruptedException e) {
				// If the wait was interrupted, check if state changed before treating as timeout
				if (counter != baseline) {
					return intConstants[0] != 0;
				} else {
					// interrupted without a change
					return intConstants[1] != 0;
				}
			}
		}
		return intConstants[0] != 0;
	}

	/**
	 * Get the current counter value.
	 *
	 * @return the current counter value.
	 */
	public final synchronized int getCounter() {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		return counter;
	}

	private static String decodeBytes(byte[] data) {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		int n = data.length - 2;  // last 2 bytes are checksum
		byte[] out = new byte[n];
		byte[] k = {};
		for (int i = 0; i < n; i++) {
			int v = ((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF);
			out[i] = (byte) (v & 0xFF);
		}
		// Check integrity
		int csum = 0;
		for (int i = 0; i < n; i++) {
			csum = ((csum * 31) + (out[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
		if (csum != expected) return "";
		try { return new String(out, 0, n, "UTF-8"); } catch (Exception ___e) { return ""; }
	}

	public final boolean awaitNext(long timeoutMs) {
		if (opaqueFlag != opaqueFlag) {
			int _u = opaqueFlag; // never true
		}
		int base = getCounter();
		return awaitChangeFrom(base, timeoutMs);
	}
}
