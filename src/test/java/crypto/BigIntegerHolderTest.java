/*
 * Pins BigIntegerHolder's copying: changing the array passed to setValues, or the array returned
 * by getValues, must leave the held values at ONE and TEN.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import org.junit.Test;

public class BigIntegerHolderTest {
    @Test
    public void valuesAreCopiedInAndOut() {
        BigInteger[] values = {BigInteger.ONE, BigInteger.TEN};
        BigIntegerHolder holder = new BigIntegerHolder();
        holder.setValues(values);
        values[0] = BigInteger.ZERO;
        holder.getValues()[1] = BigInteger.ZERO;
        assertArrayEquals(new BigInteger[] {BigInteger.ONE, BigInteger.TEN}, holder.getValues());
    }
}
