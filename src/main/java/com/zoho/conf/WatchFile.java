package com.zoho.conf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class instantiates a separate thread to watch if a file is created of a particular file specified.
 */
public class WatchFile extends Thread
{
    private static final Logger LOGGER = Logger.getLogger(WatchFile.class.getName());

    private File filePath = null;
    private WatchFileListener wfl;

    public WatchFile(File filePath, WatchFileListener wfl)
    {
        this.filePath = filePath;
        this.wfl = wfl;
    }

    /**
     * Create a WatchService using the parent File of the file to be watched.
     * It will register the parent folder to the WatchService and wait for events raised.
     * Then it will apply filter to get only ENTRY_CREATE event, and also filter only the file of our interest
     * from the directory. If the file is created, it will call onModify() method of the
     * watchFileListener.
     */
    @Override
    public void run()
    {
        try
        {
            if( filePath == null )
            {
                LOGGER.log(Level.SEVERE, "File to be watched is null. Exiting the WatchFile thread ...");
                return;
            }
            else if( filePath.isDirectory() )
            {
                LOGGER.log(Level.SEVERE,"File to be watched:"+filePath.getAbsolutePath()+" is a directory. Exiting the WatchFile thread ...");
                return;
            }

            Path watchedDir = filePath.getAbsoluteFile().getParentFile().toPath();
            Path watchedFile = filePath.getAbsoluteFile().toPath();
            try (WatchService watchService = watchedDir.getFileSystem().newWatchService())
            {
            watchedDir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

            LOGGER.log(Level.INFO,"Started watching the file:"+filePath.getAbsolutePath());

            for(;;)
            {
                WatchKey watchKey = watchService.take(); //Blocks until the key gets any event
                List<WatchEvent<?>> events = watchKey.pollEvents();
                for( WatchEvent<?> event : events )
                {
                    Path changedFile = watchedDir.resolve((Path)event.context());

                    if( watchedFile.equals(changedFile) )
                    {
                        WatchEvent.Kind fileOperation = event.kind();
                        if(fileOperation == StandardWatchEventKinds.ENTRY_CREATE)
                        {
                            wfl.onModify();
                            filePath.delete();
                        }
                    }
                }
                //Reset the key, otherwise it will never get any event later.
                watchKey.reset();
            }
            }
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, "Exception occured while watching file:"+filePath.getAbsolutePath(), e);
        }
        catch (InterruptedException e)
        {
            LOGGER.log(Level.SEVERE, "WatchFile thread for file:"+filePath.getAbsolutePath()+" is interrupted. Exiting ...");
        }
    }
}
