/*
 * Generates a 128-bit AES key at construction and hands out its encoded bytes through getKey. The
 * key sits in a static field, so every new instance replaces the key that all instances return.
 */
package com.cymelia.docushare.crypto;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

public class SymmetricKeyMaker
{
   private KeyGenerator generator;

   private static byte[] symmetricKey = null;

   public SymmetricKeyMaker()
   {
      try
      {
         KeyMaker(null);
      }
      catch (Exception e)
      {
         throw new CryptoException(e);
      }
   }

   public SymmetricKeyMaker(byte[] seed)
   {
      try
      {
         KeyMaker(seed);
      }
      catch (Exception e)
      {
         throw new CryptoException(e);
      }
   }

   public byte[] getKey()
   {
      try
      {
         return symmetricKey;
      }
      catch (Exception e)
      {
         throw new CryptoException(e);
      }
   }

   private void KeyMaker(byte[] seed)
   {
      try
      {
         generator = KeyGenerator.getInstance(CryptoConstants.SymmetricKeyAlgorithm);
         // Without a seed the generator uses a default SecureRandom; with one, the seed goes to
         // the SecureRandom constructor.
         if (seed == null)
            generator.init(CryptoConstants.SymmetricKeySize, new SecureRandom());
         else
            generator.init(CryptoConstants.SymmetricKeySize, new SecureRandom(seed));

         Key key = generator.generateKey();
         // getEncoded gives the raw 16 key bytes, the form the Crypto(byte[]) constructor takes.
         symmetricKey = key.getEncoded();

      }
      catch (Exception e)
      {
         throw new CryptoException(e);
      }
   }
}
