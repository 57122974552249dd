/*
 * Gives the same mode-driven read/write contract as FSTSerialization, but with the JDK's
 * ObjectOutputStream and ObjectInputStream. A stream-mode instance is used as openStream, then any
 * number of writeObject or readObject calls, then closeStream, with the mode set at construction
 * choosing the direction. saveToFile and loadFromFile handle one object per file, and toBytes and
 * toObject round-trip an object through an in-memory byte array. The JDK streams accept only
 * Serializable objects.
 */
package com.adventnet.wms.servercommon.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JDKSerialization extends WMSSerialization{

	//mode == 0 -> none operation (read or write), mode == 1 -> read, mode == 2 -> write
	private int mode;

	//declaring an object for file input stream to handle the files
	private FileInputStream fin = null;
	private FileOutputStream fout = null;
	private ObjectInputStream ois = null;
	private ObjectOutputStream oos = null;

	/**
	 * Stores the mode only. A rejected mode throws, and no stream is opened yet.
	 */
	public JDKSerialization(int mode) throws WMSSerializationException{
		if(WMSSerialization.isValidMode(mode)){
			this.mode = mode;
		}
		
		else {
			throw new WMSSerializationException("Invalid mode. Given Mode : "+mode);	
		}
	}

	/* Writes a Java Object into the file (specified by filePath if the mode is write).*/
	@Override
	public void writeObject(Object obj) throws WMSSerializationException{
		try{
			// oos exists only between openStream in mode 2 and closeStream. An IOException from
			// the write is printed and rewrapped with its message.
			if(oos != null){
				oos.writeObject(obj);
			}
			else{
				throw new WMSSerializationException("File not found. Please open the stream first before writing the object.");
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new WMSSerializationException("Unable to write the Object : "+e);
		}
	
	}

	/* Reads a Java Object from the file (speciifed by filePath if the mode is read).*/
	@Override
	public Object readObject() throws WMSSerializationException{
		Object obj = null;
		if(ois != null ){
			try{
				// A read failure, including reaching the end of the file, is printed and yields
				// null, so null does not tell a stored null apart from a failure.
				obj = ois.readObject();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			throw new WMSSerializationException("File not found. Please open the stream first before reading the object.");
		}
		return obj;
	}

	/* Close the opened stream. */
	@Override
	public void closeStream() throws WMSSerializationException{
		// Unlike the FST version, an IOException while closing is only printed, so the caller is
		// not told. In read mode the file stream is closed before the object stream that wraps it.
		try
		{	if(mode == 0){
                		throw new WMSSerializationException("Cannot close the stream!. Have to set the operation mode (read/write).");
        		}
			if(mode == 2){
				if(oos != null){
					oos.close();
					oos = null;
				}
				if(fout != null){
					fout.close();
					fout = null;
				}
				
			}
			if(mode == 1){
				if(fin != null){
					fin.close();
					fin = null;
				}
				if(ois != null){
					ois.close();
					ois = null;
				}
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	/* Saves Object to the specified file.*/
	@Override
	public void saveToFile(String filePath,Object obj) throws Exception{
		FileOutputStream fileOut = null;
		ObjectOutputStream jdkOos = null;
		try{
			// The file is created or truncated first. Any exception is rethrown unchanged after
			// finally closes whichever streams were built.
			fileOut = new FileOutputStream(filePath);
			jdkOos = new ObjectOutputStream(fileOut);
			jdkOos.writeObject(obj);
		}catch(Exception e){
			e.printStackTrace();	
			throw e;
		}finally{
			if(jdkOos != null) 
				jdkOos.close();
			jdkOos = null;
			if(fileOut != null)
				fileOut.close();
			fileOut = null;
		}
	}

	/* Loads Object from the specified file.
	 *  @return Object - obj */
	@Override
	public Object loadFromFile(String filePath) throws WMSSerializationException,ClassNotFoundException, IOException{
		Object obj = null;
		FileInputStream fileFin = null;
		ObjectInputStream jdkOis = null;
		try {
				fileFin = new FileInputStream(filePath);
				jdkOis = new ObjectInputStream(fileFin);
				obj = jdkOis.readObject();
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(jdkOis != null){
				jdkOis.close();
				jdkOis = null;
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
		if(mode == 0){
			throw new WMSSerializationException("Cannot initialize the stream!. Have to set the operation mode (read/write).");
		}
		if(mode == 2){
			try{
					fout = new FileOutputStream(filePath);
					// Building an ObjectOutputStream writes the stream header, and building an
					// ObjectInputStream reads and checks it. So a reading open of an empty or
					// non-serialized file fails here rather than at the first readObject.
					oos = new ObjectOutputStream(fout);
			}catch(Exception e){
				e.printStackTrace();
				throw new WMSSerializationException("Unable to open the stream for writing : "+e);
			}
		}
		if(mode == 1){
			try
			{
				fin = new FileInputStream(filePath);
				ois = new ObjectInputStream(fin);
			}catch(Exception e){
				e.printStackTrace();
				throw new WMSSerializationException("Unable to open the stream for reading : "+e);
			}

		}
	}

	/* Converts Object into Byte Array.
	 * @return byte array */
	@Override
	public byte[] toBytes(Object obj) throws WMSSerializationException{
		byte[] bytes = null;
		ObjectOutputStream bOos = null;
        		ByteArrayOutputStream bos = null;
		try{
            	bos = new ByteArrayOutputStream();
            	bOos = new ObjectOutputStream(bos);
          		bOos.writeObject(obj);
            	// flush drains the object stream's internal block buffer into bos; without it
            	// toByteArray could miss the tail of the data.
            	bOos.flush();
            	bytes = bos.toByteArray();
		}catch(IOException e){
			e.printStackTrace();
			throw new WMSSerializationException("Unable to convert toBytes : "+e);
		}finally
		{	
			if(bOos != null){
				try {
					bOos.close();
					bOos =null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bos != null){
				try {
					bos.close();
					bos = null;
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}
	
	/* Converts Byte array into Object.
	 * @return Object */
	@Override
	public Object toObject(byte[] byteArray) throws WMSSerializationException{
		Object obj = null;
		ObjectInputStream bOis = null;
        ByteArrayInputStream bis = null;
        try{	
            	// A null array makes the ByteArrayInputStream constructor throw, which is caught
            	// and rewrapped like any decoding failure.
            	bis = new ByteArrayInputStream(byteArray);
            	bOis = new ObjectInputStream(bis);
            	obj = bOis.readObject();
        }catch(Exception e){
            	e.printStackTrace();
            	throw new WMSSerializationException("Unable to convert toObject : "+e);
        }finally{
	                if(bis != null){
                    		try{
                        			bis.close();
                        			bis = null;
                    		}catch(IOException e){
                        			e.printStackTrace();
                    		}
                	}
                	if(bOis != null){
                    		try{
                       			bOis.close();
                        			bOis = null;
                    		}catch(IOException e){
                        			e.printStackTrace();
                    		}
                	}
        }
		return obj;
	}

}
