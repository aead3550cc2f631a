/*
 * Makes random five-character request codes and turns a request code into an activation code. Each
 * character first goes through a fixed substitution table. It is then shifted by one of five
 * per-position amounts, and the first character picks which amount is used first.
 */
package unnamed;

import java.util.Random;

public final class ActivationCode {
    // per-position shift key (placeholder values)
    private static final int[] SHIFTS = new int[]{0, 0, 0, 0, 0};
    private static Random random = new Random();

    public static String generateRequestCode() {
        char[] buf = new char[5];

        for(int i = 0; i < 5; ++i) {
            int n = "0123456789abcdefghijklmnopqrstuvwxyz".length();
            // Each character is drawn on its own from the 36-symbol alphabet by taking a
            // non-negative random value modulo 36.
            buf[i] = "0123456789abcdefghijklmnopqrstuvwxyz".charAt(Math.abs(random.nextInt()) % n);
        }

        return new String(buf);
    }

    public static String toActivationCode(String requestCode) {
        int i = 0;

        try {
            if(requestCode.length() != 5) {
                throw new Exception("Request Code has wrong length");
            }

            char[] buf = requestCode.toLowerCase().toCharArray();
            int np;
            if((np = "0123456789abcdefghijklmnopqrstuvwxyz".indexOf(buf[0])) < 0) {
                throw new Exception("Request code contains characters that are not in the alphabet");
            }

            // Example: a first character '7' sits at index 7, so the shifts are used in the order
            // 2, 3, 4, 0, 1 across the five positions.
            int shiftIndex = np % 5;

            while(true) {
                if(i >= buf.length) {
                    return new String(buf);
                }

                int np2;
                if((np2 = "0123456789abcdefghijklmnopqrstuvwxyz".indexOf(buf[i])) < 0) {
                    throw new Exception("Request code contains characters that are not in the alphabet");
                }

                buf[i] = "q0po9wre8iyut1gjh2lkdfas76mbn4zx3vc5".charAt(np2);
                if((np2 = "0123456789abcdefghijklmnopqrstuvwxyz".indexOf(buf[i])) < 0) {
                    throw new Exception("Mapped request code contains characters that are not in the alphabet");
                }

                // The shifted index wraps modulo the alphabet length of 36.
                buf[i] = "0123456789abcdefghijklmnopqrstuvwxyz".charAt((np2 + SHIFTS[shiftIndex]) % "0123456789abcdefghijklmnopqrstuvwxyz".length());
                shiftIndex = (shiftIndex + 1) % 5;
                ++i;
            }
        } catch (Throwable ex) {
            // Every failure leaves as the original throwable, not a wrapped one, including the
            // NullPointerException from a null request code.
            throw rethrow(ex);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
