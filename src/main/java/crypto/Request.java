package crypto;

/** A request that a CipherStream decodes. */
public class Request {
}
