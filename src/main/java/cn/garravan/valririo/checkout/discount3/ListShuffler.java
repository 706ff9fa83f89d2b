/*
 * Shuffles a list in place with Collections.shuffle's default randomness.
 */
package cn.garravan.valririo.checkout.discount3;

import java.util.Collections;
import java.util.List;

public class ListShuffler {
	public static void shuffle(List<?> list) {
		Collections.shuffle(list);
	}
}
