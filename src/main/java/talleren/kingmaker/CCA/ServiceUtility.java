package talleren.kingmaker.CCA;

import java.util.Random;

public class ServiceUtility {
	private static final Random random = new Random();

	/** A random number from min to max, both included. */
	public static int randInt(int min, int max) {
		return random.nextInt((max - min) + 1) + min;
	}

	/** The value itself, or "" for null. */
	public static Object chkNull(Object pData) {
		return (pData == null ? "" : pData);
	}
}
