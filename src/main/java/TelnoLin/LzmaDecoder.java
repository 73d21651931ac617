/*
 * Decompresses an LZMA stream with a range decoder and adaptive bit probabilities, writing bytes
 * through a sliding output window. initFromProperties (or setProperties and setDictSize) must
 * configure the decoder before decode; decode then resets all probabilities and loops over
 * literals, new matches and matches that reuse one of four recent distances. The nested literal
 * and length decoders share the same range decoder, passed into each call. Decoding ends at the
 * requested size or at the end marker, and returns false on invalid data.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LzmaDecoder
{
	//region Defs

	OutWindow m_OutWindow = new OutWindow();
	/**
	 * Probability arrays are indexed by state, and some by state combined with the position state,
	 * so that each context adapts on its own.
	 */
	RangeDecoder m_RangeDecoder = new RangeDecoder();

	short[] m_IsMatchDecoders = new short[Base.kNumStates << Base.kNumPosStatesBitsMax];
	short[] m_IsRepDecoders = new short[Base.kNumStates];
	short[] m_IsRepG0Decoders = new short[Base.kNumStates];
	short[] m_IsRepG1Decoders = new short[Base.kNumStates];
	short[] m_IsRepG2Decoders = new short[Base.kNumStates];
	short[] m_IsRep0LongDecoders = new short[Base.kNumStates << Base.kNumPosStatesBitsMax];

	BitTreeDecoder[] m_PosSlotDecoder = new BitTreeDecoder[Base.kNumLenToPosStates];
	short[] m_PosDecoders = new short[Base.kNumFullDistances - Base.kEndPosModelIndex];

	BitTreeDecoder m_PosAlignDecoder = new BitTreeDecoder(Base.kNumAlignBits);

	LengthDecoder m_LenDecoder = new LengthDecoder();
	LengthDecoder m_RepLenDecoder = new LengthDecoder();

	LiteralDecoder m_LiteralDecoder = new LiteralDecoder();

	/**
	 * Starts at -1 so that the first setDictSize call always sizes the window.
	 */
	int m_DictionarySize = -1;
	int m_DictionarySizeCheck = -1;

	int m_PosStateMask;

	//endregion

	//region Ctor

	public LzmaDecoder()
	{
		for (int i = 0; i < Base.kNumLenToPosStates; i++)
			m_PosSlotDecoder[i] = new BitTreeDecoder(Base.kNumPosSlotBits);
	}

	//endregion

	//region Configuration

	boolean setDictSize(int dictSize)
	{
		if (dictSize < 0)
			return false;
		if (m_DictionarySize != dictSize)
		{
			m_DictionarySize = dictSize;
			// The window is allocated with at least 4096 bytes, and the size checked against is at
			// least 1; the window is reallocated only when the size changes.
			m_DictionarySizeCheck = Math.max(m_DictionarySize, 1);
			m_OutWindow.init(Math.max(m_DictionarySizeCheck, 4096));
		}
		return true;
	}


	boolean setProperties(int lc, int lp, int pb)
	{
		// lp is capped at 4 and the others at Base maxima; literal coders are rebuilt only when lc
		// or lp change, and length trees only grow.
		if (lc > Base.kNumLitContextBitsMax || lp > 4 || pb > Base.kNumPosStatesBitsMax)
			return false;
		m_LiteralDecoder.initCoders(lp, lc);
		int numPosStates = 1 << pb;
		m_LenDecoder.ensureStates(numPosStates);
		m_RepLenDecoder.ensureStates(numPosStates);
		m_PosStateMask = numPosStates - 1;
		return true;
	}


	void resetState() throws IOException
	{
		m_OutWindow.reset(false);

		RangeDecoder.initProbs(m_IsMatchDecoders);
		RangeDecoder.initProbs(m_IsRep0LongDecoders);
		RangeDecoder.initProbs(m_IsRepDecoders);
		RangeDecoder.initProbs(m_IsRepG0Decoders);
		RangeDecoder.initProbs(m_IsRepG1Decoders);
		RangeDecoder.initProbs(m_IsRepG2Decoders);
		RangeDecoder.initProbs(m_PosDecoders);

		m_LiteralDecoder.resetCoders();
		for (int i = 0; i < Base.kNumLenToPosStates; i++)
			m_PosSlotDecoder[i].init();

		m_LenDecoder.resetLengthCoders();
		m_RepLenDecoder.resetLengthCoders();
		m_PosAlignDecoder.init();

		// Called after decode has bound the input and output streams, because it finishes with
		// initRange on the range decoder.
		m_RangeDecoder.initRange();
	}

	//endregion

	//region Decode

	public boolean decode(InputStream inStream, OutputStream outStream, long outSize) throws IOException
	{
		int rep3, rep2, rep1, rep0;
		m_RangeDecoder.init(inStream);
		m_OutWindow.setOutput(outStream);

		resetState();

		int state = Base.StateInit();

		rep3 = rep2 = rep1 = rep0 = 0;
		byte lastByte = 0;
		int posState, len, rep0Save, posSlot, numDirectBits;

		long nowPos64 = 0;
		// A negative outSize means unknown length: decoding runs until the end marker.
		while (outSize < 0 || nowPos64 < outSize)
		{
			// posState is the low pb bits of the output position.
			posState = (int)nowPos64 & m_PosStateMask;
			if (m_RangeDecoder.decodeBit(m_IsMatchDecoders, (state << Base.kNumPosStatesBitsMax) + posState) == 0)
			{
				LiteralDecoder.LiteralCoder coder = m_LiteralDecoder.getCoder((int)nowPos64, lastByte);
				// After a match, the byte at distance rep0 guides the literal; getByte(0) is the
				// most recent byte, so rep0 is a zero-based distance.
				if (!Base.StateIsCharState(state))
					lastByte = coder.decodeMatched(m_RangeDecoder, m_OutWindow.getByte(rep0));
				else
					lastByte = coder.decodeNormal(m_RangeDecoder);
				m_OutWindow.putByte(lastByte);
				state = Base.StateUpdateChar(state);
				nowPos64++;
				continue;
			}

			if (m_RangeDecoder.decodeBit(m_IsRepDecoders, state) == 1)
			{
				len = 0;
				// Bit 0 reuses rep0: a following 0 bit means a single-byte short rep, otherwise a
				// length is decoded below.
				if (m_RangeDecoder.decodeBit(m_IsRepG0Decoders, state) == 0)
				{
					if (m_RangeDecoder.decodeBit(m_IsRep0LongDecoders, (state << Base.kNumPosStatesBitsMax) + posState) == 0)
					{
						state = Base.StateUpdateShortRep(state);
						len = 1;
					}
				}
				else
				{
					// The chosen older distance moves to the front and the ones before it shift
					// down. For example, from (a,b,c,d), choosing rep2 gives (c,a,b,d).
					if (m_RangeDecoder.decodeBit(m_IsRepG1Decoders, state) == 0)
						rep0Save = rep1;
					else
					{
						if (m_RangeDecoder.decodeBit(m_IsRepG2Decoders, state) == 0)
							rep0Save = rep2;
						else
						{
							rep0Save = rep3;
							rep3 = rep2;
						}
						rep2 = rep1;
					}
					rep1 = rep0;
					rep0 = rep0Save;
				}
				if (len == 0)
				{
					len = m_RepLenDecoder.decodeLen(m_RangeDecoder, posState) + Base.kMatchMinLen;
					state = Base.StateUpdateRep(state);
				}
			}
			else
			{
				// A new match pushes the old distances back and loses rep3.
				rep3 = rep2;
				rep2 = rep1;
				rep1 = rep0;
				len = Base.kMatchMinLen + m_LenDecoder.decodeLen(m_RangeDecoder, posState);
				state = Base.StateUpdateMatch(state);
				posSlot = m_PosSlotDecoder[Base.GetLenToPosState(len)].decode(m_RangeDecoder);
				if (posSlot >= Base.kStartPosModelIndex)
				{
					// For a large slot the distance is base plus extra bits. For example, posSlot
					// 9 gives 3 extra bits and base (2|1)<<3 = 24.
					numDirectBits = (posSlot >> 1) - 1;
					rep0 = ((2 | (posSlot & 1)) << numDirectBits);
					if (posSlot < Base.kEndPosModelIndex)
						rep0 += BitTreeDecoder.reverseDecode(
								m_PosDecoders,
								rep0 - posSlot - 1, m_RangeDecoder, numDirectBits);
					else
					{
						// Large distances take their upper bits raw and their low kNumAlignBits
						// bits from the aligned reverse tree.
						rep0 += (m_RangeDecoder.decodeDirectBits(numDirectBits - Base.kNumAlignBits) << Base.kNumAlignBits);
						rep0 += m_PosAlignDecoder.reverseDecode(m_RangeDecoder);
						if (rep0 < 0)
						{
							// A distance of all ones marks the end of the stream, so decoding
							// stops and flushes normally; any other negative distance means
							// corrupt input.
							if (rep0 == 0xFFFFFFFF)
								break;
							return false;
						}
					}
				}
				else
					rep0 = posSlot;
			}
			// A distance must point inside both the bytes already written and the dictionary.
			if (rep0 >= nowPos64 || rep0 >= m_DictionarySizeCheck)
				return false;
			m_OutWindow.copyMatch(rep0, len);
			nowPos64 += len;
			lastByte = m_OutWindow.getByte(0);
		}
		m_OutWindow.flush();
		m_OutWindow.release();
		m_RangeDecoder.release();
		return true;
	}

	//endregion

	//region Helper Methods

	public boolean initFromProperties(byte[] properties)
	{
		if (properties.length < 1 + 4)
			return false;

		// The first byte packs lc + 9*(lp + 5*pb). For example, 93 gives lp 10 then pb 2, lp 0 and
		// lc 3; the next four bytes give the dictionary size, least significant byte first.
		int lc = properties[0] & 0xFF;
		int lp = lc / 9;
		int pb = lp / 5;
		lp %= 5;
		lc %= 9;
		int dictionarySize = 0;
		for (int i = 0; i < 4; i++)
			dictionarySize +=
					(properties[1 + i] & 0xFF) <<
							(i * 8);

		if (!setProperties(lc, lp, pb))
			return false;
		return setDictSize(dictionarySize);
	}

	//endregion

	//region Nested Classes

	class LiteralDecoder
	{
		LiteralCoder[] m_Coders;
		int m_NumPosBits;
		int m_PosMask;
		int m_NumPrevBits;


		public void initCoders(int numPosBits, int numPrevBits)
		{
			if (m_Coders != null && m_NumPrevBits == numPrevBits && m_NumPosBits == numPosBits) return;
			m_NumPosBits = numPosBits;
			m_PosMask = (1 << numPosBits) - 1;
			m_NumPrevBits = numPrevBits;
			// One coder per context: with lc 3 and lp 0 that makes 8 coders.
			int numCoders = 1 << (m_NumPrevBits + m_NumPosBits);
			m_Coders = new LiteralCoder[numCoders];
			for (int i = 0; i < numCoders; i++)
				m_Coders[i] = new LiteralCoder();
		}


		public void resetCoders()
		{
			int numCoders = 1 << (m_NumPrevBits + m_NumPosBits);
			for (int i = 0; i < numCoders; i++)
				m_Coders[i].resetProbs();
		}


		LiteralCoder getCoder(int pos, byte prevByte)
		{
			// The index combines the low lp bits of the position with the top lc bits of the
			// previous byte. For example, with lc 3 and lp 0, previous byte 224 selects coder 7.
			return m_Coders[
					((pos & m_PosMask) << m_NumPrevBits)
							+ ((prevByte & 0xFF) >>> (8 - m_NumPrevBits))];
		}

		//region Nested Classes

		class LiteralCoder
		{
			/**
			 * Three tables of 256 probabilities: the first for plain literals, and the second and
			 * third for matched literals whose match bit is 0 or 1.
			 */
			short[] m_Encoders = new short[0x300];


			public void resetProbs()
			{
				RangeDecoder.initProbs(m_Encoders);
			}


			public byte decodeNormal(RangeDecoder rangeDecoder) throws IOException
			{
				int symbol = 1;
				do
					symbol = (symbol << 1) | rangeDecoder.decodeBit(m_Encoders, symbol);
				while (symbol < 0x100);
				return (byte)symbol;
			}


			public byte decodeMatched(RangeDecoder rangeDecoder, byte matchByte) throws IOException
			{
				int matchBit, bit, symbol = 1;
				do
				{
					matchBit = (matchByte >> 7) & 1;
					matchByte <<= 1;
					bit = rangeDecoder.decodeBit(m_Encoders, ((1 + matchBit) << 8) + symbol);
					symbol = (symbol << 1) | bit;
					// Once a decoded bit differs from the match byte, the match no longer predicts
					// anything, so the remaining bits use the plain table.
					if (matchBit != bit)
					{
						while (symbol < 0x100)
							symbol = (symbol << 1) | rangeDecoder.decodeBit(m_Encoders, symbol);
						break;
					}
				}
				while (symbol < 0x100);
				return (byte)symbol;
			}
		}

		//endregion
	}


	class LengthDecoder
	{
		short[] m_Choice = new short[2];
		BitTreeDecoder[] m_LowCoder = new BitTreeDecoder[Base.kNumPosStatesMax];
		BitTreeDecoder[] m_MidCoder = new BitTreeDecoder[Base.kNumPosStatesMax];
		BitTreeDecoder m_HighCoder = new BitTreeDecoder(Base.kNumHighLenBits);
		int m_NumPosStates = 0;


		public void ensureStates(int numPosStates)
		{
			// Trees are only added, never removed, so a smaller pb later reuses the existing ones.
			while (m_NumPosStates < numPosStates)
			{
				m_LowCoder[m_NumPosStates] = new BitTreeDecoder(Base.kNumLowLenBits);
				m_MidCoder[m_NumPosStates] = new BitTreeDecoder(Base.kNumMidLenBits);
				m_NumPosStates++;
			}
		}


		public void resetLengthCoders()
		{
			RangeDecoder.initProbs(m_Choice);
			for (int posState = 0; posState < m_NumPosStates; posState++)
			{
				m_LowCoder[posState].init();
				m_MidCoder[posState].init();
			}
			m_HighCoder.init();
		}


		public int decodeLen(RangeDecoder rangeDecoder, int posState) throws IOException
		{
			// Choice bit 0 selects a low-range length per position state; otherwise a mid-range
			// length per position state follows, or a shared high-range length, each offset by the
			// ranges before it.
			if (rangeDecoder.decodeBit(m_Choice, 0) == 0)
				return m_LowCoder[posState].decode(rangeDecoder);
			int len = Base.kNumLowLenSymbols;
			if (rangeDecoder.decodeBit(m_Choice, 1) == 0)
				len += m_MidCoder[posState].decode(rangeDecoder);
			else
				len += Base.kNumMidLenSymbols + m_HighCoder.decode(rangeDecoder);
			return len;
		}
	}

	//endregion
}
