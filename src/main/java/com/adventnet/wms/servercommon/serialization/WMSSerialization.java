package com.adventnet.wms.servercommon.serialization;

/**
 * Base of the serializers that WMSSerializationFactory hands out. Mode 2 writes, mode 1 reads and
 * mode 0 only converts (toBytes/toObject, saveToFile/loadFromFile).
 */
public abstract class WMSSerialization
{
	public static boolean isValidMode(int mode)
	{
		return mode == 0 || mode == 1 || mode == 2;
	}

	public abstract void openStream(String filePath) throws WMSSerializationException;

	public abstract void writeObject(Object obj) throws WMSSerializationException;

	public abstract Object readObject() throws WMSSerializationException;

	public abstract void closeStream() throws WMSSerializationException;

	public abstract void saveToFile(String filePath, Object obj) throws Exception;

	public abstract Object loadFromFile(String filePath) throws Exception;

	public abstract byte[] toBytes(Object obj) throws WMSSerializationException;

	public abstract Object toObject(byte[] byteArray) throws WMSSerializationException;
}
