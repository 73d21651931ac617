/*
 * Encrypts or decrypts data with a block cipher, placed behind a header of block-size-plus-two
 * random bytes whose last two bytes repeat the two before them, so that a wrong key can be
 * detected. beginWrite builds the header, encrypts it with a zero IV, then restarts the cipher
 * with an IV taken from the encrypted header; beginRead decrypts and checks the header the same
 * way. Streamed data then passes through processInput, which handles only whole blocks until the
 * last chunk, and then through processOutput and finishOutput. The encrypting flag is true on the
 * reading side and selects decryption throughout.
 */
package TelnoLin;

public class TlsBlockCipherStream extends StreamElement
{

	private int blockSize;
	private boolean encrypting;
	private RandomSource cipher;
	private ByteBuffer paddedBuffer = new ByteBuffer();
	private ByteBuffer pendingInput = new ByteBuffer();
	private ByteBuffer pendingOutput = new ByteBuffer();

	public TlsBlockCipherStream()
	{
		setType(9);
	}

	@Override
	public int getFlags()
	{
		return 0;
	}

	public void beginRead(byte[] key, int algorithm, int numberOfBits) throws OAuthException
	{
		try
		{
			// Setting the flag to true here makes every later step decrypt.
			this.encrypting = true;

			this.blockSize = HexUtils.getBlockBits(numberOfBits) / 8;

			// Create initial cipher with a zero IV
			this.cipher = HexUtils.createCipher(numberOfBits,
					key,
					new byte[this.blockSize],
					true,
					4,
					1);

			// Example: a 128-bit block gives a blockSize of 16, a 32-byte read buffer and an
			// 18-byte minimum header. Less data than that throws error 130.
			int minLength = 2 + this.blockSize;
			byte[] buffer = new byte[2 * this.blockSize];

			// Read the header
			int length;
			if (hasInputStream())
			{
				length = HexUtils.min(buffer.length, readInput(buffer,
						buffer.length));
			}
			else
			{
				length = HexUtils.min(buffer.length, getDataLength());
				HexUtils.copy(getData(), 0, buffer, 0, length);
			}
			if (length < minLength)
			{
				throw new OAuthException(
						130,
						"Not enough data.");
			}

			ByteBuffer totalBuffer = new ByteBuffer();
			// The header is decrypted with the zero-IV cipher. With a blockSize of 16, bytes 14
			// and 15 must equal bytes 16 and 17, or the key is rejected.
			byte[] data = this.cipher.decrypt(buffer, 0, length, false);
			totalBuffer.setBytes(data);

			// The two check bytes are stored twice
			if (totalBuffer.getAt(minLength - 3) != totalBuffer.getAt(minLength - 1)
					|| totalBuffer.getAt(minLength - 4) != totalBuffer.getAt(minLength - 2))
			{
				throw new OAuthException(130,
						"The key is invalid.");
			}

			// The data cipher is rebuilt with an IV sliced from the still-encrypted header
			// starting at offset 2, which matches what beginWrite does.
			this.cipher = HexUtils
					.createCipher(numberOfBits,
							key,
							ByteConverter.slice(buffer, 2, this.blockSize),
							true,
							4,
							1);

			// Bytes read past the header stay in paddedBuffer. When streaming, they move to
			// pendingInput so that processInput handles them first.
			this.paddedBuffer.setBytes(buffer, length);
			this.paddedBuffer.removeFirst(minLength);
			if (hasInputStream())
			{
				this.pendingInput.append(this.paddedBuffer);
				this.paddedBuffer.clear();
			}
		}
		catch (Exception cause)
		{
			throw new OAuthException(
					cause,
					130,
					HexUtils.getMessage(130));
		}

	}

	public void read(byte[] key,
			int algorithm,
			int numberOfBits,
			ByteSink plainBuffer) throws OAuthException
	{
		try
		{
			beginRead(key,
					algorithm,
					numberOfBits);
			// A whole-buffer read skips the blockSize+2 header bytes and decrypts the rest as
			// final, so padding is handled.
			plainBuffer
					.write(this.cipher.decrypt(getData(),
							this.blockSize + 2,
							getDataLength() - this.blockSize - 2,
							true));
		}
		catch (Exception cause)
		{
			throw new OAuthException(
					cause,
					130,
					HexUtils.getMessage(130));
		}
	}

	public void beginWrite(byte[] key, int algorithm, int numberOfBits)
	{
		try
		{
			this.encrypting = false;

			this.blockSize = HexUtils.getBlockBits(numberOfBits) / 8;

			ByteBuffer initData = new ByteBuffer();
			// blockSize+2 random bytes are generated, and the copies below make the last two
			// repeat the two before them, which beginRead checks.
			HexUtils.appendRandomBytes(initData, this.blockSize + 2);
			// Duplicate the two check bytes at the end
			initData.setAt(initData.length() - 1, initData.getAt(initData.length() - 3));
			initData.setAt(initData.length() - 2, initData.getAt(initData.length() - 4));

			this.paddedBuffer.append(initData);
			this.cipher = HexUtils.createCipher(numberOfBits,
					key,
					new byte[this.blockSize],
					false,
					4,
					1);
			// pendingOutput starts with the encrypted header, so collectOutput returns the header
			// ahead of the body.
			this.pendingOutput.setBytes(this.cipher.encrypt(this.paddedBuffer.getBytes(),
					0,
					this.paddedBuffer.length(),
					true));

			this.cipher = HexUtils.createCipher(numberOfBits,
					key,
					ByteConverter.slice(this.pendingOutput.getBytes(), 2, this.blockSize),
					false,
					4,
					1);
		}
		catch (Exception cause)
		{
			throw new OAuthException(cause, 130, HexUtils.getMessage(130));
		}
	}

	public void write(byte[] key,
			int algorithm,
			int numberOfBits,
			byte[] plainText,
			int plainTextLength)
	{
		try
		{
			beginWrite(key,
					algorithm,
					numberOfBits);
			this.pendingOutput.append(this.cipher.encrypt(plainText,
					0,
					plainTextLength,
					true));
		}
		catch (Exception cause)
		{
			throw new OAuthException(cause, 130,
					HexUtils.getMessage(130));
		}
	}

	@Override
	protected void processInput() throws OAuthException
	{
		this.readOffset = 0;
		this.bufferLength = 0;

		byte[] buffer = new byte[128 * 1024];

		// A chunk counts as the last one when no more input was reported before the read, or when
		// no input length remains after it.
		boolean isLastBlock = !hasMoreInput();
		int blockLength = 128 * 1024;

		// Read the next block of data
		int bytesRead = readInput(buffer, blockLength);
		if (!isLastBlock && getInputLength() == 0)
		{
			isLastBlock = true;
		}

		// Append the data to the current buffer, need to handle left-over pending data
		if (bytesRead > 0)
		{
			this.pendingInput.append(buffer, bytesRead);
		}

		if (this.pendingInput.length() > 0)
		{
			try
			{
				// Only process complete blocks
				int blockCount = this.pendingInput.length() / this.blockSize;
				// Example: 100 pending bytes with a blockSize of 16 give 6 blocks. 96 bytes are
				// processed and 4 are kept for the next call.
				int decryptLength = blockCount * this.blockSize;

				ByteBuffer temp = new ByteBuffer();

				// For the last block handle padding
				if (isLastBlock && decryptLength + this.bufferLength < blockLength)
				{
					// On the last chunk, all pending bytes, including a partial block, go through
					// the cipher with the final flag so that padding is applied or removed.
					if (this.encrypting)
					{
						temp.setBytes(this.cipher.decrypt(this.pendingInput.getBytes(), 0, this.pendingInput.length(), true));
					}
					else
					{
						temp.setBytes(this.cipher.encrypt(this.pendingInput.getBytes(), 0, this.pendingInput.length(), true));
					}
					this.pendingInput.clear();
					HexUtils.copy(temp.getBytes(),
							0,
							this.buffer,
							this.bufferLength,
							temp.length());
					this.bufferLength += temp.length();
				}
				// Not the last block, process only complete blocks
				else
				{
					if (this.encrypting)
					{
						temp.setBytes(this.cipher.decrypt(this.pendingInput.getBytes(), 0, decryptLength, false));
					}
					else
					{
						temp.setBytes(this.cipher.encrypt(this.pendingInput.getBytes(), 0, decryptLength, false));
					}
					// Only the processed blocks are dropped; the remainder waits for more input.
					this.pendingInput.removeFirst(decryptLength);
					HexUtils.copy(temp.getBytes(),
							0,
							this.buffer,
							this.bufferLength,
							temp.length());
					this.bufferLength += decryptLength;
				}
			}
			catch (Exception cause)
			{
				throw new OAuthException(
						cause,
						130,
						HexUtils.getMessage(130));
			}
		}
	}

	@Override
	protected void processOutput() throws OAuthException
	{
		// Handle the padding data by removing it
		if (this.paddedBuffer.length() > 0)
		{
			this.paddedBuffer.clear();
		}

		// Example: a bufferLength of 40 with a blockSize of 16 processes 32 bytes, and the copy
		// below moves the trailing 8 bytes to the start of the buffer.
		int blockCount = this.bufferLength / this.blockSize;
		int length = blockCount * this.blockSize;

		if (length > 0)
		{
			byte[] tempBuffer;
			try
			{
				if (this.encrypting)
				{
					tempBuffer = this.cipher.decrypt(this.buffer, 0, length, false);
				}
				else
				{
					tempBuffer = this.cipher.encrypt(this.buffer, 0, length, false);
				}
			}
			catch (Exception cause)
			{
				throw new OAuthException(
						cause,
						123,
						HexUtils.getMessage(123));
			}

			writeOutput(tempBuffer, length);
		}

		this.bufferLength -= length;
		HexUtils.copy(this.buffer,
				length,
				this.buffer,
				0,
				this.bufferLength);
	}

	@Override
	protected void finishOutput() throws OAuthException
	{
		ByteBuffer totalBuffer = new ByteBuffer();

		try
		{
			ByteBuffer tempBuffer = new ByteBuffer();

			if (this.bufferLength > 0)
			{
				tempBuffer.append(this.buffer, this.bufferLength);
			}

			// Whatever is left, possibly nothing, goes through the cipher as final and is always
			// written.
			if (this.encrypting)
			{
				totalBuffer.setBytes(this.cipher.decrypt(tempBuffer.getBytes(), 0, tempBuffer.length(), true));
			}
			else
			{
				totalBuffer.setBytes(this.cipher.encrypt(tempBuffer.getBytes(), 0, tempBuffer.length(), true));
			}
		}
		catch (Exception cause)
		{
			throw new OAuthException(
					cause,
					123,
					HexUtils.getMessage(123));
		}

		writeOutput(totalBuffer.getBytes(), totalBuffer.length());
	}

	@Override
	protected void collectOutput(ByteBuffer data) throws OAuthException
	{
		// Without an output stream, an empty pendingOutput means nothing was produced, so error
		// 113 is thrown.
		if (hasOutputStream() || this.pendingOutput.length() > 0)
		{
			data.append(this.pendingOutput.getBytes(), this.pendingOutput.length());
		}
		else
		{
			throw new OAuthException(
					113,
					HexUtils.getMessage(113));
		}
	}

	@Override
	protected void resetOutput() throws OAuthException
	{
		this.pendingOutput.clear();
		writeBuffer(this.pendingOutput, -1);
	}

	@Override
	public String toString()
	{
		super.toString();
		this.description.append("\r\n\tEncrypted Data: ");
		// Streamed data is shown only as a placeholder and, for input, its length; in-memory data
		// is appended as hex.
		if (hasInputStream() || hasOutputStream())
		{
			this.description.append("[Dynamic Data]");
			if (hasInputStream())
			{
				this.description.append(", len = ");
				this.description.append(getInputLength());
			}
		}
		else
		{
			HexUtils.appendHex(getData(), getDataLength(), this.description);
		}

		return this.description.getText();
	}
}
