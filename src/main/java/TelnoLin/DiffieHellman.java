/*
 * Wraps the platform's Diffie-Hellman support. One call generates a private value x and a public
 * value y for the group (g, p). The other combines a private value with a public value into the
 * shared secret bytes. Both choose a provider by name, with an empty name meaning the platform
 * default. Both turn any failure into a CryptoException that carries only the original message.
 */
package TelnoLin;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DiffieHellman
{
  // Returns the private value x and the public value y
  public static BigInteger[] generateKeyPair(BigInteger g,	BigInteger p, int length, String provName)
  throws CryptoException
  {
    KeyPairGenerator gen;
    KeyPair		keypair;
    
    try
    {
      // The third argument of DHParameterSpec is the private value's size in bits and receives
      // length / 8, so a length of 2048 gives 256.
      DHParameterSpec	dhSpec = new DHParameterSpec(p,	g,	length / 8);
      
      // The "BCFIPS" provider also supplies its own "DEFAULT" random source; any other non-empty
      // name initializes with the generator's default randomness.
      if (provName.equals("BCFIPS"))
      {
        gen =	KeyPairGenerator.getInstance("DH",	provName);
        
        gen.initialize(dhSpec,	SecureRandom.getInstance("DEFAULT", provName));
      }
      else if (provName.length() > 0)
      {
        gen =	KeyPairGenerator.getInstance("DH",	provName);
        
        gen.initialize(dhSpec);
      }
      else
      {
        gen =	KeyPairGenerator.getInstance("DH");
        
        gen.initialize(dhSpec);
      }
      
      keypair = gen.generateKeyPair();
      
      return new BigInteger[] { 
        ((DHPrivateKey)keypair.getPrivate()).getX(), 
          ((DHPublicKey)keypair.getPublic()).getY() };
    }
    catch	(Exception	e)
    {
      // A null provName also fails inside the try and ends up here; only the message, not the
      // cause, is passed on.
      throw new CryptoException(e.getMessage());
    }
  }
  
  public static byte[] computeSecret(BigInteger fy, BigInteger fx,	BigInteger p, BigInteger g, String provName)
  throws CryptoException
  {
    KeyAgreement keyAgree;
    
    try
    {
      DHPublicKeySpec 	pubSpec = new DHPublicKeySpec(fy, p, g);
      DHPrivateKeySpec 	privSpec = new DHPrivateKeySpec(fx, p, g);
      KeyFactory 			keyFactory;
      PublicKey 			pubKey;
      
      if (provName.length() > 0)
      {
        keyFactory = KeyFactory.getInstance("DH", provName);
        keyAgree = KeyAgreement.getInstance("DH", provName);
      }
      else
      {
        keyFactory =	KeyFactory.getInstance("DH");
        keyAgree =	KeyAgreement.getInstance("DH");
      }
      
      pubKey = keyFactory.generatePublic(pubSpec);
      
      keyAgree.init(keyFactory.generatePrivate(privSpec));
      // Passing true marks this as the last phase, which two-party agreement needs before
      // generateSecret can be called.
      keyAgree.doPhase(pubKey,	true);
      
      return keyAgree.generateSecret();
    }
    catch	(Exception	e)
    {
      throw new CryptoException(e.getMessage());
    }
  }
}
