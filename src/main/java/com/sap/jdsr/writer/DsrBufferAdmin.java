package com.sap.jdsr.writer;

/**
 * INTERNAL
 * <BR><B>Administration of a DSR buffer</B><BR>
 * Organizes duplex buffering mechanism, e.g.
 * <UL>
 * <LI>swap active and passive buffer, if
 * <UL>
 * <LI>current hour changes
 * <LI>the record does not fit into the active buffer
 * <LI>a flush is requested
 * </UL>
 * <LI>initiate writing of buffer content to file when buffer is swaped
 * <LI>creates the respective directory
 * <LI>preserves file update from being spoiled by a second update; it needs to be
 *     unlocked by the corresponding thread, that had successfully written the record
 *     to the file.
 * </UL>
 */
public class DsrBufferAdmin implements Runnable{

    /**
     * The component ID.
     */
    private String componentName = null;
    
    /**
     * Ref to array of data buffer.
     */
    private DsrBuffer[] bufferArray = new DsrBuffer[ 2];
    
    /**
     * Specifies the buffer that the flush thread writes to file.
     */
    private DsrBuffer bufferToFlush = null;
    
    /**
     * Thread variable
     */
    private Thread flushThread = new Thread( this);
    
    /**
     * INT: I -- index to active buffer.
     */
    private int activeBuffer = 0;
    /**
     * INT: I -- index to passive buffer.
     */
    private int passiveBuffer = 1;
    
    /**
     * The DSR component administration object.
     */
    private DsrComponentAdmin ca = null;
    
    /**
     * When set to true, the active buffer is write locked. Volatile, as the flush thread clears it
     * outside the monitor that writers read it under.
     */
    private volatile boolean isWriteLocked = false;
    
    /**
     * INT: I -- space required for record to write.
     */
    private int requiredSpace;
    /**
     * INT: I -- swap buffer flag.
     */
    private boolean swapBuffer = false;
    /**
     * INT: I -- True for the time interval that the active buffer was swaped,
     * but first write is still pending.
     */
    private boolean bufferJustSwaped = false;
    
    /**
     * String to buffer size property
     */
    private String bufferSizePropertyString = null;
    
    /**
     * This constructor creates the duplex buffer as well as the respective
     * directory structure, that is required to store the component's DSR data.
     * Only in case that the directory is created successfully, a valid component
     * name will be set, as an indicator that the whole mechanism is ready to
     * work.
     *
     * @param componentname The DSR component ID
     * @param componentAdmin The DSR component administration object.
     */
    protected DsrBufferAdmin(  String componentname, DsrComponentAdmin componentAdmin) {
        // The constructor never throws. Any failure, including one from the buffer or directory
        // setup, leaves componentName null, and isOk() then rejects every later write and flush.
        try {//Set Thread's name
            flushThread.setName( ( new StringBuffer()).append( "SAPDSR_flush_").append( componentname).toString());
                //Remember name of the DSR Component
            componentName = componentname;
            //Set DsrComponentAdmin:
            ca = componentAdmin;
            bufferSizePropertyString = ( new StringBuffer()).append( "dsr.")
                                                            .append( componentname)
                                                            .append( ".buffersize")
                                                            .toString();
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( componentName, ( new StringBuffer()).append( "DsrBufferAdmin: DsrBufferAdmin(): component: ")
                                                                   .append( componentname)
                                                                   .toString());
            }
            //Both buffers:
            bufferArray[0] = new DsrBuffer( componentname, componentAdmin, bufferSizePropertyString);
            bufferArray[1] = new DsrBuffer( componentname, componentAdmin, bufferSizePropertyString);
            //Active buffer:
            activeBuffer = 0;
            // The passive index is always the other slot: (0+1)%2 = 1 and (1+1)%2 = 0.
            passiveBuffer = (activeBuffer + 1) % 2;
            
            //Buffer reads refreshed timestamp:
            this.bufferArray[activeBuffer].refreshHour( System.currentTimeMillis());
        
            //Create the component's directory structure:
            if( !DsrAdmin.createComponentDirectory( componentname)) {
                if( 0 != ca.traceFlag) {
                    DsrAdmin.trace( this.componentName, "DsrBufferAdmin: DsrBufferAdmin(): DsrAdmin.createComponentDirectory() failed.");
                }
                // The flush thread is still started below, but this instance now refuses all work.
                componentName = null;
            }
            flushThread.start();
            // Wait for it: started late, it would find the buffer of a later swap and flush it a
            // second time, releasing the write lock early.
            flushThread.join();
        }//try{}//Catch any exception and set componentName to null
        catch( Exception e) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, ( new StringBuffer()).append( "DsrBufferAdmin: DsrBufferAdmin(): caught exception: ")
                                                                       .append( e.getMessage())
                                                                       .toString());
            }
            componentName = null;
        }
    }
    
    /**
     * This method is just used to implement the run method of the implemented
     * interface Runnable.
     */
    public void run() {
        // At construction no buffer has been handed over yet, so the thread started there returns
        // here without flushing.
        if( null == bufferToFlush) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, "DsrBufferAdmin: DsrBufferAdmin(): this.bufferToFlush is null");
            }
            return;
        }
            //Write buffer content to file:
        bufferToFlush.writeToFile();
            //Clear buffer:
        bufferToFlush.clear();
        // Only the flush thread clears the lock, after the buffer is written and emptied. Until
        // then no further swap can happen.
        isWriteLocked = false;
    }
    
    /**
     * Check, if component's DSR number buffer object was created successfully.
     */
    private boolean isOk() {
        //Check ComponentName:
        if( null == componentName) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, "DsrBufferAdmin: isOk(): invalid self.");
            }
            return false;
        }
        return true;
    }//isOK
    
    /**
     * INT: I -- Swaps active and passive buffer and locks the active buffer
     * for file update.
     * If active buffer is locked and buffer cannot be swaped, the function
     * returns false.
     * If the buffer size property of the passive buffer changed, a new buffer
     * will be created before the buffers are swaped.
     *
     * @param time the current timestamp with milliseconds
     * @return true, if buffer was swaped and flush initiated.
     * @return false, if file write is pending.
     */
    private boolean switchBuffer( long time) {
            //Do NOT change the order of the commands!!:
        //If active buffer still in flush, return false
        if( this.isWriteLocked) {
            return false;
        }
        //Initiate the writing of the current content of the active buffer
        //to file by running the second thread and return:
        bufferToFlush = bufferArray[ activeBuffer];
        // The lock must be set before the thread starts. Otherwise a fast flush could clear it
        // first, and setting it afterwards would leave the buffer locked for good.
        isWriteLocked = true;
        //Start new flush Thread:
        Thread newFlushThread = new Thread( this);
        // A Java thread can be started only once, so each swap runs run() on a new thread instead
        // of reusing flushThread.
        newFlushThread.start();
        
        //Preserve that a new buffer for the passive buffer needs to be created, if the
        //buffer size propertty of the passive buffer has changed:
        if( bufferArray[ passiveBuffer].hasBufferSizeChanged( bufferSizePropertyString)) {
            //instantiate new DsrBuffer:
            bufferArray[ passiveBuffer] = new DsrBuffer( this.componentName, ca, bufferSizePropertyString);
        }
            //Swap buffers:
        activeBuffer = passiveBuffer;
        // The buffer that was just handed to the flush thread becomes passive. Writers only ever
        // touch the new active one.
        passiveBuffer = (activeBuffer + 1) % 2;
        
            //Set current timestamp:
        bufferArray[activeBuffer].refreshHour( time);
        
        return true;
    }
    
    /* Helper Functions */
    
    /**
     * Write the data contained in the recordSet to the file, that is responsible
     * for the current time interval.
     * <br>If the current time interval changed and the active buffer is not write
     * locked, the active and passive have to be swaped. In case that the active buffer
     * in already write locked, this function returns false without saving the data
     * contained in the record set.
     *
     * @param  recordSet The record set to write.
     *
     * @return true in case of success
     * @return false in case of error or if the active, write locked buffer needs to
     * be swaped.
     *
     * @see DsrRecordSet
     */
    protected boolean write( DsrRecordSet recordSet) { 
        if( 0 != ca.traceFlag) {
            DsrAdmin.trace( this.componentName, "DsrBufferAdmin: write(): entered.");
        }
            //Check, whether any data was provided:
        if( null == recordSet) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, "DsrBufferAdmin: write(): no record set.");
            }
            return false;
        }
        if( !isOk()) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, "DsrBufferAdmin: write(): invalid self.");
            }
            return false;
        }
        // The timestamp is taken before waiting for the monitor, so a record may carry a time
        // slightly earlier than the moment it is stored.
        return writeSync( recordSet, System.currentTimeMillis());
    }//write
    
    /**
     * Synchronized write of the record set with the given timestamp.
     */
    protected synchronized boolean writeSync( DsrRecordSet recordSet, long time) { 
        // Reset on every call, so the flag only covers a swap made during this same call.
        bufferJustSwaped = false;
        
        //Check, whether current hour changed, switch buffer if required, and check
        //if buffer is not write locked:
        if( bufferArray[activeBuffer].hasCurrentHourChanged( time)) {
            //Cannot write to active, currently flushed buffer:
            if( isWriteLocked) {//try write later
                // When the hour has changed but the previous flush is still running, the record is
                // not stored. The caller gets false and may retry.
                return false;
            }
            //Switch buffer:
            if( !switchBuffer( time)) {
                return false;
            }
            //Set information, that buffer is just swaped now, but write is still pending:
            bufferJustSwaped = true;
        }
        
        //Write the given DSR content into the current active buffer:
        int recordLen = recordSet.getData( bufferArray[activeBuffer].getBuffer(), bufferArray[activeBuffer].getCurrentWritePosition());
        // A result of zero or less means the record was not copied at the current write position,
        // for example because it does not fit.
        if( 0 >= recordLen) {
                //If data is provided to write, we don't want to swap the buffer twice in a short
                //interval:
            if( bufferJustSwaped) {
                // The buffer is fresh, so a retry after another swap would fail the same way. The
                // record is dropped.
                return false;
            }
            //1. Cannot write to active, currently flushed buffer or not enough space in buffer:
            // Switch buffer only, if not already write locked:
            if( isWriteLocked) {//try write later
                return false;
            }
            //Switch buffer:
            if( !switchBuffer( time)) {
                return false;
            }
            //2. Second check, if write to new buffer worked:
            recordLen = recordSet.getData( bufferArray[activeBuffer].getBuffer(), bufferArray[activeBuffer].getCurrentWritePosition());
            // Even an emptied buffer cannot take the record, so it is dropped.
            if( 0 >= recordLen) {
                return false;
            }
            //Okay, write to second buffer works now
        }
            //Success, copy OK: Write timestamp at beginning of record
        bufferArray[ activeBuffer].writeTimestamp( time);
        
        //Update the second level index:
        bufferArray[activeBuffer].updateSecondIndexBuffer( time);
        //Advance the write position by increment:
        bufferArray[activeBuffer].setCurrentWritePositionByIncrement( recordLen);
        //Refresh lastRecordTimestamp:
        bufferArray[ activeBuffer].updateLastRecordTimestamp( time/1000L);
        
        return true;
    }//write
    
    /**
     * Trigger's the flush of the active buffer into a corresponding file.
     * @return true on success, false otherwise.
     */
    protected synchronized boolean flush( ) { 
        if( 0 != ca.traceFlag) {
            DsrAdmin.trace( this.componentName, "DsrBufferAdmin: flush(): entered.");
        }
        if( !isOk()) {
            return false;
        }
        // If the previous flush is still running, nothing is swapped and the active buffer keeps
        // its content.
        if( isWriteLocked) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( this.componentName, "DsrBufferAdmin: flush(): active buffer write locked.");
            }
            return false;
        }
            //Get current time:
        long currentTime = System.currentTimeMillis();
            //Switch buffer
        return switchBuffer( currentTime);
    }//flush
}//class DsrBufferAdmin
