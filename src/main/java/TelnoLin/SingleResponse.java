/*
 * Parses one response entry from an ASN.1 reader: a sequence holding the certificate id, a status
 * chosen by the next element's tag, a generalized time for thisUpdate, then an optional tagged
 * nextUpdate and optional tagged extensions.
 */
package TelnoLin;

import java.util.Vector;

class SingleResponse
{

  /**
   * Defaults before parse: empty thisUpdate, and no next update, extensions or revocation info.
   */
  SingleResponse()
  {
    certId = new CertId();
    thisUpdate = "";
    nextUpdate = null;
    singleExtensions = null;
    revokedInfo = null;
  }


  public
  CertId certId; //  CertID

  public
  int certStatus; // 0 - Good, 1 - Revoked, 2 - Unknown

  public
  String thisUpdate;

  public
  String nextUpdate; // time

  public
  Vector<Extension> singleExtensions;

  public
  RevokedInfo revokedInfo;





  /**
   * The reader must sit at the start of the entry sequence, which parse consumes through
   * endSequence; an unrecognised status tag throws before any time is read.
   */
  public
  void parse ( ASN1Reader asn1reader )
  {
    asn1reader.beginSequence();
    certId.parse ( asn1reader ); // reading CertID sequence
    int result = asn1reader.peekTag();
    if ( result == 128 )  // This is Implicit tagged
    {
      // Certificate is good, tagged NULL
      asn1reader.beginTag ( result );
      asn1reader.endTag();
      certStatus = 0;
    }
    else if ( result == 161 )
    {
      certStatus = 1;
      revokedInfo = new RevokedInfo();
      // The revoked branch hands the peeked tag to RevokedInfo instead of opening it here.
      revokedInfo.parse ( asn1reader,result );
    }

    else if ( result == 130 )
    {
      // Certificate unknown, tagged NULL
      asn1reader.beginTag ( result );
      asn1reader.endTag();
      certStatus = 2;
    }
    else
    {
      throw new OAuthException ( 446, "Unsupported CertStatus type " + result );

    }

    thisUpdate = asn1reader.readGeneralizedTime();

    // Both trailing elements are optional and checked in order; nextUpdate is read only when the
    // first remaining tag is 160.
    if ( asn1reader.hasMore() )
    {
      result=asn1reader.peekTag();
      if ( result == 160 )
      {
        asn1reader.beginTag ( result );
        nextUpdate = asn1reader.readGeneralizedTime();
        asn1reader.endTag();
      }

      // If nothing remains, result keeps the earlier tag, so the extensions branch runs only for a
      // 161 element not yet read.
      if ( asn1reader.hasMore() )
      { result=asn1reader.peekTag();}
      if ( result == 161 )
      {
        asn1reader.beginTag ( result );
        singleExtensions = new Vector<Extension> ();
        Extension.parseList ( asn1reader, singleExtensions );
        asn1reader.endTag();
      }

    }

    asn1reader.endSequence();
  }







}
