/*
 * Declares the operations of a cipher stream; open, processPartial and wrap return a CipherStream,
 * so calls can be chained.
 */
package crypto;

import java.io.IOException;

public interface CipherStream {
    CipherStream open(int opmode, String algorithm, byte[] key, int cipher_type);
    boolean isFinished();
    byte[] process(int opmode, byte[] done, int offset, int pos);
    CipherStream processPartial(int opmode, byte[] part, int len);
    void destroy();
    byte[] decode(Request req) throws IOException;
    byte[] finish();
    CipherStream wrap(int opmode, CipherStream stream);
}
