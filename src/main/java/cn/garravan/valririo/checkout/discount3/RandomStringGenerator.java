/*
 * Builds random strings by drawing each character uniformly from a private copy of the given
 * alphabet.
 */
package cn.garravan.valririo.checkout.discount3;

import java.util.Random;

public class RandomStringGenerator {
    private final Random random = new Random();
    private char[] alphabet;

    public RandomStringGenerator(String alphabet) {
        this.alphabet = new char[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            this.alphabet[i] = alphabet.charAt(i);
        }
    }

    public String randomString(int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // A character repeated in the alphabet is drawn more often, and an empty alphabet
            // makes nextInt throw whenever length is positive.
            result[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(result);
    }

}
