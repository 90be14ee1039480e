/*
 * Bundles a modulus, public exponent, private exponent and bit length into fields fixed at
 * construction, with getters returning the stored values.
 */
package crypto;

import java.math.BigInteger;

public class KeyParams {
    /**
     * Arguments are taken in the order modulus, public exponent, private exponent; swapping the
     * two exponents still compiles because both are BigInteger. No value is checked.
     */
    public KeyParams(BigInteger modulus, BigInteger publicExp, BigInteger privateExponent, int bitLength){
        this.modulus = modulus;
        this.privateExponent = privateExponent;
        this.publicExponent = publicExp;
        this.bitLength = bitLength;
    }
    public BigInteger getPrivateExponent(){
        return privateExponent;
    }
    public int getBitLength() {
        return bitLength;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    private final BigInteger modulus;
    private final BigInteger privateExponent;
    private final BigInteger publicExponent;
    private final int bitLength;

}
