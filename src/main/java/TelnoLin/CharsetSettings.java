package TelnoLin;

import java.util.Locale;
import java.util.Vector;

/**
 * Holds the encoding mode and the encodings to check.
 */ 
class CharsetSettings extends EncodingSettings
{
    static private Vector defaultEncodings = new Vector();
    
    private Vector encodingList = new Vector();
    private int mode;
    private String primaryEncoding;
    private String secondaryEncoding ;
    
    static
    {
    	defaultEncodings.addElement("");
        defaultEncodings.addElement("US-ASCII");
    }

    /**
     * Gets the Locale from the runtime environment and
     * sets the default encoding mode accordingly.
     */
    public CharsetSettings(boolean fillDefault)
    {
    	// With fillDefault false, setMode is never called. mode stays 0, but encodingList stays
    	// empty and both encodings stay null, unlike after setMode(0).
    	if (fillDefault) {
    		Locale defaultLocale = Locale.getDefault();
    		if (defaultLocale.equals(Locale.JAPAN) || 
    				defaultLocale.equals(Locale.JAPANESE)) {
    			setMode(1);
    		}
    		else {
    			setMode(0);
    		}
    	}
    }

    /**
     * Initializes the settings from the default locale.
     */
    public CharsetSettings()
    {
    	this(true);
    }

    /**
     * Sets the encoding mode; values outside 0..1 fall back to 0:
     *     0 Default encodings only.
     *     1 Compound mode that also checks ISO-2022-JP.
     */
    void setMode(int m)
    {
        // Clean everything first
        mode = m >= 0 && m < 2 ? m : 0;
        encodingList = new Vector();

        // The default branch cannot run, because mode is already clamped to 0 or 1.
        switch(mode)
        {
        case 0:
            primaryEncoding   = null;
            secondaryEncoding = null;
            encodingList.addElement("");
            encodingList.addElement("US-ASCII");
        	break;

        case 1:
            secondaryEncoding = "ISO-2022-JP";
            primaryEncoding   = "";

            encodingList.addElement("");
            encodingList.addElement("US-ASCII");
            encodingList.addElement("ISO-2022-JP");
            break;

        default:
        	break;
        }
    }

    int getMode()
    {
    	return mode;
    }

    /**
     * Example: primary "A" and secondary "B" give "A/B"; when both parts are equal, only the
     * primary is returned.
     */
    String getEncodingName()
    {
    	String primaryName = (primaryEncoding == null ? "" : primaryEncoding);
        if (secondaryEncoding == null || secondaryEncoding.length() <= 0 ||
        		primaryName.equals(secondaryEncoding)) {
            return primaryName;
        }
        
        StringBuilder result = new StringBuilder(primaryName);
        if (primaryName.length() > 0) {
        	// Only if the primary encoding
        	result.append("/");
        }
        result.append(secondaryEncoding);
        
        return result.toString();
    }
    
    /**
     * Parses an encoding string of the form
     * "primary/secondary".
     */
    void parseEncoding(String s)
    {
    	if (s == null) {
    		s = "";
    	}
        // Without a '/', both parts become the whole string, so getEncodingName returns it
        // unchanged. "A/B" round-trips as "A/B". Null is treated as an empty string.
        int ofs2 = s.indexOf("/");
        primaryEncoding   = ofs2 == -1 ? s : s.substring(0, ofs2);
        secondaryEncoding = ofs2 == -1 ? s : s.substring(ofs2 + 1);
    }
}
