package com.cymelia.docushare.db2util;

/**
 * UtilPacketizingDataConsumer wraps a data consumer to allow the data to be output in
 * formatted chunks (packets), and calls methods on derived classes at the start and 
 * end of each packet.  Packets have a maximum fixed size, and when that size is reached
 * and more data is added, the following calls are made in order:
 * <ul>
 *	<li>signalEndOfPacket</li>
 *	<li>send on the wrapped consumer, once enough packets have been buffered</li>
 *	<li>signalStartOfPacket</li>
 * </ul>
 * A call to send on this object causes any pending packet to be completed in the order below:
 * <ul>
 *	<li>signalEndOfPacket</li>
 *	<li>send</li>
 * </ul>
 * Derived classes can use these events to output packet headers, packet footers, or
 * whatever other transformations they see fit.
 *
 */
public abstract class UtilPacketizingDataConsumer implements UtilDataConsumer
{
	private static String footprint = "$Revision:   3.5.3.0  $";

	/** The size of the packet.  Packets have a maximum size of packetSize */
	protected int packetSize;

	/**
	 * The data consumer object that we wish to output the packetized data.
	 */
	protected UtilDataConsumer dataConsumerObject;

	/**
	 * The number of bytes in the packet that we have currently output.
	 */
	protected int numBytesInCurrentPacket;

	/**
	 * This is the number of packets we have created since the last call to send.
	 */
	protected int numPacketsCreatedSinceSend;

	/**
	 * This is the number of packets that were buffered on the dataConsumerObject object. 
	 */
	private int numPacketsBuffered;

	/**
	 * This is the maximum number of bytes allowed to be buffered on the dataConsumerObject
	 * object before an implicit send should occur. 
	 */
	private static final int MAX_BYTES_TO_BUFFER_BEFORE_SEND = 20000;

	/** 
	 * This is the number of packets allowed to be buffered before a send should occur.
	 */
	private int numPacketsToBuffer;
	
	/**
	 * This constructor takes a reference to a class that implements UtilDataConsumer
	 * and the size of the packets that we want the caller to use.
	 */
	public UtilPacketizingDataConsumer(UtilDataConsumer dataConsumerObject,
	    int packetSize)
	{
		this.dataConsumerObject = dataConsumerObject;
		setPacketSize(packetSize);

		numBytesInCurrentPacket = 0;
		numPacketsCreatedSinceSend = 0;
		numPacketsBuffered = 0;
	}

	/**
	 * Constructor similar to above where flag optionals selects whether several
	 * packets are buffered before a send, or only one.
	 */
	public UtilPacketizingDataConsumer(UtilDataConsumer dataConsumerObject,
	    int packetSize, boolean optionals)
	{
		this.dataConsumerObject = dataConsumerObject;
		setPacketSize(packetSize, optionals);

		numBytesInCurrentPacket = 0;
		numPacketsCreatedSinceSend = 0;
		numPacketsBuffered = 0;
	}

	/**
	 * This method set the maximum size of the packet.  The value can be less than, equal to
	 * or greater than the existing size.  If it is less than or equal to 0 then the
	 * bytes per packet stay the same.
	 */
	public void setPacketSize(int packetSize)
	{
		if (packetSize > 0)
		{
			this.packetSize = packetSize;
		}
		// now calculate the number of packets we can buffer before sending
		numPacketsToBuffer = MAX_BYTES_TO_BUFFER_BEFORE_SEND / this.packetSize;

		((UtilBufferedDataConsumer)dataConsumerObject).setBufferIncrementSize((this.packetSize * numPacketsToBuffer));
	}

	/**
	 * This method set the maximum size of the packet.  The value can be less than, equal to
	 * or greater than the existing size.  If it is less than or equal to 0 then the
	 * bytes per packet stay the same.
	 */
	public void setPacketSize(int packetSize, boolean optionals)
	{
		if (packetSize > 0)
		{
			this.packetSize = packetSize;
		}
		// now calculate the number of packets we can buffer before sending

		if (optionals == true)
		{
			numPacketsToBuffer = MAX_BYTES_TO_BUFFER_BEFORE_SEND / this.packetSize;
		}
		else
		{
			// With optionals false, each full packet triggers a send as soon as the next byte
			// arrives.
			numPacketsToBuffer = 1;
		}

		((UtilBufferedDataConsumer)dataConsumerObject).setBufferIncrementSize((this.packetSize * numPacketsToBuffer));
	}

	/**
	 * This method returns the maximum size of the packet.
	 */
	public int getPacketSize()
	{
		return packetSize;
	}

	/**
	 * This method is called when the first byte in the packet is about to be
	 * sent.  It is called when the number of bytes in the currently sent packet's
	 * numBytesInCurrentPacket is 0 and data is about to be added.  Derived classes
	 * use this event to output packet headers or do whatever other information they
	 * need to do in order to start the packet.
	 *
	 * @throws UtilException if the method encountered any error conditions
	 */
	protected void signalStartOfPacket() throws UtilException
	{
	}

	/** 
	 * This method is called when the packet is about to be completed.  It is called when
	 * the packet is full and more data is added, or when send is called on a partially
	 * filled packet.  Derived classes use this event to output footers or do any additional
	 * work they need to do to complete the packet.
	 *
  	 * @param final_packet_flags   true if the packet is completed by a call to send. 
	 * @throws UtilException if the method encountered any error conditions
	 */
	protected void signalEndOfPacket(boolean final_packet_flags) throws UtilException
	{
	}

	/**
	 * This method does the common processing for bytes or arrays of bytes and checks
	 * periodically to determine when a packet starts or finishes.
	 */
	private void checkForStartOfPacket() throws UtilException
	{
		// A packet is started lazily, when data arrives, so send on an empty packet emits no
		// header and no footer.
		if (numBytesInCurrentPacket == 0)
		{
			signalStartOfPacket();
		}
		else if (numBytesInCurrentPacket == packetSize)
		{
			signalEndOfPacket(false);

			// With N packets to buffer, N-1 full packets are kept and the Nth one causes the send,
			// so each send carries N packets.
			if (numPacketsBuffered < (numPacketsToBuffer - 1)) 
			{
				numPacketsBuffered++;
			}
			else
			{
				dataConsumerObject.send();
				numPacketsBuffered = 0;
			}

			// Reset counts begin new packet
			numPacketsCreatedSinceSend++;
			numBytesInCurrentPacket = 0;
			// The new packet's header is emitted only after any send, so it leads the next batch.
			signalStartOfPacket();
		}
	}

	/**
	 * see UtilDataConsumer for description
	 *
	 * @param dataByte   the data to be added to packet. 
	 */
	public void putByte(byte dataByte) throws UtilException
	{
		checkForStartOfPacket();
		dataConsumerObject.putByte(dataByte);
		numBytesInCurrentPacket++;	
	}

	/**
	 * see UtilDataConsumer for description
	 *
  	 * @param sourceArray   the source array. 
	 * @param sourceOffset   the offset within the source array. 
	 * @param length   the number of bytes. 
	 */
	public void putArrayOfBytes(byte sourceArray[], int sourceOffset, int length) throws UtilException
	{
		if (length <= 0)
		{
			return;
		}

		int bytesRemainingToAdd, bytesNext;
		bytesRemainingToAdd = length;
		while (bytesRemainingToAdd != 0)
		{
			checkForStartOfPacket();
			
			// Chunks are split at the packet boundary so that no single write crosses a packet
			// edge; the next loop pass then closes the full packet.
			if (bytesRemainingToAdd <= packetSize - numBytesInCurrentPacket)
			{
				// remaining bytes will fit in current packet
				bytesNext = bytesRemainingToAdd;
			}
			else
			{
				// remaining bytes won't fit so we add to current packet
				// those that will then continue on with next packet
				bytesNext = packetSize - numBytesInCurrentPacket;
			}
			// The source offset advances by the bytes already consumed: length 10 with 6 remaining
			// reads from sourceOffset + 4.
			dataConsumerObject.putArrayOfBytes(sourceArray, sourceOffset + (length - bytesRemainingToAdd), bytesNext);
			bytesRemainingToAdd -= bytesNext;
			numBytesInCurrentPacket += bytesNext;
		}
	}

	/**
	 * see UtilDataConsumer for description
	 *
	 * @return Buffer the position
	 */
	public int getPosition() throws UtilException
	{
		return dataConsumerObject.getPosition();
	}

	/**
	 * see UtilDataConsumer for description
	 *
	 * @param position   Position to be set.
	 */
	public void setPosition(int position) throws UtilException
	{
		dataConsumerObject.setPosition(position);
	}

	/**
	 * see UtilDataConsumer for description
	 */
	public void send() throws UtilException
	{
		// The footer flag is true only here; a packet filled exactly to packetSize by the last
		// write is still open, so it also ends with true.
		if (numBytesInCurrentPacket > 0) // partially filled packet, completed as the final packet
		{
			signalEndOfPacket(true);
		}
		dataConsumerObject.send();
		numPacketsCreatedSinceSend = 0;
		numBytesInCurrentPacket = 0;
		numPacketsBuffered = 0;
	}

	/**
	 * This methods puts a byte directly into the data consumer,
	 * without packet accounting.
 	 *
 	 * @param intValue the data to be put into the buffer.
  	 *
  	 * @exception	UtilException	if the contents of the buffer
	 *		cannot be written to the data consumer.
	 */
	protected void writeInt8(int intValue) throws UtilException
	{
		// These write straight through, bypassing the packet counters, so header and footer bytes
		// never count toward packetSize.
		dataConsumerObject.putByte((byte)intValue);
	}

	/**
	 * This method takes integer (int) values and puts the low two bytes,
	 * high byte first, directly into the data consumer.
	 *
	 * @param  intValue    integer value to translate to bytes
	 *
	 * @exception	UtilException	if the contents of the buffer
	 *		cannot be written to the data consumer.
	 */
	protected void writeInt16(int intValue) throws UtilException
	{
		// Only the low 16 bits are kept, high byte first: 0x1234 writes 0x12 then 0x34.
		dataConsumerObject.putByte((byte)((intValue >> 8) & 0xff));
		dataConsumerObject.putByte((byte)((intValue >> 0) & 0xff));
	}
}
