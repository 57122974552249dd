/*
 * Persists objects with the standard Java object streams, in two ways: one stream per instance
 * that is opened once and reused, or one-shot calls that manage their own streams. The constructor
 * validates and fixes the mode. openStream then builds an ObjectOutputStream over a new file for
 * mode 2 or an ObjectInputStream over an existing file for mode 1. writeObject and readObject use
 * whichever stream is open, and closeStream releases it. saveToFile, loadFromFile, toBytes and
 * toObject never touch the instance stream fields, and toBytes and toObject work entirely in
 * memory. Elapsed times go to per-instance nodes under a class-level node.
 */
package com.adventnet.wms.servercommon.serialization;

import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDK serialization
 */
public class JDKSerialization extends WMSSerialization{
    private static Logger logger = Logger.getLogger(JDKSerialization.class.getName());

    /**
     * Set only by the constructor. In openStream and closeStream, 2 selects the write fields, 1
     * selects the read fields, and 0 makes both methods throw.
     */
    private int mode;
    /**
     * These fields stay null until openStream sets them and are reset to null by closeStream.
     * readObject and writeObject test the object streams for null to decide whether a stream is
     * open.
     */
    private FileInputStream fin = null;
    private FileOutputStream fout = null;
    /**
     * ois becomes non-null only after a mode-1 openStream has read the stream header. oos becomes
     * non-null only after a mode-2 openStream has written it.
     */
    private ObjectInputStream ois = null;
    private ObjectOutputStream oos = null;
    private String writeFilePath = null;
    private String readFilePath = null;

    /**
     * Parent of the four per-instance nodes below, attached beneath the factory's serialization
     * node.
     */
    private static final DMTreeNode JDK_SERIALIZATION_NODE = new DMTreeNode("jdkSerialization", WMSSerializationFactory.SERIALIZATION_NODE);
    private final DMTreeNode writeNode = new DMTreeNode("write", null, JDK_SERIALIZATION_NODE, true);
    private final DMTreeNode readNode = new DMTreeNode("read", null, JDK_SERIALIZATION_NODE, true);
    private final DMTreeNode loadFromFileNode = new DMTreeNode("loadFromFile", null, JDK_SERIALIZATION_NODE, true);
    private final DMTreeNode saveToFileNode = new DMTreeNode("saveToFile", null, JDK_SERIALIZATION_NODE, true);

    /**
     * The mode is kept only if the base class accepts it. Otherwise construction fails with an
     * exception that names the rejected value.
     */
    public JDKSerialization(int mode) throws WMSSerializationException{
        if(WMSSerialization.isValidMode(mode)){
            this.mode = mode;
        }else{
            throw new WMSSerializationException("Invalid mode. Given Mode : "+mode);
        }
    }

    /**
     * Write the serializable object to disk.
     *
     * @param obj Object to be written.
     * @throws WMSSerializationException
     */
    public void writeObject(Object obj) throws WMSSerializationException {
        // The exception thrown when no stream is open is not an IOException, so it passes through
        // the catch below unchanged. Its timing is recorded before it is thrown.
        long startTime = System.currentTimeMillis();
        try {
            if(oos != null){
                // Each call appends one object. If the same instance is written again on this
                // stream, ObjectOutputStream writes a back-reference instead of a new copy, so a
                // reader does not see changes made to it after the first write.
                oos.writeObject(obj);
            }else {
                writeNode.addToExecutionTime(System.currentTimeMillis()-startTime);
                throw new WMSSerializationException("File not found. Please open the stream first before writing the object.");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE,"HB_ERR --> Unable to write the Object, mode="+mode+", filePath="+writeFilePath,e);
            // The cause's toString is appended to the message, so callers see the IO failure even
            // though the exception is not chained.
            throw new WMSSerializationException("Unable to write the Object, mode="+mode+", filePath="+writeFilePath+" : "+e);
        }

        writeNode.addToExecutionTime(System.currentTimeMillis()-startTime);
    }

    /**
     * Reads the serializable object from disk.
     *
     * @return Object that has been read from disk.
     * @throws WMSSerializationException
     */
    public Object readObject() throws WMSSerializationException {
        long startTime = System.currentTimeMillis();
        Object obj = null;

        if (ois != null) {
            try {
                // Failures such as end of file, a class missing from the classpath or a corrupt
                // stream are logged and not rethrown, and obj stays null. Reading past the last
                // object therefore returns null instead of throwing.
                obj = ois.readObject();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to read the Object from disk [readObject] filePath="+readFilePath, e);
            }

            readNode.addToExecutionTime(System.currentTimeMillis()-startTime);
            return obj;
        }

        readNode.addToExecutionTime(System.currentTimeMillis()-startTime);
        throw new WMSSerializationException("File not found. Please open the stream first before reading the object.");
    }

    /**
     * Closes the open resource (Input/output stream).
     *
     * @throws WMSSerializationException
     */
    public void closeStream() throws WMSSerializationException {
        // Mode 0 never opens a stream, so closing is refused rather than doing nothing.
        if(mode == 0){
            throw new WMSSerializationException("Cannot close the stream!. Have to set the operation mode (read/write).");
        }
        try {
            // mode 2 is write
            if (mode == 2) {
                // Closing oos first flushes its buffered data into fout before the file stream is
                // closed. Each field is nulled after it closes, so a repeated call skips it.
                if (oos != null) {
                    oos.close();
                    oos = null;
                }
                if (fout != null) {
                    fout.close();
                    fout = null;
                    writeFilePath = null;
                }
            }
            // mode 1 is read
            if (mode == 1) {
                // In read mode the file stream is closed before the object stream, and
                // readFilePath is cleared only once ois has closed.
                if (fin != null) {
                    fin.close();
                    fin = null;
                }
                if (ois != null) {
                    ois.close();
                    ois = null;
                    readFilePath = null;
                }
            }
        } catch (IOException e) {
            // Close failures are only logged, not rethrown, so this method never surfaces an
            // IOException. Fields that were not yet nulled keep their values.
            logger.log(Level.SEVERE, "HB_ERR --> Unable to close the Stream, mode="+mode+", readFilePath="+readFilePath+", writeFilePath="+writeFilePath, e);
        }
    }

    /**
     * Write the serializable object to file.
     *
     * @param filePath   File's absolute path.
     * @param obj Object to be written to file.
     * @throws Exception
     */
    public void saveToFile(String filePath, Object obj) throws Exception {
        // Creates or truncates the file at filePath and writes exactly one object. Unlike
        // writeObject, it needs no open instance stream.
        long startTime = System.currentTimeMillis();
        FileOutputStream fileOut = null;
        ObjectOutputStream jdkOos = null;

        try {
            fileOut = new FileOutputStream(filePath);
            jdkOos = new ObjectOutputStream(fileOut);
            jdkOos.writeObject(obj);
        }catch(Exception e){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to write the Object to disk [saveToFile] mode="+mode+", filePath="+filePath, e);
            // The original exception is rethrown unchanged after logging, so callers see the real
            // cause.
            throw e;
        }finally{
            // Both streams are closed whether or not the write succeeded, and elapsed time is
            // recorded in either case.
            if (fileOut != null) {
                fileOut.close();
                fileOut = null;
            }
            if (jdkOos != null) {
                jdkOos.close();
                jdkOos = null;
            }
            saveToFileNode.addToExecutionTime(System.currentTimeMillis()-startTime);
        }
    }

    /**
     * Load the serializable object from File.
     *
     * @param filePath File's absolute path.
     * @return Object loaded from the file.
     * @throws WMSSerializationException
     */
    public Object loadFromFile(String filePath) throws WMSSerializationException,ClassNotFoundException,IOException{
        long startTime = System.currentTimeMillis();
        // Counted before any work, so calls that fail to open or read the file are included.
        loadFromFileNode.incrementCount();
        Object obj = null;
        FileInputStream fileFin = null;
        ObjectInputStream jdkOis = null;

        try {
            fileFin = new FileInputStream(filePath);
            jdkOis = new ObjectInputStream(fileFin);
            obj = jdkOis.readObject();
        }catch(IOException ioe){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to read the Object from disk [loadFromFile] mode="+mode+", filePath="+filePath, ioe);
            throw ioe;
        }finally{
            if (jdkOis != null) {
                jdkOis.close();
                jdkOis = null;
            }
            if (fileFin != null) {
                fileFin.close();
                fileFin = null;
            }
            loadFromFileNode.addToExecutionTime(System.currentTimeMillis()-startTime);
        }
        return obj;
    }

    /**
     * Opens the Stream for Input or output based on the mode.
     *
     * @throws WMSSerializationException
     */
    public void openStream(String filePath) throws WMSSerializationException {
        if(mode == 0){
            throw new WMSSerializationException("Cannot initialize the stream!. Have to set the operation mode (read/write).");
        }
        // mode 2 is write
        if (mode == 2) {
            try {
                writeFilePath = filePath;
                fout = new FileOutputStream(filePath);
                // The ObjectOutputStream constructor writes the stream header at once, so the file
                // is not empty even if no object is ever written.
                oos = new ObjectOutputStream(fout);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to open the Stream, mode="+mode+", filePath="+filePath, e);
                throw new WMSSerializationException("Unable to open the Stream, mode="+mode+", filePath="+filePath);
            }
        }
        // mode 1 is read
        if (mode == 1) {
            try {
                readFilePath = filePath;
                fin = new FileInputStream(filePath);
                // The ObjectInputStream constructor reads the header at once. An empty file or one
                // in another format fails here and is reported as WMSSerializationException.
                ois = new ObjectInputStream(fin);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to open the Stream, mode="+mode+", filePath="+filePath, e);
                throw new WMSSerializationException("Unable to open the Stream, mode="+mode+", filePath="+filePath);
            }
        }
    }

    /**
     * Converts the serializable object to bytes.
     *
     * @param  obj Object to be converted.
     * @return Corresponding byte array for the given object.
     * @throws WMSSerializationException
     */
    public byte[] toBytes(Object obj) throws WMSSerializationException {
        byte[] bytes = null;
        ObjectOutputStream bOos = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            bOos = new ObjectOutputStream(bos);
            bOos.writeObject(obj);
            // flush moves the object stream's buffered data into bos before toByteArray copies it.
            // Without it, the array could lack the tail of the serialized object.
            bOos.flush();
            bytes = bos.toByteArray();
        }catch(IOException e){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to convert toBytes, mode="+mode, e);
            // NotSerializableException is an IOException, so an object whose graph holds a
            // non-serializable field is reported here with the cause's text.
            throw new WMSSerializationException("Unable to convert toBytes, mode="+mode+" : "+e);
        }finally {
            // Close errors are logged and ignored because the bytes have already been captured.
            // The JDK documents closing a ByteArrayOutputStream as having no effect.
            if(bOos != null){
                try{
                    bOos.close();
                    bOos = null;
                }catch(IOException e){
                    logger.log(Level.SEVERE, "HB_ERR --> Unable to close the Stream, mode="+mode, e);
                }
            }
            if(bos != null){
                try {
                    bos.close();
                    bos = null;
                }catch(IOException e){
                    logger.log(Level.SEVERE, "HB_ERR --> Unable to close the Stream, mode="+mode, e);
                }
            }
        }

        return bytes;
    }

    /**
     * Converts the bytes to serializable object.
     *
     * @param  byteArray byte array to be converted to object.
     * @return Corresponding object for the given byte array.
     * @throws WMSSerializationException
     */
    public Object toObject(byte[] byteArray) throws WMSSerializationException {
        Object obj = null;
        ObjectInputStream bOis = null;
        ByteArrayInputStream bis = null;

        try {
            // A null array makes ByteArrayInputStream throw NullPointerException, which the broad
            // catch below turns into WMSSerializationException. Bytes from FST's toBytes fail the
            // header check in the next step.
            bis = new ByteArrayInputStream(byteArray);
            bOis = new ObjectInputStream(bis);
            obj = bOis.readObject();
        }catch(Exception e){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to convert toObject, mode="+mode, e);
            throw new WMSSerializationException("Unable to convert toObject, mode="+mode+" : "+e);
        }finally {
            // Both streams are closed whether or not the read succeeded. A close failure is only
            // logged, so it never hides the result or the conversion error.
            if(bis != null){
                try{
                    bis.close();
                    bis = null;
                }catch(IOException ioe){
                    logger.log(Level.SEVERE, "HB_ERR --> Unable to close the Stream, mode="+mode, ioe);
                }
            }
            if(bOis != null) {
                try {
                    bOis.close();
                    bOis = null;
                } catch (IOException ioe) {
                    logger.log(Level.SEVERE, "HB_ERR --> Unable to close the Stream, mode="+mode, ioe);
                }
            }
        }

        return obj;
    }
}
