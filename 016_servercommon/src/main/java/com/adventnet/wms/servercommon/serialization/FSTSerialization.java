/*
 * Serializes objects with the FST library in two ways. In stream use, the mode fixed at
 * construction picks the direction: openStream binds a file for writing (2) or reading (1),
 * writeObject or readObject is then called any number of times on that stream, and closeStream
 * releases it. writeObject and readObject throw when no stream of their kind is open. saveToFile,
 * loadFromFile, toBytes and toObject are one-shot and ignore the mode, and all of them get their
 * streams and conversions from the one static configuration.
 */
package com.adventnet.wms.servercommon.serialization;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

public class FSTSerialization extends WMSSerialization{

	/**
	 * Shared by every instance; each stream and byte-array conversion below is obtained from it.
	 */
	static FSTConfiguration conf = 	FSTConfiguration.createDefaultConfiguration();
	//mode == 0 -> none operation (read or write), mode == 1 -> read, mode == 2 -> write
	private int mode;

	//declaring an object for file input stream to handle the files
	private FileInputStream fin = null;
	private FileOutputStream fout = null;
	private FSTObjectInput in = null;
	private FSTObjectOutput out = null;

	/**
	 * Only stores the mode, and no file is touched until openStream. A mode that isValidMode
	 * rejects throws, so no instance is built with it.
	 */
	public FSTSerialization(int mode) throws WMSSerializationException{
		if(WMSSerialization.isValidMode(mode)){
			this.mode = mode;
		}
		
		else {
			throw new WMSSerializationException("Invalid mode. Given Mode : "+mode);	
		}
	}

	/** Writes a Java Object into the file (specified by filePath if the mode is write).*/
	@Override
	public void writeObject(Object obj) throws WMSSerializationException{
		 // out is set only by openStream in write mode and cleared by closeStream, so writing
		 // before opening, after closing or in read mode lands in the else branch.
		 if(out != null){
				 try {	
			 	out.writeObject(obj);
			 } catch (IOException e) {
				e.printStackTrace();
				throw new WMSSerializationException("Unable to write the Object to disk : "+e);
			 }
		}
		else{
			throw new WMSSerializationException("File not found. Please open the stream first before writing the object.");
		}
	}

	/** Reads a Java Object from the file (speciifed by filePath if the mode is read).*/
	@Override
	public Object readObject() throws WMSSerializationException{
		Object obj = null;
		if(in != null ){
			try{
				// Any failure here is printed and swallowed, so the caller gets null both for a
				// stored null and for a failed read.
				obj = in.readObject();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else{
			throw new WMSSerializationException("File not found. Please open the stream first before reading the object");
		}
		return obj;
	}

	/** Close the opened stream. */
	@Override
	public void closeStream() throws WMSSerializationException{
		try
		{	if(mode == 0){
                throw new WMSSerializationException("Can't close the stream!. Have to set the operation mode (read/write).");
        	}
			// The FST wrapper is closed before the file stream beneath it, and each field is reset
			// to null so a later writeObject or readObject throws instead of using a closed
			// stream.
			if(mode == 2){
				if(out != null){
					out.close();
					out = null;
				}
				if(fout != null){
					fout.close();
					fout = null;
				}
				
			}
			if(mode == 1){
				if(in != null){
					in.close();	
					in = null;
				}
				if(fin != null){
					fin.close();
					fin = null;
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw new WMSSerializationException("Unable to close the stream : "+e);
		}
	}

	/** Saves Object to the specified file.*/
	@Override
	public void saveToFile(String filePath,Object obj) throws Exception{
		FSTObjectOutput fstOut = null;
		FileOutputStream fileOut = null;
		try{
			// FileOutputStream creates the file or truncates an existing one, so the file ends up
			// holding just this one object.
			fileOut = new FileOutputStream(filePath);
			fstOut = conf.getObjectOutput(fileOut);
			fstOut.writeObject(obj);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(fstOut != null)
				fstOut.close();
			fstOut = null;

			if(fileOut != null)
				fileOut.close();
			fileOut = null;
		}	
	}

	/** Loads Object from the specified file.
	 *  @return Object - obj */
	@Override
	public Object loadFromFile(String filePath) throws WMSSerializationException,ClassNotFoundException, IOException{
		Object obj = null;
		FSTObjectInput fstIn = null;
		FileInputStream fileFin = null;
		try
		{
			fileFin = new FileInputStream(filePath);
			fstIn = conf.getObjectInput(fileFin);
			obj = fstIn.readObject();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Every failure, including a missing file, is rethrown as a WMSSerializationException
			// carrying the path, and the closing in finally still runs.
			throw new WMSSerializationException("Unable to read the Object from disk [loadFromFile] filePath="+filePath);
		}
		finally
		{
			if(fstIn != null){
				fstIn.close();
				fstIn = null;
			}
			if(fileFin != null){
				fileFin.close();
				fileFin = null;
			}
		}
		return obj;
	}

	/** Open the stream based on mode - read/write. */
	@Override
	public void openStream(String filePath) throws WMSSerializationException{
		// Mode 0 is refused. Mode 2 creates or truncates the file and mode 1 opens an existing
		// one, each setting the fields that writeObject or readObject need.
		if(mode == 0){
			throw new WMSSerializationException("Can't initialize the stream!. Have to set the operation mode (read/write).");
		}
		if(mode == 2){
			try
			{
				fout = new FileOutputStream(filePath);
				out = conf.getObjectOutput(fout);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new WMSSerializationException("Unable to open the stream for writing : "+e);
			}
		}
		if(mode == 1){
			try
			{
				fin = new FileInputStream(filePath);
				in = conf.getObjectInput(fin);
			}catch(Exception e)
			{
				e.printStackTrace();
				throw new WMSSerializationException("Unable to open the stream for reading : "+e);
			}

		}
	}

	/** Converts Object into Byte Array.
	 *  @return byte Array */
	@Override
	public byte[] toBytes(Object obj) throws WMSSerializationException{
		byte[] byteArray = null;
		try{
			byteArray = conf.asByteArray(obj);
		}catch(Exception e){
			// The FST cause is dropped, and only this fixed message reaches the caller. toObject
			// below reverses this conversion.
			throw new WMSSerializationException("Cannot convert the Object into Byte array.");
		}
		return byteArray;
	}

	/** Converts Byte Array into Object.
	 *  @return Object */
	@Override
	public Object toObject(byte[] byteArray) throws WMSSerializationException{
		Object obj = null;
		try{
			obj = conf.asObject(byteArray);
		}catch(Exception e){
			throw new WMSSerializationException("Cannot convert Byte array into Object.");
		}
		return obj;
	}

}
