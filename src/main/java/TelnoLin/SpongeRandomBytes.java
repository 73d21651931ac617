package TelnoLin;

/**
 * Keccak sponge output with 0x1F padding; the output length is set in bits.
 */
class SpongeRandomBytes extends SettingsBase {
   protected int outputBits = 256;

	/**
	 * Starts with a 512-bit output and a rate of 136 bytes.
	 */
	public SpongeRandomBytes() {
	   outputLength=512;
	   // The rate is in bytes; each squeeze round reads rate/8 lanes, which is 17 lanes at 136.
	   rate=136;
	}
	
	/**
	 * Sets the length of the output, in bits (to nearest byte).
	 * @param bitLength - length of output, in bits
	 */
	public void setLength(int bitLength) throws HashException {
		outputLength = bitLength;
	}
	
	/**
	 * Returns a sequence of bytes according to the instance length property.
	 */
	@Override
	protected byte[] finish(){
		byte[] message = pad(input, inputLength);
	    // Integer division drops a partial byte, so a length of 260 bits yields 32 bytes.
	    byte[] outBytes=new byte[outputLength/8];
	    output = outBytes;
	    int oi=0; //outbytes index
		while(oi < outputLength / 8){
			absorb(message, rate);
			
			for(int x = 0; x < 5; x++){
				for( int y = 0; y < 5; y++ ){
					if (y+(5*x) < (rate / 8)){
						long lane=state[y][x];
						int laneInt=0;
						int j=0;
						while(j<8 && oi<outputLength/8){
							laneInt = (int)(lane & 255);
							outBytes[oi]=(byte)laneInt;
							oi++;
							j++;
							lane = (lane >> 8);
						}
					}
				}
			}
			// Each further round absorbs an all-zero block before squeezing again.
			message=new byte[rate];// all-zero block for the next round
		}

		return outBytes;	
	}
	
	private byte[] pad(byte[] message, int m){
		// Rounds up to the next whole block and always adds at least one byte: m=10 gives 136, and
		// m=136 gives 272.
		int totalLength=m+rate-m%rate;
		byte[] out=new byte[totalLength];
		System.arraycopy(message, 0, out, 0, m);
		out[m]=(byte)(31l);
		out[totalLength -1]=(byte)(out[totalLength-1] ^ 128);
		return out;
	}  


   
	
}
