/*
 * Persists objects with the FST library in two ways: through a stream that is opened once, kept on
 * the instance and reused, or through one-shot calls that open, use and close their own streams.
 * The constructor fixes a mode. openStream then opens a file for writing when the mode is 2 or for
 * reading when it is 1. writeObject or readObject reuse that stream until closeStream releases it
 * and clears the stored path. saveToFile, loadFromFile, toBytes and toObject need no prior
 * openStream and never touch the instance stream fields. All instances share one static FST
 * configuration, and the file methods report calls and elapsed milliseconds to per-instance nodes
 * under a shared class node.
 */
package com.adventnet.wms.servercommon.serialization;

import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * Fast serialization
 *
 * It is a fast and easy solution for fast serialization and object persistence
 */
public class FSTSerialization extends WMSSerialization {
    private static Logger logger = Logger.getLogger(FSTSerialization.class.getName());
    /**
     * Created once when the class loads and shared by every instance; it backs all stream creation
     * and all byte-array conversion in this class.
     */
    static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    /**
     * Set only by the constructor. In openStream and closeStream, 2 selects the write fields, 1
     * selects the read fields, and 0 makes both methods throw.
     */
    private int mode;
    /**
     * The stream fields stay null until openStream sets them and are reset to null by closeStream.
     * writeObject and readObject test out and in for null to decide whether a stream is open.
     */
    private FileInputStream fin = null;
    private FileOutputStream fout = null;
    private FSTObjectInput in = null;
    private FSTObjectOutput out = null;
    /**
     * Used only in log and exception messages. It is cleared when the matching file stream closes
     * successfully.
     */
    private String writeFilePath = null;
    private String readFilePath = null;

    /**
     * Parent of the four per-instance nodes below, attached beneath the factory's serialization
     * node.
     */
    private static final DMTreeNode FST_SERIALIZATION_NODE = new DMTreeNode("fstSerialization", WMSSerializationFactory.SERIALIZATION_NODE);
    private final DMTreeNode writeNode = new DMTreeNode("write", null, FST_SERIALIZATION_NODE, true);
    private final DMTreeNode readNode = new DMTreeNode("read", null, FST_SERIALIZATION_NODE, true);
    private final DMTreeNode loadFromFileNode = new DMTreeNode("loadFromFile", null, FST_SERIALIZATION_NODE, true);
    private final DMTreeNode saveToFileNode = new DMTreeNode("saveToFile", null, FST_SERIALIZATION_NODE, true);

    /**
     * The mode is kept only if the base class accepts it. Otherwise no instance is created, and
     * the caller gets an exception that names the rejected value.
     */
    public FSTSerialization(int mode) throws WMSSerializationException {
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
        // Elapsed time is added on each of the three exits (success, write failure and no open
        // stream), so the timing node covers every call.
        long startTime = System.currentTimeMillis();
        writeNode.incrementCount();

        // out is non-null only between a mode-2 openStream and closeStream, so on a read-mode
        // instance this method always ends in the exception below.
        if (out != null) {
            try {
                out.writeObject(obj);
            } catch (IOException ioe) {
                // The cause is logged here, but the thrown exception carries only the path
                // message, not the IOException.
                logger.log(Level.SEVERE,"HB_ERR --> Unable to write the Object to disk. filePath="+writeFilePath, ioe);
                writeNode.addToExecutionTime(System.currentTimeMillis()-startTime);
                throw new WMSSerializationException("Unable to write the Object to disk. filePath="+writeFilePath);
            }

            writeNode.addToExecutionTime(System.currentTimeMillis()-startTime);
            return;
        }

        writeNode.addToExecutionTime(System.currentTimeMillis()-startTime);
        throw new WMSSerializationException("File not found. Please open the stream first before writing the object.");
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
        readNode.incrementCount();

        if (in != null) {
            // Unlike writeObject, a read failure is logged and not rethrown, and obj stays null.
            // Callers therefore receive null both for a stored null and for a failed read.
            try {
                obj = in.readObject();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to read the Object from disk [readObject] filePath=" + readFilePath, e);
            }

            readNode.addToExecutionTime(System.currentTimeMillis()-startTime);
            return obj;
        }

        readNode.addToExecutionTime(System.currentTimeMillis()-startTime);
        throw new WMSSerializationException("Input Stream is null. Please open the stream first before reading the object");
    }

    /**
     * Closes the open resource (Input/output stream).
     *
     * @throws WMSSerializationException
     */
    public void closeStream() throws WMSSerializationException {
        // Mode 0 never opens a stream, so closing is refused with an exception rather than doing
        // nothing.
        if(mode == 0){
            throw new WMSSerializationException("Can't close the stream!. Have to set the operation mode (read/write).");
        }
        try {
            // mode 2 is write
            if (mode == 2) {
                // The FST wrapper is closed before the file stream beneath it. Each field is
                // nulled after it closes, so a second closeStream call skips it.
                if (out != null) {
                    out.close();
                    out = null;
                }
                if (fout != null) {
                    fout.close();
                    fout = null;
                    writeFilePath = null;
                }
            }
            // mode 1 is read
            if (mode == 1) {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (fin != null) {
                    fin.close();
                    fin = null;
                    readFilePath = null;
                }
            }
        } catch (IOException ioe) {
            // A path is cleared only after its file stream closes successfully, so a failed close
            // still reports the path in use.
            logger.log(Level.SEVERE, "HB_ERR --> Unable to close the stream. mode="+mode+", readFilePath="+readFilePath+", writeFilePath="+writeFilePath, ioe);
            throw new WMSSerializationException("Unable to close the stream. mode="+mode+", readFilePath="+readFilePath+", writeFilePath="+writeFilePath);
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
        // Each call opens and closes its own streams, independent of openStream. FileOutputStream
        // creates or overwrites the file at filePath.
        long startTime = System.currentTimeMillis();
        FSTObjectOutput fstOut = null;
        FileOutputStream fileOut = null;
        saveToFileNode.incrementCount();

        try {
            fileOut = new FileOutputStream(filePath);
            fstOut = conf.getObjectOutput(fileOut);
            fstOut.writeObject(obj);
        }catch(Exception e){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to write the Object to disk [saveToFile] filePath="+filePath, e);
            // The caught exception is rethrown unchanged, so callers see the FST or IO cause
            // itself, whereas loadFromFile wraps its failures.
            throw e;
        }finally{
            // This block runs on success and on failure and closes the FST output before the file.
            // An IOException raised by a close here would replace any exception from the try
            // block.
            if (fstOut != null) {
                fstOut.close();
                fstOut = null;
            }
            if (fileOut != null) {
                fileOut.close();
                fileOut = null;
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
        Object obj = null;
        FSTObjectInput fstIn = null;
        FileInputStream fileFin = null;
        loadFromFileNode.incrementCount();

        try {
            fileFin = new FileInputStream(filePath);
            fstIn = conf.getObjectInput(fileFin);

            obj = fstIn.readObject();
        }catch(Exception e){
            logger.log(Level.SEVERE, "HB_ERR --> Unable to read the Object from disk [loadFromFile] filePath="+filePath, e);
            throw new WMSSerializationException("Unable to read the Object from disk [loadFromFile] filePath="+filePath);
        }finally{
            if (fstIn != null) {
                fstIn.close();
                fstIn = null;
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
     * Open the Stream for Input or output based on the mode.
     *
     * @throws WMSSerializationException
     */
    public void openStream(String filePath) throws WMSSerializationException {
        if(mode == 0){
            throw new WMSSerializationException("Can't initialize the stream!. Have to set the operation mode (read/write).");
        }
        // mode 2 is write
        if (mode == 2) {
            try {
                // The path is stored before the file is opened, so the failure message and later
                // logs can name it.
                writeFilePath = filePath;
                fout = new FileOutputStream(filePath);
                // These fields stay open until closeStream is called on this instance.
                out = conf.getObjectOutput(fout);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to open the Stream, mode=" + mode + ", filePath=" + filePath, e);
                throw new WMSSerializationException("Unable to open the Stream, mode=" + mode + ", filePath=" + filePath);
            }
        }
        // mode 1 is read
        if (mode == 1) {
            try {
                readFilePath = filePath;
                fin = new FileInputStream(filePath);
                in = conf.getObjectInput(fin);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "HB_ERR --> Unable to open the Stream, mode=" + mode + ", filePath=" + filePath, e);
                throw new WMSSerializationException("Unable to open the Stream, mode=" + mode + ", filePath=" + filePath);
            }
        }
    }

    /**
     * Convert the serializable object to bytes.
     *
     * @param  obj Object to be converted.
     * @return Corresponding byte array for the given object.
     * @throws WMSSerializationException
     */
    public byte[] toBytes(Object obj) throws WMSSerializationException {
        // A purely in-memory conversion through the shared configuration. It needs no open stream,
        // logs nothing, and reports failure only through a generic exception that does not carry
        // the cause.
        byte[] byteArray = null;

        try {
            byteArray = conf.asByteArray(obj);
        }catch(Exception e){
            throw new WMSSerializationException("Cannot convert the Object into Byte array.");
        }

        return byteArray;
    }

    /**
     * Convert the bytes to serializable object.
     *
     * @param  byteArray byte array to be converted to object.
     * @return Corresponding object for the given byte array.
     * @throws WMSSerializationException
     */
    public Object toObject(byte[] byteArray) throws WMSSerializationException {
        // Reverses toBytes through the same shared configuration. Bytes in Java serialization
        // format, such as those from JDKSerialization.toBytes, are not FST format.
        Object obj = null;

        try {
            obj = conf.asObject(byteArray);
        }catch(Exception e){
            throw new WMSSerializationException("Cannot convert Byte array into Object.");
        }

        return obj;
    }
}
