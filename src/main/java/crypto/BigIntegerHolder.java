/*
 * Holds an array of BigInteger values; the getter and setter each copy the array rather than share
 * it.
 */
package crypto;

import java.math.BigInteger;

public class BigIntegerHolder {
    public BigInteger[] getValues() {
        return values.clone();
    }
    public void setValues(BigInteger[] value) {
        values = value.clone();
    }
    protected BigInteger[] values;

}
