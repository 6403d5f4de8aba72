/*
 * Performs a public-key exponentiation on a fixed 1024-bit modulus. Numbers are stored as arrays
 * of 32-bit words in longs. powMod turns 128 big-endian bytes into words, then alternates
 * multiply, which builds the full 64-word product, with reduce, a binary shift-and-subtract
 * remainder. It converts the result back to bytes. Every array size is derived from wordCount.
 */
package unnamed;

public final class ModularExponentiator
{
// public key modulus, 32 words of 32 bits, least significant word first
public static final long[] modulus;
    /**
     * wordCount is 32, and this same expression assigns modulus. Products and the working divisor
     * in reduce use twice that, 64 words.
     */
    private static int wordCount = (modulus = new long[]
                                    {
                                    0xA0B48C11L, 0x25E2D118L, 0xC6C0344EL, 0xF4E5FC09L, 0xC33F4182L, 0x559A77E9L, 0x9A827515L, 0x09011412L,
                                    0x44FE21A1L, 0x23D3A182L, 0xA6D790B7L, 0xE10FB3A7L, 0x9F0945BAL, 0xE7724D58L, 0xCDE8685CL, 0x9FC0AE23L,
                                    0x68578BEBL, 0x07840EE1L, 0xA44B7310L, 0x7D933169L, 0xC440A748L, 0xDC8A0E24L, 0x07FBBCC9L, 0x661C9D97L,
                                    0xA1CB32A6L, 0x0123F268L, 0x0D3C6A03L, 0xBD3B602DL, 0xED4299ACL, 0xAE8185ABL, 0x0F111980L, 0xFFFFFF38L
                                    }).length;

    // raises the big-endian input to the power 65537 (16 squarings, then one multiply) modulo the key
    public final byte[] powMod(byte[] input)
    {
        long[] base;
        long[] source;
        // Only inputs of exactly wordCount × 4 = 128 bytes are accepted. Any other length returns
        // null.
        if(input.length == (wordCount << 2))
            {
            long[] inputWords = new long[wordCount];

            for(int i = 0; i < wordCount; ++i)
                {
                // bpos is (wordCount − i) × 4, because shift binds looser than subtraction. For i
                // = 0 it is 128, so bytes 124 to 127, the last four, become word 0. The byte order
                // is reversed into least-significant-word-first.
                int bpos = wordCount - i << 2;
                inputWords[i] = ((long)input[bpos - 4] & 255L) << 24
                            | ((long)input[bpos - 3] & 255L) << 16
                            | ((long)input[bpos - 2] & 255L) << 8
                            | (long)input[bpos - 1] & 255L;
                }

            source = inputWords;
            // Input is accepted only when its most significant word is strictly below the
            // modulus's top word. Otherwise null is returned.
            if(inputWords[wordCount - 1] < modulus[wordCount - 1])
                {
                base = inputWords;
                } else
                    {
                    base = null;
                    }
            } else
                {
                base = null;
                source = null;
                }

        if(base == null)
            {
            return null;
            } else
                {
                long[] original;
                // The input is copied before squaring, because source is replaced on every step
                // and the final multiply needs the original value.
                original = new long[wordCount];
                int i;
                for(i = 0; i < wordCount; ++i)
                    {
                    original[i] = source[i];
                    }

                for(i = 0; i < 16; ++i)
                    {
                    source = this.reduce(multiply(source, source), modulus);
                    }

                byte[] output = new byte[(source = this.reduce(multiply(source, original), modulus)).length << 2];

                long decoded;
                int ibpos;
                for(ibpos = 0; ibpos < output.length; ibpos += 4)
                    {
                    // Words are read from the top down, so the output is big-endian bytes, the
                    // same layout as the input.
                    decoded = source[source.length - 1 - (ibpos >> 2)];
                    output[ibpos] = (byte)((int)(decoded >> 24 & 255L));
                    output[ibpos + 1] = (byte)((int)(decoded >> 16 & 255L));
                    output[ibpos + 2] = (byte)((int)(decoded >> 8 & 255L));
                    output[ibpos + 3] = (byte)((int)(decoded & 255L));
                    }

                return output;
                }
    }

    /**
     * Returns the source modulo mod using binary long division. The source must be a 64-word
     * product. It is modified in place and ends as the remainder, which is less than the modulus.
     * Only its low wordCount words are returned.
     */
    private long[] reduce(long[] source, long[] mod)
    {

        long[] output = new long[wordCount];
        long[] divisor = new long[wordCount << 1];

        for(int i = 0; i < wordCount; ++i)
            {
            divisor[i] = mod[i];
            }

        int shift = 0;

        // shift the divisor left while it is below the source
        while (true)
            {
            boolean below = false;
            // Compares from the most significant word down. The first differing word decides, so
            // equal numbers leave below false.
            for (int index = wordCount << 1; index-- > 0; )
                {
                if (divisor[index] < source[index])
                    {
                    below = true;
                    break;
                    }
                if (divisor[index] > source[index])
                    {
                    break;
                    }
                }

            if (!below)
                {
                break;
                }

            shift++;
            boolean carry = false;
            // Shifts the 64-word divisor left one bit. Each word's top bit is carried into bit 0
            // of the next higher word.
            for(int i = 0; i < wordCount << 1; ++i)
                {
                boolean needCarry = (divisor[i] & 2147483648L) != 0L;
                divisor[i] = (divisor[i] << 1) & 4294967295L;
                if(carry)
                    {
                    divisor[i] |= 1L;
                    }
                carry = needCarry;
                }
            }

        // subtract and shift the divisor back down, leaving the remainder in source
        while (shift >= 0)
            {
            boolean notAbove = true;
            for (int index = wordCount << 1; index-- > 0; )
                {
                if (divisor[index] < source[index])
                    {
                    break;
                    }
                if (divisor[index] > source[index])
                    {
                    notAbove = false;
                    break;
                    }
                }

            if (notAbove)
                {
                long borrow = 0L;

                for(int i = 0; i < wordCount << 1; ++i)
                    {
                    // Adds 2^32 so the difference is never negative. For example, source 5 minus
                    // divisor 7 with no borrow gives 2^32 − 2. That value is below 2^32, so it is
                    // stored as the word and the borrow becomes 1.
                    long l = 4294967296L + source[i] - divisor[i] - borrow;
                    if(l >= 4294967296L)
                        {
                        source[i] = l - 4294967296L;
                        borrow = 0L;
                        } else
                            {
                            source[i] = l;
                            borrow = 1L;
                            }
                    }
                }

            boolean carry = false;

            // Shifts the divisor right one bit, from the top word down. Each word's low bit
            // becomes bit 31 of the word below. This runs shift + 1 times, undoing every left
            // shift.
            for(int i = wordCount << 1; i-- > 0; )
                {
                boolean lowBit = (divisor[i] & 1L) != 0L;
                divisor[i] >>= 1;
                divisor[i] &= 4294967295L;
                if(carry)
                    {
                    divisor[i] |= 2147483648L;
                    }

                carry = lowBit;
                }

            --shift;
            }

        for(int index = 0; index < wordCount; ++index)
            {
            output[index] = source[index];
            }

        return output;
    }

    /**
     * Schoolbook multiplication into 2 × wordCount words. Each source word is split into 16-bit
     * halves, so every partial product stays below 2^48 and fits in a signed long.
     */
    private static long[] multiply(long[] source, long[] multiplier)
	{

        long[] product = new long[wordCount << 1];

        for(int i = 0; i < wordCount; ++i)
            {
            long carry = 0L;

            for(int j = 0; j < wordCount; ++j)
                {
                long low = (source[i] & 65535L) * multiplier[j] + product[i + j] + carry;
                long high = (source[i] >> 16) * multiplier[j];
                // The word is (low + high × 2^16) mod 2^32. For example, 0x00010002 × 3 gives low
                // 6 and high 3, so the word is 0x00030006 and the carry is 0.
                product[i + j] = low + ((high & 4294967295L) << 16) & 4294967295L;
                carry = (low >> 16) + high >> 16;
                }

            // Pushes any carry left after row i into the higher product words.
            for(int n = wordCount; n + i < 2 * wordCount && carry != 0L; ++n)
                {
                long sum = product[i + n] + carry;
                product[i + n] = sum & 4294967295L;
                carry = sum >> 32;
                }
            }

        return product;
	}
}
